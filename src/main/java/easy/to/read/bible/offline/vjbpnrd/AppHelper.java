/*
 * Shared helpers sit in an enum singleton, so every component reaches the same instance through
 * AppHelper.INSTANCE. Lasting state is kept in two stores: the private "BiblePreferences" file for
 * app state, and the default shared preferences for user settings such as the alarm time,
 * frequency and the caller and toolbar switches. In memory there is only the toolbar-running flag
 * and the weak references that pick one home screen instance; these last as long as the process.
 * The alarm methods build the same PendingIntent each time, so setting, cancelling and checking
 * all refer to one alarm.
 */
package easy.to.read.bible.offline.vjbpnrd;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.raspnjehoad.FrontKingd;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The process-wide helper every screen, receiver and service calls: the app preference store,
 * the daily-verse alarm, mark colours, share text, messages, window colours, font scale, the
 * share image, the toolbar service and the rating / promo dialogs.
 */
public enum AppHelper {
    INSTANCE;

    /** Mark names in the order of their stored ids 1..10; 0 in versiculos.mark means unmarked. */
    private static final String[] MARK_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * Parallel to MARK_NAMES: the colour at index i tints the mark named at index i, so both
     * arrays must keep the same order and length.
     */
    private static final int[] MARK_COLORS = {R.color.mark_gray, R.color.mark_blue, R.color.mark_pink,
            R.color.mark_skyblue, R.color.mark_marineblue, R.color.mark_yellow, R.color.mark_orange,
            R.color.mark_violet, R.color.mark_green, R.color.mark_brown};
    /**
     * A class name relative to the package of MarkedDaughte; alarmIntent puts that package in
     * front of it to form the full receiver class.
     */
    private static final String DAILY_RECEIVER = "didymwashi.TroublBroth";
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    /** Vendor autostart managers; callers start the first one that resolves. */
    public final List<Intent> autostartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));

    /** Whether LookingHonour runs in this process. */
    private boolean toolbarRunning = false;
    /** The home screen instance that is showing; a second one finishes itself. */
    private WeakReference<Activity> homeScreen = new WeakReference<>(null);
    /** Every home screen instance shouldFinish has met. */
    private final Set<Activity> seenHomeScreens = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private static Intent component(String pkg, String cls) {
        // An explicit-component intent; resolving it tells whether that screen exists on the
        // device.
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // ---- preference store and app state ----

    /** The app's own store, the "BiblePreferences" file that MarkedDaughte also reads. */
    public SharedPreferences getPreferences(Context ctx) {
        // MODE_PRIVATE keeps the file to this app, and the platform returns the same cached store
        // for a name, so an edit made anywhere is seen everywhere in the process.
        return ctx.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences defaults(Context ctx) {
        // User settings such as verTime, verFreq, pref_caller and pref_toolbar live here, apart
        // from the app-state file.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /** True when a screen comes to the front, false when the user leaves through the exit dialog. */
    public void setActiveState(Context ctx, boolean active) {
        getPreferences(ctx).edit().putBoolean("appActive", active).apply();
    }

    public boolean isAppActive(Context ctx) {
        // False until some screen has stored a value.
        return getPreferences(ctx).getBoolean("appActive", false);
    }

    /** The launcher must run first while the database is not set up yet or a splash ad is due. */
    public boolean needsStartScreen(Context ctx) {
        // True on a fresh install until the flag is stored, and true at all times while the splash
        // is switched on.
        return !getPreferences(ctx).getBoolean("citxwnYtrzd", false) || MarkedDaughte.isSplashEnabled;
    }

    /** Registers (true) or forgets (false) the home screen instance. */
    public void updateActivityState(boolean showing, Activity home) {
        if (showing) {
            // A weak reference, so the registry never keeps a destroyed screen alive.
            homeScreen = new WeakReference<>(home);
        } else if (homeScreen.get() == home) {
            homeScreen.clear();
        }
    }

    /**
     * A home screen seen for the first time (or while none is registered) becomes the current one;
     * an older one that comes back while a newer one lives is stale and should finish.
     */
    public boolean shouldFinish(Activity home) {
        Activity current = homeScreen.get();
        // Trace: home A registers; a new instance B is unseen, so add() returns true and B becomes
        // current; when A comes back, add() returns false and B is alive and different, so A gets
        // true and should finish.
        if (current == null || current.isFinishing() || seenHomeScreens.add(home)) {
            // Repeats the add for the first two conditions, which skip it by short-circuit.
            seenHomeScreens.add(home);
            updateActivityState(true, home);
            return false;
        }
        // A seen instance that is still the current one keeps running.
        return current != home;
    }

    public String getLastChapter(Context ctx, String bookName) {
        // Null when nothing was stored for that book; otherwise the chapter number as a string.
        return getPreferences(ctx).getString("last" + bookName, null);
    }

    // ---- window, font, sizes ----

    /** Status and navigation bar colour (values-night has the night one). */
    public void applyWindowStyle(Context ctx, Window window) {
        // Colouring the bars needs API 21; older versions keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(ctx, R.color.system_bars);
            // The window must draw the system bar backgrounds itself for the colours set below to
            // show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    public void applyFontScale(Context ctx, Configuration config, float scale) {
        config.fontScale = scale;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // scaledDensity drives sp sizes, so it is recomputed to match; e.g. scale 1.2 at density
        // 2.0 gives 2.4 px per sp.
        metrics.scaledDensity = config.fontScale * metrics.density;
        ctx.getResources().updateConfiguration(config, metrics);
    }

    public int dpToPx(Context ctx, float dp) {
        // e.g. 16 dp at density 2.625 is 42 px after rounding.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context ctx, int px) {
        // Rounds to the nearest dp; e.g. 100 px at density 3 gives 33.
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    public int getNavigationBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // 0 when the platform defines no such dimension.
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A list that wraps its content (e.g. inside scrolling content) gets a fixed height in dp. */
    public void setListHeight(ListView list, int heightDp) {
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Only a WRAP_CONTENT list is changed, so a second call finds a fixed height and does
        // nothing.
        if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = dpToPx(list.getContext(), heightDp);
            list.setLayoutParams(params);
        }
    }

    /** Long verses get a smaller text size on the share image. */
    public float calculateTextSize(int baseSp, String text) {
        int length = text.length();
        // Longest threshold first; e.g. a 300-character verse with base 20 falls under the 250
        // rule and gets 15.
        if (length > 400) return baseSp - 8;
        if (length > 250) return baseSp - 5;
        if (length > 120) return baseSp - 2;
        return baseSp;
    }

    public void animateView(View view, int duration) {
        // Alpha is set to 0 first, so the fade always starts from invisible even if the view was
        // showing.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    // ---- daily verse alarm ----

    public String getDefaultVerseTime() {
        return "8:00";
    }

    private PendingIntent alarmIntent(Context ctx, int id, String receiver, int action, int flags) {
        // The action is the number as text. The request id, this action and the receiver class
        // identify the PendingIntent, so setAlarm and isAlarmScheduled must pass the same values
        // to reach the same alarm.
        Intent intent = new Intent(String.valueOf(action));
        intent.setClassName(ctx, MarkedDaughte.class.getPackage().getName() + "." + receiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OR-ed into the caller's flag, because FLAG_IMMUTABLE exists only from API 23.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(ctx, id, intent, flags);
    }

    /**
     * Stores the time "H:M" under timeKey and the frequency under "verFreq" (default prefs), then
     * repeats the broadcast (action "action" to receiver) at that time every day ("day") or week
     * ("week"), or cancels it ("never").
     */
    public void setAlarm(int id, String time, Context ctx, String freq, String receiver, int action, String timeKey) {
        // Stored before scheduling, even for "never", so the settings show the latest choice and
        // rescheduleAlarms can rebuild the alarm from it.
        defaults(ctx).edit().putString(timeKey, time).putString("verFreq", freq).apply();
        AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = alarmIntent(ctx, id, receiver, action, PendingIntent.FLAG_UPDATE_CURRENT);
        if (freq.equals("never")) {
            manager.cancel(pending);
            // Cancelling the PendingIntent as well makes the FLAG_NO_CREATE lookup in
            // isAlarmScheduled return null afterwards.
            pending.cancel();
            return;
        }
        // Expects "H:M" with numeric parts; e.g. "8:00" sets 08:00:00.000 today.
        String[] parts = time.split(":");
        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        when.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow; e.g. "8:00" set at 9:30 first fires at 8:00
        // the next day and then every interval.
        if (when.getTimeInMillis() <= System.currentTimeMillis()) {
            when.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP fires at wall-clock time and wakes the device; any freq other than "week" or
        // "never" repeats daily.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
                freq.equals("week") ? 7 * DAY : DAY, pending);
    }

    /** Re-arms the daily verse from the stored "verTime" and "verFreq". */
    public void rescheduleAlarms(Context ctx) {
        SharedPreferences prefs = defaults(ctx);
        // Id 1 and action 1 match isAlarmScheduled; with nothing stored this arms 8:00 daily.
        setAlarm(1, prefs.getString("verTime", getDefaultVerseTime()), ctx,
                prefs.getString("verFreq", "day"), DAILY_RECEIVER, 1, "verTime");
    }

    public boolean isAlarmScheduled(Context ctx) {
        // FLAG_NO_CREATE only looks up an existing PendingIntent, so null means the alarm was
        // never set or was cancelled.
        return alarmIntent(ctx, 1, DAILY_RECEIVER, 1, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /** [chapter count, text, book id, book name, verse, chapter, book number, background]. */
    public ArrayList<String> getDailyVerse(Context ctx) {
        ArrayList<String> result = new ArrayList<>();
        String stored = getPreferences(ctx).getString("dailyVerse", "");
        // Stored by TroublBroth as book id|book number|chapter|verse|background|chapter count|name|text.
        String[] f = stored.split("\\|", 8);
        if (f.length == 8) {
            // Maps stored fields into the returned order; e.g. stored index 5 (chapter count)
            // becomes element 0 and stored index 7 (text) element 1.
            for (int i : new int[]{5, 7, 0, 6, 3, 2, 1, 4}) {
                result.add(f[i]);
            }
        }
        return result;
    }

    /** Phone-state broadcast: after a call ends, the verse screen opens when "pref_caller" is on. */
    public void handleAlarm(Context ctx) {
        // Without the phone-state permission the call state cannot be read, so nothing happens.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelephonyManager phone = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            // A ringing or active call only records call mode; the screen opens on a later
            // broadcast that finds the phone idle.
            setCallMode(ctx, true);
        } else if (getPreferences(ctx).getBoolean("callMode", false)
                && defaults(ctx).getBoolean("pref_caller", false)) {
            // NEW_TASK is needed because a broadcast's context is not an activity.
            ctx.startActivity(new Intent(ctx, RecordeCursing.class).putExtra("from", "call")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** True while a call is on or its after-call screen has not been closed. */
    public void setCallMode(Context ctx, boolean on) {
        getPreferences(ctx).edit().putBoolean("callMode", on).apply();
    }

    // ---- backgrounds and images ----

    /** A new random index into R.array.verse_backgrounds (sent as "imgBg"). */
    public int getBackgroundId(Context ctx) {
        // Only the count is needed, so the TypedArray is recycled at once.
        TypedArray images = ctx.getResources().obtainTypedArray(R.array.verse_backgrounds);
        int count = images.length();
        images.recycle();
        // Range 0..count-1, a valid index for backgroundRes.
        return new Random().nextInt(count);
    }

    private int backgroundRes(Context ctx, int id) {
        TypedArray images = ctx.getResources().obtainTypedArray(R.array.verse_backgrounds);
        // 0 when the entry at that index is not a resource reference.
        int res = images.getResourceId(id, 0);
        images.recycle();
        return res;
    }

    public Drawable getBackgroundDrawable(Context ctx, int id) {
        return ContextCompat.getDrawable(ctx, backgroundRes(ctx, id));
    }

    public Bitmap loadBackground(Context ctx, int id) {
        return BitmapFactory.decodeResource(ctx.getResources(), backgroundRes(ctx, id));
    }

    /** A mutable copy no wider than 480 px, small enough for a notification's RemoteViews. */
    public Bitmap processBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() > 480) {
            // Height keeps the aspect ratio in integer math; e.g. 960x640 becomes 480x320.
            bitmap = Bitmap.createScaledBitmap(bitmap, 480, bitmap.getHeight() * 480 / bitmap.getWidth(), true);
        }
        // The copy always yields a mutable ARGB_8888 bitmap, even when no scaling was done.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap getBitmapFromView(View view) {
        // The view must already be laid out; its current width and height size the bitmap, and a
        // zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the image as JPEG "fileKey.jpg" under the cache (inCache) or files folder, sub-folder
     * "images/" + folder, and returns its content Uri from the app's FileProvider, or null. The
     * button flag, reference and text do not change the file.
     */
    public Uri saveImage(Context ctx, Bitmap bitmap, boolean fromImageButton, String reference,
                         String verseText, String fileKey, String folder, boolean inCache) {
        File dir = new File(inCache ? ctx.getCacheDir() : ctx.getFilesDir(), "images/" + folder);
        // mkdirs creates both images/ and the sub-folder when they are missing; a file with the
        // same key is overwritten.
        dir.mkdirs();
        File file = new File(dir, fileKey + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream before the Uri is built.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        // The authority must match a FileProvider declared as package name + ".fileprovider", or
        // getUriForFile throws.
        return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
    }

    // ---- mark colours ----

    /** Mark name → the id stored in versiculos.mark (1..10). */
    public int getColorId(String name) {
        // An unknown name gives indexOf -1, so the result is 0, the unmarked id; e.g. "SoftPink"
        // gives 3.
        return Arrays.asList(MARK_NAMES).indexOf(name) + 1;
    }

    /** Stored mark id → mark name ("" for none). */
    public String getMarkColor(int markId) {
        // Ids out of range, 0 included, give no name, and getBackgroundColor maps a name it does
        // not know to 0.
        return markId >= 1 && markId <= MARK_NAMES.length ? MARK_NAMES[markId - 1] : "";
    }

    /** Row background of a mark name (values-night has the night tints); transparent for no mark. */
    public int getBackgroundColor(Context ctx, String name) {
        int i = Arrays.asList(MARK_NAMES).indexOf(name);
        // 0 is a fully transparent colour int, so an unmarked row shows no tint.
        return i < 0 ? 0 : ContextCompat.getColor(ctx, MARK_COLORS[i]);
    }

    /** Fades the row's background (same for the reader's daily flag); the row is null off screen. */
    public void animateColor(Context ctx, final View row, int from, int to, int duration, int daily) {
        if (row == null) {
            return;
        }
        // ArgbEvaluator blends each colour channel separately, so the fade passes through mixed
        // colours instead of jumping.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                row.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** The row of an adapter position, or null when it is not on screen. */
    public View findViewAt(int position, ListView list) {
        // Child indexes count from the first visible row; e.g. position 12 with row 10 first
        // visible is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    // ---- text ----

    /** "DEFAULT" (the only text mode) shows the stored text as it is. */
    public String formatText(String raw, String mode) {
        return raw;
    }

    /** "yyyy-MM-dd HH:mm:ss" → the locale's medium date and short time. */
    public String formatDate(String stored) {
        try {
            // Parsed with Locale.US so digits and separators read the same on every device; the
            // output uses the device locale.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stored);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } catch (ParseException e) {
            // Text that does not match the pattern is shown as stored.
            return stored;
        }
    }

    /** "iol local" → "Iol local". */
    public String formatLabel(String label) {
        // Only the first character changes case; the isEmpty check keeps substring(0, 1) from
        // being called on an empty label, where it would throw.
        return label.isEmpty() ? label : label.substring(0, 1).toUpperCase(Locale.ROOT) + label.substring(1);
    }

    /** Quote and reference for "FB" (the link goes as content URL), "WA" or "Other" (with link). */
    public String buildShareText(Context ctx, String kind, String book, String chapter, String verse, String text) {
        String reference = book + " " + chapter + ":" + verse;
        String link = storeListing(ctx);
        // For text T at B 3:16, "FB" gives the quoted T followed by B 3:16; "WA" gives the
        // reference in asterisks, the quote and the link on three lines; any other kind gives the
        // FB text plus a line with the link.
        switch (kind) {
            case "FB":
                return "\"" + text + "\" " + reference;
            case "WA":
                return "*" + reference + "*\n\"" + text + "\"\n" + link;
            default:
                return "\"" + text + "\" " + reference + "\n" + link;
        }
    }

    /** Snackbar on root (Toast without one); the kind (0 info, 1 favourite, 2 notes, 3 mark, 4 hint) looks the same. */
    public void showMessage(Context ctx, View root, String text, String length, int kind) {
        // Any length other than "LONG" means short.
        boolean isLong = length.equals("LONG");
        if (root == null) {
            Toast.makeText(ctx, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        Snackbar.make(root, text, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /** The reading hint is shown for the first three readings. */
    public boolean shouldShowTtsHint(Context ctx) {
        SharedPreferences prefs = getPreferences(ctx);
        int shown = prefs.getInt("ttsHint", 0);
        // The counter rises on every call, even after the hint stops, so calls 1 to 3 return true
        // and all later ones false.
        prefs.edit().putInt("ttsHint", shown + 1).apply();
        return shown < 3;
    }

    // ---- opening screens and links ----

    public void openVerse(Context ctx, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(ctx, WineserConsc.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        // Starting an activity from a non-activity context, such as a receiver or service, needs
        // NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /** Opens home with Ref = ref, which counts the run ("numRun") that marks the intro as done. */
    public void finishIntro(Context activity, String ref) {
        // The context must be an Activity; the cast fails otherwise.
        activity.startActivity(new Intent(activity, DamagedKnees.class).putExtra("Ref", ref));
        ((Activity) activity).finish();
    }

    public void openUrl(Context ctx, String url) {
        try {
            // NEW_TASK lets this work from any context; when no app can open the link, nothing
            // happens.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private String linkOf(Context ctx, String key) {
        // Any key other than "str" selects the video link.
        return ctx.getString(key.equals("str") ? R.string.promo_store_url : R.string.promo_video_url);
    }

    /** "str" (store) and "vid" (video) are offered when their link is set. */
    public boolean isFeatureEnabled(Context ctx, String key) {
        return !linkOf(ctx, key).isEmpty();
    }

    public void openLink(Context ctx, String key) {
        openUrl(ctx, linkOf(ctx, key));
    }

    private String storeListing(Context ctx) {
        return "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();
    }

    public void openRateApp(Context ctx) {
        try {
            // Tries the market: scheme first and falls back to the web listing when no app handles
            // it.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            openUrl(ctx, storeListing(ctx));
        }
    }

    public boolean isPackageInstalled(Context ctx, String pkg) {
        try {
            // Flag 0 asks only for basic package data; a missing package throws
            // NameNotFoundException, which becomes false.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context ctx) {
        return isPackageInstalled(ctx, "com.whatsapp");
    }

    public boolean isInstagramEnabled(Context ctx) {
        return isPackageInstalled(ctx, "com.instagram.android");
    }

    // ---- dialogs ----

    /** Rating needs the network to reach the store listing. */
    public boolean canShowRating(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no active network, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Asks for a rating; "Rate" opens the listing and stops further prompts (rateMeNow = 1). */
    public Dialog showRateDialog(final Context ctx, Activity activity) {
        return showDialog(activity, R.string.rate_title, R.string.rate_message, R.string.rate_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the listing opens, so the flag is set even when no app can
                        // show it.
                        getPreferences(ctx).edit().putInt("rateMeNow", 1).apply();
                        openRateApp(ctx);
                    }
                });
    }

    /**
     * Offers a feature: "tool" the notification toolbar (answer kept in rateMeTool), "dial" the
     * after-call verse screen (rateMeCall). Turning it on stops the offer.
     */
    public Dialog showPromoDialog(final Context ctx, final String kind) {
        final boolean tool = kind.equals("tool");
        // Any kind other than "tool" is treated as the caller feature.
        final String key = tool ? "rateMeTool" : "rateMeCall";
        return showDialog(ctx, tool ? R.string.promo_tool_title : R.string.promo_call_title,
                tool ? R.string.promo_tool_message : R.string.promo_call_message, R.string.promo_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is stored first and then the feature is switched on; for the
                        // toolbar, startServices still checks the "toolbar" setting and the target
                        // SDK.
                        getPreferences(ctx).edit().putInt(key, 1).apply();
                        if (tool) {
                            setToolbarEnabled(ctx, true);
                            startServices(ctx);
                        } else {
                            defaults(ctx).edit().putBoolean("pref_caller", true).apply();
                        }
                    }
                });
    }

    private Dialog showDialog(Context ctx, int title, int message, int yes, DialogInterface.OnClickListener onYes) {
        // The negative button has no listener, so it only closes the dialog and stores nothing.
        AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton(yes, onYes).setNegativeButton(R.string.dialog_later, null).create();
        dialog.show();
        return dialog;
    }

    // ---- launcher shortcut ----

    /** Version of the pinned shortcut; a stored "ShorcutInstalled" below it asks again. */
    public int getShortcutCount(Context ctx) {
        return 1;
    }

    public boolean canCreateShortcut(Context ctx) {
        // Short-circuit keeps the ShortcutManager lookup off devices below API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ctx.getSystemService(ShortcutManager.class).isRequestPinShortcutSupported();
    }

    /** Asks the launcher to pin a shortcut that opens the app (API 26+, see canCreateShortcut). */
    public void createShortcut(Context ctx) {
        // The fixed id "home" names the same shortcut on every request.
        ShortcutInfo info = new ShortcutInfo.Builder(ctx, "home")
                .setShortLabel(ctx.getString(R.string.app_name))
                .setIcon(Icon.createWithResource(ctx, R.drawable.ic_launcher))
                .setIntent(new Intent(ctx, FrontKingd.class).setAction(Intent.ACTION_MAIN))
                .build();
        ctx.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
        // Stored as soon as the request is made, whether or not the user accepts the pin.
        getPreferences(ctx).edit().putInt("ShorcutInstalled", getShortcutCount(ctx)).apply();
    }

    // ---- permissions (intro slides and settings) ----

    public PermissionRequest buildPermissionRequest(Context ctx, Fragment fragment, int code, String... perms) {
        // The rationale dialog uses the app's own style; the request code comes back in the
        // fragment's permission result.
        return new PermissionRequest.Builder(fragment, code, perms)
                .setRationale(R.string.permission_rationale)
                .setPositiveButtonText(android.R.string.ok)
                .setNegativeButtonText(android.R.string.cancel)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /** True when overlays are allowed; otherwise opens the system page for the fragment's result. */
    public boolean requestOverlayPermission(Context ctx, Fragment fragment) {
        // Before API 23, overlays need no runtime grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx)) {
            return true;
        }
        // Request code 45 returns to the fragment's onActivityResult once the user leaves the
        // settings page.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + ctx.getPackageName())), 45);
        return false;
    }

    // ---- services, toolbar, start-up ----

    public void initServices(Context ctx) {
        AnalyticsTracker.INSTANCE.init(ctx);
        AnalyticsTracker.INSTANCE.initFacebook(ctx);
        // AppHelper.isAdsEnabled still checks the purchase flag on top of this one.
        MarkedDaughte.isAdsEnabled = true;
        // The ad networks are ready: the reader's gates (admobEnabled, facebookEnabled) and the
        // verse image screen's (isPremium for AdMob, isFirstRun for Facebook) open.
        MarkedDaughte.admobEnabled = MarkedDaughte.isPremium = true;
        MarkedDaughte.facebookEnabled = MarkedDaughte.isFirstRun = true;
    }

    public void startServices(Context ctx) {
        // All three must hold: the "toolbar" setting is non-zero (its default is a resource string
        // parsed as an int), the user switch is on, and the target SDK is below 31.
        if (getPreferences(ctx).getInt("toolbar", Integer.parseInt(ctx.getString(R.string.noverTurna))) != 0
                && isToolbarEnabled(ctx) && !isToolbarUnavailable(ctx)) {
            startToolbarService(ctx);
        }
    }

    /** An app that targets Android 12 may not open screens from a service, which the toolbar buttons rely on. */
    public boolean isToolbarUnavailable(Context ctx) {
        return ctx.getApplicationInfo().targetSdkVersion >= 31;
    }

    public boolean isToolbarEnabled(Context ctx) {
        return defaults(ctx).getBoolean("pref_toolbar", true);
    }

    public void setToolbarEnabled(Context ctx, boolean on) {
        defaults(ctx).edit().putBoolean("pref_toolbar", on).apply();
    }

    public void setToolbarRunning(Context ctx, boolean running) {
        // In memory only, so it is false again after the process restarts, and performStartupCheck
        // then starts the service.
        toolbarRunning = running;
    }

    public void startToolbarService(Context ctx) {
        // Started as a foreground service, which on API 26+ must call startForeground soon after
        // it starts.
        ContextCompat.startForegroundService(ctx, new Intent(ctx, LookingHonour.class));
    }

    /** Screen start-up (home, reader): makes sure the daily-verse alarm is armed. */
    public void performStartupSetup(Context ctx) {
        if (!isAlarmScheduled(ctx)) {
            // With "never" stored, re-arming cancels again, so in effect this changes nothing.
            rescheduleAlarms(ctx);
        }
    }

    /** Screen start-up (home, reader): restarts the toolbar if it is switched on but not running. */
    public void performStartupCheck(Context ctx) {
        if (!toolbarRunning) {
            startServices(ctx);
        }
    }

    /** Nothing is left to set up here: MarkedDaughte.onCreate started the services. */
    public void initWithContext(Context ctx) {
    }

    public boolean isAnalyticsEnabled(Context ctx) {
        return true;
    }

    // ---- ads ----

    /** Ads are on once the ad services were set up and the app is not purchased. */
    public boolean isAdsEnabled(Context ctx) {
        return MarkedDaughte.isAdsEnabled && !getPreferences(ctx).getBoolean("isPurchased", false);
    }

    /** Banner source: 1 Facebook, 2 AdMob native, 3 web banner, 4 AdMob banner. */
    public int getBannerAdType(Context ctx) {
        return 2;
    }

    /** 1 (every other time on average) tries a native ad, 2 goes to the banner. */
    public int getNativeAdMode(Context ctx) {
        // nextInt(2) gives 0 or 1, so the result is 1 or 2 with equal chance.
        return new Random().nextInt(2) + 1;
    }

    public boolean isFacebookEnabled(Context ctx) {
        return true;
    }

    public AdSize getAdSize(Context ctx, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is passed in dp; e.g. 1080 px at density 2.625 gives 411.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, (int) (metrics.widthPixels / metrics.density));
    }

    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean withMedia) {
        view.setNativeAd(ad);
    }

    /** A non-empty value asks InterstitialAdManager to count the next show as done. */
    public boolean isForceShowAd(Context ctx) {
        // Any non-empty stored value turns it on, and storing an empty value turns it off.
        return !getPreferences(ctx).getString("forceShowAd", "").isEmpty();
    }

    public void forceShowAd(Context ctx, String value) {
        getPreferences(ctx).edit().putString("forceShowAd", value).apply();
    }

    /** A non-empty value makes InterstitialAds skip its next show. */
    public boolean shouldSkipAd(Context ctx) {
        return !getPreferences(ctx).getString("skipAd", "").isEmpty();
    }

    public void setAdSkip(Context ctx, String value) {
        getPreferences(ctx).edit().putString("skipAd", value).apply();
    }
}
