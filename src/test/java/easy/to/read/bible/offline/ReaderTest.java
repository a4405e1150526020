/*
 * Drives the chapter grid and the chapter reader through Robolectric by starting each screen with
 * the extras Book, Chap, ChapQuant, BookName and Ver, then checks its rows, the preferences it
 * writes and the intent it starts next. chapter() and read() build a reader for a given chapter,
 * and assertChapter() checks the intent a navigation step produces. waitFor() polls because the
 * verse list fills off the main thread. DeviceTts holds queued utterances until a test plays them,
 * so a test can stop and resume reading at a chosen point. start, prefs, nextStarted, idle and app
 * are inherited from AppTest.
 */
package easy.to.read.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import adapters.VerseCursorAdapter;
import app.storage.DatabaseHelper;
import easy.to.read.bible.offline.activities.ChaptersActivity;
import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.raspnjehoad.ApostleExample;
import easy.to.read.bible.offline.raspnjehoad.DestrucTableve;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;

/** Chapter grid (ChaptersActivity) and the chapter reader (WineserConsc) on the bundled bible.db. */
public class ReaderTest extends AppTest {

    /**
     * A device's engine: it queues the title, the verses and the silences, and reports each one
     * that has an utterance id done, in order, when the test plays it. stop() empties the queue.
     */
    @Implements(TextToSpeech.class)
    public static class DeviceTts extends ShadowTextToSpeech {
        /**
         * Every text passed to speak, in call order. stop() never clears it, so indices keep
         * counting across pauses: 8 after the first tap, 12 after the resume, 20 after the
         * restart.
         */
        final List<String> spoken = new ArrayList<>();
        /**
         * Utterance ids not yet reported, one per speak or playSilence call, oldest first. A
         * silence whose params carry no id adds a null entry.
         */
        private final List<String> queue = new ArrayList<>();

        /**
         * Records the text and id and reports success at once. No completion is reported until
         * play() consumes the entry.
         */
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            spoken.add(text.toString());
            queue.add(utteranceId);
            return TextToSpeech.SUCCESS;
        }

