/*
 * Typed read of the Xiaomi message under "key_message", used by PushKitPlugin from SDK 33 on.
 */
package io.flutter.embedding.engine.renderer;

import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

public final class e_2 {

    private e_2() {
    }

    public static Object f(Intent intent) {
        return intent.getSerializableExtra("key_message", MiPushMessage.class);
    }
}
