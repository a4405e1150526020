/*
 * Declares a service with no behaviour of its own; onBind returns null, so no client can bind to
 * it.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that LookingHonour stops once its toolbar notification is in the foreground. Nothing
 * in the app starts it, so that stop finds nothing to end.
 */
public class VgnchOrders extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
