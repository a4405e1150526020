/*
 * Lists the verses that carry notes and lets the user act on each one. onCreate builds the list, a
 * header row and a loading overlay, then starts loader 112, which queries the notes URI from
 * StrongLearne. onLoadFinished hides the overlay and swaps the rows into a VerseCursorAdapter
 * whose getView restyles each row from the cursor and verseDb. The long-press context menu and the
 * color bottom sheet favorite, mark, annotate, copy and share a verse. The sheet learns its verse
 * from SharedPreferences written in saveVerseAndShowSheet, because its click handler zkxiMhbz
 * receives only the clicked View; favorite and mark actions restart loader 112 so the list is
 * queried again.
 */
package easy.to.read.bible.offline.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseCursorAdapter;
import adapters.VerseCursorAdapter.VerseViewHolder;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.raspnjehoad.ApostleExample;
import easy.to.read.bible.offline.raspnjehoad.DestrucTableve;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;
import easy.to.read.bible.offline.vjbpnrd.StrongLearne;

import java.lang.ref.WeakReference;

import dialog.NoteDialog;

/**
 * Implements the loader callbacks itself, so this instance is passed to initLoader and
 * restartLoader and receives the resulting cursor.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set once a NoteDialog has been opened from this screen, from the context menu or the bottom
     * sheet; it is read only in onDestroy.
     */
    private boolean notesChanged;
    /**
     * Full-screen overlay holding a spinner, added over the content root in onCreate and made
     * invisible on the first finished load; nothing makes it visible again, so later reloads run
     * without it.
     */
    private RelativeLayout loadingOverlay;
    /**
     * The color sheet currently shown, or null; saveVerseAndShowSheet replaces it, and onPause,
     * zkxiMhbz and onDestroy dismiss it and clear the field.
     */
    private BottomSheetDialog bottomSheet;
    private ViewGroup rootView;

    /**
     * Color of an unmarked row; also what onCreateContextMenu compares a row background against to
     * pick the mark title, and the fallback prior color in zkxiMhbz.
     */
    private int defaultBackground;
    /**
     * List position taken from the "Ver" extra; it stays 0 when the extra is absent, and 0 means
     * no scroll.
     */
    private int scrollToVerse;
    /**
     * Last delayed message posted by onNewIntent, kept so onPause and onDestroy can remove it
     * before it runs.
     */
    private Runnable pendingRunnable;
    private ListView verseList;
    private int fontSize;
    /**
     * Last cursor taken from the adapter by getView or onContextItemSelected; onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Holder of the most recently bound row, overwritten on every getView call and cleared in
     * onDestroy.
     */
    private VerseViewHolder verseHolder;
    private final WeakHandler handler = new WeakHandler(this);
    private VerseCursorAdapter cursorAdapter;
    /**
     * This activity, stored in onCreate; used as the LoaderManager owner and to check isFinishing
     * before the sheet is shown.
     */
    private AppCompatActivity host;
    private TextView titleView;


    /**
     * Called when loader 112 is reset; the adapter gives up its cursor, and the returned old
     * cursor is closed so no row keeps reading it.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        if (cursorAdapter != null) {
            Cursor old = cursorAdapter.swapCursor(null);
            if (old != null) old.close();
        }

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // The overlay is hidden on every finished load, even when data is null or closed, so a
        // failed load does not leave the spinner covering the list.
        loadingOverlay.setVisibility(View.INVISIBLE);

        if (data != null && !data.isClosed()) {
            // A result with zero rows is still swapped in, so the list is emptied before the
            // message below is shown.
            cursorAdapter.swapCursor(data);

            if (data.getCount() == 0) {
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.cmanasMsrki)), "LONG", 0);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpeop_prison);
        host = this;
        appHelper.applyWindowStyle(appContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null root because the view is handed to the action bar, which
            // applies its own layout params; only its title TextView is kept.
            @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.giving_stori, null);
            titleView = customView.findViewById(R.id.vgettinOjrvf);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        MarkedDaughte.impressionCount = 0;
        if (eventTracker != null) eventTracker.logScreenView(this, "Notes");

        // titleView is assigned only inside the action bar branch above, so this line needs
        // getSupportActionBar to have returned a bar.
        titleView.setText(getResources().getString(R.string.hnumbeJezree));
        // Font size step from preferences, defaulting to the integer held in a string resource;
        // onResume turns it into a scale, for example 2 into 1.2.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ogenerBethl)));
        // This value is passed to formatText for every row.
        MarkedDaughte.lastShownVerse = prefs.getString("dfeetHoshea", "DEFAULT");

        // Creates or reattaches loader 112 and forces a load at once; its result reaches
        // onLoadFinished later on the main thread, after this method has created cursorAdapter.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        defaultBackground = getResources().getColor(R.color.fcookinSnakebi);

        rootView = findViewById(android.R.id.content);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getInt returns 0 when the key is missing, which leaves scrolling off.
            scrollToVerse = b.getInt("Ver");
        }
        verseList = findViewById(R.id.hsurprisNethani);
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The overlay is added to android.R.id.content on top of the inflated layout, so it covers
        // the list until onLoadFinished hides it.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.fcookinSnakebi));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        verseList.setEmptyView(progressBar);
        // The spinner is shown at 100 by 100 pixels, centered; these params replace the
        // MATCH_PARENT ones set above when the spinner is added to the overlay.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progressBar, progressParams);
        rootView.addView(loadingOverlay); 
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.hnumbeJezree));
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.bsometimFjtvg));
        textView.setPadding(appHelper.dpToPx(appContext, 15f), appHelper.dpToPx(appContext, 15f), 0, appHelper.dpToPx(appContext, 15));
        textView.setGravity(Gravity.START);
        // A TextView built in code has no layout params yet, so normally the else branch runs and
        // creates the AbsListView params that a ListView header needs.
        AbsListView.LayoutParams paramsHeadLabel = (AbsListView.LayoutParams) textView.getLayoutParams();
        if (paramsHeadLabel != null) {
            paramsHeadLabel.width = ViewGroup.LayoutParams.MATCH_PARENT;
            paramsHeadLabel.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            paramsHeadLabel = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        textView.setLayoutParams(paramsHeadLabel);
        // Added as a non-selectable header at list position 0, which moves every cursor row one
        // position down in the list.
        verseList.addHeaderView(textView, null, false);

        // getView is overridden to restyle each row after the base adapter has bound the columns
        // in columnNames into the views in rowViewIds.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.nazaret_linen, null, columnNames,
                rowViewIds, 2, 2) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

                // The cursor reads below assume super.getView leaves the adapter cursor on this
                // row's position.
                cursor = getCursor();
                View v = super.getView(position, convertView, parent);

                verseHolder = (VerseViewHolder) v.getTag();
                final TextView verseText = verseHolder.textView;
                final TextView verseNumber = verseHolder.numberView;
                final TextView verseChapter = verseHolder.chapterView;
                final TextView verseBookName = verseHolder.bookView;
                final TextView verseCommentary = verseHolder.commentView;
                final TextView verseNote = verseHolder.noteView;
                final ImageView verseMenu = verseHolder.menuButton;
                final ImageView verseShare = verseHolder.shareButton;


                // These strings come from views just bound for this row; chapter is parsed before
                // the ":" suffix is appended further down.
                String chapter = verseChapter.getText().toString();
                String verse = verseNumber.getText().toString();
                String verse_text = verseText.getText().toString();


                // The formatted result is rendered as HTML below and also captured for the share
                // button.
                verse_text = appHelper.formatText(verse_text, MarkedDaughte.lastShownVerse);

                String marked = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String is_bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // parseInt throws NumberFormatException unless the bound text is plain digits:
                // "12" gives 12, but "12:" or an empty string would throw.
                int c_no = Integer.parseInt(chapter);
                int v_no = Integer.parseInt(verse);
                // The book id from column "libro" is mapped by verseDb both to the book number
                // used for commentary and note lookups and to the displayed name.
                int b_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int b_no = verseDb.getBookNumber(b_id);
                String b_name = verseDb.getBookName(b_id);

                verseText.setText(Html.fromHtml(verse_text));
                verseBookName.setText(b_name);
                // A chapter "3" is shown as "3:"; onContextItemSelected strips the ":" before
                // parsing it back.
                verseChapter.setText(String.format("%s:", chapter));

                // A mark of "0" means unmarked; any other value is parsed and passed through
                // getMarkColor and getBackgroundColor, so a value such as "4" paints the row with
                // that mark's background.
                if (!marked.equals("0")) {
                    v.setBackgroundColor(appHelper.getBackgroundColor(appContext, appHelper.getMarkColor(Integer.parseInt(marked))));
                    // With the modType preference equal to 2, marked rows also recolor the share
                    // and menu icons and the number, book and chapter text.
                    if (prefs.getInt("modType", 1) == 2) {
                        verseShare.setColorFilter(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                        verseMenu.setColorFilter(appContext.getResources().getColor(R.color.haidAkyt));
                        verseNumber.setTextColor(appContext.getResources().getColor(R.color.haidAkyt));
                        verseBookName.setTextColor(appContext.getResources().getColor(R.color.haidAkyt));
                        verseChapter.setTextColor(appContext.getResources().getColor(R.color.haidAkyt));
                    }
                } else {
                    // Unmarked rows always reset background, text and icon colors, since a
                    // recycled view may have been marked before.
                    v.setBackgroundColor(defaultBackground);
                    verseNumber.setTextColor(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                    verseBookName.setTextColor(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                    verseChapter.setTextColor(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                    verseMenu.setColorFilter(appContext.getResources().getColor(R.color.bsometimFjtvg));
                    verseShare.setColorFilter(appContext.getResources().getColor(R.color.damountUwm));
                }

                // Rows whose "bis" column is "1" are drawn in italics; the typeface is set in both
                // branches so a recycled row does not keep the previous style.
                if (is_bis.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // Commentary is shown only when this string resource equals "1" and verseDb
                // returns text; otherwise the view is hidden and emptied, and onCreateContextMenu
                // relies on that empty text to hide the copy-commentary item.
                String option_commentary = getResources().getString(R.string.bfhckoOversee);
                if (option_commentary.equals("1")) {
                    String temp_text = verseDb.getCommentary(b_no, c_no, v_no);
                    if (temp_text != null) {
                        verseCommentary.setVisibility(View.VISIBLE);
                        verseCommentary.setText(Html.fromHtml(temp_text));
                    } else {
                        verseCommentary.setVisibility(View.GONE);
                        verseCommentary.setText("");
                    }
                } else {
                    verseCommentary.setVisibility(View.GONE);
                    verseCommentary.setText("");
                }

                String option_notes = getResources().getString(R.string.mquickReading);
                if (option_notes.equals("1")) {
                    String temp_text = verseDb.getNote(b_no, c_no, v_no);
                    if (temp_text != null) {
                        verseNote.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, wrapped in quotes: a stored
                        // note "Pray daily|more" displays as "Pray daily" in quotes, and a note
                        // with no "|" is shown whole.
                        String[] lines = temp_text.split("\\|");
                        verseNote.setText(String.format("\"%s\"", lines[0]));
                    } else {
                        verseNote.setVisibility(View.GONE);
                    }
                } else {
                    verseNote.setVisibility(View.GONE);
                }


                // Copies for the anonymous listeners below, which may capture only effectively
                // final locals.
                final String finalVerse_text = verse_text;
                final String finalVerseNumber = verse;
                // Tapping a row opens the verse through appHelper.openVerse with its book name,
                // chapter, book id, verse number and the book's chapter count.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appHelper.openVerse(appContext, b_name, c_no, b_id, v_no, verseDb.getChapterCount(b_id), 0);
                    }
                });
                verseMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Showing the menu from the icon travels up to the ListView, which
                        // supplies the row's AdapterContextMenuInfo that the context menu handlers
                        // cast and use.
                        openContextMenu(view);
                    }
                });
                verseShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row share button uses the formatted text captured above, whereas the
                        // context menu reads the text back from the view.
                        String handleShareFB = appHelper.buildShareText(appContext, "FB", b_name, chapter, finalVerseNumber, finalVerse_text);
                        if (eventTracker != null) eventTracker.logEvent(appContext, "Verse", "Menu", "Facebook");
                        // The quote carries the built share text, and the link points to the app's
                        // store listing with a referrer made from getPackageName().
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(handleShareFB)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(NotesActivity.this).show(linkContent);
                    }
                });
                return v;
            }

        };


        // Enables long-press menus on the list; onCreateContextMenu builds the menu and
        // onContextItemSelected handles the choice.
        registerForContextMenu(verseList);

        verseList.setAdapter(cursorAdapter);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                v.setSelected(true);
            }
        });

        if (scrollToVerse != 0) {
            // Posted so setSelection runs after the list is attached and laid out; the value is a
            // list position, where 0 is the header.
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(scrollToVerse);
                }
            });
        }

    }

    /**
     * Stores the chosen verse in preferences because the sheet's buttons reach zkxiMhbz
     * with only the clicked View. The keys written here must match the ones read back there.
     */
    public void saveVerseAndShowSheet(final String id, final int pos, final int prior_color, final String v_number, final String v_text, final String b_name, final int ch_no, final int b_id) {
        // Runs on the UI thread so callers on any thread can use it; apply updates the in-memory
        // preferences at once, so the values are readable before any sheet button can fire.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id);
                // pos is the list position including the header, later passed to findViewAt in
                // zkxiMhbz; prior_color is the row's current background, used as the animation
                // start or end.
                editor.putInt("ver_position_color", pos);
                editor.putInt("ver_prior_color", prior_color);
                editor.putInt("ver_capitulo", ch_no);
                editor.putInt("ver_id_libro", b_id);
                editor.putString("fthundFourfoober", v_number);
                editor.putString("ver_text", v_text);
                editor.putString("ver_nombre_libro", b_name);
                editor.apply();

                int resource = R.layout.rushing_israel;
                // API 21 and above inflate a different sheet layout; both are expected to carry
                // the ids handled in zkxiMhbz.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    resource = R.layout.scribe_father;
                }
                View sheetView = getLayoutInflater().inflate(resource, null);
                bottomSheet = new BottomSheetDialog(NotesActivity.this);
                bottomSheet.setContentView(sheetView);
                // Not shown if the activity is finishing, so no window is added to a closing
                // activity; the dialog stays assigned and is dismissed later.
                if (host != null && !host.isFinishing()) bottomSheet.show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A non-zero "From" re-queries the notes and queues one of two messages: 1 picks the
            // first, any other non-zero value the second.
            int from = extras.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                final int msgId = (from == 1) ? R.string.zundertaForgiv : R.string.xcalebQaxec;
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(msgId)), "LONG", 0);
                    }
                };
                // Delayed by 300 ms and kept in pendingRunnable so onPause or onDestroy can cancel
                // it before it runs.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every load uses the same URI with no projection, selection or sort order, so the
        // provider's defaults decide columns and order; the rows must still include "mark", "bis"
        // and "libro" because getView reads them with getColumnIndexOrThrow.
        Uri mUri = StrongLearne.getInstance().notesUri;
        return new CursorLoader(appContext, mUri, null, null, null, null);
    }

    /**
     * Passed with rowViewIds to VerseCursorAdapter as parallel arrays; entries at the same index
     * pair a cursor column with a row view, so both must keep the same length and order.
     */
    String[] columnNames = {"texto", "numero", "capitulo", "notas", "date"};
    int[] rowViewIds = new int[]{R.id.mlordsCanaani, R.id.fthundFourfoo, R.id.osevenZwvdm, R.id.ovesselsSinoffe, R.id.wmoabiteSinne};


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.toget_number, menu);

        MenuItem notes = menu.findItem(R.id.menu_notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // Store and video entries appear only when appHelper reports their feature keys enabled;
        // the notes entry is always hidden on this screen.
        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            storeItem.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            videoItem.setVisible(false);
        }
        notes.setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Intent i;

        // Branches that assign i fall through to the single startActivity at the end; the store,
        // video, home and unknown branches return on their own.
        if (id == R.id.menu_fav) {
            i = new Intent(this, FavoritesActivity.class);
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Note menu", "Click", "Favorites");
        } else if (id == R.id.menu_home) {
            i = new Intent(this, DamagedKnees.class);
            if (eventTracker != null) eventTracker.logEvent(appContext, "Note menu", "Click", "Home");
        } else if (id == R.id.menu_high) {
            i = new Intent(this, DestrucTableve.class);
            if (eventTracker != null) eventTracker.logEvent(appContext, "Note menu", "Click", "Marked");
        } else if (id == R.id.menu_store) {
            if (eventTracker != null) eventTracker.logEvent(appContext, "Note menu", "Click", "Store");
            appHelper.openLink(appContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (eventTracker != null) eventTracker.logEvent(appContext, "Note menu", "Click", "Video");
            appHelper.openLink(appContext, "vid");
            return true;
        } else if (id == R.id.menu_feedback) {
            if (eventTracker != null) eventTracker.logEvent(appContext, "Note menu", "Click", "Feedback");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.aendsUzhw)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ygrapesLevite) + ": " + getPackageName());
            // The message/rfc822 type limits the chooser to mail handlers; recipient and subject
            // come from string resources, with the package name appended to the subject.
            emailIntent.setType("message/rfc822");
            i = Intent.createChooser(emailIntent, getResources().getString(R.string.btowersCxqeg));
        } else if (id == R.id.menu_ads) {
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Note menu", "Click", "Remove ads");
            // Returns without opening anything when either of the two string resources it checks
            // is empty.
            if (appContext.getResources().getString(R.string.ozhdnOdsru).equals("") || appContext.getResources().getString(R.string.mhelpThan).equals("")) {
                return true;
            }
            i = new Intent(this, ApostleExample.class);
        } else if (id == R.id.menu_settings) {
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Note menu", "Click", "Settings");
            i = new Intent(this, QfcgmHatita.class);
        } else if (id == android.R.id.home) {
            // Up navigation acts like back and then still passes the item to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        return true;
    }


    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        // Context menus come only from the registered list, so menuInfo is the
        // AdapterContextMenuInfo of the row that was long-pressed or whose menu icon was tapped.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listItemPosition = info.position;


        cursor = cursorAdapter.getCursor();
        // The list has a header view, so cursor rows are one position behind the list.
        cursor.moveToPosition(listItemPosition - 1);

        if ((cursor == null) || (cursor.getCount() == 0)) {
            return super.onContextItemSelected(item);
        }

        LinearLayout verseView = (LinearLayout) info.targetView;
        VerseViewHolder viewHolder = (VerseViewHolder) verseView.getTag();
        final TextView verseNumber = viewHolder.numberView;
        final TextView verseText = viewHolder.textView;
        final TextView verseCommentary = viewHolder.commentView;
        final TextView verseNote = viewHolder.noteView;
        final TextView verseChapter = viewHolder.chapterView;
        final TextView verseBook = viewHolder.bookView;


        // info.id is the adapter's row id, used as the verse key for verseDb and NoteDialog; the
        // note branch needs it to parse as an int.
        String id = String.valueOf(info.id);

        String v_number = String.valueOf(verseNumber.getText());
        // Removes the ":" that getView appended, so "3:" becomes "3" and can be parsed for the
        // image share.
        String chapter = String.valueOf(verseChapter.getText()).replace(":", "");
        String v_text = String.valueOf(verseText.getText());
        String b_name = String.valueOf(verseBook.getText());
        String commentary_text = String.valueOf(verseCommentary.getText());
        String note_text = String.valueOf(verseNote.getText());

        // Three share texts are built up front, one per target format; only the chosen branch uses
        // its text.
        String handleShareFB = appHelper.buildShareText(appContext, "FB", b_name, chapter, v_number, v_text);
        String handleShareOther = appHelper.buildShareText(appContext, "Other", b_name, chapter, v_number, v_text);
        String handleShareWhatsapp = appHelper.buildShareText(appContext, "WA", b_name, chapter, v_number, v_text);

        int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            // The toggleBis result picks one of two messages; the restart then reloads the rows so
            // the italics and the menu title follow the new state.
            if (verseDb.toggleBis(id)) {
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.mreadinStomach)), "SHORT", 1);
            } else {
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ashunammHswg)), "SHORT", 1);
            }
            LoaderManager.getInstance(host).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.khashabnHollow));
            shareIntent.putExtra(Intent.EXTRA_TEXT, handleShareOther);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.xnuzbBalaam)));
            return true;
        } else if (itemId == R.id.share_as_img) {
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Chapter", "Menu", "Share with img");

            int b_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            int chapterCount = verseDb.getChapterCount(b_id);
            Intent intent = new Intent(appContext, RecordeCursing.class);
            intent.putExtra("ChapQuant", chapterCount);
            intent.putExtra("v_text", v_text);
            intent.putExtra("b_name", b_name);
            // Both parses need plain digits in the verse view and in the chapter text after the
            // ":" is removed.
            intent.putExtra("v_number", Integer.parseInt(v_number));
            intent.putExtra("c_number", Integer.parseInt(chapter));
            intent.putExtra("b_id", b_id);
            intent.putExtra("imgBg", appHelper.getBackgroundId(appContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // A distinct action string on each launch keeps two share-image intents from comparing
            // equal.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
            return true;
        } else if (itemId == R.id.whats) {
            // The intent is sent only when appHelper reports the app installed; a missing activity
            // is swallowed, and the item counts as handled either way.
            if (appHelper.isWhatsAppInstalled(appContext)) {
                try {
                    if (eventTracker != null)
                        eventTracker.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, handleShareWhatsapp);
                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
            return true;
        } else if (itemId == R.id.face) {
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Chapter", "Menu", "Facebook");
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(handleShareFB)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            new ShareDialog(this).show(linkContent);
            return true;
        } else if (itemId == R.id.note) {
            // notesChanged makes onDestroy dismiss NoteDialog.
            NoteDialog.INSTANCE.show(appContext, Integer.parseInt(id), 2);
            notesChanged = true;
            return true;
        } else if (itemId == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), handleShareOther);
                clipboard.setPrimaryClip(clip);
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
            }
            return true;

        } else if (itemId == R.id.copycom) {
            // Copies only when the commentary view has text; onCreateContextMenu normally hides
            // this item when it has none.
            if (!commentary_text.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentary_text);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
                }
            }
            return true;

        } else if (itemId == 7777) {
            // "Copy note" item added in onCreateContextMenu
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note_text);
                clipboard.setPrimaryClip(clip);
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
            }
            return true;
        } else if (itemId == R.id.mark) {

            // The cast holds because getView always sets the row background with
            // setBackgroundColor, which installs a ColorDrawable.
            ColorDrawable viewColor = (ColorDrawable) verseView.getBackground();
            int colorId = viewColor.getColor();
            String is_marked = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

            int b_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));


            // The stored mark decides: "0" opens the color sheet with this row's data; any other
            // value clears the mark with toggleMark(id, 0) and fades the row back to the default
            // color over 300 ms.
            if (is_marked.equals("0")) {

                saveVerseAndShowSheet(id, listItemPosition, colorId, v_number, v_text, b_name, Integer.parseInt(chapter), b_id);
            } else {
                verseDb.toggleMark(id, 0);
                appHelper.animateColor(appContext, verseView, colorId, defaultBackground, 300, 0);

                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubouhxUnderg)), "SHORT", 3);


            }

            // Restarted in both cases; in the sheet case this runs before a color is picked, and
            // zkxiMhbz restarts the loader again after its own change.
            LoaderManager.getInstance(host).restartLoader(112, null, this);

            return true;


        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wonder_testi, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copyCommentary = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);


        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;


        LinearLayout verseView = (LinearLayout) info.targetView;
        VerseViewHolder viewHolder = (VerseViewHolder) verseView.getTag();
        final TextView verseCommentary = viewHolder.commentView;
        final TextView verseNote = viewHolder.noteView;


        String id = String.valueOf(info.id);
        String commentary_text = String.valueOf(verseCommentary.getText());
        String note_text = String.valueOf(verseNote.getText());


        // The listen item is always hidden here.
        listen.setVisible(false);

        String option_commentary = getResources().getString(R.string.bfhckoOversee);
        // Copy commentary is hidden when commentary is switched off, or when the row's commentary
        // text is empty or equals the copy confirmation string.
        if (option_commentary.equals("0")) {
            copyCommentary.setVisible(false);
        }
        if (commentary_text.equals("") || (commentary_text.contentEquals(appContext.getResources().getText(R.string.ubehaviEvenin)))) {
            copyCommentary.setVisible(false);
        }
        String option_notes = getResources().getString(R.string.mquickReading);
        // Notes switched off hides the note item; when the row has a note, the item's title
        // changes and a copy-note item with id 7777 at order 9 is added, handled by the 7777
        // branch in onContextItemSelected.
        if (option_notes.equals("0")) {
            note.setVisible(false);
        } else if (!note_text.equals("")) {
            note.setTitle(getResources().getText(R.string.hpaphosAhimel));
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.fhittiteNorex));
        }

        if (appHelper.isWhatsAppInstalled(appContext)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }
        // The favorite title follows the state stored in verseDb, not the row's typeface.
        if (verseDb.isBis(id)) {
            fav.setTitle(getResources().getText(R.string.apefvHmiwc));
        }

        ColorDrawable viewColor = (ColorDrawable) verseView.getBackground();
        int colorId = viewColor.getColor();

        // The mark title follows the row's drawn background: equal to defaultBackground counts as
        // unmarked, any other color as marked.
        if (colorId == defaultBackground) {
            mark.setTitle(getResources().getText(R.string.gworkmanDamas));
        } else {
            mark.setTitle(getResources().getText(R.string.rwbhtqArrow));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The scale is built by string concatenation: step 2 gives "1.2f", parsed as 1.2; steps 0
        // to 9 give 1.0 to 1.9, and step 10 gives "1.10f", that is 1.1.
        String fontSizeStr = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeStr));

        // Clears the "ExtraData" preference each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the queued message so it does not fire while the screen is paused.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Closes the sheet so it does not outlive the visible activity. zkxiMhbz and
        // onDestroy do the same.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }


    /**
     * Click handler for the sheet's buttons, which pass only the clicked View; all verse data
     * comes from the preferences written by saveVerseAndShowSheet, with defaults such as id "1"
     * and position 0 if nothing was stored.
     */
    public void zkxiMhbz(View v) {
        // The sheet is closed first, whichever button was pressed.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        String id = prefs.getString("ver_id_color", "1");
        String v_number = prefs.getString("fthundFourfoober", "1");
        String v_text = prefs.getString("ver_text", "");
        String b_name = prefs.getString("ver_nombre_libro", "");
        int pos = prefs.getInt("ver_position_color", 0);
        int prior_color = prefs.getInt("ver_prior_color", defaultBackground);
        int ch_no = prefs.getInt("ver_capitulo", 0);
        int b_id = prefs.getInt("ver_id_libro", 0);

        String colorName = "";
        boolean error = true;
        int viewId = v.getId();
        // Looks up the on-screen row by the stored list position, which counts the header row.
        View instance = appHelper.findViewAt(pos, verseList);

        String handleShareOther = appHelper.buildShareText(appContext, "Other", b_name, String.valueOf(ch_no), v_number, v_text);

        // Each color button stores that color's mark id through toggleMark and clears error only
        // when the call reports success; colorName stays empty for the non-color buttons.
        if (viewId == R.id.gray) {
            colorName = "SoftGray";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName))) {
                error = false;
            }
        } else if (viewId == R.id.blue) {
            colorName = "SoftBlue";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName))) {
                error = false;
            }
        } else if (viewId == R.id.pink) {
            colorName = "SoftPink";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName))) {
                error = false;
            }
        } else if (viewId == R.id.skyblue) {
            colorName = "SoftSkyblue";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName))) {
                error = false;
            }
        } else if (viewId == R.id.marineblue) {
            colorName = "SoftMarineblue";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName))) {
                error = false;
            }
        } else if (viewId == R.id.yellow) {
            colorName = "SoftYellow";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName))) {
                error = false;
            }
        } else if (viewId == R.id.orange) {
            colorName = "SoftOrange";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName)))
                error = false;
        } else if (viewId == R.id.violet) {
            colorName = "SoftViolet";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName)))
                error = false;
        } else if (viewId == R.id.green) {
            colorName = "SoftGreen";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName)))
                error = false;
        } else if (viewId == R.id.brown) {
            colorName = "SoftBrown";
            if (verseDb.toggleMark(id, appHelper.getColorId(colorName))) {
                error = false;
            }
        } else if (viewId == R.id.ozarehBits) {
            // Favorites logic
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            if (verseDb.toggleBis(id)) {
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.mreadinStomach)), "SHORT", 1);
            } else {
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ashunammHswg)), "SHORT", 1);
            }
        } else if (viewId == R.id.iceifStems) {
            // Save note logic
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            // Same note dialog call as the context menu, with the stored id parsed as an int.
            NoteDialog.INSTANCE.show(appContext, Integer.parseInt(id), 2);
            notesChanged = true;
        } else if (viewId == R.id.wehyaRwtqh) {
            // Copy to clipboard logic
            if (eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // The sheet copies only the raw verse text, while the context menu copy uses the
                // formatted share text.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), v_text);
                clipboard.setPrimaryClip(clip);
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
            }
        } else if (viewId == R.id.kbirdPosit) {
            // Share logic
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Chapter", "Menu", "Share");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.khashabnHollow));
            shareIntent.putExtra(Intent.EXTRA_TEXT, handleShareOther);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.xnuzbBalaam)));
        } else if (viewId == R.id.zctdMoon) {
            // Share as image logic
            if (eventTracker != null)
                eventTracker.logEvent(appContext, "Chapter", "Menu", "Share as img");
            // Uses the stored chapter number directly, whereas the context menu parses it from the
            // row view.
            int chapterCount = verseDb.getChapterCount(b_id);
            Intent intent = new Intent(appContext, RecordeCursing.class);
            intent.putExtra("ChapQuant", chapterCount);
            intent.putExtra("v_text", v_text);
            intent.putExtra("b_name", b_name);
            intent.putExtra("v_number", Integer.parseInt(v_number));
            intent.putExtra("c_number", ch_no);
            intent.putExtra("b_id", b_id);
            intent.putExtra("imgBg", appHelper.getBackgroundId(appContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }


        // Only the color buttons animate the verse row
        if (!colorName.equals("")) {
            // On success the row fades from its prior color to the new one over 300 ms and a
            // message is shown; on failure it fades from the new color back to the prior one.
            if (!error) {
                int int_color = appHelper.getBackgroundColor(appContext, colorName);
                appHelper.animateColor(appContext, instance, prior_color, int_color, 300, 0);
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                int int_color = appHelper.getBackgroundColor(appContext, colorName);
                appHelper.animateColor(appContext, instance, int_color, prior_color, 300, 0);
            }
        }
        v.setSelected(true);
        // Every sheet button ends by re-querying the notes, so the list reflects any change made
        // above.
        LoaderManager.getInstance(host).restartLoader(112, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Detaches the adapter first; the cursor field closed next may still point at the cursor
        // the adapter held.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (verseHolder != null) {
            verseHolder = null;
        }

        // NoteDialog is dismissed only if it was opened on this screen.
        if (notesChanged) {
            NoteDialog.INSTANCE.dismiss();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }


    /**
     * Handler that overrides no message handling and only runs the posted message Runnable; it is
     * created during field initialization, so it uses the Looper of the thread that builds the
     * activity.
     */
    private static class WeakHandler extends Handler {


        public WeakHandler(NotesActivity activity) {
            new WeakReference<>(activity);

        }
    }

}
