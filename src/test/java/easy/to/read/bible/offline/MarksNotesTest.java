/*
 * Covers verse marks, favourites, notes, copy and share in the WineserConsc reader, the three list
 * screens, and the StrongLearne provider. Each test drives a screen through Robolectric and checks
 * the write by querying bible.db directly through db() and q. open waits for rows because lists
 * fill asynchronously. context delivers a context-menu item with hand-built menu info, note fills
 * and submits the note dialog, and shows looks for a message in the view tree or the last toast.
 * The data shows that notas stores the book as book × 10 (book 1 is 10, book 2 is 20), and that
 * list positions count from 0 while verse _id counts from 1.
 */
package easy.to.read.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adapters.VerseCursorAdapter;
import app.storage.DatabaseHelper;
import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.raspnjehoad.DestrucTableve;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;
import easy.to.read.bible.offline.vjbpnrd.StrongLearne;

/** Issue 5: marks, favourites and notes in the reader and the three lists. */
public class MarksNotesTest extends AppTest {
    /**
     * A direct connection to the app's database file, opened lazily by db() and closed after each
     * test.
     */
    private SQLiteDatabase db;
    /**
     * The controller of the last screen opened by open, kept so tests can deliver new intents to
     * it or destroy it.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void closeDb() {
        if (db != null) db.close();
    }

    private SQLiteDatabase db() {
        if (db == null) db = SQLiteDatabase.openDatabase("data/data/easy.to.read.bible.offline/databases/bible.db", null, 0);
        return db;
    }

    /**
     * Returns the first column of the first row as a long; an empty result makes longForQuery
     * throw instead of returning 0.
     */
    private long q(String sql) {
        return DatabaseUtils.longForQuery(db(), sql, null);
    }

