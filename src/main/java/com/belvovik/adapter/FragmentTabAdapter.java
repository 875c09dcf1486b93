/*
 * Switches fragments in one container as the RadioGroup's checked button changes, pairing child i
 * of the group with fragment i of the list. The constructor checks the starting button, then
 * registers itself as the listener, then shows that tab. A later check change is only reported,
 * with the child's index, to the extra listener, and that listener has to call showTab itself.
 * showTab builds one transaction per switch on the activity's support fragment manager.
 */
package com.belvovik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Bottom tabs: one fragment per RadioGroup child, in the same order. A tab's fragment is added to
 * the container the first time it is shown and afterwards only shown or hidden, so every tab keeps
 * its views (and the pages its pager put in the activity's fragment manager).
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private final List<Fragment> fragments;
    private final RadioGroup rgs;
    private final FragmentActivity fragmentActivity;
    private final int fragmentContentId;
    private OnRadioGroupCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
                              RadioGroup rgs, int index) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        ((RadioButton) rgs.getChildAt(index)).setChecked(true);
        rgs.setOnCheckedChangeListener(this);
        showTab(index);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Finds the index of the checked child; for example, checking the third button passes
        // index 2. Nothing happens when no extra listener is set.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId && onRgsExtraCheckedChangedListener != null) {
                onRgsExtraCheckedChangedListener.OnGroupCheckedChanged(radioGroup, checkedId, i);
            }
        }
    }

    /** 切换tab: shows fragment idx and hides the others. */
    public void showTab(int idx) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == idx) {
                // The fragment is added and then shown in the same transaction. Later switches
                // only toggle its visibility.
                if (!fragment.isAdded()) {
                    ft.add(fragmentContentId, fragment);
                }
                ft.show(fragment);
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        // commit schedules the transaction rather than running it at once.
        ft.commit();
    }

    public void setGroupCheckedChangedListener(OnRadioGroupCheckedChangedListener listener) {
        this.onRgsExtraCheckedChangedListener = listener;
    }

    public interface OnRadioGroupCheckedChangedListener {
        void OnGroupCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
