/*
 * Thin wrappers over the Activity permission calls. The answer to a request arrives in the
 * activity's onRequestPermissionsResult with the same request code.
 */
package unnamed;

import android.app.Activity;

public class PermissionUtils {

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
