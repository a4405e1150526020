/*
 * Broadcast receiver that rebuilds alarm state when any action arrives. It reschedules all alarms
 * through AppHelper, then sets alarm 1 from the saved verse time and frequency.
 */
package easy.to.read.bible.offline.didymwashi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

public class ChangeJezreel extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the default shared preferences, not the AppHelper ones, so verTime and verFreq
        // come from that file.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final String action = intent.getAction();
        // Any non-null action triggers this. All alarms are rescheduled, then alarm 1 is set from
        // "verTime" (default getDefaultVerseTime) and "verFreq" (default
        // "day").
        if (action != null) {
            final AppHelper app = AppHelper.INSTANCE;
            app.rescheduleAlarms(MarkedDaughte.getAppContext());
            app.setAlarm(1, prefs.getString(
                    "verTime",app.getDefaultVerseTime()),
                    context, prefs.getString("verFreq", "day"), "didymwashi.TroublBroth", 1,
                    "verTime");
        }
    }
}
