/*
 * Stand-in for the Xiaomi push SDK's register call and its push server: the reg id is computed
 * from the app id, app key and package name, and the "register" result is broadcast to the app's
 * PushMessageReceiver.
 */
package a5;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public final class j_2 {

    private j_2() {
    }

    public static void q(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8)).toString();
        Intent intent = new Intent(PushMessageReceiver.RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra("command_message", new MiPushCommandMessage(
                        "register", 0L, Collections.singletonList(regId)));
        context.sendBroadcast(intent);
    }
}
