/*
 * Makes every test start as a fresh install and gives subclasses shared Robolectric helpers.
 * newInstall wipes the app data folder and clears the cached DatabaseHelper singleton and the
 * static flags. It then asks the helper to prepare the database and polls until
 * MarkedDaughte.isDbUpgraded turns true. prefs, idle, start and nextStarted wrap the app
 * preferences, draining the main looper, launching an activity and reading the started-activity
 * queue.
 */
package easy.to.read.bible.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import app.storage.DatabaseHelper;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

/**
 * Base of the tests: each test starts as a new install (the data folder that DatabaseHelper's
 * relative path names, no database helper yet) with the bundled bible.db copied in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected android.app.Application app;

    @Before
    public void newInstall() throws Exception {
        // The relative path resolves against the test working directory. Wiping it first means no
        // database or preference file from an earlier test survives.
        deleteAll(new File("data/data/easy.to.read.bible.offline"));
        new File("data/data/easy.to.read.bible.offline/databases").mkdirs();
        // getInstance hands back the cached static helper when one exists, so the field is cleared
        // by reflection to force a new helper bound to this test's application.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MarkedDaughte.isDbUpgraded = false;
        MarkedDaughte.errorCount = 0;
        app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(app).prepareDatabase();
        // Polls at most 500 times 10 ms, about five seconds, idling the main looper each pass so
        // posted work can set the flag. On timeout the test just continues.
        for (int i = 0; i < 500 && !MarkedDaughte.isDbUpgraded; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected SharedPreferences prefs() {
        return AppHelper.INSTANCE.getPreferences(app);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * listFiles returns null for a plain file or a missing path, which ends the recursion; a
     * failed delete is ignored.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
