/*
 * Superclass for activities that prepares the verse database and shared app state. onCreate runs
 * initDatabase, which reads a saved flag from the AppHelper preferences, then either prepares the
 * database or reopens it. It also copies that flag into MarkedDaughte.isDbUpgraded. onResume and
 * onStart report the app as active to AppHelper, and onPause clears MarkedDaughte.isSplashEnabled,
 * which stops later foreground splash ads.
 */
package easy.to.read.bible.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import easy.to.read.bible.offline.vjbpnrd.AnalyticsTracker;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

import app.storage.DatabaseHelper;

/**
 * Base for the app's activities. It opens the database on create and marks the app active
 * on both start and resume.
 */
public class BaseActivity extends AppCompatActivity {
    private static BaseActivity instance = null;
    public final AppHelper appHelper = AppHelper.INSTANCE;
    public final AnalyticsTracker eventTracker = AnalyticsTracker.INSTANCE;
    public SharedPreferences prefs;
    public Context appContext;
    public DatabaseHelper verseDb;
    public boolean hasSavedVerses;

    public static synchronized BaseActivity getInstance() {
        if (instance == null)
            instance = new BaseActivity();
        return instance;
    }

    public SharedPreferences getPreferences(Context context) {
        return appHelper.getPreferences(context.getApplicationContext());
    }

    public DatabaseHelper initDatabase(Context context) {
        if(prefs == null)
            prefs = getPreferences(context);

        // The same boolean feeds both the static isDbUpgraded and hasSavedVerses. A missing key
        // reads as false, which means the database has not been set up yet.
        MarkedDaughte.isDbUpgraded = hasSavedVerses = prefs.getBoolean("citxwnYtrzd", false);

        verseDb = DatabaseHelper.getInstance(context.getApplicationContext());

        // prepareDatabase runs while the flag is false; once it is true, the existing database is
        // only reopened if it is closed.
        if (!hasSavedVerses) {
            verseDb.prepareDatabase();
        } else {
            if (verseDb != null && !verseDb.isOpen()) {
                verseDb.openDatabase();
            }
        }
        return verseDb;
    }

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // initDatabase fills prefs itself when it is null, so the assignment below loads the same
        // preferences again.
        initDatabase(this);
        prefs = getPreferences(this);
        // Holds the activity itself, not the application context.
        appContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MarkedDaughte.isSplashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appHelper.setActiveState(getApplicationContext(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appHelper.setActiveState(getApplicationContext(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
