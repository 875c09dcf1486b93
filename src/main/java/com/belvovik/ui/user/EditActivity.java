/*
 * Collects profile details to finish a registration and posts them together with the phone number
 * and password passed in by the launching Intent. onClick sends the date and industry taps to
 * MyUtil pickers, which write their choice into the birthday and industry text views. A submit tap
 * goes to check, which reads every field, validates it, shows the progress dialog and posts to
 * Communication.REGISTER. The response callbacks close the dialog and, when status is 1, open
 * LoginActivity.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.Md5Util;
import com.belvovik.until.MyUtil;
import com.belvovik.until.Tool;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class EditActivity extends Activity implements View.OnClickListener {
	private MyApplication app;
	/**
	 * Created in onCreate and reused for every submit; the callbacks cancel it but never null it,
	 * so showPro only rebuilds it if it was never made.
	 */
	private ProgressDialog pro;
	private ImageView backBtn;
	private TextView title;
	private Button submit;
	private LinearLayout lay_date;
	private LinearLayout lay_industry;
	private TextView tv_industry;
	private TextView tv_brith;
	private String[] industry = { "机械机电  ", "医药卫生", "冶金矿产 ", "石油化工", "水利水电",
			"交通运输", "信息产业", "轻工食品", "服装纺织", "专业服务",
			"电子电工", "电气自动化及其相关专业" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_eidt);
		app = (MyApplication) getApplication();
		pro = new ProgressDialog(this);
		findView();
	}

	private void findView() {
		backBtn = (ImageView) findViewById(R.id.iv_top_back);
		backBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_top_title);
		title.setText("完善个人信息");
		lay_date = (LinearLayout) findViewById(R.id.lay_date);
		lay_industry = (LinearLayout) findViewById(R.id.lay_industry);
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		// The birthday text is the R.id.tv_age view, and check reads that same id back, so
		// whatever the date picker writes is what gets submitted.
		tv_brith = (TextView) findViewById(R.id.tv_age);
		lay_date.setOnClickListener(this);
		lay_industry.setOnClickListener(this);
		submit = (Button) findViewById(R.id.bt_submit);
		submit.setOnClickListener(this);
	}

	private void showPro() {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		pro.setMessage(getString(R.string.pro_submit));
		pro.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			try {
				// An UnsupportedEncodingException from check is only printed to the stack trace;
				// no message is shown to the user.
				check();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_top_back:
			this.finish();
			break;
		case R.id.lay_date:// 点击选择出生日期
			MyUtil mu = new MyUtil();
			mu.getDate(this, tv_brith);

			break;
		case R.id.lay_industry:// 点击选择行业
			MyUtil mu1 = new MyUtil();
			mu1.SelectIndustry(this, tv_industry);
			break;
		}
	}

	private void check() throws UnsupportedEncodingException {
		// phone and pwd come from the launching Intent, not from this layout, so the caller must
		// supply both extras.
		Intent myIntent = getIntent();
		String phone = myIntent.getStringExtra("phone");
		String password = myIntent.getStringExtra("pwd");
		String neckname = ((EditText) findViewById(R.id.et_neckname)).getText()
				.toString();
		String brith = ((TextView) findViewById(R.id.tv_age)).getText()
				.toString();
		String industry = ((TextView) findViewById(R.id.tv_industry)).getText()
				.toString();
		String email = ((EditText) findViewById(R.id.et_email)).getText()
				.toString();
		String name = ((EditText) findViewById(R.id.et_name)).getText()
				.toString();
		String company = ((EditText) findViewById(R.id.et_company)).getText()
				.toString();
		String job = ((EditText) findViewById(R.id.et_job)).getText()
				.toString();
		String Card = ((EditText) findViewById(R.id.et_card)).getText()
				.toString();

		// Checks run in order and stop at the first failure, each with its own toast. Nickname,
		// birthday and industry must be non-empty, and email must pass MyUtil.isEmail. The ID card
		// number is optional, but when given it must pass MyUtil.isIdentityCard. Name, company and
		// job are sent as typed, even when empty.
		if ("".equals(neckname)) {
			Toast.makeText(getApplicationContext(), "请输入您的昵称", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(brith)) {
			Toast.makeText(getApplicationContext(), "请输入您的生日", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(industry)) {
			Toast.makeText(getApplicationContext(), "请输入您的行业", Toast.LENGTH_SHORT)
					.show();
		} else if (!MyUtil.isEmail(email)) {
			Toast.makeText(getApplicationContext(), "请输入您的邮箱",
					Toast.LENGTH_SHORT).show();
		} else if (!("".equals(Card)) && !(MyUtil.isIdentityCard(Card))) {
			Toast.makeText(getApplicationContext(), "请输入正确的身份证号",
					Toast.LENGTH_SHORT).show();
		} else {
			showPro();
			RequestParams params = new RequestParams();
			params.put("mobilephone", phone);
			// The password is hashed with Md5Util first and the hash is passed through
			// Tool.getAESPwd, the same order LoginActivity uses, so both screens send the same
			// encoding of one password.
			password = Md5Util.getEncoderByMd5(password);
			Tool tool = new Tool();
			password = tool.getAESPwd(password);
			params.put("password", password);
			params.put("nickname", neckname);
			params.put("industry", industry);
			params.put("email", email);
			params.put("birthday", brith);
			params.put("name", name);
			params.put("company", company);
			params.put("position", job);
			params.put("idCardNo", Card);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Communication.REGISTER, params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(String content) {
							try {
								JSONObject show = new JSONObject(content);
								Log.e("====", content);

								// status arrives as a string and is parsed with Integer.valueOf; a
								// non-numeric value throws, lands in the catch and shows no toast.
								// Only 1 counts as success, which opens LoginActivity without
								// finishing this screen.
								if (1 == Integer.valueOf(
										show.getString("status").toString())
										.intValue()) {
									Toast.makeText(getApplicationContext(),
											"注册成功！", Toast.LENGTH_SHORT).show();
									Intent in = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									startActivity(in);
								} else {
									Toast.makeText(getApplicationContext(),
											"注册失败！", Toast.LENGTH_SHORT).show();

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Cancelling sits after the try/catch, so the dialog closes whether
							// parsing succeeded or threw.
							if (pro.isShowing()) {
								pro.cancel();
							}
							super.onSuccess(content);
						}

						public void onFailure(Throwable error, String content) {
							Toast.makeText(getApplicationContext(), "注册失败！",
									Toast.LENGTH_SHORT).show();
							if (pro.isShowing()) {
								pro.cancel();
							}
							super.onFailure(error, content);
						};
					});
		}

	}
}
