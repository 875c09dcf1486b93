/*
 * Backs a ViewPager with a fixed list of fragments: page i is fragment i, and the page count is
 * the list size.
 */
package com.belvovik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One pager page per fragment of the list, in its order.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;

    public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when page i has no fragment in the manager yet.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
