/*
 * Shows the verses returned by the provider's favoritesUri in a list. A CursorLoader with id 112
 * loads them, and an anonymous VerseCursorAdapter binds them: its getView colors each row by its
 * mark and adds commentary and note text when their resource flags are "1". A long press on a row,
 * or a tap on its menu icon, opens a context menu that toggles favorite or mark state, shares,
 * copies, opens the note editor or starts the image screen; the favorite and mark actions restart
 * loader 112 so the list is queried again. Marking an unmarked verse goes through a bottom sheet:
 * showMarkSheet saves the verse's details in SharedPreferences, and zkxiMhbz, which receives only
 * the clicked View, reads them back. The cursor field, the last bound holder and the sheet are
 * shared across these callbacks and released in onPause and onDestroy.
 */
package easy.to.read.bible.offline.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;

import dialog.NoteDialog;

import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.raspnjehoad.ApostleExample;
import easy.to.read.bible.offline.raspnjehoad.DestrucTableve;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;
import easy.to.read.bible.offline.vjbpnrd.StrongLearne;

/**
 * The activity is its own loader callback for loader 112; LoaderManager delivers onCreateLoader,
 * onLoadFinished and onLoaderReset to it on the main thread.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Holder of the row most recently bound in getView; it is overwritten on every bind and set to
     * null in onDestroy.
     */
    private VerseCursorAdapter.VerseViewHolder holder;
    private TextView head_text;
    private ListView verseList;
    private VerseCursorAdapter adapter;
    /**
     * Shared cursor reference: getView and onContextItemSelected reassign it to the adapter's
     * current cursor, onContextItemSelected moves it to the chosen row, and onDestroy closes
     * whatever it last held.
     */
    private Cursor cursor;
    /**
     * Background of unmarked rows, read from resources in onCreate; onCreateContextMenu compares a
     * row's background color against it to choose the mark item's title.
     */
    private int defaultColor;
    /**
     * Overlay holding the loading spinner; it is added over the content root in onCreate and made
     * invisible when a load finishes.
     */
    private RelativeLayout vista;
    private ViewGroup sceneRoot;
    private BottomSheetDialog bottomSheet;
    /**
     * Parallel arrays for the adapter: the i-th column is copied into the view with the i-th id,
     * and getView then reads those texts back from the holder's views to decorate the row.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.mlordsCanaani,  R.id.fthundFourfoo, R.id.osevenZwvdm};
    private AppCompatActivity host;
    /**
     * fontSize is read from prefs in onCreate and turned into a font scale in onResume;
     * scrollPosition comes from the Ver extra, and 0 means no scroll.
     */
    private int fontSize, scrollPosition;
    /**
     * Only ever set to true, once a note editor has been opened from either menu.
     */
    private boolean notesChanged;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saviour_myself);
        MarkedDaughte.impressionCount = 0;
        host = this;
        appHelper.applyWindowStyle(appContext, getWindow());
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            // The custom view replaces the hidden default title, and head_text points into it; it
            // exists only when there is an action bar.
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent, so the action bar supplies the layout params when
            // setCustomView attaches it.
            @SuppressLint("InflateParams") View customNav = inflater.inflate(R.layout.giving_stori, null);
            head_text = customNav.findViewById(R.id.vgettinOjrvf);
            ab.setCustomView(customNav);
            ab.setDisplayShowCustomEnabled(true);
        }
        if(eventTracker != null) eventTracker.logScreenView(this, "Favorites");
        head_text.setText(getResources().getString(R.string.hnxtMoab));

        // The default size is a string resource parsed as an int, so that resource must hold plain
        // digits or parseInt throws NumberFormatException.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ogenerBethl)));
        // This is read before the adapter is created, because getView passes it to
        // formatText.
        MarkedDaughte.lastShownVerse = prefs.getString("dfeetHoshea", "DEFAULT");

        // forceLoad makes the loader query straight away. Every later restartLoader call in this
        // class uses the same id 112, so it replaces this query instead of adding a second one.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        defaultColor = getResources().getColor(R.color.fcookinSnakebi);

        // The content root is the parent of the loading overlay and the anchor passed to every
        // showMessage call.
        sceneRoot = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        // getInt yields 0 for a missing key, which the check at the end of onCreate treats as no
        // scroll.
        if(extras != null) scrollPosition = extras.getInt("Ver");
        verseList = findViewById(R.id.hsurprisNethani);
        // Single choice mode lets a row that was set selected stay highlighted.
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The overlay is filled with the background color and covers the whole content, so only
        // the centered spinner shows until onLoadFinished hides it.
        vista = new RelativeLayout(this);
        vista.setBackgroundColor(getResources().getColor(R.color.fcookinSnakebi));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // setEmptyView only toggles the spinner's visibility as the adapter empties or fills; the
        // spinner is put on screen by adding it to vista below.
        verseList.setEmptyView(progressBar);
        // RelativeLayout.LayoutParams takes raw pixels, so the spinner is 100 by 100 px whatever
        // the density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        vista.addView(progressBar, params);
        sceneRoot.addView(vista);

        // Header row repeating the screen title. Because it is a header, every list position is
        // one more than its cursor row: position 1 is cursor row 0.
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.hnxtMoab));
        int sizeSP = 34;
        textView.setTextSize(sizeSP);
        textView.setTextColor(getResources().getColor(R.color.bsometimFjtvg));
        int paddingDP = 15;
        // 15dp is converted to pixels for the start, top and bottom padding; the end side gets
        // none.
        textView.setPadding(appHelper.dpToPx(appContext, paddingDP), appHelper.dpToPx(appContext, paddingDP), 0,
                appHelper.dpToPx(appContext, paddingDP));
        textView.setGravity(Gravity.START);
        // A freshly created TextView normally has no layout params, so the else branch supplies
        // them. Either way the header ends up with AbsListView params of full width and wrapped
        // height.
        AbsListView.LayoutParams headerParams =
                (AbsListView.LayoutParams) textView.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            headerParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        textView.setLayoutParams(headerParams);
        // Passing false makes the header unselectable. It is added before setAdapter, which older
        // Android versions require for header views.
        verseList.addHeaderView(textView, null, false);
        // Created with a null cursor; onLoadFinished swaps in the loaded one. getView lets the
        // superclass bind the columns, then reads the bound texts back from the row to style it
        // and attach listeners.
        adapter = new VerseCursorAdapter(this, R.layout.destru_rivers, null, fromColumns, toViews, 0, 0) {
            @SuppressLint("SetTextI18n")
            @Override
            public View getView (int position, View convertView, ViewGroup parent){
                // Refreshed on every bind, so that onContextItemSelected and onDestroy work with
                // the adapter's current cursor rather than an older one.
                FavoritesActivity.this.cursor = getCursor();
                // The superclass creates or reuses the row and binds fromColumns into it; the
                // row's tag must be a VerseViewHolder for the cast below.
                View row = super.getView(position, convertView, parent);
                FavoritesActivity.this.holder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
                TextView tv_texto = FavoritesActivity.this.holder.textView;
                TextView tv_numero = FavoritesActivity.this.holder.numberView;
                TextView tv_capitulo = FavoritesActivity.this.holder.chapterView;
                TextView tv_ref = FavoritesActivity.this.holder.bookView;
                TextView tv_comment = FavoritesActivity.this.holder.commentView;
                TextView tv_note = FavoritesActivity.this.holder.noteView;
                ImageView im_menu = FavoritesActivity.this.holder.menuButton;
                ImageView im_like = FavoritesActivity.this.holder.shareButton;
                // Chapter and verse numbers are read as they were bound from the cursor, before
                // the chapter view gets its colon; both must be plain integers or parseInt throws.
                String capNum = tv_capitulo.getText().toString();
                String verNum = tv_numero.getText().toString();
                // formatText gets the raw verse text and the value stored under dfeetHoshea; its
                // result is rendered as HTML when it is set back on the view.
                String verseText = FavoritesActivity.this.appHelper.formatText(tv_texto.getText().toString(),
                        MarkedDaughte.lastShownVerse);
                // The mark column holds a color id as text, and 0 means unmarked. The libro column
                // identifies the book.
                String color_id = FavoritesActivity.this.cursor.getString(
                        FavoritesActivity.this.cursor.getColumnIndexOrThrow("mark"));
                int capInt = Integer.parseInt(capNum);
                int verInt = Integer.parseInt(verNum);
                int libNum = Integer.parseInt(FavoritesActivity.this.cursor.getString(
                        FavoritesActivity.this.cursor.getColumnIndexOrThrow("libro")));
                // The same libro value yields a book number, used for the commentary and note
                // lookups, and a book name, used for display and sharing.
                int book_num = FavoritesActivity.this.verseDb.getBookNumber(libNum);
                String book_name = FavoritesActivity.this.verseDb.getBookName(libNum);
                tv_texto.setText(Html.fromHtml(verseText));
                tv_ref.setText(book_name);
                // Adds a colon after the chapter, so 3 becomes 3:; onContextItemSelected strips it
                // again before parsing the chapter.
                tv_capitulo.setText(String.format("%s:", capNum));
                int color_num = Integer.parseInt(color_id);
                // A marked row takes the background of its mark color. Its icon and text colors
                // are changed only when the modType preference is 2.
                if (!color_id.equals("0")){
                    row.setBackgroundColor(FavoritesActivity.this.appHelper.getBackgroundColor(FavoritesActivity.this.appContext,
                            FavoritesActivity.this.appHelper.getMarkColor(color_num)));
                    if(FavoritesActivity.this.prefs.getInt("modType", 1) == 2){
                        im_like.setColorFilter(FavoritesActivity.this.appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                        im_menu.setColorFilter(FavoritesActivity.this.appContext.getResources().getColor(R.color.haidAkyt));
                        tv_capitulo.setTextColor(FavoritesActivity.this.appContext.getResources().getColor(R.color.haidAkyt));
                        tv_numero.setTextColor(FavoritesActivity.this.appContext.getResources().getColor(R.color.haidAkyt));
                        tv_ref.setTextColor(FavoritesActivity.this.appContext.getResources().getColor(R.color.haidAkyt));
                    }
                }else {
                    // Unmarked rows get the default background and all icon and text colors reset
                    // to their default resources.
                    row.setBackgroundColor(FavoritesActivity.this.defaultColor);
                    im_like.setColorFilter(FavoritesActivity.this.appContext.getResources().getColor(R.color.damountUwm));
                    im_menu.setColorFilter(FavoritesActivity.this.appContext.getResources().getColor(R.color.bsometimFjtvg));
                    tv_capitulo.setTextColor(FavoritesActivity.this.appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                    tv_numero.setTextColor(FavoritesActivity.this.appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                    tv_ref.setTextColor(FavoritesActivity.this.appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                }
                String comm_text;
                // Because of &&, the commentary query runs only when the flag resource is 1. A
                // null result from getCommentary hides the view as well.
                if(getResources().getString(R.string.bfhckoOversee).equals("1")
                        && (comm_text = FavoritesActivity.this.verseDb.getCommentary(book_num, capInt, verInt)) != null){
                    tv_comment.setVisibility(View.VISIBLE);
                    tv_comment.setText(Html.fromHtml(comm_text));
                }else {
                    tv_comment.setVisibility(View.GONE);
                    // The text is cleared as well as hidden because onCreateContextMenu reads it
                    // from the row to decide whether to offer copying a comment.
                    tv_comment.setText("");
                }
                String note_text;
                if(getResources().getString(R.string.mquickReading).equals("1")
                        && (note_text = FavoritesActivity.this.verseDb.getNote(book_num, capInt, verInt)) != null){
                    tv_note.setVisibility(View.VISIBLE);
                    // Only the text before the first | is shown; split takes a regex, so the bar
                    // must be escaped. For example, a stored a|b shows a.
                    tv_note.setText(note_text.split("\\|")[0]);
                }else {
                    tv_note.setVisibility(View.GONE);
                    // Cleared too, for the same reason as the comment: a recycled row must not offer
                    // "Edit note" for a verse without a note.
                    tv_note.setText("");
                }

                // Listeners are attached again on every bind and capture this row's values. A tap
                // opens the verse in the reader with its name, chapter, libro value, verse and the
                // book's chapter count.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FavoritesActivity.this.appHelper.openVerse(FavoritesActivity.this.appContext, book_name, capInt, libNum,
                                verInt, FavoritesActivity.this.verseDb.getChapterCount(libNum), 0);
                    }
                });

                // The menu icon opens the context menu from the icon view, offering the same
                // actions as a long press on the row.
                im_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FavoritesActivity.this.openContextMenu(v);
                    }
                });

                // The share icon builds the FB share text from this row and shows ShareDialog with
                // it as the quote and the app's store page as the link.
                im_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String verseShare = FavoritesActivity.this.appHelper.buildShareText(FavoritesActivity.this.appContext,
                                "FB", book_name, capNum, verNum, verseText);
                        if (FavoritesActivity.this.eventTracker != null) {
                            FavoritesActivity.this.eventTracker.logEvent(FavoritesActivity.this.appContext, "Verse", "Menu",
                                    "Facebook");
                        }
                        // The link carries the package name twice: once as the store id and once
                        // as the referrer term.
                        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(verseShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                        + getPackageName())).build();
                        ShareDialog shareDialog = new ShareDialog(FavoritesActivity.this);
                        shareDialog.show(content);
                    }
                });
                return row;
            }
        };
        verseList.setAdapter(adapter);
        // Registering the list makes a long press call onCreateContextMenu with an
        // AdapterContextMenuInfo for the pressed row.
        registerForContextMenu(verseList);
        // A tap on the list item selects its view and restarts loader 112, so the list is queried
        // again.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                LoaderManager.getInstance(host).restartLoader(112, null, FavoritesActivity.this);
            }
        });
        // Posted so that setSelection runs after the list has been laid out with its adapter. The
        // position counts the header as 0.
        if (scrollPosition != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(scrollPosition);
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Only defers to the base class.
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows dividers between the menu's item groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.toget_number, menu);
        MenuItem mn_fav = menu.findItem(R.id.menu_fav);
        MenuItem mn_store = menu.findItem(R.id.menu_store);
        MenuItem mn_video = menu.findItem(R.id.menu_video);
        // The store and video items stay visible only when isFeatureEnabled reports their feature
        // keys.
        if(!appHelper.isFeatureEnabled(appContext, "str"))  mn_store.setVisible(false);
        if(!appHelper.isFeatureEnabled(appContext, "vid"))  mn_video.setVisible(false);
        // menu_fav is always hidden here, whatever the feature checks return.
        mn_fav.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        // Each branch logs a Fav menu click when eventTracker exists and returns true to consume
        // the item.
        if (id == R.id.menu_home) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Fav menu", "Click", "Home");
            intent = new Intent(this, DamagedKnees.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_settings) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Fav menu", "Click", "Settings");
            intent = new Intent(this, QfcgmHatita.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_high) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Fav menu", "Click", "Marked");
            intent = new Intent(this, DestrucTableve.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_notes) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Fav menu", "Click", "Notes");
            intent = new Intent(this, NotesActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_store) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Fav menu", "Click", "Store");
            appHelper.openLink(appContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Fav menu", "Click", "Video");
            appHelper.openLink(appContext, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Fav menu", "Click", "Remove ads");
            // When either of the two configured strings is empty, the item is consumed without
            // opening anything.
            if(appContext.getResources().getString(R.string.ozhdnOdsru).equals("")||
                    appContext.getResources().getString(R.string.mhelpThan).equals("")) return true;
            intent = new Intent(this, ApostleExample.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_feedback) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Fav menu", "Click", "Feedback");
            // Feedback goes through ACTION_SEND with the receiver address as an array, as
            // EXTRA_EMAIL expects, and with the package name in the subject.
            Intent send = new Intent(Intent.ACTION_SEND);
            String[] receiver = {
                    getResources().getString(R.string.aendsUzhw)
            };
            send.putExtra(Intent.EXTRA_EMAIL,
                    receiver);
            send.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.ygrapesLevite) + ": " + getPackageName());
            // The message/rfc822 type limits the chooser to apps that handle mail.
            send.setType("message/rfc822");
            Intent feed_intent = Intent.createChooser(send, getResources().getString(R.string.btowersCxqeg));
            startActivity(feed_intent);
            return true;
        } else if (id == android.R.id.home) {  // Handle the Up button
            // The Up button goes through onBackPressed, and the base handler's result is still
            // returned.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the row menu from the state of the pressed row's views instead of querying the
        // database for the comment and note text.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wonder_testi, menu);
        MenuItem etLike = menu.findItem(R.id.fav);
        MenuItem etMark = menu.findItem(R.id.mark);
        MenuItem etWa = menu.findItem(R.id.whats);
        MenuItem etNote = menu.findItem(R.id.note);
        MenuItem etComment = menu.findItem(R.id.copycom);
        MenuItem etListen = menu.findItem(R.id.listen);
        // info.id is the adapter's id for the pressed row, which this class uses as the verse id
        // for every database call.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row layout's root must be a LinearLayout whose tag is a
        // VerseCursorAdapter.VerseViewHolder.
        LinearLayout row = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
        TextView vcom = viewHolder.commentView;
        TextView vnote = viewHolder.noteView;
        String verID = String.valueOf(info.id);
        String comment = String.valueOf(vcom.getText());
        String note = String.valueOf(vnote.getText());
        // The listen item is always hidden on this screen.
        etListen.setVisible(false);
        // The copy-comment item is hidden when commentary is off by flag, when the row shows no
        // comment, or when the row shows the ubehaviEvenin text.
        if(getResources().getString(R.string.bfhckoOversee).equals("0")){
            etComment.setVisible(false);
        }
        if (comment.equals("") || comment.contentEquals(appContext.getResources().getText(R.string.ubehaviEvenin))){
            etComment.setVisible(false);
        }
        // The note item is hidden when notes are off. When the row shows a real note, the item is
        // retitled and an extra copy item with id 7777 is added.
        if (getResources().getString(R.string.mquickReading).equals("0")){
            etNote.setVisible(false);
        }else if (!note.equals("") && !note.contentEquals(appContext.getResources().getText(R.string.ylivesPaymen))){
            etNote.setTitle(getResources().getText(R.string.hpaphosAhimel));
            // 7777: item that copies the verse note, handled in onContextItemSelected
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.fhittiteNorex));
        }
        // The share item for the installed-app check stays visible only when isWhatsAppInstalled
        // returns true.
        etWa.setVisible(appHelper.isWhatsAppInstalled(appContext));
        // The favorite item's title changes when isBis reports the verse.
        if(verseDb.isBis(verID)){
            etLike.setTitle(getResources().getText(R.string.apefvHmiwc));
        }
        // getView set the background with setBackgroundColor, so it can be read back as a
        // ColorDrawable. The title depends on whether its color equals defaultColor.
        ColorDrawable backgroundColor = (ColorDrawable) row.getBackground();
        int color_code = backgroundColor.getColor();
        if (color_code == defaultColor){
            etMark.setTitle(getResources().getText(R.string.gworkmanDamas));
        }else {
            etMark.setTitle(getResources().getText(R.string.rwbhtqArrow));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The same header offset applies here: list position 1 is cursor row 0, so the cursor
        // moves to pos-1 before the libro and mark columns are read.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(pos-1);
        if (cursor.getCount() != 0 &&  cursor != null){
            LinearLayout row = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder viewHolder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
            TextView vnumber = viewHolder.numberView;
            TextView vtext = viewHolder.textView;
            TextView vcom = viewHolder.commentView;
            TextView vnote = viewHolder.noteView;
            TextView vchap = viewHolder.chapterView;
            String verID = String.valueOf(info.id);
            String verseNum = String.valueOf(vnumber.getText());
            // The colon added in getView is stripped so that capNum parses, for example 3: becomes
            // 3.
            String capNum = String.valueOf(vchap.getText()).replace(":", "");
            String verText = String.valueOf(vtext.getText());
            String book_name = String.valueOf(viewHolder.bookView.getText());
            String comm = String.valueOf(vcom.getText());
            String note_text = String.valueOf(vnote.getText());
            // All three share texts are built before dispatch; each branch uses at most one of
            // them.
            String FbShare = appHelper.buildShareText(appContext, "FB", book_name, capNum, verseNum, verText);
            String OtherShare = appHelper.buildShareText(appContext, "Other", book_name, capNum, verseNum, verText);
            String WaShare = appHelper.buildShareText(appContext, "WA", book_name, capNum, verseNum, verText);
            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                // toggleBis's result picks the message to show; the restart afterwards queries the
                // list again.
                if(verseDb.toggleBis(verID)) {
                    appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.mreadinStomach)),
                            "SHORT", 1);
                }else{
                    appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.ashunammHswg)),
                            "SHORT", 1);
                }
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            }else if (itemId == R.id.share) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.khashabnHollow));
                sendIntent.putExtra(Intent.EXTRA_TEXT, OtherShare);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.xnuzbBalaam)));
                return true;
            } else if (itemId == R.id.whats) {
                // The install check is repeated here, and ActivityNotFoundException is ignored, so
                // a missing target app just closes the menu.
                if (appHelper.isWhatsAppInstalled(appContext)){
                    try {
                        if(eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, WaShare);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            } else if (itemId == R.id.face) {
                if(eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Menu", "Facebook");
                ShareLinkContent cont = new ShareLinkContent.Builder().setQuote(FbShare)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                + getPackageName())).build();
                ShareDialog sd = new ShareDialog(this);
                sd.show(cont);
                return true;
            }else if (itemId == R.id.note) {
                // notesChanged is set so that onDestroy dismisses NoteDialog.
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verID), 1);
                notesChanged = true;
                return true;
            } else if (itemId == R.id.copy) {
                // The verse is copied in its Other share format, not as the bare text; the
                // confirmation uses the ubehaviEvenin string.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), OtherShare);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.ubehaviEvenin)),
                            "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.copycom) {
                // Copying commentary does nothing when the row shows no comment.
                if (!comm.equals("")){
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comm);
                        clipboard.setPrimaryClip(clip);
                        appHelper.showMessage(appContext, sceneRoot,
                                String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
                    }
                }
                return true;
            } else if (itemId == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note_text);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.ubehaviEvenin)),
                            "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.share_as_img) {
                if(eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Menu", "Share with img");
                // The book id comes from the cursor, which was moved to pos-1 above; the name,
                // verse and chapter come from the row's views.
                int bookNum = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                Intent intent = new Intent(appContext, RecordeCursing.class);
                intent.putExtra("ChapQuant", verseDb.getChapterCount(bookNum));
                intent.putExtra("v_text", verText);
                intent.putExtra("b_name", book_name);
                intent.putExtra("v_number", Integer.parseInt(verseNum));
                intent.putExtra("c_number", Integer.parseInt(capNum));
                intent.putExtra("b_id", bookNum);
                intent.putExtra("imgBg", appHelper.getBackgroundId(appContext));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // The current time gives each launch a distinct action string.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }else if (itemId == R.id.mark) {
                // A mark of 0 opens the color sheet. Any other mark is cleared with
                // toggleMark(verID, 0), and the row animates from its current color back to
                // defaultColor with a duration argument of 300.
                ColorDrawable backgroundColor = (ColorDrawable) row.getBackground();
                int priorColor = backgroundColor.getColor();
                String color_id = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                if(color_id.equals("0")) {
                    showMarkSheet(verID, pos, priorColor, verseNum, verText, book_name, Integer.parseInt(capNum),
                            bookId);
                }else {
                    verseDb.toggleMark(verID, 0);
                    appHelper.animateColor(appContext, row, priorColor, defaultColor, 300, 0);
                    appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.ubouhxUnderg)),
                            "SHORT", 3);
                }
                // Restarts loader 112 in both cases, so the rows are bound again from fresh mark
                // values.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    // Remembers the chosen verse and opens the bottom sheet with the mark colors and actions
    public void showMarkSheet(final String verseId, final int position, final int priorColor, final String verse_num,
                              final String verse_text, final String book_name, final int chapNum, final int bookNum) {
        // The sheet is built on the UI thread, whichever thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // zkxiMhbz receives only the clicked View, so the chosen verse travels through
                // these preference keys and is read back there. apply writes them in memory at
                // once, before any button can be pressed.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapNum);
                editor.putInt("ver_id_libro", bookNum);
                editor.putString("fthundFourfoober", verse_num);
                editor.putString("ver_text", verse_text);
                editor.putString("ver_nombre_libro", book_name);
                editor.apply();
                // The sheet layout depends on the platform level, with one layout from Lollipop on
                // and another below it.
                final int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.scribe_father : R.layout.rushing_israel;
                @SuppressLint("InflateParams") final View bottomSheetView = getLayoutInflater().inflate(layout, null);
                // A new dialog replaces the field on each call; onPause and onDestroy dismiss and
                // drop it.
                bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
                bottomSheet.setContentView(bottomSheetView);
                // The sheet is not shown over an activity that is finishing, so no dialog is
                // attached to a closing window.
                if (host != null && !host.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // swapCursor(null) detaches the cursor from the adapter without closing it, so the cursor
        // field is closed separately afterwards.
        if(adapter != null) adapter.swapCursor(null);
        if(cursor != null) cursor.close();
        // Clearing the adapter lets the list stop referring to the adapter and its rows.
        if(verseList != null) verseList.setAdapter(null);
        if (holder != null) {
            holder = null;
        }
        // Note edits from either menu set notesChanged, so an editor still open is dismissed here.
        if (notesChanged) NoteDialog.INSTANCE.dismiss();
        // A sheet still open at destruction is dismissed and cancelled, and the field is cleared.
        if(bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet is closed whenever the activity leaves the foreground; the saved preference
        // keys stay, so a later sheet overwrites them.
        if(bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is built as text, appending the stored digits after 1. (the f suffix is
        // accepted by parseFloat): 5 gives 1.5, and 12 gives 1.12.
        String decimalValue = "1."+ fontSize +"f";
        float dec_float = Float.parseFloat(decimalValue);
        appHelper.applyFontScale(this, getResources().getConfiguration(), dec_float);
        // Clears the ExtraData preference each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The content uri comes from the StrongLearne singleton.
        StrongLearne cp = StrongLearne.getInstance();
        Uri uri = cp.favoritesUri;
        // No projection, selection, arguments or sort order, so the loader gets all columns and
        // rows the provider returns for this uri.
        return new CursorLoader(
                appContext,
                uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor c) {
        // The overlay is hidden even when the cursor is null or closed, so a failed load leaves an
        // empty list rather than the spinner.
        vista.setVisibility(View.INVISIBLE);
        if(c != null && !c.isClosed()){
            // swapCursor installs the new cursor and returns the old one without closing it.
            adapter.swapCursor(c);
            // An empty result shows a long message and leaves the list with only its header.
            if (c.getCount() == 0){
                appHelper.showMessage(appContext, sceneRoot,
                        String.valueOf(getResources().getText(R.string.cajyimAthal)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if(adapter != null) {
            // On reset the adapter gives up its cursor, and the returned cursor is closed here.
            Cursor oldCursor = adapter.swapCursor(null);
            if(oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    // Handles clicks on the color and action buttons of the mark bottom sheet
    @SuppressLint("NonConstantResourceId")
    public void zkxiMhbz(View v) {
        // The sheet is closed before anything else, so every button, color or action, dismisses
        // it.
        if(bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        final int priorColor;
        int color_to_mark;
        // Reads back what showMarkSheet saved. The defaults apply only when no sheet was opened
        // before, with verse id 1 and position 0.
        String verse_id = prefs.getString("ver_id_color", "1");
        String verse_num = prefs.getString("fthundFourfoober","1");
        String verse_text = prefs.getString("ver_text","");
        String book_name = prefs.getString("ver_nombre_libro","");
        int position_color = prefs.getInt("ver_position_color", 0);
        priorColor = prefs.getInt("ver_prior_color", defaultColor);
        int chapNum = prefs.getInt("ver_capitulo", 0);
        int bookNum = prefs.getInt("ver_id_libro", 0);
        // appHelper looks up the row view for the saved list position, which counts the header;
        // that view is animated below.
        View row = appHelper.findViewAt(position_color, verseList);
        String share_text = appHelper.buildShareText(appContext, "Other", book_name, String.valueOf(chapNum), verse_num, verse_text);
        int id = v.getId();
        // Each color branch works the same way: when toggleMark returns true, the row animates
        // from priorColor to that color and a message appears; otherwise it animates from the
        // color back to priorColor.
        if (id == R.id.gray){
            color_to_mark = appHelper.getColorId("SoftGray");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftGray"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftGray"),priorColor, 300, 0);
            }
        }else if (id == R.id.blue){
            color_to_mark = appHelper.getColorId("SoftBlue");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftBlue"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftBlue"), priorColor, 300, 0);
            }
        }else if (id == R.id.pink){
            color_to_mark = appHelper.getColorId("SoftPink");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftPink"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftPink"), priorColor, 300, 0);
            }
        }else if (id == R.id.skyblue){
            color_to_mark = appHelper.getColorId("SoftSkyblue");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftSkyblue"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftSkyblue"), priorColor, 300, 0);
            }
        }else if (id == R.id.marineblue){
            color_to_mark = appHelper.getColorId("SoftMarineblue");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftMarineblue"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftMarineblue"), priorColor, 300, 0);
            }
        }else if (id == R.id.yellow){
            color_to_mark = appHelper.getColorId("SoftYellow");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftYellow"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftYellow"), priorColor, 300, 0);
            }
        }else if (id == R.id.orange){
            color_to_mark = appHelper.getColorId("SoftOrange");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftOrange"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftOrange"), priorColor, 300, 0);
            }
        }else if (id == R.id.violet){
            color_to_mark = appHelper.getColorId("SoftViolet");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftViolet"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftViolet"), priorColor, 300, 0);
            }
        }else if (id == R.id.green)
        {
            color_to_mark = appHelper.getColorId("SoftGreen");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftGreen"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftGreen"), priorColor, 300, 0);
            }
        }else if (id == R.id.brown){
            color_to_mark = appHelper.getColorId("SoftBrown");
            if (verseDb.toggleMark(verse_id, color_to_mark)) {
                appHelper.animateColor(appContext, row, priorColor, appHelper.getBackgroundColor(appContext, "SoftBrown"), 300, 0);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            } else {
                appHelper.animateColor(appContext, row, appHelper.getBackgroundColor(appContext, "SoftBrown"), priorColor, 300, 0);
            }
        }else if (id == R.id.ozarehBits) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            // Toggles the favorite state and shows one of two messages depending on the result.
            if(verseDb.toggleBis(verse_id)){
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.mreadinStomach)), "SHORT", 1);
            }else {
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.ashunammHswg)), "SHORT", 1);
            }
        }else if (id == R.id.iceifStems) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            // Opens the note editor for the saved verse id, which must be a plain integer or
            // parseInt throws.
            NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verse_id), 1);
            notesChanged = true;
        }else if (id == R.id.wehyaRwtqh) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Menu", "Copy");
            // Copies the bare verse text, unlike the context menu's copy, which uses the Other
            // share format.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verse_text);
                clipboard.setPrimaryClip(clip);
                appHelper.showMessage(appContext, sceneRoot, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
            }
        }else if (id == R.id.kbirdPosit) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Menu", "Share");
            // Shares the Other format text built above from the saved book, chapter and verse.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.khashabnHollow));
            sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.xnuzbBalaam)));
        }else if (id == R.id.zctdMoon) {
            if(eventTracker != null) eventTracker.logEvent(appContext, "Chapter", "Menu", "Share as img");
            // Same extras as the context menu's image share, but the chapter and book come from
            // preferences instead of the cursor.
            Intent intent = new Intent(appContext, RecordeCursing.class);
            intent.putExtra("ChapQuant", verseDb.getChapterCount(bookNum));
            intent.putExtra("v_text", verse_text);
            intent.putExtra("b_name", book_name);
            intent.putExtra("v_number", Integer.parseInt(verse_num));
            intent.putExtra("c_number", chapNum);
            intent.putExtra("b_id", bookNum);
            intent.putExtra("imgBg", appHelper.getBackgroundId(appContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }
        // After every button, including the actions that leave the mark alone, the clicked view is
        // selected and loader 112 reloads the list.
        v.setSelected(true);
        LoaderManager.getInstance(host).restartLoader(112, null, this);
    }

    @Override
    public void onBackPressed(){
        // Only defers to the base back handling, which the Up button also reaches through
        // onOptionsItemSelected.
        super.onBackPressed();
    }
}
