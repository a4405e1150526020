/*
 * Builds and runs a settings screen on the androidx preference framework. onCreatePreferences
 * inflates one of two preference XML sets by API level, hides entries based on stored flags and
 * device abilities, wires click listeners, and starts a TextToSpeech engine whose onInit fills the
 * audio language and voice lists. Stored changes arrive in onSharedPreferenceChanged, which
 * requests runtime permissions through EasyPermissions, toggles the toolbar service and night
 * mode, reloads voices and schedules the daily verse alarm through AppHelper. Permission results
 * return through onRequestPermissionsResult to onPermissionsGranted and onPermissionsDenied, and
 * the overlay result returns through onActivityResult. The callbacks share the fields context,
 * activity, prefs, tts and modType, which onAttach and onCreatePreferences set.
 */
package app.settings;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import dialog.FontSizeDialog;
import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.raspnjehoad.DestrucTableve;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.raspnjehoad.ApostleExample;
import easy.to.read.bible.offline.vjbpnrd.AnalyticsTracker;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;
import easy.to.read.bible.offline.vjbpnrd.LookingHonour;
import pub.devrel.easypermissions.EasyPermissions;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

/**
 * The fragment passes itself as the listener for four kinds of callback: stored preference
 * changes, the system time picker, TextToSpeech readiness and EasyPermissions results.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * These request codes tie each permission request made in onSharedPreferenceChanged to its
     * branch in onPermissionsDenied and onPermissionsGranted, so the two values must stay distinct.
     */
    private static final int RC_LOCATION_PERM = 25;
    private static final int RC_STATE_PERM = 35;

    /**
     * Set in onAttach from getActivity(). It is used to start the menu's activities and to check
     * isFinishing before a time dialog is shown.
     */
    private Activity activity;
    /**
     * Its value "0", "1" or "2" picks a day, week or never schedule in onSharedPreferenceChanged.
     * showTimePicker and onTimeSet read it to choose between day and week.
     */
    private ListPreference dailyVersesPref;
    /**
     * loadLanguages fills it with one entry per locale the engine supports. Entry values are
     * Locale.toString() strings such as "en" or "en_US".
     */
    private ListPreference audioLangPref;
    /**
     * loadVoices fills it for the chosen language. Each entry value packs one voice's name,
     * locale, quality, latency, network flag and features, joined by ';'.
     */
    private ListPreference audioVoicesPref;

    /**
     * Default SharedPreferences, assigned in onCreatePreferences. The permission callbacks and
     * onActivityResult write false flags into it. onPause and onResume use a local of the same
     * name taken from getPreferenceManager().
     */
    private SharedPreferences prefs;
    /**
     * Null between onPause and onResume. loadLanguages and loadVoices check for null before they
     * use it.
     */
    private TextToSpeech tts;
    private TimePickerDialog timePickerDialog;
    /**
     * Alarm time as an "H:MM" string read from the "verTime" key. A stored "0:00" is swapped for
     * appHelper's default before it is parsed.
     */
    private String verseTime;
    /**
     * Set in onAttach, given the application context in onCreatePreferences if still null, and set
     * back to null in onDetach.
     */
    private Context context;
    /**
     * The spinner dialog that showTimePicker builds on API 21 to 23. onDestroy dismisses it if one
     * was created.
     */
    private Dialog timeDialog;
    /**
     * Set to true the first time the font size dialog opens and never reset in this class, so
     * every later onStop and onDestroy calls dismiss.
     */
    private boolean fontSizeDialogShown;
    /**
     * 2 means night mode is on, and any other value means off. It is read from the app preferences
     * key "modType", with a default of 1, and onSharedPreferenceChanged flips it.
     */
    private int modType;
    /**
     * Looked up by key in onCreatePreferences. These are the switches that a refused permission
     * turns back off and that pref_caller shows or hides.
     */
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Becomes true once any intent in appHelper.autostartIntents resolves to an activity on this
     * device.
     */
    private boolean autostartAvailable = false;


    /**
     * Group dividers are turned on before inflating. Items come from R.menu.toget_number. This
     * callback runs only because onCreatePreferences calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        menuInflater.inflate(R.menu.toget_number, menu);

        MenuItem settingsMenu = menu.findItem(R.id.menu_settings);
        MenuItem storeMenu = menu.findItem(R.id.menu_store);
        MenuItem videoMenu = menu.findItem(R.id.menu_video);

        // The "str" and "vid" keys must match the ones onOptionsItemSelected passes to openLink, so
        // a hidden item and its link stay in step.
        if (!appHelper.isFeatureEnabled(context, "str")) {
            storeMenu.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            videoMenu.setVisible(false);
        }

        // Hidden on every call, whatever the feature flags say.
        settingsMenu.setVisible(false);
    }


    /**
     * Shuts down the speech engine and closes the dialogs this fragment may have opened, so none
     * of them outlives the fragment. Each dialog field is null-checked because it exists only once
     * the user has opened the time picker.
     */
    @Override
    public void onDestroy() {
        shutdownSpeech(tts);
        if (fontSizeDialogShown) FontSizeDialog.INSTANCE.dismiss();
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shuts the engine down when the view is torn down. Unlike onPause, this keeps the tts
     * reference in place.
     */
    @Override
    public void onDestroyView() {
        shutdownSpeech(tts);
        super.onDestroyView();
    }

    /**
     * Shuts the engine down once more on detach and then clears context. Any callback that runs
     * after this and reads context gets null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    /**
     * Dispatches on the item id. Each branch first logs a "Conf menu" click and then starts an
     * activity, opens an email chooser or opens a link through appHelper. A branch returns true to
     * mark the item handled, and unknown ids fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent intent;

        if (itemId == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            intent = new Intent(activity, FavoritesActivity.class);
            activity.startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            intent = new Intent(activity, NotesActivity.class);
            activity.startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            intent = new Intent(activity, DestrucTableve.class);
            activity.startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // An ACTION_SEND email whose address and subject come from string resources. The
            // subject ends with the package name. The "message/rfc822" type restricts the chooser
            // to apps that accept email messages.
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(
                    Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(R.string.aendsUzhw)});
            intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.ygrapesLevite)
                            + ": "
                            + context.getPackageName());
            intent.setType("message/rfc822");
            startActivity(
                    Intent.createChooser(
                            intent,
                            getResources().getString(R.string.btowersCxqeg)));
            return true;

        } else if (itemId == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            appHelper.openLink(
                    context,
                    "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            appHelper.openLink(
                    context,
                    "vid");
            return true;

        } else if (itemId == R.id.menu_ads){
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // The purchase screen opens only when both string resources are non-empty. Otherwise
            // the click is consumed with nothing done beyond the logged event.
            if (context.getResources().getString(R.string.ozhdnOdsru).equals("")||
                    context.getResources().getString(R.string.mhelpThan).equals("")) {
                return true;
            }
            intent = new Intent(activity, ApostleExample.class);
            activity.startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            intent = new Intent(activity, DamagedKnees.class);
            activity.startActivity(intent);
            return true;

        } else if (itemId == android.R.id.home) {
            // The up arrow goes back through the activity, and super still gets the item
            // afterwards.
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the listener until onResume registers it again. requireNonNull throws at once
        // if there is no SharedPreferences.
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        Objects.requireNonNull(prefs).unregisterOnSharedPreferenceChangeListener(this);
        // Nulling tts is what lets onResume's null check create a new engine. loadVoices also
        // reads a null engine as "no voices" and hides the voice entry.
        shutdownSpeech(tts);
        tts = null;
    }


    @Override
    public void onResume() {
        // Registers the change listener, pairing with onPause's unregister, so preference edits
        // reach onSharedPreferenceChanged only while the fragment is resumed.
        super.onResume();
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        Objects.requireNonNull(prefs).registerOnSharedPreferenceChangeListener(this);
        // onPause shut the engine down; a new one lists the languages and voices again.
        if (tts == null)
            tts = new TextToSpeech(MarkedDaughte.getAppContext(), this, "com.google.android.tts");
    }


    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the font size dialog when it has been shown at least once.
        if (fontSizeDialogShown) FontSizeDialog.INSTANCE.dismiss();
    }


    /**
     * True only on API 21 and 22. showTimePicker combines it with a separate API 23 check to pick
     * the spinner dialog.
     */
    private static boolean isApi21To22() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }


    /**
     * Both ends are inclusive. With minApi 21 and maxApi 22, SDK 21 and 22 give true, while 20 and
     * 23 give false.
     */
    private static boolean isSdkInRange(int minApi, int maxApi) {
        int currentApi = Build.VERSION.SDK_INT;
        return currentApi >= minApi && currentApi <= maxApi;
    }


    /**
     * EasyPermissions calls this with the code of the refused request. The matching flag is stored
     * as false and the switch unchecked, so the toggle matches the real permission. The toast is
     * shown for every request code. While the listener is registered, storing false re-enters
     * onSharedPreferenceChanged, which takes its "off" branch for that key.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == RC_LOCATION_PERM) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
            prefs.edit().putBoolean("pref_perm_location", false).apply();
            locationPref.setChecked(false);
        } else if (requestCode == RC_STATE_PERM) {
            analytics.logEvent(context, "Permission", "State", "Denied");
            prefs.edit().putBoolean("pref_perm_state", false).apply();
            statePref.setChecked(false);
        }
        Toast.makeText(context, getResources().getText(R.string.thusbaAbiezr) + "", Toast.LENGTH_LONG).show();
    }


    /**
     * Only logs the grant. The switch already holds true from the toggle that started the request.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_LOCATION_PERM) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == RC_STATE_PERM) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Picks which preference XML to inflate.
        int prefsResId;
        // The assignments below expect SwitchPreference items from R.xml.pref on API 21 and up, and
        // CheckBoxPreference items from R.xml.pref_low below that. If the XML types differ, they
        // throw ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) prefsResId = R.xml.pref;
        else prefsResId = R.xml.pref_low;

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // Must run before the findPreference calls below. Keys that are not inflated yet come back
        // as null.
        addPreferencesFromResource(prefsResId);

        // onAttach normally provides context. The application context is used when it is still
        // null.
        if (context == null) context = MarkedDaughte.getAppContext();
        // Window styling is applied only when an activity with a window is present.
        if (getActivity() != null && getActivity().getWindow() != null)
            appHelper.applyWindowStyle(context, getActivity().getWindow());
        // appPrefs comes from appHelper and supplies the integer flags read here (modType,
        // fontSize, state, find, toolbar). prefs is the default SharedPreferences.
        SharedPreferences appPrefs = appHelper.getPreferences(context);
        modType = appPrefs.getInt("modType", 1);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each default is a string resource parsed with Integer.parseInt, so these resources must
        // hold plain integers or NumberFormatException is thrown here.
        int fontSize = appPrefs.getInt(
                "fontSize",
                Integer.parseInt(context.getString(R.string.ogenerBethl)));
        int selectedState = appPrefs.getInt(
                "state",
                Integer.parseInt(context.getString(R.string.phanginAmaziah)));
        int location = appPrefs.getInt(
                "find",
                Integer.parseInt(context.getString(R.string.orolledWhoev)));

        // findPreference returns null when the inflated XML has no such key, which is why the uses
        // below check for null.
        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        final SwitchPreference autostartPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");

        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");
        // The stored font size becomes the decimal part of the scale, e.g. 2 -> 1.2
        String fontSizeStr = "1." + fontSize + "f";

        // Float.parseFloat accepts the trailing f. A two-digit size such as 12 gives 1.12, not
        // 2.2.
        appHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontSizeStr));

        // The state entry starts hidden on every API level. A later pref_caller change can show it
        // again.
        if (statePref != null)
            statePref.setVisible(false);

        // Same rules as the branch below, with SwitchPreference items; only the pre-21 branch also
        // applies setVisible(false) to statePref when selectedState is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up these entries are SwitchPreference, so the lookups are typed to
            // match.
            final SwitchPreference toolbarPref = findPreference("pref_toolbar");
            final SwitchPreference callerPref = findPreference("pref_caller");
            final SwitchPreference nightModePref = findPreference("pref_night_mode");

            // The toolbar entry gets setVisible(false) when the stored "toolbar" flag is 0 or
            // appHelper reports the toolbar unavailable.
            if (toolbarPref != null
                    && (appPrefs.getInt(
                    "toolbar",
                    Integer.parseInt(context.getString(R.string.noverTurna))) == 0
                    || appHelper.isToolbarUnavailable(context))) {
                toolbarPref.setVisible(false);
            }
            // A stored state of 0 hides the caller and overlay entries.
            if (selectedState == 0) {
                if (callerPref != null)
                    callerPref.setVisible(false);
                if (overlayPref != null)
                    overlayPref.setVisible(false);
            }
            // 2 checks the night mode box, and any other value unchecks it. This runs before the
            // listener is registered further down, so setChecked here does not reach
            // onSharedPreferenceChanged and does not flip modType.
            if (modType == 2) {
                if (nightModePref != null)
                    nightModePref.setChecked(true);
            } else {
                if (nightModePref != null)
                    nightModePref.setChecked(false);
            }

        } else {
            // Below API 21 the same keys are CheckBoxPreference items from the low XML.
            final CheckBoxPreference toolbarPref = findPreference("pref_toolbar");
            final CheckBoxPreference callerPref = findPreference("pref_caller");
            final CheckBoxPreference nightModePref = findPreference("pref_night_mode");

            if (toolbarPref != null
                    && (appPrefs.getInt(
                    "toolbar",
                    Integer.parseInt(context.getString(R.string.noverTurna))) == 0
                    || appHelper.isToolbarUnavailable(context))) {
                toolbarPref.setVisible(false);
            }
            if (selectedState == 0) {
                if (callerPref != null)
                    callerPref.setVisible(false);
                if (statePref != null)
                    statePref.setVisible(false);
                if (overlayPref != null)
                    overlayPref.setVisible(false);
            }
            if (modType == 2) {
                if (nightModePref != null)
                    nightModePref.setChecked(true);
            } else {
                if (nightModePref != null)
                    nightModePref.setChecked(false);
            }
        }

        // Runtime permissions start at API 23, so below it every permission entry and their
        // category get setVisible(false).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null)
                locationPref.setVisible(false);
            if (statePref != null)
                statePref.setVisible(false);
            if (overlayPref != null)
                overlayPref.setVisible(false);
            if (autostartPref != null)
                autostartPref.setVisible(false);
            final PreferenceCategory permCat = findPreference("pref_permissions");
            if (permCat != null)
                permCat.setVisible(false);
        } else {
            // On API 23 and up, a stored "find" of 0 hides the location entry.
            if (location == 0)
                locationPref.setVisible(false);
        }

        // resolveActivity with MATCH_DEFAULT_ONLY checks whether an intent has a handler. The loop
        // stops at the first intent that resolves. onSharedPreferenceChanged walks the same list
        // to launch it.
        for (Intent intent : appHelper.autostartIntents) {
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                autostartAvailable = true;
                break;
            }
        }

        // Runs after the API 23 block, so this line decides the autostart entry's visibility on
        // every level. Below 23 its category stays hidden.
        if (autostartPref != null)
            autostartPref.setVisible(autostartAvailable);

        // Built on the application context rather than the fragment's; the third argument names
        // the engine package to use. It is stopped and shut down in onDestroy, onDestroyView,
        // onDetach and onPause (onResume makes a new one), and onInit runs once it is ready.
        tts = new TextToSpeech(
                MarkedDaughte.getAppContext(),
                this,
                "com.google.android.tts");

        // activity is the one captured in onAttach.
        analytics.logScreenView(activity, "Settings");
        // Registers on the androidx default preferences as well, in addition to the registration
        // in onResume.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        // The click opens the time picker. Returning false leaves the framework's default click
        // handling in place.
        Preference btnDateFilter = findPreference("btnDateFilter");
        if (btnDateFilter != null) {
            btnDateFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    return false;
                }
            });
        }

        // Opens the subscription screen and consumes the click.
        Preference subscribe = findPreference("pref_subscribe");
        if (subscribe != null) {
            subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent intent = new Intent(activity, ApostleExample.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        // Opens the shared font size dialog with fixed arguments.
        Preference textSize = findPreference("pref_text_size");
        if (textSize != null) {
            textSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FontSizeDialog.INSTANCE.show(
                            context,
                            1,
                            1,
                            1,
                            1,
                            "",
                            7);
                    // Makes onStop and onDestroy later call FontSizeDialog.dismiss().
                    fontSizeDialogShown = true;
                    return true;
                }
            });
        }

        // If all four permission entries report false from isVisible(), the whole permissions
        // category also gets setVisible(false).
        if (statePref != null
                && !statePref.isVisible()
                && autostartPref != null
                && !autostartPref.isVisible()
                && locationPref != null
                && !locationPref.isVisible()
                && overlayPref != null
                && !overlayPref.isVisible()) {
            final PreferenceCategory permCat = findPreference("pref_permissions");
            if (permCat != null)
                permCat.setVisible(false);
        }
    }


    /**
     * status is not read. Both lists are rebuilt on each init, including the init that follows
     * onResume creating a new engine.
     */
    @Override
    public void onInit(int status) {
        loadLanguages();
        loadVoices();
    }


    /**
     * Pairs a stored value with a display label and is used for both languages and voices.
     * compareTo returns 0, ranking every pair as equal, so the sorts here go through byLabel.
     */
    static class LanguageOption  implements Comparable<LanguageOption> {
        private final String value;
        private final String label;

        public static Comparator<LanguageOption> byLabel = new Comparator<LanguageOption>() {
            public int compare(LanguageOption v1, LanguageOption v2) {
                // Uppercases both labels and then compares them ignoring case, so "english" and
                // "English" give 0. Collections.sort is stable, so equal labels keep their
                // insertion order.
                return v1.getLabel().toUpperCase().compareToIgnoreCase(v2.getLabel().toUpperCase());
            }
        };

        LanguageOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public int compareTo(LanguageOption o) {
            return 0;
        }

        public String getLabel() {
            return label;
        }

    }
    /**
     * Walks every locale the JVM knows and keeps those the engine rates as available. It then
     * sorts them by label and fills audioLangPref.
     */
    private void loadLanguages() {
        List<LanguageOption> languages = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            // A locale whose lookup throws MissingResourceException is skipped, and the loop goes
            // on.
            try {
                // Only an exact LANG_AVAILABLE result counts. Locales that the engine reports as
                // LANG_COUNTRY_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE are left out.
                if (tts != null
                        && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE){
                    // Uppercases the first letter of the display name, so "español" becomes
                    // "Español".
                    String label = (locale.getDisplayName()).substring(0, 1).toUpperCase()
                            + (locale.getDisplayName()).substring(1);
                    languages.add(new LanguageOption(String.valueOf(locale), label));
                }
            }catch (MissingResourceException ignored) {}
        }

        Collections.sort(languages, LanguageOption.byLabel);

        CharSequence[] entries = new CharSequence[languages.size()];
        CharSequence[] entryValues = new CharSequence[languages.size()];

        for (int i = 0; i < entries.length; i++) {
            entries[i] = languages.get(i).label;
            entryValues[i] = languages.get(i).value;
        }

        // When no language is found, the entry keeps whatever entries and enabled state it had
        // from the XML.
        if (entries.length > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }

        // If 'pref_audio_lang' is not stored yet, use the default language
        String selectedLang = prefs.getString("pref_audio_lang", null);
        // setValue also stores the resource default, so "pref_audio_lang" holds a value from then
        // on.
        if (selectedLang == null) {
            audioLangPref.setValue(getString(R.string.vtqpduEyewit));
        }
    }


    /**
     * Lists the voices whose locale string starts with the language part of the stored choice. A
     * stored "en_US" is cut to "en" and matches voices in "en_US" and "en_GB" alike.
     */
    private void loadVoices(){
        // Voice and getVoices need API 21, so without them, or without an engine, the voice entry
        // gets setVisible(false).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || tts == null) {
            audioVoicesPref.setVisible(false);
            return;
        }

        List<LanguageOption> variant = new ArrayList<>();

        String item;

        try {
            // getVoices can return null, and then the engine's install-data screen is launched
            // instead. Any exception, from the engine or from startActivity, is swallowed, and the
            // list keeps whatever was gathered.
            Set<Voice> voiceTemp = tts.getVoices();
            if (voiceTemp != null) {
                for (Voice voice : voiceTemp ) {
                    // Re-read for each voice, with the resource default used when nothing is
                    // stored.
                    String selectedLang = PreferenceManager.getDefaultSharedPreferences(context).
                            getString("pref_audio_lang", getString(R.string.vtqpduEyewit));
                    if (selectedLang.contains("_"))
                        selectedLang = selectedLang.split("_")[0];

                    if (voice.getLocale().toString().startsWith(selectedLang)) {
                        // The entry value packs six fields joined by ';', ending with the features
                        // Set in its toString form.
                        item =
                                voice.getName()
                                        + ';'
                                        + voice.getLocale()
                                        + ';'
                                        + voice.getQuality()
                                        + ';'
                                        + voice.getLatency()
                                        + ';'
                                        + voice.isNetworkConnectionRequired()
                                        + ';'
                                        + voice.getFeatures();
                        // The label starts as the raw voice name and is rewritten for display
                        // below.
                        variant.add(new LanguageOption(item, voice.getName()));
                    }
                }
            } else {
                Intent inst = new Intent();
                inst.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                startActivity(inst);
            }
        } catch (Exception ignored) {}
        Collections.sort(variant, LanguageOption.byLabel);

        CharSequence[] entries = new CharSequence[variant.size()];
        CharSequence[] entryValues = new CharSequence[variant.size()];

        // Rewrites a voice name into a readable label, with each step checking the result of the
        // previous one. "en-us-x-abc#male_1-local" becomes "en_US (" plus formatLabel("male 1
        // local") plus ")". "en-us-x-abc-local" becomes "en_US (" plus formatLabel("abc local")
        // plus ")". "de-de-standard" becomes "de_de (" plus formatLabel("standard") plus ")".
        // "en-foo" becomes "en (" plus formatLabel("foo") plus ")".
        for (int i = 0; i < entries.length; i++) {
            item = variant.get(i).label;
            if (item.contains("#")) {
                String[] split = item.split("#");
                split[1] = split[1].replace("_"," ").replace("-"," ");
                String[] arr1 = split[0].split("-");
                item = arr1[0] + "_" + arr1[1].toUpperCase() + " (" + appHelper.formatLabel(split[1]) + ")";
            }
            if (item.contains("-x-")) {
                String[] split = item.split("-x-");
                String[] arr1 = split[0].split("-");
                split[1] = split[1].replace("-"," ");
                item = arr1[0] + "_" + arr1[1].toUpperCase() + " (" + appHelper.formatLabel(split[1]) + ")";
            }
            if (item.contains("-")) {
                String[] split = item.split("-");
                if (split.length == 2) {
                    item = split[0] + " (" + appHelper.formatLabel(split[1]) + ")";
                } else if (split.length == 3) {
                    item = split[0] + "_" + split[1] + " (" + appHelper.formatLabel(split[2]) + ")";
                }
            }
            entries[i] = item;
            // Values keep the packed description, not the display text.
            entryValues[i] = variant.get(i).value;
        }

        // When no voice matched, the entry keeps its earlier entries and enabled state.
        if (entries.length > 0) {
            audioVoicesPref.setEntries(entries);
            audioVoicesPref.setEntryValues(entryValues);
            audioVoicesPref.setEnabled(true);
        }
    }


    /**
     * Stops speech and then releases the engine. Null is ignored.
     */
    private void shutdownSpeech(TextToSpeech engine){
        if(engine != null){
            engine.stop();
            engine.shutdown();
        }
    }


    /**
     * Hands the results to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment with the request code.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }


    /**
     * Each key is tested in its own if, so a key not listed here does nothing. appPrefs is fetched
     * with the application context because context may differ.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences appPrefs = appHelper.getPreferences(MarkedDaughte.getAppContext());
        String timeData;
        if (sharedPreferences != null) {

            if (key.equals("pref_perm_location")) {
                // Switching on with the permission missing starts a request under
                // RC_LOCATION_PERM, and the answer comes back via onPermissionsDenied or
                // onPermissionsGranted. Switching off only shows a toast, because the code does
                // not revoke a granted permission.
                if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION))
                        EasyPermissions.requestPermissions(
                                appHelper.buildPermissionRequest(
                                        context,
                                        this,
                                        RC_LOCATION_PERM,
                                        Manifest.permission.ACCESS_COARSE_LOCATION));

                } else {
                    Toast.makeText(context, getResources().getText(R.string.zperudSolom) + "", Toast.LENGTH_LONG).show();
                }
            }

            if (key.equals("pref_perm_state")) {
                // Same flow as location, for READ_PHONE_STATE under RC_STATE_PERM.
                if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))
                        EasyPermissions.requestPermissions(
                                appHelper.buildPermissionRequest(
                                        context,
                                        this,
                                        RC_STATE_PERM, Manifest.permission.READ_PHONE_STATE));
                } else {
                    Toast.makeText(context, getResources().getText(R.string.zperudSolom) + "", Toast.LENGTH_LONG).show();
                }

            }

            if (key.equals("pref_perm_overlay")) {
                // Turning it on hands off to appHelper. onActivityResult then turns the switch
                // back off on any result if overlay drawing is still not allowed.
                if (sharedPreferences.getBoolean("pref_perm_overlay", true)) appHelper.requestOverlayPermission(context, this);
            }

            // Any change, on or off, launches the first autostart intent that resolves and stores
            // "chinesePermission" as 1.
            if (key.equals("pref_perm_autostart")) {
                PackageManager packageManager = context.getPackageManager();

                for (Intent intent : appHelper.autostartIntents) {
                    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        startActivity(intent);
                        if (appPrefs != null) appPrefs.edit().putInt("chinesePermission", 1).apply();
                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {
                // The new state comes from appHelper, not from the changed value. Off stops the
                // LookingHonour service and stores toolbar_mode 2. On stores toolbar_mode 1 and
                // starts the service.
                boolean toolbarState = appHelper.isToolbarEnabled(context);

                if (!toolbarState) {
                    context.stopService(new Intent(context, LookingHonour.class));
                    if (appPrefs != null) appPrefs.edit().putInt("toolbar_mode", 2).apply();
                } else {
                    if (appPrefs != null) appPrefs.edit().putInt("toolbar_mode", 1).apply();
                    appHelper.startToolbarService(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar",
                        String.valueOf(toolbarState));
            }

            if (key.equals("pref_caller")) {

                // Shows or hides the state and overlay entries to match the caller switch, with
                // true as the default.
                boolean callerState = sharedPreferences.getBoolean("pref_caller", true);

                if (statePref != null)
                    statePref.setVisible(callerState);

                if (overlayPref != null)
                    overlayPref.setVisible(callerState);
            }

            // Flips modType rather than reading the checkbox. A value of 2 becomes 1 with night
            // mode off, 1 becomes 2 with night mode on, and anything else, such as 0, becomes 1
            // with night mode off. AppCompat recreates running activities when the default night
            // mode changes.
            if (key.equals("pref_night_mode")) {
                analytics.logEvent(
                        MarkedDaughte.getAppContext(),
                        "Preferences",
                        "Action",
                        "NightMode");

                // 2 = night mode on, 1 = night mode off
                if (modType == 2) {
                    modType = 1;
                    if (appPrefs != null) appPrefs.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }else if (modType == 1) {
                    modType = 2;
                    if (appPrefs != null) appPrefs.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    modType = 1;
                    if (appPrefs != null) appPrefs.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

            }

            if (key.equals("pref_audio_voices")) {
                // Writes the list's current value back under its own key. An unchanged value does
                // not fire the listener again.
                if (audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                    editor.apply();
                }
            }

            // A new language rebuilds the voice list for it.
            if (key.equals("pref_audio_lang"))
                loadVoices();

            if (key.equals("pref_daily_verses")) {
                // Returns from the whole method, which is harmless because this is the last key
                // checked.
                if (dailyVersesPref == null) return;

                timeData = sharedPreferences.getString("verTime", appHelper.getDefaultVerseTime());

                verseTime = timeData;
                if (timeData.equals("0:00"))
                    verseTime = appHelper.getDefaultVerseTime();

                // Expects "H:MM" and splits on ':'. parseInt drops the minute's padding, so "7:05"
                // is passed to setAlarm as "7:5".
                String[] date = verseTime.split(":");

                int alarmMinute = Integer.parseInt(date[1]),
                        alarmHour = Integer.parseInt(date[0]);

                // "0" schedules daily, "1" weekly and "2" passes "never". Any other value
                // schedules nothing.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        appHelper.setAlarm(
                                1,
                                alarmHour + ":" + alarmMinute,
                                context,
                                "day",
                                "didymwashi.TroublBroth",
                                1,
                                "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;

                    case "1":
                        appHelper.setAlarm(
                                1,
                                alarmHour + ":" + alarmMinute,
                                context,
                                "week",
                                "didymwashi.TroublBroth",
                                1,
                                "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;

                    case "2":
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        appHelper.setAlarm(
                        1,
                        alarmHour + ":" + alarmMinute,
                        context,
                        "never",
                        "didymwashi.TroublBroth",
                        1,
                        "verTime");
                        break;
                }
            }
        }
    }


    private void showTimePicker() {
        // Reads "verTime" through the android.preference default store, with the same "0:00"
        // fallback as onSharedPreferenceChanged.
        String timeData = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", appHelper.getDefaultVerseTime());
        verseTime = timeData;
        if (timeData.equals("0:00"))
            verseTime = appHelper.getDefaultVerseTime();

        String amPm = "";
        String[] date = verseTime.split(":");

        int alarmMinute = Integer.parseInt(date[1]);
        int alarmHour = Integer.parseInt(date[0]);
        String minute;
        String hour;

        // API 21-23 get a custom spinner dialog instead of the system time picker
        if (!isApi21To22()
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            // The system picker uses theme 0 and a 24-hour view, and its result arrives in
            // onTimeSet.
            timePickerDialog = new TimePickerDialog(getActivity(),
                    0,
                    this,
                    alarmHour,
                    alarmMinute,
                    true);
            // Shown only while an activity is attached and not finishing, so no window is added to
            // a closing activity.
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        } else {

            // Converts to the 12-hour spinners, e.g. "15:30" shows 03, 30, PM, "12:10" shows
            // 12, 10, PM, and "0:45" shows 12, 45, AM.
            if (alarmHour >= 12) {
                amPm = "PM";
                alarmHour = alarmHour - 12;
            } else
                amPm = "AM";
            if (alarmHour == 0)
                alarmHour = 12;

            if (alarmHour < 10)
                hour = "0" + alarmHour;
            else
                hour = String.valueOf(alarmHour);

            if (alarmMinute < 10)
                minute = "0" + alarmMinute;
            else
                minute = String.valueOf(alarmMinute);

            // The hour spinner lists "00" to "12", 13 items, and the minute spinner lists "00" to
            // "59".
            List<String> hoursList = new ArrayList<String>();
            for (int i = 0; i <= 12; i++) {
                String temp = Integer.toString(i);
                if (i < 10) {
                    temp = "0" + temp;
                }
                hoursList.add(temp);
            }
            ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(context, R.layout.outsi_longer, hoursList);

            List<String> minutesList = new ArrayList<String>();
            for (int i = 0; i <= 59; i++) {
                String temp = Integer.toString(i);
                if (i < 10) {
                    temp = "0" + temp;
                }
                minutesList.add(temp);
            }
            ArrayAdapter<String> minutesAdapter = new ArrayAdapter<String>(context, R.layout.outsi_longer, minutesList);

            List<String> ampm = new ArrayList<String>();
            ampm.add("AM");
            ampm.add("PM");
            ArrayAdapter<String> amPmAdapter = new ArrayAdapter<String>(context, R.layout.outsi_longer, ampm);

            // A styled dialog that can be cancelled with back or an outside touch.
            timeDialog = new Dialog(context, R.style.popupRationaleStyle);
            timeDialog.setCancelable(true);

            LinearLayout contentView = (LinearLayout)LayoutInflater.from(context)
                    .inflate(R.layout.livin_trouble, null);

            final Spinner hours = contentView.findViewById(R.id.vhdgeXsprv);
            hours.setAdapter(hoursAdapter);

            final Spinner minutes = contentView.findViewById(R.id.vrukpzDcj);
            minutes.setAdapter(minutesAdapter);

            final Spinner ampmSp = contentView.findViewById(R.id.rwormsNothin);
            ampmSp.setAdapter(amPmAdapter);

            // getPosition finds the padded strings, so hour "03" sits at position 3 and minute
            // "30" at position 30.
            int hourPosition = hoursAdapter.getPosition(hour);
            hours.setSelection(hourPosition);

            int minutePosition = minutesAdapter.getPosition(minute);
            minutes.setSelection(minutePosition);

            int amPmPosition = amPmAdapter.getPosition(amPm);
            ampmSp.setSelection(amPmPosition);

            Button cancel_btn = contentView.findViewById(R.id.gbzqwmBread);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Closes without storing a time.
                    timeDialog.dismiss();
                }
            });

            Button ok_btn = contentView.findViewById(R.id.ntownFreque);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts back to 24-hour form: 12 (or 00) counts as 0, then PM adds 12, and
                    // the minute keeps its padding, e.g. 03, 05, PM gives "15:05" and 12, 05, AM
                    // gives "0:05".
                    String hourST = hours.getSelectedItem().toString();
                    String minuteST = minutes.getSelectedItem().toString();
                    String ampmST = ampmSp.getSelectedItem().toString();
                    // % 12 turns both "12" and "00" into 0 before PM adds 12, so 12 PM gives 12
                    // and 12 AM gives 0.
                    int newHour = Integer.parseInt(hourST) % 12;

                    if (ampmST.equals("PM"))
                        newHour = newHour + 12;

                    // Only the day and week schedules are set. With "2" selected, OK just closes
                    // the dialog.
                    if (dailyVersesPref.getValue().equals("0")) {
                        appHelper.setAlarm(
                                1,
                                newHour + ":" + minuteST,
                                context,
                                "day",
                                "didymwashi.TroublBroth",
                                1,
                                "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        appHelper.setAlarm(
                                1,
                                newHour + ":" + minuteST,
                                context,
                                "week",
                                "didymwashi.TroublBroth",
                                1,
                                "verTime");
                    }

                    timeDialog.dismiss();
                }
            });

            // The layout is stretched to full width after the content is set, because setLayout
            // acts on the dialog's window.
            timeDialog.setContentView(contentView);
            if (timeDialog.getWindow() != null) {
                timeDialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
            }
            if (activity != null && !activity.isFinishing()) {
                timeDialog.show();
            }

        }
    }


    /**
     * Callback of the system picker. It follows the same day or week rule as the spinner OK
     * button, and a "never" setting stores nothing. The minute is not padded, so 7:05 is passed as
     * "7:5".
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (dailyVersesPref.getValue().equals("0")) {
                appHelper.setAlarm(
                1,
                hourOfDay + ":" + minute,
                context,
                "day",
                "didymwashi.TroublBroth",
                1,
                "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            appHelper.setAlarm(
                1,
                hourOfDay + ":" + minute,
                context,
                "week",
                "didymwashi.TroublBroth",
                1,
                "verTime");
        }
    }


    /**
     * Always true below API 23. From 23 on it follows Settings.canDrawOverlays for the application
     * context.
     */
    private static boolean isSystemAlertWindowGranted(Context context) {
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext()));
    }


    /**
     * requestCode is ignored, so every returning activity result re-checks the overlay permission.
     * When it is missing, the flag is stored as false, the switch is unchecked and a toast is
     * shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isSystemAlertWindowGranted(context)) {
            prefs.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPref.setChecked(false);
            Toast.makeText(context, getResources().getText(R.string.thusbaAbiezr) + "", Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attached context, and the activity from getActivity(), for later callbacks;
        // onDetach clears context again.
        this.context = context;
        activity = getActivity();
    }

}
