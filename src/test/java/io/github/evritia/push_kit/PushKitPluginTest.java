/*
 * Exercises PushKitPlugin through the method channel, the event stream and the activity listeners,
 * with Host standing in as the engine. Each test picks one maker through the manufacturer string,
 * manifest meta-data and installed packages. Replies are checked by outcome and value, and events
 * by the name and data keys of each event map. Calls whose answer comes later are awaited, and the
 * rest are read at once.
 */
package io.github.evritia.push_kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.xiaomi.mipush.sdk.MiPushMessage;

import io.github.evritia.push_kit.example.Host;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushKitPluginTest {

    /**
     * Listens straight after attaching, so events from later calls land in host.events instead of
     * waiting in the plugin's buffer.
     */
    private static Host attached(String manufacturer, String... metaData) {
        Host host = new Host(manufacturer, metaData).attach(new Intent(Intent.ACTION_MAIN));
        host.listen();
        return host;
    }

    /**
     * Each event is a map holding a name and a data map; these two helpers read an event by its
     * index.
     */
    private static String eventName(Host host, int index) {
        return (String) ((Map<?, ?>) host.events.get(index)).get("name");
    }

    private static Object eventData(Host host, int index, String key) {
        return ((Map<?, ?>) ((Map<?, ?>) host.events.get(index)).get("data")).get(key);
    }

    /**
     * The open permission request must fail with ACTIVITY_DETACHED once the activity detaches.
     * Detach must also empty both channel tables and both activity listener lists.
     */
    @Test
    public void attachRegistersChannelsAndListenersAndDetachRemovesThem() {
        Host host = attached("Google");
        assertEquals(host.plugin, host.messenger.methodHandlers.get("push_kit/methods"));
        assertEquals(host.plugin, host.messenger.streamHandlers.get("push_kit/events"));
        assertTrue(host.activityBinding.c.contains(host.plugin));
        assertTrue(host.activityBinding.e.contains(host.plugin));
        Host.Reply open = host.call("requestNotificationPermission", null);
        host.detach();
        assertEquals("ACTIVITY_DETACHED", open.outcome);
        assertTrue(host.messenger.methodHandlers.isEmpty());
        assertTrue(host.messenger.streamHandlers.isEmpty());
        assertTrue(host.activityBinding.c.isEmpty());
        assertTrue(host.activityBinding.e.isEmpty());
    }

    @Test
    public void isAvailableAnswersTrue() {
        assertEquals("success true", attached("Google").call("is_available", null).toString());
    }

    /**
     * With both MiPush ids the reply is already success without await. The register result is
     * posted, so the test idles before reading it.
     */
    @Test
    public void initOnXiaomiEmitsTheRegisterResult() {
        Host host = attached("Xiaomi", "MiPushAppId", "2882303761517000001", "MiPushAppKey", "5001");
        assertEquals("success", host.call("init", null).toString());
        Host.idle();
        assertEquals("mipush.receiveRegisterResult", eventName(host, 0));
        assertFalse(((String) eventData(host, 0, "regId")).isEmpty());
    }

    /**
     * The Huawei reply comes later, so it is awaited; by then the hms.token event carries method
     * gettoken.
     */
    @Test
    public void initOnHuaweiEmitsTheToken() throws Exception {
        Host host = attached("HUAWEI", "HMS_APP_ID", "104000001");
        assertEquals("success", host.call("init", null).await().toString());
        assertEquals("hms.token", eventName(host, 0));
        assertEquals("gettoken", eventData(host, 0, "method"));
    }

    /**
     * Same credentials as a failing case in initErrorCodes, but with com.heytap.mcs installed, so
     * init succeeds and emits at once.
     */
    @Test
    public void initOnOppoEmitsTheRegisterResult() {
        Host host = attached("OPPO", "OPPOPushAppKey", "key", "OPPOPushAppSecret", "secret");
        host.installPackage("com.heytap.mcs");
        assertEquals("success", host.call("init", null).toString());
        assertEquals("oppopush.receiveRegisterResult", eventName(host, 0));
    }

    /**
     * Consent may be a bare true rather than a map, here with the vivo push service package
     * installed.
     */
    @Test
    public void initOnVivoWithConsentEmitsTheRegisterResult() {
        Host host = attached("vivo");
        host.installPackage("com.vivo.pushservice");
        assertEquals("success", host.call("init", true).toString());
        assertEquals("vivopush.receiveRegisterResult", eventName(host, 0));
    }

    /**
     * A maker outside the handled ones still gets success, and no events.
     */
    @Test
    public void initOnAnotherMakerSetsUpNothing() {
        Host host = attached("Google");
        assertEquals("success", host.call("init", null).toString());
        assertTrue(host.events.isEmpty());
    }

    /**
     * Each setup fails with the code shown: Xiaomi with only MiPushAppId; OPPO with only a key;
     * OPPO with key and secret but no com.heytap.mcs; vivo with privacyAgreed false; and vivo with
     * the consent under another key and no vivo service package.
     */
    @Test
    public void initErrorCodes() {
        assertEquals("MIPUSH_INIT_FAILED", attached("Xiaomi", "MiPushAppId", "1").call("init", null).outcome);
        assertEquals("OPPO_INIT_FAILED", attached("OPPO", "OPPOPushAppKey", "key").call("init", null).outcome);
        assertEquals("OPPO_INIT_FAILED",
                attached("OPPO", "OPPOPushAppKey", "key", "OPPOPushAppSecret", "secret").call("init", null).outcome);
        assertEquals("VIVO_PRIVACY_REQUIRED",
                attached("vivo").call("init", Collections.singletonMap("privacyAgreed", false)).outcome);
        assertEquals("VIVO_INIT_FAILED",
                attached("vivo").call("init", Collections.singletonMap("agreePrivacyStatement", true)).outcome);
    }

    /**
     * Without HMS_APP_ID the failure also arrives later, so this call is awaited too.
     */
    @Test
    public void initOnHuaweiWithoutAppIdFails() throws Exception {
        assertEquals("HUAWEI_TOKEN_FAILED", attached("HUAWEI").call("init", null).await().outcome);
    }

    /**
     * Each host gives one result whose response has status success.
     */
    @Test
    public void pingReportsEachHost() throws Exception {
        Host host = attached("Google");
        List<?> results = (List<?>) host.call("ping", Arrays.asList("127.0.0.1", "localhost")).await().value;
        assertEquals(2, results.size());
        for (Object result : results) {
            Map<?, ?> response = (Map<?, ?>) ((Map<?, ?>) result).get("response");
            assertEquals("success", response.get("status"));
            // pctReceived is compared as a string, so an Integer, a Long or a String value of 3
            // all match.
            assertEquals("3", String.valueOf(((Map<?, ?>) response.get("result")).get("pctReceived")));
        }
    }

    /**
     * Three arguments are each rejected: a bare string rather than a list, a list holding a blank
     * host, and a list of 65 hosts.
     */
    @Test
    public void pingRejectsBadArguments() throws Exception {
        Host host = attached("Google");
        assertEquals("INVALID_ARGUMENT", host.call("ping", "127.0.0.1").await().outcome);
        assertEquals("INVALID_ARGUMENT", host.call("ping", Collections.singletonList(" ")).await().outcome);
        assertEquals("INVALID_ARGUMENT", host.call("ping", Collections.nCopies(65, "localhost")).await().outcome);
    }

    /**
     * No request has been made on this fresh Host, so the status is notDetermined.
     */
    @Test
    public void notificationStatusIsNotDeterminedBeforeAnyRequest() {
        assertEquals("success notDetermined", attached("Google").call("notificationStatus", null).toString());
    }

    /**
     * The first request stays open, with outcome null, until the activity reports a result with
     * the plugin's request code; that result then completes the request as granted.
     */
    @Test
    public void requestNotificationPermissionFollowsTheUsersAnswer() {
        Host host = attached("Google");
        Host.Reply reply = host.call("requestNotificationPermission", null);
        assertNull(reply.outcome);
        // The open request already counts as asked, so a second call answers at once.
        assertEquals("success denied", host.call("requestNotificationPermission", null).toString());
        host.permissionResult(Host.PERMISSION_REQUEST, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
        assertEquals("success granted", reply.toString());
    }

    /**
     * With the activity detached, the request fails at once rather than waiting.
     */
    @Test
    public void requestNotificationPermissionNeedsAnActivity() {
        Host host = attached("Google");
        host.plugin.onDetachedFromActivity();
        assertEquals("ACTIVITY_UNAVAILABLE", host.call("requestNotificationPermission", null).outcome);
    }

    /**
     * Success means the settings intent was started; getNextStartedActivity reads that intent from
     * the app.
     */
    @Test
    public void openNotificationSettingsStartsTheSettingsActivity() {
        Host host = attached("Google");
        assertEquals("success", host.call("openNotificationSettings", null).toString());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(host.app).getNextStartedActivity().getAction());
    }

    /**
     * The launch intent itself carries the notification: messageId comes from vivo_push_messageId
     * and is left out of extras, so only orderId remains, and the source is cold. After a VIEW
     * intent with a mailto URI arrives by onNewIntent, launchPayload reports that uri.
     */
    @Test
    public void launchPayloadHoldsTheOpeningNotification() {
        Host host = new Host("vivo").attach(new Intent("com.example.OPEN")
                .putExtra("orderId", "42").putExtra("vivo_push_messageId", 7001L));
        Map<?, ?> payload = (Map<?, ?>) host.call("launchPayload", null).value;
        assertEquals("cold", payload.get("source"));
        assertEquals(7001L, payload.get("messageId"));
        assertEquals(Collections.singletonMap("orderId", "42"), payload.get("extras"));
        host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:shop@example.com")));
        assertEquals("mailto:shop@example.com",
                ((Map<?, ?>) host.call("launchPayload", null).value).get("uri"));
    }

    /**
     * Forty events are emitted before any plugin is attached, then one after attach but before
     * listen. listen delivers 33: the buffered event first, then orphans from index 8, so only the
     * last 32 orphans (8 to 39) survive. After onCancel a new emit is not delivered and the count
     * stays 33.
     */
    @Test
    public void eventsWaitForAListenerAndAreCapped() {
        Host host = new Host("Google");
        for (int index = 0; index < 40; index++) {
            PushKitPlugin.emit("orphan", PushKitPlugin.map("index", index));
        }
        host.attach(new Intent(Intent.ACTION_MAIN));
        PushKitPlugin.emit("buffered", null);
        host.listen();
        assertEquals(33, host.events.size());
        assertEquals("buffered", eventName(host, 0));
        assertEquals(8, eventData(host, 1, "index"));
        host.messenger.streamHandlers.get("push_kit/events").onCancel(null);
        PushKitPlugin.emit("later", null);
        Host.idle();
        assertEquals(33, host.events.size());
    }

    /**
     * The id has spaces around it and the same message arrives twice, yet only one
     * openNotification is emitted. A message with content but no id is claimed once by content:
     * claimClick answers true, then false, and emits nothing itself.
     */
    @Test
    public void xiaomiTapOnNewIntentIsEmittedOncePerMessage() {
        Host host = attached("Xiaomi");
        MiPushMessage message = new MiPushMessage();
        message.setMessageId(" mi-1 ");
        host.newIntent(new Intent().putExtra("key_message", message));
        host.newIntent(new Intent().putExtra("key_message", message));
        MiPushMessage sameContent = new MiPushMessage();
        sameContent.setContent("hello");
        assertTrue(PushKitPlugin.claimClick(sameContent));
        assertFalse(PushKitPlugin.claimClick(sameContent));
        assertEquals(1, host.events.size());
        assertEquals("push.openNotification", eventName(host, 0));
    }

    /**
     * A method name the plugin does not handle answers notImplemented rather than an error.
     */
    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", attached("Google").call("nope", null).outcome);
    }
}
