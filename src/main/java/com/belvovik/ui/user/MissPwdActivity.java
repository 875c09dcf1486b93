/*
 * Lets the user reset a password in two steps: request a verification code for a phone number,
 * then submit that code with a new password. Each button click goes through hasEmptyEdit, which
 * checks the inputs and copies them into fields. getVerificationCode and submit then send those
 * fields. A successful code request starts countDown, which updates the code button once a second
 * on a background scheduler and restores it when done. Each button is made unclickable while its
 * request is in flight, and made clickable again on any failure.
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

import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.Md5Util;
import com.belvovik.until.MyUtil;
import com.belvovik.until.Tool;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class MissPwdActivity extends Activity implements View.OnClickListener {

	private EditText et_mobile;
	private EditText et_email;
	private EditText et_code;
	private EditText et_password;
	private TextView tv_code;
	private TextView tv_submit;
	
	/**
	 * Read from the "type" intent extra, and "mobile" when it is missing, empty or the literal
	 * "null". Any other value keeps the email field visible and makes it required.
	 */
	private String type;
    /**
     * These four fields are filled by hasEmptyEdit on each click and read later by the request
     * methods, so they hold the input as it was when the button was pressed.
     */
    private String mobile;
	private String email;
    private String code;
	private String newpwd;


    private InputMethodManager imm;
	private ProgressDialog pro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_miss_pwd);

        pro = new ProgressDialog(this);

		initView();
	}
	
	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			if (TextUtils.isEmpty(type) || "null".equals(type)) {
				type = "mobile";
			}
		}
		
		findViewById(R.id.iv_top_back1).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_top_title1)).setText("修改密码");
		findViewById(R.id.iv_top_right1).setVisibility(View.INVISIBLE);

		et_mobile = (EditText) findViewById(R.id.et_mobile_lose);
		et_email = (EditText) findViewById(R.id.et_email_lose);
		et_code = (EditText) findViewById(R.id.et_code_verify);
		et_password = (EditText) findViewById(R.id.et_password_new);
		tv_code = (TextView) findViewById(R.id.tv_code_verify);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		tv_code.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		
		// Only the mobile type hides the email field; the mobile field is always used.
		if ("mobile".equals(type)) {
			et_email.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The input service is looked up again on every call because imm is reset to null at the end.
	 */
	private void hideInputManager() {
		if (imm == null) {
			imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (imm.isActive()) {
		    imm.hideSoftInputFromWindow(et_mobile.getApplicationWindowToken(), 0);
		}
		imm = null;
	}
	
	/**
	 * 显示ProgressDialog
	 */
    private void showPro(String title) {
        // cancelPro leaves pro null, so a new dialog is built whenever one is needed again.
        if (pro == null) {
            pro = new ProgressDialog(this);
        }
        pro.setMessage(title);
        pro.show();
    }

    /**
     * 取消ProgressDialog
     */
    private void cancelPro() {
        if (pro != null) {
            pro.cancel();
        }
        // Dropping the reference makes the next showPro create a fresh dialog.
        pro = null;
    }

	
	/**
	 * Returns true when a check fails, after showing a toast for the first failing check only, and
	 * returns false when everything passes. A code request checks only the mobile number (and the
	 * email when type is not mobile). A submit also needs a code and a password of at least 6
	 * characters, so "12345" is rejected and "123456" passes.
	 */
	private boolean hasEmptyEdit(int id) {
		mobile = et_mobile.getText().toString();
		email = et_email.getText().toString();
		
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!MyUtil.isMobile(mobile)) {
			Toast.makeText(this, "请输入正确格式手机号", Toast.LENGTH_SHORT).show();
		} else if (!"mobile".equals(type) && TextUtils.isEmpty(email)) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
		} else{
			if(id == R.id.tv_submit){
				code = et_code.getText().toString();
				newpwd = et_password.getText().toString();
				
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(newpwd)) {
					Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		        } else if (newpwd.length() < 6) {
		        	Toast.makeText(this, "请输入至少 6 位以上长度的密码", Toast.LENGTH_SHORT).show();
		        }else{
		        	return false;
		        }
			}else{
				return false;
			}
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
        // Each button is disabled before validation and enabled again only if validation fails.
        // Otherwise it stays disabled until a request callback or the countdown restores it.
        hideInputManager();
		switch (v.getId()) {
		case R.id.tv_code_verify:
		{
			tv_code.setClickable(false);	//  设置成不能点击，防止重复点击
			if(hasEmptyEdit(R.id.tv_code_verify)){
				tv_code.setClickable(true);		//  如果有空值要设置成true
			} else {
				getVerificationCode();
			}
		}
			break;
		case R.id.iv_top_back1:
			finish();
			break;
		case R.id.tv_submit:
		{
			tv_submit.setClickable(false);	//  设置成不能点击，防止重复点击
			if(hasEmptyEdit(R.id.tv_submit)){
				tv_submit.setClickable(true);
			} else {
				submit();
			}
		}
			break;
		}
	}
	
	private void getVerificationCode() {
		 showPro("正在获取验证码，请稍候...");
		 
		 RequestParams param = new RequestParams();
	    	param.put("mobilephone", mobile);
	    	param.put("type", "2");
	    	AsyncHttpClient client = new AsyncHttpClient();
	        client.post(Communication.GETCODE, param, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(String response) {
	            	boolean isSuccess = false;
	            	String msg = "";
					try {
						JSONObject json = new JSONObject(response);
	                    int status = json.optInt("status");
	                    msg = json.optString("msg");
	                    // Only status 1 counts as success. The code button then stays unclickable
	                    // and the countdown takes over.
	                    if (1 == status) {
	                    	isSuccess = true;
	                    	
	                    	countDown();
	                    }
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block also runs when parsing throws, so a malformed response
						// is treated as a failure and gets the fallback message.
						cancelPro();
						if (!isSuccess) {
			        		tv_code.setClickable(true);	//  代表真正执行失败，需要重置点击效果
			        		if (!TextUtils.isEmpty(msg)) {
			        			Toast.makeText(MissPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MissPwdActivity.this, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}
					super.onSuccess(response);
				}
				@Override
				public void onFailure(Throwable error, String content) {
					cancelPro();
					tv_code.setClickable(true);	//  代表真正执行失败，需要重置点击效果
					Toast.makeText(MissPwdActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
					super.onFailure(error, content);
				}
	        });
	}
	
	/**
	 * Greys the code button and schedules 60 ticks one second apart, the first one immediately.
	 * Each tick posts a decrement to the main thread, so the text goes 59秒, 58秒 … 0秒. After the
	 * 60th tick the observer posts the restore, which runs after the last text update on the same
	 * looper.
	 */
	private void countDown(){
		tv_code.setBackgroundColor(getResources().getColor(R.color.gray_white));
		// 倒计时60秒，每秒执行一次
		Runnable runnable = new Runnable() {
			// The counter belongs to this runnable and is only changed inside the posted
			// main-thread runnables.
			int secondCounter = 60;

			@Override
			public void run() {
				// Ticks run on the executor thread, so view changes are handed to the main looper.
				Handler handler = new Handler(getMainLooper());
				Runnable myRunnable = new Runnable() {
					public void run() {
						tv_code.setText(--secondCounter + "秒");
					}
				};
				handler.post(myRunnable);
			}
		};

		// Restores the verification code button once the countdown has finished
		VerifyMobileActivity.FinishedObserver finishedObserver = new VerifyMobileActivity.FinishedObserver() {
			@Override
			public void notifyFinished() {
				Handler handler = new Handler(getMainLooper());
				Runnable myRunnable = new Runnable() {
					public void run() {
						tv_code.setEnabled(true);
						tv_code.setClickable(true);
						tv_code.setText("获取验证码");
						tv_code.setBackgroundColor(getResources().getColor(R.color.green));
					}
				};
				handler.post(myRunnable);
			}
		};

		ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
		new FixedExecutionRunnable(runnable, 60, finishedObserver).runNTimes(executor, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Runs a delegate at a fixed rate and stops itself after a set number of runs, then notifies
	 * the observer.
	 */
	class FixedExecutionRunnable implements Runnable {
		private final Runnable delegate;
		/**
		 * Volatile because it is assigned on the scheduling thread and read on the executor
		 * thread.
		 */
		private volatile ScheduledFuture<?> self;
		private final AtomicInteger runCount;
		private final VerifyMobileActivity.FinishedObserver finishedObserver;

		public FixedExecutionRunnable(Runnable delegate, int maxRunCount,
				VerifyMobileActivity.FinishedObserver finishedObserver) {
			this.delegate = delegate;
			this.runCount = new AtomicInteger(maxRunCount);
			this.finishedObserver = finishedObserver;
		}

		@Override
		public void run() {
			delegate.run();
			// The count starts at maxRunCount. With 60, the 60th run takes it to 0, calls the
			// observer, then cancels without interrupting the run in progress.
			if (runCount.decrementAndGet() <= 0) {
				finishedObserver.notifyFinished();
				self.cancel(false);
			}
		}

		public void runNTimes(ScheduledExecutorService executor, long period, TimeUnit unit) {
			// An initial delay of 0 makes the first run happen straight away.
			self = executor.scheduleAtFixedRate(this, 0, period, unit);
		}
	}
	
	private void submit(){
		showPro("请求数据中，请稍候...");
		RequestParams params = new RequestParams();
		params.put("mobilephone", mobile);
		params.put("email", email);
		params.put("code", code);
		// The password is MD5-hashed and then passed through Tool.getAESPwd. The field now holds
		// the encoded value, but a retry reads the raw text again in hasEmptyEdit.
		newpwd = Md5Util.getEncoderByMd5(newpwd);
		newpwd = Tool.getAESPwd(newpwd);
		params.put("newpwd", newpwd);
		
		String url = Communication.SUB_NEW_PWD;
		if (!"mobile".equals(type)) {
			url = Communication.SEND_CODE;
		}
		// The request is posted to GET_PWD_MOBILE, and the code is sent under both "code" and
		// "verifyCode".
		url = Communication.GET_PWD_MOBILE;
		params.put("verifyCode", code);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url,params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				boolean isSuccess = false;
				String msg = "";
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(response);
					msg = resultJson.optString("msg");
					// If status is missing or not numeric, Integer.valueOf throws. The catch then
					// routes it to the failure path. On success the activity closes.
					if(1 == Integer.valueOf(resultJson.optString("status").toString())){
						isSuccess = true;
						Toast.makeText(getApplicationContext(), "修改密码成功！", Toast.LENGTH_SHORT).show();
						
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cancelPro();
					if (!isSuccess) {
						tv_submit.setClickable(true);
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(MissPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MissPwdActivity.this, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				super.onSuccess(response);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// On a network failure the submit button is enabled again, so the user can retry.
				tv_submit.setClickable(true);
				cancelPro();
				Toast.makeText(getApplicationContext(), "修改密码失败！", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}
		});
	}
	
}
