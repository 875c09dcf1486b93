/*
 * The flow has three steps: hasPermissions checks, requestPermissions asks, and the host's
 * onRequestPermissionsResult passes the system's arrays here along with the objects to notify.
 * Only receivers that implement PermissionCallbacks are told; other objects are skipped.
 */
package com.belvovik.until.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, ask the system, and hand the answer to the callbacks of the
 * receivers (the activity forwards its onRequestPermissionsResult here).
 */
public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Every permission must be granted: the first missing one returns false, and an empty list
        // returns true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions; the system's own dialog asks the user, so the
     * rationale is not shown.
     */
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        // The answer arrives later in the host activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    /**
     * Splits the answer into granted and denied permissions; each receiver that is a
     * PermissionCallbacks hears of the granted ones and of the denied ones (each list only when
     * not empty).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // permissions and grantResults are read in pairs by index, so they must be the same
        // length. An interrupted request can give empty arrays, and then no callback runs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object object : receivers) {
            if (object instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) object;
                // Granted permissions are always reported before denied ones, so with a mixed
                // answer a receiver hears both, in that order.
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
