/*
 * Reacts to the boot-completed and screen-on broadcasts by waking the screen, dropping a lock
 * screen that has no password and launching LoadingActivity as a new task. Any other action does
 * nothing.
 */
package com.belvovik.service;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.belvovik.LoadingActivity;
import com.belvovik.view.xrefreshview.utils.LogUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
	/** 开机广播 **/
	private static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	/** 开屏广播 **/
	private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				ACTION)
				|| intent.getAction().equals(ACTION_SCREEN_ON)) {
			LogUtils.i("应用自启动");
			// The dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when it is
			// acquired, not just keeps it on. The timed acquire means no release call is needed.
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// 获取电源管理对象
			WakeLock wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "StartupReceiver");
			wakeLock.acquire(10 * 1000); // 点亮，十秒后自动放开
			KeyguardManager keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardLock keyguardLock = keyguardManager
					.newKeyguardLock("StartupReceiver");
			// A lock screen without a password is disabled before starting the activity so
			// LoadingActivity appears without it; a secure one stays.
			if (!keyguardManager.isKeyguardSecure()) {
				keyguardLock.disableKeyguard();
			}
			Intent mIntent = new Intent(context, LoadingActivity.class);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}

	}
}
