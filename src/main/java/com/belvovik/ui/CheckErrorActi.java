/*
 * Error-report screen that shows a screenshot, takes the user's text and uploads both. The
 * screenshot comes from the file path in the "url" extra and is decoded once. That one bitmap
 * fills a thumbnail and a full-size overlay, and tapping either one toggles the overlay. The
 * top-right button calls submit, which builds a multipart request and posts it to
 * Communication.check. Its ids come from app.prodetail or app.typeno, chosen by the "flag" extra.
 * The response is parsed on the callback, and then either a message to handler or the failure
 * callback shows a toast and dismisses the progress dialog.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.json.JSONObject;

public class CheckErrorActi extends Activity implements View.OnClickListener {
	private ImageView iv_top_back, iv,iv_bigimage;
	private TextView tv_top_title, tv_top_right;
	private EditText et_content;
	private UserSharePrefence us;
	private String url, mod;
	private Bitmap bit;
	private ProgressDialog pro;
	private MyApplication app;
	/**
	 * Picks the id source in submit: "product" reads proInfo, "ser" reads typeno.
	 */
	private String flag="";
	private Map<String,Object> proInfo,typeno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_checkerror);
		us = new UserSharePrefence();
		pro = new ProgressDialog(this);
		flag=getIntent().getStringExtra("flag");
		app=(MyApplication)getApplication();
		// Both maps are captured once here, so submit uses whatever the application held when this
		// screen was created.
		proInfo=app.prodetail;
		typeno=app.typeno;
		iv_top_back= (ImageView) findViewById(R.id.iv_top_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		findViewById(R.id.iv_top_right).setVisibility(View.GONE);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("提 交");
		tv_top_right.setOnClickListener(this);
		iv_top_back.setOnClickListener(this);
		tv_top_title.setText("纠错");
		et_content = (EditText) findViewById(R.id.et_contenterror);
		iv = (ImageView) findViewById(R.id.iv_checkerr);
		iv_bigimage=(ImageView)findViewById(R.id.iv_bigimage);
		iv.setOnClickListener(this);
		iv_bigimage.setOnClickListener(this);
		url = getIntent().getStringExtra("url");
		mod = getIntent().getStringExtra("mod");

        Log.e("mod",mod);

		// The same decoded bitmap feeds both views; the overlay is shown or hidden from onClick.
		Bitmap bitmap = MyUtil.getimage(url);
		iv.setImageBitmap(bitmap);
		iv_bigimage.setImageBitmap(bitmap);
	}

	/**
	 * The no-argument Handler binds to the thread that constructs the activity, which is the main
	 * thread, so the toasts below run on the UI thread even when posted from the HTTP callback.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(CheckErrorActi.this, "提交失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(CheckErrorActi.this, "感谢您的纠错!",
						Toast.LENGTH_SHORT).show();
				break;
				
			}
			// Runs for every message, whatever its what value, so either outcome dismisses the
			// progress dialog.
			pro.cancel();
		};
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the full-size image hides it again; tapping the thumbnail below shows it.
		case R.id.iv_bigimage:
		iv_bigimage.setVisibility(View.GONE);
		break;
		case R.id.iv_checkerr:
			iv_bigimage.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_top_right:
			submit();
			break;
		default:
			break;
		}

	}

	public void submit() {

		pro.setMessage("正在提交...");
		pro.show();
		RequestParams param = new RequestParams();
		// If flag is neither "product" nor "ser", only the file part is attached.
		if(flag.equals("product"))
		{
			param.put("userId", UserSharePrefence.getUserID(this));
			param.put("seriesId", proInfo.get("seriesId").toString());
			param.put("productId", proInfo.get("id").toString());
			param.put("content", et_content.getText().toString());
			param.put("modelName", mod);
		}
		else if(flag.equals("ser"))
		{
			param.put("userId", UserSharePrefence.getUserID(this));
			param.put("seriesId", typeno.get("seriesId").toString());
			// In the series case the request sends a fixed productId of "0".
			param.put("productId", "0");
			param.put("content", et_content.getText().toString());
			param.put("modelName", mod);
		}
		// put throws FileNotFoundException when the screenshot path is missing; it is only
		// printed, and the request is still posted without the file.
		try {
			param.put("file", new File(url));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Log.e("ooo", param.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.check, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject show = new JSONObject(content);
					Log.e("denglu", content);
					String sta = show.getString("status");
					// A missing or non-numeric status throws and lands in the catch below, which
					// sends no message to handler.
					if (Integer.parseInt(sta) == 200) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(getApplicationContext(), "提交失败！",
						Toast.LENGTH_SHORT).show();
				pro.cancel();
				super.onFailure(error, content);
			}
		});

	}

}
