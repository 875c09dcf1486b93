/*
 * Logs a user in by phone number and password and offers the ways into registration and password
 * recovery. initViews prefills the number from UserSharePrefence and wires every clickable view to
 * onClick, which first hides the soft keyboard and the recovery choice panel. submitLogin
 * validates the input, encodes the password and posts to Communication.LOGIN. On status 1 the
 * response is copied into a UserBean, stored on MyApplication and in UserSharePrefence, and
 * MainActivity replaces this screen.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MainActivity;
import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.UserBean;
import com.belvovik.until.Communication;
import com.belvovik.until.Md5Util;
import com.belvovik.until.MyUtil;
import com.belvovik.until.Tool;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登录界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private MyApplication app;
	private EditText et_username;
	private EditText et_pwd;
	/**
	 * Created in onCreate, nulled by cancelPro after each request, and rebuilt by showPro on the
	 * next submit.
	 */
	private ProgressDialog pro;
	/**
	 * Fetched lazily in hideInputManager and reset to null at its end, so each call looks the
	 * service up again.
	 */
	private InputMethodManager imm;
	private LinearLayout lin_choose;
	private TextView tv_mobile;
	private TextView tv_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		app = (MyApplication) getApplication();
		pro = new ProgressDialog(this);
		initViews();
	}

	private void initViews() {
		et_username = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.bt_submit).setOnClickListener(this);
		findViewById(R.id.tv_forgetpwd).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		lin_choose = (LinearLayout) findViewById(R.id.lin_camera);
		tv_mobile = (TextView) findViewById(R.id.tv_camera);
		tv_email = (TextView) findViewById(R.id.tv_openphoto);

		findViewById(R.id.tv_cancel).setOnClickListener(this);
		tv_mobile.setText("手机找回");
		tv_email.setText("邮箱找回");
		lin_choose.setOnClickListener(this);
		tv_mobile.setOnClickListener(this);
		tv_email.setOnClickListener(this);
		// 用户名
		String oldMobile = UserSharePrefence
				.getUserMobile(getApplicationContext());
		// The stored number may be the literal string "null", so it is treated like an empty one;
		// the cursor is then placed at the end of the prefilled text.
		if (TextUtils.isEmpty(oldMobile) || "null".equals(oldMobile)) {
			oldMobile = "";
		}
		et_username.setText(oldMobile);
		et_username.setSelection(oldMobile.length());
	}

	/**
	 * 
	 * 进度条
	 */
	private void showPro() {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		pro.setMessage("登录中，请稍后...");
		pro.show();
	}

	/**
	 * 
	 * 取消 进度条
	 */
	private void cancelPro() {

		if (pro != null) {
			pro.cancel();
		}
		pro = null;
	}

	/**
	 * 隐藏输入法
	 * 
	 * @return 是否隐藏了找回方式选择框
	 */
	private boolean hideInputManager() {
		boolean isHide = false;
		if (imm == null) {
			imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏软键盘
		}
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_username.getApplicationWindowToken(),
					0);
		}
		imm = null;

		// 隐藏找回方式选择框
		if (lin_choose.getVisibility() == View.VISIBLE) {
			isHide = true;
			lin_choose.setVisibility(View.GONE);
		}
		return isHide;
	}

	@Override
	public void onClick(View v) {

		// Runs before the switch, so every tap closes the keyboard and the panel; the
		// forgot-password case then reopens it.
		hideInputManager();

		switch (v.getId()) {
		case R.id.bt_submit:
			submitLogin();
			break;

		case R.id.tv_forgetpwd:
			lin_choose.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_register:
			Intent registerIntent = new Intent(getApplicationContext(),
					RegisterActivity.class);
			startActivity(registerIntent);
			break;

		case R.id.tv_camera:
			Intent mobileIntent = new Intent(getApplicationContext(),
					MissPwdActivity.class);
			// MissPwdActivity receives the recovery mode in the "type" extra, "mobile" here and
			// "email" below.
			mobileIntent.putExtra("type", "mobile");
			startActivity(mobileIntent);
			break;
		case R.id.tv_openphoto:
			// 通过邮箱找回
			Intent emailIntent = new Intent(getApplicationContext(),
					MissPwdActivity.class);
			emailIntent.putExtra("type", "email");
			startActivity(emailIntent);
			break;
		// Falls through on purpose: the cancel button and a tap on the panel itself both just hide
		// the panel.
		case R.id.tv_cancel:

		case R.id.lin_camera:
			lin_choose.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 提交登录
	 */
	private void submitLogin() {
		String name = et_username.getText().toString();
		String password = et_pwd.getText().toString();
		// Empty fields are rejected first, so MyUtil.isMobile only sees non-empty input; both
		// failures return before the dialog is shown.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			Toast.makeText(getApplicationContext(), "手机号或密码不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!MyUtil.isMobile(name)) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		showPro();

		// The password goes through Md5Util and then Tool.getAESPwd. The result is held in a final
		// local so the callback can store it as the bean's password.
		password = Tool.getAESPwd(Md5Util.getEncoderByMd5(password));
		final String passwordWithMD5AndAES = password;
		RequestParams param = new RequestParams();
		param.put("mobilephone", name);
		param.put("password", passwordWithMD5AndAES);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.LOGIN, param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.i("denglu", content);
						boolean isSuccess = false;
						try {
							JSONObject object = new JSONObject(content);
							// optInt turns a missing or non-numeric status into 0, which counts as
							// failure.
							int status = object.optInt("status", 0);
							if (1 == status) {
								isSuccess = true;
								// Only the first map of the data array is used. If the array is
								// absent or empty, the user still reaches MainActivity, but no
								// UserBean is built or saved.
								List<Map<String, Object>> listData = MyUtil
										.returnJsonList(object
												.optJSONArray("data"));
								if (listData != null && !listData.isEmpty()) {
									Map<String, Object> map = listData.get(0);
									UserBean userBean = new UserBean();
									// String.valueOf turns a missing key into the text "null", so
									// absent fields are stored as that string rather than as null.
									userBean.setNickName(String.valueOf(map
											.get("nickName")));
									userBean.setIndustry(String.valueOf(map
											.get("industry")));
									userBean.setEmail(String.valueOf(map
											.get("email")));
									userBean.setBirthday(String.valueOf(map
											.get("birthday")));
									userBean.setName(String.valueOf(map
											.get("name")));
									userBean.setCompany(String.valueOf(map
											.get("company")));
									userBean.setPosition(String.valueOf(map
											.get("position")));
									userBean.setIdCardNo(String.valueOf(map
											.get("idCardNo")));
									userBean.setHeadPicUrl(String.valueOf(map
											.get("headPicUrl")));

									String percentStr = String.valueOf(map
											.get("percent"));
									// percent is parsed as a float and rounded, so "66.6" becomes
									// 67; a missing value becomes "0" first so parseFloat never
									// sees "null". mCount below gets the same guard but is kept as
									// a float.
									if (TextUtils.isEmpty(percentStr)
											|| "null".equals(percentStr)) {
										percentStr = "0";
									}
									userBean.setPercent(Math.round(Float
											.parseFloat(percentStr)));
									userBean.setUserId(String.valueOf(map
											.get("userId")));
									String mCount = String.valueOf(map
											.get("mCount"));
									if (TextUtils.isEmpty(mCount)
											|| "null".equals(mCount)) {
										mCount = "0.0";
									}
									userBean.setmCount(Float
											.parseFloat(mCount));
									userBean.setAlipayNo(String.valueOf(map
											.get("alipayNo")));
									userBean.setPhoneVerifyStatus(String
											.valueOf(map
													.get("PhoneVerifyStatus")));
									userBean.setLogin(true);
									userBean.setMobilePhone(name);
									userBean.setPwd(passwordWithMD5AndAES);

									// The bean is published to MyApplication and persisted before
									// MainActivity starts, so the next screen can read the
									// logged-in user.
									app.userbean = userBean;
									app.isLogin = true;
									UserSharePrefence.writeUserBean(
											getApplicationContext(), userBean);
								}
								Intent in = new Intent(
										getApplicationContext(),
										MainActivity.class);
								startActivity(in);
								LoginActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs on every path: it releases the dialog and shows the failure
							// toast unless isSuccess was set, which happens as soon as status is
							// 1.
							cancelPro();
							if (!isSuccess) {
								Toast.makeText(getApplicationContext(),
										"登录失败！请检查用户名和密码是否正确", Toast.LENGTH_LONG)
										.show();
							}
						}

						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(getApplicationContext(), "登录失败！",
								Toast.LENGTH_SHORT).show();
						cancelPro();
						super.onFailure(error, content);
					}

				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press that only closes the recovery panel is consumed; otherwise default
			// handling applies.
			if (hideInputManager()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
