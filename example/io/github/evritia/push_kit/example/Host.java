/*
 * The host's part around PushKitPlugin, as the Flutter engine plays it: the app's manifest
 * meta-data and launcher activity, the engine and activity bindings, calls on "push_kit/methods",
 * a listener on "push_kit/events", and the activity's permission results and new intents.
 */
package io.github.evritia.push_kit.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import io.github.evritia.push_kit.PushKitPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import n5.c_2;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import t5.a_2;
import x5.Messenger;
import x5.o_2;
import x5.q;
import x5.u_2;
import x5.v_2;

public final class Host {

    /** WechatFileProvider's authority in src/main/AndroidManifest.xml. */
    public static final String PROVIDER = "io.github.evritia.push_kit.wechat_kit.provider";
    /** The request code that PushKitPlugin passes to requestPermissions. */
    public static final int PERMISSION_REQUEST = 0x1FBF;

    public final Application app = RuntimeEnvironment.getApplication();
    public final Messenger messenger = new Messenger();
    public final PushKitPlugin plugin = new PushKitPlugin();
    public final List<Object> events = new ArrayList<>();
    public a_2 engine;
    public c_2 activityBinding;

    /** A device of this maker, with the app's manifest meta-data given as name, value pairs. */
    public Host(String manufacturer, String... metaData) {
        // A fresh app process: the plugin's process-wide state starts empty.
        for (String field : new String[]{"INSTANCES", "INITIALIZED_VENDORS", "ORPHAN_EVENTS", "CLAIMED_CLICKS"}) {
            Object value = ReflectionHelpers.getStaticField(PushKitPlugin.class, field);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            else ((Collection<?>) value).clear();
        }
        ShadowBuild.setManufacturer(manufacturer);
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        Bundle bundle = new Bundle();
        for (int index = 0; index + 1 < metaData.length; index += 2) {
            bundle.putString(metaData[index], metaData[index + 1]);
        }
        info.applicationInfo.metaData = bundle;
        ComponentName launcher = new ComponentName(app, MainActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** The engine loads the plugin, then the activity starts with this intent. */
    public Host attach(Intent launchIntent) {
        engine = new a_2(app, messenger);
        plugin.onAttachedToEngine(engine);
        MainActivity activity =
                Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
        activityBinding = new c_2(activity);
        plugin.onAttachedToActivity(activityBinding);
        return this;
    }

    public void listen() {
        messenger.streamHandlers.get("push_kit/events").onListen(null, events::add);
        idle();
    }

    public Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        messenger.methodHandlers.get("push_kit/methods").onMethodCall(new o_2(method, arguments), reply);
        idle();
        return reply;
    }

    public void permissionResult(int requestCode, String permission, int grant) {
        for (v_2 listener : new ArrayList<>(activityBinding.c)) {
            listener.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{grant});
        }
        idle();
    }

    public void newIntent(Intent intent) {
        for (u_2 listener : new ArrayList<>(activityBinding.e)) {
            listener.onNewIntent(intent);
        }
        idle();
    }

    /** A package on the device, such as a maker's push service. */
    public void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A push broadcast to this app, delivered to the receivers its manifest declares. */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle();
    }

    /** An intent started at a service, delivered as Android delivers a started intent. */
    public void startService(Class<? extends Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        idle();
    }

    public void detach() {
        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(engine);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reply; await lets the plugin's worker threads finish and post to the main looper. */
    public static final class Reply implements q {
        public volatile String outcome;
        public Object value;

        @Override
        public void a(Object result) {
            value = result;
            outcome = "success";
        }

        @Override
        public void b() {
            outcome = "notImplemented";
        }

        @Override
        public void c(String code, String message, Object details) {
            value = message;
            outcome = code;
        }

        public Reply await() throws InterruptedException {
            for (int tries = 0; outcome == null && tries < 400; tries++) {
                Thread.sleep(25L);
                idle();
            }
            return this;
        }

        @Override
        public String toString() {
            return outcome + (value == null ? "" : " " + value);
        }
    }
}
