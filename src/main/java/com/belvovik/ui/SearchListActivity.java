/*
 * Shows a search result held on the application object as two lists, products and series, in one
 * ListView, with two tabs to switch between them. onCreate takes app.searchResult, and initView
 * builds one WordAdapter per list and picks the starting tab. The field flag records which list
 * lv1 currently shows, so a row click knows which list to index. A series row stores its map in
 * app.typeno and opens ProductsActivity. A product row stores the product in app.prodetail and a
 * series map built from it in app.typeno, then opens ProductTabActivity.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.adapter.WordAdapter;
import com.belvovik.fragment.homefragment.ProductsActivity;
import com.belvovik.model.Products;

import java.util.HashMap;
import java.util.Map;

public class SearchListActivity extends Activity implements View.OnClickListener {

	private Products searchResult;
	private ListView lv1, lv2;
	private WordAdapter adapter1, adapter2;
	private ImageView backBtn;
	/**
	 * Holds ParamList.SEARCH_PRO or ParamList.SEARCH_SER, matching the adapter set on lv1; it
	 * keeps its default when neither list has entries.
	 */
	private int flag;
	private ProgressDialog pro;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		app = (MyApplication) getApplication();
		pro = new ProgressDialog(SearchListActivity.this);
		// The result is taken from the application, which keeps it until this activity finishes,
		// so a recreated activity shows it again; it must be set before this activity starts.
		// After the process is restored it is gone, and the activity closes.
		searchResult = app.searchResult;
		if (searchResult == null) {
			finish();
			return;
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		// Clearing the result here means a later start of this activity without a new result
		// closes at once in onCreate.
		if (isFinishing()) {
			app.searchResult = null;
		}
		super.onDestroy();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.iv_top_back);
		backBtn.setOnClickListener(this);
		// Both counts stay 0 for a null or empty list; for example 3 products and no series label
		// the tabs "相关产品\t(3)" and "相关系列\t(0)".
		int proNum = 0;
		int serNum = 0;
		if (searchResult.getProducts() != null
				&& searchResult.getProducts().size() > 0) {
			proNum = searchResult.getProducts().size();
		}
		if (searchResult.getTypes() != null
				&& searchResult.getTypes().size() > 0) {
			serNum = searchResult.getTypes().size();
		}
		((TextView) findViewById(R.id.tv_top_title)).setText("搜索结果");
		((TextView) findViewById(R.id.tv_ser)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_pro)).setText("相关产品\t(" + proNum + ")");
		((TextView) findViewById(R.id.tv_ser))
				.setText("相关系列\t(" + serNum + ")");
		((TextView) findViewById(R.id.tv_pro)).setOnClickListener(this);
		lv1 = (ListView) findViewById(R.id.lv_result);
		lv2 = (ListView) findViewById(R.id.lv_series);
		// Both adapters are built up front, even over an empty or null list, so either tab can
		// later swap its adapter into lv1.
		adapter1 = new WordAdapter(searchResult.getProducts(),
				getApplicationContext(), ParamList.SEARCH_PRO);
		adapter2 = new WordAdapter(searchResult.getTypes(),
				getApplicationContext(), ParamList.SEARCH_SER);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// It is flag, not the adapter, that decides which list pos indexes, so flag must
				// always change together with lv1's adapter, as both initView and onClick do.
				if (flag == ParamList.SEARCH_SER) {
					Intent in = new Intent(getApplicationContext(),
							ProductsActivity.class);
					// 将选中的请求的分类的名字的值放入application
					app.typeno = searchResult.getTypes()
							.get(pos);
					startActivity(in);
				} else if (flag == ParamList.SEARCH_PRO) {
					Intent in = new Intent(getApplicationContext(),
							ProductTabActivity.class);
					app.prodetail = searchResult
							.getProducts().get(pos);
					// The product's pages read its series from app.typeno, as on the other routes.
					Map<String, Object> series = new HashMap<String, Object>();
					// Only these three keys are copied from the product map, and a key the product
					// lacks is stored as null.
					series.put("seriesId", app.prodetail.get("seriesId"));
					series.put("seriesName", app.prodetail.get("seriesName"));
					series.put("brandName", app.prodetail.get("brandName"));
					app.typeno = series;
					startActivity(in);
				}
			}
		});

		// Products come first: 2 products and 5 series open on products with the left background,
		// while 0 products and 5 series open on series with the right background.
		if (proNum > 0) {
			((LinearLayout) findViewById(R.id.lay_select))
					.setBackgroundResource(R.mipmap.left);

			lv1.setAdapter(adapter1);
			flag = ParamList.SEARCH_PRO;
		} else {
			if (serNum > 0) {

				((LinearLayout) findViewById(R.id.lay_select))
						.setBackgroundResource(R.mipmap.right);

				lv1.setAdapter(adapter2);
				flag = ParamList.SEARCH_SER;
			} else {
				// With both lists empty, lv1 gets no adapter and flag keeps its default.
				Toast.makeText(getApplicationContext(), "没有符合条件的结果",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 0 calls show, but every message closes the progress dialog afterwards.
			switch (msg.what) {
			case 0:
				show();
				break;
			default:
				break;
			}
			cancelPro();
		}
	};

	private void show() {
	}

	private void showPro() {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		pro.setMessage(getString(R.string.pro_submit));
		pro.show();
	}

	private void cancelPro() {
		if (pro != null) {
			if (pro.isShowing()) {
				pro.cancel();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab sets flag, the adapter and the selector background together; tapping a tab
		// whose list is empty shows an empty list.
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_pro:
			flag = ParamList.SEARCH_PRO;
			lv1.setAdapter(adapter1);
			((LinearLayout) findViewById(R.id.lay_select))
					.setBackgroundResource(R.mipmap.left);
			break;
		case R.id.tv_ser:
			flag = ParamList.SEARCH_SER;
			((LinearLayout) findViewById(R.id.lay_select))
					.setBackgroundResource(R.mipmap.right);

			lv1.setAdapter(adapter2);
			break;
		default:
			break;
		}
	}
}
