/*
 * Tests the followed-users list and the feedback form against the stub server. The list tests sign
 * in the store's user "1", whose follows the store already holds, and read rows through the list's
 * adapter. That adapter counts the refresh header as row 0, so the first user is row 1. The
 * feedback test checks that an empty form is refused on the spot, before any request. It then
 * checks that a filled form closes the screen and reaches the store, with the brand and type
 * fields joined into one value.
 */
package com.belvovik.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.myinfofragment.PersonalInfoActivity;
import com.belvovik.fragment.qustionfragment.ProsenalDetailActivity;
import com.belvovik.ui.user.AdviceActivity;

import jason.view.OneListView;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowsAndFeedbackTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void followedUsersOpenTheirProfile() {
        // Uses a user already in the store, not one from newUser, because the followed users come
        // from that user's data.
        Accounts.signIn(TestSupport.server().store.first("users", r -> "1".equals(r.get("userId"))));
        PersonalInfoActivity a = Robolectric.setupActivity(PersonalInfoActivity.class);
        OneListView lv = a.findViewById(R.id.lv_mysub);
        TestSupport.until(() -> lv.getAdapter() != null);
        ListAdapter rows = lv.getAdapter();
        // the refresh header is row 0
        TextView name = rows.getView(1, null, lv).findViewById(R.id.tv_title_personal_adapter);
        assertEquals("安装小李", name.getText().toString());
        // Position 1 and id 1 match the adapter row read above.
        lv.performItemClick(rows.getView(1, null, lv), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProsenalDetailActivity.class.getName(), next.getComponent().getClassName());
        // The profile screen gets the followed user's id, "2", as a string extra.
        assertEquals("2", next.getStringExtra("postuserId"));
    }

    @Test
    public void pullingDownReloadsTheFollowedUsers() {
        Accounts.signIn(TestSupport.server().store.first("users", r -> "1".equals(r.get("userId"))));
        PersonalInfoActivity a = Robolectric.setupActivity(PersonalInfoActivity.class);
        OneListView lv = a.findViewById(R.id.lv_mysub);
        TestSupport.until(() -> lv.getAdapter() != null);
        // Count before the reload, header included; the reload must bring back the same number.
        int rows = lv.getAdapter().getCount();
        Accounts.layOut(lv);
        lv.autoRefresh();
        // a row tapped while the list reloads
        Accounts.tapRow(lv, 2);
        TestSupport.until(() -> lv.getAdapter().getCount() == rows);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        AdviceActivity a = Robolectric.setupActivity(AdviceActivity.class);
        Accounts.tap(a, R.id.bt_submit);
        // Read at once, with no wait, because the empty form is refused before any request is
        // sent.
        assertEquals("请填写意见内容", ShadowToast.getTextOfLatestToast());
        Accounts.type(a, R.id.et_content, "安装指南缺少接线图");
        Accounts.type(a, R.id.et_brand1, "BrandA");
        Accounts.type(a, R.id.et_typeno1, "X100");
        Accounts.tap(a, R.id.bt_submit);
        // The screen finishes only after the server answers.
        TestSupport.until(a::isFinishing);
        assertEquals("意见反馈成功！", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = TestSupport.server().store.first("advises", r -> "安装指南缺少接线图".equals(r.get("advise")));
        // The brand and the type number are joined with no separator: "BrandA" + "X100" gives
        // "BrandAX100".
        assertEquals("BrandAX100", sent.get("p1"));
    }
}
