/*
 * Inflates the layout a subclass names, then calls initView on the new view and initData, in that
 * order, before returning the view for the sheet to show.
 */
package com.belvovik.widget;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sheet that comes up from the bottom of the screen. Subclasses give the layout, then wire its
 * views (initView) and load what it shows (initData).
 */
public abstract class BottomFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself; passing
        // the container only gives the inflater layout parameters.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        // Runs after initView, so any views initData fills are already found.
        initData();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();
}
