/*
 * The example host: started by the README's start command, it runs each feature of push_kit and
 * wechat_kit through the plug-ins' own classes as the Flutter engine and Android join them, and
 * prints every reply and event.
 */
package io.github.evritia.push_kit.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.hms.push.HmsMessageService;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import io.github.evritia.push_kit.PushHmsMessageService;
import io.github.evritia.wechat_kit.WechatCallbackActivity;
import io.github.evritia.wechat_kit.WechatFileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushKitExample {

    /**
     * The Host in use; start replaces it for each maker, and the notification section replaces it
     * by hand.
     */
    private Host host;

    /**
     * Detaches the previous Host first, so its plugin drops its channels and activity listeners
     * before the new Host's constructor clears the plugin's process-wide state. listen runs before
     * any call, so events that init emits go straight into the events list.
     */
    private void start(String manufacturer, String... metaData) {
        if (host != null) {
            host.detach();
        }
        System.out.println("\n== " + manufacturer + " device");
        host = new Host(manufacturer, metaData).attach(new Intent(Intent.ACTION_MAIN));
        host.listen();
    }

    private void call(String method, Object arguments) throws InterruptedException {
        // await polls at most 400 times at 25 ms, about ten seconds, and idles the main looper
        // each time. A reply the plugin already answered has an outcome, so for that reply the
        // loop does not run. The printed reply is the outcome, followed by the value when the
        // value is not null.
        System.out.println(method + " " + arguments + " -> " + host.call(method, arguments).await());
        printEvents();
    }

    /**
     * Idles the main looper first so that events posted to it reach the list. It then clears the
     * list, so each event is printed once.
     */
    private void printEvents() {
        Host.idle();
        for (Object event : host.events) {
            System.out.println("  event " + event);
        }
        host.events.clear();
    }

    /**
     * Runs as one Robolectric test, so every section shares one runtime. Each section prints a
     * heading, then its replies and events.
     */
    @Test
    public void main() throws Exception {
        // Xiaomi with both MiPush ids in meta-data; PushKitPluginTest expects init here to succeed
        // and emit a register result.
        start("Xiaomi", "MiPushAppId", "2882303761517000001", "MiPushAppKey", "5001700000001");
        call("is_available", null);
        call("init", null);
        // The same maker with no meta-data, to show init's reply when the MiPush ids are absent.
        start("Xiaomi");
        call("init", null);
        start("HUAWEI", "HMS_APP_ID", "104000001");
        call("init", null);
        // PushKitPluginTest expects OPPO_INIT_FAILED when com.heytap.mcs is not installed, even
        // with key and secret present, so the package is installed before init.
        start("OPPO", "OPPOPushAppKey", "oppo-key", "OPPOPushAppSecret", "oppo-secret");
        host.installPackage("com.heytap.mcs");
        call("init", null);
        start("vivo");
        host.installPackage("com.vivo.pushservice");
        // The first init passes no consent and the second passes privacyAgreed true, so both
        // replies print.
        call("init", null);
        call("init", Collections.singletonMap("privacyAgreed", true));
        start("Google");
        call("init", null);
        // Two hosts give two results; the next two calls show the replies for an empty list and
        // for a blank-only host.
        call("ping", Arrays.asList("127.0.0.1", "localhost"));
        call("ping", Collections.emptyList());
        call("ping", Collections.singletonList(" "));
        call("notificationStatus", null);
        // Not sent through call: this reply stays open until the permission result arrives, so
        // await would spin its full ten seconds. The result is fed in with the plugin's request
        // code, and the reply, completed during permissionResult, is printed afterwards.
        Host.Reply permission = host.call("requestNotificationPermission", null);
        host.permissionResult(Host.PERMISSION_REQUEST, Manifest.permission.POST_NOTIFICATIONS,
                PackageManager.PERMISSION_GRANTED);
        System.out.println("requestNotificationPermission, user allows -> " + permission);
        call("openNotificationSettings", null);
        // Takes the intent that openNotificationSettings started; PushKitPluginTest expects the
        // app notification settings action.
        System.out.println("  started " + shadowOf(host.app).getNextStartedActivity());
        // PushKitPluginTest expects notImplemented, not an error, for a method the plugin does not
        // handle.
        call("unknownMethod", null);

        System.out.println("\n== app opened from a notification");
        // Detached by hand because this section needs a launch intent other than the ACTION_MAIN
        // one that start passes.
        host.detach();
        // PushKitPluginTest expects launchPayload for such an intent to report source cold and
        // messageId 7001, with only orderId left among the extras.
        host = new Host("vivo").attach(new Intent("com.example.OPEN_ORDER")
                .putExtra("orderId", "42").putExtra("vivo_push_messageId", 7001L));
        host.listen();
        call("launchPayload", null);
        MiPushMessage tapped = message("mi-1001", "Your order shipped");
        // The same Xiaomi message arrives by onNewIntent twice; PushKitPluginTest expects a single
        // push.openNotification, because a click is claimed once per message.
        host.newIntent(new Intent().putExtra("key_message", tapped));
        host.newIntent(new Intent().putExtra("key_message", tapped));
        System.out.println("onNewIntent with a Xiaomi message, twice:");
        printEvents();

        System.out.println("\n== pushes through the Android components");
        // Built here but broadcast last of the three Xiaomi pushes; with setPassThrough(1),
        // PushDeliveryTest expects an event with messageType passThrough.
        MiPushMessage passThrough = message("mi-1002", "{\"coupon\":5}");
        passThrough.setPassThrough(1);
        host.broadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE)
                .putExtra("key_message", message("mi-1003", "arrived")));
        // A clicked Xiaomi broadcast also starts an activity that carries the message, and the
        // next line takes that intent and prints it.
        host.broadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE)
                .putExtra("key_message", message("mi-1004", "clicked")).putExtra("clicked", true));
        System.out.println("  Xiaomi tap opened " + shadowOf(host.app).getNextStartedActivity());
        host.broadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).putExtra("key_message", passThrough));
        HashMap<String, String> data = new HashMap<>();
        data.put("orderId", "43");
        // One started intent carries a data map and the other a token; PushDeliveryTest expects
        // push.receiveNotification with orderId, then hms.token.
        host.startService(PushHmsMessageService.class,
                new Intent(HmsMessageService.MESSAGING_EVENT).putExtra("data", data));
        host.startService(PushHmsMessageService.class,
                new Intent(HmsMessageService.MESSAGING_EVENT).putExtra("token", "hms-new-token"));
        // One vivo message is broadcast as arrived, then as clicked, then a registration id
        // follows; unlike Xiaomi, PushDeliveryTest expects the vivo click to start no activity.
        UPSNotificationMessage vivo = new UPSNotificationMessage();
        vivo.setMsgId(7002L);
        vivo.setTitle("vivo");
        vivo.setContent("Sale today");
        host.broadcast(new Intent(OpenClientPushMessageReceiver.RECEIVE).putExtra("message", vivo));
        host.broadcast(new Intent(OpenClientPushMessageReceiver.RECEIVE).putExtra("message", vivo).putExtra("clicked", true));
        host.broadcast(new Intent(OpenClientPushMessageReceiver.RECEIVE).putExtra("reg_id", "vivo-reg-id"));
        // broadcast and startService print nothing, so this prints every event of the section at
        // once.
        printEvents();
        // The wechat_kit section below uses only host.app.
        host.detach();

        System.out.println("\n== wechat_kit");
        // WechatCallbackActivity relaunches the app with this intent nested under wechat_extra and
        // then finishes, so the next started activity is that relaunch.
        Intent callback = new Intent("com.tencent.mm.callback").putExtra("errCode", 0);
        Robolectric.buildActivity(WechatCallbackActivity.class, callback).setup();
        Intent launched = shadowOf(host.app).getNextStartedActivity();
        System.out.println("WechatCallbackActivity started " + launched + " " + launched.getExtras());
        // The second extractCallback prints null, because the first call removes both wechat
        // extras from the intent.
        System.out.println("extractCallback -> " + WechatCallbackActivity.extractCallback(launched)
                + ", again -> " + WechatCallbackActivity.extractCallback(launched));
        // Files are placed where the provider URIs below resolve: files/ under getFilesDir and
        // cache/share/ under getCacheDir.
        Files.write(new File(host.app.getFilesDir(), "photo.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Files.write does not create parent directories, so share must exist before note.txt is
        // written.
        new File(host.app.getCacheDir(), "share").mkdirs();
        Files.write(new File(host.app.getCacheDir(), "share/note.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // Android creates the provider that the manifest declares on its first use.
        Robolectric.setupContentProvider(WechatFileProvider.class, Host.PROVIDER);
        for (String path : new String[]{"files/photo.png", "cache/share/note.txt"}) {
            readThroughProvider(Uri.parse("content://" + Host.PROVIDER + "/" + path));
        }
    }

    /**
     * Every message gets the title Shop; only the id and the content vary per call.
     */
    private static MiPushMessage message(String id, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId(id);
        message.setContent(content);
        message.setTitle("Shop");
        return message;
    }

    /**
     * Opens the content and queries the same URI. The cursor holds the display name in column 0
     * and the size in column 1, and moveToFirst must run before either is read. The try block
     * closes both the stream and the cursor.
     */
    private void readThroughProvider(Uri uri) throws Exception {
        ContentResolver resolver = host.app.getContentResolver();
        try (InputStream input = resolver.openInputStream(uri);
             Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            System.out.println(uri + ": " + resolver.getType(uri) + ", name " + cursor.getString(0)
                    + ", size " + cursor.getLong(1) + ", bytes " + Arrays.toString(input.readAllBytes()));
        }
    }
}
