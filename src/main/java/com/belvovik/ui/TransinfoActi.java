/*
 * Lets the user enter an Alipay account and bind it to their user record on the server. init fills
 * the field from the application-wide user bean, and the right top icon sends the trimmed input
 * with the user id to the bind endpoint. On a success status the bean takes the new account and
 * the screen closes; any other answer only shows a toast.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账信息界面
 *
 */
public class TransinfoActi extends Activity implements View.OnClickListener{

	private ProgressDialog pro;
	private ImageView iv_top_back;
	private TextView tv_top_title;
	private ImageView iv_top_right;
	private MyApplication app;

	private EditText et_zhifubao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_transinfo);

		app = (MyApplication) getApplication();

		init();
	}

	/** 获取ui和初始化 */
	public void init(){
		iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
		iv_top_back.setOnClickListener(this);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("设置支付宝帐号");

		findViewById(R.id.tv_top_right).setVisibility(View.GONE);
		iv_top_right = (ImageView) findViewById(R.id.iv_top_right);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setOnClickListener(this);

		et_zhifubao = (EditText) findViewById(R.id.et_zhifubao);
		// Prefilled with the account already held in the shared user bean.
		et_zhifubao.setText(app.userbean.getAlipayNo());

	}

	private void showPro(String msg) {
		// The dialog is built lazily and reused; one already showing is cancelled before the new
		// message is shown.
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		if (pro.isShowing()) {
			pro.cancel();
		}
		pro.setMessage(msg);
		pro.show();
	}

	private void cancelPro() {
		try {
			if (pro != null) {
				pro.cancel();
			}
		} finally {
			// Cleared even if cancel throws, so the next showPro builds a fresh dialog.
			pro = null;
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_top_back:
			finish();
			break;
		//绑定
		case R.id.iv_top_right:

			//收款方的支付宝账号
			String zhifubao = et_zhifubao.getText().toString().trim();

			// Empty or whitespace-only input shows a toast and sends no request.
			if(zhifubao.equals("")){
				showToast("请输入支付宝帐号");
			}
			else{
				BingDing(zhifubao);
			}

			break;
		}
	}


	//绑定支付宝接口
	//参数：userId 用户id，alipayNo 支付宝账号
	//返回值：status 为 200 或 1 表示绑定成功
	private void BingDing(final String alipayno){
		RequestParams rParams = new RequestParams();
		rParams.put("userId", app.userbean.getUserId());
		rParams.put("alipayNo", alipayno);
		AsyncHttpClient cClient = new AsyncHttpClient();
		cClient.post(Communication.bindAlipayNo, rParams, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				System.out.println("ZFB"+content);
				// Stays false unless status is 1 or 200; a missing status reads as 0 through
				// optInt, and a parse error also leaves it false, so the finally block shows the
				// failure toast.
				boolean is = false;
				try {
					JSONObject object = new JSONObject(content);
					int state = object.optInt("status");
					if (state == 1 || state == 200) {
						is = true;
						// The bean is updated only on success, so a later visit prefills the new
						// account.
						app.userbean.setAlipayNo(alipayno);
					}
					else{
						is = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					if (is) {
						showToast("绑定成功");
						finish();
					} else {
						showToast("绑定失败");
					}
				}
			}

			// On a network failure the bean is left unchanged and the screen stays open.
			public void onFailure(Throwable error, String content) {
				showToast("网络异常");
				super.onFailure(error, content);
			}

		});
	}
}
