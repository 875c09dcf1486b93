/*
 * Edits one profile field per test on a fresh signed-in user's UserInfoActivity and checks both
 * the stub server's user row and the info screen. open taps a field and builds the sub screen from
 * the intent it only peeks at in the info activity's started-for-result queue. back later takes
 * that same entry and feeds the sub screen's result code and intent to the info screen, so open
 * has to come before back. Assertions read u after the server's update, so they rely on u being
 * the stored row itself.
 */
package com.belvovik.account;

import static com.belvovik.account.Accounts.tap;
import static com.belvovik.account.Accounts.text;
import static com.belvovik.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.ui.user.ResetPasswordActivity;
import com.belvovik.ui.user.SaveUserInfoActivity;
import com.belvovik.ui.user.UserInfoActivity;
import com.belvovik.stubserver.Store;
import com.belvovik.ui.user.VerifyMobileActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The signed-in user's row in the stub store, replaced by the seeded user 2 in the mobile
     * test.
     */
    private Map<String, Object> u;
    private UserInfoActivity info;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void signIn() {
        // A new user per test keeps one test's edits from showing up in another.
        u = Accounts.newUser();
        Accounts.signIn(u);
        // Started after signIn so the screen loads the user just signed in.
        info = Robolectric.setupActivity(UserInfoActivity.class);
    }

    /** Runs the screen that the tap on the field opens and hands its result back. */
    private <T extends Activity> T open(int field, Class<T> screen) {
        tap(info, field);
        // Peeking rather than taking leaves the request queued for back to consume.
        return Robolectric.buildActivity(screen, shadowOf(info).peekNextStartedActivityForResult().intent).setup().get();
    }

    private void back(Activity screen) {
        // Taking the request removes it, and receiveResult delivers the sub screen's result to the
        // info screen as its activity result.
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aTextFieldIsSavedOnTheServer() {
        SaveUserInfoActivity s = open(R.id.tv_company, SaveUserInfoActivity.class);
        assertEquals("设置工作单位", text(s, R.id.tv_top_title));
        // A whitespace-only value is refused before anything is sent, which is why the toast is
        // asserted at once without waiting.
        type(s, R.id.et_user_info, "  ");
        tap(s, R.id.tv_top_right);
        assertEquals("请输入工作单位", ShadowToast.getTextOfLatestToast());
        // The surrounding spaces are trimmed before saving, so the server row and the info screen
        // show the bare text.
        type(s, R.id.et_user_info, " 贝尔维克 ");
        tap(s, R.id.tv_top_right);
        // The save is asynchronous and the screen finishes only after the reply, so waiting on
        // isFinishing orders the assertions after the server update.
        TestSupport.until(s::isFinishing);
        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("贝尔维克", u.get("company"));
        back(s);
        assertEquals("贝尔维克", text(info, R.id.tv_company));
    }

    @Test
    public void thePaymentAccountIsSavedOnTheServer() {
        // Built directly with a title and an empty content extra, as no field on the info screen
        // is tapped here; the title decides that the value lands in alipayNo.
        Intent it = new Intent(info, SaveUserInfoActivity.class)
                .putExtra("title", "支付宝账号").putExtra("content", "");
        SaveUserInfoActivity s = Robolectric.buildActivity(SaveUserInfoActivity.class, it).setup().get();
        type(s, R.id.et_user_info, "pay@example.com");
        tap(s, R.id.tv_top_right);
        TestSupport.until(s::isFinishing);
        assertEquals("pay@example.com", u.get("alipayNo"));
    }

    @Test
    public void theChosenBirthdayAndIndustryAreSaved() {
        tap(info, R.id.tv_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month index 2 and day 5 show as 03 and 05 in
        // the yyyy-MM-dd text the screen writes.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> "1990-03-05".equals(text(info, R.id.tv_birthday)));
        assertEquals("1990-03-05", u.get("birthday"));

        tap(info, R.id.tv_industry);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 6 of the industry list is chosen, and the test asserts the label it yields
        // rather than deriving it.
        shadowOf(list).clickOnItem(6);
        TestSupport.until(() -> "信息产业".equals(text(info, R.id.tv_industry)));
        assertEquals("信息产业", u.get("industry"));
        // Besides the server row, the application's in-memory userbean gets the new industry too.
        assertEquals("信息产业", ((MyApplication) RuntimeEnvironment.getApplication()).userbean.getIndustry());
    }

    @Test
    public void aNewMobileIsVerifiedWithItsCode() {
        // seeded user 2, whose id is also the code type of a forgotten password
        u = TestSupport.server().store.first("users", r -> "2".equals(Store.id(r.get("userId"))));
        // @Before already signed in a fresh user, so the seeded user is signed in again and the
        // info screen rebuilt to read it.
        Accounts.signIn(u);
        info = Robolectric.setupActivity(UserInfoActivity.class);
        VerifyMobileActivity v = open(R.id.tv_mobile, VerifyMobileActivity.class);
        String phone = Accounts.newPhone();
        type(v, R.id.et_mobile_verify, phone);
        tap(v, R.id.tv_code_verify);
        // The code button's label turns into a countdown ending in the seconds suffix only once
        // the code request succeeded.
        TestSupport.until(() -> text(v, R.id.tv_code_verify).endsWith("秒"));
        // Accounts.code reads the code the server generated for this phone, so the submit passes
        // the server's check.
        type(v, R.id.et_code_verify, Accounts.code(phone));
        type(v, R.id.et_password_verify, "123456");
        tap(v, R.id.tv_submit_verify);
        TestSupport.until(v::isFinishing);
        assertEquals(phone, u.get("mobilephone"));
        back(v);
        // The screen masks the number: the first 3 digits, five asterisks, then everything from
        // index 8; for an 11-digit number that keeps the last 3 digits.
        assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), text(info, R.id.tv_mobile));
        // The new number is also written to shared preferences, not only to the screen.
        assertEquals(phone, UserSharePrefence.getUserMobile(info));
    }

    @Test
    public void thePasswordIsChangedOnlyWithTheOldOne() {
        ResetPasswordActivity r = open(R.id.tv_resetPwd, ResetPasswordActivity.class);
        type(r, R.id.et_pwd_old, "123456");
        type(r, R.id.et_pwd_new, "abcdef");
        // A confirmation that differs from the new password is refused locally, so this toast
        // needs no wait.
        type(r, R.id.et_pwd_confirm, "abcdeg");
        tap(r, R.id.tv_submit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // The old password is checked by the server, so this wrong-old-password toast arrives only
        // after a reply and must be waited for.
        type(r, R.id.et_pwd_old, "111111");
        type(r, R.id.et_pwd_confirm, "abcdef");
        tap(r, R.id.tv_submit);
        TestSupport.until(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(r, R.id.et_pwd_old, "123456");
        tap(r, R.id.tv_submit);
        TestSupport.until(r::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The stored password is Accounts.pwd of the plain text, both on the server and in the
        // preferences the app reads back.
        assertEquals(Accounts.pwd("abcdef"), u.get("password"));
        assertEquals(Accounts.pwd("abcdef"), UserSharePrefence.read(r).getPwd());
    }
}
