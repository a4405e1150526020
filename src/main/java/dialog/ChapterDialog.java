/*
 * Shows a modal grid of chapter numbers for one book. A tap records that chapter as the book's
 * last read one and starts the reader on it. The enum's single instance keeps at most one dialog:
 * every show closes the previous one first, and both a tap and dismiss() clear the reference, so a
 * later dismiss() does nothing.
 */
package dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

/**
 * Chapter picker of one book: a grid of the chapters 1..chapterCount. A tap saves the chapter as
 * the book's last read one ("last" + book name, as the chapters screen does) and opens it in the
 * reader with the extras Book, Chap, ChapQuant and BookName. dismiss() closes it from the
 * calling screen's onPause, onStop or onDestroy.
 */
public enum ChapterDialog {
    INSTANCE;

    private AlertDialog dialog;

    public void show(final Context context, final int bookNumber, final int chapterCount, final String bookName) {
        dismiss();
        List<String> chapters = new ArrayList<>();
        // Labels run 1..chapterCount, so grid position p is chapter p + 1; a count of 0 or less
        // gives an empty grid.
        for (int chapter = 1; chapter <= chapterCount; chapter++) {
            chapters.add(String.valueOf(chapter));
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.firtre_later, R.id.ldeepsSvzyn, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int chapter = position + 1;
                // Stored as a string, the form getLastChapter reads back; e.g. a tap on the third
                // cell for a book named X stores "3" under "lastX".
                AppHelper.INSTANCE.getPreferences(context).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();
                Intent intent = new Intent(context, WineserConsc.class);
                intent.putExtra("Book", bookNumber);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                // Closed and cleared before the reader starts, so the calling screen's later
                // dismiss() finds nothing left to close.
                dismiss();
                context.startActivity(intent);
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.chapter_dialog_title, bookName))
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
