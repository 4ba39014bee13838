/*
 * Hands a pager the fragments of a list by position, so the page count and page order are exactly
 * those of the list. The list is kept by reference.
 */
package com.sydalix.qoocam.ui.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the guide, one fragment each, in the order of the list.
 */
public class GuideFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public GuideFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // Only the page on screen is moved to resumed. Neighbouring pages that the pager keeps
        // stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
