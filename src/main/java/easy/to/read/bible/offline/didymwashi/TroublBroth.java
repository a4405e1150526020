/*
 * Broadcast receiver that posts the daily verse notification and keeps alarms scheduled. For
 * action "1", it reads a verse from DatabaseHelper.getBlessing when the "isUpgraded" preference is
 * true and saves it under "dailyVerse". It then builds a notification with custom collapsed and
 * expanded layouts, which opens RecordeCursing on tap and RespectNight from its settings action.
 * Action "2" only reschedules alarms. Every non-empty action first reschedules them if AppHelper
 * reports none scheduled.
 */
package easy.to.read.bible.offline.didymwashi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.storage.DatabaseHelper;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.vjbpnrd.RespectNight;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

import java.util.ArrayList;

public class TroublBroth extends BroadcastReceiver {
    /**
     * Cut to four characters on each broadcast; a resource string shorter than four characters
     * would throw here.
     */
    public String channelId;
    /**
     * Expanded layout, built only on Lollipop and newer, so it stays null on older versions.
     */
    private RemoteViews remoteViews;

    @Override
    public void onReceive(Context context, Intent intent) {
        channelId = context.getResources().getString(R.string.khvoysLong);
        channelId = channelId.substring(0, 4);

        final String action = intent.getAction();

        // A null or empty action does nothing at all.
        if (action != null && !action.equals("")) {
            final AppHelper app = AppHelper.INSTANCE;
            final SharedPreferences prefs = app.getPreferences(context);
            // Read from the AppHelper preferences; while it is false, action "1" posts nothing.
            final boolean isUpgraded = prefs.getBoolean("isUpgraded", false);

            // Ensures alarms exist before handling any action, so even action "1" repairs a lost
            // schedule.
            if (!app.isAlarmScheduled(context)) {
                app.rescheduleAlarms(MarkedDaughte.getAppContext());
            }

            if (action.equals("1")) {
                if (isUpgraded) {
                    final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
                    // The database is opened explicitly before the query.
                    dbHelper.openDatabase();

                    final ArrayList<String> verseList = dbHelper.getBlessing();

                    // A non-empty list must hold at least five entries: 0 verse, 1 book id, 2
                    // chapter, 3 book name, 4 text. Example title: bookName "Book", chapterNumber 3,
                    // verseNumber 16, verseText "text" gives Book 3:16 "text".
                    if (verseList.size() > 0) {
                        final String verseText = verseList.get(4);
                        final String bookName = verseList.get(3);
                        final int verseNumber = Integer.parseInt(verseList.get(0));
                        final int chapterNumber = Integer.parseInt(verseList.get(2));
                        final int bookId = Integer.parseInt(verseList.get(1));
                        // The chapter count comes from the database for this book and is passed to
                        // both the saved string and the intent.
                        final int chapterCount = dbHelper.getChapterCount(bookId);

                        final String title = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";
                        final int backgroundId = app.getBackgroundId(context);
                        // Pipe-joined fields: bookId 5, chapter 3, verse 16, background 2 and 21
                        // chapters give "5|<book number>|3|16|2|21|Book|text". Verse text
                        // containing "|" would add extra fields.
                        prefs.edit().putString("dailyVerse", bookId + "|" + dbHelper.getBookNumber(bookId) + "|" + chapterNumber + "|" + verseNumber
                                + "|" + backgroundId + "|" + chapterCount + "|"  + bookName + "|" + verseText).apply();

                        final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager
                                .TYPE_NOTIFICATION);
                        final Intent verseIntent = new Intent(context, RecordeCursing.class);
                        verseIntent.putExtra("ChapQuant", chapterCount);
                        verseIntent.putExtra("v_text", verseText);
                        verseIntent.putExtra("b_name", bookName);
                        verseIntent.putExtra("v_number", verseNumber);
                        verseIntent.putExtra("c_number", chapterNumber);
                        verseIntent.putExtra("b_id", bookId);
                        verseIntent.putExtra("imgBg", backgroundId);
                        verseIntent.putExtra("from", "daily");
                        // A time-based action makes each intent distinct, so earlier pending
                        // intents are not reused for a new verse.
                        verseIntent.setAction(Long.toString(System.currentTimeMillis()));

                        final Intent settingsIntent = new Intent(context, RespectNight.class);
                        // NO_HISTORY keeps the settings screen out of the back stack once the user
                        // leaves it.
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        settingsIntent.putExtra("Daily", 1);

                        PendingIntent pIntent;
                        PendingIntent sIntent;
                        // Android S and newer require an explicit mutability flag, so
                        // FLAG_IMMUTABLE is added there. Both intents are one-shot, and their
                        // request codes are the current time truncated to an int.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verseIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            sIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), settingsIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verseIntent, PendingIntent.FLAG_ONE_SHOT);
                            sIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), settingsIntent, PendingIntent.FLAG_ONE_SHOT);
                        }

                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        int smallIcon = R.drawable.death_waiting;
                        int collapsedLayout = R.layout.meeting_nebuc;

                        // Below Lollipop the launcher icon and covere_serva layout are used; from
                        // Lollipop up to S, the launcher icon and offerin_witness. S and newer
                        // keep death_waiting and meeting_nebuc.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            smallIcon = R.drawable.ic_launcher;
                            collapsedLayout = R.layout.covere_serva;
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            smallIcon = R.drawable.ic_launcher;
                            collapsedLayout = R.layout.offerin_witness;
                        }

