/*
 * Feeds the intro ViewPager: each pager position maps to the slide number at the same index of the
 * page list, and every slide is also told the total page count.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.settings.PermissionSlideFragment;

import java.util.List;

/**
 * Intro pager: one PermissionSlideFragment per entry of the page list, each entry being the
 * slide's position (0 welcome ... 6 final).
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final List<Integer> pages;

    public IntroPagerAdapter(@NonNull FragmentManager fm, int behavior, List<Integer> pages) {
        super(fm, behavior);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The list is kept by reference, not copied, so what a position returns follows the
        // caller's list.
        return PermissionSlideFragment.newInstance(pages.get(position), pages.size());
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
