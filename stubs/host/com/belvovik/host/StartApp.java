/*
 * Host stand-in: runs the app in Robolectric as Android would launch it. It starts the stub server
 * (and points the settings belvovik.server and belvovik.site at it), lets Robolectric create MyApplication from the
 * manifest, asks the package manager for the launcher activity and starts it, then follows each
 * activity the app itself starts and saves a picture of every screen under target/screens. It
 * launches the app twice, as on a phone: the first launch after installing, then a second one. It
 * types nothing and taps nothing. Run: mvn -q test -Dtest=StartApp
 */
package com.belvovik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.belvovik.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** How long a screen is given to load and to move on, in steps of 100 ms. */
    private static final int STEPS = 50;
    private int shots;

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("host: stub server at " + StubServer.shared().baseUrl());
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("host: application " + app.getClass().getName());
        for (int run = 1; run <= 2; run++) {
            System.out.println("host: launch " + run);
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (next != null) {
                next = show(next);
            }
        }
    }

    /**
     * Starts the screen and runs it, drawing its window every 100 ms as the display would (view
     * animations move on when drawn); saves the last frame. Returns the screen it starts, if any.
     */
    private Intent show(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        View root = a.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Intent next = shadowOf(a).getNextStartedActivity();
        // A screen that neither starts another nor finishes within 50 steps, about 5 s of looper
        // time, ends the walk: show returns null and launch goes on to its next run, where a
        // device would keep that screen open.
        for (int i = 0; i < STEPS && next == null && !a.isFinishing(); i++) {
            root.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(a).getNextStartedActivity();
        }
        root.draw(new Canvas(frame));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, screen.getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: " + screen.getName() + " -> " + file);
        return next;
    }
}
