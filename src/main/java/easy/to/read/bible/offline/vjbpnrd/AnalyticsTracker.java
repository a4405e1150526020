/*
 * Enum singleton that forwards analytics. Each backend is used only after its own init method has
 * run, and until then the calls are skipped silently. logScreenView goes to Firebase only and
 * skips the analytics-enabled check. logEvent first checks AppHelper.isAnalyticsEnabled and then
 * sends to both Firebase and Facebook.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

// Sends screen views and events to Firebase and Facebook analytics
public enum AnalyticsTracker {

    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Static, unlike the Firebase field; on the single enum instance both behave as shared state.
     */
    private static AppEventsLogger facebookLogger;

    public void logScreenView(Activity activity, String name) {

        if (firebaseAnalytics != null) {

            Bundle params = new Bundle();

            params.putString("screen_name", name);
            params.putString("screen_class", activity.getLocalClassName());

            firebaseAnalytics.logEvent("screen_view", params);

        }

    }

    public void logEvent(Context ctx, String category, String action, String label) {

        if (AppHelper.INSTANCE.isAnalyticsEnabled(ctx)) {

            if (firebaseAnalytics != null) {

                Bundle params = new Bundle();

                params.putString("Action", action);
                params.putString("Label", label);

                // Spaces in the category are replaced for the Firebase event name, so "Tool
                // service" becomes "Tool_service". Facebook below receives the category unchanged.
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), params);

            }

            if (facebookLogger != null) {

                Bundle params = new Bundle();

                // Facebook gets a single parameter whose key is the action and whose value is the
                // label.
                params.putString(action, label);

                facebookLogger.logEvent(category, params);

            }

        }

    }

    public void init(Context ctx) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

}
