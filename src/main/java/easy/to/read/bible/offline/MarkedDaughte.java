/*
 * Application class that sets up process-wide state and shows app-open ads when the app returns to
 * the foreground. onCreate stores the application context and gives WebView its own data directory
 * in secondary processes. It starts AppHelper services only in the main process and reschedules
 * alarms. When the splash preference is nonzero, it also creates a SplashAdManager and observes
 * the process lifecycle. Activity start callbacks record a target activity, and the process
 * ON_START event then asks SplashAdManager to show an ad on it. After each display, and whenever
 * no fresh ad is ready, SplashAdManager loads a new ad for next time.
 */
package easy.to.read.bible.offline;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import easy.to.read.bible.offline.vjbpnrd.AnalyticsTracker;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class MarkedDaughte extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static fields shared across the app; BaseActivity writes isDbUpgraded and clears
     * isSplashEnabled in onPause.
     */
    public static int activityCount = 0, launchCount = 0, tapCount = 0, pageViewCount = 0, retryCount = 0, errorCount = 0, clickCount = 0, dismissCount = 0, impressionCount = 0;
    public static boolean isSplashShown = false, isMainScreenVisible = false, isPremium = false, isFirstRun = false;
    public static boolean isNightMode = false, isPrivacyAccepted = false, isRated = false, isDbUpgraded = false;
    public static boolean isNetworkAvailable = false, isOfflineMode = false, isAdsEnabled = false;
    /**
     * isSplashEnabled is read from preferences in onCreate. isAdsInitialized becomes true when a
     * SplashAdManager is built, and isFullScreenAdShown when an ad is displayed; this class never
     * resets either.
     */
    public static boolean isSplashEnabled = false, isAdsInitialized = false, isFullScreenAdShown = false;
    public static String lastShownVerse = null;
    public static boolean admobEnabled = false, facebookEnabled = false, isInForeground = false;
    public static int backPressCount = 0, lastOrientation = 0, chapterViewCount = 0;
    /**
     * Set in onCreate, so getAppContext returns null before the application has been created.
     */
    private static Context appContext;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Created only when isSplashEnabled is true during onCreate; otherwise it stays null.
     */
    public SplashAdManager splashAd;
    /**
     * The most recently started activity, recorded only while splash ads are enabled and no ad is
     * on screen. It is cleared after each foreground show attempt.
     */
    private Activity currentActivity;
    private int activeCount;

    public static Context getAppContext() {
        return MarkedDaughte.appContext;
    }

    /**
     * Returns the name of the process whose pid matches this one, or null when the context is
     * null, there is no ActivityManager or process list, or no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public int getActiveCount() {
        return activeCount;
    }

    /**
     * The listener runs at once when no fresh ad is loaded. Otherwise it runs when the ad is
     * dismissed or fails to show, and not at all if an ad is already showing.
     */
    public void showSplashAd(Activity activity, AdClosedListener listener) {
        splashAd.showAdWithCallback(activity, listener);
    }

    public void setActiveCount(int count) {
        activeCount = count;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // A start during a visible ad leaves the earlier target untouched, so the next foreground
        // event still uses it.
        if (isSplashEnabled && !splashAd.isShowing) {
            currentActivity = activity;
        }
    }

    /** Called when the activity becomes resumed. */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Registered first so that activity callbacks reach onActivityStarted as soon as the first
        // activity starts.
        registerActivityLifecycleCallbacks(this);
        appContext = getApplicationContext();

        // From Android P, WebView cannot share one data directory between processes, so each
        // non-main process gets a suffix named after itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(this);
            if (processName != null && !getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Services start only when the process name equals the package name. If the name cannot be
        // found, null never matches and neither call runs.
        if (MarkedDaughte.appContext.getPackageName().equals(getCurrentProcessName(this))) {
            appHelper.initServices(MarkedDaughte.appContext.getApplicationContext());
            appHelper.startServices(MarkedDaughte.appContext.getApplicationContext());
        }

        SharedPreferences appPrefs = MarkedDaughte.appContext.getSharedPreferences(
                "BiblePreferences", Context.MODE_PRIVATE);

        // The default comes from a string resource parsed as an int; any nonzero value enables
        // splash ads. A non-numeric resource would throw NumberFormatException here.
        isSplashEnabled = appPrefs.getInt("splash", Integer.parseInt(getString(R.string.iefiTrader))) != 0;

        // Reinstall Alarms
        appHelper.rescheduleAlarms(getAppContext());

        // The process lifecycle sends ON_START when the app as a whole comes to the foreground,
        // not on each activity change.
        if (isSplashEnabled) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            splashAd = new SplashAdManager();
        }

        // Force the overflow menu button to show even on devices with a hardware menu key
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Only runs below Android S; any reflection failure is swallowed and leaves the menu
            // behaviour unchanged.
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (isSplashEnabled) {
            splashAd.showAd(currentActivity);
            currentActivity = null;
        }
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Notified at most once per show attempt: right away when no ad is ready, or after dismissal
     * or a failed display.
     */
    public interface AdClosedListener {
        void onClosed();
    }

    /**
     * Holds at most one loaded app-open ad. Ads load lazily: the first show attempt finds nothing,
     * starts a load, and a later foreground event shows the result.
     */
    private class SplashAdManager {
        /**
         * Read at construction through the outer static appContext, which onCreate sets before
         * building this object.
         */
        private final String adUnitId = appContext.getResources().getString(R.string.zundergoSynago);
        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowing = false;
        /**
         * Epoch milliseconds of the last successful load; it stays 0 until the first ad arrives.
         */
        private long loadTimeMillis = 0;

        public SplashAdManager() {
            isAdsInitialized = true;
        }

        /** Request an ad. */
        private void loadAd(Context context) {
            // isLoading stops overlapping requests, and the availability check skips loading while
            // a fresh ad is already held.
            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;

            AdRequest.Builder builder = new AdRequest.Builder();
            // Gives the ad request a 10-second (10,000 ms) HTTP timeout.
            builder.setHttpTimeoutMillis(10 * 1000);

            AdRequest request = builder.build();

            AppOpenAd.AppOpenAdLoadCallback loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            // Stores the ad with its load time, which isAdAvailable later uses to
                            // judge freshness.
                            appOpenAd = ad;
                            isLoading = false;
                            loadTimeMillis = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Logs the failure and clears isLoading, so the next show attempt can
                            // request again.
                            analytics.logEvent(context, "Admob", "Splash", "Error: " + loadAdError.getMessage());
                            isLoading = false;
                        }
                    };

            AppOpenAd.load(context, adUnitId, request, 1, loadCallback);
        }

        private boolean isAdAvailable() {
            // Fresh means loaded less than 4 hours ago. An ad loaded 3 h 59 min ago gives
            // 14,340,000 ms, which is below 14,400,000, so it is available; at exactly 4 h it is
            // not.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        private void showAd(Activity activity) {
            AdClosedListener listener = new AdClosedListener() {
                @Override
                public void onClosed() {}
            };
            showAdWithCallback(activity, listener);
        }

        private void showAdWithCallback(Activity activity, AdClosedListener listener) {
            // A repeat call while an ad is on screen returns without invoking the listener.
            if (isShowing) {
                return;
            }

            // Covers both a missing ad and a stale one: the caller is released immediately and a
            // load starts for next time.
            if (!isAdAvailable()) {
                listener.onClosed();
                loadAd(activity);
                return;
            }

            FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // An app-open ad object is displayed only once, so the reference is
                        // dropped and a new load begins.
                        appOpenAd = null;
                        isShowing = false;
                        listener.onClosed();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Failure takes the same path as dismissal, and the error is also logged.
                        appOpenAd = null;
                        isShowing = false;
                        listener.onClosed();
                        loadAd(activity);
                        analytics.logEvent(appContext, "Admob", "FullScreen", "Error: " + adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isFullScreenAdShown = true;
                    }
                };
            // The callback and isShowing are set before show(), so calls made during display
            // return early.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            isShowing = true;
            appOpenAd.show(activity);
        }

        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - loadTimeMillis;
            // 3,600,000 ms per hour; with numHours 4, the limit is 14,400,000 ms.
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }
}
