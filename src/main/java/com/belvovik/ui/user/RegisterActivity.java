/*
 * Registers a new account by phone number in two server round trips: one requests a verification
 * code, the other submits the phone, code and transformed password. Each click first hides the
 * keyboard, then checks the input with hasEmptyEdit, then calls getVerificationCode or register.
 * Both requests share one progress dialog and re-enable their button on every outcome except
 * success. After a code is sent, countDown uses FixedExecutionRunnable to tick a 60-second label
 * on a scheduler thread and posts each UI change to the main looper.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * 描述:注册用户界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
	private EditText et_mobile;   //手机号
	private EditText et_code;     //验证码
	private EditText et_pwd;      //新密码
	private EditText et_pwd2;     //确认新密码
	private TextView tv_code;     //获取验证码
	private TextView tv_next;     //下一步
	/**
	 * Looked up lazily and set back to null after each use, so every hideInputManager call fetches
	 * it again.
	 */
	private InputMethodManager imm;
	private ProgressDialog pro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		// Created here, but cancelPro sets it to null, so later dialogs are rebuilt by showPro.
		pro = new ProgressDialog(this);
		findView();
	}

	/**
	 * 功能描述：初始化界面
	 */
	private void findView() {
		findViewById(R.id.iv_top_back1).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_top_title1)).setText("注册");
		findViewById(R.id.iv_top_right1).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.tv_rexieyi).setOnClickListener(this);//注册协议
		tv_code = (TextView) findViewById(R.id.tv_code_verify);
		tv_code.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next_register);
		tv_next.setOnClickListener(this);
		
		et_mobile = (EditText) findViewById(R.id.et_mobile_register);
		et_code = (EditText) findViewById(R.id.et_code_verify);
		et_pwd = (EditText) findViewById(R.id.et_password_register);
		et_pwd2 = (EditText) findViewById(R.id.et_password2_register);
		
		CheckBox cb = (CheckBox) findViewById(R.id.cb_protol);
		// The agreement box starts checked so the register button is usable at once; unchecking it
		// disables the button until it is checked again.
		cb.setChecked(true);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					tv_next.setClickable(true);
					tv_next.setEnabled(true);
				} else {
					tv_next.setClickable(false);
					tv_next.setEnabled(false);
				}
			}
		});
	}
	/**
	 * 隐藏输入键盘
	 */
	private void hideInputManager() {
		if(imm == null) {
			imm = (InputMethodManager) getApplicationContext()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if(imm.isActive()) {
			imm.hideSoftInputFromWindow(et_mobile.getApplicationWindowToken(), 0);
		}
		// Cleared here so the next call repeats the lookup.
		imm = null;
	}
	/**
	 * 功能描述：显示ProgressDialog
	 */
	private void showPro(String msg){
		if (pro==null) {
			pro = new ProgressDialog(this);
		}
		pro.setMessage(msg);
		pro.show();
	}
	/**
	 * 功能描述：取消ProgressDialog
	 */
	private void cancelPro(){
		if (pro!=null) {
			pro.cancel();
		}
		// Nulled even if it was already null, which makes the next showPro build a fresh dialog.
		pro = null;
	}
	/**
	 * 是否有输入框为空
	 * @param id 当前被点击的控件ID
	 * @return true表示有输入框为空
	 */
	private boolean hasEmptyEdit(int id) {
		// Every failed check returns this true right after its own toast, so the user sees only
		// the first problem found.
		boolean result = true;
		// 获取输入的手机号，并判断是否为空及格式是否正确
		String mobile = et_mobile.getText().toString();
		if(TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return result;
		} else if(!MyUtil.isMobile(mobile)){
			Toast.makeText(this, "请输入正确格式手机号", Toast.LENGTH_SHORT).show();
			return result;
		} else {
			// 如果被点击的是注册按钮，则需要判断其余输入框
			if(id == R.id.tv_next_register) {
				String code = et_code.getText().toString();
				String newpwd = et_pwd.getText().toString();
				String newpwd2 = et_pwd2.getText().toString();
				if(TextUtils.isEmpty(code)) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return result;
				} else if(TextUtils.isEmpty(newpwd)) {
					Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
					return result;
				}   else if(newpwd.length() < 6){
					Toast.makeText(this, "请输入至少 6 位以上长度的密码", Toast.LENGTH_SHORT ).show();
					return result;
				} else if(!newpwd.equals(newpwd2)) {
					Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					return result;
				}
			}
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		// Runs before the switch, so the keyboard is hidden for every click, including back.
		hideInputManager();
		switch (v.getId()) {
		case R.id.iv_top_back1:
			finish();
			break;
		case R.id.tv_code_verify: // 获取验证码
			// Disabled before validation so repeated taps cannot send a second request; every
			// failure path below turns it back on.
			tv_code.setClickable(false);
			if(hasEmptyEdit(R.id.tv_code_verify)){
				tv_code.setClickable(true);
			}else {
				getVerificationCode();
			}
			break;
		case R.id.tv_next_register: // 注册
			// Same guard as the code button: register or the failed-validation branch must restore
			// clickability.
			tv_next.setClickable(false);
			if(hasEmptyEdit(R.id.tv_next_register)) {
				tv_next.setClickable(true);
			}else {
				register();
			}
			break;
		case R.id.tv_rexieyi:
			Intent intent = new Intent(getApplicationContext(), WebviewActi.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 描述：获取验证码验证手机号
	 */
	private void getVerificationCode() {
		String phoneTrim = et_mobile.getText().toString();
		// Repeats the empty check from hasEmptyEdit, so this branch is reached only if that check
		// was bypassed.
		if (TextUtils.isEmpty(phoneTrim)) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT)
					.show();
		} else {
			showPro("正在获取验证码，请稍候...");
			RequestParams param = new RequestParams();
			param.put("mobilephone", phoneTrim);
			param.put("type", "1");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Communication.GETCODE, param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							boolean isSuccess = false;
							String msg = "";
							try {
								JSONObject job = new JSONObject(content);
								// The code is accepted only when status is the number 1; a missing
								// status reads as 0 and counts as failure.
								int flag = job.optInt("status");
								msg = job.optString("msg");
								if (flag == 1) {
									isSuccess = true;
									// The button stays unclickable on success; the countdown's
									// observer re-enables it when the 60 seconds are over.
									countDown(); // 开始倒计时
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								cancelPro();
								// Reached also when the body is not valid JSON, leaving msg empty
								// and showing the generic busy message.
								if(!isSuccess) {
									tv_code.setClickable(true);
									if(!TextUtils.isEmpty(msg)) {
										Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(RegisterActivity.this, "系统繁忙，请稍候再试", Toast.LENGTH_SHORT).show();
									}
								}
							}
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							cancelPro();
							tv_code.setClickable(true);
							Toast.makeText(RegisterActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
							super.onFailure(error, content);
						}
					});
		}
	}
	/**
	 * 描述：获取验证码倒计时60秒
	 */
	private void countDown() {
		// The gray background marks the waiting period; notifyFinished restores green.
		tv_code.setBackgroundColor(getResources().getColor(R.color.gray_white));
		Runnable command = new Runnable() {
			// Belongs to this one Runnable, so each countDown call starts again from 60.
			int secondCounter = 60;
			@Override
			public void run() {
			    final Handler mainHandler = new Handler(getMainLooper());
			    Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						// Pre-decrement means the first tick shows "59秒" and the sixtieth shows
						// "0秒", just before the observer's reset runs.
						tv_code.setText((--secondCounter) + "秒");
					}
				};
				mainHandler.post(myRunnable);
			}
		};
		 
		// Its notifyFinished is called on the scheduler thread, so all view changes are posted to
		// the main looper.
		VerifyMobileActivity.FinishedObserver observer = new VerifyMobileActivity.FinishedObserver() {
			
			@Override
			public void notifyFinished() {
				final Handler mainHandler = new Handler(getMainLooper());
			    Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						tv_code.setEnabled(true);
						tv_code.setClickable(true);
						tv_code.setText("获取验证码");
						tv_code.setBackgroundColor(getResources().getColor(R.color.green));
					}
				};
				// Posted after the last tick's text on the same looper, so the reset text replaces
				// "0秒".
				mainHandler.post(myRunnable);
				
			}
		};
		ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
		// The first run has no delay, then one runs every second; 60 runs span about 59 seconds.
		new FixedExecutionRunnable(command, 60, observer).runNTimes(scheduler, 1,TimeUnit.SECONDS);
	}
	
	/**
	 * Wraps a task so a fixed-rate schedule stops itself after a set number of runs, calling the
	 * observer once before cancelling.
	 */
	class FixedExecutionRunnable implements Runnable {
	    private final Runnable delegate;
	    /**
	     * Volatile because runNTimes writes it on the caller's thread while run reads it on the
	     * scheduler thread.
	     */
	    private volatile ScheduledFuture<?> self;
	    private final AtomicInteger runCount;
	    private final VerifyMobileActivity.FinishedObserver finishedObserver;

	    FixedExecutionRunnable(Runnable delegate, int maxRunCount, VerifyMobileActivity.FinishedObserver observer) {
	        this.delegate = delegate;
	        // Counts down from maxRunCount; the run that brings it to 0 is the last.
	        this.runCount = new AtomicInteger(maxRunCount);
	        this.finishedObserver=observer;
	    }

	    @Override
	    public void run() {
	        delegate.run();
	        // For a count of 60 this is true only on the sixtieth run, by which time self has long
	        // been assigned.
	        if (runCount.decrementAndGet() <= 0) {
	        	this.finishedObserver.notifyFinished();
	            // Passing false lets a run already in progress finish rather than interrupting it.
	            self.cancel(false);
	        }
	    }

	    void runNTimes(ScheduledExecutorService scheduler, long delay,
	        TimeUnit timeUnit) {
	        self = scheduler.scheduleAtFixedRate(this, 0, delay, timeUnit);
	    }
	}
	/**
	 * 描述：注册
	 */
	public void register() {
		showPro("注册中，请稍候...");
		String phone = et_mobile.getText().toString();
		String password = et_pwd.getText().toString();
		String verifyCode = et_code.getText().toString();
		RequestParams param = new RequestParams();
		// Only the password is transformed, first by Md5Util.getEncoderByMd5 and then by
		// Tool.getAESPwd; the phone and code are sent as typed.
		password = Md5Util.getEncoderByMd5(password);
		   //加密
		password=Tool.getAESPwd(password);
		param.put("mobilephone", phone);
		param.put("password", password);
		param.put("verifyCode", verifyCode);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(Communication.REGISTER, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String msg = "";
				boolean isSuccess = false;
				try {
					JSONObject result=new JSONObject(content);
					String status=result.optString("status");
					msg = result.optString("msg");
					//是否注册成功
					if("1".equals(status)){
						isSuccess = true;
						Toast.makeText(RegisterActivity.this,"注册成功", Toast.LENGTH_SHORT).show();
						// On success the register button is left disabled, since the activity
						// closes.
						finish();
					}
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(!isSuccess) {
						tv_next.setClickable(true);
						if(!TextUtils.isEmpty(msg)) {
							Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterActivity.this, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
					// Runs on both paths, after any toast has been queued.
					cancelPro();
				}
				super.onSuccess(content); 
			}
			//请求失败
			@Override
			public void onFailure(Throwable error, String content) {
				// A network or HTTP failure restores the button so the user can try again.
				tv_next.setClickable(true);
				Toast.makeText(RegisterActivity.this,"注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
				cancelPro();
				super.onFailure(error, content);
			}
		});
	}
}
