package com.belvovik.widget.apadter;

/**
 * The adapter of the project's ViewPager; pages are made and dropped through the View forms of
 * instantiateItem and destroyItem.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
