/*
 * Shows one chapter's verses in a list fed by a cursor loader, and lets the user mark, favorite,
 * annotate, share, search and listen to them. onCreate reads book, chapter and verse from the
 * intent extras, starts loader 112 and builds the row adapter; onLoadFinished swaps the cursor in,
 * and each later change (marks, favorites, option toggles, clearing a search) restarts that same
 * loader to redraw. Text-to-speech sits in a static soft reference and reads the chapter verse by
 * verse, resuming at speakIndex. Ads move through a chain of providers until loadAttempts passes
 * six, then settle on a web banner. Moving to another chapter starts a new instance of this
 * activity.
 */
package easy.to.read.bible.offline.raspnjehoad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import dialog.ChapterDialog;
import dialog.FontSizeDialog;
import dialog.NoteDialog;
import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.activities.FavoritesActivity;
import easy.to.read.bible.offline.activities.NotesActivity;
import easy.to.read.bible.offline.vjbpnrd.QfcgmHatita;
import easy.to.read.bible.offline.vjbpnrd.StrongLearne;
import util.ClickableMovementMethod;
import util.SwipeTouchListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

public class WineserConsc extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Values for initTts's first argument. RANDOM_VERSE speaks the single verse passed along once
     * the engine is ready, DAILY_VERSE speaks the whole loaded chapter, and any other value only
     * dismisses the progress dialog.
     */
    private static final int RANDOM_VERSE = 2;
    private static final int DAILY_VERSE = 1;

    /**
     * Handler bound to the Looper of the thread that creates the activity. Here it only posts the
     * delayed message in onNewIntent, and onPause and onDestroy cancel that message through it.
     */
    private static class ChapterHandler extends Handler
    {
        public ChapterHandler(WineserConsc chapterScreen)
        {
            new WeakReference<>(chapterScreen);
        }
    }

    /**
     * Static, so one engine is shared by every instance of this activity. Each access checks both
     * the reference and get() for null, because releaseTts drops the engine and a soft reference
     * may also be cleared by the garbage collector under memory pressure.
     */
    private static SoftReference<TextToSpeech> ttsRef;

    /**
     * Define el formato del item del listView
     */
    private VerseCursorAdapter adapter;
    /**
     * Verse number to scroll to and highlight, from the "Ver" extra. Verse numbers start at 1, so
     * 0 means no verse was asked for and no scroll happens.
     */
    private int bookPosition;
    private int chapter;
    /**
     * bookNumber comes from the "Book" extra and drives the loader, search and chapter navigation.
     * bookId is what verseDb.getBookNumber returns for it and is the key for subheading,
     * commentary and note lookups.
     */
    private int bookNumber;
    private int bookId;
    /**
     * Number of chapters in this book, from the "ChapQuant" extra. navigateChapter moves on to the
     * next book once chapter equals it.
     */
    private int chapterCount;
    private String bookName;
    private ListView listView;
    /**
     * Colors are read once in onCreate. onCreateContextMenu compares a row's background with
     * backgroundColor to choose the title of the mark item.
     */
    private int backgroundColor;
    private int primaryTextColor;
    private int highlightColor;
    private int accentColor;
    private int secondaryTextColor;
    private TextView headerText;
    private int imageBackground;
    private Dialog exitDialog;
    private ImageView soundIcon;
    private AppCompatActivity activity;
    private double speechRate;
    private double pitch;
    /**
     * Set true only at the end of a successful onInit, and set false on an init or utterance
     * error. While it is true the speak buttons skip initTts and speak with the existing engine.
     */
    private boolean ttsReady;
    private ProgressDialog progressDialog;
    private RelativeLayout loadingLayout;
    private String audioLang;
    private String voices;
    /**
     * spokenCount is the verse count of the cursor being read, and speakIndex the cursor position
     * to start from next. onDone advances speakIndex after each finished verse, so speaking again
     * after a stop resumes there instead of repeating the title.
     */
    private int spokenCount;
    private int speakIndex;
    /**
     * Only the value "Ver", which navigateChapter puts into its intents, allows onResume to offer
     * the rate dialog.
     */
    private String referer;
    private int fontSize;
    /**
     * Read from the "bookTotal" pref with a default of 0. It greys the next arrow on the last
     * chapter of the last book and stops next-book navigation past it.
     */
    private int totalBooks;
    private boolean showComments;
    private ImageView commentsIcon;
    private boolean showNotes;
    private ImageView notesIcon;
    private boolean showNumbers;
    private ImageView numbersIcon;
    private TextView emptyView;
    /**
     * Set when the activity comes back through onRestart or onNewIntent, or when onCreate sees a
     * changed orientation. While it is true, onResume won't offer the rate dialog.
     */
    private boolean restartFlag = false;
    /**
     * True while the search view is expanded or has received text. speakChapter and speakVerse
     * both refuse to run while it is set.
     */
    private boolean searchActive;
    /**
     * Last cursor seen by getView, onContextItemSelected or the row click handler. onDestroy
     * closes whichever cursor it holds at that point.
     */
    private Cursor currentCursor;
    private boolean purchased;
    private NativeBannerAd fbBannerAd;
    private NativeAdLayout fbLayout;
    /**
     * Stored under "modType" and passed straight to AppCompatDelegate.setDefaultNightMode, so 1 is
     * MODE_NIGHT_NO and 2 is MODE_NIGHT_YES. getView also uses 2 to pick contrasting colors for
     * marked verses.
     */
    private int nightMode;
    private LinearLayout adContainer;

    /**
     * Crea las cadenas de datos para usar en el sistema de carga de datos
     */
    private final String[] cols = new String[]{
            "numero",
            "texto"
    };
    /**
     * Define el id de las vistas en el diseño del item
     */
    private final int[] to = new int[]{
            R.id.fthundFourfoo,
            R.id.mlordsCanaani
    };
    private UtteranceProgressListener utteranceListener;
    private VerseCursorAdapter.VerseViewHolder viewHolder;
    /**
     * The runnable posted by onNewIntent is kept in pendingRunnable so onPause and onDestroy can
     * remove it before it fires.
     */
    private final ChapterHandler handler = new ChapterHandler(this);
    private Runnable pendingRunnable;
    private LinearLayout bottomControls;
    private AdView adBanner;
    private boolean pageError;
    private WebView webView;
    /**
     * fontChanged, chapOpened and notesOpened record that the shared FontSizeDialog, ChapterDialog
     * or NoteDialog instance was shown from this screen. Teardown dismisses only the dialogs this
     * screen opened.
     */
    private boolean fontChanged;
    private ViewGroup mainContainer;
    private boolean chapOpened;
    private boolean notesOpened;
    private LinearLayout ly_native_ad_container;
    private NativeAdView nativeAdView;
    private NativeAd nativeAd;
    private BottomSheetDialog colorSheet;
    /**
     * From the "Daily" extra. With 1, onCreate saves the chapter as last read and cancels a
     * notification, and getView inverts the colors of the target verse. Any nonzero value makes
     * navigateChapter finish this screen before opening the next one.
     */
    private int dailyFlag;
    /**
     * Set at the end of onCreateOptionsMenu. Until then toggleOption has no menu items to retitle
     * and skips that step.
     */
    private Menu action_menu;
    // Counts failed ad loads; after six the web banner is shown instead.
    private int loadAttempts = 1;

    /**
     * Builds the params map for the HashMap overloads of speak and playSilence. The id stored here
     * is what UtteranceProgressListener receives, and onDone uses it to tell verses ("Chapter",
     * "Verse") from the title ("Header") and the pauses ("Silence").
     */
    private HashMap<String, String> utteranceParams(String utteranceId)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return params;
    }

    /**
     * ListView onScrollListener.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState)
        {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount)
        {

        }
    };

    /**
     * Loads the AdMob native ad or falls back. The chain runs native, then banner, then Facebook
     * native banner, then native again. Failures raise loadAttempts, and once it passes 6 every
     * entry point switches to the web banner, which ends the cycle.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd()
    {
        // The same check opens each of the three ad loaders, so whichever one the chain reaches
        // after the limit hands over to the web banner and the cycle stops. With both networks
        // off: native 1→2, Facebook 2→3, native 3→4, Facebook 4→5, native 5→6, Facebook 6→7, and
        // the next native call sees 7 > 6.
        if (loadAttempts > 6)
        {
            loadWebBanner();
            return;
        }

        // Without AdMob enabled or an ad container, this counts as a failure and tries the
        // Facebook native banner instead.
        if (!MarkedDaughte.admobEnabled || adContainer == null)
        {
            countAdFailure();
            loadFacebookBanner();
            return;
        }
        // Native mode 1 requests a native ad. Any other mode goes straight to the AdMob banner
        // without counting a failure.
        if (appHelper.getNativeAdMode(appContext) == 1)
        {

            AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.decnyhMiddl));

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener()
            {
                @Override
                public void onNativeAdLoaded(NativeAd loadedAd)
                {
                    // An ad that arrives while the activity is destroyed, finishing or being
                    // recreated is destroyed at once instead of being attached to a dead view
                    // tree. isDestroyed exists only from API 17, so older devices rely on the
                    // other two checks.
                    boolean isDestroyed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        isDestroyed = isDestroyed();
                    }
                    if (isDestroyed || isFinishing() || isChangingConfigurations())
                    {
                        loadedAd.destroy();
                        return;
                    }
                    // Only one native ad is kept. The previous one is destroyed before the field
                    // is replaced, and onStop and onDestroy destroy whatever the field holds.
                    if (nativeAd != null)
                    {
                        nativeAd.destroy();
                    }

                    nativeAd = loadedAd;
                    // The view is inflated without a parent because the container is cleared and
                    // the view is added to it directly below.
                    nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.wisdom_poorest, null);
                    appHelper.populateNativeAdView(loadedAd, nativeAdView, false);
                    adContainer.removeAllViews();
                    adContainer.addView(nativeAdView);
                }
            });

            // Video in native ads starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            builder.withAdListener(new AdListener()
            {
                @Override
                public void onAdClicked()
                {
                    eventTracker.logEvent(appContext, "Admob", "Native", "Click");
                }

                @Override
                public void onAdClosed()
                {
                    eventTracker.logEvent(appContext, "Admob", "Native", "Closed");
                }

                // A failed native load counts as one failure, removes the native view and moves on
                // to the AdMob banner.
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode)
                {
                    adContainer.removeView(nativeAdView);
                    eventTracker.logEvent(appContext, "Admob", "Native", "Error: " + errorCode);
                    countAdFailure();
                    loadAdmobBanner();
                }
            }).build().loadAd(adRequestBuilder.build());
        }
        else
        {
            loadAdmobBanner();
        }

    }

    /**
     * Releases TTS resources.
     */
    private void releaseTts()
    {
        // stop clears the queue before shutdown frees the engine. The reference is then nulled, so
        // the next speak request goes through initTts and builds a fresh engine.
        if (ttsRef != null && ttsRef.get() != null)
        {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (utteranceListener != null)
        {
            utteranceListener = null;
        }
        // The sound icon returns to its idle tint, so it no longer shows speech in progress.
        if (soundIcon != null)
        {
            soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
        }
    }

    /**
     * Reads a loaded chapter.
     *
     * @param verses is all data in a chapter.
     */
    private void speakChapter(Cursor verses)
    {
        if (eventTracker != null)
        {
            eventTracker.logEvent(appContext, "Chapter", "TTS", bookName + " " + chapter);
        }
        // Speech is refused while the engine isn't ready or a search is active, because during a
        // search the adapter's cursor holds search results rather than the chapter.
        if (!ttsReady || searchActive)
        {
            Toast.makeText(activity, getResources().getStringArray(R.array.schurcEyxac)[0], Toast.LENGTH_LONG).show();
            return;
        }
        // If the engine was released or collected while ttsReady stayed true, nothing is queued.
        if (ttsRef == null || ttsRef.get() == null)
        {
            return;
        }

        // Every utterance is appended with QUEUE_ADD, so the whole chapter is queued at once and
        // played in order. Stopping the engine drops whatever is still queued.
        HashMap<String, String> allHash = utteranceParams("Chapter");
        HashMap<String, String> additionHash = utteranceParams("Header");
        HashMap<String, String> splitHash = utteranceParams("Silence");
        if (appHelper.shouldShowTtsHint(appContext))
        {
            appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.bshuttiIdjxn)), "SHORT", 4);
        }
        // Tints the speaker icon to show that speech is in progress.
        soundIcon.setColorFilter(getResources().getColor(R.color.xyjwtkQxjmu));

        // For chapter title
        if (speakIndex == 0)
        {
            // The title and a one-second pause are queued only when reading starts from the first
            // verse. A resumed reading therefore continues without repeating the title.
            ttsRef.get().speak(bookName + " " + chapter, TextToSpeech.QUEUE_ADD, additionHash);
            ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, splitHash);
        }
        // For verse numbers and text
        if (verses != null && !verses.isClosed())
        {
            // onDone compares speakIndex + 1 with this count. With 3 verses, finishing the first
            // two moves speakIndex to 1 and then 2; finishing the third gives 2 + 1 == 3, which
            // resets it to 0.
            spokenCount = verses.getCount();
            // Reading starts at speakIndex. If that position lies past the end of the cursor,
            // moveToPosition fails and no verse is queued.
            if (verses.moveToPosition(speakIndex))
            {
                do
                {
                    // The verse number column is read as text and parsed. It must hold digits
                    // only, or parseInt throws NumberFormatException.
                    int verseNumber = Integer.parseInt(verses.getString(verses.getColumnIndexOrThrow("numero")));
                    String subheading = verseDb.getSubheading(bookId, chapter, verseNumber);
                    if (subheading != null && !subheading.equals(""))
                    {
                        // Subheadings are queued without an utterance id, so finishing one doesn't
                        // advance speakIndex.
                        ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, splitHash);
                    }
                    // Verse text
                    String text = verses.getString(verses.getColumnIndexOrThrow("texto"));
                    // Only a verse with text is queued with the "Chapter" id. An empty verse is
                    // skipped together with its 800 ms pause.
                    if (text != null && !text.equals(""))
                    {
                        ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, allHash);
                        ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, splitHash);
                    }
                }
                while (verses.moveToNext());
            }
        }
    }

    private void loadAdmobBanner()
    {
        if (loadAttempts > 6)
        {
            loadWebBanner();
            return;
        }

        // Unlike the native loader, a missing AdMob setup here hands over to Facebook without
        // counting a failure. The count still rises in loadFacebookBanner if that network is off
        // as well.
        if (!MarkedDaughte.admobEnabled || adContainer == null)
        {
            loadFacebookBanner();
            return;
        }
        // A new AdView is built on each call and added to the container. A failed one removes
        // itself before the chain continues with Facebook.
        adBanner = new AdView(appContext);
        adBanner.setAdSize(appHelper.getAdSize(appContext, activity));
        adBanner.setAdUnitId(getString(R.string.dsqkrbSerai));
        adContainer.setGravity(Gravity.CENTER);
        AdRequest.Builder adRequest = new AdRequest.Builder();

        adContainer.addView(adBanner);
        adBanner.loadAd(adRequest.build());

        adBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClicked()
            {
                eventTracker.logEvent(appContext, "Admob", "Banner", "Click");
            }

            @Override
            public void onAdClosed()
            {
                eventTracker.logEvent(appContext, "Admob", "Banner", "Closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode)
            {
                adContainer.removeView(adBanner);
                eventTracker.logEvent(appContext, "Admob", "Banner", "Error: " + errorCode);
                countAdFailure();
                loadFacebookBanner();
            }

            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdOpened()
            {
            }
        });
    }

    private void initTts(final int pQuery, final String pText, final String pPos)
    {
        // pPos tells the two callers apart: the context menu passes a verse number (RANDOM_VERSE),
        // and the chapter buttons pass an empty string. The dialog title follows from that.
        progressDialog = new ProgressDialog(appContext);
        if (pPos != null && !pPos.equals(""))
        {
            progressDialog.setTitle(getResources().getString(R.string.cfirstXcwsk));
        }
        else
        {
            progressDialog.setTitle(getResources().getString(R.string.jwjrtpOkz));
        }

        progressDialog.setMessage(getResources().getString(R.string.mpdnsrOnesi));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // The spinner is shown only on a live activity. It is dismissed by the first onStart or
        // onRangeStart, by onDone or onError, or directly when there is nothing to speak.
        if (activity != null && !activity.isFinishing())
        {
            progressDialog.show();
        }

        // The prefs are read on every init, so changes made in settings take effect the next time
        // an engine is built.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioLang = defaultPrefs.getString("pref_audio_lang", getString(R.string.vtqpduEyewit));
        voices = defaultPrefs.getString("pref_audio_voices", null);
        speechRate = defaultPrefs.getInt("pref_audio_speed", 0);
        pitch = defaultPrefs.getInt("pref_audio_voice", 0);
        // The stored values are tenths, and 0 means unset. Speed 0 gives rate 1.1 and speed 15
        // gives 1.5; voice 0 gives pitch 0.8 and voice 12 gives 1.2.
        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10.0F;
        pitch = (pitch == 0) ? 0.8 : (float) pitch / 10.0F;
        // An engine left from an earlier call (after an utterance error) is released first.
        releaseTts();
        // The engine is built on the application context, so it doesn't hold this activity, and
        // asks for the engine package com.google.android.tts. onInit is called once the engine has
        // connected.
        ttsRef = new SoftReference<>(new TextToSpeech(this.getApplicationContext(), new TextToSpeech.OnInitListener()
        {

            @Override
            public void onInit(int status)
            {
                if (status == TextToSpeech.SUCCESS)
                {
                    try
                    {
                        if (ttsRef != null && ttsRef.get() != null)
                        {
                            // The locale is built from the language code alone, e.g. "en" gives
                            // new Locale("en") with no country.
                            ttsRef.get().setLanguage(new Locale(audioLang));
                            ttsRef.get().setPitch((float) pitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }

                        // Selects an installed voice engine.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && voices != null && voices.contains(";") && voices.length() > 1)
                        {
                            // The voice pref is one ';'-separated record read in the order of the
                            // Voice constructor: [0] name, [1] locale as language_country, [2]
                            // quality, [3] latency, [4] requires network, [5] features in
                            // brackets. For example, name;en_US;300;300;false;[a,b] gives the
                            // features a and b.
                            String[] part = voices.split(";");
                            // part[1] must contain '_' between language and country. part[5] must
                            // have one wrapping character at each end, which the substring call
                            // strips.
                            if (part.length > 1)
                            {
                                String[] lo = part[1].split("_");
                                String[] f = part[5].substring(1, part[5].length() - 1).split(",");
                                Set<String> features = new HashSet<>(Arrays.asList(f));
                                // female is tested first because the string "male" is contained in
                                // "female"; in the other order every female voice would also be
                                // tagged male.
                                if (part[0].contains("female"))
                                {
                                    features.add("female");
                                }
                                else if (part[0].contains("male"))
                                {
                                    features.add("male");
                                }
                                Voice vo = new Voice(part[0], new Locale(lo[0], lo[1]), Integer.parseInt(part[2]), Integer.parseInt(part[3]), Boolean.parseBoolean(part[4]), features);
                                if (ttsRef != null && ttsRef.get() != null)
                                {
                                    ttsRef.get().setVoice(vo);
                                }
                            }
                        }

                        // The flag is set before dispatching, because speakChapter and speakVerse
                        // both refuse to run while it is false.
                        ttsReady = true;

                        if (pQuery == DAILY_VERSE)
                        {
                            // The chapter is read from the adapter's current cursor.
                            speakChapter(adapter.getCursor());
                        }
                        else if (pQuery == RANDOM_VERSE)
                        {
                            speakVerse(pText, pPos);
                        }
                        else
                        {
                            progressDialog.dismiss();
                        }

                    }
                    catch (NullPointerException e)
                    {

                    }
                }
                else if (status == TextToSpeech.ERROR)
                {
                    // On an init error the flag stays false, so the next tap tries initTts again.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.schurcEyxac)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        // The listener is registered right after the engine is built, so callbacks for the first
        // queued utterance are caught.
        if (ttsRef.get() != null)
        {
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener()
            {
                @Override
                public void onStart(String utteranceId)
                {
                    // Any utterance with an id starting, including the title or a silence, closes
                    // the spinner.
                    progressDialog.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame)
                {
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId)
                {
                    progressDialog.dismiss();
                    // Only a finished verse of the chapter ("Chapter") advances speakIndex; the
                    // title and the silences don't count. The chapter's last verse, or a single
                    // verse ("Verse"), resets the index to 0 and restores the sound icon.
                    if (utteranceId.equals("Chapter") && speakIndex + 1 != spokenCount)
                    {
                        speakIndex += 1;
                    }
                    else if (utteranceId.equals("Chapter") || utteranceId.equals("Verse"))
                    {
                        // The tint change is posted to the list view so that it runs on the UI
                        // thread.
                        listView.post(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }

                                }
                        );
                        speakIndex = 0;
                    }
                }

                @Override
                public void onError(String utteranceId)
                {
                    // An error resets the reading position and marks the engine unusable. The next
                    // request then goes through initTts, whose releaseTts call frees this engine.
                    speakIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    // Progress callbacks come on a thread without a Looper, so the toast is posted
                    // to the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(activity, getResources().getStringArray(R.array.schurcEyxac)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    private void loadFacebookBanner()
    {
        if (loadAttempts > 6)
        {
            loadWebBanner();
            return;
        }

        // Facebook needs both the app helper's switch and the global flag. If either is off, or
        // there is no container, it counts a failure and goes back to the AdMob native loader.
        if (!appHelper.isFacebookEnabled(this) || !MarkedDaughte.facebookEnabled || adContainer == null)
        {
            countAdFailure();
            loadAdmobNativeAd();
            return;
        }
        fbBannerAd = new NativeBannerAd(appContext, getString(R.string.ssenseAramae));
        NativeAdListener nativeAdListener = new NativeAdListener()
        {

            @Override
            public void onMediaDownloaded(Ad ad)
            {

            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                eventTracker.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                adContainer.removeView(ly_native_ad_container);
                countAdFailure();
                loadAdmobNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // A null ad at this point sends the chain back to the AdMob loader without
                // counting a failure.
                if (fbBannerAd == null)
                {
                    eventTracker.logEvent(appContext, "Facebook", "Native", "Error: " + "null onAdLoaded");
                    adContainer.removeView(ly_native_ad_container);
                    loadAdmobNativeAd();

                    return;
                }
                // Views from an earlier registration are unregistered before the new layout is
                // bound.
                fbBannerAd.unregisterView();
                // The ad layout goes into a NativeAdLayout found by id, not into adContainer. If
                // that layout or the inflated view is missing, the loaded ad isn't shown and no
                // fallback runs.
                fbLayout = findViewById(R.id.wfireHerds);
                if (fbLayout != null)
                {
                    fbLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(WineserConsc.this);
                    ly_native_ad_container = (LinearLayout) inflater.inflate(R.layout.cattle_xbmey, fbLayout, false);
                }
                if (ly_native_ad_container == null)
                {
                    return;
                }
                if (fbLayout == null)
                {
                    return;
                }
                fbLayout.addView(ly_native_ad_container);
                MediaView nativeAdIcon = ly_native_ad_container.findViewById(R.id.lorsaxKabzeel);
                TextView nativeAdTitle = ly_native_ad_container.findViewById(R.id.nsdqvmGreatly);
                TextView nativeAdBody = ly_native_ad_container.findViewById(R.id.iunholySinoff);
                Button nativeAdCallToActButton = ly_native_ad_container.findViewById(R.id.qcgpeoWmtph);
                nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
                nativeAdBody.setText(fbBannerAd.getAdBodyText());
                nativeAdCallToActButton.setText(fbBannerAd.getAdCallToAction());
                // The AdChoices container is looked up on the whole activity after the ad layout
                // has been added. It is cleared before the options icon is inserted at index 0.
                LinearLayout adChoicesContainer = findViewById(R.id.wqnsBethe);
                AdOptionsView adOptionsView = new AdOptionsView(WineserConsc.this, fbBannerAd, fbLayout);
                adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.bsometimFjtvg));
                adOptionsView.setSingleIcon(true);
                adOptionsView.setIconSizeDp(14);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);
                // The icon, title, body and button all open the ad when tapped.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdCallToActButton);

                fbBannerAd.registerViewForInteraction(ly_native_ad_container, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                eventTracker.logEvent(appContext, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
            }

        };
        fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Stops the current speech and clears the queue but keeps the engine, so ttsReady stays true
     * and the next request speaks at once. speakIndex isn't touched, so chapter reading resumes
     * where it stopped.
     */
    private void stopTts()
    {
        if (ttsRef != null && ttsRef.get() != null)
        {
            ttsRef.get().stop();
        }
    }

    /**
     * Displays a banner.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner()
    {
        // Runs only when ads are enabled. The web view is taken from the layout and shown, then
        // hidden again when the page load reported an error.
        if (appHelper.isAdsEnabled(this))
        {
            webView = findViewById(R.id.zworkersZebede);

            if (webView != null)
            {
                webView.setVisibility(View.VISIBLE);
                // Uses hardware layers on API 19 and up and software layers below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                else
                {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Third-party cookies can only be allowed per WebView from API 21.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                    {
                        // pageError is set on a load error and cleared when the next page starts,
                        // so onPageFinished hides the view only for a page that failed.
                        pageError = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon)
                    {
                        pageError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        if (pageError)
                        {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        // http, https and market links go to appHelper.openUrl and are not loaded
                        // in the view, except addresses ending in .banner.html. Those, and
                        // anything else including null, load in place.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html"))
                        {
                            appHelper.openUrl(appContext, url);
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });
                // The address is a base from resources plus "a/", the package name and
                // ".banner.html", which is why that suffix stays in the view.
                webView.loadUrl(getResources().getString(R.string.gforwardHeshbon) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Each counted failure brings the chain one step closer to the web banner. The counter lives
     * on this instance, so a new chapter screen starts again at 1.
     */
    private void countAdFailure()
    {
        loadAttempts++;
    }

    private void toggleOption(int menu_id)
    {
        // Hides the empty view that onQueryTextChange shows for search text.
        emptyView.setVisibility(View.GONE);
        MenuItem comM = null, notM = null, numM = null;
        if (action_menu != null)
        {
            comM = action_menu.findItem(R.id.comen);
            notM = action_menu.findItem(R.id.note);
            numM = action_menu.findItem(R.id.numbers);
        }
        // 1 toggles commentary, 2 notes and 3 verse numbers. Each branch flips its flag, tints its
        // icon, retitles its menu item and saves the flag under the pref key that onCreate reads
        // back.
        switch (menu_id)
        {
            case 1:
                if (showComments)
                {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.pcutwHktj));
                    if (comM != null)
                    {
                        comM.setTitle(getResources().getString(R.string.fjudaeBethleh));
                    }
                }
                else
                {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
                    if (comM != null)
                    {
                        comM.setTitle(getResources().getString(R.string.gshebaFeast));
                    }
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // Notes can be toggled only when at least one note exists anywhere in the
                // database. With none, a message is shown and the flag and pref stay as they were,
                // but the adapter below is still rebuilt.
                Cursor notes = verseDb.getNotes();
                int noteCount = notes.getCount();
                notes.close();
                if (noteCount == 0)
                {
                    appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.cmanasMsrki)), "LONG", 2);
                }
                else
                {
                    if (showNotes)
                    {
                        showNotes = false;
                        notesIcon.setColorFilter(getResources().getColor(R.color.pcutwHktj));
                        if (notM != null)
                        {
                            notM.setTitle(getResources().getString(R.string.fctqmdBkngp));
                        }
                    }
                    else
                    {
                        showNotes = true;
                        notesIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
                        if (notM != null)
                        {
                            notM.setTitle(getResources().getString(R.string.kfarawaOvh));
                        }
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                break;
            case 3:
                if (showNumbers)
                {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.pcutwHktj));
                    if (numM != null)
                    {
                        numM.setTitle(getResources().getString(R.string.hkdcnrUgbop));
                    }
                }
                else
                {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
                    if (numM != null)
                    {
                        numM.setTitle(getResources().getString(R.string.kclearlFinger));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // A new adapter is built because the flags are captured when it is created; it keeps the
        // search filter set in onCreate. The reload uses id 112, the same id as in onCreate.
        FilterQueryProvider filter = adapter.getFilterQueryProvider();
        adapter = createAdapter(showComments, showNotes, showNumbers);
        adapter.setFilterQueryProvider(filter);
        listView.setAdapter(adapter);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        appHelper.setListHeight(listView, 650);
        adapter.notifyDataSetChanged();
    }

    public void showColorSheet(final String verseId, final int position, final int currentColor, final String verseNumber, final String verseText)
    {
        // Posted to the UI thread, so the method can be called from any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The sheet's buttons call zkxiMhbz, which has no other way to know the verse. So
                // the verse id, row position, current background, number and text are stored in
                // prefs and read back there.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", currentColor);
                editor.putString("fthundFourfoober", verseNumber);
                editor.putString("ver_text", verseText);
                editor.apply();

                View insetView;
                // The sheet uses one layout on API 21 and up and another below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    insetView = getLayoutInflater().inflate(R.layout.scribe_father, null);
                }
                else
                {
                    insetView = getLayoutInflater().inflate(R.layout.rushing_israel, null);
                }
                colorSheet = new BottomSheetDialog(WineserConsc.this);
                colorSheet.setContentView(insetView);
                if (activity != null && !activity.isFinishing())
                {
                    colorSheet.show();
                }
            }
        });

    }

    /**
     * The three flags are captured per adapter, which is why toggleOption builds a new one. The
     * flag fields are also checked at bind time, so a row shows commentary or notes only when both
     * agree. The adapter starts without a cursor, which arrives through onLoadFinished.
     */
    public VerseCursorAdapter createAdapter(final boolean showComs, final boolean showNot, final boolean showNumb)
    {
        /**
         * Crea el creador del adaptador del ListView.
         */
        return new VerseCursorAdapter(
                appContext,
                R.layout.jboth_iphto,
                null,
                cols,
                to,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        )
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                // super.getView moves the adapter's cursor to this row, so the mark and bis
                // columns read below belong to the same verse.
                currentCursor = getCursor();
                View view = super.getView(position, convertView, parent);
                viewHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                TextView textText = viewHolder.textView;
                TextView numberText = viewHolder.numberView;
                TextView commentText = viewHolder.commentView;
                TextView noteText = viewHolder.noteView;
                TextView subheadingText = viewHolder.subheadingView;
                ImageView menuIcon = viewHolder.menuButton;
                ImageView shareIcon = viewHolder.shareButton;
                // The bound text may contain HTML tags and is rendered with Html.fromHtml.
                // textString keeps the text as bound and is used when sharing.
                final String textString = String.valueOf(textText.getText());
                textText.setText(Html.fromHtml(textString));
                menuIcon.setColorFilter(appContext.getResources().getColor(R.color.bsometimFjtvg));
                shareIcon.setColorFilter(appContext.getResources().getColor(R.color.damountUwm));
                String eleMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String eleBis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The verse number shown in the row is parsed back and serves as the key for
                // subheading, commentary and note lookups. verseId is the row id from the cursor,
                // which is what NoteDialog receives.
                final int pos = Integer.parseInt(numberText.getText().toString());
                final int verseId = (int) adapter.getItemId(position);

                // Each optional part is enabled by a resource string equal to "1". Each one
                // queries verseDb for every row bound, so scrolling queries them again.
                if (appContext.getResources().getString(R.string.dozivOpenly).equals("1"))
                {
                    String subheading = verseDb.getSubheading(bookId, chapter, pos);
                    if (subheading != null)
                    {
                        subheadingText.setVisibility(View.VISIBLE);
                        subheadingText.setText(subheading);
                    }
                    else
                    {
                        subheadingText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    subheadingText.setVisibility(View.GONE);
                }
                // Hidden commentary and notes are cleared too, because rows are recycled and the
                // context menu offers and copies what these views hold.
                if (appContext.getResources().getString(R.string.bfhckoOversee).equals("1") && showComs)
                {
                    commentText.setMovementMethod(ClickableMovementMethod.getInstance());
                    String comment = verseDb.getCommentary(bookId, chapter, pos);
                    if (comment != null && showComments)
                    {
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(Html.fromHtml(comment));
                    }
                    else
                    {
                        commentText.setVisibility(View.GONE);
                        commentText.setText("");
                    }
                }
                else
                {
                    commentText.setVisibility(View.GONE);
                    commentText.setText("");
                }
                if (appContext.getResources().getString(R.string.mquickReading).equals("1") && showNot)
                {
                    String note = verseDb.getNote(bookId, chapter, pos);
                    if (note != null && showNotes)
                    {
                        noteText.setVisibility(View.VISIBLE);
                        // A note may hold several fields separated by '|', and only the first is
                        // shown; "first|second" shows "first".
                        String[] textos = note.split("\\|");
                        noteText.setText(textos[0]);
                    }
                    else
                    {
                        noteText.setVisibility(View.GONE);
                        noteText.setText("");
                    }
                }
                else
                {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }
                // Daily case: with dailyFlag 1, the unmarked row whose number equals bookPosition
                // gets inverted colors, with the text drawn in the background color on the
                // highlight color.
                if (dailyFlag == 1 && pos == bookPosition && eleMark.equals("0"))
                {
                    view.setBackgroundColor(highlightColor);
                    textText.setTextColor(backgroundColor);
                    numberText.setTextColor(accentColor);
                    menuIcon.setColorFilter(accentColor);
                    subheadingText.setTextColor(accentColor);
                    shareIcon.setColorFilter(appContext.getResources().getColor(R.color.ztaxfarWasting));
                }
                else
                {
                    // The default palette is set first because a recycled row may still carry the
                    // inverted or marked colors of another verse.
                    view.setBackgroundColor(backgroundColor);
                    textText.setTextColor(primaryTextColor);
                    numberText.setTextColor(highlightColor);
                    menuIcon.setColorFilter(highlightColor);
                    subheadingText.setTextColor(secondaryTextColor);
                    shareIcon.setColorFilter(appContext.getResources().getColor(R.color.damountUwm));
                    // Highlight marked lines
                    int markId = Integer.parseInt(eleMark);
                    // Mark "0" means unmarked. Any other value is a color id resolved through
                    // getMarkColor. Night mode 2 also switches the number, icon and subheading
                    // colors.
                    if (!eleMark.equals("0"))
                    {
                        view.setBackgroundColor(appHelper.getBackgroundColor(appContext, appHelper.getMarkColor(markId)));
                        if (nightMode == 2)
                        {
                            subheadingText.setTextColor(appContext.getResources().getColor(R.color.haidAkyt));
                            shareIcon.setColorFilter(appContext.getResources().getColor(R.color.xyjwtkQxjmu));
                            menuIcon.setColorFilter(appContext.getResources().getColor(R.color.haidAkyt));
                            numberText.setTextColor(appContext.getResources().getColor(R.color.haidAkyt));
                        }
                    }
                    else
                    {
                        // Outside daily mode an unmarked row at bookPosition still gets its own
                        // background, so the verse that was opened stands out; opening with Ver 5
                        // tints verse 5.
                        view.setBackgroundColor((pos == bookPosition) ? WineserConsc.this.getResources().getColor(R.color.pbfkyiKdypg) : backgroundColor);
                    }
                }

                // Highlight verses marked as favorites
                if (eleBis.equals("1"))
                {
                    // A bis value of "1" marks a favorite and shows it in italics. The else branch
                    // resets rows recycled from a favorite.
                    textText.setTypeface(null, Typeface.ITALIC);
                }
                else
                {
                    textText.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers are hidden only when both the field and the captured flag are off. The
                // view keeps a 10 dp width and becomes INVISIBLE rather than GONE, so the text
                // keeps a small margin.
                if (!showNumbers && !showNumb)
                {
                    numberText.setWidth(appHelper.dpToPx(appContext, 10.0F));
                    numberText.setVisibility(View.INVISIBLE);
                }
                // Listeners are set on every bind, so they capture this row's verseId, pos and
                // textString.
                noteText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NoteDialog.INSTANCE.show(appContext, verseId, 0);
                        notesOpened = true;
                    }
                });

                menuIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The menu button opens the same context menu as a long press. The request
                        // bubbles up to the list registered in onCreate, which supplies the row's
                        // AdapterContextMenuInfo.
                        WineserConsc.this.openContextMenu(v);
                    }
                });

                shareIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The share button opens the Facebook share dialog with the verse as the
                        // quote and a link to this app's store page carrying referral parameters.
                        String shareMessage = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapter), String.valueOf(pos), textString);
                        if (eventTracker != null)
                        {
                            eventTracker.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareMessage)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(WineserConsc.this);
                        shareDialog.show(content);
                    }
                });

                return view;
            }
        };
    }

    /**
     * The up arrow behaves like back, so it also goes through the exit-dialog counter.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * The loader's data is going away, so the adapter drops it. swapCursor returns the old cursor
     * without closing it, so it is closed here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (adapter != null)
        {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Override
    public synchronized boolean onQueryTextChange(String newText)
    {
        if (newText != null && !newText.equals(""))
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Any call marks search as active, which blocks speech. Only empty text clears the flag
        // again.
        searchActive = true;
        if (newText != null && newText.equals(""))
        {
            // Empty text runs the filter with no constraint, which hands back the adapter's
            // cursor, and then restarts loader 112 to reload the full chapter.
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        }
        else
        {
            // Filtering runs asynchronously through the FilterQueryProvider set in onCreate, and
            // the resulting cursor is swapped into the adapter.
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Speech stops and the engine is freed on every back press, whether or not the screen
        // actually closes.
        releaseTts();
        // The counter is static in MarkedDaughte, so it grows across screens. From the tenth press
        // on, back shows the exit dialog instead of leaving, until one of its buttons resets the
        // counter.
        MarkedDaughte.backPressCount += 1;
        if (MarkedDaughte.backPressCount >= 10)
        {
            exitDialog = new Dialog(WineserConsc.this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(WineserConsc.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.unhapp_which, null);
            Button yesButton = layout.findViewById(R.id.yes);
            Button moreButton = layout.findViewById(R.id.more);
            Button noButton = layout.findViewById(R.id.no);
            exitDialog.setContentView(layout);
            if (activity != null && !activity.isFinishing())
            {
                exitDialog.show();
            }
            // Yes clears the foreground state and closes every activity in the task with
            // finishAffinity.
            yesButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View paramAnonymousView)
                {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    MarkedDaughte.backPressCount = 0;
                    MarkedDaughte.isInForeground = false;
                    appHelper.setActiveState(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // More opens the address held in a string resource with ACTION_VIEW, then closes the
            // task the same way.
            moreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View paramAnonymousView)
                {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    MarkedDaughte.backPressCount = 0;
                    if (eventTracker != null)
                    {
                        eventTracker.logEvent(appContext, "Exit menu", "Button", "More");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.idisguTurning)));
                    startActivity(intent);
                    appHelper.setActiveState(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View paramAnonymousView)
                {
                    MarkedDaughte.backPressCount = 0;
                    exitDialog.dismiss();
                    // No performs the normal back step through the superclass, so this override
                    // doesn't run again and the counter isn't raised.
                    WineserConsc.super.onBackPressed();
                }
            });
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        /**
         * Crea el objeto AdapterContextMenuInfo con la información de la vista sobre el ítem
         * que se presionó mediante un clic largo.
         */
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the row's place in the list and info.id the verse's row id from the
        // cursor. The texts are read from the row's view holder, not from the cursor.
        int position = info.position;
        currentCursor = adapter.getCursor();
        if (currentCursor.getCount() != 0 && currentCursor != null)
        {
            LinearLayout lin = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) lin.getTag();
            TextView numberTextView = holder.numberView;
            TextView text_view_text = holder.textView;
            TextView cView = holder.commentView;
            TextView notView = holder.noteView;

            String verseId = String.valueOf(info.id);
            String verseNumber = String.valueOf(numberTextView.getText());
            String verseText = String.valueOf(text_view_text.getText());
            String comText = String.valueOf(cView.getText());
            String notText = String.valueOf(notView.getText());

            // Three share strings are built up front: FB for the share dialog, WA for the
            // messaging app, and Other for the chooser and the copy item.
            String shareTextFb = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapter), verseNumber, verseText);
            String shareTextOther = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);
            String shareTextWa = appHelper.buildShareText(appContext, "WA", bookName, String.valueOf(chapter), verseNumber, verseText);
            ClipboardManager clipboard;
            int itemId = item.getItemId();
            if (itemId == R.id.fav)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Favorites");
                }
                // The message shown depends on the boolean toggleBis returns. Restarting loader
                // 112 re-reads the bis column, so the row's italics update.
                if (verseDb.toggleBis(verseId))
                {
                    appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.mreadinStomach)), "SHORT", 1);
                }
                else
                {
                    appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.ashunammHswg)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.mark)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Mark");
                }
                // The row's current color is read from its ColorDrawable background, which getView
                // sets with setBackgroundColor.
                int currentColor = ((ColorDrawable) lin.getBackground()).getColor();
                Cursor dat = currentCursor;
                // The cursor is moved to the pressed row to read its mark. "0" opens the color
                // sheet; any other value clears the mark to 0 and fades the row back to the plain
                // background.
                dat.moveToPosition(position);
                String mark = dat.getString(dat.getColumnIndexOrThrow("mark"));
                if (mark.equals("0"))
                {
                    showColorSheet(verseId, position, currentColor, verseNumber, verseText);
                }
                else
                {
                    verseDb.toggleMark(verseId, 0);
                    appHelper.animateColor(appContext, lin, currentColor, backgroundColor, 300, 0);
                    appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.ubouhxUnderg)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.listen)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Listen");
                }
                // Same three-way choice as the speaker icon: stop when speaking, speak this verse
                // when the engine is ready, or build the engine with RANDOM_VERSE so the verse is
                // spoken after init.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking())
                {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
                }
                else if (ttsReady)
                {
                    speakVerse(verseText, verseNumber);
                }
                else
                {
                    initTts(RANDOM_VERSE, verseText, verseNumber);
                }
                return true;
            }
            if (itemId == R.id.note)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Notes");
                }
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 0);
                notesOpened = true;
                return true;
            }
            // 7777 is the item onCreateContextMenu adds when the row shows a note. It copies the
            // note text taken from the row.
            if (itemId == 7777)
            {
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), notText));
                    appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.whats)
            {
                // Shares straight to the com.whatsapp package, but only when appHelper reports it
                // installed. If the activity can't be found anyway, nothing happens.
                if (appHelper.isWhatsAppInstalled(appContext))
                {
                    try
                    {
                        if (eventTracker != null)
                        {
                            eventTracker.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatIntent = new Intent();
                        whatIntent.setAction(Intent.ACTION_SEND);
                        whatIntent.setPackage("com.whatsapp");
                        whatIntent.putExtra(Intent.EXTRA_TEXT, shareTextWa);
                        whatIntent.setType("text/plain");
                        startActivity(whatIntent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                    }
                }
                return true;
            }
            if (itemId == R.id.share)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Share");
                }
                Intent otherIntent = new Intent();
                otherIntent.setAction(Intent.ACTION_SEND);
                otherIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.khashabnHollow));
                otherIntent.putExtra(Intent.EXTRA_TEXT, shareTextOther);
                otherIntent.setType("text/plain");
                startActivity(Intent.createChooser(otherIntent, getResources().getString(R.string.xnuzbBalaam)));
                return true;
            }
            if (itemId == R.id.face)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }

                ShareLinkContent contents = new ShareLinkContent.Builder()
                        .setQuote(shareTextFb)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                ShareDialog shareDialogs = new ShareDialog(WineserConsc.this);
                shareDialogs.show(contents);
                return true;
            }
            if (itemId == R.id.copy)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Copy");
                }
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareTextOther));
                    appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.copycom)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Copy commentary");
                }
                // An empty commentary view copies nothing. onCreateContextMenu also hides this
                // item in that case.
                if (!comText.equals(""))
                {
                    clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null)
                    {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comText));
                        appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
                    }
                }
                return true;
            }
            if (itemId == R.id.share_as_img)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                // Opens RecordeCursing with the verse and chapter data to share the verse as an
                // image. The action is set to the current time in milliseconds, so it is a
                // different string for each request.
                Intent sharingIntent = new Intent(appContext, RecordeCursing.class);
                sharingIntent.putExtra("ChapQuant", chapterCount);
                sharingIntent.putExtra("v_text", verseText);
                sharingIntent.putExtra("b_name", bookName);
                sharingIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                sharingIntent.putExtra("c_number", chapter);
                sharingIntent.putExtra("b_id", bookNumber);
                sharingIntent.putExtra("imgBg", imageBackground);
                sharingIntent.putExtra("ref", "Verses");
                sharingIntent.putExtra("from", "verse");
                sharingIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(sharingIntent);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.childb_kiria);

        // The orientation is compared with the last one stored in MarkedDaughte. A change means a
        // rotation rather than a fresh open, so restartFlag keeps onResume from offering the rate
        // dialog; the first screen only records the orientation.
        int orientation = getResources().getConfiguration().orientation;
        int lastOrientation = MarkedDaughte.lastOrientation;
        if (lastOrientation != 0)
        {
            if (lastOrientation != orientation)
            {
                restartFlag = true;
                MarkedDaughte.lastOrientation = orientation;
            }
        }
        else
        {
            MarkedDaughte.lastOrientation = orientation;
        }

        activity = this;
        ActionBar actionBar = getSupportActionBar();
        appHelper.applyWindowStyle(appContext, getWindow());
        appHelper.performStartupSetup(appContext.getApplicationContext());
        appHelper.performStartupCheck(appContext.getApplicationContext());
        mainContainer = findViewById(android.R.id.content);
        bottomControls = findViewById(R.id.cwhatHigh);
        adContainer = findViewById(R.id.gcrsxJsv);
        emptyView = findViewById(android.R.id.empty);
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams")
            View customNav = inflater.inflate(R.layout.giving_stori, null);
            headerText = customNav.findViewById(R.id.vgettinOjrvf);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // The default font size is a number taken from a string resource. onResume turns the
        // stored size into a scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ogenerBethl)));
        totalBooks = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        nightMode = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);
        MarkedDaughte.chapterViewCount += 1;
        MarkedDaughte.lastShownVerse = prefs.getString("dfeetHoshea", "DEFAULT");
        if (eventTracker != null)
        {
            eventTracker.logScreenView(this, "Verses");
        }
        LinearLayout scrollLayout = findViewById(R.id.contenido);
        // The ad type from appHelper picks the first loader: 0 hides the container, 1 Facebook, 2
        // AdMob native, 3 web banner, 4 AdMob banner. The chain can move on from there, and
        // nothing loads when banners are off or the app was purchased.
        if (appHelper.isAdsEnabled(appContext) && !noBanner && !purchased)
        {
            final int adType = appHelper.getBannerAdType(this);
            switch (adType)
            {
                case 0:
                    if (adContainer != null)
                    {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        scrollLayout.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    loadFacebookBanner();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
                default:
                    break;
            }
        }
        // With the container hidden, the content padding is set to zero so the verse list fills
        // the space.
        if (noBanner || purchased)
        {
            if (adContainer != null)
            {
                adContainer.setVisibility(View.GONE);
                scrollLayout.setPadding(0, 0, 0, 0);
            }
        }
        backgroundColor = getResources().getColor(R.color.fcookinSnakebi);
        primaryTextColor = getResources().getColor(R.color.xyjwtkQxjmu);
        highlightColor = getResources().getColor(R.color.bsometimFjtvg);
        accentColor = getResources().getColor(R.color.haidAkyt);
        secondaryTextColor = getResources().getColor(R.color.xmstyhBomj);
        // The stored night mode is applied on every create. onOptionsItemSelected flips it and
        // recreates the activity.
        AppCompatDelegate.setDefaultNightMode(nightMode);

        // Reads the extras Book, Chap, Ver, ChapQuant, BookName, Daily and Referer. Without
        // extras, every number stays 0 and bookName stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            bookNumber = extras.getInt("Book");
            chapter = extras.getInt("Chap");
            bookPosition = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            referer = extras.getString("Referer");
            // Opening in daily mode records this chapter as the last one read in the book and
            // cancels a notification by its fixed id.
            if (dailyFlag == 1)
            {
                SharedPreferences.Editor lastEdit = prefs.edit();
                lastEdit.putString("last" + bookName, String.valueOf(chapter));
                lastEdit.putInt("lastBook", bookNumber);
                lastEdit.apply();
                NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notifManager != null)
                {
                    notifManager.cancel(3010);
                }
            }
        }
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.stvaeVhsi);

        // A full-screen overlay with a centered spinner covers the content until onLoadFinished
        // hides it. The same spinner is also set as the list's empty view.
        loadingLayout = new RelativeLayout(appContext);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.fcookinSnakebi));
        ProgressBar progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        mainContainer.addView(loadingLayout);
        // forceLoad starts the query at once. Loader id 112 is the one every restartLoader call in
        // this activity reuses.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
        headerText.setText(MessageFormat.format("{0} {1}", bookName, chapter));
        bookId = verseDb.getBookNumber(bookNumber);
        adapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(adapter);

        // Verse numbers start at 1 and list positions at 0, so verse 5 scrolls to and selects row
        // 4. The work is posted so it runs after the list has been laid out.
        if (bookPosition != 0)
        {
            listView.post(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                listView.smoothScrollToPositionFromTop(bookPosition - 1, 0, 120);
                                listView.setSelection(bookPosition - 1);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
            );
        }

        ImageView home = findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(WineserConsc.this, DamagedKnees.class);
                startActivity(intent);
            }
        });

        ImageView prev = findViewById(R.id.prev);
        ImageView next = findViewById(R.id.next);

        // Grey out the arrows on the first and on the last chapter
        if (bookNumber == 1 && chapter == 1)
        {
            // The first chapter of book 1 and the last chapter of the last book grey their arrow.
            // The click listeners stay set, and navigateChapter itself stops at those ends.
            prev.setColorFilter(getResources().getColor(R.color.hbidkaSixteen));
        }
        else
        {
            prev.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
        }
        if (bookNumber == totalBooks && chapter == chapterCount)
        {
            next.setColorFilter(getResources().getColor(R.color.hbidkaSixteen));
        }
        else
        {
            next.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
        }
        prev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                navigateChapter("prev");
            }
        });
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                navigateChapter("next");
            }
        });
        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
        // Tapping the speaker stops speech when it is playing, speaks the chapter when the engine
        // is ready, or builds the engine with DAILY_VERSE, which speaks the chapter once init
        // succeeds.
        soundIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking())
                {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
                }
                else if (ttsReady)
                {
                    speakChapter(adapter.getCursor());
                }
                else
                {
                    initTts(DAILY_VERSE, "", "");
                }
            }
        });
        commentsIcon = findViewById(R.id.comments);
        // The commentary and notes controls are hidden entirely when their resource flag is "0".
        // Otherwise each icon's tint reflects the saved flag.
        if (getResources().getString(R.string.bfhckoOversee).equals("0"))
        {
            commentsIcon.setVisibility(View.GONE);
        }
        else
        {
            if (showComments)
            {
                commentsIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
            }
            else
            {
                commentsIcon.setColorFilter(getResources().getColor(R.color.pcutwHktj));
            }
            commentsIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleOption(1);
                }
            });
        }
        notesIcon = findViewById(R.id.notes);
        if (getResources().getString(R.string.mquickReading).equals("0"))
        {
            notesIcon.setVisibility(View.GONE);
        }
        else
        {
            if (showNotes)
            {
                notesIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
            }
            else
            {
                notesIcon.setColorFilter(getResources().getColor(R.color.pcutwHktj));
            }
            notesIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleOption(2);
                }
            });
        }

        numbersIcon = findViewById(R.id.numbers);
        if (showNumbers)
        {
            numbersIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
        }
        else
        {
            numbersIcon.setColorFilter(getResources().getColor(R.color.pcutwHktj));
        }
        numbersIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleOption(3);
            }
        });

        ImageView fontSizeIcon = findViewById(R.id.text);
        fontSizeIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
        fontSizeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Click", "Font");
                }
                FontSizeDialog.INSTANCE.show(appContext, bookPosition, bookNumber, chapter, chapterCount, bookName, dailyFlag);
                fontChanged = true;
            }
        });

        registerForContextMenu(listView);

        // Tapping a row marks or unmarks it, the same as the Mark item of the context menu, except
        // that the fade receives dailyFlag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                currentCursor = (Cursor) adapter.getItem(pos);
                if (currentCursor != null)
                {
                    VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                    String verseText = String.valueOf(holder.textView.getText());
                    String verseNumber = String.valueOf(holder.numberView.getText());
                    String verseId = String.valueOf(id);
                    String eleMarca = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int currentColor = ((ColorDrawable) view.getBackground()).getColor();
                    if (eleMarca.equals("0"))
                    {
                        showColorSheet(verseId, pos, currentColor, verseNumber, verseText);
                    }
                    else
                    {
                        verseDb.toggleMark(verseId, 0);
                        appHelper.animateColor(appContext, view, currentColor, backgroundColor, 300, dailyFlag);
                        appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.ubouhxUnderg)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, WineserConsc.this);
                }
            }
        });
        // The filter provider backs search. An empty constraint keeps the adapter's cursor, two or
        // more characters query verseDb.searchVerses for this chapter, and a single character
        // loads the whole chapter, so one typed letter doesn't filter yet.
        adapter.setFilterQueryProvider(new FilterQueryProvider()
        {
            @Override
            public Cursor runQuery(CharSequence constraint)
            {
                if (constraint == null || constraint.length() == 0)
                {
                    return adapter.getCursor();
                }
                else if (constraint.length() > 1)
                {
                    return verseDb.searchVerses(bookNumber, chapter, constraint.toString());
                }
                else
                {
                    return verseDb.getChapterVerses(bookNumber, chapter);
                }
            }
        });
        headerText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ChapterDialog.INSTANCE.show(appContext, bookNumber, chapterCount, bookName);
                chapOpened = true;
            }
        });

        // Horizontal swipes on the list change chapter, right to left going forward. The bottom
        // controls show only while a finger is down.
        listView.setOnTouchListener(new SwipeTouchListener(appContext)
        {
            @Override
            public void onSwipeRightToLeft()
            {
                navigateChapter("next");
            }

            @Override
            public void onSwipeLeftToRight()
            {
                navigateChapter("prev");
            }

            @Override
            public void onTouchDown()
            {
                bottomControls.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTouchUp()
            {
                bottomControls.setVisibility(View.GONE);
            }

        });

        // The background id is passed along when a verse is shared as an image.
        imageBackground = appHelper.getBackgroundId(appContext);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wonder_testi, menu);

        MenuItem favorite_item = menu.findItem(R.id.fav);
        MenuItem mark_item = menu.findItem(R.id.mark);
        MenuItem whatsapp_item = menu.findItem(R.id.whats);
        MenuItem note_item = menu.findItem(R.id.note);
        MenuItem copy_comment_item = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items are adjusted from what the row currently shows, so commentary or notes that
        // getView hid and cleared also hide their items.
        LinearLayout lin = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) lin.getTag();
        TextView cView = holder.commentView;
        TextView notView = holder.noteView;
        String comText = String.valueOf(cView.getText());
        String verseId = String.valueOf(info.id);
        String notText = String.valueOf(notView.getText());
        if (getResources().getString(R.string.bfhckoOversee).equals("0"))
        {
            copy_comment_item.setVisible(false);
        }
        // The copy-commentary item is also hidden when the commentary view holds the same text as
        // the string resource shown after copying.
        if (comText.equals("") || comText.contentEquals(appContext.getResources().getText(R.string.ubehaviEvenin)))
        {
            copy_comment_item.setVisible(false);
        }
        if (getResources().getString(R.string.mquickReading).equals("0"))
        {
            note_item.setVisible(false);
        }
        else if (!notText.equals("") && !notText.contentEquals(appContext.getResources().getText(R.string.ylivesPaymen)))
        {
            // When the row shows a note other than the text of the given string resource, the note
            // item is retitled and a copy-note item with id 7777 is added in group 0 at order 9.
            note_item.setTitle(getResources().getText(R.string.hpaphosAhimel));
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.fhittiteNorex));
        }
        whatsapp_item.setVisible(appHelper.isWhatsAppInstalled(appContext));
        if (verseDb.isBis(verseId))
        {
            favorite_item.setTitle(getResources().getText(R.string.apefvHmiwc));
        }
        // The mark item's title depends on whether the row's background equals the plain
        // background. An unmarked row at bookPosition has its own tint, so it gets the second
        // title.
        int currentColor = ((ColorDrawable) lin.getBackground()).getColor();
        mark_item.setTitle(currentColor == backgroundColor ? getResources().getText(R.string.gworkmanDamas) : getResources().getText(R.string.rwbhtqArrow));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Two menu resources are merged into one menu, with group dividers enabled.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.isaiah_jehoi, menu);
        inflater.inflate(R.menu.still_prayer, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.orolledWhoev);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The hint names the current book and chapter, because search covers only this chapter.
        searchView.setQueryHint(getResources().getString(R.string.phelpiPelet) + " " + bookName + " " + chapter + "...");
        if (searchManager != null)
        {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem comM = menu.findItem(R.id.comen);
        MenuItem notM = menu.findItem(R.id.note);
        MenuItem numM = menu.findItem(R.id.numbers);
        MenuItem menu_night = menu.findItem(R.id.menu_night);
        // Titles for comments, notes and numbers are changed only when their flag is on. Otherwise
        // the titles from the menu resource remain.
        if (showComments)
        {
            comM.setTitle(getResources().getString(R.string.gshebaFeast));
        }
        if (showNotes)
        {
            notM.setTitle(getResources().getString(R.string.kfarawaOvh));
        }
        if (showNumbers)
        {
            numM.setTitle(getResources().getString(R.string.kclearlFinger));
        }
        if (nightMode == 2)
        {
            menu_night.setTitle(getResources().getString(R.string.bdraineUipdn));
        }
        // Expanding search blocks speech and greys the speaker icon. Collapsing restores both and
        // hides the empty view.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                if (eventTracker != null)
                {
                    eventTracker.logEvent(appContext, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.pcutwHktj));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
                return true;
            }
        });
        action_menu = menu;
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Teardown releases the engine, each ad object and the web view, detaches the adapter,
        // closes the last cursor and dismisses any dialogs still open from this screen.
        releaseTts();
        if (fbBannerAd != null)
        {
            fbBannerAd.destroy();
        }
        if (nativeAd != null)
        {
            nativeAd.destroy();
        }
        if (adBanner != null)
        {
            adBanner.destroy();
        }
        if (webView != null)
        {
            webView.destroy();
        }
        if (adContainer != null)
        {
            adContainer.removeAllViews();
        }
        if (viewHolder != null)
        {
            viewHolder = null;
        }
        if (listView != null)
        {
            listView.setAdapter(null);
        }
        if (handler != null && pendingRunnable != null)
        {
            handler.removeCallbacks(pendingRunnable);
        }
        if (adapter != null)
        {
            adapter.swapCursor(null);
        }
        if (currentCursor != null)
        {
            currentCursor.close();
        }
        if (exitDialog != null)
        {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (colorSheet != null)
        {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        // The shared dialog instances are dismissed only when this screen showed them.
        if (notesOpened)
        {
            NoteDialog.INSTANCE.dismiss();
        }
        if (chapOpened)
        {
            ChapterDialog.INSTANCE.dismiss();
        }
        if (fontChanged)
        {
            FontSizeDialog.INSTANCE.dismiss();
        }
        MarkedDaughte.isInForeground = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. The extras read in onCreate aren't read
        // again, so book and chapter stay the same and only the list is reloaded.
        setIntent(intent);
        restartFlag = true;
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            // A nonzero From extra reloads the list and shows a message 300 ms later: 1 picks one
            // string, and any other nonzero value picks the other.
            final int widgetType = extras.getInt("From");
            if (widgetType != 0)
            {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int messageId = widgetType == 1 ? R.string.zundertaForgiv : R.string.xcalebQaxec;
                handler.postDelayed(pendingRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(messageId)), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items that open another screen set goTo and fall through to startActivity at the end.
        // Items handled in place return early.
        Intent goTo;
        int itemId = item.getItemId();
        if (itemId == R.id.init)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Home");
            }
            goTo = new Intent(this, DamagedKnees.class);
        }
        else if (itemId == R.id.favorites)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
            }
            goTo = new Intent(this, FavoritesActivity.class);
        }
        else if (itemId == R.id.notes)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Notes");
            }
            goTo = new Intent(this, NotesActivity.class);
        }
        else if (itemId == R.id.highlighted)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
            }
            goTo = new Intent(this, DestrucTableve.class);
        }
        else if (itemId == R.id.chapters)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
            }
            ChapterDialog.INSTANCE.show(appContext, bookNumber, chapterCount, bookName);
            chapOpened = true;
            return true;
        }
        else if (itemId == R.id.listen)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Listen");
            }
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking())
            {
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
                return true;
            }
            if (ttsReady)
            {
                speakChapter(adapter.getCursor());
                return true;
            }
            initTts(DAILY_VERSE, "", "");
            return true;
        }
        else if (itemId == R.id.comen)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;
        }
        else if (itemId == R.id.note)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
            return true;
        }
        else if (itemId == R.id.numbers)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
            return true;
        }
        else if (itemId == R.id.menu_daily)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Daily");
            }
            goTo = new Intent(this, RecordeCursing.class);
            // The daily-verse list is read by index: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse number, 5 chapter, 7 background; index 6 isn't read. An empty list
            // still opens the screen, but without extras.
            ArrayList<String> dailyVerseData = appHelper.getDailyVerse(appContext);
            if (dailyVerseData.size() > 0)
            {
                int chapQuant = Integer.parseInt(dailyVerseData.get(0));
                String v_text = dailyVerseData.get(1);
                int b_id = Integer.parseInt(dailyVerseData.get(2));
                String b_name = dailyVerseData.get(3);
                int v_number = Integer.parseInt(dailyVerseData.get(4));
                int c_number = Integer.parseInt(dailyVerseData.get(5));
                int imgBg = Integer.parseInt(dailyVerseData.get(7));
                goTo.putExtra("ChapQuant", chapQuant);
                goTo.putExtra("v_text", v_text);
                goTo.putExtra("b_name", b_name);
                goTo.putExtra("v_number", v_number);
                goTo.putExtra("c_number", c_number);
                goTo.putExtra("b_id", b_id);
                goTo.putExtra("imgBg", imgBg);
                goTo.putExtra("from", "daily");
            }
        }
        else if (itemId == R.id.menu_random)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Random");
            }
            goTo = new Intent(this, RecordeCursing.class);
        }
        else if (itemId == R.id.text_size)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Text size");
            }
            FontSizeDialog.INSTANCE.show(appContext, bookPosition, bookNumber, chapter, chapterCount, bookName, dailyFlag);
            fontChanged = true;
            return true;
        }
        else if (itemId == R.id.menu_ads)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");
            }
            goTo = new Intent(this, ApostleExample.class);
        }
        else if (itemId == R.id.menu_settings)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Settings");
            }
            goTo = new Intent(this, QfcgmHatita.class);
        }
        else if (itemId == R.id.menu_night)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Top Menu", "Night");
            }
            // Any mode other than 1 switches to 1 (light), and mode 1 switches to 2 (night). The
            // value is saved and the activity is recreated after the engine is released, so speech
            // doesn't carry over into the new instance.
            if (nightMode == 2 || nightMode != 1)
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = 1;
            }
            else
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = 2;
            }
            prefs.edit().putInt("modType", nightMode).apply();
            if (activity != null && !activity.isFinishing())
            {
                releaseTts();
                activity.recreate();
            }
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        startActivity(goTo);
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MarkedDaughte.isInForeground = false;
        // Pausing stops speech but keeps the engine. The listener field is cleared, the icon
        // reset, and the web view, ad banner, pending message and color sheet are paused, removed
        // or closed.
        stopTts();
        if (utteranceListener != null)
        {
            utteranceListener = null;
        }
        if (soundIcon != null)
        {
            soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
        }
        if (appHelper.isAdsEnabled(this) && webView != null)
        {
            webView.onPause();
        }
        // The chapter dialog is dismissed on pause. The font dialog waits until onStop, and the
        // note dialog until onDestroy.
        if (chapOpened)
        {
            ChapterDialog.INSTANCE.dismiss();
        }
        if (adBanner != null)
        {
            adBanner.pause();
        }
        if (handler != null && pendingRunnable != null)
        {
            handler.removeCallbacks(pendingRunnable);
        }
        if (colorSheet != null)
        {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Coming back from the background counts as a restart, so the rate dialog isn't offered
        // again.
        restartFlag = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MarkedDaughte.isInForeground = true;
        // The stored size becomes the digits after "1.": 3 gives 1.3, and 12 gives 1.12.
        // Float.parseFloat accepts the trailing f.
        final String font = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(font));
        if (adBanner != null)
        {
            adBanner.resume();
        }
        if (appHelper.isAdsEnabled(this) && webView != null)
        {
            webView.onResume();
        }
        // A color sheet never survives a pause. It is closed here and in onPause.
        if (colorSheet != null)
        {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        // The rate dialog is offered only on a fresh screen reached by chapter navigation, and
        // never to buyers.
        if (referer != null && referer.equals("Ver") && !restartFlag && !purchased)
        {
            appHelper.showRateDialog(appContext, activity);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // Stopping ends speech, resets the icon and destroys the native ad. The font dialog is
        // closed after super.onStop.
        stopTts();
        MarkedDaughte.isInForeground = false;
        if (utteranceListener != null)
        {
            utteranceListener = null;
        }
        if (soundIcon != null)
        {
            soundIcon.setColorFilter(getResources().getColor(R.color.bsometimFjtvg));
        }
        if (nativeAd != null)
        {
            nativeAd.destroy();
        }
        super.onStop();
        if (fontChanged)
        {
            FontSizeDialog.INSTANCE.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The verses provider gets the chapter number in the selection slot and the book number in
        // the sort-order slot, with no projection and no selection arguments.
        Uri vUri = StrongLearne.getInstance().versesUri;
        return new CursorLoader(
                appContext,
                vUri,
                null,
                String.valueOf(chapter),
                null,
                String.valueOf(bookNumber)
        );
    }

    @Override
    public boolean onQueryTextSubmit(String newText)
    {
        // Returning false lets the search view run its default submit action.
        return false;
    }

    /**
     * Reads a single verse.
     *
     * @param pText is the verse text.
     * @param pPos  is its verse number.
     */
    public void speakVerse(final String pText, final String pPos)
    {
        // Unlike speakChapter, this ignores speakIndex. The header is bookName, chapter and verse,
        // e.g. "bookName 3 16", followed by the subheading if any and then the text, whose "Verse"
        // id makes onDone reset the index and the icon.
        if (ttsReady && !searchActive && ttsRef != null && ttsRef.get() != null)
        {
            HashMap<String, String> allHash = utteranceParams("Verse");
            HashMap<String, String> additionHash = utteranceParams("Header");
            HashMap<String, String> splitHash = utteranceParams("Silence");
            if (appHelper.shouldShowTtsHint(appContext))
            {
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.bshuttiIdjxn)), "SHORT", 4);
            }
            soundIcon.setColorFilter(getResources().getColor(R.color.xyjwtkQxjmu));

            // For chapter title
            ttsRef.get().speak(bookName + " " + chapter + " " + pPos, TextToSpeech.QUEUE_ADD, additionHash);
            ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, splitHash);

            // pPos must be a numeric verse number, because it is parsed for the subheading lookup.
            String subheading = verseDb.getSubheading(bookId, chapter, Integer.parseInt(pPos));
            if (subheading != null && !subheading.equals(""))
            {
                ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, splitHash);
            }

            ttsRef.get().speak(pText, TextToSpeech.QUEUE_ADD, allHash);
            return;
        }
        // When the engine isn't ready, a search is active or there is no engine, a toast with the
        // first entry of a string array is shown instead.
        Toast.makeText(activity, getResources().getStringArray(R.array.schurcEyxac)[0], Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Hides the loading overlay and swaps in the new cursor. swapCursor doesn't close the old
        // cursor, which the loader manages.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed())
        {
            data.moveToFirst();
            adapter.swapCursor(data);
        }
    }

    /**
     * Loads next and previous chapters.
     *
     * @param pAction is the selected action.
     */
    public void navigateChapter(final String pAction)
    {
        // An open color sheet is closed first, because its saved row position belongs to this
        // chapter.
        if (colorSheet != null)
        {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        Intent intent;
        String bName;
        int totalChaps, newBookNumber;
        SharedPreferences.Editor lastEdit;
        // Each move saves the target chapter under "last" plus the target book's name and starts a
        // new instance of this activity with Referer "Ver". With a nonzero dailyFlag this screen
        // finishes first; otherwise it stays on the back stack.
        switch (pAction)
        {
            case "prev":
                stopTts();
                if (chapter != 1)
                {
                    lastEdit = prefs.edit();
                    lastEdit.putString("last" + bookName, String.valueOf(chapter - 1));
                    lastEdit.apply();
                    intent = new Intent(this, WineserConsc.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapter - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                    {
                        finish();
                    }
                    startActivity(intent);
                }
                else
                {
                    // From chapter 1, the previous book opens at its last chapter: book 5 chapter
                    // 1 opens book 4 at chapter getChapterCount(4). Book 1 chapter 1 returns
                    // without doing anything.
                    newBookNumber = bookNumber - 1;
                    if (newBookNumber == 0)
                    {
                        return;
                    }
                    bName = verseDb.getBookName(newBookNumber);
                    totalChaps = verseDb.getChapterCount(newBookNumber);
                    lastEdit = prefs.edit();
                    lastEdit.putString("last" + bName, String.valueOf(totalChaps));
                    lastEdit.apply();
                    intent = new Intent(this, WineserConsc.class);
                    intent.putExtra("Book", newBookNumber);
                    intent.putExtra("Chap", totalChaps);
                    intent.putExtra("ChapQuant", totalChaps);
                    intent.putExtra("BookName", bName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                    {
                        finish();
                    }
                    startActivity(intent);
                }
                // The backward animation runs for both prev paths. The early return above skips
                // it.
                overridePendingTransition(R.anim.rulers_disea, R.anim.ykbzc_heave);
                break;
            case "next":
                stopTts();
                // next moves within the book until chapter equals chapterCount, then opens chapter
                // 1 of the next book. Past totalBooks nothing happens.
                if (chapter != chapterCount)
                {
                    lastEdit = prefs.edit();
                    lastEdit.putString("last" + bookName, String.valueOf(chapter + 1));
                    lastEdit.apply();
                    intent = new Intent(this, WineserConsc.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapter + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0)
                    {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.knowled_jerusa, R.anim.these_burning);
                }
                else
                {
                    newBookNumber = bookNumber + 1;
                    if (newBookNumber <= totalBooks)
                    {
                        bName = verseDb.getBookName(newBookNumber);
                        totalChaps = verseDb.getChapterCount(newBookNumber);
                        lastEdit = prefs.edit();
                        lastEdit.putString("last" + bName, String.valueOf(1));
                        lastEdit.apply();
                        intent = new Intent(this, WineserConsc.class);
                        intent.putExtra("Book", newBookNumber);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", totalChaps);
                        intent.putExtra("BookName", bName);
                        intent.putExtra("Referer", "Ver");
                        if (dailyFlag != 0)
                        {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.knowled_jerusa, R.anim.these_burning);
                    }
                }
                break;
        }
    }

    // Click handler of the color bottom sheet, bound from the layout by its name.
    public void zkxiMhbz(View v)
    {
        // The sheet is closed first. The verse data saved by showColorSheet is then read back,
        // with defaults of verse 1, position 0 and the plain background if nothing was saved.
        if (colorSheet != null)
        {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("fthundFourfoober", "1");
        String verseText = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int currentColor = prefs.getInt("ver_prior_color", backgroundColor);
        // The row view is found again from the saved list position.
        View item = appHelper.findViewAt(position, listView);
        String shareText = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);
        int id = v.getId();
        // Each color button toggles that color on the verse. When toggleMark returns true, the row
        // fades from its old color to the new one and a message is shown; when it returns false,
        // the row fades from that color back to the old one.
        if (id == R.id.gray)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftGray")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftGray"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftGray"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.blue)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftBlue")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftBlue"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftBlue"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.pink)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftPink")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftPink"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftPink"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.skyblue)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftSkyblue")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftSkyblue"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftSkyblue"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.marineblue)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftMarineblue")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftMarineblue"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftMarineblue"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.yellow)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftYellow")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftYellow"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftYellow"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.orange)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftOrange")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftOrange"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftOrange"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.violet)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftViolet")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftViolet"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftViolet"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.green)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftGreen")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftGreen"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftGreen"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.brown)
        {
            if (verseDb.toggleMark(verseId, appHelper.getColorId("SoftBrown")))
            {
                appHelper.animateColor(appContext, item, currentColor, appHelper.getBackgroundColor(appContext, "SoftBrown"), 300, dailyFlag);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.dgetsWhene)), "SHORT", 3);
            }
            else
            {
                appHelper.animateColor(appContext, item, appHelper.getBackgroundColor(appContext, "SoftBrown"), currentColor, 300, dailyFlag);
            }
        }
        else if (id == R.id.ozarehBits || id == R.id.txt_favorites)
        {
            // The icon and the text of each action share one branch: favorites, notes, copy, share
            // and share as image.
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            if (verseDb.toggleBis(verseId))
            {
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.mreadinStomach)), "SHORT", 1);
            }
            else
            {
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.ashunammHswg)), "SHORT", 1);
            }
        }
        else if (id == R.id.iceifStems || id == R.id.txt_note)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 0);
            notesOpened = true;
        }
        else if (id == R.id.wehyaRwtqh || id == R.id.txt_copy)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
            {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                appHelper.showMessage(appContext, mainContainer, String.valueOf(getResources().getText(R.string.ubehaviEvenin)), "SHORT", 0);
            }
        }
        else if (id == R.id.kbirdPosit || id == R.id.moanrbDaught)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Menu", "Share");
            }
            Intent otherIntent = new Intent();
            otherIntent.setAction(Intent.ACTION_SEND);
            otherIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.khashabnHollow));
            otherIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            otherIntent.setType("text/plain");
            startActivity(Intent.createChooser(otherIntent, getResources().getString(R.string.xnuzbBalaam)));
        }
        else if (id == R.id.zctdMoon || id == R.id.txt_img)
        {
            if (eventTracker != null)
            {
                eventTracker.logEvent(appContext, "Chapter", "Menu", "Share as img");
            }
            Intent sharingIntent = new Intent(appContext, RecordeCursing.class);
            sharingIntent.putExtra("ChapQuant", chapterCount);
            sharingIntent.putExtra("v_text", verseText);
            sharingIntent.putExtra("b_name", bookName);
            sharingIntent.putExtra("v_number", Integer.parseInt(verseNumber));
            sharingIntent.putExtra("c_number", chapter);
            sharingIntent.putExtra("b_id", bookNumber);
            sharingIntent.putExtra("imgBg", imageBackground);
            sharingIntent.putExtra("ref", "Verses");
            sharingIntent.putExtra("from", "verse");
            sharingIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(sharingIntent);
        }
        // Whatever the button, the view is selected and loader 112 restarts, so the list shows the
        // new mark or favorite.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

}
