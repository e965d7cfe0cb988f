/*
 * Turns Xiaomi push callbacks into PushKitPlugin events. Notifications that arrive and
 * pass-through messages both emit "push.receiveNotification", and pass-through data is marked with
 * a messageType. A tap first launches the app with the message attached, then emits
 * "push.openNotification" only when PushKitPlugin.claimClick accepts that message. A registration
 * result emits its reg id only for a successful "register" command with a non-blank first
 * argument.
 */
package io.github.evritia.push_kit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public final class MiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "PushKit";

    /**
     * The context here is not an activity, so NEW_TASK is needed to start one. CLEAR_TOP clears
     * any activities stacked above an existing launcher instance. Any failure is logged and
     * swallowed, so the click handling that follows still runs.
     */
    private void openApp(Context context, MiPushMessage message) {
        try {
            Intent launchIntent =
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null) {
                Log.w(TAG, "Xiaomi tap cannot open the app: no launcher activity");
                return;
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The launched activity can read the tapped message from this extra.
            launchIntent.putExtra("key_message", message);
            context.startActivity(launchIntent);
        } catch (Exception error) {
            Log.w(TAG, "Unable to open the app from a Xiaomi push tap", error);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        PushKitPlugin.emit("push.receiveNotification", PushKitPlugin.miPushData(message));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Launching happens before the claim check, so the app opens on every tap even when the
        // event is not emitted.
        openApp(context, message);
        // Emit the tap only if this message's click has not been claimed yet.
        if (PushKitPlugin.claimClick(message)) {
            PushKitPlugin.emit("push.openNotification", PushKitPlugin.miPushData(message));
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Map<String, Object> data = PushKitPlugin.miPushData(message);
        // This is set after miPushData builds the map, so it overrides any messageType value
        // already in that map.
        data.put("messageType", "passThrough");
        PushKitPlugin.emit("push.receiveNotification", data);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // A result code of 0 counts as success. Other commands and failed registrations emit
        // nothing.
        if (message == null
                || !"register".equals(message.getCommand())
                || message.getResultCode() != 0L) {
            return;
        }
        List<String> arguments = message.getCommandArguments();
        // The first command argument is the reg id. Null, empty or whitespace-only values are
        // dropped.
        if (arguments == null || arguments.isEmpty() || arguments.get(0) == null || arguments.get(0).trim().isEmpty()) {
            return;
        }
        PushKitPlugin.emit(
                "mipush.receiveRegisterResult", PushKitPlugin.map("regId", arguments.get(0)));
    }
}
