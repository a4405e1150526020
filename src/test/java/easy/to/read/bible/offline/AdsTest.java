/*
 * Starts real screens under Robolectric and checks the events recorded in the events lists of
 * FirebaseAnalytics and AppEventsLogger, and what each ad slot ends up showing. StandIn.fill
 * decides whether ad requests fill. It goes back to false after every test, while the event lists
 * and the full-screen-ad flag are cleared before every test, so no test sees another's state.
 * logged flattens each Firebase event into one string, matched whole or by prefix.
 */
package easy.to.read.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandIn;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import easy.to.read.bible.offline.raspnjehoad.ApostleExample;
import easy.to.read.bible.offline.raspnjehoad.FrontKingd;
import easy.to.read.bible.offline.raspnjehoad.RecordeCursing;
import easy.to.read.bible.offline.raspnjehoad.WineserConsc;
import easy.to.read.bible.offline.vjbpnrd.AppHelper;

/** Ads, analytics and the remove-ads screen, through the stand-ins. */
public class AdsTest extends AppTest {
    /**
     * The page the WebView must load once every ad network has failed; the check compares the
     * WebView's last loaded URL with it exactly.
     */
    private static final String WEB_BANNER = "http://127.0.0.1/a/easy.to.read.bible.offline.banner.html";

    /**
     * AppEventsLogger.events and isFullScreenAdShown are static, so without this clearing, events
     * and a shown ad left by one test would satisfy the next test's checks.
     */
    @Before
    public void clearEvents() {
        firebase().clear();
        AppEventsLogger.events.clear();
        MarkedDaughte.isFullScreenAdShown = false;
    }

    /**
     * Tests that set StandIn.fill to true would otherwise leave it on, and the no-fill tests
     * depend on it being false.
     */
    @After
    public void noFill() {
        StandIn.fill = false;
    }

    private List<FirebaseAnalytics.Event> firebase() {
        return FirebaseAnalytics.getInstance(app).events;
    }

