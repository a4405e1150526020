/*
 * Covers the app's start paths under Robolectric. The launcher FrontKingd opens either the intro
 * HeritQuiet or the home screen DamagedKnees after its splash wait; the intro's permission slides
 * act on their taps; and the home grid, run counting, menu, exit dialog and pending toolbar
 * actions are checked one by one. Many tests chain screens: launch() returns the intent the
 * launcher started, and start() opens that intent as the next screen. State is checked through
 * prefs(), the default shared preferences, started intents, dialogs, toasts and alarms. Since the
 * home screen registers itself in AppHelper and night mode is process-wide, newProcess must run
 * before each test.
 */
package easy.to.read.bible.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.PermissionSlideFragment;
import easy.to.read.bible.offline.activities.ChaptersActivity;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.raspnjehoad.FrontKingd;
import easy.to.read.bible.offline.raspnjehoad.HeritQuiet;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;
import easy.to.read.bible.offline.vjbpnrd.BarabbaSeated;

/**
 * Tests share one process, so process-wide state is reset before each one. An ActivityController
 * is used only where a test needs pause, resume or recreation.
 */
public class StartFlowTest extends AppTest {
    /** TroublBroth's "dailyVerse": book id|book number|chapter|verse|background|chapter count|name|text. */
    private static final String DAILY = "1|10|3|16|2|50|Genesis|Sample text";

    /**
     * A new process: no home screen registered in AppHelper (a process-wide enum), no screens of
     * earlier tests left for AppCompat to recreate, and day mode (modType 1) already applied.
     */
    @Before
    public void newProcess() throws Exception {
        AppHelper.INSTANCE.updateActivityState(true, null);
        // sActivityDelegates is a private static set, reached here through reflection. It is
        // cleared before setDefaultNightMode so that call finds no old delegates to apply the mode
        // to.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void homeGridListsTheBooksOfBibleDb() throws Exception {
        DamagedKnees home = start(DamagedKnees.class, new Intent(app, DamagedKnees.class).putExtra("Ref", "Splash"));
        // All 66 books load: the 39 and 27 that the two tabs show in the tab test.
        assertEquals(66, rows((GridView) home.findViewById(R.id.wcodksHashab), 66));
    }

    // ---- launcher ----

    @Test
    public void firstRunOpensTheIntroWithThePermissionFlags() {
        // The intro's extras report the current permission state. Phone state was granted and
        // chinesePermission is 1, so those two flags are true; location and overlay are not
        // granted, and no manufacturer is set, so the remaining flags are false.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        prefs().edit().putInt("chinesePermission", 1).apply();
        Intent intro = launch();
        assertEquals(HeritQuiet.class.getName(), intro.getComponent().getClassName());
        assertFalse(intro.getBooleanExtra("Perm_Location", true));
        assertTrue(intro.getBooleanExtra("Perm_State", false));
        assertFalse(intro.getBooleanExtra("Perm_Overlay", true));
        assertTrue(intro.getBooleanExtra("Perm_Chinese", false));
        assertFalse(intro.getBooleanExtra("Perm_Xiaomi", true));
        assertFalse(intro.getBooleanExtra("Is_Chinese", true));
        assertFalse(intro.getBooleanExtra("Is_Xiaomi", true));
    }

