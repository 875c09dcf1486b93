/*
 * Drives SearchQuestionActivity under Robolectric for the questions of one series. The questions
 * are seeded through the base class helpers, and the page is built from a series intent. Each
 * check waits on the list's row count, then types into the search box and fires the IME search
 * action to narrow the list. Taps on rows are checked against the intent the page starts, which
 * must carry the question id and the adopt flag. The paging test seeds 55 questions in a series of
 * its own and removes them in finally.
 */
package com.belvovik.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.ui.SearchQuestionActivity;

import jason.view.OneListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The questions of one series, their search, and paging in fifties. */
@RunWith(RobolectricTestRunner.class)
public class SeriesQuestionsTest extends QaTestBase {

    /**
     * Builds the page and takes it through setup (create, start, resume) for the given series. The
     * title checked below is the name and type extras joined by a newline.
     */
    private SearchQuestionActivity series(String seriesId) {
        Intent in = new Intent(app(), SearchQuestionActivity.class).putExtra("seriesId", seriesId)
                .putExtra("seriesName", "测试系列").putExtra("seriesType", "问题");
        return Robolectric.buildActivity(SearchQuestionActivity.class, in).setup().get();
    }

    @Test
    public void listSearchByTheTypedWordAndOpenWithItsAdoptState() {
        login("1");
        question("q-s1", "q-x", "alpha 开关跳闸", "q-series-s", "0");
        question("q-s2", "q-x", "beta 开关发烫", "q-series-s", "1");
        SearchQuestionActivity page = series("q-series-s");
        assertEquals("测试系列\n问题", ((TextView) page.findViewById(R.id.tv_top_title)).getText().toString());
        OneListView list = (OneListView) page.findViewById(R.id.lv_question);
        // The list fills only after the page's request is answered, so the test polls with until
        // instead of asserting at once.
        TestSupport.until(() -> count(list) == 2);

        EditText box = (EditText) page.findViewById(R.id.et_ques);
        box.setText("beta");
        // The test relies on the editor's search action, not on the text change, to start the
        // search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.until(() -> count(list) == 1);
        // Position 1 is the first data row behind one header row. Only q-s2 matches "beta", so its
        // id and its adopt value "1" must reach the started intent.
        list.performItemClick(null, 1, 0);
        Intent open = started(page);
        assertEquals("q-s2", open.getStringExtra("questionId"));
        assertEquals("1", open.getStringExtra("adopt"));
    }

    @Test
    public void listsComeInPagesOfFiftyAndTapsReadTheWholeList() {
        login("1");
        for (int i = 0; i < 55; i++) {
            question("q-p" + i, "q-x", "分页问题" + i, "q-series-p", "0");
        }
        try {
            SearchQuestionActivity page = series("q-series-p");
            OneListView list = (OneListView) page.findViewById(R.id.lv_question);
            // The first page holds 50 of the 55 seeded rows, and autoLoadMore brings the remaining
            // 5.
            TestSupport.until(() -> count(list) == 50);
            list.autoLoadMore();
            TestSupport.until(() -> count(list) == 55);
            // Positions run one ahead of row indexes, so position 53 is row 52. That row exists
            // only once the second page has loaded.
            list.performItemClick(null, 53, 0);
            assertEquals(row(list, 52).get("questionId"), started(page).getStringExtra("questionId"));
            // a search after full pages starts again from its first page
            EditText box = (EditText) page.findViewById(R.id.et_ques);
            box.setText("分页问题5");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The search text "分页问题5" matches question 5 and questions 50 to 54, which gives six
            // rows, fewer than one page.
            TestSupport.until(() -> count(list) == 6);

            OneListView browse = questionList(questionTab());
            TestSupport.until(() -> count(browse) == 50);
            // All counts every question in the store, including the 55 seeded here. Two pages
            // therefore bring at most 100 rows, and Math.min covers a store with fewer.
            int all = server.store.select("questions", q -> true).size();
            browse.autoLoadMore();
            TestSupport.until(() -> count(browse) == Math.min(all, 100));
            // Find gives a negative index when no row has that id, so question "501" must be among
            // the rows loaded over both pages.
            assertFalse(find(browse, "questionId", "501") < 0);
        } finally {
            // The seeded rows are deleted by their seriesIds in finally, so an assertion failure
            // above still leaves the store as other tests expect it.
            server.store.delete("questions", q -> "q-series-p".equals(q.get("seriesIds")));
        }
    }
}
