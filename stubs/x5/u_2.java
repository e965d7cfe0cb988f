/*
 * Stand-in for Flutter's new-intent listener on the activity binding.
 */
package x5;

import android.content.Intent;

public interface u_2 {

    boolean onNewIntent(Intent intent);
}
