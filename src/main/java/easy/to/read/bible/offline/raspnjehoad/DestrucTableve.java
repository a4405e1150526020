/*
 * Shows a list of marked verses loaded through a CursorLoader from the URI held in verseUri, and
 * lets the user act on each verse. onCreate builds the action bar, a full-screen progress overlay,
 * a non-selectable list header and an inline VerseCursorAdapter subclass, then starts loader 112.
 * onLoadFinished swaps the cursor into the adapter and hides the overlay, and getView styles each
 * row from its cursor columns. Long-press or the row's menu button opens a context menu that can
 * favorite, mark, annotate, copy or share the verse. Favorite, mark and item clicks restart loader
 * 112 so the rows are redrawn.
 */
package easy.to.read.bible.offline.raspnjehoad;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import androidx.core.view.MenuCompat;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import dialog.NoteDialog;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import adapters.VerseCursorAdapter;

import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;
import easy.to.read.bible.offline.vjbpnrd.StrongLearne;

public class DestrucTableve extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate with no cursor; it receives one only in onLoadFinished, so rows appear
     * only after the first load completes.
     */
    private VerseCursorAdapter adapter;
    /**
     * Shared by getView and onContextItemSelected, which each overwrite it with the adapter's
     * current cursor; onDestroy closes whatever it last held.
     */
    private Cursor cursor;
    private TextView headerText;
    private ListView listView;
    /**
     * The same URI is queried by onCreateLoader and notified after a mark toggle, so a mark change
     * reaches any observer of this URI.
     */
    private final Uri verseUri = StrongLearne.getInstance().highlightsUri;
    /**
     * Background used for rows whose "mark" column is "0"; onCreateContextMenu compares a row's
     * background with it to pick the mark item's title.
     */
    private int highlightColor;
    private ViewGroup rootView;
    /**
     * Holds this activity so anonymous listeners can pass it to LoaderManager.getInstance.
     */
    private AppCompatActivity loaderHost;
    private RelativeLayout loadingLayout;
    /**
     * Paired by index with mViewIds: "texto" goes to the first view id, "numero" to the second and
     * "capitulo" to the third.
     */
    String[] mColumnNames = {"texto", "numero", "capitulo"};
    int[] mViewIds = {R.id.mlordsCanaani, R.id.fthundFourfoo, R.id.osevenZwvdm};
    /**
     * List position taken from the "Ver" extra; 0 means no extra was given, and no scroll is done.
     */
    private int verseIndex;
    /**
     * Holder of the row most recently bound in getView; it is cleared in onDestroy.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    private int fontSize;
    /**
     * Set once the note dialog has been opened, so that onDestroy dismisses it.
     */
    private boolean noteChanged;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
        //stop loading
        loadingLayout.setVisibility(View.INVISIBLE);
        // A cursor that is null or already closed is ignored, so the adapter keeps its previous
        // data.
        if(cur!=null && !cur.isClosed()){
        adapter.swapCursor(cur);
        // With zero rows, a long message is shown instead of an empty list.
        if (cur.getCount() == 0) {
            appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jrontWheneve)), "LONG", 0);
           }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the cursor it replaced, and that cursor is closed here so the
            // adapter no longer holds a stale reference.
            Cursor old = adapter.swapCursor(null);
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
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
// Get the position of the clicked item in the list
        int position = info.position;
        cursor = adapter.getCursor();
        // The list has one header view at position 0, so list position n maps to cursor row n-1;
        // for example, the first verse is at list position 1 and cursor row 0.
        cursor.moveToPosition(position-1);
        // Check if the cursor is valid
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        } else {

            // Values are read back from the row's views, not from the cursor. The chapter text
            // carries a trailing colon added in getView.
            LinearLayout rowView = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) rowView.getTag();
            TextView verseNum = holder.numberView;
            TextView verseText = holder.textView;
            TextView noteText = holder.commentView;
            TextView extraText = holder.noteView;
            TextView chapNum = holder.chapterView;
            TextView bookName = holder.bookView;
            // The id the list reports for the pressed row is used as the verse key for the
            // favorite, note and mark calls.
            String verseID =  String.valueOf(info.id);
            String verse = String.valueOf(verseNum.getText());
            // getView shows the chapter as, for example, "3:"; stripping the colon gives "3",
            // which the image-share branch parses as an int.
            String chapter = String.valueOf(chapNum.getText()).replace(":", "");
            String verseT = String.valueOf(verseText.getText());
            String title = String.valueOf(bookName.getText());
            String note = String.valueOf(noteText.getText());
            String extra = String.valueOf(extraText.getText());


            // Builds three versions of the share text, one per channel key ("FB", "Other", "WA"),
            // before knowing which item was chosen.
            String shareTxtFB = appHelper.buildShareText(appContext, "FB", title, chapter, verse, verseT);
            String shareTxtOther = appHelper.buildShareText(appContext, "Other", title, chapter, verse, verseT);
            String shareTxtWA = appHelper.buildShareText(appContext, "WA", title, chapter, verse, verseT);

            int idItem = item.getItemId();

            if (idItem == R.id.fav) {
                // toggleBis returns a boolean that picks which of two messages is shown; both
                // branches then reload the list so the italic style follows the new "bis" value.
                if(verseDb.toggleBis(verseID)){
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.mreadinStomach)), "SHORT", 1);

                    }else{
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ashunammHswg)), "SHORT", 1);
                }
                LoaderManager.getInstance(loaderHost).restartLoader(112, null,  this);
                return true;
            } else if (idItem == R.id.share) {

                // Generic plain-text share through the system chooser, with a subject and the
                // "Other" share text.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.khashabnHollow));
                intent.putExtra(Intent.EXTRA_TEXT, shareTxtOther);
                intent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(intent, getResources().getString(R.string.xnuzbBalaam));
                startActivity(shareIntent);
                return true;
            } else if (idItem == R.id.whats) {

                // The item does nothing when WhatsApp is not installed; if the targeted activity
                // cannot be found, the exception is swallowed and the item still counts as
                // handled.
                if (appHelper.isWhatsAppInstalled(appContext)) {
                    try {
                        if (eventTracker != null) {
                            eventTracker.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_TEXT, shareTxtWA);
                        intent.setType("text/plain");
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {

                    }
                }
                return true;

            } else if (idItem == R.id.face) {

                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                // Shares the "FB" text as a quote together with a Play Store page for this
                // package, built from getPackageName with a URL-encoded referrer.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(shareTxtFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                ShareDialog fbDialog = new ShareDialog(this);
                fbDialog.show(content);
                return true;

            } else if (idItem == R.id.note) {
                // The verse id string is parsed to an int, so a non-numeric id would throw
                // NumberFormatException.
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseID), 3);
                noteChanged = true;
                return true;
            } else if (idItem == R.id.copy) {

                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareTxtOther);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
                }
                return true;

            } else if (idItem == R.id.copycom) {
                // The commentary is copied only when the row shows some commentary text; an empty
                // string leaves the clipboard untouched.
                if (!note.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
                        clipboard.setPrimaryClip(clip);
                        appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
                    }
                }
                return true;

            } else if (idItem == 7777) {

                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), extra);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
                }
                return true;
            } else if (idItem == R.id.mark) {

                // After the mark toggle, the URI is notified and the loader restarted, so the
                // row's background and colors are recomputed in getView.
                verseDb.toggleMark(verseID, 0);
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ubouhxUnderg)), "SHORT", 0);
                appContext.getContentResolver().notifyChange(verseUri, null);
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, this);
                return true;
            } else if (idItem == R.id.share_as_img) {
                if (eventTracker != null) {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                // Relies on the cursor having been moved to this row above; "libro" is the book
                // id, used to look up the chapter count passed to the image screen.
                String bookId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int bookIntId = Integer.parseInt(bookId);
                int chaptersQ = verseDb.getChapterCount(bookIntId);
                Intent intent = new Intent(appContext, RecordeCursing.class);
                intent.putExtra("ChapQuant", chaptersQ);
                intent.putExtra("v_text", verseT);
                intent.putExtra("b_name", title);
                // Verse and chapter are parsed from the row's displayed text, so both must be
                // plain integers at this point.
                intent.putExtra("v_number", Integer.parseInt(verse));
                intent.putExtra("c_number", Integer.parseInt(chapter));
                intent.putExtra("b_id", bookIntId);
                intent.putExtra("imgBg", appHelper.getBackgroundId(appContext));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");

                // Gives each launch intent its own action string, so it does not compare equal to
                // an earlier one.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everyo_draini);
        // Stored before any listener or loader restart uses it.
        loaderHost = this;
        appHelper.applyWindowStyle(appContext, this.getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater myInflater = LayoutInflater.from(this);
            View customNav = myInflater.inflate(R.layout.giving_stori, null);
            headerText = customNav.findViewById(R.id.vgettinOjrvf);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Resets a shared static counter each time this screen is created.
        MarkedDaughte.impressionCount = 0;
        if (eventTracker != null) {
                eventTracker.logScreenView(this, "Highlighted");
        }

        // headerText is assigned only when an action bar exists, so this line needs the custom
        // action-bar view inflated above.
        headerText.setText(getResources().getString(R.string.utiberGreen));
        // The default font size comes from a string resource parsed as an int; onResume turns this
        // value into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ogenerBethl)));
        // Stored statically so getView can pass it to formatText for every row.
        MarkedDaughte.lastShownVerse = prefs.getString("dfeetHoshea", "DEFAULT");
        // initLoader reuses loader 112 if it already exists; forceLoad starts the query right away
        // rather than waiting for the loader to start on its own.
        Loader<Cursor> loader = LoaderManager.getInstance(this).initLoader(112, null, this);
        loader.forceLoad();
        highlightColor = getResources().getColor(R.color.fcookinSnakebi);
        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verseIndex = extras.getInt("Ver");
        }

        listView = findViewById(R.id.hsurprisNethani);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Full-screen overlay with a centered spinner, laid over the content root; onLoadFinished
        // hides it.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.fcookinSnakebi));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        // The spinner also serves as the list's empty view.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);

        rootView.addView(loadingLayout);

        TextView listHeaderTextView = new TextView(this);
        listHeaderTextView.setText(getResources().getString(R.string.utiberGreen));
        listHeaderTextView.setTextSize(34);
        listHeaderTextView.setTextColor(getResources().getColor(R.color.bsometimFjtvg));
        listHeaderTextView.setPadding(appHelper.dpToPx(appContext, 15), appHelper.dpToPx(appContext, 15), 0, appHelper.dpToPx(appContext, 15));
        listHeaderTextView.setGravity(Gravity.START);
        // A freshly made TextView usually has no layout params, so the else branch usually runs;
        // ListView headers need AbsListView.LayoutParams.
        ViewGroup.LayoutParams params = (AbsListView.LayoutParams) listHeaderTextView.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        listHeaderTextView.setLayoutParams(params);

        // Passing false makes the header non-selectable. It also offsets every adapter position by
        // one, which onContextItemSelected corrects for.
        listView.addHeaderView(listHeaderTextView, null, false);

        // Starts with a null cursor; the override below redoes each row after the base class binds
        // the three mapped columns.
        adapter = new VerseCursorAdapter(this, R.layout.destru_rivers, null, mColumnNames, mViewIds, 2, 1) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                 // Each row view carries its VerseViewHolder as its tag; onCreateContextMenu and
                 // onContextItemSelected read the same tag.
                 currentHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();

                 cursor = getCursor();

                final TextView tv = currentHolder.textView;
                final TextView verseNum = currentHolder.numberView;
                final TextView noteText = currentHolder.commentView;
                final TextView bookName = currentHolder.bookView;
                final TextView chapNum = currentHolder.chapterView;
                final TextView extraText = currentHolder.noteView;
                ImageView menuBtn = currentHolder.menuButton;
                ImageView shareBtn = currentHolder.shareButton;

                // Chapter and verse are read from the views the base class just filled from
                // "capitulo" and "numero".
                final String chap = chapNum.getText().toString();
                final String verse = verseNum.getText().toString();
                String rawText = tv.getText().toString();
                String verseT = appHelper.formatText(rawText, MarkedDaughte.lastShownVerse);
                // "mark", "bis" and "libro" are read from the adapter cursor at its current row;
                // getColumnIndexOrThrow throws if any of these columns is missing.
                String markId = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // Integer.parseInt throws NumberFormatException if the bound chapter or verse text
                // is not a plain integer.
                int chapNumber = Integer.parseInt(chap);
                int verseNumber = Integer.parseInt(verse);
                String bookId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int bookNumber = Integer.parseInt(bookId);
                // Two book numbers are kept: bookNumber gives the book name and opens the verse,
                // while lookupBookNumber keys the commentary and note queries.
                int lookupBookNumber = verseDb.getBookNumber(bookNumber);
                String title = verseDb.getBookName(bookNumber);
                tv.setText(Html.fromHtml(verseT));
                bookName.setText(title);
                // The colon appended here is why onContextItemSelected strips ":" before parsing
                // the chapter.
                chapNum.setText(String.format("%s:", chap));
                // highlight
                if (!markId.equals("0")) {
                    view.setBackgroundColor(appHelper.getBackgroundColor(appContext, appHelper.getMarkColor(Integer.parseInt(markId))));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareBtn.setColorFilter(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                        menuBtn.setColorFilter(appContext.getResources().getColor(R.color.haidAkyt));
                        chapNum.setTextColor(appContext.getResources().getColor(R.color.haidAkyt));
                        verseNum.setTextColor(appContext.getResources().getColor(R.color.haidAkyt));
                        bookName.setTextColor(appContext.getResources().getColor(R.color.haidAkyt));
                    }
                } else {
                    // Unmarked rows get highlightColor and fixed icon and label colors, which also
                    // resets recycled views previously styled as marked.
                    view.setBackgroundColor(highlightColor);
                    shareBtn.setColorFilter(appContext.getResources().getColor(R.color.damountUwm));
                    menuBtn.setColorFilter(appContext.getResources().getColor(R.color.bsometimFjtvg));
                    chapNum.setTextColor(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                    verseNum.setTextColor(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                    bookName.setTextColor(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                }

                // "bis" equal to "1" draws the verse in italics; any other value draws it normal.
                // Both branches set the style so recycled rows do not keep the old one.
                if (bis.equals("1")) {
                    tv.setTypeface(null, Typeface.ITALIC);
                } else {
                    tv.setTypeface(null, Typeface.NORMAL);
                }
                String shared = getResources().getString(R.string.bfhckoOversee);
                String note;
                // A string resource acts as a flag. The commentary query runs only when the flag
                // is "1", because && skips the assignment otherwise, and a null result hides the
                // view.
                if (shared.equals("1") && (note = verseDb.getCommentary(lookupBookNumber, chapNumber, verseNumber)) != null) {
                    noteText.setVisibility(View.VISIBLE);
                    noteText.setText(Html.fromHtml(note));
                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }
                shared = getResources().getString(R.string.mquickReading);
                String extra;
                if (shared.equals("1") && (extra = verseDb.getNote(lookupBookNumber, chapNumber, verseNumber)) != null) {
                    extraText.setVisibility(View.VISIBLE);
                    // Only the text before the first "|" is shown; for example, "abc|def" displays
                    // "abc", and a note with no "|" is shown whole.
                    String[] parts = extra.split("\\|");
                    extraText.setText(parts[0]);
                } else {
                    extraText.setVisibility(View.GONE);
                    extraText.setText("");
                }
                // Listeners are rebuilt on every bind and capture this row's final values, so a
                // recycled view never acts on an earlier row's verse.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        appHelper.openVerse(appContext, title, chapNumber, bookNumber, verseNumber, verseDb.getChapterCount(bookNumber), 0);
                    }
                });
                menuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens the context menu for the pressed button view.
                        openContextMenu(v);
                    }
                });
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Uses the formatted verse text from this bind, not the raw text, for the
                        // Facebook quote.
                        String shareTxt = appHelper.buildShareText(appContext, "FB", title, chap, verse, verseT);
                        if (eventTracker != null) {
                            eventTracker.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareTxt)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog fbDialog = new ShareDialog(DestrucTableve.this);
                        fbDialog.show(content);
                    }
                });

                return view;
            }
        };

        listView.setAdapter(adapter);
        // Long-pressing a row opens the context menu with AdapterContextMenuInfo for that row.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                v.setSelected(true);
                // Clicking an item restarts the query rather than navigating. Rows also carry
                // their own click listener set in getView.
                LoaderManager.getInstance(loaderHost).restartLoader(112, null,  DestrucTableve.this);
            }
        });
        if (verseIndex != 0) {
            // Posted so the selection is applied after the list has been laid out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wonder_testi, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyNoteItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout rowView = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) rowView.getTag();
        TextView noteText = holder.commentView;
        TextView extraText = holder.noteView;
        String verseID =  String.valueOf(info.id);
        String note = String.valueOf(noteText.getText());
        String extra = String.valueOf(extraText.getText());
        // The listen item is always hidden on this screen.
        listenItem.setVisible(false);
        String shared = getResources().getString(R.string.bfhckoOversee);
        // A "0" flag hides copying the commentary, as does empty commentary or commentary equal to
        // the copied-message string.
        if (shared.equals("0")) {
            copyNoteItem.setVisible(false);
        }
        if (note.equals("") || (note.contentEquals(appContext.getResources().getText(R.string.ubehaviEvenin)))) {
            copyNoteItem.setVisible(false);
        }
        shared = getResources().getString(R.string.mquickReading);
        if (shared.equals("0")) {
            noteItem.setVisible(false);
        } else {
            // When notes are enabled and the row shows a note that is neither empty nor a fixed
            // placeholder string, the note item is retitled and item 7777 is added to copy the
            // note.
            if (!extra.equals("") && (!extra.contentEquals(appContext.getResources().getText(R.string.ylivesPaymen)))) {
                noteItem.setTitle(getResources().getText(R.string.hpaphosAhimel));
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.fhittiteNorex));
            }
        }
        if (appHelper.isWhatsAppInstalled(appContext)) {
            whatsItem.setVisible(true);
        } else {
            whatsItem.setVisible(false);
        }
        // Retitles the favorite item for verses already marked as favorites, so it reads as the
        // opposite action.
        if (verseDb.isBis(verseID)) {
            favItem.setTitle(getResources().getText(R.string.apefvHmiwc));
        }
        // Assumes the row background is a ColorDrawable, which holds because getView always sets a
        // solid background color. Equality with highlightColor means the row is unmarked.
        int bgColor = ((ColorDrawable) rowView.getBackground()).getColor();
        if (bgColor == highlightColor) {
            markItem.setTitle(getResources().getText(R.string.gworkmanDamas));
        } else {
            markItem.setTitle(getResources().getText(R.string.rwbhtqArrow));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.toget_number, menu);
        MenuItem highItem = menu.findItem(R.id.menu_high);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        // Store and video items are shown only when their feature keys "str" and "vid" are
        // enabled; the highlights item is always hidden on this screen.
        boolean isStoreC = appHelper.isFeatureEnabled(appContext, "str");
        if (!isStoreC) {
            storeItem.setVisible(false);
        }
        boolean isVideoC = appHelper.isFeatureEnabled(appContext, "vid");
        if (!isVideoC) {
            videoItem.setVisible(false);
        }
        highItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Free up resources to save memory
        if (adapter != null) {
            // Detaches the cursor before closing the shared field cursor and removing the adapter
            // from the list.
            adapter.swapCursor(null);
        }
        if(cursor!=null){
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (currentHolder != null) {
            currentHolder = null;
        }
        // The note dialog is dismissed only if this screen opened it.
        if(noteChanged){
            NoteDialog.INSTANCE.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Most branches only set intent and fall through to the single startActivity at the end;
        // store, video and ads return early without reaching it.
        Intent intent = null;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            if (eventTracker != null) {
                eventTracker.logEvent(appContext, "High menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
        } else if (itemId == R.id.menu_notes) {
            if (eventTracker != null) {
                eventTracker.logEvent(appContext, "High menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (itemId == R.id.menu_feedback) {
            if (eventTracker != null) {
                eventTracker.logEvent(appContext, "High menu", "Click", "Feedback");
            }
            // Feedback email to an address from resources, with the package name in the subject,
            // sent through a chooser.
            Intent feedIntent = new Intent(Intent.ACTION_SEND);
            feedIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.aendsUzhw)});
            feedIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ygrapesLevite) + ": " + getPackageName());
            feedIntent.setType("message/rfc822");
            intent = Intent.createChooser(feedIntent, getResources().getString(R.string.btowersCxqeg));
        } else if (itemId == R.id.menu_settings) {
            if (eventTracker != null) {
                eventTracker.logEvent(appContext, "High menu", "Click", "Settings");
            }
            intent = new Intent(this, QfcgmHatita.class);
        } else if (itemId == R.id.menu_store) {
            if (eventTracker != null) {
                eventTracker.logEvent(appContext, "High menu", "Click", "Store");
            }
            appHelper.openLink(appContext, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (eventTracker != null) {
                eventTracker.logEvent(appContext, "High menu", "Click", "Video");
            }
            appHelper.openLink(appContext, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (eventTracker != null) {
                eventTracker.logEvent(appContext, "High menu", "Click", "Remove ads");
            }
            String appId = appContext.getResources().getString(R.string.ozhdnOdsru);
            String priceId = appContext.getResources().getString(R.string.mhelpThan);
            // If either the app id or the price id resource is empty, the item is consumed without
            // opening the purchase screen.
            if (appId.equals("") || (priceId.equals(""))) {
                return true;
            }
            intent = new Intent(this, ApostleExample.class);
        } else if (itemId == R.id.menu_home) {
            if (eventTracker != null) {
                eventTracker.logEvent(appContext, "High menu", "Click", "Home");
            }
            intent = new Intent(this, DamagedKnees.class);
        } else if (itemId == android.R.id.home){
            // The up button behaves like back, then defers to the superclass.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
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
    public void onResume() {
        super.onResume();
        // Turns the stored font size into a scale by string concatenation; for example, fontSize 5
        // gives "1.5f", which parses to 1.5.
        String fontFactor = "1." + fontSize + "f";
        appHelper.applyFontScale(DestrucTableve.this, getResources().getConfiguration(), Float.parseFloat(fontFactor));
        // Clears the "ExtraData" preference each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores the loader id and args, and queries verseUri with no projection, selection or
        // sort order, so it takes every column and row the provider returns.
        return new CursorLoader(appContext, verseUri, null, null, null, null);

    }

}
