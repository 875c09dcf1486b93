/*
 * Robolectric tests of start-up: where the splash screen leads, the main screen's tabs and its
 * edit mode, and what a boot broadcast starts. launch runs the splash for its two seconds and
 * checks which screen it starts. storeUser seeds the preferences with the first-launch flag off
 * and a saved login built from the stub server's user 1, so the splash logs in again. With 123456
 * it goes on to the main screen, and with any other password to login. Robolectric gives each test
 * a fresh application, so flags and users written by one test do not reach the next.
 */
package com.belvovik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.LoadingActivity;
import com.belvovik.MainActivity;
import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.fragment.HomeActi;
import com.belvovik.fragment.MyinfoFrag;
import com.belvovik.fragment.QustionFrag;
import com.belvovik.model.UserBean;
import com.belvovik.mvp.findModule.view.FindFrag;
import com.belvovik.ui.GuidePage;
import com.belvovik.ui.user.LoginActivity;
import com.belvovik.until.Md5Util;
import com.belvovik.until.Tool;

import java.time.Duration;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The current test's Robolectric application, through which the preferences are read and
     * written.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Launches the splash and waits out its two seconds; returns the screen it goes on to. */
    private Intent launch(String expected) {
        LoadingActivity splash = Robolectric.setupActivity(LoadingActivity.class);
        // The splash moves on after a delay, so the main looper is run two seconds ahead before
        // the test waits for the splash to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.until(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected, next.getComponent().getClassName());
        return next;
    }

    private void storeUser(String password) {
        app.getSharedPreferences(ParamList.SHAREPREFRENCE, 0).edit().putBoolean("first", false).commit();
        Map<String, Object> seeded = TestSupport.server().store.first("users", r -> "1".equals(r.get("userId")));
        UserBean b = new UserBean();
        b.setMobilePhone((String) seeded.get("mobilephone"));
        // Stored as getAESPwd of the MD5 of the plain text; in these tests only 123456 leads on to
        // the main screen.
        b.setPwd(Tool.getAESPwd(Md5Util.getEncoderByMd5(password)));
        b.setLogin(true);
        UserSharePrefence.writeUserBean(app, b);
    }

    @Test
    public void theFirstLaunchShowsTheGuideOnceThenLogin() {
        Intent guide = launch(GuidePage.class.getName());
        assertEquals("imgloading", guide.getStringExtra("comfrom"));
        // getBoolean defaults to true here, so false shows that the first launch wrote the flag.
        assertFalse(app.getSharedPreferences(ParamList.SHAREPREFRENCE, 0).getBoolean("first", true));
        GuidePage g = Robolectric.buildActivity(GuidePage.class, guide).setup().get();
        g.findViewById(R.id.tv_guide_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        // The second launch skips the guide and goes straight to login.
        launch(LoginActivity.class.getName());
    }

    @Test
    public void aStoredUserLogsInAgainToTheMainScreen() {
        storeUser("123456");
        launch(MainActivity.class.getName());
        assertEquals("1", ((MyApplication) app).userbean.getUserId());
    }

    @Test
    public void aStoredUserWithAnOldPasswordGetsTheLoginScreen() {
        storeUser("not-the-password");
        launch(LoginActivity.class.getName());
    }

    @Test
    public void theTabsSwitchAndTheEditModeExitBringsTheBarBack() {
        storeUser("123456");
        launch(MainActivity.class.getName());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.tabGroup);
        // Ordered as the radio buttons, so child i must show shown[i]. Each pass checks that
        // exactly one of these four fragments is visible and ignores any others.
        Class<?>[] shown = {FindFrag.class, HomeActi.class, QustionFrag.class, MyinfoFrag.class};
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            // Fragment transactions run on the main looper, so it is idled before visibility is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            int visible = 0;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (java.util.Arrays.asList(shown).contains(f.getClass())) {
                    assertEquals(f.getClass() == shown[i], f.isVisible());
                    visible += f.isVisible() ? 1 : 0;
                }
            }
            assertEquals(1, visible);
        }
        // A new MyHandler, not one held by the screen, still hides the bar, so message 1000 acts
        // on the MainActivity that is open.
        new MainActivity.MyHandler().sendEmptyMessage(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tabs.getVisibility());
        main.findViewById(R.id.bt_exit).performClick();
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void afterBootTheSplashStartsBehindASecureLockScreenAndTheScreenMayDimAgain() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        // Sent to the app's own package so the app's receiver gets the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from outside an activity needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After a minute of looper time the wake lock has been released, so the screen may dim
        // again.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
