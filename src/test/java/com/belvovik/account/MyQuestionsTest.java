/*
 * Drives the My Q&A questions screen against the shared stub server. open signs a seeded user in,
 * starts the activity, checks the questions tab and drains the main looper. list then finds the
 * FragmentContent page whose title argument matches, and ids waits for that page's adapter and
 * reads the questionId of every Map row. The tests compare those ids per tab and per user, follow
 * a tapped row into the question detail screen with its reward, and check that a pull-down reload
 * during a row tap ends with the same rows.
 */
package com.belvovik.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.myinfofragment.FragmentContent;
import com.belvovik.fragment.myinfofragment.MyquestionsActi;
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;

import jason.view.OneListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {

    @BeforeClass
    public static void server() {
        // Called once per class so the seeded users "1" and "2" that the tests sign in with are in
        // the store before any activity starts.
        TestSupport.server();
    }

    /** Signs the seeded user in and opens the questions page of My Q&A. */
    private static MyquestionsActi open(String userId) {
        // Picks the first users row whose userId equals the given string and signs that row in, so
        // the activity started next reads this user.
        Accounts.signIn(TestSupport.server().store.first("users", r -> userId.equals(r.get("userId"))));
        MyquestionsActi a = Robolectric.setupActivity(MyquestionsActi.class);
        ((RadioButton) a.findViewById(R.id.tab_brand)).setChecked(true);
        // Checking the tab queues fragment work on the main looper, and idling it runs that work
        // so getFragments already holds the pages that list searches.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static OneListView list(MyquestionsActi a, String title) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their exact title argument rather than by position, so a
            // reordered pager still finds the right list.
            if (f instanceof FragmentContent && title.equals(f.getArguments().getString("title"))) {
                return f.getView().findViewById(R.id.lv_myqu);
            }
        }
        // No page with that title fails the test with the title as the message instead of
        // returning null.
        throw new AssertionError(title);
    }

    /** The question ids of a list, once its reply has arrived. */
    private static List<String> ids(OneListView lv) {
        // The adapter is only set once the list's reply has been handled, so waiting for it keeps
        // an early read from returning an empty list.
        TestSupport.until(() -> lv.getAdapter() != null);
        List<String> ids = new ArrayList<>();
        ListAdapter rows = lv.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // Rows that are not Maps are skipped, so the result holds question ids only, in
            // adapter order.
            if (rows.getItem(i) instanceof java.util.Map) {
                ids.add(((java.util.Map<?, ?>) rows.getItem(i)).get("questionId").toString());
            }
        }
        return ids;
    }

    @Test
    public void myQuestionListsOpenTheQuestionWithItsReward() {
        MyquestionsActi a = open("1");
        assertEquals(List.of("503"), ids(list(a, "我问")));
        assertEquals(List.of("502"), ids(list(a, "邀我回答")));
        OneListView followed = list(a, "关注");
        assertEquals(List.of("501"), ids(followed));
        // Position 1 is tapped while ids skips non-Map rows, and the assertions below expect this
        // to open question 501 with its reward of 10.
        followed.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestiondetailActi.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra("questionId"));
        assertEquals("10", next.getStringExtra("qReward"));
    }

    @Test
    public void pullingDownReloadsAList() {
        MyquestionsActi a = open("2");
        OneListView answered = list(a, "我答");
        assertEquals(List.of("503", "502"), ids(answered));
        // Lays the list out so tapRow can hit a visible row while the refresh is still running.
        Accounts.layOut(answered);
        answered.autoRefresh();
        // a row tapped while the list reloads
        Accounts.tapRow(answered, 2);
        // After the reload the adapter holds 4 items while ids still yields only "503" and "502",
        // so the other 2 items are non-Map rows.
        TestSupport.until(() -> answered.getAdapter().getCount() == 4);
        assertEquals(List.of("503", "502"), ids(answered));
    }

    @Test
    public void theTypeSeparatesMyQuestionsFromTheOnesIAnswered() {
        // User 2 asked 501 and answered 503 and 502, so the same tabs give different ids than for
        // user 1 and show that the list type keeps them apart.
        MyquestionsActi a = open("2");
        assertEquals(List.of("501"), ids(list(a, "我问")));
        assertEquals(List.of("503", "502"), ids(list(a, "我答")));
    }
}
