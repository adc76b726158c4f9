/*
 * Forwards a runtime permission check to the context and returns its grant result unchanged.
 */
package unnamed;

import android.content.Context;

public class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
