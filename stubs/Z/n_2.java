/*
 * Stand-in for androidx.core's notification manager wrapper.
 */
package Z;

import android.app.NotificationManager;
import android.content.Context;

public class n_2 {

    public final NotificationManager a;

    public n_2(Context context) {
        a = context.getSystemService(NotificationManager.class);
    }
}
