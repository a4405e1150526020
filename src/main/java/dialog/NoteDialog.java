/*
 * Reads one verse row to find its book, chapter and number, loads any existing note for that
 * position into an editor, and lets the user save or delete it through DatabaseHelper. After
 * either action it sends an intent back to the screen it came from, picked by index from SOURCES.
 * The singleton keeps one dialog; show() closes an earlier one first.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.storage.DatabaseHelper;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.raspnjehoad.DestrucTableve;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;

/**
 * Note editor for one verse. show() opens it for a verse id (versiculos._id) from a source screen:
 * 0 reader, 1 favourites, 2 notes, 3 highlights. Saving or deleting answers that screen with a new
 * intent whose extra "From" is 1 (saved) or 2 (deleted); dismiss() closes it from the screen's
 * onDestroy.
 */
public enum NoteDialog {
    INSTANCE;

    /**
     * Indexed by the source argument of show(), so the order must stay reader, favourites, notes,
     * highlights; an index outside 0..3 fails in answer().
     */
    private static final Class<?>[] SOURCES = {WineserConsc.class, FavoritesActivity.class,
            NotesActivity.class, DestrucTableve.class};

    private AlertDialog dialog;

    public void show(final Context context, int verseId, final int source) {
        dismiss();
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        // The cursor is read at once, so getVerseById must return it already on the row; it is
        // closed as soon as the three columns are copied.
        Cursor verse = db.getVerseById(verseId);
        int bookId = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        verse.close();
        // Notes are keyed on the book number, the verse row on the libros _id.
        final int book = db.getBookNumber(bookId);
        // A noteId of 0 means no note exists at this position, and that is what leaves out the
        // Delete button below.
        final int noteId = db.getNoteId(book, chapter, number);

        View view = LayoutInflater.from(context).inflate(R.layout.note_editor, null);
        final EditText input = view.findViewById(R.id.note_input);
        String note = db.getNote(book, chapter, number);
        if (note != null) {
            // getNote gives "text|date|id"; the text itself may contain '|'.
            int end = note.lastIndexOf('|', note.lastIndexOf('|') - 1);
            input.setText(note.substring(0, end));
            // Puts the cursor at the end so typing continues the existing note.
            input.setSelection(input.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(db.getBookName(bookId) + " " + chapter + ":" + number)
                .setView(view)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        db.saveNote(book, chapter, number, input.getText().toString());
                        answer(context, source, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (noteId != 0) {
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    db.deleteNote(noteId);
                    answer(context, source, 2);
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Brings the source screen back with its own extras plus "From". The reader and the notes list
     * reload in onNewIntent; favourites and highlights have none, so they come back as a new
     * screen (CLEAR_TOP alone), which loads afresh.
     */
    private void answer(Context context, int source, int from) {
        Intent intent = new Intent(context, SOURCES[source]);
        // The current screen's extras are copied first, so the returning screen finds the book,
        // chapter or list state it was opened with; "From" is put afterwards and so overrides any
        // earlier value.
        if (context instanceof Activity) intent.putExtras(((Activity) context).getIntent());
        intent.putExtra("From", from);
        intent.addFlags(source == 0 || source == 2 ? Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                : Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
