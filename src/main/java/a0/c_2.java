/*
 * Typed read of WechatCallbackActivity's nested callback intent, used from SDK 34 on.
 */
package a0;

import android.content.Intent;

public final class c_2 {

    private c_2() {
    }

    public static Object b(Intent intent) {
        return intent.getParcelableExtra("wechat_extra", Intent.class);
    }
}
