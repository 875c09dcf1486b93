/*
 * A splash activity that loads the saved user into the application object, then uses a two-second
 * animation as a timer before deciding where to go. On the first launch it clears the "first" flag
 * and opens the guide page. Otherwise it posts the stored phone and password to the login
 * endpoint. A status-1 reply rebuilds the user from the first data record, stores it in memory and
 * preferences, and opens the main screen. A network failure or any other status opens the login
 * screen.
 */
package com.belvovik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.UserBean;
import com.belvovik.ui.GuidePage;
import com.belvovik.ui.user.LoginActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 启动欢迎页
 */
public class LoadingActivity extends Activity {

	private MyApplication app;
	private SharedPreferences sp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		
		app = (MyApplication) getApplication();
		sp = getSharedPreferences(ParamList.SHAREPREFRENCE, MODE_PRIVATE);
		// isLogin is seeded from the stored bean before any network check, so until checkLogin
		// replaces it, the app sees the last saved state.
		app.userbean=UserSharePrefence.read(getApplicationContext());
		app.isLogin=app.userbean.isLogin();

		loading();
	}

	/**
	 * 设置动画显示，动画结束之后根据SharedPreferences判断是否是第一次启动应用
	 * 是-跳转到引导页，否-自动登录
	 */
	private void loading() {
		// Alpha goes from 1.0 to 1.0, so nothing visibly changes; the 2000 ms animation only
		// serves to fire onAnimationEnd, which drives navigation.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(2000);
		View loading1 = findViewById(R.id.loading1);
		loading1.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The default of true means a fresh install, or one with cleared app data, takes
				// the guide-page branch.
				Boolean first = sp.getBoolean("first", true);
				if(first){
					//第一次启动，跳转到引导页面
					sp.edit().putBoolean("first", false).commit();
					Intent intent = new Intent(LoadingActivity.this, GuidePage.class);
					// Tells GuidePage it was opened from this splash screen.
					intent.putExtra("comfrom", "imgloading");
					startActivity(intent);
					// Finishing removes the splash from the back stack, so Back does not return
					// here.
					finish();
				}else{
					checkLogin();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
	
	/**自动登录**/
	private void checkLogin(){
		final String name = app.userbean.getMobilePhone();	//**手机号**/
		final String passwordWithMD5AndAES = app.userbean.getPwd();
		RequestParams param = new RequestParams();
		param.put("mobilephone", name);
		param.put("password", passwordWithMD5AndAES);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.LOGIN, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {

				Log.i("denglu", content);

				// isSuccess becomes true as soon as status is 1, before the data is parsed. If
				// data is empty or a later parse throws, the app still goes to MainActivity, with
				// app.userbean left as read from preferences.
				boolean isSuccess = false;
				try {
					JSONObject object = new JSONObject(content);
					// A missing or non-numeric status defaults to 0 and is treated as a failed
					// login.
					int status = object.optInt("status", 0);
					if (1 == status) {
						isSuccess = true;

						List<Map<String, Object>> listData = MyUtil
								.returnJsonList(object.optJSONArray("data"));

						if (null != listData && !listData.isEmpty()) {

						Map<String, Object> map = listData.get(0);
						UserBean userBean = new UserBean();
						// String.valueOf turns a missing key or null value into the text "null",
						// which is stored as-is in this and the following fields.
						userBean.setNickName(String.valueOf(map
								.get("nickName")));

						userBean.setIndustry(String.valueOf(map.get("industry")));

						userBean.setEmail(String.valueOf(map.get("email")));

						userBean.setBirthday(String.valueOf(map.get("birthday")));

						userBean.setName(String.valueOf(map.get("name")));

						userBean.setCompany(String.valueOf(map.get("company")));

						userBean.setPosition(String.valueOf(map.get("position")));

						userBean.setIdCardNo(String.valueOf(map.get("idCardNo")));

						userBean.setHeadPicUrl(String.valueOf(map
								.get("headPicUrl")));

						// An empty or "null" percent becomes "0". Otherwise it is rounded, e.g.
						// "66.6" gives Math.round(66.6f) = 67. A non-numeric value throws
						// NumberFormatException, which the catch below absorbs.
						String percentStr = String.valueOf(map.get("percent"));
						if (TextUtils.isEmpty(percentStr)
								|| "null".equals(percentStr)) {
							percentStr = "0";
						}
						userBean.setPercent(Math.round(Float.parseFloat(percentStr)));

						userBean.setUserId(String.valueOf(map.get("userId")));

						// Same defaulting as percent, but the value is kept as a float, e.g.
						// "null" gives 0.0f.
						String mCount = String.valueOf(map.get("mCount"));
						if (TextUtils.isEmpty(mCount) || "null".equals(mCount)) {
							mCount = "0.0";
						}
						userBean.setmCount(Float.parseFloat(mCount));

						userBean.setAlipayNo(String.valueOf(map.get("alipayNo")));

						userBean.setPhoneVerifyStatus(String.valueOf(map
								.get("PhoneVerifyStatus")));

						userBean.setLogin(true);
						// Phone and password come from the request, not the response, so the saved
						// bean can log in again on the next launch.
						userBean.setMobilePhone(name);
						userBean.setPwd(passwordWithMD5AndAES);
						
						app.userbean = userBean;
						app.isLogin = true;
						// Persisting the bean lets the next launch's UserSharePrefence.read pick
						// up the refreshed profile.
						UserSharePrefence.writeUserBean(
								getApplicationContext(), userBean);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block makes every success callback navigate exactly once, even
					// when parsing throws.
					end(isSuccess);
				}

				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Any transport or HTTP failure goes straight to the login screen.
				end(false);
				super.onFailure(error, content);
			}

			// Starts either the main or the login screen, then finishes the splash so it leaves
			// the back stack.
			private void end(boolean isSuccess) {

				Intent intent = new Intent();
				if (isSuccess) {
					// 跳入主页
					intent.setClass(LoadingActivity.this, MainActivity.class);
				} else {
					// 跳入登录页
					intent.setClass(LoadingActivity.this, LoginActivity.class);
				}

				startActivity(intent);
				finish();
			}

		});

	}

}
