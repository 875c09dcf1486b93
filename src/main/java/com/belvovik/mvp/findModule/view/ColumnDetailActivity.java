/*
 * Shows one column: it parses the DiscoverSpecial JSON passed under the "item" extra, puts its
 * title in the top bar and embeds a FragmnetNews that lists that column's posts.
 */
package com.belvovik.mvp.findModule.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvovik.BaseActivity;
import com.belvovik.R;
import com.belvovik.mvp.findModule.model.DiscoverSpecial;

public class ColumnDetailActivity extends BaseActivity {
    private DiscoverSpecial discoverSpecial;
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_detail);
        // Must run before initView, which reads discoverSpecial for the title.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        json = getIntent().getStringExtra("item");
        discoverSpecial = new Gson().fromJson(json, DiscoverSpecial.class);
    }

    private void initView() {
        TextView tv_top_title = findViewById(R.id.tv_top_title);
        tv_top_title.setText(discoverSpecial.getTitle());
        ImageView iv_top_back = findViewById(R.id.iv_top_back);
        iv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Bundle bundle = new Bundle();
        // Mode 2 makes FragmnetNews load column detail, and that fragment parses the same JSON
        // from "items" to get the column id.
        bundle.putInt("post_collection",2);
        bundle.putString("items",json);
        FragmnetNews fragmnetNews = FragmnetNews.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentlayout,fragmnetNews,"columndetail").commit();
    }
}
