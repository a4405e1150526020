/*
 * Shows the chapters of one book in a grid and opens the chosen chapter in the reader screen.
 * onCreate reads the book number, name and daily flag from the launching Intent and starts a
 * cursor loader whose callbacks feed rows into the grid adapter. The adapter highlights the
 * chapter that matches the stored last chapter, and a tap saves the new chapter in preferences
 * before starting the reader. The options menu opens other screens, external links or share and
 * feedback choosers, or toggles night mode. Lifecycle methods restart the screen on return, apply
 * the font scale and dismiss dialogs.
 */
package easy.to.read.bible.offline.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.BookCursorAdapter;
import dialog.ChapterDialog;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.raspnjehoad.ApostleExample;
import easy.to.read.bible.offline.raspnjehoad.DestrucTableve;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;
import easy.to.read.bible.offline.vjbpnrd.StrongLearne;

import java.util.ArrayList;

/**
 * Activity that lists the chapters of a Bible book.
 * The chapters are shown in a GridView.
 */

public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private GridView chapterGrid;
    private BookCursorAdapter chapterAdapter;

    /**
     * Font size from preferences; onResume turns it into a font scale factor.
     */
    private int fontSize;
    /**
     * Theme mode from preferences: 2 means night, 1 means day, and any other value is treated like
     * night when toggling.
     */
    private int modType;

    private String bookName;
    /**
     * Text of the chapter last opened for this book; it is compared with each row's text to pick
     * the highlighted cell.
     */
    private String lastChapter;
    /**
     * Row count of the last delivered cursor; it stays null until onLoadFinished runs, so a very
     * early tap or title click passes null on.
     */
    private Integer chapterCount;
    private Integer bookNumber;
    /**
     * Non-zero when the screen was opened from the daily flow; a chapter tap then also finishes
     * this screen.
     */
    private Integer dailyFlag;

    /**
     * Chapter text view of the cell tapped most recently.
     */
    private TextView selectedChapterView;
    /**
     * Holder of the row bound most recently by getView, which is not necessarily the row that was
     * tapped.
     */
    private BookCursorAdapter.ViewHolder selectedHolder;
    private TextView bookNameView;
    /**
     * Set once the title opens the chapter picker, so onStop and onDestroy know to dismiss it.
     */
    private boolean chapterDialogShown;
    /**
     * This activity itself; the night-mode menu item uses it to recreate the screen.
     */
    private AppCompatActivity hostActivity;
    /**
     * Promo dialog shown from onCreate, if any; onDestroy dismisses it.
     */
    private Dialog dialog;

    /**
     * Maps the cursor column "capitulo" to the text view in each grid cell; both arrays must stay
     * the same length and order.
     */
    String[] columnNames = new String[]{"capitulo"};
    int[] viewIds = new int[]{R.id.ldeepsSvzyn};

    //Called when a new Loader needs to be created
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The book number goes to the provider in the sort-order argument, while projection,
        // selection and selection args are null.
        Uri uri = StrongLearne.getInstance().chaptersUri;
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookNumber));
    }

    //Called when a previously created loader has finished its load.
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored, so the grid keeps its previous rows and chapterCount
        // keeps its previous value.
        if (cursor != null && !cursor.isClosed()) {
            chapterAdapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }
    }

    //Called when a previously created loader is being reset, making its data unavailable.
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (chapterAdapter != null) {
            // The adapter gives back the cursor it held, which is closed here.
            Cursor old = chapterAdapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keeps_jerich);
        // Kept so the night-mode toggle can call recreate on this same activity.
        hostActivity = this;
        appHelper.applyWindowStyle(appContext, getWindow());
        // Resets a shared static counter to zero every time this screen is created.
        MarkedDaughte.impressionCount = 0;

        final ActionBar actionBar = getSupportActionBar();

        if (eventTracker != null) {
            eventTracker.logScreenView(this, "Chapters");
        }

        // Get extra information from the Intent
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            // Loader 112 is started only after bookNumber is read, because onCreateLoader builds the query
            // from bookNumber.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            // Read right after the loader starts but before any row can be bound, so getView can
            // compare against it from the first cell.
            lastChapter = appHelper.getLastChapter(appContext, bookName);
            //Setting preferences values
            modType = prefs.getInt("modType", 1);
            // The default font size is parsed from a string resource and throws if it does not
            // hold an integer.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ogenerBethl)));
            int shortcut = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateme = prefs.getInt("rateMeCall", 0);
            // Promo and shortcut checks run only from the second recorded run on: with numRun 4
            // and rateMeCall 0 the promo dialog shows, while numRun 3, or numRun 4 with rateMeCall
            // 1, falls through to the shortcut check.
            if (numRun >= 2) {
                if (numRun % 2 == 0 && rateme == 0) {
                    dialog = appHelper.showPromoDialog(appContext, "dial");
                } else if (shortcut != appHelper.getShortcutCount(appContext)) {
                    if (appHelper.canCreateShortcut(appContext)) {
                        appHelper.createShortcut(appContext);
                    }
                }
            }
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // The built-in title is hidden and replaced by a custom view whose text is the
                // book name, which is also the tap target for the chapter picker.
                actionBar.setDisplayShowTitleEnabled(false);
                final View container = LayoutInflater.from(this).inflate(R.layout.giving_stori, null);
                bookNameView = container.findViewById(R.id.vgettinOjrvf);
                actionBar.setCustomView(container);
                actionBar.setDisplayShowCustomEnabled(true);
                bookNameView.setText(bookName);
            }

            chapterGrid = findViewById(R.id.sfigtreeEpfx);
            // Single choice lets setItemChecked in getView mark exactly one chapter as checked.
            chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            // The adapter starts with no cursor; rows appear when the loader delivers one in onLoadFinished().
            chapterAdapter = new BookCursorAdapter(this, R.layout.firtre_later, null, columnNames, viewIds, 2) {
                @Override
                public View getView(final int position, View contextView, ViewGroup parent) {
                    // Every bound cell is restyled both ways, since recycled views would otherwise
                    // keep the highlight of a chapter that scrolled away.
                    View current = super.getView(position, contextView, parent);
                    selectedHolder = (BookCursorAdapter.ViewHolder) current.getTag();
                    if (selectedHolder != null) {
                        final TextView listItem = selectedHolder.textView;
                        String item = listItem.getText().toString();
                        // Rows are matched by their displayed text, so lastChapter must be stored
                        // in the same text form, for example "3" for chapter 3.
                        if (item.equals(lastChapter)) {
                            chapterGrid.setItemChecked(position, true);
                            listItem.setBackground(ContextCompat.getDrawable(appContext, R.drawable.bsmuq_carin));
                            listItem.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            listItem.setBackground(ContextCompat.getDrawable(appContext, R.drawable.curses_pillars));
                            listItem.setTextColor(getResources().getColor(R.color.xyjwtkQxjmu));
                        }
                    }
                    return current;
                }
            };
            chapterGrid.setAdapter(chapterAdapter);
            chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView list, View view, int position, long id) {
                    // The chapter number is read from the tapped cell's text, and Integer.valueOf
                    // throws if that text is not a plain integer.
                    selectedChapterView = view.findViewById(R.id.ldeepsSvzyn);
                    final Integer selectedChapter = Integer.valueOf(selectedChapterView.getText().toString());
                    view.setSelected(true);

                    // Gives the tapped cell its own background right away, before the reader
                    // screen opens.
                    selectedChapterView.setBackgroundResource(R.drawable.guide_again);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

                    //Persist last chapter in preferences
                    SharedPreferences.Editor editor = prefs.edit();
                    // The key joins "last" and the book name, so book "Genesis" with chapter 3
                    // stores "lastGenesis" = "3".
                    editor.putString("last" + bookName, String.valueOf(selectedChapter));
                    editor.apply();
                    Intent intentChap = new Intent(ChaptersActivity.this, WineserConsc.class);
                    intentChap.putExtra("Book", bookNumber);
                    intentChap.putExtra("Chap", selectedChapter);
                    intentChap.putExtra("ChapQuant", chapterCount);
                    intentChap.putExtra("BookName", bookName);
                    // When opened from the daily flow this screen finishes before the reader
                    // starts, so going back from the reader does not return here.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    // The reader gets the book number, chapter, chapter count and book name as
                    // extras.
                    ChaptersActivity.this.startActivity(intentChap);
                }
            });
        }
        // Without extras or an action bar there is no book-name view to tap.
        if (bookNameView != null) bookNameView.setOnClickListener(new View.OnClickListener() {
            // Tapping the book name in the action bar opens the chapter picker for this book and
            // marks it for dismissal in onStop and onDestroy.
            @Override
            public void onClick(View v) {
                // Tapping the book name in the action bar opens the chapter picker for this book
                // and marks it for dismissal in onStop and onDestroy.
                ChapterDialog.INSTANCE.show(appContext, bookNumber, chapterCount, bookName);
                chapterDialogShown = true;
            }
        });

        // lastChapter is set only inside the extras branch, so this check also keeps chapterGrid
        // from being used when it was never looked up.
        if (lastChapter != null) {
            //Scrolling to the previously saved position when the main view is created
            chapterGrid.post(new Runnable() {
                // Posting the call defers it until the grid has laid out; calling setSelection
                // directly in onCreate could run before any rows exist.
                @Override
                public void run() {
                    // Chapter N sits at grid position N-1.
                    chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on dividers between menu groups before the menu resource is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.famil_respec, menu);

        MenuItem nightMode = menu.findItem(R.id.menu_night);
        MenuItem daily = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // Store and video items are hidden when the helper reports their feature keys "str" and
        // "vid" as off.
        daily.setVisible(true);
        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            store.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            video.setVisible(false);
        }
        // With night mode active the toggle item gets a different title string.
        if (modType == 2) {
            nightMode.setTitle(getResources().getString(R.string.bdraineUipdn));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chapterAdapter != null) {
            // Detaches the cursor from the adapter and the adapter from the grid as the activity
            // goes away.
            chapterAdapter.swapCursor(null);
        }
        if (chapterGrid != null) {
            chapterGrid.setAdapter(null);
        }
        if (selectedHolder != null) {
            selectedHolder = null;
        }
        // The dialog is dismissed only if a tap on the title showed one; onStop does the same.
        if (chapterDialogShown) {
            ChapterDialog.INSTANCE.dismiss();
        }
        if (dialog != null) {
            // The promo dialog exists only when onCreate showed it, which the null check covers.
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that break out of the switch leave a non-null intent here for the startActivity
        // call after the switch, while cases that return handle everything themselves.
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.menu_home:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Home");
                }
                intent = new Intent(this, DamagedKnees.class);
                break;
            case R.id.menu_daily:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Daily");
                }
                intent = new Intent(this, RecordeCursing.class);
                // The helper's list is read by position: 0 chapter count, 1 verse text, 2 book id,
                // 3 book name, 4 verse number, 5 chapter number and 7 background image. Each
                // numeric entry must parse as an integer.
                ArrayList<String> result = appHelper.getDailyVerse(appContext);
                // With an empty list the daily screen still opens, just without these extras.
                if (result.size() > 0) {
                    int chapQty = Integer.parseInt(result.get(0));
                    String vText = result.get(1);
                    int bId = Integer.parseInt(result.get(2));
                    String bName = result.get(3);
                    int vNumber = Integer.parseInt(result.get(4));
                    int cNumber = Integer.parseInt(result.get(5));
                    int imgBg = Integer.parseInt(result.get(7));
                    intent.putExtra("ChapQuant", chapQty);
                    intent.putExtra("v_text", vText);
                    intent.putExtra("b_name", bName);
                    intent.putExtra("v_number", vNumber);
                    intent.putExtra("c_number", cNumber);
                    intent.putExtra("b_id", bId);
                    intent.putExtra("imgBg", imgBg);
                    intent.putExtra("from", "daily");
                }
                break;
            case R.id.menu_random:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Random");
                }
                // The same screen as the daily entry, but with no extras.
                intent = new Intent(this, RecordeCursing.class);
                break;
            case R.id.menu_fav:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Favorites");
                }
                intent = new Intent(this, FavoritesActivity.class);
                break;
            case R.id.menu_notes:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Notes");
                }
                intent = new Intent(this, NotesActivity.class);
                break;
            case R.id.menu_store:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Store");
                }
                // Link-only items return right away because there is no intent to start
                // afterwards.
                appHelper.openLink(appContext, "str");
                return true;
            case R.id.menu_video:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Video");
                }
                appHelper.openLink(appContext, "vid");
                return true;
            case R.id.menu_high:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Marked");
                }
                intent = new Intent(this, DestrucTableve.class);
                break;
            case R.id.menu_settings:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Settings");
                }
                intent = new Intent(this, QfcgmHatita.class);
                break;
            case R.id.menu_night:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Night");
                }
                // Any mode other than 1 switches to day, so modType 1 becomes 2 and 2 or any other
                // value becomes 1.
                if (modType == 2 || modType != 1) {
                    //Night mode is active or the mode is unknown: switch to day mode
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = 1;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modType = 2;
                }
                // The new mode is saved before recreating, so the rebuilt screen reads it back in
                // onCreate.
                SharedPreferences.Editor editorMod = prefs.edit();
                editorMod.putInt("modType", modType);
                editorMod.apply();
                if (hostActivity != null) {
                    // A finishing activity is not recreated.
                    if (!hostActivity.isFinishing()) {
                        hostActivity.recreate();
                    }
                }
                return true;
            case R.id.menu_rateus:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
                }
                appHelper.openRateApp(appContext);
                return true;
            case R.id.menu_share:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Share app");
                }
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.atogethPharao));
                // The share text is a string resource followed by a store link built from this
                // app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.xghvzManse) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.setType("text/plain");
                intent = Intent.createChooser(intent, getResources().getString(R.string.abaalhaRtdy));
                break;
            case R.id.menu_more:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "More apps");
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.idisguTurning)));
                break;
            case R.id.menu_ads:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
                }
                // Nothing opens when either of the two string resources it checks is empty.
                if (appContext.getResources().getString(R.string.ozhdnOdsru).equals("")
                        || appContext.getResources().getString(R.string.mhelpThan).equals("")) {
                    return true;
                }
                intent = new Intent(this, ApostleExample.class);
                break;
            case R.id.menu_feedback:
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter menu", "Click", "Feedback");
                }
                intent = new Intent(Intent.ACTION_SEND);
                // The feedback chooser is filled with the address, the subject with the package
                // name, and the message/rfc822 type that targets email apps.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.aendsUzhw)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ygrapesLevite) + ": " + this.getPackageName());
                intent.setType("message/rfc822");
                intent = Intent.createChooser(intent, getResources().getString(R.string.btowersCxqeg));
                break;
            case android.R.id.home:
                // Back navigation is done here, and the superclass still gets the item afterwards.
                onBackPressed(); // This method finish activity and go to back activity if there is any
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen finishes it and starts a new instance with the same Intent,
        // so onCreate runs again and re-reads the last chapter, preferences and chapter rows.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored font size becomes the fractional part of the scale factor
        String fontFactor = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontFactor));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the screen closes the chapter picker that a title tap opened.
        if (chapterDialogShown) {
            ChapterDialog.INSTANCE.dismiss();
        }
    }
}
