/*
 * Stand-in for the Flutter embedding's engine binding: the application context and the messenger
 * that the engine hands to a plugin.
 */
package t5;

import android.content.Context;

import x5.Messenger;

public class a_2 {

    public final Context a;
    public final Messenger c;

    public a_2(Context context, Messenger messenger) {
        this.a = context;
        this.c = messenger;
    }
}
