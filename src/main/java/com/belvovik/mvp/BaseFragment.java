/*
 * Abstract base for fragments that own a SmartRefreshLayout; subclasses must supply the refresh
 * and load-more callbacks that the listener interface requires.
 */
package com.belvovik.mvp;

import android.support.v4.app.Fragment;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 带下拉刷新、上拉加载的Fragment
 */
public abstract class BaseFragment extends Fragment implements OnRefreshLoadMoreListener {

    /**
     * 设置刷新控件的头部,并由本Fragment接收刷新和加载更多
     */
    protected void setSmartRefreshLayoutStyle(SmartRefreshLayout layout) {
        // Needs an attached fragment, since the header is built from getActivity.
        layout.setRefreshHeader(new ClassicsHeader(getActivity()));
        layout.setOnRefreshLoadMoreListener(this);
    }
}
