/*
 * Checks a list of permissions against this process's pid and uid and stops at the first one that
 * is not granted.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionHelper {

    /** Whether every one of permissions is granted to this app. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array passes: the loop never runs and the method returns true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
