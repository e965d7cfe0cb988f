/*
 * Checks that the push components the manifest declares turn deliveries into events on
 * push_kit/events: the Xiaomi receiver's broadcasts, the Huawei messaging service's started
 * intents and the vivo receiver's broadcasts. Each test starts listening, delivers through Host,
 * then reads the events back as "name data" strings in arrival order. The tests also check which
 * deliveries start an activity and which give no event at all.
 */
package io.github.evritia.push_kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.huawei.hms.push.HmsMessageService;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import io.github.evritia.push_kit.example.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh Host; its constructor
     * clears the plugin's process-wide state, so nothing carries over between tests.
     */
    private final Host host = new Host("Google").attach(new Intent(Intent.ACTION_MAIN));

    /**
     * Idles the main looper before reading, so events still posted there are counted. Each entry
     * joins the name with the data map's toString, for example mipush.receiveRegisterResult
     * {regId=reg-1}.
     */
    private List<String> names() {
        Host.idle();
        List<String> names = new ArrayList<>();
        for (Object event : host.events) {
            names.add(((Map<?, ?>) event).get("name") + " " + ((Map<?, ?>) event).get("data"));
        }
        return names;
    }

    /**
     * Five broadcasts give four events: the set-alias command adds none, while the register
     * command gives the last event. The events keep broadcast order.
     */
    @Test
    public void miPushReceiverTurnsBroadcastsIntoEvents() {
        host.listen();
        MiPushMessage arrived = new MiPushMessage();
        arrived.setMessageId("a");
        MiPushMessage clicked = new MiPushMessage();
        clicked.setMessageId("c");
        MiPushMessage passThrough = new MiPushMessage();
        passThrough.setPassThrough(1);
        host.broadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).putExtra("key_message", arrived));
        host.broadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).putExtra("key_message", clicked).putExtra("clicked", true));
        host.broadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).putExtra("key_message", passThrough));
        host.broadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).putExtra("command_message",
                new MiPushCommandMessage("register", 0L, Collections.singletonList("reg-1"))));
        host.broadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).putExtra("command_message",
                new MiPushCommandMessage("set-alias", 0L, Collections.singletonList("alias"))));
        List<String> names = names();
        assertEquals(4, names.size());
        assertTrue(names.get(0).startsWith("push.receiveNotification") && names.get(0).contains("messageId=a"));
        assertTrue(names.get(1).startsWith("push.openNotification") && names.get(1).contains("messageId=c"));
        assertTrue(names.get(2).contains("messageType=passThrough"));
        assertEquals("mipush.receiveRegisterResult {regId=reg-1}", names.get(3));
        // Only the clicked broadcast starts an activity: an ACTION_MAIN intent, matching the
        // launcher filter Host registers, with the tapped message under key_message.
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals("c", ((MiPushMessage) opened.getSerializableExtra("key_message")).getMessageId());
    }

    /**
     * The data map comes out first as a notification event carrying orderId, and the token second
     * as hms.token, in the order the intents were started.
     */
    @Test
    public void pushHmsMessageServiceForwardsMessagesAndTokens() {
        host.listen();
        HashMap<String, String> data = new HashMap<>();
        data.put("orderId", "43");
        host.startService(PushHmsMessageService.class,
                new Intent(HmsMessageService.MESSAGING_EVENT).putExtra("data", data));
        host.startService(PushHmsMessageService.class,
                new Intent(HmsMessageService.MESSAGING_EVENT).putExtra("token", "t-1"));
        List<String> names = names();
        assertTrue(names.get(0).startsWith("push.receiveNotification") && names.get(0).contains("orderId=43"));
        assertEquals("hms.token {token=t-1}", names.get(1));
    }

    /**
     * Four broadcasts give three events, because the blank reg_id " " is dropped. Unlike the
     * Xiaomi click, the vivo click starts no activity.
     */
    @Test
    public void vivoMessageReceiverForwardsMessagesClicksAndRegIds() {
        host.listen();
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setMsgId(7L);
        host.broadcast(new Intent(OpenClientPushMessageReceiver.RECEIVE).putExtra("message", message));
        host.broadcast(new Intent(OpenClientPushMessageReceiver.RECEIVE).putExtra("message", message).putExtra("clicked", true));
        host.broadcast(new Intent(OpenClientPushMessageReceiver.RECEIVE).putExtra("reg_id", " "));
        host.broadcast(new Intent(OpenClientPushMessageReceiver.RECEIVE).putExtra("reg_id", "v-1"));
        List<String> names = names();
        assertEquals(3, names.size());
        assertTrue(names.get(0).startsWith("push.receiveNotification") && names.get(0).contains("msgId=7"));
        assertTrue(names.get(1).startsWith("push.openNotification"));
        assertEquals("vivopush.receiveRegisterResult {regId=v-1}", names.get(2));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
