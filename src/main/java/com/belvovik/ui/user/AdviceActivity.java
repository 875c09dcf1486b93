/*
 * Collects feedback text plus up to three brand and model entries and posts them to the feedback
 * endpoint. onClick checks that the feedback field is not empty before calling submit. submit
 * shows a progress dialog, and the response callbacks dismiss it, finishing the screen only when
 * the server reports status 1.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import org.json.JSONObject;

public class AdviceActivity extends Activity implements View.OnClickListener {
	private EditText advise;
	private ProgressDialog pro;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_advice);
		app = (MyApplication) getApplication();
		pro = new ProgressDialog(this);
		// Clears the application's shared brand selection whenever this screen is created.
		app.brand = null;
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.iv_top_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_top_title)).setText("意见反馈");
		((Button) findViewById(R.id.bt_submit)).setOnClickListener(this);
		advise = (EditText) findViewById(R.id.et_content);
	}

	private void submit() {
		showPro();
		RequestParams param = new RequestParams();
		param.put("advise", advise.getText().toString());
		// Each pN is the brand text followed directly by the model text, so brand "AB" and model
		// "12" give "AB12"; an unfilled pair is sent as an empty string.
		param.put("p1", ((EditText) findViewById(R.id.et_brand1)).getText().toString() + ((EditText) findViewById(R.id.et_typeno1)).getText().toString());
		param.put("p2", ((EditText) findViewById(R.id.et_brand2)).getText().toString() + ((EditText) findViewById(R.id.et_typeno2)).getText().toString());
		param.put("p3", ((EditText) findViewById(R.id.et_brand3)).getText().toString() + ((EditText) findViewById(R.id.et_typeno3)).getText().toString());
		showPro();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.SUBMIT_ADVISE, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					// status is read as text and then parsed, so a missing key or a non-numeric
					// value throws, is caught below, and shows no toast.
					String status = new JSONObject(content).getString("status").toString();
					if (1 == Integer.valueOf(status)) {
						Toast.makeText(getApplicationContext(), "意见反馈成功！", Toast.LENGTH_SHORT).show();
						// Only status 1 finishes the activity; other values keep the form filled
						// so it can be sent again.
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "提交失败！", 3000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both outcomes of the try, so the dialog is dismissed even when
				// parsing fails.
				if (pro.isShowing()) {
					pro.cancel();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "意见反馈失败！", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				super.onFailure(error, content);
			}
		});

	}

	/**
	 * Any message dismisses the progress dialog; what 0 first calls show().
	 */
	private Handler	handler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case 0:
											show();
											break;
										default:
											break;
										}
										cancelPro();
									};
								};

	private void show() {

	}

	/** 显示ProgressDialog */
	private void showPro() {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		pro.setMessage(getString(R.string.pro_submit));
		pro.show();
	}

	/** 取消ProgressDialog */
	private void cancelPro() {
		if (pro != null && pro.isShowing()) {
			pro.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.bt_submit:
			// Only an exactly empty field is rejected; text made only of spaces is submitted.
			if ("".equals(advise.getText().toString())) {
				MyUtil.showToast(getApplicationContext(), "请填写意见内容");
			} else {
				submit();
			}
			break;
		default:
			break;
		}

	}

}