    @Test
    public void laterRunOpensHomeFromTheSplash() {
        // Any numRun above 0 makes the launcher skip the intro and open home with Ref "Splash";
        // the default of 0 gives the intro, as the previous test shows.
        prefs().edit().putInt("numRun", 1).apply();
        Intent home = launch();
        assertEquals(DamagedKnees.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));
    }

    @Test
    public void appStartsWhenTheSystemListsNoProcessForIt() {
        // With no process listed for the app, the Application's onCreate is run again, and the
        // launcher must still reach home.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        ((MarkedDaughte) app).onCreate();
        prefs().edit().putInt("numRun", 1).apply();
        assertEquals(DamagedKnees.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void toolbarActionReachesItsScreenThroughTheLauncher() {
        // The service turns the "Notes" action into a started intent carrying it as the extra
        // "Action". The action passes through the launcher and home, which finally opens
        // NotesActivity.
        Robolectric.buildIntentService(BarabbaSeated.class, new Intent("Notes")).create().handleIntent();
        Intent front = nextStarted();
        assertEquals("Notes", front.getStringExtra("Action"));
        Intent home = launch(front);
        assertEquals("Splash", home.getStringExtra("Ref"));
        start(DamagedKnees.class, home);
        assertEquals(NotesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- intro ----

    @Test
    public void nextMovesThroughThePagesAndStartEndsTheIntroForGood() {
        // find 1 with state 0 gives three slides: Welcome, Location and All set. The button reads
        // "Next" on the first two and "Start" on the last.
        prefs().edit().putInt("find", 1).putInt("state", 0).apply();
        HeritQuiet intro = start(HeritQuiet.class, launch());
        ViewPager pager = intro.findViewById(R.id.eminnithLeft);
        Button next = intro.findViewById(R.id.button);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pager.getCurrentItem());
            titles.add(((TextView) page(intro, i).getView().findViewById(R.id.atobiahVwidu)).getText().toString());
            assertEquals(i < 2 ? "Next" : "Start", next.getText().toString());
            next.performClick();
            idle();
        }
        assertEquals(Arrays.asList("Welcome", "Location", "All set"), titles);
        // Start opens home with Ref "IntroActivity" and finishes the intro. Once that home has
        // run, the launcher goes straight to home.
        Intent home = nextStarted();
        assertEquals(DamagedKnees.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
        start(DamagedKnees.class, home);
        assertEquals(DamagedKnees.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void phoneStateSlideAnswersGrantAndDenial() {
        answerPhoneStateRequest(PackageManager.PERMISSION_GRANTED);
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).events;
        FirebaseAnalytics.Event last = events.get(events.size() - 1);
        // Event name, "Action" and "Label" are joined with spaces into a single string, so one
        // assertion checks all three.
        assertEquals("Permission State Granted", last.name + " " + last.params.getString("Action") + " " + last.params.getString("Label"));
        // The first answer granted the permission. Denying it again makes the second request find
        // it not granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        answerPhoneStateRequest(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayAutostartMiuiAndDontAskAgainSlidesAct() {
        // With the manufacturer set and the first autostart candidate registered, the intro offers
        // the "Autostart" and "Start in background" slides. slide() throws if either is missing.
        ShadowBuild.setManufacturer("Xiaomi");
        Intent autostart = AppHelper.INSTANCE.autostartIntents.get(0);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart.getComponent());
        HeritQuiet intro = start(HeritQuiet.class, launch());
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

        tap(slide(intro, "Draw over other apps"));
        Intent overlay = nextStarted();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // A cancelled overlay result leaves the permission off, which gives the denial toast.
        shadowOf(intro).receiveResult(overlay, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        tap(slide(intro, "Autostart"));
        assertEquals(autostart.getComponent(), nextStarted().getComponent());
        // The autostart tap writes 1 to prefs() and true to the default shared preferences.
        assertEquals(1, prefs().getInt("chinesePermission", 0));
        assertTrue(defaults.getBoolean("pref_perm_autostart", false));

        tap(slide(intro, "Start in background"));
        Intent miui = nextStarted();
        assertEquals("com.miui.permcenter.permissions.PermissionsEditorActivity", miui.getComponent().getClassName());
        // The background-start editor is told which app to show through extra_pkgname, and the tap
        // records 1 in prefs() and true under pref_perm_startinbg.
        assertEquals(app.getPackageName(), miui.getStringExtra("extra_pkgname"));
        assertEquals(1, prefs().getInt("xiaomiPermission", 0));
        assertTrue(defaults.getBoolean("pref_perm_startinbg", false));

        PermissionSlideFragment last = slide(intro, "All set");
        // The last slide's button offers "Don't ask again". Its confirm dialog's positive button
        // stores neverPermissions as true.
        assertEquals("Don't ask again", ((TextView) last.getView().findViewById(R.id.gcapernaOutst)).getText().toString());
        tap(last);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("neverPermissions", false));
    }

    // ---- home grid ----

    @Test
    public void tabsByTapAndSwipeAreRemembered() throws Exception {
        DamagedKnees home = start(DamagedKnees.class, new Intent(app, DamagedKnees.class));
        GridView grid = home.findViewById(R.id.wcodksHashab);
        // Each tab and swipe is checked by its row count. The tab tapped first shows 39; a left
        // swipe gives 27. Right swipes then run 27, 39, 66 and back to 27, so the tabs wrap
        // around.
        home.findViewById(R.id.dnbadsEterna).performClick();
        assertEquals(39, rows(grid, 39));
        swipe(grid, -300);
        assertEquals(27, rows(grid, 27));
        swipe(grid, 300);
        swipe(grid, 300);
        assertEquals(66, rows(grid, 66));
        swipe(grid, 300);
        assertEquals(27, rows(grid, 27));
        // Swipes must not be taken as a book tap, so no screen starts.
        assertNull(nextStarted());
        // The last tab is stored, and a new home screen opens on it with 27 rows.
        assertEquals("pwindsSound", prefs().getString("lastTab", null));
        home.finish();
        DamagedKnees again = start(DamagedKnees.class, new Intent(app, DamagedKnees.class));
        assertEquals(27, rows((GridView) again.findViewById(R.id.wcodksHashab), 27));
    }

    @Test
    public void bookTapOpensItsChapters() throws Exception {
        DamagedKnees home = start(DamagedKnees.class, new Intent(app, DamagedKnees.class));
        GridView grid = home.findViewById(R.id.wcodksHashab);
        home.findViewById(R.id.pwindsSound).performClick();
        rows(grid, 27);
        // Child 1 is the second book of the 27-book tab. The test expects book 41 ("Mark"), which
        // is the 39 books of the other tab plus position 2.
        View book = grid.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        float x = book.getLeft() + book.getWidth() / 2f, y = book.getTop() + book.getHeight() / 2f;
        // A real down and up pair goes through the grid's own touch handling. The one-second idle
        // afterwards lets the click posted by that handling run.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent chapters = nextStarted();
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(41, chapters.getIntExtra("Book", 0));
        assertEquals("Mark", chapters.getStringExtra("BookName"));
        assertEquals(41, prefs().getInt("lastBook", 0));
    }

    // ---- run count ----

    @Test
    public void launchesFromSplashOrIntroCountRunsScheduleOnceAndPrompt() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        // The first counted start stores numRun 1 and isAlarm 1, writes the default verTime "8:0"
        // (minutes without padding) and schedules one alarm.
        DamagedKnees home = start(DamagedKnees.class, home("Splash"));
        assertEquals(1, prefs().getInt("numRun", 0));
        assertEquals(1, prefs().getInt("isAlarm", 0));
        assertEquals("8:0", defaults.getString("verTime", null));
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // A user time set before the second start is kept. The alarm setup runs only once, and
        // that start offers the toolbar dialog.
        defaults.edit().putString("verTime", "09:05").apply();
        home.finish();
        home = start(DamagedKnees.class, home("IntroActivity"));
        assertEquals(2, prefs().getInt("numRun", 0));
        assertEquals("09:05", defaults.getString("verTime", null));
        assertEquals("Bible toolbar", dialogTitle());

        home.finish();
        // The third counted start shows the rating prompt. A start with no Ref leaves numRun at 3,
        // so only "Splash" and "IntroActivity" are counted.
        home = start(DamagedKnees.class, home("Splash"));
        assertEquals("Enjoying the app?", dialogTitle());
        home.finish();
        start(DamagedKnees.class, home(null));
        assertEquals(3, prefs().getInt("numRun", 0));
    }

    @Test
    public void titleTapShowsTheRateDialog() {
        DamagedKnees home = start(DamagedKnees.class, home(null));
        home.findViewById(R.id.vgettinOjrvf).performClick();
        idle();
        assertEquals("Enjoying the app?", dialogTitle());
    }

    // ---- menu ----

    @Test
    public void menuItemsOpenTheirScreensOrChoosers() {
        // DAILY holds chapter 3 and verse 16, which appear as "daily 3:16" in the daily row below.
        prefs().edit().putString("dailyVerse", DAILY).apply();
        DamagedKnees home = start(DamagedKnees.class, home(null));
        Menu menu = menu(home);
        // Store and video items are hidden. Every other item must report the selection as handled
        // and start the intent that describe() renders as the table shows.
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());
        String pkg = app.getPackageName();
        Object[][] table = {
                {R.id.menu_fav, "FavoritesActivity"},
                {R.id.menu_notes, "NotesActivity"},
                {R.id.menu_high, "DestrucTableve"},
                {R.id.menu_daily, "RecordeCursing daily 3:16"},
                {R.id.menu_random, "RecordeCursing"},
                {R.id.menu_rateus, "android.intent.action.VIEW market://details?id=" + pkg},
                {R.id.menu_more, "android.intent.action.VIEW " + home.getString(R.string.idisguTurning)},
                {R.id.menu_feedback, "chooser message/rfc822 feedback@example.com"},
                {R.id.menu_settings, "QfcgmHatita"},
                {R.id.menu_ads, "ApostleExample"},
                {R.id.menu_share, "chooser text/plain https://play.google.com/store/apps/details?id=" + pkg},
        };
        for (Object[] row : table) {
            assertTrue(home.onOptionsItemSelected(menu.findItem((Integer) row[0])));
            assertEquals(row[1], describe(nextStarted()));
        }
    }

    @Test
    public void nightItemTogglesAndRecreates() {
        ActivityController<DamagedKnees> controller =
                Robolectric.buildActivity(DamagedKnees.class, home(null)).setup();
        DamagedKnees day = controller.get();
        // The night item stores modType 2 and applies night mode, which recreates the activity. So
        // the controller then holds a new instance, whose item offers "Day mode".
        day.onOptionsItemSelected(menu(day).findItem(R.id.menu_night));
        idle();
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        DamagedKnees night = controller.get();
        assertNotSame(day, night);
        MenuItem item = menu(night).findItem(R.id.menu_night);
        assertEquals("Day mode", item.getTitle().toString());
        night.onOptionsItemSelected(item);
        idle();
        assertEquals(1, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    // ---- back and pending action ----

    @Test
    public void exitDialogButtons() {
        DamagedKnees home = start(DamagedKnees.class, home(null));
        // Both of these buttons only close the dialog; the screen keeps running.
        for (int button : new int[] {R.id.no, R.id.iceyrFifteen}) {
            home.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(home.isFinishing());
        }
        home.onBackPressed();
        // more opens the app's link and finishes home; yes finishes and stores appActive as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals("android.intent.action.VIEW " + home.getString(R.string.idisguTurning), describe(nextStarted()));
        assertTrue(home.isFinishing());

        DamagedKnees other = start(DamagedKnees.class, home(null));
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(other.isFinishing());
        assertFalse(prefs().getBoolean("appActive", true));
    }

    @Test
    public void homeOpenedFromAnotherScreenStaysWhileTheFirstLives() {
        // The second home opens while the first, started from the splash, is still alive, and
        // neither one finishes.
        DamagedKnees first = start(DamagedKnees.class, new Intent(app, DamagedKnees.class).putExtra("Ref", "Splash"));
        DamagedKnees second = start(DamagedKnees.class, new Intent(app, DamagedKnees.class));
        assertFalse(second.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void pendingToolbarActionOpensOnceOnResume() {
        // "Daily" in ExtraData is a pending toolbar action. Home opens it on resume and clears the
        // key to an empty string, so the later pause and resume open nothing.
        prefs().edit().putString("dailyVerse", DAILY).putString("ExtraData", "Daily").apply();
        ActivityController<DamagedKnees> controller =
                Robolectric.buildActivity(DamagedKnees.class, home(null)).setup();
        idle();
        assertEquals("RecordeCursing daily 3:16", describe(nextStarted()));
        assertEquals("", prefs().getString("ExtraData", null));
        controller.pause().resume();
        idle();
        assertNull(nextStarted());
    }

    // ---- helpers ----

    /** Starts the launcher as the system does and gives the screen it opens. */
    private Intent launch() {
        // FrontKingd is the launcher; an intent with no action starts it as the system's icon tap
        // would.
        return launch(new Intent(app, FrontKingd.class));
    }

    /** Runs the launcher with the given intent through its splash wait; gives what it opens. */
    private Intent launch(Intent intent) {
        start(FrontKingd.class, intent);
        // Three seconds of main-looper time cover the splash delay, so the launcher has started
        // its next screen before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStarted();
    }

    private Intent home(String ref) {
        // A null ref is stored as a null string extra, which getStringExtra returns as null.
        return new Intent(app, DamagedKnees.class).putExtra("Ref", ref);
    }

    /** The home's options menu as the action bar builds it. */
    private static Menu menu(DamagedKnees home) {
        // Building the menu directly lets tests read the item visibility and titles that
        // onCreateOptionsMenu sets.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    private PermissionSlideFragment page(HeritQuiet intro, int position) {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form.
        // Only pages the pager has created are found, which is why slide() pages to each position
        // first.
        return (PermissionSlideFragment) intro.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.eminnithLeft + ":" + position);
    }

    /** Pages the intro to the slide with the given title. */
    private PermissionSlideFragment slide(HeritQuiet intro, String title) {
        ViewPager pager = intro.findViewById(R.id.eminnithLeft);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Pages without animation and idles, so page i exists before its title is read.
            pager.setCurrentItem(i, false);
            idle();
            TextView text = page(intro, i).getView().findViewById(R.id.atobiahVwidu);
            if (text.getText().toString().equals(title)) return page(intro, i);
        }
        throw new AssertionError("no slide " + title);
    }

    /** Opens the intro, taps the phone-state slide's image and answers the system request. */
    private void answerPhoneStateRequest(int result) {
        HeritQuiet intro = start(HeritQuiet.class, launch());
        slide(intro, "Phone state").getView().findViewById(R.id.zgittithFmrng).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // Granting in the shadow before the result is sent means a later check by the app also
        // sees the permission as held.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(request.requestedPermissions);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    private void tap(PermissionSlideFragment slide) {
        slide.getView().findViewById(R.id.gcapernaOutst).performClick();
        idle();
    }

    /** Waits for the book loader to deliver the expected number of rows. */
    private int rows(GridView grid, int expected) throws InterruptedException {
        // Retries at most 300 times with 10 ms apart, about 3 seconds. Loading runs outside the
        // main looper, so both real sleep and idling are needed. It returns the count it last saw,
        // so a failed assertion shows the real number.
        for (int i = 0; i < 300 && grid.getAdapter().getCount() != expected; i++) {
            Thread.sleep(10);
            idle();
        }
        return grid.getAdapter().getCount();
    }

    /** A horizontal fling over the grid: negative dx to the left. Then time for a long press. */
    private void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // The finger moves from 160 - dx/2 to 160 + dx/2 within 40 ms. For dx -300 that is x 310
        // to 10, a leftward fling at y 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160 + dx / 2, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Home dialogs are framework AlertDialogs, so their title is read through the framework
        // shadow, not the androidx class.
        return shadowOf((android.app.AlertDialog) dialog).getTitle().toString();
    }

    /** Target class (with "from" and chapter:verse), chooser with its inner type and text, or action and data. */
    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // Takes the first e-mail recipient if any, otherwise the text cut from its first
            // "https" onward; text without "https" is kept whole.
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            String[] mail = inner.getStringArrayExtra(Intent.EXTRA_EMAIL);
            String text = mail != null ? mail[0] : inner.getStringExtra(Intent.EXTRA_TEXT);
            return "chooser " + inner.getType() + " " + text.substring(text.indexOf("https") < 0 ? 0 : text.indexOf("https"));
        }
        if (intent.getComponent() != null) {
            String name = intent.getComponent().getShortClassName();
            // Keeps the simple class name. Intents with a "from" extra also append it and
            // c_number:v_number, for example "RecordeCursing daily 3:16"; missing numbers show as
            // 0.
            name = name.substring(name.lastIndexOf('.') + 1);
            return intent.hasExtra("from") ? name + " " + intent.getStringExtra("from") + " "
                    + intent.getIntExtra("c_number", 0) + ":" + intent.getIntExtra("v_number", 0) : name;
        }
        // Intents with neither chooser nor component, such as links, are rendered as action and
        // data.
        return intent.getAction() + " " + intent.getData();
    }
}
