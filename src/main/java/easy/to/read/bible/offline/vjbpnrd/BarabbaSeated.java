/*
 * Handles taps on the toolbar notification's buttons on the IntentService worker thread. It
 * collapses system dialogs on older Android versions, logs the tapped action and saves it under
 * "ExtraData". It then starts the matching screen. If the app is not active and still needs its
 * start screen, it starts FrontKingd with the action instead. The action strings handled here are
 * the ones LookingHonour sets on its PendingIntents.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.raspnjehoad.FrontKingd;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.activities.FavoritesActivity;

import java.util.ArrayList;

public class BarabbaSeated extends IntentService {

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    public BarabbaSeated() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Context ctx = getApplicationContext();
        String action;

        // Apps may not send CLOSE_SYSTEM_DIALOGS from Android 12 (S) onward, so it is sent only
        // below S. Any exception is logged and handling continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                ctx.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            } catch (Exception e) {
                analytics.logEvent(ctx, "Tool service", "Close notification", "Error: " + e);
            }
        }

        Intent activity = null;

        if (intent != null) {

            action = intent.getAction();
            analytics.logEvent(ctx, "Toolbar", "Action", action);

        } else {
            action = null;
        }

        // The value is written even when the action is null, which replaces whatever was stored
        // before.
        appHelper.getPreferences(ctx).edit().putString("ExtraData", action).apply();

        if (action != null) {

            // A mapped screen opens directly when the app is already active or no start screen is
            // required. Otherwise the action is handed to FrontKingd as an extra.
            if (appHelper.isAppActive(ctx) || !appHelper.needsStartScreen(ctx)) {

                switch (action) {
                    case "Daily": {

                        activity = new Intent(ctx, RecordeCursing.class);
                        ArrayList<String> verse = appHelper.getDailyVerse(ctx);

                        // Index 6 of the verse list is not read. Numeric entries that fail to
                        // parse throw NumberFormatException. With an empty list the verse activity
                        // still starts, but without these extras.
                        if (verse.size() > 0) {

                            int chapterQuantity = Integer.parseInt(verse.get(0));
                            String verseText = verse.get(1);
                            int bookId = Integer.parseInt(verse.get(2));
                            String bookName = verse.get(3);
                            int verseNumber = Integer.parseInt(verse.get(4));
                            int chapterNumber = Integer.parseInt(verse.get(5));
                            int imageId = Integer.parseInt(verse.get(7));

                            activity.putExtra("ChapQuant", chapterQuantity);
                            activity.putExtra("v_text", verseText);
                            activity.putExtra("b_name", bookName);
                            activity.putExtra("v_number", verseNumber);
                            activity.putExtra("c_number", chapterNumber);
                            activity.putExtra("b_id", bookId);
                            activity.putExtra("imgBg", imageId);
                            activity.putExtra("from", "daily");

                        }

                        break;
                    }
                    // An action not listed here leaves activity null, so nothing is started.
                    case "Random":
                        activity = new Intent(ctx, RecordeCursing.class);
                        break;
                    case "Favorites":
                        activity = new Intent(ctx, FavoritesActivity.class);
                        break;
                    case "Settings":
                        activity = new Intent(ctx, QfcgmHatita.class);
                        break;
                    case "Bible":
                        activity = new Intent(ctx, DamagedKnees.class);
                        break;
                    case "Notes":
                        activity = new Intent(ctx, NotesActivity.class);
                        break;
                }

            } else {

                activity = new Intent(ctx, FrontKingd.class);
                activity.putExtra("Action", action);

            }

            if (activity != null) {

                // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity. CLEAR_TOP
                // reuses an existing instance of the target in the task.
                activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activity);

            }

        }

    }

}
