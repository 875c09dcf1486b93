/*
 * Lists DiscoverList posts vertically with dividers, refresh and load-more, and opens
 * NewsDetailActivity for a tapped post. The "post_collection" argument picks the source: 0 for
 * collected posts, 1 for the news list, and 2 for one column's posts, whose DiscoverSpecial JSON
 * comes in the "items" argument. currentPage advances only when refreshList receives a page, and
 * it decides whether that page replaces the adapter or is appended. LoadDataEnd turns load-more
 * off until the next refresh.
 */
package com.belvovik.mvp.findModule.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.belvovik.R;
import com.belvovik.mvp.BaseFragment;
import com.belvovik.mvp.findModule.FindContract;
import com.belvovik.mvp.findModule.FindPresenter;
import com.belvovik.mvp.findModule.adapter.NewsAdapter;
import com.belvovik.mvp.findModule.model.DiscoverList;
import com.belvovik.mvp.findModule.model.DiscoverSpecial;

import java.util.List;

public class FragmnetNews extends BaseFragment implements FindContract.findView, NewsAdapter.itemOnClickListener {
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    private FindContract.findPresenter findPresenter;
    private int currentPage = 0;
    private NewsAdapter newsAdapter;
    private int type = 0;
    private Bundle bundle;
    /**
     * Arguments should carry "post_collection" and, for mode 2, "items"; a missing mode reads as
     * 0.
     */
    public static FragmnetNews newInstance(Bundle args) {

        FragmnetNews fragment = new FragmnetNews();

        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            bundle = getArguments();
        // With no arguments, bundle is null and the exception is caught, leaving type at 0.
        type = bundle.getInt("post_collection");
        }catch (Exception e){
            e.printStackTrace();
        }
        // findPresenter must be stored through setPresenter before onCreateView, which calls
        // loadData immediately.
        new FindPresenter(this);
    }


    @Override
    public void setPresenter(FindContract.findPresenter presenter) {
        this.findPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as FragmentColumn, which supplies the refresh layout and the
        // RecyclerView.
        View view = inflater.inflate(R.layout.fragment_column, container, false);
        init(view);
        loadData();
        return view;
    }

    /**
     * 初始化控件
     * @param view
     */
    private void init(View view) {
        mSmartRefreshLayout = view.findViewById(R.id.mSmartRefreshLayout);
        setSmartRefreshLayoutStyle(mSmartRefreshLayout);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.itemdecoration));
        mRecyclerView.addItemDecoration(decoration);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Type 0 passes the page as an int, types 1 and 2 as a string; any other type sends no
        // request.
        if(type == 0){
            //获取收集文章列表
            findPresenter.getCollectionPost(currentPage);
        }
        else if(type==1){
            //获取新闻列表
            findPresenter.getNewsList(String.valueOf(currentPage));
        }else if(type == 2){
            // The column id is parsed from the arguments on each call.
            DiscoverSpecial discoverSpecial = new Gson().fromJson(bundle.getString("items",""), DiscoverSpecial.class);
            findPresenter.getColumnDetail(String.valueOf(currentPage),discoverSpecial.getId());
        }
    }

    @Override
    public void refreshList(List<DiscoverList> discoverList) {
        // Stops whichever animation is running, refresh or load-more, before the page is shown.
        if (mSmartRefreshLayout.isRefreshing() || mSmartRefreshLayout.isLoading()) {
            mSmartRefreshLayout.finishLoadMore();
            mSmartRefreshLayout.finishRefresh();
        }
        // currentPage 0 means a first load or refresh, so a new adapter replaces the old list, and
        // later pages are appended; for example, a refresh sets 0, the reply rebuilds the list and
        // currentPage becomes 1, so the next load-more requests page 1.
        if (newsAdapter != null && currentPage != 0) {
            newsAdapter.addList(discoverList);
        } else {
            newsAdapter = new NewsAdapter(getActivity(), discoverList);
            newsAdapter.setItemOnClickListener(this);
            mRecyclerView.setAdapter(newsAdapter);
        }
        currentPage++;
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String mag) {
        Toast.makeText(getActivity(),mag,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void LoadDataEnd(String s) {
        mSmartRefreshLayout.finishLoadMore();
        // Load-more stays off until onRefresh enables it again.
        mSmartRefreshLayout.setEnableLoadMore(false);
        Toast.makeText(getActivity(), s ,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void itemOnClick(DiscoverList itemData,int pos) {
        Log.i("TAG pos == ",""+pos);
        Intent mIntent = new Intent(getActivity(),NewsDetailActivity.class);
        String json_str = new Gson().toJson(itemData);
        // NewsDetailActivity receives the post as JSON under "details".
        mIntent.putExtra("details",json_str);
        startActivity(mIntent);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (mSmartRefreshLayout.isRefreshing()) {
            // Acts only while the layout is actually refreshing; the page goes back to 0 and
            // load-more is re-enabled after an end-of-data stop.
            currentPage = 0;
            loadData();
            mSmartRefreshLayout.setEnableLoadMore(true);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (mSmartRefreshLayout.isLoading()) {
            loadData();
        }
    }
}
