/*
 * Edits one text field of the user profile held by the application object. The caller passes a
 * title, a view id and the current value, and the title decides which profile field is replaced.
 * Tapping save trims the input, rejects empty text and skips the request when the value is
 * unchanged; otherwise it posts the whole profile with that one field swapped in. A status of 1
 * from the server updates the in-memory profile, persists it through UserSharePrefence, and
 * returns the view id and new text to the caller with RESULT_OK. The keyboard is hidden on every
 * click before the action runs.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.belvovik.model.UserBean;
import com.belvovik.until.Communication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改姓名，公司，职位
 */
public class SaveUserInfoActivity extends Activity implements View.OnClickListener {

	private TextView tv_title, tv_save;
	private EditText et_content;
	/**
	 * title selects the profile field in save() and must equal one of its literal labels;
	 * oldContent is the value at launch and is used to detect an unchanged edit.
	 */
	private String title, oldContent;
	/**
	 * Returned unchanged to the caller so it knows which TextView to refresh; it is 0 when the
	 * extra is absent.
	 */
	private int viewId;
	private InputMethodManager imm;
	private boolean isSuccess;
	private MyApplication app;
	/**
	 * Created on demand by showPro and dropped by cancelPro, so each save shows a fresh dialog.
	 */
	private ProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_save);
		app = (MyApplication) this.getApplication();
		initViews();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_save = (TextView) findViewById(R.id.tv_top_right);
		et_content = (EditText) findViewById(R.id.et_user_info);
		findViewById(R.id.iv_top_back).setOnClickListener(this);
		findViewById(R.id.iv_top_right).setVisibility(View.GONE);
		tv_save.setText("保存");
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			viewId = intent.getIntExtra("viewId", 0);
			oldContent = intent.getStringExtra("content");
			// A missing title, or the literal text "null", falls back to a generic label. That
			// label matches no branch in save(), so saving then sends the profile with no field
			// replaced.
			if ("null".equals(title) || TextUtils.isEmpty(title)) {
				title = "内容";
			}
			et_content.setText(oldContent);
			// Puts the cursor after the existing text.
			et_content.setSelection(oldContent.length());
		}
		tv_title.setText("设置" + title);

	}

	private void hideInputManager() {
		if (imm == null) {
			imm = (InputMethodManager) this
					.getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

		}
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_content.getApplicationWindowToken(),
					0);
		}
		// Cleared after each use, so the next call fetches the service again.
		imm = null;
	}

	private void showPro(String message) {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		pro.setMessage(message);
		pro.show();
	}

	private void cancelPro() {
		if (pro != null) {
			pro.cancel();
		}
		// Nulling the field makes the next showPro build a new dialog rather than reuse a
		// cancelled one.
		pro = null;
	}

	private synchronized void save() {
		// Trimmed before every check, so input made only of spaces counts as empty.
		final String changeContent = et_content.getText().toString().trim();
		if (isSuccess) {
			return;
		}
		if (TextUtils.isEmpty(changeContent)) {
			Toast.makeText(SaveUserInfoActivity.this, "请输入" + title, Toast.LENGTH_SHORT).show();
			return;
		}
		showPro("正在保存，请稍候...");

		// Every current profile field is sent, so the server receives a full record in which only
		// the edited field differs.
		UserBean userBean = app.userbean;
		RequestParams params = new RequestParams();
		params.put("userId", userBean.getUserId());
		params.put("nickname", userBean.getNickName());
		params.put("industry", userBean.getIndustry());
		params.put("email", userBean.getEmail());
		params.put("birthday", userBean.getBirthday());
		params.put("name", userBean.getName());
		params.put("company", userBean.getCompany());
		params.put("position", userBean.getPosition());

		// The title picks the single key to overwrite. For example, title "职位" with input
		// "Engineer" replaces only position. The alipayNo key is sent only for its own title.
		if ("昵称".equals(title)) {
			params.put("nickname", changeContent);
		} else if ("邮箱".equals(title)) {
			params.put("email", changeContent);
		}else if ("姓名".equals(title)) {
			params.put("name", changeContent);
		} else if ("工作单位".equals(title)) {
			params.put("company", changeContent);
		} else if ("职位".equals(title)) {
			params.put("position", changeContent);
		} else if ("支付宝账号".equals(title)) {
			params.put("alipayNo", changeContent);
		}
		// This check runs after the dialog opens, so the dialog is cancelled here. For example,
		// old "Acme" and typed " Acme " trim to equal values, and the screen closes with no
		// request and no result, leaving the caller with RESULT_CANCELED. An empty oldContent
		// always goes to the server.
		if (!TextUtils.isEmpty(oldContent) && oldContent.equals(changeContent)) {
			cancelPro();
			finish();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(Communication.INFOMATION_EDIT, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject show = new JSONObject(content);
							// status arrives as a string. A non-numeric value throws, is caught
							// below, and leaves the screen open with no message.
							int status = Integer.valueOf(
									show.getString("status").toString())
									.intValue();
							// Any other status only dismisses the dialog; the user stays on this
							// screen and can retry.
							if (1 == status) {
								JSONArray jsa = show
										.getJSONArray("data");
								// The local profile and its stored copy change only when data is
								// non-empty, yet the success toast and the result below are sent
								// either way.
								if (jsa != null && jsa.length() > 0) {
									if ("昵称".equals(title)) {
										app.userbean.setNickName(changeContent);
									} else if ("邮箱".equals(title)) {
										app.userbean.setEmail(changeContent);
									} else if ("姓名".equals(title)) {
										app.userbean.setName(changeContent);
									} else if ("工作单位".equals(title)) {
										app.userbean.setCompany(changeContent);
									} else if ("职位".equals(title)) {
										app.userbean.setPosition(changeContent);
									}  else if ("支付宝账号".equals(title)) {
										app.userbean
												.setAlipayNo(changeContent);
									} 
									UserSharePrefence.writeUserBean(
											getApplicationContext(),
											SaveUserInfoActivity.this.app.userbean);
								}
								Toast.makeText(getApplicationContext(),
										"更新成功！", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								// UserInfoActivity reads these two extras in onActivityResult to
								// update the matching row.
								intent.putExtra("viewId", viewId);
								intent.putExtra("content", changeContent);
								setResult(RESULT_OK,intent);
								SaveUserInfoActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs whether parsing succeeded or threw, so the dialog is dismissed
							// on every successful HTTP response.
							cancelPro();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A transport or HTTP failure dismisses the dialog and shows a generic
						// error; nothing local changes.
						cancelPro();
						Toast.makeText(getApplicationContext(), "更新资料失败！",
								Toast.LENGTH_SHORT).show();
						super.onFailure(error, content);
					}

				});
	}

	@Override
	public void onClick(View v) {
		// Runs before either action, so the keyboard is closed when the screen finishes or the
		// progress dialog appears.
		hideInputManager();
		switch (v.getId()) {
		case R.id.iv_top_back:
			SaveUserInfoActivity.this.finish();
			break;
		case R.id.tv_top_right:
			save();
			break;
		default:
			break;
		}
	}

}
