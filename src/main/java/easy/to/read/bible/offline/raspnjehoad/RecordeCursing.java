/*
 * Shows one verse with its reference on a background image, fills an ad container through a chain
 * of ad sources, and shares the verse as an image or text to a chosen app. onCreate picks the
 * verse from the launching intent's extras, from restored state, or from the last saved verse in
 * verseDb, then starts an ad load based on the banner type from appHelper. The Facebook, AdMob
 * native and AdMob banner loaders hand control to one another on failure or when disabled, sharing
 * the adAttempts counter; once it passes 6, the web banner loads instead. A runnable posted to
 * adContainer after layout sizes the verse text and picks the ad layouts. Lifecycle methods pause,
 * resume and destroy whatever ad views were created.
 */
package easy.to.read.bible.offline.raspnjehoad;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.DamagedKnees;
import easy.to.read.bible.offline.MarkedDaughte;
import easy.to.read.bible.offline.R;
import easy.to.read.bible.offline.vjbpnrd.LookinFlowin;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import pub.devrel.easypermissions.EasyPermissions;

public class RecordeCursing extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Verse fields are filled once in onCreate from one of three sources and written back in
     * onSaveInstanceState; referenceText and shareFileKey are derived from them.
     */
    private String shareFileKey, verseText, bookName, referrer, fromSource, referenceText;
    private int verseNumber, chapterNumber, bookId, chapterCount, backgroundId, fontSize, textSizeSp, adViewLayoutRes;
    /**
     * adAttempts starts at 1 and only grows; every loader checks it against 6 before trying its
     * network, so it bounds how long the fallback chain can run before the web banner takes over.
     */
    private int nativeAdLayoutRes, adAttempts = 1;
    private TextView referenceTextView;
    private RelativeLayout rootLayout;
    private LookinFlowin verseTextView;
    private ArrayList<String> verseList;
    /**
     * launchedFromCall is set when the verse came from verseDb rather than from intent extras, so
     * a background change also reloads the verse; webLoadFailed is reset when each page starts and
     * read when it finishes.
     */
    private boolean useLowResImage, launchedFromCall, webLoadFailed;
    private LinearLayout adContainer, inflatedAdView;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView admobNativeView;
    private AdView admobBannerView;
    private WebView webView;
    /**
     * Holds only the most recently posted layout runnable, so onPause and onDestroy can cancel
     * just that one.
     */
    private Runnable refreshRunnable;
    private NativeAdLayout facebookAdLayout;
    private NativeAd facebookNativeAd;
    private NativeAdListener facebookAdListener;
    private MediaView adIconMedia, adMainMedia;
    private AppCompatActivity activity;

    /**
     * Called before each hand-off between loaders except where a loader passes control on without
     * a failure, such as the native mode choice or the non-premium banner path.
     */
    private void incrementAdAttempts() {
        adAttempts++;
    }

    /**
     * Requests a Facebook native ad when Facebook is enabled, MarkedDaughte.isFirstRun is true and
     * the container exists; otherwise counts an attempt and moves to AdMob native. Worked trace
     * with both checks false: attempts 1 to 2 here, 2 to 3 in loadAdmobNative, then 4, 5, 6 and 7
     * alternating, and the call made with 7 goes to loadWebBanner.
     */
    private void loadFacebookAd() {
        if (adAttempts <= 6) {
            // Check that the platform ad is enabled
            if (appHelper.isFacebookEnabled(appContext) && MarkedDaughte.isFirstRun && adContainer != null) {
                // Instantiate a NativeAd object for Facebook Audience Network
                facebookNativeAd = new NativeAd(appContext, getString(R.string.ssenseAramae));
                // The listener is kept in a field so onDestroy can drop it; its callbacks inflate
                // the ad, log clicks, or fall through to AdMob.
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Any view registered by an earlier load is unregistered first, so the ad
                        // object is never tied to two view trees.
                        if (facebookNativeAd != null) {
                            // Unregister first
                            facebookNativeAd.unregisterView();

                            // Add the Facebook Audience ad to the ad view.
                            facebookAdLayout = findViewById(R.id.wfireHerds);
                            // The Facebook layout is looked up in the activity, not in
                            // adContainer; if it is absent, no view is inflated and the ad stays
                            // loaded but unshown.
                            if (facebookAdLayout != null) {
                                facebookAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(RecordeCursing.this);
                                // adViewLayoutRes may have been swapped by the post-layout
                                // runnable, so the inflated layout depends on whether that
                                // runnable ran before this callback.
                                inflatedAdView = (LinearLayout) inflater.inflate(adViewLayoutRes, facebookAdLayout, false);
                            }

                            // inflatedAdView can still hold a view from an earlier load if the
                            // layout lookup failed, which is why both references are tested.
                            if (inflatedAdView != null && facebookAdLayout != null) {
                                // Add the inflated ad view to the ad view
                                facebookAdLayout.addView(inflatedAdView);

                                // Create native UI using the ad metadata with the Facebook SDK
                                adIconMedia = inflatedAdView.findViewById(R.id.lorsaxKabzeel);
                                TextView adHeadline = inflatedAdView.findViewById(R.id.nsdqvmGreatly);
                                TextView adBodyText = inflatedAdView.findViewById(R.id.iunholySinoff);
                                adMainMedia = inflatedAdView.findViewById(R.id.native_ad_media);
                                Button adCallToAction = inflatedAdView.findViewById(R.id.qcgpeoWmtph);

                                // Set the Text
                                adHeadline.setText(facebookNativeAd.getAdvertiserName());
                                adBodyText.setText(facebookNativeAd.getAdBodyText());
                                adCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                // Add the Ad Choices Facebook icon
                                LinearLayout adChoicesFB = findViewById(R.id.wqnsBethe);
                                // The AdOptionsView goes into a separate container found in the
                                // activity; removeAllViews below stops repeated loads from
                                // stacking several icons there.
                                AdOptionsView adOptionsView = new AdOptionsView(RecordeCursing.this, facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.bsometimFjtvg));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesFB.removeAllViews();
                                adChoicesFB.addView(adOptionsView, 0);

                                // Only these four views react to taps; the main media view is
                                // passed separately to registerViewForInteraction.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adIconMedia);
                                clickableViews.add(adHeadline);
                                clickableViews.add(adBodyText);
                                clickableViews.add(adCallToAction);

                                // Register the ad views to listen for clicks.
                                facebookNativeAd.registerViewForInteraction(inflatedAdView, adMainMedia, adIconMedia, clickableViews);
                            }
                        } else { // Some unknown error occurred
                            // This path logs and falls back without counting an attempt, unlike
                            // onError.
                            eventTracker.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(inflatedAdView);
                            loadAdmobNative(); // try loading Admob
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A load error counts one attempt before AdMob native is tried, so
                        // repeated errors still reach the web banner after attempt 6.
                        eventTracker.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(inflatedAdView);
                        incrementAdAttempts();
                        loadAdmobNative(); // try loading Admob
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        eventTracker.logEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }
                };

                // Load the Facebook Audience ad
                facebookNativeAd.loadAd(
                        facebookNativeAd.buildLoadAdConfig()
                                .withAdListener(facebookAdListener)
                                .build()
                );
            } else {
                // Facebook Audience Network ad is not enabled, try Admob
                incrementAdAttempts();
                // Reached when Facebook is disabled, isFirstRun is false or adContainer is null.
                loadAdmobNative();
            }
        } else {
            // if ad attempts are more than 6 then show the web banner
            loadWebBanner();
        }
    }

    /**
     * Builds an AdMob banner sized to the space left in adContainer, but only when
     * MarkedDaughte.isPremium is true; otherwise it goes straight to loadFacebookAd without
     * counting an attempt. A failed banner counts one attempt and returns to Facebook.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) { // if ad Attempts are 6 or less
            // The size work runs in a posted runnable because getHeight and getWidth return 0
            // until the container has been laid out.
            if (MarkedDaughte.isPremium && adContainer != null) {
                // Get the view dimensions after it has been laid out
                adContainer.post(refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int orientation = getResources().getConfiguration().orientation;
                        // Heights and widths are converted to dp here because the AdSize
                        // constructor takes dp.
                        int heightDp = appHelper.pxToDp(appContext, adContainer.getHeight());
                        int widthDp = appHelper.pxToDp(appContext, adContainer.getWidth());
                        int navBarHeight = appHelper.pxToDp(appContext, appHelper.getNavigationBarHeight(appContext));
                        // In portrait, the navigation bar height is taken from the container
                        // height; the landscape branch below replaces adHeight and takes the bar
                        // from the width instead.
                        int adHeight = heightDp - navBarHeight;

                        // Subtract the margins; fall back to a full-width, auto-height size if nothing is left
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // landscape mode
                            int side_margins = 30; // 30 dp
                            // Worked landscape case: container 200 by 600 dp with a 48 dp bar
                            // gives adHeight 200 - 70 = 130 and width 600 - (48 + 30) = 522.
                            int margins = 70; // 70 dp
                            adHeight = heightDp - margins;
                            widthDp -= (navBarHeight + side_margins);
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // portrait mode
                            int margins = 10; // 10 dp
                            // Worked portrait case: container 200 by 360 dp with a 48 dp bar gives
                            // adHeight 200 - 48 - 10 = 142 and width 360 - 70 = 290.
                            int side_margins = 70; // 70 dp
                            adHeight -= margins;
                            widthDp -= side_margins;
                        }

                        // If either dimension is 0 or negative after the margins, for example a
                        // container only 60 dp tall in landscape, a full-width, auto-height size
                        // is used instead.
                        AdSize adSize = (widthDp > 0 && adHeight > 0) ? new AdSize(widthDp, adHeight) : new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
                        admobBannerView = new AdView(appContext);
                        admobBannerView.setAdSize(adSize);
                        admobBannerView.setAdUnitId(appContext.getString(R.string.dsqkrbSerai));
                        adContainer.setGravity(Gravity.CENTER);
                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                        // The view is added to the container before loadAd so it can be measured;
                        // the listener is attached right after loadAd, on the same main thread.
                        adContainer.addView(admobBannerView);
                        admobBannerView.loadAd(adRequestBuilder.build());
                        admobBannerView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                eventTracker.logEvent(appContext, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {
                                eventTracker.logEvent(appContext, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // The failed banner is removed so the next network's view does not
                                // sit beside an empty banner.
                                adContainer.removeView(admobBannerView);
                                eventTracker.logEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);
                                incrementAdAttempts();
                                loadFacebookAd(); // try loading Facebook Audience Network
                            }

                            @Override
                            public void onAdLoaded() {

                            }
                        });
                    }
                });
            } else {
                // if not MarkedDaughte.isPremium
                loadFacebookAd();
            }
        } else {
            // if ad attempts are more than 6 then show the web banner
            loadWebBanner();
        }
    }

    /**
     * Shows a web page banner in its own WebView when ads are enabled; it is the end of the
     * fallback chain and does not touch adAttempts.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appHelper.isAdsEnabled(appContext)) {
            // The WebView is looked up each call and stays hidden in the layout until this point.
            webView = findViewById(R.id.cbathsHqni);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                int sdkVersion = Build.VERSION.SDK_INT;
                // Hardware layers from KitKat on, software layers below it.
                if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are allowed for this WebView; the setter exists only
                    // from Lollipop on.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // Links the page opens, with http, https or market schemes, go to
                        // appHelper.openUrl and are not loaded here; URLs ending in .banner.html,
                        // other schemes and null stay in the WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appHelper.openUrl(appContext, url);
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Reset at every page start so an error from an earlier page does not hide
                        // a later one that loads.
                        webLoadFailed = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // This older onReceivedError overload sets the flag that onPageFinished
                        // reads.
                        webLoadFailed = true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A failed page is made INVISIBLE, not GONE, so the WebView keeps its
                        // space in the layout.
                        if (webLoadFailed) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // The URL is the string resource plus "a/", the package name and ".banner.html",
                // which is the same suffix the click filter above keeps inside the WebView.
                webView.loadUrl(getResources().getString(R.string.gforwardHeshbon) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Renders the given view to a bitmap and hands it to appHelper.saveImage with the reference,
     * verse text and shareFileKey; the result may be null, which shareImage checks.
     */
    private Uri createShareImageUri(View view, boolean fromImageButton) {
        Bitmap bitmap = appHelper.getBitmapFromView(view);
        return appHelper.saveImage(appContext, bitmap, fromImageButton, referenceText, verseText, shareFileKey, "", true);
    }

    /**
     * Builds an ACTION_SEND intent for the verse and routes it to one app by shareApp: "wp", "fb"
     * or "ig" target a package, and "all" matches no case, so the chooser lists every handler.
     */
    private void shareImage(View view, final boolean fromImageButton, String shareApp) {
        String appName = appContext.getResources().getString(R.string.app_name), shareTextKind = "Other";
        String text = appHelper.buildShareText(appContext, shareTextKind, bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        // The type starts as image/jpeg so the handler query below looks for apps that take
        // images.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("image/jpeg");
        try {
            // If the target app is not installed or not enabled, no package is set and the chooser
            // falls back to all apps.
            switch (shareApp) {
                case "wp": {
                    if (appHelper.isWhatsAppInstalled(appContext)) {
                        // share to WhatsApp
                        if (eventTracker != null) {
                            eventTracker.logEvent(appContext, "After", "Share image", "Whatsapp");
                        }
                        // WhatsApp is targeted only when appHelper reports it installed.
                        shareIntent.setPackage("com.whatsapp");
                    }
                    break;
                }
                case "fb": {
                    // share via FB
                    if (appHelper.isFacebookEnabled(appContext)) {
                        // share to FB
                        if (eventTracker != null) {
                            eventTracker.logEvent(appContext, "After", "Share image", "Facebook");
                        }
                        // Facebook packages are tried in order: main app, Messenger, the
                        // every-phone app, then Lite; the first installed one wins.
                        if (appHelper.isPackageInstalled(appContext, "com.facebook.katana")) {
                            shareIntent.setPackage("com.facebook.katana"); // FB main app
                        } else if (appHelper.isPackageInstalled(appContext, "com.facebook.orca")) {
                            shareIntent.setPackage("com.facebook.orca"); // FB messenger
                        } else if (appHelper.isPackageInstalled(appContext, "com.facebook.android")) {
                            shareIntent.setPackage("com.facebook.android"); // FB Facebook for Every Phone
                        } else if (appHelper.isPackageInstalled(appContext, "com.facebook.lite")) {
                            shareIntent.setPackage("com.facebook.lite"); // FB Facebook Lite
                        }
                    }
                    break;
                }

                case "ig": {
                    // share via Instagram
                    if (appHelper.isInstagramEnabled(appContext)) {
                        // share to Instagram
                        if (eventTracker != null) {
                            eventTracker.logEvent(appContext, "After", "Share image", "Instagram");
                        }
                        shareIntent.setPackage("com.instagram.android");
                    }
                    break;
                }
            }
        } catch (ActivityNotFoundException ignored) {
        }
        String chooserTitle = appContext.getResources().getString(R.string.xnuzbBalaam);
        // The image is rendered and saved only when some activity can take the intent; that way no
        // file is written when nothing can receive it.
        if (getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            Uri imageUri = createShareImageUri(view, fromImageButton);
            if (imageUri != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        } else {
            // With no image handler, the share degrades to plain text with the verse still in
            // EXTRA_TEXT.
            shareIntent.setType("text/plain");
        }
        try {
            // A chooser is always shown, even when a package is set; a missing activity is caught
            // and ignored.
            startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * Loads an AdMob native ad when MarkedDaughte.isPremium is true and appHelper.getNativeAdMode
     * returns 1; another mode goes to the banner without counting an attempt. If not premium, it
     * counts an attempt and tries Facebook; a failed native load counts one and tries the banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) { // if ad Attempts are 6 or less
            if (MarkedDaughte.isPremium && adContainer != null) {
                // Only the value 1 selects the native path; every other value goes to the banner.
                int randomNumber = appHelper.getNativeAdMode(appContext);
                if (randomNumber == 1) {
                    // Google Admob native advanced ad
                    AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.creligOffspr));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                            // Show the ad.
                            boolean isDestroyed = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }
                            // An ad that arrives after the activity is going away or being
                            // recreated goes to destroy() and is never shown, so it is not attached to
                            // views that are being torn down. isDestroyed needs API 17, hence the
                            // version check.
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }

                            // The ad already on screen goes to destroy() before its reference is
                            // replaced, so only one native ad is held at a time.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }

                            admobNativeAd = unifiedNativeAd;
                            // nativeAdLayoutRes is read at load time, so it follows the size
                            // chosen by the post-layout runnable if that has already run.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutRes, null);
                            appHelper.populateNativeAdView(unifiedNativeAd, admobNativeView, true);
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        }
                    });
                    // Video assets in the native ad start muted.
                    VideoOptions mediaOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(mediaOptions).build());
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            eventTracker.logEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            eventTracker.logEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // admobNativeView may still be null if no native ad has been shown
                            // yet.
                            adContainer.removeView(admobNativeView);
                            eventTracker.logEvent(appContext, "Admob", "Native", "Error: " + loadAdError);
                            incrementAdAttempts();
                            loadAdmobBanner(); // try loading Admob banner ad
                        }
                    }).build().loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner(); // try loading Admob banner ad
                }
            } else {
                // if not MarkedDaughte.isPremium, try Facebook Audience Network
                incrementAdAttempts();
                // Not premium also means loadAdmobBanner would skip, so the counter moves here to
                // keep the chain moving toward the web banner.
                loadFacebookAd(); // try loading Facebook Audience Network
            }
        } else {
            // if ad attempts are more than 6 then show the web banner
            loadWebBanner();
        }
    }

    /**
     * The toolbar up button behaves the same as the system back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Whether storage permission is denied or granted, the share still goes ahead; request codes
     * 12 to 15 map to "all", "fb", "wp" and "ig" with fromImageButton false, and any other code
     * does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        eventTracker.logEvent(appContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12: {
                shareImage(rootLayout, false, "all");
                break;
            }
            case 13: {
                shareImage(rootLayout, false, "fb");
                break;
            }
            case 14: {
                shareImage(rootLayout, false, "wp");
                break;
            }
            case 15: {
                shareImage(rootLayout, false, "ig");
                break;
            }
        }
    }

    /**
     * Same request code mapping as onPermissionsDenied; only the logged outcome differs.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        eventTracker.logEvent(appContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12: {
                shareImage(rootLayout, false, "all");
                break;
            }
            case 13: {
                shareImage(rootLayout, false, "fb");
                break;
            }
            case 14: {
                shareImage(rootLayout, false, "wp");
                break;
            }
            case 15: {
                shareImage(rootLayout, false, "ig");
                break;
            }
        }
    }

    /**
     * When opened with from set to "call", call mode is cleared and the whole task is finished;
     * otherwise only this activity closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromSource != null && fromSource.equals("call")) {
            appHelper.setCallMode(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Sets up the screen, starts ads, picks the verse source, then posts a runnable that sizes the
     * text once adContainer has a height; click listeners on the verse and reference open it full
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which would otherwise make the
        // window feature request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide app title bar
        activity = this; // save this activity as self Context
        int layoutRes;
        // Version qualifiers, if running a lower version, use
        // the low resolution layout and images
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop a separate layout is used and useLowResImage makes the background
            // picker load the low-resolution drawable.
            layoutRes = R.layout.prayers_arvadit;
        } else {
            layoutRes = R.layout.payment_overto;
            useLowResImage = true;

        }
        setContentView(layoutRes);

        // set action bar
        ActionBar actionBar = getSupportActionBar();

        // Set system bars color.
        appHelper.applyWindowStyle(appContext, getWindow());

        rootLayout = findViewById(R.id.grevelatCrying);
        adContainer = findViewById(R.id.vprdysZjiq);
        verseTextView = findViewById(R.id.qneighboCaptain);
        referenceTextView = findViewById(R.id.zsmpvFizju);
        TextView packName = findViewById(R.id.whistoPrisoni);

        // set defaults
        verseTextView.setText("");
        referenceTextView.setText("");
        packName.setText("");
        packName.setText(appContext.getPackageName());

        // set default layout
        nativeAdLayoutRes = R.layout.aramaea_everyt;
        // Defaults until the post-layout runnable picks layouts from the measured height; ad
        // callbacks that arrive first use these.
        adViewLayoutRes = R.layout.person_coming;

        // set action bar
        if (actionBar != null) {
            actionBar.hide();
        }

        if (eventTracker != null) {
            eventTracker.logScreenView(this, "After");
        }

        // Ads start only if ads are enabled, neither noBanner nor isPurchased is set, and the
        // banner type is 0 to 4; any other type shows no ad.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);

        // Set the app font size
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ogenerBethl)));

        // Reset the Facebook impressions count
        MarkedDaughte.impressionCount = 0;

        // show ads
        if (appHelper.isAdsEnabled(appContext) && !noBanner && !isPurchased) {// if in full version, do not show
            int bannerNumber = appHelper.getBannerAdType(appContext);
            switch (bannerNumber) {
                // Type 0 empties the container first, then behaves like type 1.
                case 0: { // clear the ad container
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // Facebook Audience ads
                    loadFacebookAd();
                    break;
                }
                case 1: { // Facebook Audience ads
                    loadFacebookAd();
                    break;
                }
                case 2: { // Google Admob native ads. If they fail, Google Admob banner ads will show.
                    loadAdmobNative();
                    break;
                }
                case 3: { // web banner
                    loadWebBanner();
                    break;
                }
                case 4: { // Google Admob banner
                    loadAdmobBanner();
                    break;
                }
            }
        }

        // Get the last saved verse
        verseList = verseDb.getBlessing();

        // get arguments from calling activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSource = extras.getString("from");
            referrer = extras.getString("ref");
            // A "call" launch reads the verse from verseDb; if the list is empty, the verse fields
            // keep their defaults of null and 0.
            if (fromSource != null && fromSource.equals("call")) {
                // get arguments from last view
                launchedFromCall = true;
                // The last-verse list is read by position: 0 verse number, 1 book id, 2 chapter
                // number, 3 book name, 4 verse text. The numeric entries go through
                // Integer.parseInt, which throws NumberFormatException on non-numeric text.
                if (verseList.size() > 0) {
                    // Same positions as described above; a list shorter than five entries throws
                    // IndexOutOfBoundsException here.
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    backgroundId = appHelper.getBackgroundId(appContext);
                    chapterCount = verseDb.getChapterCount(bookId);
                }
            } else {
                // get arguments from the calling activity
                final ImageView backgroundImage = findViewById(R.id.ibdeQztc);
                final TextView shareAppText = findViewById(R.id.fuxwmjDiffere);
                // Only the extras path sets the background picker image and its label.
                if (useLowResImage) {
                    backgroundImage.setImageResource(R.drawable.ic_low_image);
                } else {
                    backgroundImage.setImageResource(R.drawable.better_bright);
                }
                shareAppText.setText(R.string.topinioWorkin);
                // Missing extras give null for strings and 0 for ints, so a reference would then
                // read "null 0:0".
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }
    
        } else if (savedInstanceState != null) { // we are recreating from a previous state
            // Reached only when the intent has no extras; a recreated activity whose intent had
            // extras takes the extras branch instead.
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else { // no arguments: use the last saved verse
            // With neither extras nor saved state, the last saved verse is used and treated like a
            // "call" launch.
            launchedFromCall = true;
            if (verseList.size() == 0) {
                // reload the list if it is empty
                verseList = verseDb.getBlessing();
            }
            // The list is read again only if it was empty, and still needs at least five entries
            // here.
            verseText = verseList.get(4);
            bookName = verseList.get(3);
            verseNumber = Integer.parseInt(verseList.get(0));
            chapterNumber = Integer.parseInt(verseList.get(2));
            bookId = Integer.parseInt(verseList.get(1));
            backgroundId = appHelper.getBackgroundId(appContext);
            chapterCount = verseDb.getChapterCount(bookId);
        }

        // key for storing and naming image to disk
        shareFileKey = getPackageName() + "_" + bookId + "_" + chapterNumber + "_" + verseNumber;

        rootLayout.setBackground(appHelper.getBackgroundDrawable(appContext, backgroundId));
        Animation animRootLayout = AnimationUtils.loadAnimation(appContext, R.anim.meetin_doorway); // get animation
        rootLayout.startAnimation(animRootLayout);

        // The verse to quote from
        final String quotedVerse = "\"" + verseText + "\"";
        // Worked example: bookName "John", chapter 3, verse 16 gives "John 3:16"; shareFileKey,
        // built just above from package, book, chapter and verse, would end in "_43_3_16" for book
        // id 43.
        referenceText = bookName + " " + chapterNumber + ":" + verseNumber;

        // Default verse text size
        textSizeSp = 15;

        // Get the view dimensions after it has been laid out and adjust the verse text size accordingly
        adContainer.post(refreshRunnable = new Runnable() {
            // Runs after layout so getHeight returns the real container height; onPause removes
            // it, and it is not posted again in onResume.
            @Override
            public void run() {
                int heightLayout = appHelper.pxToDp(appContext, adContainer.getHeight());
                // Worked example: a 200 dp container falls in the 190 to 250 band, giving the
                // money_togethe native layout, guiding_prophet Facebook layout and base text size
                // 16; the base then passes through appHelper.calculateTextSize together with the
                // quoted verse.
                if (heightLayout <= 150) {
                    nativeAdLayoutRes = R.layout.ybdsh_stoned;
                    adViewLayoutRes = R.layout.certain_drivi;
                    textSizeSp = 10;
        
                } else if (heightLayout > 150 && heightLayout <= 190) {
                    nativeAdLayoutRes = R.layout.aramaea_everyt;
                    adViewLayoutRes = R.layout.person_coming;
                    textSizeSp = 14;
        
                } else if (heightLayout > 190 && heightLayout <= 250) {
                    nativeAdLayoutRes = R.layout.money_togethe;
                    adViewLayoutRes = R.layout.guiding_prophet;
                    textSizeSp = 16;
        
                } else if (heightLayout > 250 && heightLayout <= 350) {
                    nativeAdLayoutRes = R.layout.watchm_proph;
                    adViewLayoutRes = R.layout.houses_kings;
                    textSizeSp = 18;
        
                } else if (heightLayout > 350 && heightLayout <= 450) {
                    nativeAdLayoutRes = R.layout.watcher_learnin;
                    adViewLayoutRes = R.layout.complet_tirsha;
                    textSizeSp = 22;
        
                } else if (heightLayout > 450 && heightLayout <= 550) {
                    nativeAdLayoutRes = R.layout.watcher_learnin;
                    adViewLayoutRes = R.layout.complet_tirsha;
                    textSizeSp = 24;
        
                } else {
                    textSizeSp = 26;
                    nativeAdLayoutRes = R.layout.watcher_learnin;
                    adViewLayoutRes = R.layout.complet_tirsha;
                }
    
    
                // Set text for views
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.calculateTextSize(textSizeSp, quotedVerse));
                Animation animVerseTextView = AnimationUtils.loadAnimation(appContext, R.anim.meetin_doorway); // get animation
                verseTextView.startAnimation(animVerseTextView);
                // The verse is shown in quotes here, while the background-change path sets it
                // without quotes.
                verseTextView.setText(quotedVerse);
                referenceTextView.setText(referenceText);
            }
        });

        // initialize OnClick listeners

        // open fullscreen
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views open the same verse with the same arguments, so either one is a tap
                // target.
                appHelper.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    /**
     * Releases every ad the loaders may have created; fields that were never set stay null and are
     * skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy Google Admob ad
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }

        // Destroy web banner ad
        if (webView != null) {
            webView.destroy();
        }

        // Remove any callbacks from an exiting ad
        if (adContainer != null && refreshRunnable != null) {
            // Cancels a layout runnable that has not run yet, so it cannot touch adContainer after
            // destroy.
            adContainer.removeCallbacks(refreshRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // Destroy Facebook Audience ad
        if (facebookNativeAd != null) {
            // The Facebook ad is unregistered before destroy, and the references are cleared
            // afterward so nothing keeps the ad or its layout alive.
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (adIconMedia != null) {
            adIconMedia.destroy();
        }
        if (adMainMedia != null) {
            adMainMedia.destroy();
        }
    }

    /**
     * Pauses the WebView and banner and cancels any pending layout runnable before calling super.
     */
    @Override
    public void onPause() {
        if (appHelper.isAdsEnabled(appContext)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (adContainer != null && refreshRunnable != null) {
            adContainer.removeCallbacks(refreshRunnable);
        }
        super.onPause();
    }

    /**
     * Forwards the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The local fontSize shadows the field; the field's digits become the fraction, so 2 gives
     * "1.2f" and a scale of 1.2, and 15 gives 1.15. Float.parseFloat accepts the trailing f, but a
     * negative value such as -2 gives "1.-2f" and throws NumberFormatException.
     */
    @Override
    public void onResume() {
        String fontSizeStr = "1." + fontSize + "f";
        float fontSize = Float.parseFloat(fontSizeStr); // set app font size
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        appHelper.applyFontScale(this, config, fontSize);
        // Each resume clears the ExtraData preference.
        prefs.edit().putString("ExtraData", "").apply();
        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        if (appHelper.isAdsEnabled(appContext)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        super.onResume();
    }

    /**
     * Writes the same keys the savedInstanceState branch of onCreate reads back; referenceText and
     * shareFileKey are rebuilt from them, not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("ref", referrer);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Click handler shared by several views, each action bound to a pair of view ids.
     */
    public void rwindinCapern(View v) {
        int id = v.getId();
        // Picks a new background from appHelper and replays the entry animation on the root
        // layout.
        if (id == R.id.ibdeQztc || id == R.id.fuxwmjDiffere) { // change background image
            rootLayout.setBackground(appHelper.getBackgroundDrawable(appContext, appHelper.getBackgroundId(appContext)));
            Animation animRootLayout = AnimationUtils.loadAnimation(appContext, R.anim.meetin_doorway); // get animation
            rootLayout.startAnimation(animRootLayout);

            // Only when the verse came from verseDb is it reloaded, since the saved verse may have
            // changed; verses from extras stay as they are.
            if (launchedFromCall) { // get arguments from last view
                verseList = verseDb.getBlessing();
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    chapterCount = verseDb.getChapterCount(bookId);
                    referenceText = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceTextView.setText(referenceText);
                    verseTextView.setText(verseText);
                }
            }
        } else if (id == R.id.moanrbDaught || id == R.id.kbirdPosit) { // share image
            // Buttons share with fromImageButton true, unlike the permission callbacks, which pass
            // false.
            shareImage(rootLayout, true, "all");
        } else if (id == R.id.baccountRwcmu || id == R.id.fbcsnrYato) { // share to fb
            shareImage(rootLayout, true, "fb");
        } else if (id == R.id.ftentsWaterp || id == R.id.qmhuPedaiah) { // share to whatsapp
            shareImage(rootLayout, true, "wp");
        } else if (id == R.id.dshadeBenaiah || id == R.id.nhellKyuiw) { // share Instagram
            shareImage(rootLayout, true, "ig");
        } else if (id == R.id.foutEzfk || id == R.id.cehzjvPains) {
            // The last id pair opens DamagedKnees as a new activity on top of this one.
            Intent intent = new Intent(RecordeCursing.this, DamagedKnees.class);
            startActivity(intent);
        }
    }
}
