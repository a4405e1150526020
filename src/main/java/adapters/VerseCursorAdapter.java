/*
 * Binds verse rows from a cursor for the chapter reader and the saved-verse lists.
 * SimpleCursorAdapter does the column-to-view binding. Each newly inflated row is tagged with a
 * VerseViewHolder so later code can reach the row's views without repeated lookups.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import easy.to.read.bible.offline.R;

/**
 * Cursor adapter for the verse rows of the favourites, highlights and notes lists. The columns in
 * "from" are bound into the views in "to" as usual; every new row also gets a VerseViewHolder as
 * its tag, so the screens can reach the row's views in getView and in their context menus. The
 * item id is the cursor's "_id", i.e. the verse id.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * @param flags    SimpleCursorAdapter flags (0 or FLAG_REGISTER_CONTENT_OBSERVER)
     * @param listType the list being shown: 0 favourites, 1 highlights, 2 notes. The rows are
     *                 built the same way for every list; the screens style them in getView.
     */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
                              int listType) {
        super(context, layout, c, from, to, flags);
    }

    /** The chapter reader's rows (WineserConsc), which have no list type. */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The superclass inflates the row from the layout given to the constructor; recycled rows
        // skip newView and keep the holder they got here, so each row view is tagged once.
        View row = super.newView(context, cursor, parent);
        // The holder is built from this row's own views, so it stays tied to the row through
        // recycling.
        row.setTag(new VerseViewHolder(row));
        return row;
    }

    /** The views of one verse row, looked up once when the row is created. */
    public static class VerseViewHolder {
        public final TextView textView;
        public final TextView numberView;
        public final TextView chapterView;
        public final TextView bookView;
        public final TextView commentView;
        public final TextView noteView;
        public final ImageView menuButton;
        public final ImageView shareButton;
        public final TextView subheadingView;

        /**
         * Each field is null when the inflated row has no view with that id, because findViewById
         * returns null instead of failing; one holder type can therefore serve layouts that lack
         * some of these views.
         */
        public VerseViewHolder(View row) {
            textView = row.findViewById(R.id.mlordsCanaani);
            numberView = row.findViewById(R.id.fthundFourfoo);
            chapterView = row.findViewById(R.id.osevenZwvdm);
            bookView = row.findViewById(R.id.verse_book);
            commentView = row.findViewById(R.id.verse_comment);
            noteView = row.findViewById(R.id.ovesselsSinoffe);
            menuButton = row.findViewById(R.id.verse_menu);
            shareButton = row.findViewById(R.id.verse_share);
            subheadingView = row.findViewById(R.id.verse_subheading);
        }
    }
}
