/*
 * Runs the intro pager. It reads permission and device flags from the launching intent's extras
 * and two feature switches from preferences. From these it builds a list of page indices: 0 always
 * comes first, 6 always comes last, and 1 to 5 are inserted only when their condition holds. The
 * list goes to IntroPagerAdapter, which drives both the ViewPager and the tab indicator. The Next
 * button steps through the pages, and the page-change listener relabels it on the last page so
 * that the next press calls finishIntro. onResume then applies the stored font scale.
 */
package easy.to.read.bible.offline.raspnjehoad;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import adapters.IntroPagerAdapter;
import easy.to.read.bible.offline.BaseActivity;
import easy.to.read.bible.offline.R;

import java.util.ArrayList;
import java.util.List;

public class HeritQuiet extends BaseActivity {

    /**
     * Preference value turned into a font-scale digit string in onResume; it stays 0 when prefs is
     * null.
     */
    private int fontSize;

    private int pageCount;
    /**
     * Feature switches read from preferences. A value of 1 enables the related permission pages;
     * if prefs is null both stay 0 and pages 1 to 3 never appear.
     */
    private int findValue, stateValue;

    private boolean isChinese = false, isXiaomi = false;
    private boolean hasLocationPermission, hasStatePermission, hasOverlayPermission, hasChinesePermission, hasXiaomiPermission;

    private Button nextButton;

    private ViewPager pager;
    private List<Integer> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.samuel_reques);
        appHelper.applyWindowStyle(appContext, this.getWindow());

        if (eventTracker != null) {
            eventTracker.logScreenView(this, "Intro");
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null && !extras.isEmpty()) {
            hasLocationPermission = extras.getBoolean("Perm_Location");
            hasStatePermission = extras.getBoolean("Perm_State");
            hasOverlayPermission = extras.getBoolean("Perm_Overlay");
            hasChinesePermission = extras.getBoolean("Perm_Chinese");
            hasXiaomiPermission = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        if (prefs != null) {
            // Defaults come from string resources through Integer.parseInt, which throws
            // NumberFormatException if a resource is not an integer.
            this.findValue = prefs.getInt("find", Integer.parseInt(getString(R.string.orolledWhoev)));
            this.stateValue = prefs.getInt("state", Integer.parseInt(getString(R.string.phanginAmaziah)));
            this.fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ogenerBethl)));
        }

        // Page order example: location, state and overlay permissions are all missing, findValue
        // and stateValue are both 1, and the device is neither Chinese nor Xiaomi. The list is
        // then [0, 1, 2, 3, 6] and the adapter gets five pages.
        pages.add(0);
        if (!hasLocationPermission && findValue == 1) {
            pages.add(1);
        }
        if (!hasStatePermission && stateValue == 1) {
            pages.add(2);
        }
        // The overlay page is gated by stateValue, not by its own preference, so turning off state
        // also drops this page.
        if (!hasOverlayPermission && stateValue == 1) {
            pages.add(3);
        }
        if (isChinese && !hasChinesePermission) {
            pages.add(4);
        }
        if (isXiaomi && !hasXiaomiPermission) {
            pages.add(5);
        }

        pages.add(6);

        pager = findViewById(R.id.eminnithLeft);
        final TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        final IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(), 1, pages);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // Both listeners below compare the current item against this count to detect the last
        // page.
        pageCount = adapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The finish call depends on the label that onPageSelected sets. It fires only
                // when the button already shows the finish text and the pager is on the final
                // index.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.eshobaiEtzxb))) {
                    if (pager.getCurrentItem() + 1 == pageCount) {
                        appHelper.finishIntro(appContext, "IntroActivity");
                    }
                }
                // For any valid current index this is true, so every press also requests the next
                // page.
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {

                if (position == pageCount - 1) {
                    nextButton.setText(R.string.eshobaiEtzxb);
                } else {
                    nextButton.setText(R.string.xfxgpyBeersh);
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a decimal from the stored digit. For example, fontSize 2 gives "1.2f", which
        // Float.parseFloat reads as 1.2, and fontSize 15 gives 1.15.
        String fontSizeStr = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeStr));
    }

}
