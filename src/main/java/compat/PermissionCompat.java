/*
 * Thin wrappers over the platform permission calls: one checks a permission for this process, the
 * other requests permissions under a fixed code.
 */
package compat;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class PermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Checks against this process's own pid and uid, so the answer is PERMISSION_GRANTED or
        // PERMISSION_DENIED for the app itself.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    // Request code 1 is the one MainActivity.onRequestPermissionsResult reads.
    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