                        final boolean isNougat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
                        // The expanded view holds the verse in quotes, its reference, and the
                        // processed background image.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            remoteViews = new RemoteViews(context.getPackageName(), R.layout.ephrai_before);
                            remoteViews.setTextViewText(R.id.frahabHaziel, "\"" + verseText + "\"");
                            remoteViews.setTextViewText(R.id.zsmpvFizju, bookName + " " + chapterNumber + ":" + verseNumber);

                            Bitmap mutableBitmap = app.loadBackground(context, backgroundId);
                            mutableBitmap = app.processBitmap(mutableBitmap);
                            remoteViews.setImageViewBitmap(R.id.grevelatCrying, mutableBitmap);
                        }

                        RemoteViews collapsedViews = new RemoteViews(context.getPackageName(), collapsedLayout);
                        collapsedViews.setTextViewText(R.id.frahabHaziel, "\"" + verseText + "\" (+)");
                        collapsedViews.setTextViewText(R.id.zsmpvFizju, bookName + " " + chapterNumber + ":" + verseNumber);

                        // The background bitmap is loaded and processed again, separately from the
                        // expanded view's copy.
                        Bitmap mutableBitmap = app.loadBackground(context, backgroundId);
                        mutableBitmap = app.processBitmap(mutableBitmap);
                        collapsedViews.setImageViewBitmap(R.id.grevelatCrying, mutableBitmap);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(smallIcon)
                                .setContentTitle(context.getResources().getString(R.string.wsixtyBurst))
                                .setContentText(title)
                                .setAutoCancel(true)
                                .setContent(collapsedViews)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setSound(soundUri);

                        // On Nougat and newer, the expanded view is attached through the builder.
                        if (isNougat) {
                            mBuilder.setCustomBigContentView(remoteViews);
                        }

                        mBuilder.setContentIntent(pIntent);
                        mBuilder.addAction(smallIcon, context.getString(R.string.tool_settings), sIntent);
                        // From Android O a channel is required; it is created with high importance
                        // and named after the package.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel mChannel;
                            mChannel = new NotificationChannel(
                                    channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);

                            if (manager != null) {
                                manager.createNotificationChannel(mChannel);
                            }

                            mBuilder.setChannelId(channelId);
                        }

                        final Notification not = mBuilder.build();
                        // On API 22 and 23 the expanded view goes through the bigContentView field
                        // instead. API 21 gets no expanded view.
                        if (!isNougat && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            not.bigContentView = remoteViews;
                        }
                        if (manager != null) {
                            // The fixed id 3010 makes each new daily verse replace the previous
                            // one.
                            manager.notify(3010, not);
                        }
                    }

                }

            } else if (action.equals("2")) {
                // Action "2" reschedules alarms unconditionally, even if the check above has just
                // done so.
                app.rescheduleAlarms(MarkedDaughte.getAppContext());
            }
        }
    }
}
