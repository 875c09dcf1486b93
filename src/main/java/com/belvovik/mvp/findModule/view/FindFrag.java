/*
 * Builds the discover screen by inflating fragment_find and placing two child fragments in it.
 * FragmentColumn goes in find_column, and a FragmnetNews made from a bundle carrying
 * post_collection = 1 goes in find_news. Both are added in one transaction, so finding the first
 * is enough to know both exist.
 */
package com.belvovik.mvp.findModule.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvovik.R;

/**
 * 发现:上面专题,下面新闻列表
 */
public class FindFrag extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        FragmentManager manager = getChildFragmentManager();
        // The children outlive this view, so they are added only once.
        if (manager.findFragmentById(R.id.find_column) == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("post_collection", 1);
            manager.beginTransaction()
                    .add(R.id.find_column, new FragmentColumn())
                    .add(R.id.find_news, FragmnetNews.newInstance(bundle))
                    .commit();
        }
        return view;
    }
}
