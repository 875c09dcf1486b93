/*
 * Checks the app's HTTP client, stored-user preferences and password hashing against the stub
 * server in a plain Application. The class setup registers a route that echoes the request
 * parameters and the byte sizes of uploaded files. call sends a GET or POST with a handler that
 * asserts it runs on the main thread, records the outcome and waits for it. The tests cover
 * parameter encoding, null and file parameters, unknown routes, a login stored until logout, and
 * deterministic password transforms.
 */
package com.belvovik.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.belvovik.ParamList;
import com.belvovik.TestSupport;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.UserBean;
import com.belvovik.stubserver.StubServer;
import com.belvovik.until.Md5Util;
import com.belvovik.until.Tool;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseHttpTest {

    /**
     * The stub server's base URL, which the tests append route paths to.
     */
    private static String base;

    @BeforeClass
    public static void server() {
        StubServer server = TestSupport.server();
        base = server.baseUrl();
        // The test's own route: answers with the parameters and the sizes of the files it got.
        server.route("baseHttpTest", req -> {
            // Parameters are copied first and file sizes added after, so a file reuses a
            // parameter's key if they share one.
            Map<String, Object> reply = new HashMap<>(req.params);
            for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
                reply.put(f.getKey(), f.getValue().length);
            }
            return reply;
        });
    }

    /** Sends the request and returns {success or failure, content}, asserting the main thread. */
    private static String[] call(boolean post, String url, RequestParams params) {
        // Holds the outcome and then the content; content is written first, so once until sees the
        // outcome set the content is already there.
        final String[] got = new String[2];
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Both callbacks assert they run on the main looper; a failing assertion is thrown
                // while until drives that looper.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                got[1] = content;
                got[0] = "success";
            }

            @Override
            public void onFailure(Throwable error, String content) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                got[1] = content;
                got[0] = "failure";
            }
        };
        if (post) {
            new AsyncHttpClient().post(url, params, handler);
        } else {
            new AsyncHttpClient().get(url, params, handler);
        }
        TestSupport.until(() -> got[0] != null);
        return got;
    }

    @Test
    public void requestsReachTheServerAndAnswerOnTheMainThread() throws Exception {
        RequestParams params = new RequestParams();
        params.put("name", "张 三&1");
        // A null value is left out of the request, so the echoed reply has no userId key.
        params.put("userId", (String) null);
        // The URL keeps a trailing question mark, and the parameters still arrive intact with
        // spaces and an ampersand.
        String[] got = call(true, base + "baseHttpTest.sp?", params);
        assertEquals("success", got[0]);
        JSONObject reply = new JSONObject(got[1]);
        assertEquals("张 三&1", reply.getString("name"));
        assertFalse(reply.has("userId"));

        got = call(false, base + "baseHttpTest.sp?", params);
        assertEquals("张 三&1", new JSONObject(got[1]).getString("name"));

        File file = File.createTempFile("head", ".jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Adding a file sends it as an upload; the reply reports its 3 bytes and still carries the
        // name parameter.
        params.put("headPic", file);
        reply = new JSONObject(call(true, base + "baseHttpTest.sp", params)[1]);
        assertEquals(3, reply.getInt("headPic"));
        assertEquals("张 三&1", reply.getString("name"));

        // A path with no route fails, and the failure content names the missing route.
        got = call(true, base + "noSuchRoute.sp", params);
        assertEquals("failure", got[0]);
        assertTrue(got[1].contains("noSuchRoute"));
    }

    @Test
    public void storedUserSurvivesUntilLogoutWhichKeepsTheFirstLaunchFlag() {
        Context con = RuntimeEnvironment.getApplication();
        assertFalse(UserSharePrefence.read(con).isLogin());
        // The first-launch flag is set false before writing the user, so the later check shows
        // whether logout touched it.
        con.getSharedPreferences(ParamList.SHAREPREFRENCE, Context.MODE_PRIVATE).edit()
                .putBoolean("first", false).commit();
        UserBean bean = new UserBean();
        bean.setLogin(true);
        bean.setUserId("7");
        bean.setMobilePhone("13800000000");
        UserSharePrefence.writeUserBean(con, bean);
        assertTrue(UserSharePrefence.read(con).isLogin());
        assertEquals("7", UserSharePrefence.getUserID(con));
        assertEquals("13800000000", UserSharePrefence.getUserMobile(con));

        UserSharePrefence.clear(con);
        assertFalse(UserSharePrefence.read(con).isLogin());
        assertNull(UserSharePrefence.getUserID(con));
        // Reading with a default of true returns false only if clear left the stored flag alone.
        assertFalse(con.getSharedPreferences(ParamList.SHAREPREFRENCE, Context.MODE_PRIVATE)
                .getBoolean("first", true));
    }

    @Test
    public void storedPasswordIsSentAgainUnchanged() {
        String md5 = Md5Util.getEncoderByMd5("secret1");
        // The MD5 result is 32 characters, as from a hex-encoded 16-byte digest.
        assertEquals(32, md5.length());
        // The same digest always gives the same AES value, so a stored password can be sent again
        // as is, while a different password gives a different value.
        assertEquals(Tool.getAESPwd(md5), Tool.getAESPwd(md5));
        assertNotEquals(Tool.getAESPwd(md5), Tool.getAESPwd(Md5Util.getEncoderByMd5("secret2")));
    }
}