    /**
     * Polls up to 300 × 10 ms, idling the main looper each pass. On timeout it returns silently
     * and leaves the next assertion to fail.
     */
    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent, int listId, int rows) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screen = c;
        ListView list = c.get().findViewById(listId);
        // rows 0 means no wait. Otherwise row rows-1 must be drawn and have a tag, a sign that the
        // adapter has bound it, and the short-circuit avoids getChildAt(-1).
        waitFor(() -> rows == 0 || list.getChildCount() >= rows && list.getChildAt(rows - 1).getTag() != null);
        return c.get();
    }

    /** Genesis 1 (verse ids 1..6) in the reader. */
    private WineserConsc reader() {
        // Waits for five rows, so positions 0 to 4 (verse ids 1 to 5) are drawn before the test
        // touches them.
        return open(WineserConsc.class, new Intent(app, WineserConsc.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 3).putExtra("BookName", "Genesis"), android.R.id.list, 5);
    }

    private static ListView list(Activity a) {
        ListView l = a.findViewById(android.R.id.list);
        // The reader uses android.R.id.list, while the list screens use hsurprisNethani.
        return l != null ? l : a.findViewById(R.id.hsurprisNethani);
    }

    private static int bg(View row) {
        // Expects every row background to be a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** The context-menu item `id` for list position pos, as the long press hands it over. */
    private boolean context(Activity a, int id, int pos) {
        ListView l = list(a);
        // Builds the same menu info a long press would, with the row view, its position and its
        // adapter id, e.g. pos 1 gives verse id 2 in the reader.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                l.getChildAt(pos), pos, l.getItemIdAtPosition(pos));
        l.getAdapter().getView(l.getCount() - 1, null, l);   // the list may draw rows meanwhile
        // The anonymous subclass makes the item return that info, since the handler reads the
        // verse from getMenuInfo.
        boolean done = a.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        idle();
        return done;
    }

    /** True when a view of the screen (snackbar) or the last toast shows the text. */
    private boolean shows(Activity a, int text) {
        // A snackbar that replaces another is shown once the first has animated away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Advancing the clock 500 ms lets a replacement snackbar appear before the search.
        String s = a.getString(text);
        return has(a.getWindow().getDecorView(), s) || s.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean has(View v, String s) {
        // contentEquals compares by characters, so styled or spanned text still matches the plain
        // string.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    private String clip() {
        // String.valueOf turns a null clip text into "null" instead of throwing.
        return String.valueOf(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void tapOnVerseOpensColourSheetColourMarksItAndTapOnMarkedVerseClearsIt() {
        WineserConsc r = reader();
        ListView list = list(r);
        // Position 1 with id 2 stands for verse id 2 (Genesis 1:2).
        list.performItemClick(list.getChildAt(1), 1, 2);
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());

        sheet.findViewById(R.id.blue).performClick();
        // The SoftBlue background is the colour the blue button must apply, and mark 2 is the
        // value stored for it.
        int blue = AppHelper.INSTANCE.getBackgroundColor(r, "SoftBlue");
        waitFor(() -> bg(list.getChildAt(1)) == blue);
        assertFalse(sheet.isShowing());
        assertEquals(2, q("SELECT mark FROM versiculos WHERE _id = 2"));
        assertEquals(blue, bg(list.getChildAt(1)));
        assertTrue(shows(r, R.string.dgetsWhene));

        // A tap on a marked verse clears the mark at once. The latest dialog is still the earlier
        // sheet, which shows no new sheet was opened.
        list.performItemClick(list.getChildAt(1), 1, 2);
        waitFor(() -> bg(list.getChildAt(1)) != blue);
        assertEquals(0, q("SELECT mark FROM versiculos WHERE _id = 2"));
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertTrue(shows(r, R.string.ubouhxUnderg));
    }

    @Test
    public void markFromTheMenuClearsAMarkedVerseAndAColourTogglesOff() {
        // Verse 2 is pre-marked with colour 5, so the Mark item must clear it rather than colour
        // it.
        db().execSQL("UPDATE versiculos SET mark = 5 WHERE _id = 2");
        WineserConsc r = reader();
        assertTrue(context(r, R.id.mark, 1));
        assertEquals(0, q("SELECT mark FROM versiculos WHERE _id = 2"));
        assertTrue(shows(r, R.string.ubouhxUnderg));
        DatabaseHelper verses = DatabaseHelper.getInstance(app);
        // toggleMark sets a colour the verse lacks and returns true, then clears the same colour
        // and returns false, leaving mark 0.
        assertTrue(verses.toggleMark("3", 5));
        assertFalse(verses.toggleMark("3", 5));
        assertEquals(0, q("SELECT mark FROM versiculos WHERE _id = 3"));
    }

    @Test
    public void favouriteTogglesBisWithItsMessage() {
        WineserConsc r = reader();
        // Position 0 is verse id 1, whose bis flag goes 0 → 1 → 0 across the two toggles, each
        // with its own message.
        assertTrue(context(r, R.id.fav, 0));
        assertEquals(1, q("SELECT bis FROM versiculos WHERE _id = 1"));
        assertTrue(shows(r, R.string.mreadinStomach));
        context(r, R.id.fav, 0);
        assertEquals(0, q("SELECT bis FROM versiculos WHERE _id = 1"));
        assertTrue(shows(r, R.string.ashunammHswg));
    }

    /** Opens the note editor with item `id`, types text and presses the button `which`. */
    private AlertDialog note(Activity a, int id, int pos, String text, int which) {
        context(a, id, pos);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null text leaves the input as the dialog filled it, which the delete path relies on.
        if (text != null) ((EditText) d.findViewById(R.id.note_input)).setText(text);
        d.getButton(which).performClick();
        idle();
        return d;
    }

    @Test
    public void noteFromReaderIsSavedUpdatedAndReloadsTheReader() {
        WineserConsc r = reader();
        // Position 2 is Genesis 1:3, stored as book_number 10, chapter 1, verse 3.
        note(r, R.id.note, 2, "Walk in the light", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, q("SELECT count(*) FROM notas WHERE book_number = 10 AND chapter = 1 AND verse = 3"));
        Intent answer = nextStarted();
        assertEquals(WineserConsc.class.getName(), answer.getComponent().getClassName());
        // The reader answers itself with an intent carrying From 1, and delivering it through
        // newIntent makes the existing screen reload and show the note row.
        assertEquals(1, answer.getIntExtra("From", 0));
        screen.newIntent(answer);
        ListView list = list(r);
        waitFor(() -> list.getChildAt(2).findViewById(R.id.ovesselsSinoffe).getVisibility() == View.VISIBLE);
        TextView noteView = list.getChildAt(2).findViewById(R.id.ovesselsSinoffe);
        assertEquals("Walk in the light", noteView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shows(r, R.string.zundertaForgiv));

        // A tap on the note text opens it again, filled in; saving rewrites the same row.
        noteView.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = d.findViewById(R.id.note_input);
        assertEquals("Walk in the light", input.getText().toString());
        input.setText("Walk humbly");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, q("SELECT count(*) FROM notas"));
        assertEquals("Walk humbly", DatabaseUtils.stringForQuery(db(), "SELECT text FROM notas", null));
    }

    @Test
    public void noteDeletedInNotesListReloadsItWithItsMessage() {
        // One note gives the list two rows, and position 1 is that note; the list shows one more
        // row than stored items throughout.
        db().execSQL("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 2, 'Keep it', '2024-03-05 10:00:00')");
        NotesActivity n = open(NotesActivity.class, new Intent(app, NotesActivity.class), R.id.hsurprisNethani, 2);
        // The neutral button deletes the note and closes the dialog.
        AlertDialog d = note(n, R.id.note, 1, null, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(d.isShowing());
        assertEquals(0, q("SELECT count(*) FROM notas"));
        Intent answer = nextStarted();
        assertEquals(NotesActivity.class.getName(), answer.getComponent().getClassName());
        // The notes screen answers with From 2 and drops back to its single extra row once
        // reloaded.
        assertEquals(2, answer.getIntExtra("From", 0));
        screen.newIntent(answer);
        waitFor(() -> list(n).getCount() == 1);
        assertEquals(1, list(n).getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shows(n, R.string.xcalebQaxec));
    }

    @Test
    public void noteSavedInHighlightsBringsTheScreenBackReloaded() {
        // Verse id 3 is pre-marked so the highlights list has one data row at position 1.
        db().execSQL("UPDATE versiculos SET mark = 5 WHERE _id = 3");
        DestrucTableve h = open(DestrucTableve.class, new Intent(app, DestrucTableve.class), R.id.hsurprisNethani, 2);
        note(h, R.id.note, 1, "Light", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Light", DatabaseUtils.stringForQuery(db(), "SELECT text FROM notas WHERE book_number = 10 AND verse = 3", null));
        // No onNewIntent here: the answer brings back a new screen (CLEAR_TOP without SINGLE_TOP), which reloads.
        Intent answer = nextStarted();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, answer.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        DestrucTableve again = open(DestrucTableve.class, answer, R.id.hsurprisNethani, 2);
        // The reloaded screen shows the new note on that same row.
        assertEquals("Light", ((TextView) list(again).getChildAt(1).findViewById(R.id.ovesselsSinoffe)).getText().toString());
    }

    @Test
    public void copyPutsTheVerseOnTheClipboard() {
        WineserConsc r = reader();
        // Position 3 is Genesis 1:4; the clip starts with the quoted verse text followed by its
        // reference.
        context(r, R.id.copy, 3);
        assertTrue(clip().startsWith("\"Each verse in this sample stands on a line of its own.\" Genesis 1:4"));
        assertTrue(shows(r, R.string.ubehaviEvenin));
    }

    @Test
    public void shareByChooserWhatsAppOnlyWhenInstalledAndFacebookByShareDialog() {
        WineserConsc r = reader();
        context(r, R.id.share, 0);
        Intent chooser = nextStarted();
        // Plain share goes through a chooser whose wrapped send intent carries the reference in
        // its text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:1"));

        context(r, R.id.whats, 0);
        // With no com.whatsapp package installed, the WhatsApp item starts nothing.
        assertNull(nextStarted());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        context(r, R.id.whats, 0);
        Intent wa = nextStarted();
        assertEquals("com.whatsapp", wa.getPackage());
        // The WhatsApp text opens with the reference wrapped in asterisks.
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*"));

        context(r, R.id.face, 0);
        // The Facebook item hands a quote ending in the reference to the share dialog and also
        // starts a VIEW intent.
        assertTrue(ShareDialog.lastShown.getQuote().endsWith("Genesis 1:1"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void shareAsImageFromTheSheetOpensTheVerseImage() {
        WineserConsc r = reader();
        ListView list = list(r);
        // Position 4, id 5, is Genesis 1:5; the sheet's zctdMoon button must pass its text, book,
        // chapter, verse and book id to RecordeCursing.
        list.performItemClick(list.getChildAt(4), 4, 5);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.zctdMoon).performClick();
        Intent image = nextStarted();
        assertEquals(RecordeCursing.class.getName(), image.getComponent().getClassName());
        assertEquals("Keep this word in your heart and walk in kindness.", image.getStringExtra("v_text"));
        assertEquals("Genesis", image.getStringExtra("b_name"));
        assertEquals(5, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals(1, image.getIntExtra("b_id", 0));
    }

    /** The list shows its empty message, then (with data) its rows; a row tap opens the reader at that verse. */
    private <T extends Activity> ListView listScreen(Class<T> cls, int empty, String data) {
        // The first pass opens with no data, waiting on nothing, until the empty message shows.
        // The screen is then destroyed before data is added and a second instance is opened.
        T none = open(cls, new Intent(app, cls), R.id.hsurprisNethani, 0);
        waitFor(() -> shows(none, empty));
        assertTrue(shows(none, empty));
        screen.pause().stop().destroy();
        db().execSQL(data);
        // Two stored items give three list rows; child 2 is the second item, which here is always
        // book 2, chapter 1, verse 4.
        T full = open(cls, new Intent(app, cls), R.id.hsurprisNethani, 3);
        ListView list = list(full);
        assertEquals(3, list.getCount());
        list.getChildAt(2).performClick();
        Intent reader = nextStarted();
        assertEquals(WineserConsc.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(4, reader.getIntExtra("Ver", 0));
        return list;
    }

    @Test
    public void favoritesListShowsBisVerses() {
        ListView list = listScreen(FavoritesActivity.class, R.string.cajyimAthal,
                "UPDATE versiculos SET bis = 1 WHERE _id IN (2, 22)");
        assertEquals("Genesis", ((TextView) list.getChildAt(1).findViewById(R.id.verse_book)).getText().toString());
        assertEquals("4", ((TextView) list.getChildAt(2).findViewById(R.id.fthundFourfoo)).getText().toString());
    }

    @Test
    public void notesListShowsNoteTextAndDate() {
        ListView list = listScreen(NotesActivity.class, R.string.cmanasMsrki,
                "INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 1, 1, 'First', '2024-03-05 10:00:00'),"
                        + " (20, 1, 4, 'Second', '2024-03-06 11:30:00')");
        View row = list.getChildAt(2);
        assertEquals("\"Second\"", ((TextView) row.findViewById(R.id.ovesselsSinoffe)).getText().toString());
        // The date column is expected in the app's own formatDate output, wrapped in parentheses.
        assertEquals("(" + AppHelper.INSTANCE.formatDate("2024-03-06 11:30:00") + ")",
                ((TextView) row.findViewById(R.id.wmoabiteSinne)).getText().toString());
    }

    @Test
    public void highlightsListShowsMarkedVersesInTheirColours() {
        ListView list = listScreen(DestrucTableve.class, R.string.jrontWheneve,
                "UPDATE versiculos SET mark = CASE _id WHEN 2 THEN 3 ELSE 7 END WHERE _id IN (2, 22)");
        assertEquals(AppHelper.INSTANCE.getBackgroundColor(app, "SoftPink"), bg(list.getChildAt(1)));
        assertEquals(AppHelper.INSTANCE.getBackgroundColor(app, "SoftOrange"), bg(list.getChildAt(2)));
        // The Favourite menu item works from the highlights list too, setting bis on verse 2.
        assertTrue(context(screen.get(), R.id.fav, 1));
        assertEquals(1, q("SELECT bis FROM versiculos WHERE _id = 2"));
        DatabaseHelper.getInstance(app).saveNote(10, 1, 2, "My own note");
        // A fresh view for position 1 picks up the note saved just now for book_number 10, chapter
        // 1, verse 2.
        View own = list.getAdapter().getView(1, null, list);
        assertEquals("My own note", ((VerseCursorAdapter.VerseViewHolder) own.getTag()).noteView.getText().toString());
        // Reusing that view for a row with no note must clear the note text, not leave the earlier
        // row's note.
        View recycled = list.getAdapter().getView(2, own, list);
        assertEquals("", ((VerseCursorAdapter.VerseViewHolder) recycled.getTag()).noteView.getText().toString());
    }

    @Test
    public void providerReturnsFavouritesNotesAndHighlights() {
        db().execSQL("UPDATE versiculos SET bis = 1 WHERE _id = 8");
        db().execSQL("UPDATE versiculos SET mark = 4 WHERE _id IN (9, 10)");
        db().execSQL("INSERT INTO notas (book_number, chapter, verse, text, date) VALUES (10, 2, 5, 'n', '2024-03-05 10:00:00')");
        StrongLearne p = Robolectric.setupContentProvider(StrongLearne.class);
        // Verse 8 is the lone favourite, verses 9 and 10 the two highlights, and the note's _id is
        // the verse id. With Genesis 1 holding ids 1 to 6, verse 2:5 is id 11.
        try (Cursor favs = p.query(p.favoritesUri, null, null, null, null);
             Cursor nots = p.query(p.notesUri, null, null, null, null);
             Cursor high = p.query(p.highlightsUri, null, null, null, null)) {
            assertEquals(1, favs.getCount());
            assertEquals(8, favs.getInt(0));
            nots.moveToFirst();
            assertEquals(11, nots.getInt(nots.getColumnIndexOrThrow("_id")));
            assertEquals("n", nots.getString(nots.getColumnIndexOrThrow("notas")));
            assertEquals(2, high.getCount());
        }
    }
}
