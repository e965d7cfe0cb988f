/*
 * Forwards vivo push callbacks to PushKitPlugin. Foreground arrivals and notification taps both go
 * through send, under different event names. Reg ids are emitted directly as
 * "vivopush.receiveRegisterResult".
 */
package io.github.evritia.push_kit;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.HashMap;
import java.util.Map;

public final class VivoMessageReceiver extends OpenClientPushMessageReceiver {

    /**
     * Flattens the message's fields into a new map. A null message still emits its event with an
     * empty map. Params are copied into their own HashMap, so the emitted map does not hold the
     * message's params map itself.
     */
    private void send(UPSNotificationMessage message, String name) {
        Map<String, Object> data = new HashMap<>();
        if (message != null) {
            data.put("msgId", message.getMsgId());
            data.put("content", message.getContent());
            data.put("skipContent", message.getSkipContent());
            data.put("title", message.getTitle());
            data.put("targetType", message.getTargetType());
            data.put("targetContent", message.getTargetContent());
            if (message.getParams() != null) data.put("params", new HashMap<>(message.getParams()));
        }
        PushKitPlugin.emit(name, data);
    }

    @Override
    public void onForegroundMessageArrived(UPSNotificationMessage message) {
        send(message, "push.receiveNotification");
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        send(message, "push.openNotification");
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // Null, empty or whitespace-only reg ids produce no event.
        if (regId == null || regId.trim().isEmpty()) return;
        PushKitPlugin.emit("vivopush.receiveRegisterResult", PushKitPlugin.map("regId", regId));
    }
}
