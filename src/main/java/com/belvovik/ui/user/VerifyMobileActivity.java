/*
 * Lets the user bind a mobile number through two requests. The code button posts the number to the
 * verification-code endpoint, and a "status" of "1" starts a one-second countdown on that button.
 * The submit button posts the number, code and hashed password to the verify endpoint; on success
 * it returns the number to the caller as the "mobile" extra with RESULT_OK. Both requests read the
 * user id from the application's userbean, so that must be set before either button is used. One
 * progress-dialog field is shown during each request and cancelled on every success or failure
 * callback.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.UserBean;
import com.belvovik.until.Communication;
import com.belvovik.until.Md5Util;
import com.belvovik.until.Tool;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobileActivity extends Activity implements View.OnClickListener {

	private EditText et_mobile, et_code, et_password;
	private TextView tv_code, tv_submit;
	private ProgressDialog pro;
	private InputMethodManager imm;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_verify_mobile);
		initViews();
	}

	/**
	 * Caches the application object, whose userbean both requests read, and routes the back arrow,
	 * the code button and the submit button to onClick.
	 */
	private void initViews() {
		app = (MyApplication) getApplication();
		findViewById(R.id.iv_top_back1).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_top_title1)).setText("手机验证");
		findViewById(R.id.iv_top_right1).setVisibility(View.INVISIBLE);
		et_mobile = (EditText) findViewById(R.id.et_mobile_verify);
		et_code = (EditText) findViewById(R.id.et_code_verify);
		et_password = (EditText) findViewById(R.id.et_password_verify);
		tv_code = (TextView) findViewById(R.id.tv_code_verify);
		tv_submit = (TextView) findViewById(R.id.tv_submit_verify);
		tv_code.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	/**
	 * The service is looked up again on each call and the field is set back to null afterwards, so
	 * no reference is kept between clicks.
	 */
	private void hideInputManager() {
		if (imm == null)
			imm = (InputMethodManager) getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
			imm.hideSoftInputFromWindow(et_mobile.getApplicationWindowToken(), 0);
		imm = null;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before dispatch, so this happens on every click, back included.
		hideInputManager();
		switch (v.getId()) {
		case R.id.tv_code_verify:
			getVerifyCode();
			break;
		case R.id.tv_submit_verify:
			submit();
			break;
		case R.id.iv_top_back1:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reuses an existing dialog; cancelPro nulls the field, so the next call after a request
	 * builds a new one.
	 */
	private void showPro(String message) {
		if (pro == null)
			pro = new ProgressDialog(this);
		pro.setMessage(message);
		pro.show();
	}

	private void cancelPro() {
		if (pro != null)
			pro.cancel();
		pro = null;
	}

	/**
	 * Greys the code button and updates its label once a second for 60 runs; run n shows 60 - n,
	 * so the first run, at time zero, shows 59 and the last shows 0. The observer then restores
	 * the label, the green background and clickability.
	 */
	private void countDown() {
		tv_code.setBackgroundColor(getResources().getColor(R.color.gray_white));
		Runnable run = new Runnable() {
			int secondCounter = 60;

			@Override
			public void run() {
				// The runs happen on the executor thread, so each label change is posted to the
				// main looper, where views may be touched.
				new Handler(getMainLooper()).post(new Runnable() {
					public void run() {
						tv_code.setText((--secondCounter) + "秒");
					};
				});
			}
		};
		FinishedObserver observer = new FinishedObserver() {
			@Override
			public void notifyFinished() {
				new Handler(getMainLooper()).post(new Runnable() {
					public void run() {
						tv_code.setEnabled(true);
						tv_code.setClickable(true);
						tv_code.setText("获取验证码");
						tv_code.setBackgroundColor(getResources().getColor(R.color.green));
					};
				});
			}
		};
		ScheduledExecutorService executorService = Executors
				.newScheduledThreadPool(1);
		// 60 is the number of runs, and the one-second period passed below spaces them out.
		FixedExecutionRunnable runnable = new FixedExecutionRunnable(run, 60, observer);
		runnable.runNTimes(executorService, 1, TimeUnit.SECONDS);
	}

	interface FinishedObserver {
		void notifyFinished();
	}

	// Runs the delegate a fixed number of times, then notifies the observer and cancels itself.
	class FixedExecutionRunnable implements Runnable {
		private final Runnable delegate;
		private final AtomicInteger runCount;
		/**
		 * Set by runNTimes and read in run; volatile makes that write visible to the executor
		 * thread.
		 */
		private volatile ScheduledFuture<?> self;
		private final FinishedObserver finishedObserver;

		public FixedExecutionRunnable(Runnable delegate, int maxRunCount,
				FinishedObserver observer) {
			this.delegate = delegate;
			this.runCount = new AtomicInteger(maxRunCount);
			this.finishedObserver = observer;
		}

		@Override
		public void run() {
			delegate.run();
			// Counts down from maxRunCount, so with 60 the 60th run brings it to 0, fires the
			// observer, and cancel(false) stops further runs without interrupting the current one.
			if (runCount.decrementAndGet() <= 0) {
				finishedObserver.notifyFinished();
				self.cancel(false);
			}
		}

		public void runNTimes(ScheduledExecutorService ex, long period,
				TimeUnit unit) {
			// Delay 0 starts the first run at once; the future is kept so run can cancel its own
			// schedule.
			self = ex.scheduleAtFixedRate(this, 0, period, unit);
		}
	}

	private void getVerifyCode() {
		final String Mobile = et_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(Mobile)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks repeat requests while this one is in flight; every failure path makes the button
		// clickable again, while on success it stays blocked until the countdown observer
		// re-enables it.
		tv_code.setClickable(false);
		showPro("正在获取验证码，请稍候...");
		RequestParams params = new RequestParams();
		params.put("mobilephone", Mobile);
		params.put("type", app.userbean.getUserId());
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(Communication.GETCODE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// success stays false for any status other than "1" or for a body that is
						// not JSON, and the finally block then shows the busy toast.
						boolean success = false;
						try {
							JSONObject jobj = new JSONObject(content);
							String status = jobj.optString("status");
							if ("1".equals(status)) {
								success = true;
								countDown();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							cancelPro();
							if (!success) {
								tv_code.setClickable(true);
								Toast.makeText(VerifyMobileActivity.this, "系统繁忙，请稍候再试",
										Toast.LENGTH_SHORT).show();
							}
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						cancelPro();
						tv_code.setClickable(true);
						Toast.makeText(VerifyMobileActivity.this, "获取验证码失败，请重试",
								Toast.LENGTH_SHORT).show();
						super.onFailure(error, content);
					}
				});
	}

	private void submit() {
		final String mobile = et_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		String code = et_code.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
			return;
		}
		showPro("正在验证，请稍候...");
		// The password is MD5-hashed and the hash is then passed through Tool.getAESPwd, so only
		// that transformed value is sent.
		password = Md5Util.getEncoderByMd5(password);
		password = Tool.getAESPwd(password);
		UserBean userBean = app.userbean;

		RequestParams params = new RequestParams();
		params.put("verifyCode", code);
		params.put("mobilephone", mobile);
		params.put("password", password);
		params.put("userId", userBean.getUserId());
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(Communication.VERIFY_MOBILE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						boolean success = false;
						try {
							JSONObject jobj = new JSONObject(content);
							String status = jobj.optString("status");
							// On status "1" the number goes back to the caller and the activity
							// closes; any other status or a JSON error ends at the busy toast in
							// finally.
							if ("1".equals(status)) {
								success = true;
								Intent intent = new Intent();
								intent.putExtra("mobile", mobile);
								setResult(RESULT_OK, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							cancelPro();
							if (!success) {
								tv_code.setClickable(true);
								Toast.makeText(VerifyMobileActivity.this, "系统繁忙，请稍候再试",
										Toast.LENGTH_SHORT).show();
							}
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						cancelPro();
						Toast.makeText(VerifyMobileActivity.this, "验证失败，请稍后重试...", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(error, content);
					}
				});
	}

}
