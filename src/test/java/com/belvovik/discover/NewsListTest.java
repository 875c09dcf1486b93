/*
 * Shows the discover tab and the list of collected posts, and checks paging, refreshing, opening a
 * special and opening a post. Each fragment is added to a bare FragmentActivity kept in host, so
 * the intent a row tap starts can be read from that activity. FindFrag keeps its news list and its
 * specials grid in child fragments, reached through their container ids.
 */
package com.belvovik.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.myinfofragment.MyquestionsActi;
import com.belvovik.mvp.findModule.model.DiscoverList;
import com.belvovik.mvp.findModule.view.ColumnDetailActivity;
import com.belvovik.mvp.findModule.view.FindFrag;
import com.belvovik.mvp.findModule.view.NewsDetailActivity;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The discover tab (news list, specials) and the collected posts of the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest extends DiscoverTestBase {
    /**
     * Replaced by every call to show; the last hosted fragment's activity is the one whose started
     * intents are read.
     */
    private FragmentActivity host;

    private Fragment show(Fragment fragment) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist as soon as show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static View child(Fragment find, int container) {
        // Returns the view of the child fragment placed in that container of FindFrag; an empty
        // container gives a NullPointerException.
        return find.getChildFragmentManager().findFragmentById(container).getView();
    }

    @Test
    public void newsListPagesRefreshesAndOpensTheDetail() {
        signIn();
        View news = child(show(new FindFrag()), R.id.find_news);
        RecyclerView list = news.findViewById(R.id.mRecyclerView);
        SmartRefreshLayout pull = news.findViewById(R.id.mSmartRefreshLayout);
        // The first page has 10 rows; the next page adds 2 for 12, and a third page has nothing
        // and shows the no-more-data toast.
        TestSupport.until(() -> count(list) == 10);
        assertEquals("新版产品手册上线", text(row(list, 0), R.id.tv_news_title));

        pull.autoLoadMore();
        TestSupport.until(() -> count(list) == 12 && !pull.isLoading());
        pull.autoLoadMore();
        TestSupport.until(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        pull.autoLoadMore();
        // Once the end has been reached, another load-more request doesn't start loading.
        assertFalse(pull.isLoading());

        pull.autoRefresh();
        TestSupport.until(() -> !pull.isRefreshing());
        // A refresh replaces the list with the first page again: 10 rows, not 12.
        assertEquals(10, count(list));
        row(list, 1).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 is post 211; the details extra is the post as JSON, read back here as a
        // DiscoverList.
        assertEquals("211", new Gson().fromJson(next.getStringExtra("details"), DiscoverList.class).getId());
    }

    @Test
    public void aSpecialOpensItsNews() {
        signIn();
        RecyclerView grid = child(show(new FindFrag()), R.id.find_column).findViewById(R.id.mRecyclerView);
        // The grid holds three specials; the one at row 1 opens ColumnDetailActivity, titled with
        // its name and listing 4 news items.
        TestSupport.until(() -> count(grid) == 3);
        assertEquals("伺服与编码器", text(row(grid, 1), R.id.tv_column_title));
        row(grid, 1).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        ColumnDetailActivity detail = Robolectric.buildActivity(ColumnDetailActivity.class, next).setup().get();
        assertEquals("伺服与编码器", text(detail.getWindow().getDecorView(), R.id.tv_top_title));
        RecyclerView list = detail.findViewById(R.id.mRecyclerView);
        TestSupport.until(() -> count(list) == 4);
        assertEquals("电机绝缘检测方法", text(row(list, 0), R.id.tv_news_title));
        assertEquals("伺服电机选型要点", text(row(list, 3), R.id.tv_news_title));
    }

    @Test
    public void collectedPostsListNewestCollectionFirst() {
        String user = signIn();
        // The collections are stored directly, 203 first and 207 second; the test expects 207's
        // post on row 0, since the later collection is listed first.
        for (String post : new String[] {"203", "207"}) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("postId", post);
            c.put("userId", user);
            store.insert("postCollections", c);
        }
        MyquestionsActi mine = Robolectric.buildActivity(MyquestionsActi.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.mRecyclerView);
        TestSupport.until(() -> count(list) == 2);
        assertEquals("接触器线圈烧毁怎么办", text(row(list, 0), R.id.tv_news_title));
        assertEquals("伺服电机选型要点", text(row(list, 1), R.id.tv_news_title));
    }
}
