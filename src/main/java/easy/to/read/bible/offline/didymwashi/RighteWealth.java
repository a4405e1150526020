/*
 * Broadcast receiver that reschedules all AppHelper alarms, using the application context,
 * whenever the received intent has a non-null action.
 */
package easy.to.read.bible.offline.didymwashi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

public class RighteWealth extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            AppHelper.INSTANCE.rescheduleAlarms(MarkedDaughte.getAppContext());
        }
    }
}
