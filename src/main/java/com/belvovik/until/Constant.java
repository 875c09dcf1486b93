/*
 * Holds app-wide constants: base addresses for shop, activity, static, image and gateway requests,
 * a file directory on external storage, credential fields, a 140 length limit and broadcast action
 * names.
 */
package com.belvovik.until;

import android.os.Environment;

public class Constant {

	public static final String HTTP_SHOP = "http://www.portal.example/store/";
	public static final String HTTP_ACTIVITY = "http://www.portal.example/activity/";
	public static final String HTTP_STATIC = "http://www.portal.example/static/";
	public static final String IMAGE = "http://www.portal.example/static/images/";
	public static final String HTTPS = "https://www.portal.example/gateway/";
	public static final String HTTPS3 = "https://www.portal.example/gateway/life/bill/status/";
	/**
	 * Evaluated once, when the class is first loaded; PATH then appends appfiles/ to this
	 * directory.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory() + "/";

	public static final String PATH = SDCARD + "appfiles/";
	public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

	public static final int MAX_LENGTH = 140;

	public static final String POST_COLLECTION = "post_collection";

	public static final String VERSION = "v0.02";

	public static final String USER = "YOUR_USER";

	public static final String PASSWD = "YOUR_PASSWORD";

	public static final String BROADCAST_QUESTiON = "com.belvovik.fragment.Qustionfragment.BROADCAST_QUESTiON";
	/**
	 * Holds the same action string as BROADCAST_QUESTiON, so receivers registered for either one
	 * match both.
	 */
	public static final String BROADCAST_QUESTiONa = "com.belvovik.fragment.Qustionfragment.BROADCAST_QUESTiON";

	public static final String DOWN_PLATFORM = "yingyongbao";

}