        /**
         * The id comes from the params map under KEY_PARAM_UTTERANCE_ID. A map without that key
         * queues a null, which play() removes without a callback.
         */
        @Implementation
        protected int playSilence(long durationInMs, int queueMode, HashMap<String, String> params) {
            queue.add(params.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
            return TextToSpeech.SUCCESS;
        }

        /**
         * Stays true while any entry is unplayed, so a tap that stops reading shows up here as
         * false.
         */
        @Implementation
        protected boolean isSpeaking() {
            return !queue.isEmpty();
        }

        /**
         * Clears only the pending ids; the spoken history is kept for later comparisons.
         */
        @Implementation
        protected int stop() {
            queue.clear();
            return TextToSpeech.SUCCESS;
        }

        /** Plays the queue up to and including the given number of verses and the silence after. */
        void play(int verses) {
            // Keeps going while whole utterances remain owed or the head is a silence. For the
            // queue [Chapter, Silence, Chapter, Silence, Chapter], play(2) reports the first four
            // entries and leaves the last Chapter, because the count reaches zero and the head is
            // no longer a silence. Ids other than Chapter and Silence are consumed without
            // lowering the count.
            while (!queue.isEmpty() && (verses > 0 || "Silence".equals(queue.get(0)))) {
                String id = queue.remove(0);
                // onDone needs an id, so null entries from silences without one are dropped
                // silently.
                if (id != null) {
                    // Delivered synchronously on the test thread, as an engine callback would
                    // arrive, before the reader updates anything it posts to the main thread.
                    getUtteranceProgressListener().onDone(id);
                }
                verses -= "Chapter".equals(id) ? 1 : 0;
            }
            // Runs whatever the listener posted, so the sound icon's colour reflects the progress
            // just played.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chapterGridListsTheChaptersAndOpensTheTappedOne() {
        // The stored last chapter is read when the grid opens; "3" should become the checked cell
        // at zero-based position 2.
        prefs().edit().putString("lastGenesis", "3").apply();
        ChaptersActivity grid = start(ChaptersActivity.class, new Intent(app, ChaptersActivity.class)
                .putExtra("Book", 1).putExtra("BookName", "Genesis"));
        GridView view = grid.findViewById(R.id.sfigtreeEpfx);
        // Genesis has three chapters in this data, so the grid is ready once its adapter reports
        // three items.
        waitFor(view, 3);
        assertEquals(2, view.getCheckedItemPosition());
        // The cell at position 1 is chapter 2; it is only present as a child once the waits above
        // have laid the grid out.
        View cell = view.getChildAt(1);
        assertEquals("2", ((TextView) cell.findViewById(R.id.ldeepsSvzyn)).getText().toString());
        // Tapping chapter 2 must start the reader with ChapQuant equal to the grid's count and
        // overwrite the stored last chapter.
        view.performItemClick(cell, 1, view.getAdapter().getItemId(1));
        Intent reader = nextStarted();
        assertEquals(WineserConsc.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
        assertEquals("2", prefs().getString("lastGenesis", null));
    }

    @Test
    public void gridTitleOpensTheChapterPickerOfTheBook() {
        ChaptersActivity grid = start(ChaptersActivity.class, new Intent(app, ChaptersActivity.class)
                .putExtra("Book", 2).putExtra("BookName", "Exodus"));
        waitFor(grid.findViewById(R.id.sfigtreeEpfx), 3);
        // The action bar's custom title view is the entry point to the chapter picker dialog.
        grid.getSupportActionBar().getCustomView().findViewById(R.id.vgettinOjrvf).performClick();
        idle();
        // The picker's listener works from the position alone, so a null view is enough; position
        // 0 opens chapter 1.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        assertChapter(nextStarted(), 2, 1, "Exodus");
        // Started without extras there is no book and no title; the screen still opens.
        assertFalse(start(ChaptersActivity.class, new Intent(app, ChaptersActivity.class)).isFinishing());
    }

    @Test
    public void openingAChapterShowsItsVersesTitleAndTheVerseAsked() {
        // Ver is one-based: asking for verse 3 highlights the row at position 2.
        WineserConsc reader = read(1, 1, "Genesis", 3);
        ListView list = reader.findViewById(android.R.id.list);
        assertEquals("Genesis 1", title(reader));
        VerseCursorAdapter.VerseViewHolder first = row(list, 0);
        assertEquals("1", first.numberView.getText().toString());
        // The first row carries both a subheading and a commentary from the sample data.
        assertEquals("The opening of Genesis", first.subheadingView.getText().toString());
        assertEquals(View.VISIBLE, first.commentView.getVisibility());
        assertEquals("A sample commentary on the first verse.", first.commentView.getText().toString());
        int asked = reader.getResources().getColor(R.color.pbfkyiKdypg);
        // Only the asked row gets the highlight colour; its neighbour must keep another
        // background.
        assertEquals(asked, background(list, 2));
        assertNotEquals(asked, background(list, 1));
    }

    @Test
    public void arrowsOpenTheNextAndPreviousChapter() {
        WineserConsc reader = read(1, 2, "Genesis", 0);
        reader.findViewById(R.id.next).performClick();
        assertChapter(nextStarted(), 1, 3, "Genesis");
        reader.findViewById(R.id.prev).performClick();
        assertChapter(nextStarted(), 1, 1, "Genesis");
        // Each arrow stores the chapter it opens, so after next and then previous the stored value
        // is the last one opened, 1.
        assertEquals("1", prefs().getString("lastGenesis", null));
    }

    @Test
    public void arrowsCrossBookEndsButStopAtTheBibleEnds() {
        // Past the last chapter of book 1, the next arrow moves to chapter 1 of book 2 and records
        // it under that book's own key.
        read(1, 3, "Genesis", 0).findViewById(R.id.next).performClick();
        assertChapter(nextStarted(), 2, 1, "Exodus");
        assertEquals("1", prefs().getString("lastExodus", null));
        read(2, 1, "Exodus", 0).findViewById(R.id.prev).performClick();
        assertChapter(nextStarted(), 1, 3, "Genesis");
        // Book 1 chapter 1 and book 66 chapter 3 are the ends of the data, so their arrows must
        // start nothing.
        read(1, 1, "Genesis", 0).findViewById(R.id.prev).performClick();
        assertNull(nextStarted());
        read(66, 3, "Revelation", 0).findViewById(R.id.next).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void chapterPickerFromTheTitleOpensTheChapterPicked() {
        WineserConsc reader = read(2, 1, "Exodus", 0);
        reader.getSupportActionBar().getCustomView().findViewById(R.id.vgettinOjrvf).performClick();
        idle();
        GridView picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // The picker's size comes from ChapQuant, 3 here.
        assertEquals(3, picker.getAdapter().getCount());
        // Position 2 maps to chapter 3 and is stored as that book's last chapter.
        picker.performItemClick(null, 2, 2);
        assertChapter(nextStarted(), 2, 3, "Exodus");
        assertEquals("3", prefs().getString("lastExodus", null));
    }

    @Test
    public void commentaryAndNumberTogglesAreSavedAndRebuildTheList() {
        WineserConsc reader = read(1, 1, "Genesis", 0);
        ListView list = reader.findViewById(android.R.id.list);
        ListAdapter before = list.getAdapter();
        // Both toggles are tapped before waiting, and the rebuilt list must reflect both at once.
        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.numbers).performClick();
        waitFor(list, 6);
        // The toggles must replace the adapter with a new instance, not just refresh the old one.
        assertNotSame(before, list.getAdapter());
        // The getter's default is true, so these pass only if false was actually written.
        assertFalse(prefs().getBoolean("showComments", true));
        assertFalse(prefs().getBoolean("showNumbers", true));
        assertEquals(View.GONE, row(list, 0).commentView.getVisibility());
        // Numbers become INVISIBLE while comments become GONE, so the two toggles hide their views
        // differently.
        assertEquals(View.INVISIBLE, row(list, 0).numberView.getVisibility());
    }

    @Test
    public void notesToggleWaitsForANoteThenHidesIt() {
        WineserConsc reader = read(1, 1, "Genesis", 0);
        ListView list = reader.findViewById(android.R.id.list);
        reader.findViewById(R.id.notes).performClick();
        waitFor(list, 6);
        // With no note saved yet, the first tap stores nothing.
        assertFalse(prefs().contains("showNotes"));
        // A note saved after the list loaded shows in a freshly built row with no further wait.
        DatabaseHelper.getInstance(app).saveNote(10, 1, 1, "My own note");
        assertEquals("My own note", row(list, 0).noteView.getText().toString());
        // Now that a note exists, the same toggle stores false and hides notes.
        reader.findViewById(R.id.notes).performClick();
        waitFor(list, 6);
        assertFalse(prefs().getBoolean("showNotes", true));
        assertEquals(View.GONE, row(list, 0).noteView.getVisibility());
    }

    @Test
    public void fontSizeDialogStoresTheSizeAndTheReopenedChapterUsesIt() {
        WineserConsc reader = read(1, 2, "Genesis", 4);
        reader.findViewById(R.id.text).performClick();
        idle();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A row view is built for item 4 because the dialog's list may have no laid-out children
        // to pass as the clicked view.
        sizes.performItemClick(sizes.getAdapter().getView(4, null, sizes), 4, 4);
        assertEquals(4, prefs().getInt("fontSize", 0));
        // Picking a size finishes this screen and reopens the same chapter, carrying over the
        // asked verse 4.
        assertTrue(reader.isFinishing());
        Intent again = nextStarted();
        assertChapter(again, 1, 2, "Genesis");
        assertEquals(4, again.getIntExtra("Ver", 0));
        WineserConsc reopened = start(WineserConsc.class, again);
        // A stored size of 4 must reach the reopened screen as a font scale of 1.4.
        assertEquals(1.4f, reopened.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void searchInTheChapterFiltersAndHighlightsAndClearingRestores() {
        WineserConsc reader = read(1, 1, "Genesis", 0);
        ListView list = reader.findViewById(android.R.id.list);
        MenuBuilder menu = new MenuBuilder(reader);
        // The options menu is built by hand, because no action bar menu is inflated under the
        // test.
        reader.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.orolledWhoev).getActionView();
        // Filtering runs off the main thread; only verse 5 of the sample chapter contains the
        // word.
        search.setQuery("kindness", false);
        waitFor(list, 1);
        assertEquals("5", row(list, 0).numberView.getText().toString());
        // The filtered cursor's column 4 holds the verse text, which is wrapped in inline
        // background-color markup around the match.
        String text = ((Cursor) list.getAdapter().getItem(0)).getString(4);
        assertTrue(text, text.contains("background-color"));
        search.setQuery("", false);
        waitFor(list, 6);
        // After the numbers toggle rebuilds the adapter, the same search must still filter, so the
        // search has to reach the new adapter too.
        reader.findViewById(R.id.numbers).performClick();
        waitFor(list, 6);
        search.setQuery("kindness", false);
        waitFor(list, 1);
    }

    @Test
    public void aRecycledRowOffersOnlyItsOwnVersesNoteAndCommentary() {
        WineserConsc reader = read(1, 1, "Genesis", 0);
        ListView list = reader.findViewById(android.R.id.list);
        DatabaseHelper.getInstance(app).saveNote(10, 1, 1, "My own note");
        // Row 3 is bound into the view first built for row 0, which has a commentary and a saved
        // note, as list recycling would do.
        View recycled = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);
        Menu other = contextMenu(reader, list, recycled, 3);
        // The recycled row must not keep row 0's commentary item or item 7777.
        assertFalse(other.findItem(R.id.copycom).isVisible());
        assertNull(other.findItem(7777));
        // Row 0 rebuilt from the recycled view must get both items back.
        Menu own = contextMenu(reader, list, list.getAdapter().getView(0, recycled, list), 0);
        assertTrue(own.findItem(R.id.copycom).isVisible());
        assertNotNull(own.findItem(7777));
    }

    @Test
    @Config(shadows = DeviceTts.class)
    public void soundIconReadsTheChapterAloudAndAStopResumesAtTheNextVerse() {
        // The audio language preference decides the engine's locale once initialisation succeeds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_lang", "es").apply();
        WineserConsc reader = read(2, 1, "Exodus", 0);
        ImageView sound = reader.findViewById(R.id.sound);
        // PorterDuffColorFilter compares by colour and mode, so a new instance can be compared
        // with the icon's filter.
        ColorFilter reading = new PorterDuffColorFilter(app.getColor(R.color.xyjwtkQxjmu), PorterDuff.Mode.SRC_ATOP);
        sound.performClick();
        // The tap creates the engine, and this shadow is how the test reaches its queue.
        DeviceTts tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric does not report initialisation on its own, so the test does it here; the
        // whole chapter is queued in response.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("es"), tts.getCurrentLanguage());
        // The reader speaks the title first, then the subheading, before any verse.
        assertEquals(Arrays.asList("Exodus 1", "The opening of Exodus"), tts.spoken.subList(0, 2));
        assertEquals(8, tts.spoken.size());
        tts.play(2);
        assertEquals(reading, sound.getColorFilter());
        // A tap while entries remain stops the engine, emptying the queue.
        sound.performClick();
        assertFalse(tts.isSpeaking());
        // The next tap resumes from the verse after the last one reported done, queuing only what
        // remains.
        sound.performClick();
        assertEquals("Light and peace are kept for those who read with care.", tts.spoken.get(8));
        assertEquals(12, tts.spoken.size());
        tts.play(3);
        assertEquals(reading, sound.getColorFilter());
        // Once the final entry is reported, reading is over and the icon loses the reading filter.
        tts.play(1);
        assertNotEquals(reading, sound.getColorFilter());
        // After a completed chapter, a tap starts again from the title, so the next eight texts
        // repeat the first eight.
        sound.performClick();
        assertEquals(tts.spoken.subList(0, 8), tts.spoken.subList(12, 20));
    }

    @Test
    public void dailyLaunchSavesTheChapterAndCancelsItsNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification under id 3010 is posted first so the test can observe the launch
        // cancelling it.
        manager.notify(3010, new Notification.Builder(app, "daily").setSmallIcon(R.drawable.ic_launcher).build());
        // Daily marks a launch from the daily verse, which cancels that notification and stores
        // the chapter and book.
        Intent daily = chapter(1, 2, "Genesis").putExtra("Ver", 3).putExtra("Daily", 1);
        WineserConsc reader = start(WineserConsc.class, daily);
        waitFor(reader.findViewById(android.R.id.list), 6);
        assertNull(shadowOf(manager).getNotification(3010));
        assertEquals("2", prefs().getString("lastGenesis", null));
        assertEquals(1, prefs().getInt("lastBook", 0));
        // A daily launch highlights the asked verse with a different colour from a plain asked
        // verse.
        assertEquals(reader.getResources().getColor(R.color.bsometimFjtvg), background(reader.findViewById(android.R.id.list), 2));
    }

    @Test
    public void swipingTheVersesLeftOpensTheNextChapterAndRightThePreviousAndNothingElse() {
        ListView list = read(1, 2, "Genesis", 0).findViewById(android.R.id.list);
        // Right to left, 300 to 20, opens the next chapter; left to right opens the previous one.
        swipe(list, 300, 20);
        assertChapter(nextStarted(), 1, 3, "Genesis");
        swipe(list, 20, 300);
        assertChapter(nextStarted(), 1, 1, "Genesis");
        // Neither the colour sheet nor the popup may appear, so the swipe must not also count as a
        // tap or a long press.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getLatestListPopupWindow());
    }

    @Test
    public void aTapOnAVerseOpensItsColourSheetAndALongPressItsMenu() {
        ListView list = read(1, 1, "Genesis", 0).findViewById(android.R.id.list);
        press(list, false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        // Dismissed before the long press, so only the popup is left to check.
        ShadowDialog.getLatestDialog().dismiss();
        press(list, true);
        assertTrue(shadowOf(app).getLatestListPopupWindow().isShowing());
    }

    @Test
    public void contextMenuListenReadsTheOneVerse() throws Exception {
        WineserConsc reader = read(1, 1, "Genesis", 0);
        ListView list = reader.findViewById(android.R.id.list);
        // A detached row for position 4 stands in for the long-pressed view.
        View row = list.getAdapter().getView(4, null, list);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 4, list.getAdapter().getItemId(4));
        // The anonymous RoboMenuItem overrides getMenuInfo so the reader sees the row and position
        // 4 as a real context menu would give them.
        assertTrue(reader.onContextItemSelected(new RoboMenuItem(R.id.listen) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        }));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The reader first announces book name, chapter and verse number, position 4 being verse
        // 5, then the verse text itself.
        assertEquals("Genesis 1 5", tts.getSpokenTextList().get(0));
        assertEquals(((VerseCursorAdapter.VerseViewHolder) row.getTag()).textView.getText().toString(), tts.getLastSpokenText());
        // The engine reports an error on its own thread, and the message still shows.
        Thread engine = new Thread(() -> tts.getUtteranceProgressListener().onError("Verse"));
        engine.start();
        // Joining makes sure the error callback has run before the main looper is idled to show
        // its message.
        engine.join();
        idle();
        assertEquals(app.getResources().getStringArray(R.array.schurcEyxac)[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightModeFromTheMenuTogglesAndIsSaved() throws Exception {
        // setDefaultNightMode applies the mode to every delegate in this static collection, so
        // screens left from earlier tests are removed first.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear(); // screens of earlier tests
        // setup() takes the screen through create, start and resume, so the menu action runs on a
        // live screen.
        ActivityController<WineserConsc> screen = Robolectric.buildActivity(WineserConsc.class, chapter(1, 1, "Genesis")).setup();
        try {
            screen.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
            idle();
            // The first toggle stores 2 and sets night mode; the second stores 1 and sets day
            // mode.
            assertEquals(2, prefs().getInt("modType", 0));
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            screen.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
            idle();
            assertEquals(1, prefs().getInt("modType", 0));
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        } finally {
            // The default mode is static, so it is reset here whatever happened, before later
            // tests run.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void tenthBackPressAsksBeforeLeavingAndEachButtonResetsTheCount() {
        // The counter is static and shared by every screen, so the test sets it directly.
        MarkedDaughte.backPressCount = 8;
        WineserConsc reader = read(1, 1, "Genesis", 0);
        // At 8, a back press just counts to 9 and leaves.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertEquals(9, MarkedDaughte.backPressCount);
        for (int button : new int[]{R.id.no, R.id.more, R.id.yes}) {
            // Each button resets the counter to 0, so every pass sets it back to 9 for the next
            // press to be the tenth.
            MarkedDaughte.backPressCount = 9;
            reader = read(1, 1, "Genesis", 0);
            reader.onBackPressed();
            idle();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            // At the tenth press the screen stays open until a button in the exit dialog is
            // tapped.
            assertFalse(reader.isFinishing());
            exit.findViewById(button).performClick();
            idle();
            assertEquals(0, MarkedDaughte.backPressCount);
            assertTrue(reader.isFinishing());
        }
        // Of the three buttons, only more is expected to start anything: a view intent for a
        // string resource.
        Intent more = nextStarted();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(app.getString(R.string.idisguTurning), more.getDataString());
        assertFalse(MarkedDaughte.isInForeground);
    }

    @Test
    public void optionsMenuOpensEachScreenItNames() {
        // The daily item reads this pipe-separated value; its last field becomes the v_text extra.
        prefs().edit().putString("dailyVerse", "1|10|3|16|2|50|Genesis|Sample text").apply();
        WineserConsc reader = read(1, 1, "Genesis", 0);
        MenuBuilder menu = new MenuBuilder(reader);
        reader.onCreateOptionsMenu(menu);
        // Each menu item id is paired with the screen it must start; the daily and random items
        // share one screen.
        Object[][] table = {{R.id.init, DamagedKnees.class}, {R.id.favorites, FavoritesActivity.class},
                {R.id.notes, NotesActivity.class}, {R.id.highlighted, DestrucTableve.class},
                {R.id.menu_daily, RecordeCursing.class}, {R.id.menu_random, RecordeCursing.class},
                {R.id.menu_ads, ApostleExample.class}, {R.id.menu_settings, QfcgmHatita.class}};
        for (Object[] row : table) {
            assertTrue(reader.onOptionsItemSelected(menu.findItem((Integer) row[0])));
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }
        reader.onOptionsItemSelected(menu.findItem(R.id.menu_daily));
        assertEquals("Sample text", nextStarted().getStringExtra("v_text"));
        // The chapters item opens the chapter picker dialog directly, without starting a screen.
        reader.onOptionsItemSelected(menu.findItem(R.id.chapters));
        idle();
        GridView picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        assertEquals(3, picker.getAdapter().getCount());
    }

    /**
     * ChapQuant is fixed at 3 because every book used here has three chapters, which assertChapter
     * also checks.
     */
    private Intent chapter(int book, int chap, String name) {
        return new Intent(app, WineserConsc.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("ChapQuant", 3).putExtra("BookName", name);
    }

    /**
     * Waits for six rows, the verse count of every chapter opened this way; tests pass 0 when no
     * verse is asked.
     */
    private WineserConsc read(int book, int chap, String name, int verse) {
        WineserConsc reader = start(WineserConsc.class, chapter(book, chap, name).putExtra("Ver", verse));
        waitFor(reader.findViewById(android.R.id.list), 6);
        return reader;
    }

    private static void assertChapter(Intent intent, int book, int chap, String name) {
        assertEquals(WineserConsc.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chap, intent.getIntExtra("Chap", 0));
        assertEquals(3, intent.getIntExtra("ChapQuant", 0));
        assertEquals(name, intent.getStringExtra("BookName"));
    }

    /** A quick horizontal drag across the view, as a finger's fling, then time for a long press. */
    private static void swipe(View view, float fromX, float toX) {
        // Mid-point after 20 ms and lift after 40 ms: a 280 px drag in 40 ms is fast enough to
        // count as a fling.
        touchMode(view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
        // A second passes after the lift, past the long-press timeout, so a gesture misread as a
        // press would have shown its popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger on the verse text of the laid-out list's second row: a tap, or held for a second. */
    private static void press(ListView list, boolean hold) {
        touchMode(list);
        View row = list.getChildAt(1);
        // Vertical centre of the second row, with x at 100 so the finger lands within its text.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Held past the long-press timeout, so the list raises its long click before the finger
        // lifts.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event's time is read after the wait, so its duration matches the hold.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A device's window is in touch mode once a finger is down; the test's window is put there too. */
    private static void touchMode(View view) {
        // Robolectric's window starts out of touch mode; the looper is then idled so the change
        // reaches the views.
        view.getViewRootImpl().touchModeChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Calls the reader's context menu hook directly with info for the given row and position, so
     * the menu reflects that row's bound data.
     */
    private static Menu contextMenu(WineserConsc reader, ListView list, View row, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(reader);
        reader.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position)));
        return menu;
    }

    private static String title(WineserConsc reader) {
        // Reads the text of the custom title view in the action bar.
        return ((TextView) reader.getSupportActionBar().getCustomView().findViewById(R.id.vgettinOjrvf)).getText().toString();
    }

    private static VerseCursorAdapter.VerseViewHolder row(ListView list, int position) {
        // Builds a new row with no view to reuse, so every call binds fresh from the current
        // cursor.
        return (VerseCursorAdapter.VerseViewHolder) list.getAdapter().getView(position, null, list).getTag();
    }

    private static int background(ListView list, int position) {
        // The cast expects every row background to be a ColorDrawable; any other background fails
        // the test here.
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    /** Loaders and filters run on background threads: wait until the list shows that many rows. */
    private void waitFor(AbsListView list, int rows) {
        // 300 tries with 10 ms sleeps, about three seconds plus idling, before the final
        // assertion.
        for (int i = 0; i < 300; i++) {
            idle();
            // The adapter is null until the first load finishes, so it is checked before counting.
            if (list.getAdapter() != null && list.getAdapter().getCount() == rows) return;
            try {
                // Sleeping gives the worker thread time to deliver, while idle() runs what it
                // posted.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After the last try, this turns a wrong row count into an assertion failure that shows
        // both counts.
        assertEquals(rows, list.getAdapter().getCount());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first in child order, with the view itself checked first; returns null when
        // nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
