/*
 * Runs the device vibrator once for the given number of milliseconds, using the vibrator service
 * obtained from the activity.
 */
package com.belvovik.until;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 震动 (needs the VIBRATE permission).
 */
public class VibratorUtil {

    public static void Vibrate(final Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
