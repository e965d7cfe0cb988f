/*
 * Stand-in for androidx.core's permission check.
 */
package N3;

import android.content.Context;

public final class Y6 {

    private Y6() {
    }

    public static int a(Context context, String permission) {
        // Calls the platform check directly, which needs API level 23, whereas androidx also
        // covers older levels.
        return context.checkSelfPermission(permission);
    }
}
