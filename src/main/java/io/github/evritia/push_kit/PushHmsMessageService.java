/*
 * Forwards HMS data messages and new tokens to PushKitPlugin as events.
 */
package io.github.evritia.push_kit;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public final class PushHmsMessageService extends HmsMessageService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, Object> data = new HashMap<>();
        data.put("messageType", "data");
        // Payload entries are copied in after the tag, so a payload key "messageType" replaces
        // "data". A null message still emits the bare tag.
        if (message != null && message.getDataOfMap() != null) data.putAll(message.getDataOfMap());
        PushKitPlugin.emit("push.receiveNotification", data);
    }

    @Override
    public void onNewToken(String token) {
        // Null, empty or whitespace-only tokens produce no event.
        if (token == null || token.trim().isEmpty()) return;
        PushKitPlugin.emit("hms.token", PushKitPlugin.map("token", token));
    }
}
