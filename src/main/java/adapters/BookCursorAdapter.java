/*
 * Binds book or chapter rows from a cursor into grid cells through SimpleCursorAdapter, and tags
 * each newly inflated cell with a ViewHolder that caches its text view, so callers can reach that
 * view without another lookup.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter for the grids of books (home screen) and chapters: the columns in "from" are
 * bound into the views in "to", and every new cell gets a ViewHolder holding its text view (the
 * first view in "to") as its tag. The item id is the cursor's "_id".
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    private final int textViewId;

    public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // The first target id in "to" is taken as the cell's text view, so "to" must hold at least
        // one id; an empty array fails here.
        textViewId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only newly inflated cells pass through here; a recycled cell keeps the holder it was
        // tagged with and is simply rebound by the superclass.
        View cell = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = cell.findViewById(textViewId);
        cell.setTag(holder);
        return cell;
    }

    /** The text view of one cell, looked up once when the cell is created. */
    public static class ViewHolder {
        public TextView textView;
    }

    /** Listener type the home screen keeps a field of. */
    public interface CursorListener {
    }
}
