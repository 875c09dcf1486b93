/*
 * Checks ShowImageViewActivity. The counter reads position over total, and paging the ViewPager
 * updates it. A synthetic double tap enlarges the shown image, and the done button finishes the
 * screen. An intent with no "images" extra hides the pager but keeps the top bar.
 */
package com.belvovik.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.TestSupport;
import com.belvovik.ui.ShowImageViewActivity;
import com.belvovik.view.ImageViewTouch;
import com.belvovik.widget.apadter.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The full-screen picture viewer: paging and zoom. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Sets up the shared test server once, before any test in the class runs.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void viewerPagesAndZoomsOnADoubleTap() {
        ShowImageViewActivity a = Series.start(ShowImageViewActivity.class, new Intent()
                .putExtra("images", new String[] {"files/placeholder.png", "files/placeholder.png"})
                .putExtra("imagePosition", 1));
        TextView num = a.findViewById(R.id.tv_num);
        // The imagePosition of 1 counts from zero, so it shows as "2/2" of two images.
        assertEquals("2/2", num.getText().toString());
        ViewPager pager = a.findViewById(R.id.vp_images);
        // Passing false turns off the smooth scroll, so the page change and the counter update
        // happen before the next line.
        pager.setCurrentItem(0, false);
        assertEquals("1/2", num.getText().toString());

        ImageViewTouch image = (ImageViewTouch) pager.getChildAt(0);
        // The pager may hold several pages as children, so the loop takes one whose scale is above
        // zero rather than trusting child 0. When several qualify, the last one wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageViewTouch) pager.getChildAt(i)).getScale() > 0) {
                image = (ImageViewTouch) pager.getChildAt(i);
            }
        }
        float before = image.getScale();
        // The four events at 0, 60, 160 and 220 ms make two taps. The first down and up share
        // downTime 0, and the second pair shares 160, so the second tap starts 160 ms after the
        // first.
        for (long t : new long[] {0, 60, 160, 220}) {
            int action = t == 0 || t == 160 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            long down = t < 160 ? 0 : 160;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, t, action, 100, 100, 0));
        }
        assertTrue(image.getScale() > before);

        a.findViewById(R.id.tv_done).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void viewerWithoutPicturesShowsItsBar() {
        // The intent here has no extras at all.
        ShowImageViewActivity a = Series.start(ShowImageViewActivity.class, new Intent());
        assertEquals(View.GONE, a.findViewById(R.id.vp_images).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_top).getVisibility());
    }
}
