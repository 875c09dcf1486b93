/*
 * Exercises the question tab of the main screen: browsing, refresh, opening a question, searching
 * and going back to browsing, paging that ends on an empty page, and receiver counts when the tab
 * is rebuilt. Each test starts from the tab set up in openTab, signed in as user 1, with the list,
 * its page and the search box found and the first rows loaded. The paging test adds 56 questions,
 * swaps the browse and search handlers so that only page 0 has rows, and restores them and deletes
 * its rows in finally. The receiver test counts receivers registered for the question broadcast
 * action, to show that a rebuilt tab registers one and a destroyed screen removes it.
 */
package com.belvovik.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belvovik.MainActivity;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.QustionFrag;
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;
import com.belvovik.stubserver.StubServer;
import com.belvovik.ui.AskquestionActi;

import jason.view.OneListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The question tab: browse, refresh, search, open; the search/browse switch. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest extends QaTestBase {
    /**
     * Set afresh for each test by openTab, so no test sees another's screen.
     */
    private MainActivity host;
    private OneListView list;
    private EditText box;
    private View page;

    @Before
    public void openTab() {
        login("1");
        host = questionTab();
        list = questionList(host);
        // The list's parent is the question page, which holds the search box and the search
        // button.
        page = (View) list.getParent();
        box = (EditText) page.findViewById(R.id.et_ques);
        // Tests read rows straight away, so the first page must have arrived before any of them
        // starts.
        TestSupport.until(() -> count(list) > 0);
    }

    @Test
    public void browseRefreshAndOpenAQuestion() {
        int i = find(list, "questionId", "501");
        assertTrue(i >= 0);
        assertEquals("空调外机噪音很大怎么办", row(list, i).get("qTitle"));

        // A refresh reloads page 0, and question 501 must come back in it.
        list.autoRefresh();
        TestSupport.until(() -> count(list) > 0 && find(list, "questionId", "501") >= 0);

        int at = find(list, "questionId", "501");
        // This list has one header, so row at is at position at plus 1.
        list.performItemClick(null, at + 1, 0);
        Intent open = started(host);
        assertEquals("501", open.getStringExtra("questionId"));
        assertEquals("0", open.getStringExtra("adopt"));
        // questionPosition is the row index without the header, not the list position.
        assertEquals(at, open.getIntExtra("questionPosition", -1));

        host.findViewById(R.id.lin_question).performClick();
        assertEquals(AskquestionActi.class.getName(), started(host).getComponent().getClassName());
    }

    @Test
    public void searchResultsOpenTheirOwnRowsAndAnEmptyBoxBringsTheListBack() {
        // The search button with an empty box is refused with a toast.
        page.findViewById(R.id.iv_searchqus).performClick();
        assertEquals("请输入搜索内容", toast());

        int browsed = count(list);
        // A copy is kept, because the list object is refilled by the search and compared again
        // later.
        Map<String, Object> first = new HashMap<>(row(list, 0));
        box.setText("E1");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword E1 matches one question, 502, which is row 0 at position 1.
        TestSupport.until(() -> count(list) == 1);
        list.performItemClick(null, 1, 0);
        Intent open = started(host);
        assertEquals("502", open.getStringExtra("questionId"));
        // the detail screen, once closed, sends back the values of the row it was opened from
        ActivityController<QuestiondetailActi> detail = Robolectric.buildActivity(QuestiondetailActi.class, open).setup();
        settle();
        // Closing the detail screen triggers the reply that the comment above describes, and until
        // lets it be handled.
        detail.pause().stop().destroy();
        TestSupport.until(() -> true);

        // Clearing the box alone brings the browse rows back, with the same count and the same
        // first row as before the search.
        box.setText("");
        assertEquals(browsed, count(list));
        assertEquals(first, row(list, 0));
        list.performItemClick(null, 1, 0);
        assertEquals(row(list, 0).get("questionId"), started(host).getStringExtra("questionId"));
    }

    /**
     * The broadcast action whose receivers are counted; the text is kept exactly as registered,
     * mixed case included.
     */
    private static final String QUESTION_ACTION = "com.belvovik.fragment.Qustionfragment.BROADCAST_QUESTiON";

    private static QustionFrag tab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof QustionFrag) {
                return (QustionFrag) f;
            }
        }
        return null;
    }

    private static long receivers() {
        // Counts the receivers registered with the application whose filter holds the question
        // action.
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction(QUESTION_ACTION)).count();
    }

    @Test
    public void pagesEndOnAnEmptyPageRefreshesEmptyTheShownListAndSearchPagesFollowTheirKeyword() {
        for (int i = 0; i < 55; i++) {
            // Questions 0 to 54, and question 55 below, make 56 rows with these titles, so the
            // browse list has a full first page of 50.
            question("q-b" + i, "q-x", "批量问题" + i, "", "0");
        }
        // the newest one comes without an adopt value
        question("q-b55", "q-x", "批量问题55", "", "0").remove("adopt");
        String none = "{\"status\":1,\"data\":{\"list\":[]}}";
        StubServer.Handler browse = server.route("listQuestion", req -> none);
        // Page 0 still goes to the real handler and every later page gets the empty reply, as in
        // the person page test.
        server.route("listQuestion", req -> req.num("currentPage", 0) == 0 ? browse.handle(req) : none);
        try {
            // The tab has its own question list besides the page's, and both must page alike.
            OneListView own = (OneListView) tab(host).getView().findViewById(R.id.lv_question);
            for (OneListView l : new OneListView[] {own, list}) {
                l.autoRefresh();
                TestSupport.until(() -> count(l) == 50);
                settle();
                // After a full page the footer shows; after the empty next page it hides and the
                // count stays at 50.
                assertTrue(loadMoreShown(l));
                l.autoLoadMore();
                settle();
                assertFalse(loadMoreShown(l));
                assertEquals(50, count(l));
            }

            // a reset from the detail screen for the row with no adopt value
            assertEquals("q-b55", row(list, 0).get("questionId"));
            list.performItemClick(null, 1, 0);
            ActivityController<QuestiondetailActi> detail = Robolectric.buildActivity(QuestiondetailActi.class, started(host)).setup();
            settle();
            detail.pause().stop().destroy();
            TestSupport.until(() -> true);

            TestSupport.whileDown("listQuestion", () -> {
                // the list view hears of the emptied rows at once, before the (failing) reply
                for (OneListView l : new OneListView[] {own, list}) {
                    l.autoRefresh();
                    // This is checked both before and after the failed reply, so a failed refresh
                    // leaves the view's count matching the adapter.
                    assertEquals(l.getAdapter().getCount(), l.getCount());
                    settle();
                    assertEquals(l.getAdapter().getCount(), l.getCount());
                }
            });

            box.setText("批量问题");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestSupport.until(() -> count(list) == 50);
            settle();
            list.autoLoadMore();
            // Search paging uses the real handler here, so all 56 matches load.
            TestSupport.until(() -> count(list) == 56);
            box.setText("批量问题1");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The narrowed keyword matches question 1 and questions 10 to 19, 11 in all.
            TestSupport.until(() -> count(list) == 11);

            // an empty next search page ends search paging
            StubServer.Handler found = server.route("searchQuestion", req -> none);
            // With only page 0 answered, the load-more must end search paging and hide the footer.
            server.route("searchQuestion", req -> req.num("currentPage", 0) == 0 ? found.handle(req) : none);
            try {
                box.setText("批量问题");
                box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                TestSupport.until(() -> count(list) == 50);
                settle();
                list.autoLoadMore();
                settle();
                assertFalse(loadMoreShown(list));
            } finally {
                server.route("searchQuestion", found);
            }
        } finally {
            // The real browse handler is put back and the test's questions deleted even if an
            // assertion fails.
            server.route("listQuestion", browse);
            server.store.delete("questions", q -> String.valueOf(q.get("questionId")).startsWith("q-b"));
        }
    }

    @Test
    public void aRebuiltTabShowsItsPageAgainWithOneReceiver() {
        // Receivers from screens built earlier in the run may still be registered, so only the
        // change from this count is checked.
        long before = receivers();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioGroup) main.get().findViewById(R.id.tabGroup)).getChildAt(2).performClick();
        TestSupport.until(() -> questionList(main.get()) != null && count(questionList(main.get())) > 0);
        // Opening the tab on a new main screen registers exactly one receiver.
        assertEquals(before + 1, receivers());
        Fragment tab = tab(main.get());
        main.get().getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // Detaching and attaching the tab rebuilds its view, and the pager must then show one page
        // and still only one receiver.
        main.get().getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        ViewGroup pager = (ViewGroup) tab.getView().findViewById(R.id.lay_question_viewpager);
        TestSupport.until(() -> pager.getChildCount() == 1 && count(questionList(main.get())) > 0);
        assertEquals(before + 1, receivers());
        main.pause().stop().destroy();
        // Destroying the main screen unregisters the receiver it added.
        assertEquals(before, receivers());
    }
}
