/* Stand-in for the ShareSDK share service: there is nothing to set up, and nothing is sent anywhere. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty here; the real ShareSDK.initSDK sets the SDK up before sharing.
     */
    public static void initSDK(Context context) {
    }
}
