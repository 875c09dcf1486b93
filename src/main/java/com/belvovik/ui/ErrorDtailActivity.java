/*
 * Shows one error from app.error with its fixes. The header is filled at once from the map. A
 * worker thread then fetches the fixes for its errorId while a progress dialog shows, and the
 * handler fills the list, or shows the no-data toast, and closes the dialog. app.error must be set
 * before this activity starts, with non-null errorCode, errorName and errorId.
 */
package com.belvovik.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.adapter.WordAdapter;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 故障详情: the error in app.error (a row of errorsAndFixList plus seriesName and productId) and
 * its fixes, loaded from listFixDetails.
 */
public class ErrorDtailActivity extends Activity implements View.OnClickListener {

	private MyApplication app;
	private Map<String, Object> error;
	private List<Map<String, Object>> listData;
	private ListView lv;
	private ProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_error_detail);
		app = (MyApplication) getApplication();
		error = app.error;
		((ImageView) findViewById(R.id.iv_top_back1)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_top_right1)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_top_title1)).setText(error.get("seriesName") + "\n故障详情");
		((TextView) findViewById(R.id.tv_error_code)).setText(error.get("errorCode").toString());
		((TextView) findViewById(R.id.tv_error_name)).setText(error.get("errorName").toString());
		lv = (ListView) findViewById(R.id.lv_fix);
		initData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// listData is set on the worker before the message is sent, so it is complete when
			// read here. Null and an empty list both count as no data.
			if (listData != null && listData.size() > 0) {
				lv.setAdapter(new WordAdapter(listData, getApplicationContext(), ParamList.SOLUTION));
			} else {
				MyUtil.showToast(ErrorDtailActivity.this, getString(R.string.nodata));
			}
			// The dialog is cancelled on both paths.
			pro.cancel();
		}
	};

	private void initData() {
		pro = new ProgressDialog(this);
		pro.setMessage("正在加载...");
		pro.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> param = new HashMap<String, Object>();
				// The fixes are asked for by the error's id, passed as a string.
				param.put("errorId", error.get("errorId").toString());
				listData = new Communication().getListData(app, Communication.ERROR_DETAIL, param);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_top_back1) {
			finish();
		}
	}
}
