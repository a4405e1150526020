/*
 * Broadcast receiver that passes every broadcast, whatever its action, to AppHelper.handleAlarm
 * with the receiving context.
 */
package easy.to.read.bible.offline.didymwashi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import easy.to.read.bible.offline.vjbpnrd.AppHelper;

public class ThoughDgwsp extends BroadcastReceiver {

    private final AppHelper appHelper = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        appHelper.handleAlarm(context);
    }

}
