/*
 * Tests signing in and resetting a password through real activities and the stub server. logIn
 * opens a fresh login screen, fills the phone and password fields and taps submit. reachesMain
 * waits for that screen to finish and checks that the main screen was started next. Form errors
 * show a toast synchronously, but a wrong password needs a server reply, so only that case waits.
 * The reset test follows the mobile branch of the forgotten-password screen: it requests a code,
 * reads it from the store, sets a new password and then signs in with it.
 */
package com.belvovik.account;

import static com.belvovik.account.Accounts.tap;
import static com.belvovik.account.Accounts.text;
import static com.belvovik.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.MainActivity;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.ui.user.LoginActivity;
import com.belvovik.ui.user.MissPwdActivity;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * A new activity on every call, so earlier input or toasts from another attempt cannot carry
     * over.
     */
    private static LoginActivity logIn(String phone, String pwd) {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_pwd, pwd);
        tap(a, R.id.bt_submit);
        return a;
    }

    private static void reachesMain(LoginActivity a) {
        // The login screen finishes only after the server accepts the sign-in.
        TestSupport.until(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRegisteredUserReachesTheMainScreen() {
        Map<String, Object> u = Accounts.newUser();
        reachesMain(logIn((String) u.get("mobilephone"), "123456"));
        // The signed-in user's id is saved to preferences.
        assertEquals(u.get("userId"), UserSharePrefence.getUserID(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aWrongPasswordOrABadFormIsRefused() {
        Map<String, Object> u = Accounts.newUser();
        // Wrong password for an existing phone number.
        LoginActivity a = logIn((String) u.get("mobilephone"), "654321");
        TestSupport.until(() -> "登录失败！请检查用户名和密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Empty fields are caught before any request, so the toast can be read at once.
        logIn("", "123456");
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // Seven digits, so the phone check fails before any request.
        logIn("2380000", "123456");
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() {
        Map<String, Object> u = Accounts.newUser();
        String phone = (String) u.get("mobilephone");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        tap(login, R.id.tv_forgetpwd);
        // Tapping "forgot password" shows the panel whose option opens the reset screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.lin_camera).getVisibility());
        tap(login, R.id.tv_camera);
        Intent byMobile = shadowOf(login).getNextStartedActivity();
        MissPwdActivity m = Robolectric.buildActivity(MissPwdActivity.class, byMobile).setup().get();
        // Opened by mobile, the reset screen hides the email field.
        assertEquals(View.GONE, m.findViewById(R.id.et_email_lose).getVisibility());
        type(m, R.id.et_mobile_lose, phone);
        tap(m, R.id.tv_code_verify);
        // Waits until the button's text ends in 秒, after which the code is read; reading it
        // earlier could find none and type null.
        TestSupport.until(() -> text(m, R.id.tv_code_verify).endsWith("秒"));
        type(m, R.id.et_code_verify, Accounts.code(phone));
        type(m, R.id.et_password_new, "newpass1");
        tap(m, R.id.tv_submit);
        TestSupport.until(m::isFinishing);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        // The new password is checked by a full sign-in, not by reading the store.
        reachesMain(logIn(phone, "newpass1"));
    }
}
