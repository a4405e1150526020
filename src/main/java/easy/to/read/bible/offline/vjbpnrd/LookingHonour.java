/*
 * Foreground service that posts the toolbar notification. Its custom layout has six buttons, and
 * each button sends BarabbaSeated a different action string. startForegroundNotification is called
 * from both onCreate and onStartCommand. The isForeground flag makes the second call do nothing
 * once startForeground has succeeded; after a failure the next call tries again. The service
 * records its running state through AppHelper and stops VgnchOrders once it is set up. onDestroy
 * clears the running flag, and onTaskRemoved also turns the toolbar off.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.R;

public class LookingHonour extends Service {

    public String channelId;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private boolean isForeground = false;

    @Override
    public void onCreate() {

        super.onCreate();
        startForegroundNotification(this);

    }

    private void startForegroundNotification(Context context) {

        if (!isForeground) {

            // channelId must be assigned before createNotificationChannel runs, because the
            // channel is built from this field.
            channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();

            PendingIntent pendingIntent;

            Intent mainIntent = new Intent(context, DamagedKnees.class);
            int layout;

            // The layout depends on the API level. Android 12 (S) and later require an explicit
            // mutability flag on PendingIntents, while older versions use flags 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_MUTABLE);
                layout = R.layout.jebusit_mothers;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
                layout = R.layout.through_going;
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
                layout = R.layout.eternal_worshi;
            }

            RemoteViews notificationView = new RemoteViews(context.getPackageName(), layout);
            Intent bibleIntent = new Intent(this, BarabbaSeated.class);
            Intent favoritesIntent = new Intent(this, BarabbaSeated.class);
            Intent notesIntent = new Intent(this, BarabbaSeated.class);
            Intent dailyIntent = new Intent(this, BarabbaSeated.class);
            Intent randomIntent = new Intent(this, BarabbaSeated.class);
            Intent settingsIntent = new Intent(this, BarabbaSeated.class);

            bibleIntent.setAction("Bible");
            favoritesIntent.setAction("Favorites");
            notesIntent.setAction("Notes");
            dailyIntent.setAction("Daily");
            randomIntent.setAction("Random");
            settingsIntent.setAction("Settings");

            // FLAG_UPDATE_CURRENT lets a rebuilt notification replace the extras of existing
            // PendingIntents. Each button differs by action and by request code (0 to 5), so the
            // six intents stay separate.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flags = flags | PendingIntent.FLAG_MUTABLE;

            notificationView.setOnClickPendingIntent(R.id.bnsupFhgnt, PendingIntent.getService(this, 0, bibleIntent, flags));
            notificationView.setOnClickPendingIntent(R.id.ozarehBits, PendingIntent.getService(this, 1, favoritesIntent, flags));
            notificationView.setOnClickPendingIntent(R.id.hcaiapSearche, PendingIntent.getService(this, 2, notesIntent, flags));
            notificationView.setOnClickPendingIntent(R.id.jqjzypRabshak, PendingIntent.getService(this, 3, dailyIntent, flags));
            notificationView.setOnClickPendingIntent(R.id.cdoveGodfear, PendingIntent.getService(this, 4, randomIntent, flags));
            notificationView.setOnClickPendingIntent(R.id.feormsVicgo, PendingIntent.getService(this, 5, settingsIntent, flags));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.wsixtyBurst))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(notificationView)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.wsixtyBurst)))
                    .setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // The same RemoteViews is also used for the expanded form, so the buttons stay visible
            // when the notification is expanded.
            notification.bigContentView = notificationView;

            try {
                // Notification id 1 is used. If starting in the foreground throws, the error is
                // logged and isForeground stays false, so the next onStartCommand tries again.
                startForeground(1, notification);
                isForeground = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            // This runs whether or not startForeground succeeded.
            appHelper.setToolbarRunning(getApplicationContext(), true);
            stopService(new Intent(this, VgnchOrders.class));

        }

    }

    public void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O (API 26). IMPORTANCE_LOW keeps the ongoing
            // notification silent.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startForegroundNotification(this);
        // When the system restarts a sticky service it passes a null intent. Returning
        // START_NOT_STICKY in that case stops further automatic restarts.
        return intent == null ? START_NOT_STICKY : START_STICKY;

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        appHelper.setToolbarRunning(getApplicationContext(), false);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Removing the task clears the running flag and also disables the toolbar, unlike
        // onDestroy, which only clears the running flag.
        appHelper.setToolbarRunning(getApplicationContext(), false);
        appHelper.setToolbarEnabled(getApplicationContext(), false);

    }

}
