/*
 * Creates and signs in users for the account tests, and wraps the usual taps, typing and reads on
 * activity views. newUser inserts a fresh user row into the stub server's store, with a unique id,
 * nickname and phone number. signIn turns such a row, or any row read back from the store, into a
 * UserBean. It then sets that bean on the application and writes it to shared preferences, so
 * screens opened afterwards see a signed-in user. code reads back the verification code the server
 * stored for a phone. layOut and tapRow let tests touch list rows that would otherwise not exist
 * before a frame is drawn.
 */
package com.belvovik.account;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.MyApplication;
import com.belvovik.TestSupport;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.model.UserBean;
import com.belvovik.stubserver.Store;
import com.belvovik.until.Md5Util;
import com.belvovik.until.Tool;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Users of the account tests: each test makes its own, so tests that change data stay apart. */
final class Accounts {
    /**
     * Seeded from the clock modulo 1,000,000, so numbers differ from run to run; incrementAndGet
     * gives each call within a run a new value.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    private Accounts() {
    }

    /** The password as the app sends it. */
    static String pwd(String plain) {
        return Tool.getAESPwd(Md5Util.getEncoderByMd5(plain));
    }

    static String newPhone() {
        // Pads the counter to eight digits: 123457 gives "13900123457", eleven digits in all.
        return "139" + String.format("%08d", SEQ.incrementAndGet());
    }

    /** A stored user with password "123456". */
    static Map<String, Object> newUser() {
        Map<String, Object> u = new LinkedHashMap<>();
        Store store = TestSupport.server().store;
        u.put("userId", String.valueOf(store.nextId()));
        u.put("mobilephone", newPhone());
        u.put("password", pwd("123456"));
        // Built from the id, so each user's nickname is unique and tests can match it on screen.
        u.put("nickName", "测试" + u.get("userId"));
        // Every profile field is an empty string rather than absent, so screens reading them get
        // "" and not null.
        for (String k : new String[] {"headPicUrl", "industry", "email", "birthday", "name", "company", "position",
                "idCardNo", "alipayNo"}) {
            u.put(k, "");
        }
        // A Long, not an int.
        u.put("mCount", 0L);
        u.put("PhoneVerifyStatus", "1");
        // The map returned by the store is the user the tests keep and pass to signIn.
        return store.insert("users", u);
    }

    /** Signs the user in as the login screen leaves it: in the application and in the store. */
    static UserBean signIn(Map<String, Object> u) {
        UserBean b = new UserBean();
        b.setUserId(Store.id(u.get("userId")));
        b.setMobilePhone(Store.id(u.get("mobilephone")));
        b.setPwd(Store.id(u.get("password")));
        b.setNickName(Store.id(u.get("nickName")));
        for (String k : new String[] {"headPicUrl", "industry", "email", "birthday", "name", "company", "position",
                "alipayNo"}) {
            // A row read from the store, rather than made by newUser, may lack these keys;
            // putIfAbsent fills them with "" and also writes them into the caller's map.
            u.putIfAbsent(k, "");
        }
        b.setHeadPicUrl(Store.id(u.get("headPicUrl")));
        b.setIndustry(Store.id(u.get("industry")));
        b.setEmail(Store.id(u.get("email")));
        b.setBirthday(Store.id(u.get("birthday")));
        b.setName(Store.id(u.get("name")));
        b.setCompany(Store.id(u.get("company")));
        b.setPosition(Store.id(u.get("position")));
        b.setAlipayNo(Store.id(u.get("alipayNo")));
        b.setPhoneVerifyStatus(Store.id(u.get("PhoneVerifyStatus")));
        b.setLogin(true);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.userbean = b;
        app.isLogin = true;
        // Written to preferences as well as set on the application, because some screens read the
        // user back from preferences.
        UserSharePrefence.writeUserBean(app, b);
        return b;
    }

    /** The code the server made for the phone (the SMS is not sent). */
    static String code(String phone) {
        Map<String, Object> c = TestSupport.server().store.first("codes", r -> phone.equals(r.get("mobilephone")));
        // Takes the first code row for the phone; returns null when the server has made none yet.
        return c == null ? null : (String) c.get("code");
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the list out at once, as the next frame would. */
    static void layOut(ListView lv) {
        // Asks for a layout first, so the measure and layout passes that follow are not skipped.
        lv.requestLayout();
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
    }

    /** Taps the row shown at the list position, as a finger does. */
    static void tapRow(ListView lv, int position) {
        // Child views are indexed from the first visible row: with position 2 and first visible 0,
        // this is child 2; a position that is not on screen gives null.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Lifts 50 ms after the down at the same point, which the list takes as a tap and not as a
        // long press or a scroll.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
    }
}
