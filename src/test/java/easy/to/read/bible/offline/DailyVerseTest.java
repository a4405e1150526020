/*
 * Checks the daily-verse features end to end on a fresh install: scheduling the repeating alarm to
 * TroublBroth, the notification it posts, re-arming on system broadcasts, the LookingHonour
 * toolbar notification and its buttons, and the verse screen after a call. fireDailyAlarm sends
 * the armed PendingIntent and returns notification 3010, and several tests compare its tap intent
 * with what a menu item or toolbar button opens. tapToolbar clicks a button in the inflated
 * toolbar layout, then runs the BarabbaSeated service by hand with the intent the click produced.
 * Settings live in two files: defaults() holds verTime, verFreq, pref_toolbar and pref_caller,
 * while prefs() holds dailyVerse, ExtraData and modType.
 */
package easy.to.read.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.didymwashi.TroublBroth;
import easy.to.read.bible.offline.raspnjehoad.FrontKingd;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;
import easy.to.read.bible.offline.vjbpnrd.BarabbaSeated;
import easy.to.read.bible.offline.vjbpnrd.LookingHonour;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;
import easy.to.read.bible.offline.vjbpnrd.RespectNight;

public class DailyVerseTest extends AppTest {

    /**
     * The default night mode is process-wide static state, and the settings-action test sets it to
     * MODE_NIGHT_YES, so it is put back after every test.
     */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private ScheduledAlarm alarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    /** The alarm is at the next H:M, repeats by interval, and broadcasts action "1" to TroublBroth. */
    private void assertAlarm(int hour, int minute, long interval) {
        // getNextScheduledAlarm returns null when nothing is armed, so callers only use this after
        // an arming step.
        ScheduledAlarm alarm = alarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Compares unpadded hour:minute text, e.g. an alarm at 06:45 reads "6:45" on both sides.
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The trigger must fall in (now, now + one day], i.e. the next occurrence of that clock
        // time rather than one already passed.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(interval, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TroublBroth.class.getName(), fired.getComponent().getClassName());
        assertEquals("1", fired.getAction());
    }

