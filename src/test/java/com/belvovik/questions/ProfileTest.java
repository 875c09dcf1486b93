/*
 * Drives the person page, the post list fragment, the post page and the web picture screen under
 * Robolectric against the shared server of QaTestBase, and checks both what the screens show and
 * which rows the server's store gains or loses. Each test signs in where the screen needs a user,
 * waits for replies with TestSupport.until, and reads list rows through the adapter under the
 * headers. The paging test swaps server handlers so that only the first page has rows. It restores
 * them and deletes its own posts in finally blocks, so later tests see the seeded data unchanged.
 */
package com.belvovik.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.fragment.qustionfragment.FindDetailsAct;
import com.belvovik.fragment.qustionfragment.FindFragment;
import com.belvovik.fragment.qustionfragment.ProsenalDetailActivity;
import com.belvovik.fragment.qustionfragment.ShowWebImageActivity;
import com.belvovik.stubserver.StubServer;

import jason.view.OneListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A person's page: posts, follow, search, open a post and like its comment, share; a web picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends QaTestBase {

    @Test
    public void postsFollowSearchOpenAPostAndLikeItsComment() {
        // The follow and like checks below look rows up by this user id in the server's store, so
        // the same id must be signed in.
        login("q-viewer");
        Intent in = new Intent(app(), ProsenalDetailActivity.class).putExtra("postuserId", "2");
        ProsenalDetailActivity page = Robolectric.buildActivity(ProsenalDetailActivity.class, in).setup().get();
        OneListView list = (OneListView) page.findViewById(R.id.lv_prosenal);
        // User "2" is seeded with four posts; waiting here keeps the header and row checks from
        // reading an empty list before the reply lands.
        TestSupport.until(() -> count(list) == 4);
        assertEquals("安装小李", ((TextView) page.findViewById(R.id.tv_nick_head)).getText().toString());
        // Positions count the list's headers, and on this page row 0 sits at position 2, which is
        // why the started post must be row 0's.
        list.performItemClick(null, 2, 0);
        assertEquals(row(list, 0).get("postId"), started(page).getStringExtra("postId"));

        // Following the person adds a userFocus row for the viewer; the until below polls the
        // store rather than the button, because the request finishes after the tap returns.
        tap(page, R.id.shouchang_question);
        settle();
        TestSupport.until(() -> select("userFocus", "userId", "q-viewer").size() == 1);
        // The page is reloaded between the two taps, and the second tap must then remove the
        // single row the first one added.
        list.autoRefresh();
        settle();
        tap(page, R.id.shouchang_question);
        settle();
        TestSupport.until(() -> select("userFocus", "userId", "q-viewer").isEmpty());

        tap(page, R.id.fenxiang_question);
        // The share sheet is titled with the person's nickname, the same text the header shows.
        assertEquals("安装小李", OnekeyShare.lastShown().getTitle());

        EditText key = (EditText) page.findViewById(R.id.et_key);
        key.setText("报警");
        // Sending the IME search action from the key box runs the search, as a user pressing
        // search on the keyboard would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.until(() -> count(list) == 1);
        // The poster's name in a row of this person's own page leads nowhere, so no activity is
        // started.
        rows(list).getView(0, null, list).findViewById(R.id.tv_questioner_name).performClick();
        assertNull(started(page));
        // After the search one row is left, still at position 2 because of the two headers, and
        // its post id is 208.
        list.performItemClick(null, 2, 0);
        Intent post = started(page);
        assertEquals("208", post.getStringExtra("postId"));

        // The post page is built from the very intent the person page started, so it opens the
        // tapped post.
        FindDetailsAct details = Robolectric.buildActivity(FindDetailsAct.class, post).setup().get();
        OneListView comments = (OneListView) details.findViewById(R.id.lv_find_comments);
        TestSupport.until(() -> count(comments) == 1);
        // Tapping the comment's count likes it; the row's prasiedCount goes to 1 and the store
        // gains one commentPraises row for the viewer.
        rows(comments).getView(0, null, comments).findViewById(R.id.tv_comment_num).performClick();
        TestSupport.until(() -> "1".equals(String.valueOf(row(comments, 0).get("prasiedCount"))));
        assertEquals(1, select("commentPraises", "userId", "q-viewer").size());
    }

    @Test
    public void webPictureShowsFullScreen() {
        // The picture comes from the server's files path, so the view has to fetch and decode it
        // before it has a drawable.
        Intent in = new Intent(app(), ShowWebImageActivity.class).putExtra("image", server.baseUrl() + "files/placeholder.png");
        ShowWebImageActivity show = Robolectric.buildActivity(ShowWebImageActivity.class, in).setup().get();
        ImageView photo = (ImageView) show.findViewById(R.id.photoView);
        TestSupport.until(() -> photo.getDrawable() != null);
        // A positive intrinsic width shows that a real bitmap was decoded, not an empty drawable.
        assertTrue(photo.getDrawable().getIntrinsicWidth() > 0);
    }

    /**
     * A reply with RtnCode 1, focusStatus "0" and an empty discoverList; it answers every page
     * after the first, so paging ends on an empty page.
     */
    private static final String NO_MORE_POSTS = "{\"RtnCode\":1,\"focusStatus\":\"0\",\"discoverList\":[]}";

    private static void searchFor(EditText box, String word) {
        // The text is set before the action is sent, because the search reads the box at that
        // moment.
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void tapName(OneListView list, int i) {
        // A fresh row view is built from the adapter and its name is clicked; the view is never
        // attached to the list, so it only needs the row's click handling.
        rows(list).getView(i, null, list).findViewById(R.id.tv_questioner_name).performClick();
    }

    /** Posts of q-poster in fifties, on the person's page and the post list: paging, refresh, search pages. */
    @Test
    public void postPagesEndOnAnEmptyPageAndSearchPagesFollowTheirKeyword() {
        // 55 posts against pages of 50 give one full page, and a second page that the handlers
        // below answer empty.
        login("q-viewer");
        for (int i = 0; i < 55; i++) {
            server.store.insert("posts", rowOf("postId", "q-t" + i, "title", "批量帖子" + i, "content", "", "userId", "q-poster",
                    "nickname", "贴主", "headPicUrl", "", "createTime", "2024-01-01 00:00", "plabel", ""));
        }
        // route returns the handler it replaces, which the finally block puts back; this first
        // call only captures the real userCenter handler.
        StubServer.Handler person = server.route("userCenter", req -> NO_MORE_POSTS);
        // Page 0, or a request without currentPage, still goes to the real handler, and any later
        // page gets the empty reply.
        server.route("userCenter", req -> req.num("currentPage", 0) == 0 ? person.handle(req) : NO_MORE_POSTS);
        StubServer.Handler all = server.route("getDiscoverList", req -> NO_MORE_POSTS);
        server.route("getDiscoverList", req -> req.num("currentPage", 0) == 0 ? all.handle(req) : NO_MORE_POSTS);
        try {
            Intent in = new Intent(app(), ProsenalDetailActivity.class).putExtra("postuserId", "q-poster");
            ProsenalDetailActivity page = Robolectric.buildActivity(ProsenalDetailActivity.class, in).setup().get();
            OneListView mine = (OneListView) page.findViewById(R.id.lv_prosenal);
            // The post list fragment is hosted in a bare activity, and commitNow makes its view
            // exist before getView is read.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FindFragment find = new FindFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
            OneListView posts = (OneListView) find.getView().findViewById(R.id.lv_find);

            // The person page and the post list must page alike: a full first page, then load-more
            // hides its footer once the next page comes back empty.
            for (OneListView l : new OneListView[] {mine, posts}) {
                TestSupport.until(() -> count(l) == 50);
                settle();
                l.autoLoadMore();
                settle();
                assertFalse(loadMoreShown(l));
                // the list view hears of the emptied rows at once, before the reply
                l.autoRefresh();
                // getAdapter counts the headers and the footer too, so equal counts mean the view
                // has already taken in the emptied adapter.
                assertEquals(l.getAdapter().getCount(), l.getCount());
                // The refresh asks for page 0 again, which the real handler answers, so the list
                // fills back to 50.
                TestSupport.until(() -> count(l) == 50);
                settle();
            }

            EditText key = (EditText) page.findViewById(R.id.et_key);
            EditText box = (EditText) find.getView().findViewById(R.id.et_ques);
            for (EditText b : new EditText[] {key, box}) {
                OneListView l = b == key ? mine : posts;
                // The person page searches by user id on its own route, while the post list uses
                // the general search route.
                String route = b == key ? "searchDiscoverListbyId" : "searchDiscoverList";
                StubServer.Handler found = server.route(route, req -> NO_MORE_POSTS);
                // During the first search only page 0 has rows, so the load-more after it must end
                // paging with no footer.
                server.route(route, req -> req.num("currentPage", 0) == 0 ? found.handle(req) : NO_MORE_POSTS);
                try {
                    searchFor(b, "批量帖子");
                    TestSupport.until(() -> count(l) == 50);
                    settle();
                    l.autoLoadMore();
                    settle();
                    assertFalse(loadMoreShown(l));
                } finally {
                    // With the real search handler back, the same keyword pages on from 50 to all
                    // 55 further down.
                    server.route(route, found);
                }
                // A keyword narrows to titles that start with 批量帖子1, that is the post numbered 1
                // and those numbered 10 to 19, 11 posts in all.
                searchFor(b, "批量帖子1");
                TestSupport.until(() -> count(l) == 11);
                // Going back to the wider keyword must start again from page 0 and not keep the
                // narrowed rows.
                searchFor(b, "批量帖子");
                TestSupport.until(() -> count(l) == 50);
                settle();
                l.autoLoadMore();
                TestSupport.until(() -> count(l) == 55);
            }

            // the post list opens the tapped search result, and its poster's page
            posts.performItemClick(null, 53, 0);
            // On the post list the offset is one header, so position 53 is row 52.
            assertEquals(row(posts, 52).get("postId"), started(host).getStringExtra("postId"));
            tapName(posts, 52);
            // Tapping the name of a search result opens that poster's own page.
            assertEquals("q-poster", started(host).getStringExtra("postuserId"));
            // An empty box brings the browse rows back, so row 0 below is a browse row and not a
            // search result.
            box.setText("");
            tapName(posts, 0);
            assertEquals(row(posts, 0).get("userId"), started(host).getStringExtra("postuserId"));

            // a reply that comes after the post list has gone
            searchFor(box, "没有这样的帖子");
            // The fragment is removed before the search reply arrives, and the test runs on with
            // that reply still pending.
            host.getSupportFragmentManager().beginTransaction().remove(find).commitNow();
            TestSupport.quiet();
        } finally {
            // The real handlers are put back and the test's own posts deleted even when an
            // assertion fails, since the server is shared by the whole class.
            server.route("userCenter", person);
            server.route("getDiscoverList", all);
            server.store.delete("posts", p -> String.valueOf(p.get("postId")).startsWith("q-t"));
        }
    }
}
