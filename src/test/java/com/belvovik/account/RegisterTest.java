/*
 * Runs the registration screen against the stub server. askCode types a phone and waits for the
 * code countdown, and submit fills code and both password fields and taps next; the phone field is
 * left to the caller. Tests check local form validation in order, the server's refusal of wrong,
 * expired or already-registered input, a successful registration whose stored password matches
 * Accounts.pwd, and the agreement page served over HTTP.
 */
package com.belvovik.account;

import static com.belvovik.account.Accounts.tap;
import static com.belvovik.account.Accounts.text;
import static com.belvovik.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.stubserver.Store;
import com.belvovik.stubserver.StubServer;
import com.belvovik.ui.user.RegisterActivity;
import com.belvovik.ui.user.WebviewActi;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Reads the store of the server TestSupport.server returns, so tests can inspect and alter
     * rows directly.
     */
    private final Store store = TestSupport.server().store;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private Map<String, Object> user(String phone) {
        // Returns the first user with that mobile number, or null when none exists, which the
        // negative tests rely on.
        return store.first("users", r -> phone.equals(r.get("mobilephone")));
    }

    private static void askCode(RegisterActivity a, String phone) {
        type(a, R.id.et_mobile_register, phone);
        tap(a, R.id.tv_code_verify);
        // The countdown label appears only after the server accepted the code request, so later
        // steps can read that code.
        TestSupport.until(() -> text(a, R.id.tv_code_verify).endsWith("秒"));
    }

    private static void submit(RegisterActivity a, String code, String pwd, String pwd2) {
        type(a, R.id.et_code_verify, code);
        type(a, R.id.et_password_register, pwd);
        type(a, R.id.et_password2_register, pwd2);
        tap(a, R.id.tv_next_register);
    }

    @Test
    public void registersWithTheCodeTheServerMade() {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        String phone = Accounts.newPhone();
        askCode(a, phone);
        submit(a, Accounts.code(phone), "abc123", "abc123");
        TestSupport.until(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Accounts.pwd("abc123"), user(phone).get("password"));
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        String phone = Accounts.newPhone();
        // Each row is phone, code, password, confirmation and expected toast; every row passes the
        // checks before it and fails exactly one, so the rows follow the order the form checks
        // them in.
        String[][] cases = {
            {"", "", "", "", "请输入手机号"},
            {"1390000", "", "", "", "请输入正确格式手机号"},
            {phone, "", "abc123", "abc123", "请输入验证码"},
            {phone, "123456", "", "", "请输入新密码"},
            {phone, "123456", "abc12", "abc12", "请输入至少 6 位以上长度的密码"},
            {phone, "123456", "abc123", "abc124", "两次密码输入不一致"},
        };
        for (String[] c : cases) {
            // submit does not touch the phone field, so each case types its own phone first.
            type(a, R.id.et_mobile_register, c[0]);
            submit(a, c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the invalid submits reached the server, so no user exists for the phone.
        assertNull(user(phone));
        ((CheckBox) a.findViewById(R.id.cb_protol)).setChecked(false);
        // Unchecking the agreement box disables the next button, so registration cannot be
        // submitted at all.
        assertFalse(a.findViewById(R.id.tv_next_register).isEnabled());
    }

    @Test
    public void theServerRefusesAWrongOrExpiredCodeAndATakenPhone() {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        String phone = Accounts.newPhone();
        askCode(a, phone);
        String code = Accounts.code(phone);
        // Chooses a code that is certain to differ from the real one, so the server must refuse
        // it.
        submit(a, code.equals("000000") ? "000001" : "000000", "abc123", "abc123");
        TestSupport.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts keeps the next wait from matching the toast of the first refusal.
        ShadowToast.reset();
        // A time of 0 makes the stored code look issued long ago, so the real code is now refused
        // as expired.
        store.first("codes", r -> phone.equals(r.get("mobilephone"))).put("time", 0L);
        submit(a, code, "abc123", "abc123");
        TestSupport.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user(phone));

        RegisterActivity b = Robolectric.setupActivity(RegisterActivity.class);
        // This number belongs to a seeded user, so the server refuses already at the code request.
        type(b, R.id.et_mobile_register, "13800000001");
        tap(b, R.id.tv_code_verify);
        TestSupport.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAgreementOpens() throws Exception {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        tap(a, R.id.tv_rexieyi);
        // Builds the web screen from the intent the agreement tap started, as the app would.
        WebviewActi w = Robolectric.buildActivity(WebviewActi.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("注册协议", text(w, R.id.tv_top_title));
        String url = shadowOf((WebView) w.findViewById(R.id.wv_rewebview)).getLastLoadedUrl();
        // The expected URL comes from the StubServer.SITE_SETTING system property, and the page is
        // then fetched over HTTP to check the server really serves the agreement.
        assertEquals(System.getProperty(StubServer.SITE_SETTING) + "/docs/softwareprotocol.html", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("用户注册协议"));
        }
    }
}