    /** "name/Action/Label" (screen views: "screen_view/name/") of every Firebase event. */
    private List<String> logged() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event e : firebase()) {
            Bundle p = e.params;
            // Action falls back to screen_name only when the Action key is absent, and a missing
            // Label becomes empty; e.g. Home_menu with Action Click and Label Remove ads gives
            // Home_menu/Click/Remove ads.
            names.add(e.name + "/" + p.getString("Action", p.getString("screen_name")) + "/" + p.getString("Label", ""));
        }
        return names;
    }

    /**
     * True when any flattened event begins with the prefix, so Admob/Banner/Error matches that
     * error whatever label it carries.
     */
    private boolean loggedStart(String prefix) {
        for (String s : logged()) if (s.startsWith(prefix)) return true;
        return false;
    }

    private Intent reader() {
        return new Intent(app, WineserConsc.class).putExtra("Book", 1).putExtra("Chap", 1).putExtra("Ver", 1)
                .putExtra("ChapQuant", 3).putExtra("BookName", "Genesis").putExtra("Daily", 0);
    }

    private Intent verseImage() {
        return new Intent(app, RecordeCursing.class).putExtra("ChapQuant", 3).putExtra("v_text", "Sample")
                .putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1).putExtra("b_id", 1)
                .putExtra("imgBg", 0).putExtra("ref", "Verses").putExtra("from", "verse");
    }

    /** Lets the ad callbacks (posted, some delayed, some from background threads) run. */
    private void settle(int seconds) throws InterruptedException {
        // Each pass sleeps 5 ms of real time so background threads can post results, then runs the
        // main looper 100 ms ahead; settle(3) makes 30 passes, giving 3 s of looper time.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Depth-first search of the view tree, the starting view included, for any instance of type.
     */
    private static boolean holds(View view, Class<?> type) {
        if (type.isInstance(view)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), type)) return true;
            }
        }
        return false;
    }

    /** AdMob (native mode 1 or straight to the banner) and Facebook each failed; the WebView shows this machine's page. */
    private void assertChainEndsInTheWebBanner(Activity screen, int webId) throws Exception {
        // Three seconds of looper time let the whole failure chain run before either error is
        // looked for.
        settle(3);
        assertTrue(loggedStart("Admob/Banner/Error"));
        assertTrue(loggedStart("Facebook/Native/Error"));
        WebView web = screen.findViewById(webId);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(WEB_BANNER, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void appStartSetsUpAnalyticsForEventsAndScreens() {
        // Ref Splash is the extra the splash sends home with, as splashWithoutAnAdGoesStraightHome
        // checks; the menu click must then log a Home_menu event to Firebase and a Home menu event
        // to Facebook.
        DamagedKnees home = start(DamagedKnees.class, new Intent(app, DamagedKnees.class).putExtra("Ref", "Splash"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        assertTrue(logged().contains("screen_view/Home/"));
        assertTrue(logged().contains("Home_menu/Click/Remove ads"));
        // The last Facebook event is the one the menu click logged, after any logged while the
        // screen started.
        AppEventsLogger.Event fb = AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
        assertEquals("Home menu", fb.name);
        assertEquals("Remove ads", fb.params.getString("Click"));
    }

    @Test
    public void readerAdSlotFallsThroughToTheWebBannerWhenNothingFills() throws Exception {
        // Each screen has its own WebView id, which is passed so the shared chain check can find
        // it.
        assertChainEndsInTheWebBanner(start(WineserConsc.class, reader()), R.id.zworkersZebede);
    }

    @Test
    public void readerShowsAFilledAdInItsSlot() throws Exception {
        // Filling at the native step or straight at the banner step are both accepted, so the slot
        // may hold either a NativeAdView or an AdView.
        StandIn.fill = true;
        WineserConsc reader = start(WineserConsc.class, reader());
        settle(1);
        View slot = reader.findViewById(R.id.gcrsxJsv);
        assertTrue(holds(slot, NativeAdView.class) || holds(slot, AdView.class));
    }

    @Test
    public void purchasedReaderHidesTheAdSlot() throws Exception {
        // isPurchased is written before the screen starts; the slot must then be gone and no event
        // starting with Admob be logged.
        prefs().edit().putBoolean("isPurchased", true).apply();
        WineserConsc reader = start(WineserConsc.class, reader());
        settle(1);
        assertEquals(View.GONE, reader.findViewById(R.id.gcrsxJsv).getVisibility());
        assertFalse(loggedStart("Admob"));
    }

    @Test
    public void verseImageAdSlotFallsThroughToTheWebBannerWhenNothingFills() throws Exception {
        assertChainEndsInTheWebBanner(start(RecordeCursing.class, verseImage()), R.id.cbathsHqni);
    }

    @Test
    public void verseImageShowsAFilledAdInItsSlot() throws Exception {
        StandIn.fill = true;
        RecordeCursing screen = start(RecordeCursing.class, verseImage());
        settle(1);
        View slot = screen.findViewById(R.id.vprdysZjiq);
        assertTrue(holds(slot, NativeAdView.class) || holds(slot, AdView.class));
    }

    @Test
    public void splashWithoutAnAdGoesStraightHome() throws Exception {
        // numRun is set to 1 before the splash starts; with nothing filling, five seconds of
        // looper time must bring the home screen with Ref Splash and no full-screen ad.
        prefs().edit().putInt("numRun", 1).apply();
        start(FrontKingd.class, new Intent(app, FrontKingd.class));
        settle(5);
        Intent home = nextStarted();
        assertEquals(DamagedKnees.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));
        assertFalse(MarkedDaughte.isFullScreenAdShown);
    }

    @Test
    public void splashShowsTheAppOpenAdLoadedAtProcessStartThenGoesHomeAndNotAgain() throws Exception {
        StandIn.fill = true;
        prefs().edit().putInt("numRun", 1).apply();
        MarkedDaughte daughte = (MarkedDaughte) app;
        // The controller is kept so the splash can be paused and stopped later in the test.
        ActivityController<FrontKingd> front = Robolectric.buildActivity(FrontKingd.class, new Intent(app, FrontKingd.class)).setup();
        // The process's ON_START, which ProcessLifecycleOwner sends on a device (Robolectric never creates its provider).
        daughte.onMoveToForeground();
        // No ad is shown right after the foreground call: loading and showing finish only in
        // callbacks that settle runs.
        assertFalse(MarkedDaughte.isFullScreenAdShown);
        settle(5);
        assertTrue(MarkedDaughte.isFullScreenAdShown);
        assertEquals(DamagedKnees.class.getName(), nextStarted().getComponent().getClassName());
        // Once a screen has paused, a return to the foreground shows no further ad.
        front.pause().stop();
        // Cleared so the check below reflects only the second foreground call.
        MarkedDaughte.isFullScreenAdShown = false;
        start(DamagedKnees.class, new Intent(app, DamagedKnees.class));
        daughte.onMoveToForeground();
        settle(1);
        assertFalse(MarkedDaughte.isFullScreenAdShown);
    }

    @Test
    public void removeAdsOffersTheProductAndAnUnpaidPurchaseKeepsTheAds() throws Exception {
        DamagedKnees home = start(DamagedKnees.class, new Intent(app, DamagedKnees.class).putExtra("Ref", "Splash"));
        // The remove-ads menu item must start ApostleExample; the test takes that intent from the
        // started-activity queue and starts the screen with it.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        Intent offer = nextStarted();
        assertEquals(ApostleExample.class.getName(), offer.getComponent().getClassName());
        ApostleExample screen = start(ApostleExample.class, offer);
        TextView status = screen.findViewById(R.id.apostleStatus);
        Button buy = screen.findViewById(R.id.apostleBuy);
        assertEquals(app.getString(R.string.apostle_offer), status.getText().toString());
        assertTrue(buy.isEnabled());
        buy.performClick();
        // After the click and idle, an unpaid purchase leaves the error text, isPurchased false
        // and ads enabled.
        idle();
        assertEquals(app.getString(R.string.apostle_error), status.getText().toString());
        assertFalse(prefs().getBoolean("isPurchased", false));
        assertTrue(AppHelper.INSTANCE.isAdsEnabled(app));
    }
}
