/*
 * Lists paged error entries for the product stored in app.prodetail, with keyword search,
 * pull-to-refresh and load-more. Every fetch runs on a worker thread that stores its result in the
 * shared error field and then posts message 0. The handler then replaces or appends to listData
 * depending on currrentPage, so currrentPage must be set before initData is called. Tapping a row
 * copies it into app.error, adds the product id and series name, and opens the detail screen.
 */
package com.belvovik.ui.fragement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.adapter.ErrorAdapter;
import com.belvovik.model.ErrorModel;
import com.belvovik.ui.ErrorDtailActivity;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错误信息
 *
 */
public class New_Error extends Activity implements View.OnClickListener, OneListView.IXListViewListener,
		PLA_AdapterView.OnItemClickListener {
	private TextView tabTitle;// 标题
	private ErrorModel error;
	private ErrorAdapter adapter;
	private ImageView btn_popupwindow;// 右上角按钮
	/**
	 * Set by onRefresh and cleared when the next response arrives, so the refresh indicator is
	 * stopped only while a pull-refresh is running.
	 */
	private boolean isfrash = false;// 下拉刷新中
	private OneListView olv;
	private EditText keyword;
	/**
	 * Replaced when page 0 arrives and appended to for later pages; item clicks index into it.
	 */
	private List<Map<String, Object>> listData;
	private MyApplication app;
	private Map<String, Object> proInfo;// 从前一个页面得到的数据
	/**
	 * Zero-based page last requested; the handler reads it to choose between replacing and
	 * appending.
	 */
	private int currrentPage = 0;
	private ProgressDialog pro;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_errors);
		app = (MyApplication) getApplication();
		proInfo = app.prodetail;
		// Both keys must be present in prodetail, or toString throws a NullPointerException here.
		title = proInfo.get("seriesName").toString() + "\n" + proInfo.get("productName").toString();
		initView();
		// currrentPage still holds its default 0, so the handler builds a new adapter for this
		// first load.
		initData(0);

	}

	private void initView() {
		View lay_title = findViewById(R.id.lay_title);
		lay_title.setVisibility(View.VISIBLE);
		olv = (OneListView) findViewById(R.id.olv_errors);
		olv.setXListViewListener(this);
		olv.setOnItemClickListener(this);
		keyword = (EditText) findViewById(R.id.et_key);

		ImageView btn_search = (ImageView) findViewById(R.id.iv_search);
		btn_search.setOnClickListener(this);
		btn_popupwindow = (ImageView) findViewById(R.id.iv_top_right1);
		btn_popupwindow.setOnClickListener(this);
		btn_popupwindow.setVisibility(View.INVISIBLE);
		// 返回按钮
		ImageView back = (ImageView) findViewById(R.id.iv_top_back1);
		back.setOnClickListener(this);

		// 标题
		tabTitle = (TextView) findViewById(R.id.tv_top_title1);
		tabTitle.setText(title);
	}

	private void initData(final int page) {
		pro = new ProgressDialog(New_Error.this);
		pro.setMessage("正在加载...");
		pro.show();
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> param = new HashMap<String, Object>();
				Communication con = new Communication();
				param.put("seriesId", proInfo.get("seriesId").toString());
				param.put("productId", proInfo.get("id").toString());
				param.put("currentPage", page);
				param.put("pageSize", 20);
				param.put("keyword", keyword.getText().toString());
				// Assigned from the worker thread and read by the handler after the message below,
				// so the handler sees this request's result.
				error = con.getError(app, Communication.ERRORES, param);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Created while the activity is being built, so it is bound to the main looper and
	 * handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isfrash) {
					isfrash = false;
					olv.stopRefresh();

				}
				if (error != null && error.getData() != null && error.getData().size() > 0) {
					if (currrentPage == 0) {
						listData = error.getData();
						adapter = new ErrorAdapter(listData, New_Error.this, ParamList.ERROR);
						olv.setAdapter(adapter);
					} else {
						listData.addAll(error.getData());
						adapter.notifyDataSetChanged();
					}
					// Load-more stays enabled while fewer rows are shown than the server total,
					// e.g. with nums 45 it is on after 20 or 40 rows and off at 45.
					if (listData.size() < error.getNums()) {
						olv.setPullLoadEnable(true);
					} else {
						olv.setPullLoadEnable(false);
					}
					findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
				} else {
					MyUtil.showToast(New_Error.this, getString(R.string.nodata));
					olv.setVisibility(View.GONE);
					findViewById(R.id.lay_search).setVisibility(View.GONE);
				}
				break;
			}
			// The dialog is cancelled for any message, even one not handled above.
			pro.cancel();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back1:
			finish();
			break;
		case R.id.iv_search:// 搜索
			pro = new ProgressDialog(New_Error.this);
			pro.setMessage("正在加载...");
			// 搜索结果从第一页开始显示
			currrentPage = 0;
			initData(0);
		default:
			break;
		}

	}

	// 监听返回按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the product tab screen and finishes this one, and the key is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 跳转到主界面
			Intent intent = new Intent(this, ProductTabActivity.class);
			startActivity(intent);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		isfrash = true;
		currrentPage = 0;
		initData(currrentPage);
	}

	@Override
	public void onLoadMore() {
		// Pages hold 20 rows and start at 0, so 40 loaded rows request page 2.
		currrentPage = listData.size() / 20;
		initData(currrentPage);
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, ErrorDtailActivity.class);
		// Click positions run one ahead of listData indices, so position 1 maps to the first row;
		// the row map itself is then extended with product fields.
		app.error = listData.get(position - 1);
		app.error.put("productId", proInfo.get("id").toString());
		app.error.put("seriesName", proInfo.get("seriesName").toString());
		startActivity(it);
	}

}
