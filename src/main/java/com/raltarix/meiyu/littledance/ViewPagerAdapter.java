/*
 * Pager adapter that serves fragments from a supplied list, with titles taken by position from an
 * optional array.
 */
package com.raltarix.meiyu.littledance;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    private String[] mTitles;

    public ViewPagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;

    }

    public ViewPagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragments, String[] mTitles) {
        super(fm, behavior);
        this.fragments = fragments;
        this.mTitles = mTitles;
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles share the fragments' index, so the array must be at least as long as the list;
        // with no titles, each page gets an empty string.
        if (mTitles != null && mTitles.length > 0) {
            return mTitles[position];
        }
        return "";
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Any exception from restoring saved state is swallowed, so a failed restore does not
        // propagate.
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
        }
    }

    /**
     * With no call to super, the base adapter does not remove pages that leave the window.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