    private void clearAlarms() {
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : shadowOf(manager).getScheduledAlarms()) manager.cancel(a.operation);
    }

    /** Fires the armed alarm as the system would and returns the daily-verse notification. */
    private Notification fireDailyAlarm() throws Exception {
        // Sending the PendingIntent delivers the broadcast as the system would, and idle lets the
        // receiver run and post before the notification is read.
        alarm().operation.send();
        idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3010);
    }

    private static void assertSameExtras(Intent expected, Intent actual) {
        Bundle e = expected.getExtras(), a = actual.getExtras();
        assertEquals(e.keySet(), a.keySet());
        for (String key : e.keySet()) assertEquals(key, e.get(key), a.get(key));
    }

    @Test
    public void firstHomeRunArmsTheDailyAlarm() {
        defaults().edit().putString("verTime", "6:45").apply();
        start(DamagedKnees.class, new Intent(app, DamagedKnees.class).putExtra("Ref", "Splash"));
        assertEquals("6:45", defaults().getString("verTime", null));
        assertEquals("day", defaults().getString("verFreq", null));
        assertAlarm(6, 45, AlarmManager.INTERVAL_DAY);
        assertTrue(AppHelper.INSTANCE.isAlarmScheduled(app));
    }

    @Test
    public void dailyAlarmPostsTheNextBlessingVerseAndItsTapOpensTheVerse() throws Exception {
        // The alarm was armed by the fresh install itself; this test schedules nothing before
        // firing it.
        Notification n = fireDailyAlarm();
        assertNotNull(n);
        // The channel id is expected to be the first four characters of the khvoysLong string.
        assertEquals(app.getString(R.string.khvoysLong).substring(0, 4), n.getChannelId());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RecordeCursing.class.getName(), tap.getComponent().getClassName());
        assertEquals("daily", tap.getStringExtra("from"));
        String text = tap.getStringExtra("v_text");
        // Rebuilds the reference from the tap extras as "book chapter:verse", e.g. "Genesis 1:1",
        // and the collapsed text must read that reference, a space and the quoted verse.
        String ref = tap.getStringExtra("b_name") + " " + tap.getIntExtra("c_number", 0) + ":" + tap.getIntExtra("v_number", 0);
        assertEquals(ref + " \"" + text + "\"", shadowOf(n).getContentText());
        // bigContentView is a RemoteViews, so it is inflated into a throwaway FrameLayout to read
        // its text views.
        View big = n.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("\"" + text + "\"", ((android.widget.TextView) big.findViewById(R.id.frahabHaziel)).getText().toString());
        assertEquals(ref, ((android.widget.TextView) big.findViewById(R.id.zsmpvFizju)).getText().toString());

        // the verse is the bless row getBlessing picked: its sent count went up
        String[] stored = prefs().getString("dailyVerse", "").split("\\|");
        // Opens the same file the app uses, read-write since flag 0 is OPEN_READWRITE. The sum is
        // exactly 1 because the fresh copy starts with no sends and the alarm fired once.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase("data/data/easy.to.read.bible.offline/databases/bible.db", null, 0);
             Cursor c = db.rawQuery("SELECT sum(sent) FROM bless WHERE book = ? AND chapter = ? AND verse = ?",
                     new String[]{stored[1], stored[2], stored[3]})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void homeDailyMenuOpensTheStoredVerseAsTheNotificationDoes() throws Exception {
        Intent tap = shadowOf(fireDailyAlarm().contentIntent).getSavedIntent();
        DamagedKnees home = start(DamagedKnees.class, new Intent(app, DamagedKnees.class));
        // Drains the started-activity queue so the next read returns only what the menu item
        // launches.
        while (nextStarted() != null) { }
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        assertSameExtras(tap, nextStarted());
    }

    @Test
    public void actionTwoReArmsAtTheStoredTime() {
        defaults().edit().putString("verTime", "19:20").putString("verFreq", "week").apply();
        // Action "2" must re-arm from the stored settings alone; "week" gives an interval of 7 ×
        // INTERVAL_DAY.
        app.sendBroadcast(new Intent("2").setClass(app, TroublBroth.class));
        idle();
        assertAlarm(19, 20, 7 * AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void bootAndTimeChangesReArmTheStoredAlarmUnlessNever() {
        defaults().edit().putString("verTime", "5:10").putString("verFreq", "week").apply();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
                Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // Alarms are cancelled before each action so every assertion proves that action alone
            // re-armed the alarm.
            clearAlarms();
            app.sendBroadcast(new Intent(action));
            idle();
            assertAlarm(5, 10, 7 * AlarmManager.INTERVAL_DAY);
        }
        defaults().edit().putString("verFreq", "never").apply();     // "never" cancels and stays off
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        // After "never", a time change leaves nothing armed, and the scheduled flag reported by
        // AppHelper is false as well.
        assertNull(alarm());
        assertFalse(AppHelper.INSTANCE.isAlarmScheduled(app));
    }

    /**
     * The inflated toolbar layout from the last showToolbar call; tapToolbar clicks its buttons.
     */
    private View bar;

    private LookingHonour showToolbar() {
        // Runs onCreate and onStartCommand with flags 0 and start id 1, then inflates the
        // foreground notification's content view so its buttons can be clicked.
        LookingHonour toolbar = Robolectric.buildService(LookingHonour.class).create().startCommand(0, 1).get();
        bar = shadowOf(toolbar).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        return toolbar;
    }

    @Test
    public void toolbarIsAForegroundNotificationAndSwipingTheTaskClearsIt() {
        defaults().edit().putBoolean("pref_toolbar", true).apply();
        LookingHonour toolbar = showToolbar();
        assertEquals(1, shadowOf(toolbar).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.wsixtyBurst),
                shadowOf(shadowOf(toolbar).getLastForegroundNotification()).getContentTitle());
        // Swiping the task away must also switch the toolbar setting off, not only remove the
        // notification.
        toolbar.onTaskRemoved(new Intent());
        assertFalse(AppHelper.INSTANCE.isToolbarEnabled(app));
    }

    @Test
    public void toolbarButtonsOpenTheirScreensOrTheLauncher() throws Exception {
        Intent daily = shadowOf(fireDailyAlarm().contentIntent).getSavedIntent();
        showToolbar();
        Intent opened = tapToolbar(R.id.hcaiapSearche);                 // app not on screen, splash ad due
        assertEquals(FrontKingd.class.getName(), opened.getComponent().getClassName());
        assertEquals("Notes", opened.getStringExtra("Action"));

        start(DamagedKnees.class, new Intent(app, DamagedKnees.class));   // the app is active
        // Each row holds a button id, the ExtraData value it must store and the screen it must
        // open. The ExtraData value doubles as the assertion message.
        Object[][] table = {
                {R.id.bnsupFhgnt, "Bible", DamagedKnees.class}, {R.id.ozarehBits, "Favorites", FavoritesActivity.class},
                {R.id.hcaiapSearche, "Notes", NotesActivity.class}, {R.id.jqjzypRabshak, "Daily", RecordeCursing.class},
                {R.id.cdoveGodfear, "Random", RecordeCursing.class}, {R.id.feormsVicgo, "Settings", QfcgmHatita.class}};
        for (Object[] row : table) {
            opened = tapToolbar((Integer) row[0]);
            assertEquals((String) row[1], ((Class<?>) row[2]).getName(), opened.getComponent().getClassName());
            assertEquals(row[1], prefs().getString("ExtraData", null));
        }
        // The daily button carries the same extras as the notification tap, while the random
        // button carries none.
        assertSameExtras(daily, tapToolbar(R.id.jqjzypRabshak));
        assertNull(tapToolbar(R.id.cdoveGodfear).getExtras());
    }

    @Test
    public void aScreenTheToolbarOpenedDirectlyIsNotOpenedAgainByTheNextStart() throws Exception {
        fireDailyAlarm();
        showToolbar();
        start(DamagedKnees.class, new Intent(app, DamagedKnees.class));
        // For each button, the opened screen is started, then home again. Home must start nothing,
        // so whatever pending request the tap stored must be used up when the target screen opens.
        for (int button : new int[] {R.id.cdoveGodfear, R.id.jqjzypRabshak, R.id.feormsVicgo}) {
            Intent opened = tapToolbar(button);
            start(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened);
            start(DamagedKnees.class, new Intent(app, DamagedKnees.class));
            assertNull(nextStarted());
        }
    }

    /** Taps a toolbar button; BarabbaSeated handles it on its worker thread. Returns the screen it opened. */
    private Intent tapToolbar(int button) throws Exception {
        // Both queues are drained first so the service intent and activity read below come from
        // this click only.
        while (nextStarted() != null) { }
        while (shadowOf(app).getNextStartedService() != null) { }
        bar.findViewById(button).performClick();
        idle();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(BarabbaSeated.class.getName(), sent.getComponent().getClassName());
        // Robolectric does not run started services on its own, so BarabbaSeated is built with the
        // intent the click produced and given one start command.
        Robolectric.buildService(BarabbaSeated.class, sent).create().startCommand(0, 1);
        Intent opened = null;
        // Its work runs off the main thread, so this polls up to 300 × 10 ms, about three seconds,
        // idling the looper until an activity start appears.
        for (int i = 0; i < 300 && opened == null; i++) {
            Thread.sleep(10);
            idle();
            opened = nextStarted();
        }
        assertNotNull(opened);
        return opened;
    }

    @Test
    public void dailyNotificationSettingsActionAppliesTheStoredNightModeAndOpensSettings() throws Exception {
        // modType lives in the app preferences, not the defaults file, and the settings action
        // must apply it before opening settings.
        prefs().edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).apply();
        Notification.Action action = fireDailyAlarm().actions[0];
        assertEquals(app.getString(R.string.tool_settings), action.title.toString());
        Intent open = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(RespectNight.class.getName(), open.getComponent().getClassName());
        start(RespectNight.class, open);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent settings = nextStarted();
        assertEquals(QfcgmHatita.class.getName(), settings.getComponent().getClassName());
        // Settings is opened with FLAG_ACTIVITY_NO_HISTORY, so it stays out of the back stack.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void afterACallTheVerseScreenOpensOnlyWithTheCallerSettingAndPermission() {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        defaults().edit().putBoolean("pref_caller", true).apply();
        // Without READ_PHONE_STATE, an off-hook then idle pair must not open anything.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phoneState();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phoneState();
        assertNull(nextStarted());                      // no phone-state permission

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission, ringing alone opens nothing; only the return to idle opens the
        // verse screen, tagged "call".
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        phoneState();
        assertNull(nextStarted());                      // the call is still on
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phoneState();
        Intent verse = nextStarted();
        assertEquals(RecordeCursing.class.getName(), verse.getComponent().getClassName());
        assertEquals("call", verse.getStringExtra("from"));

        // With the setting turned off, the same off-hook then idle pair must again open nothing.
        defaults().edit().putBoolean("pref_caller", false).apply();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phoneState();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phoneState();
        assertNull(nextStarted());                      // caller setting off
    }

    private void phoneState() {
        // The state itself comes from the shadow TelephonyManager; the broadcast only tells the
        // receiver to read it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
    }
}
