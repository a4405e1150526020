/*
 * Shows a grid of book names that a CursorLoader reads from one of three content Uris, picked by
 * three tabs or by swiping, and opens a chapter list when a book is tapped. onCreate reads stored
 * preferences (last tab, last book, font size, night mode, run count), records permission states,
 * may schedule a daily alarm and show promo or rate dialogs, then calls selectTab before
 * initLoader so that onCreateLoader queries the chosen Uri. Each tab tap saves the tab, calls
 * selectTab and restarts loader 112, and onLoadFinished puts the new cursor into the adapter. The
 * options menu and onResume start other screens; onResume launches the screen named by stored
 * ExtraData once and then clears it.
 */
package easy.to.read.bible.offline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.BookCursorAdapter;
import gestures.SwipeListener;

import easy.to.read.bible.offline.activities.ChaptersActivity;
import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.raspnjehoad.ApostleExample;
import easy.to.read.bible.offline.raspnjehoad.DestrucTableve;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;
import easy.to.read.bible.offline.vjbpnrd.StrongLearne;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

/**
 * Serves as its own LoaderCallbacks, so onCreateLoader, onLoadFinished and onLoaderReset below
 * handle every load of loader id 112.
 */
public class DamagedKnees extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private GridView gridView;

    private BookCursorAdapter bookAdapter;
    /**
     * Each entry in columnNames is bound to the view id at the same index in viewIds: the cursor
     * column "nombre" fills text view rleperXkau in each grid cell. The two arrays must keep the
     * same length and order.
     */
    private final String[] columnNames = new String[] {"nombre"};
    private final int[] viewIds = new int[] {R.id.rleperXkau};

    private SharedPreferences.Editor prefEditor;
    private TextView titleView;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    /**
     * Replaced in onCreate by the "Ref" intent extra when one is present. Only "Splash" and
     * "IntroActivity" start run counting, alarm setup and the dialogs.
     */
    private String reference = "nulo";
    /**
     * Stored font setting, read once in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    private TextView selectedBookView;
    /**
     * Id of the last tapped book. selectTab uses it as the grid position to scroll back to.
     */
    private int lastBook;
    private String extraData;
    /**
     * Static, parsed from a string resource in onCreate. It marks where the second tab's list ends
     * and the third tab's list begins, and a value below 30 hides the optional layout.
     */
    public static int bookCount;
    /**
     * Always one of the three StrongLearne Uris. navigateTab compares it with == rather than
     * equals, so it must hold those exact instances.
     */
    private Uri currentUri;
    private BookCursorAdapter.CursorListener cursorListener;
    private AppCompatActivity host;
    private Dialog exitDialog;
    private Dialog playDialog;
    private Dialog toolDialog;
    /**
     * 1 or 2 in normal use. These match AppCompatDelegate's MODE_NIGHT_NO (1) and MODE_NIGHT_YES
     * (2), which is why onCreate can pass the stored value straight to setDefaultNightMode.
     */
    private int modType;
    /**
     * Holds only the most recently posted scroll. onPause and onDestroy can cancel that one, but
     * not earlier posts.
     */
    private Runnable scrollRunnable;


    /**
     * Waits 500 ms, then highlights the item just before the given position and smoothly scrolls
     * the item two before it to the top over 120 ms. For position 5, item 4 is selected and item 3
     * is scrolled to the top. Position 0 or below does nothing, so passing 0 means "stay at the
     * top".
     */
    public void scrollToPosition(final GridView grid, final int position) {
        if (grid != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        grid.setSelection(position - 1);
                        grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            grid.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Highlights the chosen tab and resets the other two, points currentUri at that tab's Uri, and
     * schedules a scroll back toward lastBook. It does not reload data, so callers must restart
     * loader 112 afterwards. Any string other than the two named cases, including the stored
     * default "ezyastFbac", selects the first tab.
     */
    public void selectTab(String tab, final GridView grid) {

        switch (tab) {
            case "dnbadsEterna":
                secondTab.setBackgroundResource(R.drawable.crushed_because);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(getResources().getColor(R.color.haidAkyt));
                currentUri = StrongLearne.getInstance().oldBooksUri;

                // A lastBook beyond bookCount belongs to the third tab's list, so this tab gets no
                // scroll. For example, with bookCount 39 and lastBook 45 the position is 0.
                if (lastBook > bookCount) {

                    scrollToPosition(grid, 0);
                } else {
                    scrollToPosition(grid, lastBook);
                }
                break;
            case "pwindsSound":
                thirdTab.setBackgroundResource(R.drawable.crushed_because);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(getResources().getColor(R.color.haidAkyt));
                secondTab.setTextColor(Color.WHITE);
                currentUri = StrongLearne.getInstance().newBooksUri;

                // Positions in this tab are counted from the first book after bookCount
                if (lastBook < bookCount) {

                    scrollToPosition(grid, 0);
                } else {
                    // With bookCount 39 and lastBook 45, this scrolls to position 6. lastBook
                    // equal to bookCount also reaches here and gives 0, which scrollToPosition
                    // ignores.
                    scrollToPosition(grid, lastBook - bookCount);
                }
                break;
            default:
                firstTab.setBackgroundResource(R.drawable.crushed_because);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(getResources().getColor(R.color.haidAkyt));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                currentUri = StrongLearne.getInstance().booksUri;

                // The first tab lists every book, so lastBook is used as the position unchanged.
                scrollToPosition(grid, lastBook);
                break;
        }
    }

    /**
     * Ignores a null or already closed cursor. swapCursor returns the previous cursor without
     * closing it, so the loader stays in charge of the cursors it delivered.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                bookAdapter.swapCursor(cursor);
            }
        }
    }

    /**
     * Moves to a neighbouring tab by clicking it, so that tab's listener saves it, selects it and
     * reloads. "next" goes all, old, new, then back to all; "prev" goes the other way. Any other
     * dir, or a currentUri that matches none of the three, does nothing.
     */
    public void navigateTab(String dir) {
        switch (dir) {
            case "next":
                if (currentUri == StrongLearne.getInstance().booksUri) {
                    secondTab.performClick();
                } else if (currentUri == StrongLearne.getInstance().oldBooksUri) {
                    thirdTab.performClick();
                } else if (currentUri == StrongLearne.getInstance().newBooksUri) {
                    firstTab.performClick();
                }
                break;
            case "prev":
                if (currentUri == StrongLearne.getInstance().booksUri) {
                    thirdTab.performClick();
                } else if (currentUri == StrongLearne.getInstance().oldBooksUri) {
                    firstTab.performClick();
                } else if (currentUri == StrongLearne.getInstance().newBooksUri) {
                    secondTab.performClick();
                }
                break;
        }
    }

    /**
     * Detaches the adapter from its cursor and closes the cursor it returns, so the grid never
     * reads from a cursor the loader has dropped.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (bookAdapter != null) {
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Replaces the default back action with an exit dialog that is built fresh on each press. The
     * field keeps only the newest dialog, which is the one onDestroy dismisses.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout exitLayout = (LinearLayout) layoutInflater.inflate(R.layout.unhapp_which, null);

        Button yesButton = exitLayout.findViewById(R.id.yes);
        Button moreButton = exitLayout.findViewById(R.id.more);
        Button noButton = exitLayout.findViewById(R.id.no);
        ImageView closeButton = exitLayout.findViewById(R.id.iceyrFifteen);

        exitDialog.setContentView(exitLayout);
        // The dialog is shown only while host is set and not finishing. The click listeners below
        // are attached even when the dialog is not shown.
        if (host!= null && !host.isFinishing()) {
            exitDialog.show();
        }

        // Marks the app inactive through appHelper, then finishAffinity closes this activity and
        // the ones below it in the task.
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                exitDialog.dismiss();
                exitDialog.cancel();

                appHelper.setActiveState(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // Logs the click, opens the resource URL in a browser, then exits the same way as the yes
        // button.
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                exitDialog.dismiss();
                exitDialog.cancel();

                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Exit menu", "Button", "More");
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getString(R.string.idisguTurning)));
                startActivity(browserIntent);

                appHelper.setActiveState(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // Only closes the dialog, leaving the activity running.
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                exitDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    /**
     * The order of steps matters. The layout and tab views come first, then the preference reads,
     * then selectTab, which must run before initLoader because onCreateLoader uses currentUri. The
     * listeners are attached last.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.amorit_flowers);
        host = this;

        appHelper.applyWindowStyle(appContext, getWindow());

        firstTab = findViewById(R.id.ezyastFbac);
        secondTab = findViewById(R.id.dnbadsEterna);
        thirdTab = findViewById(R.id.pwindsSound);

        // Throws NumberFormatException if the resource text is not a whole number.
        bookCount = Integer.parseInt(appContext.getString(R.string.lgmjxpJourn));

        LinearLayout optionalLayout = findViewById(R.id.hnumbereBurne);
        if (bookCount < 30) {
            optionalLayout.setVisibility(View.GONE);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Copies a stored key into a static field of MarkedDaughte, with "DEFAULT" when nothing is
        // stored.
        MarkedDaughte.lastShownVerse = prefs.getString("dfeetHoshea", "DEFAULT");
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ogenerBethl)));
        lastBook = prefs.getInt("lastBook", 0);

        String lastTab = prefs.getString("lastTab", "ezyastFbac");
        final int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", 1);
        String verTime = defaultPrefs.getString("verTime", appHelper.getDefaultVerseTime());
        extraData = prefs.getString("ExtraData", "");
        final int rateMeNow = prefs.getInt("rateMeNow", 0);
        final int rateMeTool = prefs.getInt("rateMeTool", 0);

        boolean preferenceLocation = EasyPermissions.hasPermissions(host.getApplicationContext(),
                "android.permission.ACCESS_COARSE_LOCATION");

        boolean preferenceState = EasyPermissions.hasPermissions(host.getApplicationContext(),
                "android.permission.READ_PHONE_STATE");

        boolean preferenceOverlay;

        // Overlay permission can only be checked on API 23 (M) and above, so it is recorded as
        // false on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(appContext)) {
                preferenceOverlay = false;
            } else {
                preferenceOverlay = true;
            }
        } else {
            preferenceOverlay = false;
        }

        defaultPrefs.edit().putBoolean("pref_perm_location", preferenceLocation).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", preferenceState).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", preferenceOverlay).apply();

        // Because readAgain is false, the defaults from R.xml.pref are written only if they have
        // not been applied before. Values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefEditor = prefs.edit();

        AppCompatDelegate.setDefaultNightMode(modType);

        // A missing or empty "Ref" extra leaves reference as "nulo", so plain launches skip the
        // run-count block.
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            reference = extras.getString("Ref");
        }

        if (reference == null || reference.isEmpty()) {
            reference = "nulo";
        }

        appHelper.performStartupSetup(appContext.getApplicationContext());
        appHelper.performStartupCheck(appContext.getApplicationContext());

        if (eventTracker != null) {
            eventTracker.logScreenView(this, "Home");
        }

        if (reference.equals("Splash") || reference.equals("IntroActivity")) {
            // numRun counts only launches that come from the splash or intro screens.
            int newNumRun = numRun + 1;
            prefs.edit().putInt("numRun", newNumRun).apply();

            // The alarm is scheduled at most once: isAlarm becomes 1 right after. verTime must
            // have the form hour:minute. For example, "07:05" becomes hour 7 and min 5 and is
            // passed on as "7:5". A value without ":" throws ArrayIndexOutOfBoundsException.
            if (isAlarm == 0) {
                if (getResources().getString(R.string.zmovinFeeble).equals("1")) {

                    String[] timeToAlarm = verTime.split(":");

                    int min = Integer.parseInt(timeToAlarm[1]);
                    int hour = Integer.parseInt(timeToAlarm[0]);

                    appHelper.setAlarm(1, hour + ":" + min,
                            appContext,"day", "didymwashi.TroublBroth", 1, "verTime");

                    prefs.edit().putInt("isAlarm", 1).apply();
                }
            }

            // Shows the promo dialog on runs 2, 4, 6 and so on while rateMeTool is 0. Every run
            // number in the rate list below is odd, so the two dialogs never appear on the same
            // launch.
            if (rateMeTool == 0 && (newNumRun >= 2) && ((newNumRun % 2) == 0)) {
                toolDialog = appHelper.showPromoDialog(appContext, "tool");
            }

            if (rateMeNow == 0
                    && (newNumRun == 3
                    || newNumRun == 5
                    || newNumRun == 7
                    || newNumRun == 11
                    || newNumRun == 15
                    || newNumRun == 19
                    || newNumRun == 23
                    || newNumRun == 27
                    || newNumRun == 33
                    || newNumRun == 39
                    || newNumRun == 45)
                    && appHelper.canShowRating(appContext)) {
                // reference cannot be null here; only a null eventTracker stops the dialog.
                if (reference != null && eventTracker != null) {
                    playDialog = appHelper.showRateDialog(appContext, this);
                }
            }
        }

        // titleView is assigned only in this block, and the title click listener is attached to it
        // further down.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams")
            View v = inflater.inflate(R.layout.giving_stori, null);
            titleView = v.findViewById(R.id.vgettinOjrvf);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0.0F);
            titleView.setText(getResources().getString(R.string.wsixtyBurst));
        }

        // Single choice mode lets view.setSelected in the item click listener mark the tapped
        // book.
        gridView = findViewById(R.id.wcodksHashab);
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Must run before the loader starts: onCreateLoader builds its query from currentUri, which selectTab
        // sets.
        selectTab(lastTab, gridView);

        // Every call in this class uses id 112; tab clicks call restartLoader on that id after changing
        // currentUri.
        LoaderManager.getInstance(host).initLoader(112, null, this);
        // Created with no cursor; rows appear once the loader delivers one to onLoadFinished.
        bookAdapter = new BookCursorAdapter(appContext,
                R.layout.jerusal_directi, null, columnNames, viewIds, 2) {};

        gridView.setAdapter(bookAdapter);

        firstTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                appHelper.animateView(gridView, 1000);

                // lastTab is stored first so the next onCreate reopens this tab; selectTab then
                // runs before the reload so onCreateLoader sees the new Uri.
                prefEditor.putString("lastTab", "ezyastFbac").apply();
                selectTab("ezyastFbac", gridView);
                LoaderManager.getInstance(host).restartLoader(112, null, DamagedKnees.this);

            }});

        secondTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                appHelper.animateView(gridView, 1000);

                prefEditor.putString("lastTab", "dnbadsEterna").apply();
                selectTab("dnbadsEterna", gridView);
                LoaderManager.getInstance(host).restartLoader(112, null, DamagedKnees.this);


            }});

        thirdTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                appHelper.animateView(gridView, 1000);

                prefEditor.putString("lastTab", "pwindsSound").apply();
                selectTab("pwindsSound", gridView);
                LoaderManager.getInstance(host).restartLoader(112, null, DamagedKnees.this);
            }});

        // Saves the adapter's item id as lastBook, so the next tab selection or launch scrolls
        // near that book. It then opens ChaptersActivity with the id as "Book" and the shown text
        // as "BookName".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedBookView = view.findViewById(R.id.rleperXkau);
                String name = selectedBookView.getText().toString();

                lastBook = (int) id;
                prefEditor.putInt("lastBook", lastBook);
                prefEditor.apply();

                view.setSelected(true);

                Intent intent = new Intent(DamagedKnees.this, ChaptersActivity.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", name);
                startActivity(intent);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Logging and the rate dialog both depend on eventTracker; with it null the click
                // does nothing.
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home title", "Click", "Play");
                    playDialog = appHelper.showRateDialog(appContext, DamagedKnees.this);
                }
            }
        });

        // Swiping over the grid switches between the tabs
        gridView.setOnTouchListener(new SwipeListener(DamagedKnees.this) {
            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }
            @Override
            public void onSwipeLeft() {
                navigateTab("next");
            }
        });


        // Called last, after all the views and listeners are in place.
        appHelper.initWithContext(MarkedDaughte.getAppContext());
    }

    /**
     * The store and video items stay visible only when appHelper enables their features. In night
     * mode (modType 2), the night item gets a different title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.famil_respec, menu);
        MenuItem menuNightItem = menu.findItem(R.id.menu_night);
        MenuItem menuStoreItem = menu.findItem(R.id.menu_store);
        MenuItem menuVideoItem = menu.findItem(R.id.menu_video);


        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            menuStoreItem.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            menuVideoItem.setVisible(false);
        }

        if (modType == 2) {
            menuNightItem.setTitle(getResources().getString(R.string.bdraineUipdn));
        }

        return true;
    }

    /**
     * Cleanup runs after super.onDestroy. It detaches the adapter, dismisses any dialog still
     * referenced, and cancels the last pending scroll so it cannot act on a destroyed grid.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        appHelper.updateActivityState(false, this);

        extraData = null;

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (bookAdapter != null) {
            bookAdapter.swapCursor(null);
        }

        if (cursorListener != null) {
            cursorListener = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (playDialog != null) {
            playDialog.dismiss();
            playDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }

        // Writes an empty ExtraData into the "BiblePreferences" file, so a stored screen request
        // is not acted on again.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS)
                .edit().putString("ExtraData", "").apply();
    }

    /**
     * Most cases build launchActivity and break to the shared startActivity at the end. Cases that
     * act directly (night, rate, store, video, and a blocked remove-ads) return early. Unknown ids
     * also return true without calling super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent launchActivity;

        switch (item.getItemId()) {
            case R.id.menu_fav:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Favorites");
                }
                launchActivity = new Intent(this, FavoritesActivity.class);
                break;
            case R.id.menu_notes:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Notes");
                }
                launchActivity = new Intent(this, NotesActivity.class);
                break;
            case R.id.menu_high:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Marked");
                }
                launchActivity = new Intent(this, DestrucTableve.class);
                break;
            case R.id.menu_daily:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Daily");
                }
                launchActivity = new Intent(this, RecordeCursing.class);

                // A non-empty list is read by position: 0 count, 1 text, 2 book id, 3 book name, 4
                // verse, 5 chapter, 7 image; index 6 is not read. A non-empty list needs at least
                // 8 entries. An empty list opens RecordeCursing without extras, the same as the
                // random item.
                ArrayList<String> contentList = appHelper.getDailyVerse(appContext);
                if (contentList.size() > 0) {
                    int chapQuant = Integer.parseInt(contentList.get(0));
                    String chapText = contentList.get(1);
                    int chapBook = Integer.parseInt(contentList.get(2));
                    String chapBookName = contentList.get(3);
                    int chapVerse = Integer.parseInt(contentList.get(4));
                    int chapChapter = Integer.parseInt(contentList.get(5));
                    int chapImg = Integer.parseInt(contentList.get(7));

                    launchActivity.putExtra("ChapQuant", chapQuant);
                    launchActivity.putExtra("v_text", chapText);
                    launchActivity.putExtra("b_name", chapBookName);
                    launchActivity.putExtra("v_number", chapVerse);
                    launchActivity.putExtra("c_number", chapChapter);
                    launchActivity.putExtra("b_id", chapBook);
                    launchActivity.putExtra("imgBg", chapImg);
                    launchActivity.putExtra("from", "daily");
                }
                break;
            case R.id.menu_random:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Random");
                }
                launchActivity = new Intent(this, RecordeCursing.class);
                break;
            case R.id.menu_night:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Night");
                }

                // Switches 2 to 1 and 1 to 2; any other stored value becomes 1. The value is saved
                // before recreate, so the new instance's onCreate reads it back and applies it.
                if (modType == 2) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = 1;
                } else {
                    if (modType == 1) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        modType = 2;
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        modType = 1;
                    }
                }

                prefs.edit().putInt("modType", modType).apply();

                if (host!= null && !host.isFinishing()) {
                    host.recreate();
                }
                return true;
            case R.id.menu_rateus:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Rate Us");
                }
                appHelper.openRateApp(appContext);
                return true;
            case R.id.menu_more:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "More apps");
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getResources().getString(R.string.idisguTurning)));
                launchActivity = browserIntent;
                break;
            case R.id.menu_feedback:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Feedback");
                }
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.aendsUzhw)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.ygrapesLevite) + ": " + getPackageName());
                emailIntent.setType("message/rfc822");
                launchActivity = Intent.createChooser(emailIntent,
                        getResources().getString(R.string.btowersCxqeg));
                break;
            case R.id.menu_settings:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Settings");
                }
                launchActivity = new Intent(this, QfcgmHatita.class);
                break;
            case R.id.menu_ads:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Remove ads");
                }
                // If either resource string is empty, the item is handled but no screen opens.
                if (getResources().getString(R.string.ozhdnOdsru).equals("")
                        || getResources().getString(R.string.mhelpThan).equals("")) {
                    return true;
                }
                launchActivity = new Intent(this, ApostleExample.class);
                break;
            case R.id.menu_share:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Share app");
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.atogethPharao));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.xghvzManse) +
                                "\n https://play.google.com/store/apps/details?id=" +
                                getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                launchActivity = Intent.createChooser(sendIntent, getResources().getString(R.string.abaalhaRtdy));
                break;

            case R.id.menu_store:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Store");
                }
                appHelper.openLink(appContext, "str");
                return true;
            case R.id.menu_video:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Home menu", "Click", "Video");
                }
                appHelper.openLink(appContext, "vid");
                return true;
            default:
                return true;
        }

        // Shared launch for every case that broke out of the switch with launchActivity set.
        startActivity(launchActivity);

        return true;
    }

    /**
     * Cancels the pending delayed scroll so it does not run while the activity is in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }
    }

    /**
     * finish() only schedules the finish. The rest of onResume still runs, including a possible
     * ExtraData launch.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (appHelper.shouldFinish(this)) {
            finish();
        }

        // The stored font size becomes the fractional part of the scale, e.g. 2 -> 1.2
        float fontSizeFloat = Float.parseFloat("1." + fontSize + "f");

        appHelper.applyFontScale(this, getResources().getConfiguration(), fontSizeFloat);

        // extraData is read once in onCreate. A value that matches no case is left in place and
        // checked again on every resume. After a successful launch it is cleared both in memory
        // and in prefs, so each request opens its screen only once.
        if (extraData != null && !extraData.equals("")) {

            Intent launchExtraIntent = null;

            switch (extraData) {
                case "Random":
                    launchExtraIntent = new Intent(appContext, RecordeCursing.class);
                    break;
                case "Favorites":
                    launchExtraIntent = new Intent(appContext, FavoritesActivity.class);
                    break;
                case "Notes":
                    launchExtraIntent = new Intent(appContext, NotesActivity.class);
                    break;
                case "Settings":
                    launchExtraIntent = new Intent(appContext, QfcgmHatita.class);
                    break;
                case "Daily":
                    // Uses the same list layout as the daily menu item. An empty list opens
                    // RecordeCursing without verse extras.
                    launchExtraIntent = new Intent(appContext, RecordeCursing.class);

                    ArrayList<String> contentList = appHelper.getDailyVerse(appContext);
                    if (contentList.size() > 0) {
                        int chapQuant = Integer.parseInt(contentList.get(0));
                        String chapText = contentList.get(1);
                        int chapBook = Integer.parseInt(contentList.get(2));
                        String chapBookName = contentList.get(3);
                        int chapVerse = Integer.parseInt(contentList.get(4));
                        int chapChapter = Integer.parseInt(contentList.get(5));
                        int chapImg = Integer.parseInt(contentList.get(7));

                        launchExtraIntent.putExtra("ChapQuant", chapQuant);
                        launchExtraIntent.putExtra("v_text", chapText);
                        launchExtraIntent.putExtra("b_name", chapBookName);
                        launchExtraIntent.putExtra("v_number", chapVerse);
                        launchExtraIntent.putExtra("c_number", chapChapter);
                        launchExtraIntent.putExtra("b_id", chapBook);
                        launchExtraIntent.putExtra("imgBg", chapImg);
                        launchExtraIntent.putExtra("from", "daily");
                    }
                    break;
            }

            if (launchExtraIntent != null) {
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                launchExtraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchExtraIntent);
            }
        }
    }

    /**
     * Runs the same finish check as onResume, one lifecycle step earlier.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (appHelper.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Ignores id and args. It queries all columns of currentUri with no selection or sort order.
     * If currentUri is still null, it falls back to the full book list Uri.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (currentUri == null) {
            currentUri = StrongLearne.getInstance().booksUri;
        }

        return new CursorLoader(host, currentUri, null, null, null, null);
    }
}
