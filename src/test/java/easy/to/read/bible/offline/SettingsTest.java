/*
 * Drives the settings screen QfcgmHatita under Robolectric. open() builds and sets up the
 * activity, then takes the SettingsFragment it puts in android.R.id.content; pref, click and
 * choose all work on that fragment by preference key, so open() must run before any of them. Each
 * test changes a preference and checks what it leaves behind: switch states, keys in prefs() and
 * in the default shared preferences, permission requests, started activities and services,
 * scheduled alarms, the default night mode, and the text-to-speech engine's languages, voices,
 * rate and pitch. Calling open() a second time replaces controller, screen and fragment, which is
 * how a test sees a freshly built screen.
 */
package easy.to.read.bible.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.settings.SettingsFragment;
import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.raspnjehoad.ApostleExample;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import easy.to.read.bible.offline.vjbpnrd.LookingHonour;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;

/**
 * Every open() overwrites all three fields. A preference object taken before a second open()
 * belongs to the old screen, while the helpers always look keys up on the newest fragment.
 */
public class SettingsTest extends AppTest {
    private ActivityController<QfcgmHatita> controller;
    private QfcgmHatita screen;
    private SettingsFragment fragment;

    @After
    public void dayMode() {
        // The default night mode is static state in AppCompatDelegate, and the night-mode test
        // sets it to yes or no. Resetting it to follow-system after every test keeps that value
        // from reaching the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private void open() {
        // setup() drives the activity through create, start, resume and visible, so the fragment
        // is attached before findFragmentById looks for it.
        controller = Robolectric.buildActivity(QfcgmHatita.class, new Intent(app, QfcgmHatita.class)).setup();
        idle();
        screen = controller.get();
        fragment = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends Preference> T pref(String key) {
        // The return type is inferred from the assignment, so callers get a SwitchPreference or
        // ListPreference without a cast. A wrong type fails at that assignment, and an unknown key
        // gives null, so the caller's next call throws.
        return fragment.findPreference(key);
    }

    private void click(String key) {
        pref(key).performClick();
        idle();
    }

    /** Opens a list entry's dialog and taps item i, as the user picks a value. */
    private void choose(String key, int i) {
        click(key);
        // The newest dialog is cast to the androidx AlertDialog that list preferences open here.
        // Tapping its ListView with position and id both set to i selects entry i, just as a user
        // tap would.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, i, i);
        idle();
    }

    private ShadowAlarmManager alarms() {
        // The alarm shadow whose scheduled list the daily-verse and time-picker tests read.
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void opensPrefXmlHidingWhatItsFlagsHide() {
        open();
        assertNotNull(pref("btnDateFilter"));
        assertTrue(pref("pref_toolbar").isVisible());           // the app targets SDK 30
        // With the stored flags a fresh start has, the phone-state and autostart switches stay
        // hidden while location, overlay and their category show. The flags test further down
        // shows how state and find change this.
        assertFalse(pref("pref_perm_state").isVisible());
        assertFalse(pref("pref_perm_autostart").isVisible());   // no vendor screen here
        assertTrue(pref("pref_perm_location").isVisible());
        assertTrue(pref("pref_perm_overlay").isVisible());
        assertTrue(pref("pref_permissions").isVisible());
        // The screen's own settings menu item is hidden, yet favorites in the same menu still
        // starts FavoritesActivity.
        Menu menu = shadowOf(screen).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_settings).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_fav);
        assertEquals(FavoritesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void permissionSwitchesRequestAndFollowTheAnswer() {
        open();
        // The location switch asks only for coarse location. Sending back a denial through
        // onRequestPermissionsResult turns the switch off, stores false under the same key in the
        // default shared preferences and shows the denial toast.
        click("pref_perm_location");
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(((SwitchPreference) pref("pref_perm_location")).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_location", true));
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        // pref_perm_state is hidden on this screen, yet performClick still runs it; a granted
        // answer turns its switch on.
        click("pref_perm_state");
        asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(((SwitchPreference) pref("pref_perm_state")).isChecked());
    }

    @Test
    public void overlaySwitchOpensTheSystemPageAndRechecksOnReturn() {
        open();
        // Overlay access has no runtime request: the switch starts the system overlay page
        // instead. The result coming back, here a cancel, leaves the switch off and shows the
        // denial toast.
        click("pref_perm_overlay");
        Intent page = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        shadowOf(screen).receiveResult(page, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(((SwitchPreference) pref("pref_perm_overlay")).isChecked());
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autostartShowsOnlyWithAVendorScreenAndOpensIt() {
        ComponentName vendor = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        // Registering this component makes it resolvable, and that alone is what shows the
        // autostart entry; without it the entry stays hidden, as in the first test.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vendor);
        open();
        assertTrue(pref("pref_perm_autostart").isVisible());
        click("pref_perm_autostart");
        assertEquals(vendor, nextStarted().getComponent());
        // Opening the vendor screen records 1 under chinesePermission in prefs().
        assertEquals(1, prefs().getInt("chinesePermission", 0));
    }

    @Test
    public void stateAndFindFlagsOffHideCallerOverlayLocationAndTheCategory() {
        // Both flags are in prefs() and are written before open(), so the screen sees them when it
        // builds its entries.
        prefs().edit().putInt("state", 0).putInt("find", 0).apply();
        open();
        assertFalse(pref("pref_caller").isVisible());
        assertFalse(pref("pref_perm_overlay").isVisible());
        assertFalse(pref("pref_perm_location").isVisible());
        assertFalse(pref("pref_permissions").isVisible());
    }

    @Test
    public void toolbarSwitchStopsAndStartsTheToolbarService() {
        open();
        // The first click turns the toolbar off: the LookingHonour service is stopped and
        // toolbar_mode becomes 2. The second click starts the service again and stores mode 1.
        click("pref_toolbar");
        assertEquals(LookingHonour.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, prefs().getInt("toolbar_mode", 0));
        // Drains every service started so far, including any started while the screen opened, so
        // the read after the second click returns the service that click started.
        while (shadowOf(app).getNextStartedService() != null) { }
        click("pref_toolbar");
        assertEquals(LookingHonour.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, prefs().getInt("toolbar_mode", 0));
    }

    @Test
    public void callerSwitchShowsAndHidesItsEntries() {
        open();
        click("pref_caller");
        assertTrue(pref("pref_perm_state").isVisible());
        assertTrue(pref("pref_perm_overlay").isVisible());
        click("pref_caller");
        assertFalse(pref("pref_perm_state").isVisible());
        assertFalse(pref("pref_perm_overlay").isVisible());
    }

    @Test
    public void nightModeSwitchTogglesModType() {
        open();
        // modType 2 means night and 1 means day, and the switch applies the matching default night
        // mode right away.
        click("pref_night_mode");
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A newly built screen reads modType back, so the switch comes up checked.
        open();
        assertTrue(((SwitchPreference) pref("pref_night_mode")).isChecked());
        click("pref_night_mode");
        assertEquals(1, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void dailyVersesWeekReschedulesAtVerTimeAndNeverCancels() {
        // verTime is an hour:minute string in the default shared preferences, so "7:05" should
        // become a trigger at 07:05.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "7:05").apply();
        open();
        // Entry 1 schedules an alarm repeating every 7 * INTERVAL_DAY, which is 604 800 000 ms, at
        // the stored time. Choosing entry 2 afterwards leaves no alarm scheduled at all.
        choose("pref_daily_verses", 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        choose("pref_daily_verses", 2);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void timeEntryPickerReschedulesOnOk() {
        open();
        click("btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker time is set before the positive button is pressed. The button's handler
        // stores "21:30" and reschedules the alarm for hour 21.
        picker.updateTime(21, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("21:30", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void textSizeOpensTheFontSizeDialog() {
        open();
        click("pref_text_size");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Item 2 of the size list stores fontSize 2 and starts QfcgmHatita again.
        dialog.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(2, prefs().getInt("fontSize", 0));
        assertEquals(QfcgmHatita.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void subscribeOpensApostleExample() {
        open();
        click("pref_subscribe");
        assertEquals(ApostleExample.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void readAloudListsEngineLocalesAndVoicesOfTheChosenLanguage() {
        // Only US English and France French are available, with one voice each. So German must be
        // absent and every language lists exactly one voice.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, Collections.<String>emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-vlf-local", Locale.FRANCE, 400, 200, false, Collections.<String>emptySet()));
        open();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The lists are checked only after the engine's init listener reports SUCCESS, which the
        // test fires by hand.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        ListPreference lang = pref("pref_audio_lang");
        ListPreference voices = pref("pref_audio_voices");
        // Entry values are bare language codes, and en is chosen at first. A voice entry value
        // starts with the voice name followed by a semicolon.
        List<CharSequence> langs = Arrays.asList(lang.getEntryValues());
        assertTrue(langs.contains("en") && langs.contains("fr") && !langs.contains("de"));
        assertEquals("en", lang.getValue());
        assertEquals(1, voices.getEntryValues().length);
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-us-x-sfg-local;"));

        // Choosing fr refills the voice list with only the French voice.
        choose("pref_audio_lang", langs.indexOf("fr"));
        assertEquals(1, voices.getEntryValues().length);
        assertTrue(voices.getEntryValues()[0].toString().startsWith("fr-fr-x-vlf-local;"));

        // Back from another screen, a live engine lists the voices again.
        controller.pause().resume();
        TextToSpeech again = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(engine, again);
        shadowOf(again).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        choose("pref_audio_lang", langs.indexOf("en"));
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-us-x-sfg-local;"));
        assertFalse(shadowOf(again).isShutdown());
    }

    /** Keeps the rate and pitch the app sets, which Robolectric's engine drops. */
    @Implements(TextToSpeech.class)
    public static class TunedTts extends ShadowTextToSpeech {
        /**
         * Last values passed to setSpeechRate and setPitch; the test reads these fields directly
         * instead of asking the engine.
         */
        float rate;
        float pitch;

        @Implementation
        protected int setSpeechRate(float speechRate) {
            rate = speechRate;
            // Returning SUCCESS reports the value as accepted, as a working engine would.
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        protected int setPitch(float voicePitch) {
            pitch = voicePitch;
            return TextToSpeech.SUCCESS;
        }
    }

    @Test
    @Config(shadows = TunedTts.class)
    public void readingSpeedAndPitchSetHereAreTheReadersInTenths() {
        open();
        SeekBarPreference speed = pref("pref_audio_speed");
        SeekBarPreference pitch = pref("pref_audio_voice");
        // The seek bars hold tenths: they default to 11 and 8, and the 15 and 12 set here must
        // reach the reader as rate 1.5 and pitch 1.2.
        assertEquals(11, speed.getValue());
        assertEquals(8, pitch.getValue());
        speed.setValue(15);
        pitch.setValue(12);
        // The reader opens chapter 1 of book 1, out of 3 chapters. Tapping sound creates an
        // engine, and its init applies the stored rate and pitch to it.
        WineserConsc reader = start(WineserConsc.class, new Intent(app, WineserConsc.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis"));
        reader.findViewById(R.id.sound).performClick();
        TunedTts tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(1.5f, tts.rate, 0.001f);
        assertEquals(1.2f, tts.pitch, 0.001f);
    }
}
