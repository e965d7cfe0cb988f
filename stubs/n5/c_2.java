/*
 * Stand-in for the Flutter embedding's activity binding: the activity and the listeners that the
 * host hands the activity's permission results and new intents to.
 */
package n5;

import android.app.Activity;

import java.util.LinkedHashSet;
import java.util.Set;

import u5.b_2;
import x5.u_2;
import x5.v_2;

public class c_2 implements b_2 {

    public final Activity a;
    public final Set<v_2> c = new LinkedHashSet<>();
    public final Set<u_2> e = new LinkedHashSet<>();

    public c_2(Activity activity) {
        this.a = activity;
    }
}
