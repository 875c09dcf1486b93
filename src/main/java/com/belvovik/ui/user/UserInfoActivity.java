/*
 * Shows the user profile held by the application object as a list of rows and routes each tap to
 * the right editor. Nickname, email, name, company and job open SaveUserInfoActivity, whose result
 * rewrites the tapped row by view id. The phone row opens VerifyMobileActivity, whose new number
 * is masked, shown as verified and persisted. Birthday and industry are edited in place through a
 * date picker or a list dialog and posted by save(), which sends the full profile with one field
 * replaced. Leaving by the back key or the top back icon reports RESULT_OK.
 */
package com.belvovik.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新个人信息
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	private TextView tv_nickname, tv_mobile, tv_email, tv_username, tv_birthday,
			tv_industry, tv_company, tv_job, tv_resetPwd;
	/**
	 * Taken from app.userbean in onCreate and used to fill the rows.
	 */
	private UserBean userbean;
	/**
	 * Request code for the text-field editor; 1001 below is for phone verification, and
	 * onActivityResult branches on these two codes.
	 */
	private static final int RESULT_USERINFO = 1000;
	private static final int RESULT_USER_MOBILE = 1001;
	/**
	 * Created in onCreate, dropped by cancelPro, and rebuilt by showPro when needed.
	 */
	private ProgressDialog pro;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		app = (MyApplication) this.getApplication();
		pro = new ProgressDialog(this);
		userbean = app.userbean;
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.iv_top_back))
				.setOnClickListener(UserInfoActivity.this);
		((ImageView) findViewById(R.id.iv_top_right)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_title)).setText("个人信息");
		((TextView) findViewById(R.id.tv_top_right)).setVisibility(View.INVISIBLE);

		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_resetPwd = (TextView) findViewById(R.id.tv_resetPwd);

		tv_nickname.setText(userbean.getNickName());
		String phone = userbean.getMobilePhone();
		// Keeps characters 0 to 2 and everything from index 8 on, hiding five in between. For
		// example, "12345678901" shows as "123*****901".
		String num = phone.substring(0, 3) + "*****"
				+ phone.substring(8, phone.length());
		tv_mobile.setText(num);
		// A status of "1" adds the verified icon on the left and an arrow on the right; otherwise
		// no compound drawables are set here.
		if (userbean.getPhoneVerifyStatus().equals("1")) {
			// 验证过了
			Drawable drawableLeft = this.getResources().getDrawable(
					R.mipmap.iv_renz);
			Drawable drawableRight = this.getResources().getDrawable(
					R.mipmap.arrow_icon);
			// setCompoundDrawables uses the bounds already set on each drawable, so each one is
			// sized to its minimum dimensions first.
			drawableLeft.setBounds(0, 0, // left, top
					drawableLeft.getMinimumWidth(),
					drawableLeft.getMinimumHeight());
			drawableRight.setBounds(0, 0, // left, top
					drawableRight.getMinimumWidth(),
					drawableRight.getMinimumHeight());
			tv_mobile.setCompoundDrawables(drawableLeft, null, drawableRight,
					null);
		}
		tv_email.setText(userbean.getEmail());
		tv_username.setText(userbean.getName());
		tv_birthday.setText(userbean.getBirthday());
		tv_industry.setText(userbean.getIndustry());
		tv_company.setText(userbean.getCompany());
		tv_job.setText(userbean.getPosition());

		// Every row, including reset password, routes to onClick.
		tv_nickname.setOnClickListener(this);
		tv_mobile.setOnClickListener(this);
		tv_email.setOnClickListener(this);
		tv_username.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		tv_industry.setOnClickListener(this);
		tv_company.setOnClickListener(this);
		tv_job.setOnClickListener(this);
		tv_resetPwd.setOnClickListener(this);
	}

	private void showPro() {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		pro.setMessage(getString(R.string.pro_submit));
		pro.show();
	}

	private void cancelPro() {
		if (pro != null) {
			pro.cancel();
		}
		pro = null;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_top_back:
			// Reports RESULT_OK to the caller on leaving, matching the back key in onKeyDown.
			this.setResult(RESULT_OK);
			this.finish();
			break;
		case R.id.tv_birthday:
			changeBirthday();
			break;
		case R.id.tv_company:
			intent = new Intent(this, SaveUserInfoActivity.class);
			// The title must equal one of the labels SaveUserInfoActivity.save compares, or no
			// field is replaced. viewId lets onActivityResult find the row to refresh.
			intent.putExtra("title", "工作单位");
			intent.putExtra("viewId", R.id.tv_company);
			intent.putExtra("content", tv_company.getText().toString());
			startActivityForResult(intent, RESULT_USERINFO);
			break;
		case R.id.tv_email:
			intent = new Intent(this, SaveUserInfoActivity.class);
			intent.putExtra("title", "邮箱");
			intent.putExtra("viewId", R.id.tv_email);
			intent.putExtra("content", tv_email.getText().toString());
			startActivityForResult(intent, RESULT_USERINFO);
			break;
		case R.id.tv_industry:
			changeIndustry();
			break;
		case R.id.tv_job:
			intent = new Intent(this, SaveUserInfoActivity.class);
			intent.putExtra("title", "职位");
			intent.putExtra("viewId", R.id.tv_job);
			intent.putExtra("content", tv_job.getText().toString());
			startActivityForResult(intent, RESULT_USERINFO);
			break;
		case R.id.tv_mobile:
			intent = new Intent(this, VerifyMobileActivity.class);
			// The verification screen is expected to return the new number under the "mobile"
			// extra.
			startActivityForResult(intent, RESULT_USER_MOBILE);
			break;
		case R.id.tv_nickname:
			intent = new Intent(this, SaveUserInfoActivity.class);
			intent.putExtra("title", "昵称");
			intent.putExtra("viewId", R.id.tv_nickname);
			intent.putExtra("content", tv_nickname.getText().toString());
			startActivityForResult(intent, RESULT_USERINFO);
			break;
		case R.id.tv_resetPwd:
			// Started without a request code, so no result comes back here.
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.tv_username:
			intent = new Intent(this, SaveUserInfoActivity.class);
			intent.putExtra("title", "姓名");
			intent.putExtra("viewId", R.id.tv_username);
			intent.putExtra("content", tv_username.getText().toString());
			startActivityForResult(intent, RESULT_USERINFO);
			break;
		default:
			break;
		}
	}

	/**
	 * Callers pass exactly one non-null argument: birthday from the date picker or industry from
	 * the list. The non-null value is sent and, after a status of 1, applied locally.
	 */
	private void save(final String birthday, final String industry) {
		showPro();

		UserBean userBean = app.userbean;
		RequestParams params = new RequestParams();
		params.put("userId", userBean.getUserId());
		params.put("nickname", userBean.getNickName());
		// The non-null argument replaces the stored value. For example, save(null, "信息产业") sends
		// the current birthday and the new industry.
		params.put("industry", industry != null ? industry : userBean.getIndustry());
		params.put("email", userBean.getEmail());
		params.put("birthday", birthday != null ? birthday : userBean.getBirthday());
		params.put("name", userBean.getName());
		params.put("company", userBean.getCompany());
		params.put("position", userBean.getPosition());

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(Communication.INFOMATION_EDIT, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject show = new JSONObject(content);
							int status = Integer.valueOf(
									show.getString("status").toString())
									.intValue();
							// Any other status, or a body that fails to parse, only dismisses the
							// dialog, with no toast and no row update.
							if (1 == status) {
								JSONArray jsa = show
										.getJSONArray("data");
								// The in-memory profile is updated only when data is non-empty.
								// Whenever status is 1, however, the profile is persisted, the
								// success toast is shown and the row is updated.
								if (jsa.length() > 0) {
									if (null != birthday) {
										app.userbean.setBirthday(birthday);
									}
									if (null != industry) {
										app.userbean.setIndustry(industry);
									}
								}
								UserSharePrefence.writeUserBean(
										getApplicationContext(),
										UserInfoActivity.this.app.userbean);
								Toast.makeText(getApplicationContext(),
										"更新成功！", Toast.LENGTH_SHORT).show();
								// Only the row for the edited field is refreshed.
								if (null != birthday) {
									tv_birthday.setText(birthday);
								}
								if (null != industry) {
									tv_industry.setText(industry);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Dismisses the dialog whether the response parsed or threw.
							cancelPro();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						cancelPro();
						Toast.makeText(getApplicationContext(), "更新资料失败！",
								Toast.LENGTH_SHORT).show();
						super.onFailure(error, content);
					}

				});
	}

	@SuppressLint("SimpleDateFormat")
	private void changeBirthday() {
		// The row text seeds the picker and is used only if it is in yyyy-MM-dd form.
		String birthday = tv_birthday.getText().toString();
		if (!TextUtils.isEmpty(birthday)) {

		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			// Empty or differently formatted text throws ParseException, leaving d null, so the
			// picker opens on today's date.
			d = simpleDateFormat.parse(birthday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final Calendar cal = Calendar.getInstance();

		// For example, "1990-05-20" sets the calendar to year 1990, month index 4, day 20.
		if (d != null) {
			cal.setTime(d);
		}

		new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged and
				// formats back as "MM". Picking 1990, index 4, day 20 gives "1990-05-20".
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				String date = simpleDateFormat.format(cal.getTime()).toString();

				// A null industry keeps the stored industry in the request.
				save(date, null);
			}
		}, cal.get(Calendar.YEAR), // 传入年份
				cal.get(Calendar.MONTH), // 传入月份
				cal.get(Calendar.DAY_OF_MONTH) // 传入天数
		).show();
	}

	/**
	 * Date picker whose onStop is replaced with an empty body, so DatePickerDialog's own stop
	 * handling does not run.
	 */
	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onStop() {

		}
	}

	public void changeIndustry() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择行业");
		// The chosen label is sent exactly as listed, trailing spaces included; which is the index
		// into this array.
		final String[] items = { "机械机电  ", "医药卫生", "冶金矿产 ", "石油化工", "水利水电", "交通运输",
				"信息产业", "轻工食品", "服装纺织", "专业服务", "电子电工", "电气自动化及其相关专业" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				save(null, items[which].toString());
			}
		});
		builder.create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as an unchanged edit that finished without a result,
		// leave the rows as they are.
		if (resultCode == RESULT_OK) {
			if(requestCode==RESULT_USERINFO){
				int viewId = data.getIntExtra("viewId", 0);
				String content = data.getStringExtra("content");
				// 0 means the editor had no target row. Otherwise the view id sent in the request
				// is used to find and rewrite that row.
				if (viewId == 0) {
					return;
				}
				((TextView) findViewById(viewId)).setText(content);
			}else if(requestCode==RESULT_USER_MOBILE){
				String mobile = data.getStringExtra("mobile");
				// Masked the same way as in initView: the first three characters, five asterisks,
				// then everything from index 8 on.
				String newMobileNumber = mobile.substring(0, 3) + "*****"
						+ mobile.substring(8, mobile.length());
				tv_mobile.setText(newMobileNumber);
				
				// A returned number is treated as verified, so the verified and arrow icons are
				// added in this branch.
				Drawable drawableLeft = this.getResources().getDrawable(
						R.mipmap.iv_renz);
				Drawable drawableRight = this.getResources().getDrawable(
						R.mipmap.arrow_icon);
				drawableLeft.setBounds(0, 0, // left, top
						drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());
				drawableRight.setBounds(0, 0, // left, top
						drawableRight.getMinimumWidth(),
						drawableRight.getMinimumHeight());
				tv_mobile.setCompoundDrawables(drawableLeft, null, drawableRight,
						null);
				// Updates both the screen's profile reference and the application's, then persists
				// the application's copy.
				userbean.setMobilePhone(mobile);
				app.userbean.setMobilePhone(mobile);
				UserSharePrefence.writeUserBean(
						getApplicationContext(),
						UserInfoActivity.this.app.userbean);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the back key sets RESULT_OK; the event still goes to the superclass for its
			// default back handling.
			this.setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);

	}

}
