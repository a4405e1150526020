package easy.to.read.bible.offline.vjbpnrd;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Starts the toolbar service LookingHonour and stays until LookingHonour, once its notification is
 * in the foreground, stops it.
 */
public class VgnchOrders extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent toolbar = new Intent(this, LookingHonour.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(toolbar);
        } else {
            startService(toolbar);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
