/*
 * Shows DiscoverSpecial columns in a three-column grid with pull-to-refresh, requesting pages
 * through the find presenter by currentPage. loadData sends the current page and advances the
 * counter at once, and refreshList uses that counter to decide whether a response replaces the
 * adapter or is appended. Tapping a column opens ColumnDetailActivity with the item serialized to
 * JSON.
 */
package com.belvovik.mvp.findModule.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.belvovik.R;
import com.belvovik.mvp.findModule.FindContract;
import com.belvovik.mvp.findModule.FindPresenter;
import com.belvovik.mvp.findModule.adapter.ColumnAdapter;
import com.belvovik.mvp.findModule.model.DiscoverSpecial;

import java.util.List;

public class FragmentColumn extends Fragment implements FindContract.columnView,OnRefreshListener, ColumnAdapter.ItemClickListener {
    private FindContract.findPresenter presenter;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    private int currentPage = 0;
    private ColumnAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onStart calls the presenter, so setPresenter must have stored it by then.
        new FindPresenter(this);
    }

    @Override
    public void setPresenter(FindContract.findPresenter presenter) {
         this.presenter = presenter;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_column, container, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Forces the root view's height to wrap its content.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        init(view);
        return view;
    }
    private void init(View view) {
        mSmartRefreshLayout =  view.findViewById(R.id.mSmartRefreshLayout);
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setOnRefreshListener(this);
        // Load-more is not triggered while the content does not fill the screen; this fragment
        // registers only a refresh listener.
        mSmartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));//设置头
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
    }
    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }
    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        presenter.geSpicalList(String.valueOf(currentPage));
        // The counter advances when the request is sent, not when the response arrives, so after
        // requesting page 0 it reads 1.
        currentPage++;
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void refreshList(List<DiscoverSpecial> discoverSpecialList) {
        if (mSmartRefreshLayout.isRefreshing()) {
            mSmartRefreshLayout.finishRefresh();
        }
        // currentPage 1 means the response belongs to page 0, so a first load or refresh builds a
        // fresh adapter and later pages are appended; for example, a refresh requests page 0, sets
        // currentPage to 1, and the reply replaces the list.
        if(adapter != null && currentPage != 1){
            adapter.addData(discoverSpecialList);
        }else{
            adapter = new ColumnAdapter(getActivity(),discoverSpecialList);
            mRecyclerView.setAdapter(adapter);
            adapter.setItemClickListener(this);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to 0 before loadData makes the next response rebuild the adapter.
        currentPage = 0;
        loadData();
    }

    @Override
    public void setItemclick(DiscoverSpecial item,int position) {
        Intent mIntent = new Intent(getActivity(),ColumnDetailActivity.class);
        // ColumnDetailActivity reads this JSON back from the "item" extra.
        mIntent.putExtra("item",new Gson().toJson(item));
        startActivity(mIntent);
    }
}
