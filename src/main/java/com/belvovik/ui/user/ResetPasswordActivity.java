/*
 * Changes the signed-in user's password. submit checks that the three fields are filled and that
 * the new password matches the confirmation, transforms both passwords, and posts them with the
 * phone number held in the application's user bean. On success it stores the transformed new
 * password in that bean and in saved preferences, then closes the screen. Every result ends in one
 * helper that closes the progress dialog and shows a toast.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.Md5Util;
import com.belvovik.until.Tool;

import org.json.JSONObject;

/**
 * 描述：修改密码界面
 */

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	private EditText et_old;
	private EditText et_new;
	private EditText et_confirm;
	private TextView submit;
	/**
	 * Holds the shared user bean; submit reads the phone number from it and the success path
	 * writes the new password back into it.
	 */
	private MyApplication app;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		app = (MyApplication) getApplication();
		findViewById(R.id.iv_top_back1).setOnClickListener(this);
		findViewById(R.id.iv_top_right1).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_top_title1)).setText("修改密码");
		et_old = (EditText) findViewById(R.id.et_pwd_old);
		et_new = (EditText) findViewById(R.id.et_pwd_new);
		et_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		submit = (TextView) findViewById(R.id.tv_submit);
		submit.setOnClickListener(this);
	}

	private void hideInputManager() {
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_old.getWindowToken(), 0);
		}
		// Cleared so each call fetches the service again.
		imm = null;
	}

	@Override
	public void onClick(View v) {
		hideInputManager();
		switch (v.getId()) {
		case R.id.iv_top_back1:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private ProgressDialog pro;

	private void showPro(String msg) {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		// Cancels a dialog that is still showing before reusing it, so one instance never gets
		// show called twice.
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
			// Nulled in finally so that even if cancel throws, the next showPro builds a new
			// dialog.
			pro = null;
		}
	}

	private void submit() {
		String oldpwd = et_old.getText().toString();
		// Also rejects the literal text "null", not only an empty field.
		if (TextUtils.isEmpty(oldpwd) || "null".equals(oldpwd)) {
			showToast("请输入旧密码");
			return;
		}
		String newpwd = et_new.getText().toString();
		if (TextUtils.isEmpty(newpwd) || "null".equals(newpwd)) {
			showToast("请输入新密码");
			return;
		}
		String confirm = et_confirm.getText().toString();
		if (TextUtils.isEmpty(confirm) || "null".equals(confirm)) {
			showToast("请再次输入新密码");
			return;
		}
		// Only the confirmation is compared; no length rule applies here, unlike registration.
		if (!newpwd.equals(confirm)) {
			showToast("两次密码输入不一致");
			return;
		}
		// 加密
		// password md5
		oldpwd = Md5Util.getEncoderByMd5(oldpwd);
		newpwd = Md5Util.getEncoderByMd5(newpwd);
		// aes
		oldpwd = Tool.getAESPwd(oldpwd);
		newpwd = Tool.getAESPwd(newpwd);
		// Kept final so the response handler can save the transformed value into the user bean.
		final String pwd = newpwd;
		showPro("正在提交数据，请稍候...");
		RequestParams params = new RequestParams();
		// Assumes a logged-in user, since the phone number comes from the application's user bean.
		params.put("mobilephone", app.userbean.getMobilePhone());
		params.put("oldpwd", oldpwd);
		params.put("newpwd", pwd);
		AsyncHttpClient http = new AsyncHttpClient();
		http.post(Communication.RESET_PASSWORD, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						String msg = "";
						try {
							JSONObject jsonObject = new JSONObject(content);
							int status = jsonObject.optInt("status");
							msg = jsonObject.optString("msg");
							// 是否修改成功
							if (1 == status) {
								// Replaces the server's message so the toast on success always
								// shows this text.
								msg = "密码修改成功";
								// 更新app内存里面的usebean 与本地配置
								app.userbean.setPwd(pwd);
								// Written after the in-memory bean is updated, so the saved copy
								// holds the new password.
								UserSharePrefence.writeUserBean(getApplicationContext(), app.userbean); // 更新本地用户配置
								et_old.getText().clear();
								et_new.getText().clear();
								et_confirm.getText().clear();
								finish();
							}
						} catch (Exception e) {
							// A body that is not valid JSON is reported as a failure regardless of
							// any earlier message.
							msg = "密码修改失败";
							e.printStackTrace();
						} finally {
							// Runs on every path, so the dialog is always closed and exactly one
							// toast is shown.
							end(msg);
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						end("密码修改失败");
						super.onFailure(error, content);
					}

					private void end(String text) {
						cancelPro();
						showToast(text);
					}
				});
	}
}
