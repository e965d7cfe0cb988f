/*
 * Bridges the Xiaomi, Huawei, OPPO and vivo push SDKs to the host app. onMethodCall takes calls
 * from the methods channel and sends each to a handler: one sets up the SDK picked from
 * Build.MANUFACTURER, others report or request notification permission, open settings, run ping
 * probes on a two-thread worker pool, or hand over the payload of the notification intent that
 * opened the activity. Push events from SDK callbacks and the static emit go to every registered
 * instance and are posted to the main thread. With no instance registered they wait in a shared
 * bounded orphan queue, and with no listener in a per-instance queue until onListen flushes them.
 * Every reply goes through PendingResult, which completes at most once on the main looper; replies
 * still open when the engine detaches are failed.
 */
package io.github.evritia.push_kit;

import N3.Y6;

import Z.n_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.xiaomi.mipush.sdk.MiPushMessage;

import e1.h_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import n5.c_2;

import u5.a_2;

import x5.g_2;
import x5.i;
import x5.j_2;
import x5.o_2;
import x5.p_2;
import x5.q;
import x5.r_2;
import x5.u_2;
import x5.v_2;

public final class PushKitPlugin
        implements t5.b_2, a_2, p_2, i, v_2, u_2 {
    static final String TAG = "PushKit";

    /**
     * Every event delivery and every method reply is posted through this handler so it runs on the
     * main looper.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Object INSTANCES_LOCK = new Object();
    /**
     * Holds the instances that emit delivers to. Keys are weak, so an instance kept only by this
     * map can be collected. Guarded by INSTANCES_LOCK, which also guards ORPHAN_EVENTS.
     */
    private static final Map<PushKitPlugin, Boolean> INSTANCES = new WeakHashMap<>();
    /**
     * Entries look like "mi:com.example.app", a vendor plus the package name. The set is static,
     * so a vendor set up by one plugin instance counts as set up for later instances in the same
     * process.
     */
    private static final Set<String> INITIALIZED_VENDORS =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Holds events emitted while no instance is registered. Capped at MAX_PENDING_EVENTS by
     * enqueueBounded, and moved into an instance's own queue by onListen.
     */
    private static final ArrayDeque<Map<String, Object>> ORPHAN_EVENTS = new ArrayDeque<>();

    private static final Object CLICK_LOCK = new Object();
    /**
     * Maps a click key to the time it was claimed. Insertion order lets the trim loop in
     * claimClick drop the oldest keys first.
     */
    private static final Map<String, Long> CLAIMED_CLICKS = new LinkedHashMap<>();
    /**
     * Finds the round-trip summary in ping output, the "= a/b/c" that follows the min/avg/max
     * label. For "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" the groups are 10.1, 12.3 and
     * 15.0. A comma decimal separator is accepted as well.
     */
    private static final Pattern RTT_PATTERN = Pattern.compile(
            "=\\s*([0-9]+(?:[.,][0-9]+)?)\\s*/\\s*([0-9]+(?:[.,][0-9]+)?)\\s*/\\s*([0-9]+(?:[.,][0-9]+)?)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches one integer or decimal number, with a dot or a comma as the separator. Used to pull
     * the numbers out of the packet summary line.
     */
    private static final Pattern NUMBER_PATTERN =
            Pattern.compile("[0-9]+(?:[.,][0-9]+)?");

    private static final String METHODS_CHANNEL = "push_kit/methods";
    private static final String EVENTS_CHANNEL = "push_kit/events";

    private static final String VIVO_MESSAGE_ID = "vivo_push_messageId";
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult ignores any callback
     * that carries a different code.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST = 0x1FBF;
    /**
     * A stored flag showing the permission dialog was asked for once. It lets permissionStatus
     * tell "notDetermined" apart from "denied" on API 33 and above.
     */
    private static final String PERMISSION_REQUESTED = "post_notifications_requested";
    private static final String POST_NOTIFICATIONS_PERMISSION =
            "android.permission.POST_NOTIFICATIONS";
    /**
     * ping rejects a list longer than this before any probe starts.
     */
    private static final int MAX_PING_HOSTS = 64;
    /**
     * How long one probe may run before doPing kills it and reports a timeout.
     */
    private static final long PING_TIMEOUT_SECONDS = 5L;
    private static final String PERMISSION_PREFS = "push_kit.preferences";

    /**
     * claimClick trims CLAIMED_CLICKS back to this many keys after every accepted claim.
     */
    private static final int MAX_CLAIMED_CLICKS = 32;

    /**
     * Replies not yet completed. onMethodCall adds each reply, PendingResult.finish removes it,
     * and onDetachedFromEngine fails whatever is left.
     */
    private final Set<PendingResult> pendingResults =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Per-instance buffer for events that arrive while eventSink is null. Guarded by its own
     * monitor and capped at MAX_PENDING_EVENTS.
     */
    private final ArrayDeque<Map<String, Object>> pendingEvents =
            new ArrayDeque<>();

    /**
     * claimClick rejects a repeat of a key while the gap is at most this long. A repeat exactly 10
     * 000 ms later is still rejected.
     */
    private static final long CLICK_DEDUPE_WINDOW_MILLIS = 10_000L;

    private static final int MAX_PENDING_EVENTS = 32;
    /**
     * Set when an activity attaches and cleared when it detaches. Requesting the permission and
     * checking the rationale both need it.
     */
    private volatile Activity activity;
    /**
     * Per-instance init flag. The init methods also consult INITIALIZED_VENDORS, so a vendor set
     * up by another instance is not set up twice.
     */
    private boolean vivoInitialized;
    private volatile Context context;

    private u5.b_2 activityBinding;

    /**
     * Set by onListen and cleared by onCancel and on engine detach. While it is null,
     * dispatchEvent buffers events.
     */
    private volatile g_2 eventSink;

    private j_2 events;

    private r_2 methods;

    private ExecutorService executor;

    /**
     * Payload of the last generic notification intent. takeLaunchPayload returns it and clears it,
     * so it is handed out once.
     */
    private volatile Map<String, Object> pendingLaunchPayload;

    /**
     * Reply of the one permission request in flight. While it is non-null, requestPermission
     * refuses a second request.
     */
    private PendingResult permissionResult;
    private boolean miInitialized;
    private boolean oppoInitialized;
    /**
     * Brand captured for the request in flight. onRequestPermissionsResult uses it to decide
     * whether to ask OPPO for its notification switch.
     */
    private volatile String permissionRequestBrand;
    /**
     * True from engine attach until engine detach. Dispatch, onListen, runAsync and onMethodCall
     * all check it.
     */
    private boolean attached;

    /**
     * Returns null when the intent carries nothing that looks like a notification: no usable
     * extras, no data URI, no vivo message id, and an action that is blank, MAIN or VIEW.
     * Otherwise it returns vendor, source, the optional uri, messageId and action, plus extras. An
     * extra is kept only if it is a String, Number or Boolean and its key is not a system key. For
     * example, action "com.example.OPEN" with extra id=5 gives {vendor, source, action,
     * extras:{id:5}}.
     */
    private Map<String, Object> buildLaunchPayload(Intent intent, boolean warmLaunch) {
        HashMap<String, Object> extras = new HashMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (isSystemIntentKey(key)) {
                    continue;
                }
                Object value = bundleValue(bundle, key);
                if (value instanceof String
                        || value instanceof Number
                        || value instanceof Boolean) {
                    extras.put(key, value);
                }
            }
        }
        // Runs after the bundle loop. The URI collectors skip keys already present, so a bundle
        // extra wins over a URI parameter with the same name.
        collectUriParameters(intent.getData(), extras);
        String uri = intent.getDataString();
        // A value of 0 stands for "absent", because 0 is the default returned when the extra is
        // missing.
        long messageId = intent.getLongExtra(VIVO_MESSAGE_ID, 0L);
        String action = intent.getAction();
        // Any action other than MAIN or VIEW counts as evidence of a notification tap.
        boolean hasNotificationIntent = !isBlank(action)
                && !Intent.ACTION_MAIN.equals(action)
                && !Intent.ACTION_VIEW.equals(action);

        if (extras.isEmpty()
                && isBlank(uri)
                && messageId == 0L
                && !hasNotificationIntent) {
            return null;
        }

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("vendor", vendorChannel(Build.MANUFACTURER));
        // Launch intents handled in onAttachedToActivity pass false and are marked "cold". Intents
        // delivered through onNewIntent pass true and are marked "warm".
        payload.put("source", warmLaunch ? "warm" : "cold");
        if (!isBlank(uri)) {
            payload.put("uri", uri);
        }
        if (messageId != 0L) {
            payload.put("messageId", messageId);
        }
        if (hasNotificationIntent) {
            payload.put("action", action);
        }
        payload.put("extras", extras);
        return payload;
    }

    /**
     * The single place where untyped Bundle values are read, used for both intent extras and
     * manifest metadata.
     */
    private static Object bundleValue(Bundle bundle, String key) {

        return bundle.get(key);
    }

    private void cancelPermissionRequest(String reason) {
        // The field is cleared before the reply fails. A late onRequestPermissionsResult then
        // finds it null and returns false instead of answering a reply that has already completed.
        PendingResult pending = permissionResult;
        permissionResult = null;
        if (pending != null) {
            pending.error("ACTIVITY_DETACHED", reason, null);
        }
    }

    private void checkPermission(PendingResult result) {
        if (context == null) {
            result.error("PLUGIN_UNAVAILABLE",
                    "Application context is unavailable", null);
            return;
        }
        result.success(permissionStatus());
    }

    /**
     * Returns true if the caller should report this click, and false if the same key was claimed
     * within the last 10 s. A message with neither an id nor content gives a null key and is
     * always accepted. For example, a claim at t=0 is accepted, a repeat at t=4 000 is rejected,
     * and one at t=12 000 is accepted and its time refreshed.
     */
    public static boolean claimClick(MiPushMessage message) {
        String key = clickId(message);
        if (key == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        synchronized (CLICK_LOCK) {
            Long previous = CLAIMED_CLICKS.get(key);
            if (previous != null && now - previous <= CLICK_DEDUPE_WINDOW_MILLIS) {
                return false;
            }
            CLAIMED_CLICKS.put(key, now);
            // After the new key is stored, the oldest keys are dropped until at most
            // MAX_CLAIMED_CLICKS remain.
            Iterator<String> iterator = CLAIMED_CLICKS.keySet().iterator();
            while (CLAIMED_CLICKS.size() > MAX_CLAIMED_CLICKS && iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
        return true;
    }

    /**
     * The trimmed message id is the key when present, so " abc " becomes "abc". Otherwise the key
     * is "content:" plus the content's hash code. Blank content gives null.
     */
    private static String clickId(MiPushMessage message) {
        if (message == null) {
            return null;
        }
        String messageId = message.getMessageId();
        if (!isBlank(messageId)) {
            return messageId.trim();
        }
        String content = message.getContent();
        if (isBlank(content)) {
            return null;
        }

        return "content:" + content.hashCode();
    }

    // Parses typed extras of an intent: URI, e.g. "S.key=value;i.count=3;end".
    private void collectIntentUriParameters(String queryText, Map<String, Object> output) {
        String[] components = queryText.split(";");
        for (String component : components) {
            // A usable component needs at least three characters with '.' at index 1, so its first
            // character is a type prefix. "end" and pieces such as "component=com.x/.Y", whose
            // first '.' is further along, are skipped.
            if (component.length() < 3
                    || "end".equals(component)
                    || component.indexOf('.') != 1) {
                continue;
            }
            char type = component.charAt(0);
            if (type != 'S' && type != 'i' && type != 'l'
                    && type != 'b' && type != 'f' && type != 'd') {
                continue;
            }
            String body = component.substring(2);
            int separator = body.indexOf('=');
            // A separator at index 0 means an empty key, and -1 means there is no '='. Both are
            // skipped.
            if (separator <= 0) {
                continue;
            }
            String key = body.substring(0, separator);
            // System keys are dropped, and the first value seen for a key wins, including values
            // already taken from the bundle.
            if (isSystemIntentKey(key) || output.containsKey(key)) {
                continue;
            }
            // Uri.decode undoes percent-encoding, so "a%20b" becomes "a b".
            String value = Uri.decode(body.substring(separator + 1));
            // "i" and "l" fall back to the raw text when parsing fails. "b" uses parseBoolean, so
            // any text other than "true" in any case becomes false. "f", "d" and "S" are kept as
            // text.
            switch (type) {
                case 'i':
                    try {
                        output.put(key, Integer.parseInt(value));
                    } catch (NumberFormatException unused) {
                        output.put(key, value);
                    }
                    break;
                case 'l':
                    try {
                        output.put(key, Long.parseLong(value));
                    } catch (NumberFormatException unused) {
                        output.put(key, value);
                    }
                    break;
                case 'b':
                    output.put(key, Boolean.parseBoolean(value));
                    break;
                case 'f':
                case 'd':
                case 'S':
                default:
                    output.put(key, value);
                    break;
            }
        }
    }

    /**
     * A URI that contains "#Intent;" is read only through its typed fragment, and its query
     * parameters are ignored. An opaque URI such as "mailto:" has no query. Any other URI adds its
     * query parameters, skipping system keys, keys already present and blank values.
     */
    private void collectUriParameters(Uri uri, Map<String, Object> output) {
        if (uri == null) {
            return;
        }
        String encoded = uri.toString();
        int intentSyntax = encoded.indexOf("#Intent;");
        if (intentSyntax >= 0) {
            collectIntentUriParameters(
                    encoded.substring(intentSyntax + "#Intent;".length()), output);
            return;
        }
        if (uri.isOpaque()) {
            return;
        }

        for (String name : uri.getQueryParameterNames()) {
            if (!isSystemIntentKey(name) && !output.containsKey(name)) {
                String value = uri.getQueryParameter(name);
                if (!isBlank(value)) {
                    output.put(name, value);
                }
            }
        }
    }

    /**
     * The comma is swapped for a dot because both patterns accept either separator. "12,5" parses
     * as 12.5.
     */
    private double decimal(String value) {

        return Double.parseDouble(value.replace(',', '.'));
    }

    /**
     * Called only after waitForProcess gives up. The finally block in doPing still calls destroy
     * afterwards.
     */
    private void destroyProcess(Process process) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            h_2.x(process);
        } else {
            process.destroy();
        }
    }

    /**
     * Whether the instance is attached is checked when the posted task runs, not when it is
     * posted, so a detach in between drops the event. With no sink the event is buffered, and if
     * the sink throws the failure is logged rather than passed on to emit.
     */
    private void dispatchEvent(Map<String, Object> event) {
        MAIN_HANDLER.post(() -> {
            if (!attached) {
                return;
            }

            g_2 sink = eventSink;
            if (sink == null) {
                synchronized (pendingEvents) {
                    enqueueBounded(pendingEvents, event);
                }
                return;
            }
            try {
                sink.a(event);
            } catch (RuntimeException exception) {
                Log.w(TAG, "Unable to deliver push event", exception);
            }
        });
    }

    /**
     * Sends three probes with a one-second wait each and numeric output, then waits up to
     * PING_TIMEOUT_SECONDS for the process to exit before reading its output. The result is
     * {request:{query,timeout,retry,version}, response:{status, result:stats}}. Status is
     * "success" when parsing succeeds. Any failure, whether a start error, a timeout or an
     * unparsable summary, gives "timeout" with zeroed round-trip times and 100% loss.
     */
    private Map<String, Object> doPing(String query) {
        Map<String, Object> request = map(
                "query", query,
                "timeout", "1",
                "retry", "3",
                "version", "v4");
        HashMap<String, Object> response = new HashMap<>();
        HashMap<String, Object> stats = new HashMap<>();
        Process process = null;
        try {
            // redirectErrorStream merges stderr into stdout, so the one reader below sees error
            // text as well and the parser can fail on it.
            process = new ProcessBuilder(
                    "/system/bin/ping", "-n", "-W", "1", "-c", "3", query)
                    .redirectErrorStream(true)
                    .start();
            // Output is read only once the process has exited within the limit; a timeout goes
            // straight to the failure branch.
            if (!waitForProcess(process, PING_TIMEOUT_SECONDS * 1_000L)) {
                destroyProcess(process);
                throw new IOException("ping timed out");
            }
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(),
                            StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            parsePingOutput(output.toString(), stats);
            response.put("status", "success");
        } catch (Exception exception) {
            // Restores the interrupt flag that Thread.sleep cleared, so the interrupt from
            // executor shutdownNow in onDetachedFromEngine is not lost.
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.d(TAG, "ping failed for " + query + ": " + exception.getMessage());
            stats.put("avgRtt", 0);
            stats.put("minRtt", 0);
            stats.put("maxRtt", 0);
            stats.put("pctTransmitted", "3");
            stats.put("pctReceived", "0");
            stats.put("pctLoss", "100%");
            response.put("status", "timeout");
        } finally {
            // The process is destroyed and both streams closed on every path, including success,
            // so no child process or pipe outlives the call.
            if (process != null) {
                process.destroy();
                try {
                    process.getInputStream().close();
                } catch (IOException ignored) {
                }
                try {
                    process.getErrorStream().close();
                } catch (IOException ignored) {
                }
            }
        }
        response.put("result", stats);
        return map("request", request, "response", response);
    }

    /**
     * Static, so SDK callbacks can report events without a plugin instance. A null name becomes ""
     * and the data is passed through sanitizeMap. The instance set is copied under the lock and
     * dispatched outside it. With no instance registered, the event is kept in ORPHAN_EVENTS for
     * the next onListen. Every instance receives the same event map.
     */
    public static void emit(String name, Map<String, Object> data) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("name", name == null ? "" : name);
        event.put("data", sanitizeMap(data));
        ArrayList<PushKitPlugin> instances;
        synchronized (INSTANCES_LOCK) {
            instances = new ArrayList<>(INSTANCES.keySet());
            if (instances.isEmpty()) {
                enqueueBounded(ORPHAN_EVENTS, event);
            }
        }
        for (PushKitPlugin instance : instances) {
            instance.dispatchEvent(event);
        }
    }

    /**
     * Drops from the head until there is room. With 32 queued, adding a 33rd removes the oldest,
     * so the size stays 32.
     */
    private static void enqueueBounded(
            ArrayDeque<Map<String, Object>> queue,
            Map<String, Object> event) {
        while (queue.size() >= MAX_PENDING_EVENTS) {
            queue.removeFirst();
        }
        queue.addLast(event);
    }

    /**
     * Reads the Xiaomi message stored under "key_message". On API 33 and above the read goes
     * through renderer.e_2.f, and below that through getSerializableExtra. A read error is logged
     * and gives null, so handleLaunchIntent falls back to the generic payload path.
     */
    private MiPushMessage extractMiPushMessage(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            Object value;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                value = io.flutter.embedding.engine.renderer.e_2.f(intent);
            } else {

                value = intent.getSerializableExtra("key_message");
            }
            return value instanceof MiPushMessage ? (MiPushMessage) value : null;
        } catch (Exception exception) {
            Log.w(TAG, "Unable to read the Xiaomi launch message", exception);
            return null;
        }
    }

    /**
     * Drains the buffer in order on the main thread. If the sink throws, draining stops. The event
     * that threw has already been removed, and the rest stay queued for a later flush.
     */
    private void flushPendingEvents() {
        MAIN_HANDLER.post(() -> {
            g_2 sink = eventSink;
            if (!attached || sink == null) {
                return;
            }
            while (true) {
                Map<String, Object> event;
                synchronized (pendingEvents) {
                    event = pendingEvents.pollFirst();
                }
                if (event == null) {
                    break;
                }
                try {
                    sink.a(event);
                } catch (RuntimeException exception) {
                    Log.w(TAG, "Unable to deliver buffered push event", exception);
                    break;
                }
            }
        });
    }

    private void handleLaunchIntent(Intent intent, boolean warmLaunch) {
        // Skips intents relaunched from the recents list, so an old notification tap is not
        // reported again when the app is reopened that way.
        if (intent == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }

        MiPushMessage miMessage = extractMiPushMessage(intent);
        if (miMessage != null) {
            // Removing the extra means that re-handling the same activity intent, as happens on
            // reattachment after a configuration change, no longer finds the message. claimClick
            // also drops repeats of the same message within 10 s.
            intent.removeExtra("key_message");
            if (claimClick(miMessage)) {
                // Xiaomi taps are emitted at once, cold or warm, and are never stored as
                // pendingLaunchPayload.
                emit("push.openNotification", miPushData(miMessage));
            }
            return;
        }

        Map<String, Object> payload = buildLaunchPayload(intent, warmLaunch);
        if (payload == null) {
            return;
        }
        // Generic payloads are always stored for the "launchPayload" call. Only warm ones are also
        // emitted, because at cold start the listener may not exist yet.
        pendingLaunchPayload = payload;
        if (warmLaunch) {
            emit("push.openNotification", payload);
        }
    }

    /**
     * Looks in three places in order: the AGConnect "client/app_id" entry, the HMS_APP_ID manifest
     * metadata, then the legacy Huawei appid metadata. NoClassDefFoundError is caught so that an
     * app without the AGConnect classes still reaches the metadata lookups. If all three are blank
     * it throws.
     */
    private String huaweiAppId(Context context) throws Exception {
        String appId = null;
        try {
            appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
        } catch (Exception | NoClassDefFoundError ignored) {
        }
        if (isBlank(appId)) {
            appId = metadata("HMS_APP_ID", context);
        }
        if (isBlank(appId)) {
            appId = legacyHuaweiAppId(context);
        }
        if (isBlank(appId)) {
            throw new IllegalStateException("HMS_APP_ID is not configured");
        }
        return appId.trim();
    }

    private void initHuawei(PendingResult result) {
        // The context is captured before the task is queued, because engine detach sets the field
        // to null while a task may still be waiting on the worker.
        Context context = this.context;
        runAsync(result, "HUAWEI_TOKEN_FAILED", () -> {
            String defaultAppId = huaweiAppId(context);
            // Runs on the worker pool through runAsync. The reply is a null success once getToken
            // returns. A non-blank token is also emitted as "hms.token".
            String token = HmsInstanceId.getInstance(context).getToken(defaultAppId, "HCM");
            if (!isBlank(token)) {
                emit("hms.token", map("token", token, "method", "gettoken"));
            }
            return null;
        });
    }

    /**
     * Returns early if this instance or another one in the process already set up Xiaomi for this
     * package. Missing metadata or an error from the SDK call fails the reply with
     * MIPUSH_INIT_FAILED.
     */
    private void initMi(PendingResult result) {
        if (miInitialized || vendorInitialized("mi")) {
            miInitialized = true;
            result.success(null);
            return;
        }
        try {
            String appId = requiredMetadata("MiPushAppId");
            String appKey = requiredMetadata("MiPushAppKey");
            a5.j_2.q(context, appId, appKey);

            markVendorInitialized("mi");
            miInitialized = true;
            result.success(null);
        } catch (Exception exception) {
            result.error("MIPUSH_INIT_FAILED", messageFor(exception), null);
        }
    }

    private void initOppo(PendingResult result) {
        if (oppoInitialized || vendorInitialized("oppo")) {
            oppoInitialized = true;
            result.success(null);
            return;
        }
        try {
            // Both metadata values are checked, and device support too, before init or register
            // runs, so a misconfiguration fails without partially setting up the SDK.
            Context applicationContext = context;
            String appKey = requiredMetadata("OPPOPushAppKey");
            String appSecret = requiredMetadata("OPPOPushAppSecret");
            if (!HeytapPushManager.isSupportPush(applicationContext)) {
                throw new IllegalStateException("OPPO push is not supported on this device");
            }
            HeytapPushManager.init(applicationContext, true);
            // register reports back through onRegister. The reply succeeds once register returns,
            // and the registration id reaches the app later as the
            // "oppopush.receiveRegisterResult" event.
            HeytapPushManager.register(applicationContext, appKey, appSecret,
                    new ICallBackResultService() {
                        @Override
                        public void onRegister(int code, String registrationId,
                                               String extra, String reserved) {
                            // Code 0 with a blank id is ignored silently. A non-zero code is only
                            // logged.
                            if (code == 0 && !isBlank(registrationId)) {
                                emit("oppopush.receiveRegisterResult",
                                        map("regId", registrationId));
                            } else if (code != 0) {
                                Log.w(TAG, "OPPO registration failed: " + code);
                            }
                        }

                        @Override
                        public void onUnRegister(int code, String extra, String reserved) {
                        }

                        @Override
                        public void onSetPushTime(int code, String reserved) {
                        }

                        @Override
                        public void onError(int code, String message,
                                            String extra, String reserved) {
                            Log.w(TAG, "OPPO push error " + code + ": " + message);
                        }

                        @Override
                        public void onGetPushStatus(int code, int status) {
                        }

                        @Override
                        public void onGetNotificationStatus(int code, int status) {
                        }
                    });
            markVendorInitialized("oppo");
            oppoInitialized = true;
            result.success(null);
        } catch (Exception exception) {
            result.error("OPPO_INIT_FAILED", messageFor(exception), null);
        }
    }

    /**
     * The vendor comes from the device manufacturer and not from the arguments. Manufacturers that
     * vendorChannel does not recognise get a null success with nothing set up.
     */
    private void initPush(Object arguments, PendingResult result) {
        switch (vendorChannel(Build.MANUFACTURER)) {
            case "xiaomi":
                initMi(result);
                break;
            case "huawei":
                initHuawei(result);
                break;
            case "oppo":
                initOppo(result);
                break;
            case "vivo":
                initVivo(arguments, result);
                break;
            default:
                result.success(null);
        }
    }

    private void initVivo(
            Object arguments,
            PendingResult result) {
        // Consent is checked only when vivo has not been set up yet, so later init calls succeed
        // whatever they pass.
        if (vivoInitialized || vendorInitialized("vivo")) {
            vivoInitialized = true;
            result.success(null);
            return;
        }
        boolean agreed = privacyWasAccepted(arguments);
        if (!agreed) {
            result.error("VIVO_PRIVACY_REQUIRED",
                    "Pass a true privacy consent flag to init before initializing Vivo Push",
                    null);
            return;
        }
        try {
            PushClient client = PushClient.getInstance(context);
            if (!client.isSupport()) {
                throw new IllegalStateException("vivo push is not supported on this device");
            }
            client.initialize(new PushConfig.Builder()
                    .agreePrivacyStatement(agreed)
                    .build());
            // The regId query starts only after turnOnPush reports state 0. The id comes back as
            // the "vivopush.receiveRegisterResult" event, after the reply has already succeeded.
            client.turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state != 0) {
                        Log.w(TAG, "vivo turnOnPush failed: " + state);
                        return;
                    }
                    client.getRegId(new IPushQueryActionListener() {
                        @Override
                        public void onSuccess(String regId) {
                            if (!isBlank(regId)) {
                                emit("vivopush.receiveRegisterResult", map("regId", regId));
                            }
                        }

                        @Override
                        public void onFail(Integer code) {
                            Log.w(TAG, "vivo getRegId failed: " + code);
                        }
                    });
                }
            });
            markVendorInitialized("vivo");
            vivoInitialized = true;
            result.success(null);
        } catch (Exception exception) {
            result.error("VIVO_INIT_FAILED", messageFor(exception), null);
        }
    }

    /**
     * Whole numbers lose their fraction and other values get two decimals with a dot. "3" and
     * "3.0" give "3", and "66,7" gives "66.70". Locale.US keeps the separator a dot whatever the
     * device locale.
     */
    private String integerText(String value) {
        double number = decimal(value);
        if (number == Math.rint(number)) {
            return Long.toString((long) number);
        }
        return String.format(Locale.US, "%.2f", number);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private boolean isHeytapVendor(String brand) {
        return "oppo".equals(vendorChannel(brand));
    }

    /**
     * Blank keys count as system keys. The prefixes cover framework keys and the vendor SDK keys.
     * The vivo message id key is excluded because buildLaunchPayload reports it separately as
     * messageId.
     */
    private boolean isSystemIntentKey(String key) {
        if (isBlank(key)) {
            return true;
        }
        return key.startsWith("android.")
                || key.startsWith("com.android.")
                || key.startsWith("com.huawei.")
                || key.startsWith("com.coloros.")
                || key.startsWith("com.heytap.")
                || key.startsWith("com.oppo.")
                || key.startsWith("com.vivo.")
                || key.startsWith("com.xiaomi.")
                || VIVO_MESSAGE_ID.equals(key);
    }

    /**
     * Accepts the value either raw or in the form "appid=123". The prefix is searched without
     * regard to case, and everything up to and including it is dropped, so "AppID=123" gives
     * "123".
     */
    private String legacyHuaweiAppId(Context context) throws Exception {
        String metadata = metadata("com.huawei.hms.client.appid", context);
        if (isBlank(metadata)) {
            return null;
        }

        String value = metadata.trim();
        String prefix = "appid=";
        int prefixIndex = value.toLowerCase(Locale.ROOT).indexOf(prefix);
        if (prefixIndex >= 0) {
            value = value.substring(prefixIndex + prefix.length()).trim();
        }
        return value;
    }

    /**
     * Builds a map from alternating key and value arguments, turning keys into strings with
     * String.valueOf. A trailing key without a value is dropped, so map("a",1,"b") gives {a=1}. A
     * repeated key keeps its last value.
     */
    public static Map<String, Object> map(Object... values) {
        HashMap<String, Object> result = new HashMap<>();
        for (int index = 0; index + 1 < values.length; index += 2) {
            result.put(String.valueOf(values[index]), values[index + 1]);
        }
        return result;
    }

    /**
     * The flag is persisted so that after the dialog has been shown once, permissionStatus reports
     * "denied" rather than "notDetermined" while the permission stays ungranted.
     */
    private void markPermissionRequested() {
        Context context = this.context;
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PERMISSION_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PERMISSION_REQUESTED, true)
                .apply();
    }

    private void markVendorInitialized(String vendor) {
        Context context = this.context;
        if (context != null) {
            INITIALIZED_VENDORS.add(vendor + ':' + context.getPackageName());
        }
    }

    /**
     * Falls back to the exception's simple class name when the message is null or blank.
     */
    private static String messageFor(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.trim().isEmpty()
                ? exception.getClass().getSimpleName()
                : message;
    }

    /**
     * Returns null when the key is absent. String values are trimmed. Integer values are treated
     * as string resource ids, and a failed lookup throws IllegalStateException with the cause
     * attached. Any other type goes through String.valueOf. A null context throws before the
     * package manager is touched.
     */
    private String metadata(String name, Context context) throws Exception {
        if (context == null) {
            throw new IllegalStateException("Application context is unavailable");
        }
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (info.metaData == null || !info.metaData.containsKey(name)) {
            return null;
        }
        Object value = bundleValue(info.metaData, name);
        if (value instanceof String) {
            return ((String) value).trim();
        }
        if (value instanceof Integer) {
            try {
                return context.getResources().getString((Integer) value).trim();
            } catch (Exception exception) {
                throw new IllegalStateException("Unable to resolve metadata resource " + name, exception);
            }
        }
        return String.valueOf(value).trim();
    }

    /**
     * A null message gives an empty map. Fields the message leaves null are kept as null, and the
     * extra map is copied into a new HashMap.
     */
    public static Map<String, Object> miPushData(MiPushMessage message) {
        HashMap<String, Object> data = new HashMap<>();
        if (message == null) {
            return data;
        }
        data.put("content", message.getContent());
        data.put("messageId", message.getMessageId());
        data.put("passThrough", message.getPassThrough());
        data.put("messageType", message.getMessageType());
        data.put("title", message.getTitle());
        data.put("description", message.getDescription());
        data.put("alias", message.getAlias());
        data.put("topic", message.getTopic());
        data.put("notifyId", message.getNotifyId());
        data.put("userAccount", message.getUserAccount());
        if (message.getExtra() != null) {
            data.put("extra", new HashMap<>(message.getExtra()));
        }
        return data;
    }

    /**
     * permissionStatus and onRequestPermissionsResult use this with the runtime permission. A
     * granted permission with the app's notifications switched off therefore still reads as
     * denied.
     */
    private boolean notificationsEnabled() {
        Context context = this.context;
        return context != null && new n_2(context).a.areNotificationsEnabled();
    }

    private void openNotificationSettings(PendingResult result) {
        Context context = this.context;
        if (context == null) {
            result.error("PLUGIN_UNAVAILABLE", "Application context is unavailable", null);
            return;
        }
        try {
            Intent intent = new Intent();
            // From API 26 this opens the app's notification settings page, and below that the app
            // details page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            // NEW_TASK is needed because the intent is started from the application context, which
            // is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result.success(null);
        } catch (Exception exception) {
            result.error("SETTINGS_UNAVAILABLE", messageFor(exception), null);
        }
    }

    /**
     * Needs the round-trip summary first; ping output without it throws, and doPing turns that
     * into a "timeout" response. Then, among the lines that contain '%' and at least three
     * numbers, it takes the first one mentioning loss in English, German or French, or else the
     * last such line. "3 packets transmitted, 2 received, 33% packet loss, time 2003ms" gives "3",
     * "2" and "33%".
     */
    private void parsePingOutput(String output, Map<String, Object> result) throws IOException {
        Matcher rtt = RTT_PATTERN.matcher(output);
        if (!rtt.find()) {
            throw new IOException("ping RTT summary is unavailable");
        }
        result.put("minRtt", decimal(rtt.group(1)));
        result.put("avgRtt", decimal(rtt.group(2)));
        result.put("maxRtt", decimal(rtt.group(3)));

        List<String> packetValues = null;
        for (String line : output.split("\\r?\\n")) {
            if (line.indexOf('%') < 0) {
                continue;
            }
            Matcher numbers = NUMBER_PATTERN.matcher(line);
            ArrayList<String> values = new ArrayList<>();
            while (numbers.find()) {
                values.add(numbers.group());
            }
            if (values.size() < 3) {
                continue;
            }
            packetValues = values;
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.contains("loss")
                    || lower.contains("verlust")
                    || lower.contains("perte")) {
                break;
            }
        }
        if (packetValues == null) {
            throw new IOException("ping packet summary is malformed");
        }
        result.put("pctTransmitted", integerText(packetValues.get(0)));
        result.put("pctReceived", integerText(packetValues.get(1)));
        result.put("pctLoss", integerText(packetValues.get(2)) + '%');
    }

    /**
     * Returns -1 when the target is not in the array, which makes onRequestPermissionsResult
     * report "denied".
     */
    private static int permissionIndex(String[] permissions, String target) {
        for (int index = 0; index < permissions.length; index++) {
            if (target.equals(permissions[index])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Below API 33 there is no runtime permission, so only the notification switch decides. From
     * 33 on, a granted permission still depends on the switch. An ungranted one reads as denied if
     * a rationale should be shown or the dialog was asked for before, and as "notDetermined"
     * otherwise.
     */
    private String permissionStatus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return notificationsEnabled() ? "granted" : "denied";
        }
        if (Y6.a(context, POST_NOTIFICATIONS_PERMISSION)
                == PackageManager.PERMISSION_GRANTED) {
            return notificationsEnabled() ? "granted" : "denied";
        }
        Activity activity = this.activity;
        if (activity != null && activity.shouldShowRequestPermissionRationale(
                POST_NOTIFICATIONS_PERMISSION)) {
            return "denied";
        }
        return permissionWasRequested() ? "denied" : "notDetermined";
    }

    private boolean permissionWasRequested() {
        Context context = this.context;
        return context != null && context.getSharedPreferences(PERMISSION_PREFS, Context.MODE_PRIVATE)
                .getBoolean(PERMISSION_REQUESTED, false);
    }

    /**
     * The list is checked on the calling thread, and the first bad element fails the call. The
     * size check follows each add, so the 65th host triggers the error. Valid hosts are pinged one
     * after another on one worker thread, each for up to about 5 s.
     */
    private void ping(Object arguments, PendingResult pendingResult) {
        if (!(arguments instanceof List)) {
            pendingResult.error("INVALID_ARGUMENT", "ping expects a list of hosts", null);
            return;
        }
        ArrayList<String> hosts = new ArrayList<>();
        for (Object value : (List<?>) arguments) {
            if (!(value instanceof String) || isBlank((String) value)) {
                pendingResult.error("INVALID_ARGUMENT",
                        "ping hosts must be non-empty strings", null);
                return;
            }
            hosts.add(((String) value).trim());
            if (hosts.size() > MAX_PING_HOSTS) {
                pendingResult.error("INVALID_ARGUMENT",
                        "ping accepts at most " + MAX_PING_HOSTS + " hosts", null);
                return;
            }
        }
        runAsync(pendingResult, "PING_FAILED", () -> {
            ArrayList<Object> results = new ArrayList<>();
            for (String host : hosts) {
                results.add(doPing(host));
            }
            return results;
        });
    }

    /**
     * Accepts a bare Boolean, or a map holding "privacyAgreed" or else "agreePrivacyStatement".
     * "privacyAgreed" wins whenever the key exists, so
     * {"privacyAgreed":false,"agreePrivacyStatement":true} gives false. Only Boolean.TRUE counts
     * as consent.
     */
    private boolean privacyWasAccepted(Object arguments) {
        if (arguments instanceof Boolean) {
            return (Boolean) arguments;
        }
        if (arguments instanceof Map) {
            Map<?, ?> values = (Map<?, ?>) arguments;
            Object value = values.containsKey("privacyAgreed")
                    ? values.get("privacyAgreed")
                    : values.get("agreePrivacyStatement");
            return Boolean.TRUE.equals(value);
        }
        return false;
    }

    /**
     * Undoes both additions made in onAttachedToActivity. Each removal is tried on its own so that
     * one failure does not skip the other, and the binding is cleared either way.
     */
    private void removeActivityListener() {
        if (activityBinding == null) {
            return;
        }
        try {
            ((c_2) activityBinding).c.remove(this);
        } catch (Exception exception) {
            Log.w(TAG, "Unable to remove permission listener", exception);
        }
        try {
            ((c_2) activityBinding).e.remove(this);
        } catch (Exception exception) {
            Log.w(TAG, "Unable to remove new intent listener", exception);
        }
        activityBinding = null;
    }

    /**
     * Answers right away unless the status is "notDetermined", so a granted or denied permission
     * never shows the dialog again. The flag is stored and the reply parked before the dialog is
     * requested, so a later status check reads "denied" and the result callback finds its reply.
     * If requestPermissions throws, the parked reply and brand are rolled back, but the stored
     * flag stays set.
     */
    private void requestPermission(Object arguments, PendingResult result) {
        if (context == null) {
            result.error("PLUGIN_UNAVAILABLE", "Application context is unavailable", null);
            return;
        }
        String status = permissionStatus();
        if (!"notDetermined".equals(status)) {
            result.success(status);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            result.success(status);
            return;
        }
        Activity activity = this.activity;
        if (activity == null) {
            result.error("ACTIVITY_UNAVAILABLE",
                    "An attached Activity is required to request notification permission", null);
            return;
        }
        if (permissionResult != null) {
            result.error("PERMISSION_REQUEST_IN_PROGRESS",
                    "A notification permission request is already in progress", null);
            return;
        }
        String brand = resolveBrand(arguments);
        permissionRequestBrand = brand;
        markPermissionRequested();
        permissionResult = result;
        try {
            activity.requestPermissions(
                    new String[]{POST_NOTIFICATIONS_PERMISSION},
                    NOTIFICATION_PERMISSION_REQUEST);
        } catch (Exception exception) {
            permissionResult = null;
            permissionRequestBrand = null;
            result.error("PERMISSION_REQUEST_FAILED", messageFor(exception), null);
        }
    }

    /**
     * Only for OPPO-family brands, and only once this instance has set up OPPO. A failure is
     * logged and does not change the "granted" reply.
     */
    private void requestVendorNotificationSwitch(String brand) {
        if (!isHeytapVendor(brand) || !oppoInitialized) {
            return;
        }
        try {
            HeytapPushManager.requestNotificationPermission();
        } catch (Exception exception) {
            Log.w(TAG, "OPPO notification switch failed: " + messageFor(exception));
        }
    }

    /**
     * Turns a missing or blank value into an exception that names the key, which the init methods
     * pass on as the error message.
     */
    private String requiredMetadata(String name) throws Exception {
        String value = metadata(name, context);
        if (isBlank(value)) {
            throw new IllegalStateException(name + " is not configured");
        }
        return value.trim();
    }

    /**
     * Takes a string argument, or the "brand" entry of a map, and falls back to
     * Build.MANUFACTURER. The result is trimmed and lower-cased, so {"brand":" OnePlus "} gives
     * "oneplus", which isHeytapVendor maps to OPPO.
     */
    private String resolveBrand(Object arguments) {
        String brand = null;
        if (arguments instanceof String) {
            brand = (String) arguments;
        } else if (arguments instanceof Map) {
            Object value = ((Map<?, ?>) arguments).get("brand");
            if (value instanceof String) {
                brand = (String) value;
            }
        }
        if (isBlank(brand)) {
            brand = Build.MANUFACTURER;
        }
        return brand == null ? "" : brand.trim().toLowerCase(Locale.ROOT);
    }

    private void runAsync(PendingResult result, String code, Work work) {
        // A local copy is taken because engine detach sets the field to null and shuts the pool
        // down. A task refused by execute after a concurrent shutdown is caught below as
        // PLUGIN_UNAVAILABLE.
        final ExecutorService worker = executor;
        if (!attached || worker == null || worker.isShutdown()) {
            result.error("PLUGIN_UNAVAILABLE", "Plugin worker is unavailable", null);
            return;
        }
        try {
            worker.execute(() -> {
                try {
                    // The task's return value becomes the success result. Any exception it throws
                    // fails the reply with the caller's error code and messageFor text.
                    result.success(work.run());
                } catch (Exception exception) {
                    result.error(code, messageFor(exception), null);
                }
            });
        } catch (RuntimeException exception) {
            result.error("PLUGIN_UNAVAILABLE", messageFor(exception), null);
        }
    }

    /**
     * Null input gives an empty map. Entries with null keys are dropped, and each value is passed
     * through sanitizeValue.
     */
    private static Map<String, Object> sanitizeMap(Map<String, Object> value) {
        HashMap<String, Object> result = new HashMap<>();
        if (value == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            if (entry.getKey() != null) {
                result.put(entry.getKey(), sanitizeValue(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Null, String, Boolean, Integer, Long, Double and byte[] are returned as they are. Other
     * numbers become Double, so a Short 7 gives 7.0. Map keys become strings, and entries with
     * null keys are dropped. Iterables and other arrays become lists, with each item sanitized
     * recursively; int[]{1,2} gives [1,2] through the boxing done by Array.get. Anything else
     * becomes its toString text.
     */
    private static Object sanitizeValue(Object value) {
        if (value == null
                || value instanceof String
                || value instanceof Boolean
                || value instanceof Integer
                || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof byte[]) {
            return value;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            HashMap<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getKey() != null) {
                    result.put(String.valueOf(entry.getKey()),
                            sanitizeValue(entry.getValue()));
                }
            }
            return result;
        }
        if (value instanceof Iterable) {
            ArrayList<Object> result = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                result.add(sanitizeValue(item));
            }
            return result;
        }
        if (value.getClass().isArray()) {
            ArrayList<Object> result = new ArrayList<>();
            int length = Array.getLength(value);
            for (int index = 0; index < length; index++) {
                result.add(sanitizeValue(Array.get(value, index)));
            }
            return result;
        }
        return String.valueOf(value);
    }

    /**
     * One-shot hand-over: a second "launchPayload" call returns null until another generic
     * notification intent arrives.
     */
    private Map<String, Object> takeLaunchPayload() {
        Map<String, Object> payload = pendingLaunchPayload;
        pendingLaunchPayload = null;
        return payload;
    }

    /**
     * Maps a manufacturer name to a vendor by substring, checked in the order shown. "HONOR" gives
     * "huawei", "Redmi" gives "xiaomi", "OnePlus" gives "oppo" and "iQOO" gives "vivo". Blank or
     * unknown names give "".
     */
    private static String vendorChannel(String manufacturer) {
        if (isBlank(manufacturer)) {
            return "";
        }
        String brand = manufacturer.trim().toLowerCase(Locale.ROOT);
        if (brand.contains("huawei") || brand.contains("honor")) {
            return "huawei";
        }
        if (brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco")) {
            return "xiaomi";
        }
        if (brand.contains("oppo") || brand.contains("oneplus") || brand.contains("realme")) {
            return "oppo";
        }
        if (brand.contains("vivo") || brand.contains("iqoo")) {
            return "vivo";
        }
        return "";
    }

    private boolean vendorInitialized(String vendor) {
        Context context = this.context;
        return context != null && INITIALIZED_VENDORS.contains(
                vendor + ':' + context.getPackageName());
    }

    /**
     * Polls every 50 ms because exitValue throws IllegalThreadStateException while the process
     * runs. Returns false when the deadline passes. An interrupt during sleep is passed on to
     * doPing.
     */
    private boolean waitForProcess(Process process, long timeoutMillis)
            throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        while (System.nanoTime() < deadline) {
            try {
                process.exitValue();
                return true;
            } catch (IllegalThreadStateException ignored) {
                Thread.sleep(50L);
            }
        }
        return false;
    }

    @Override
    public void onAttachedToActivity(u5.b_2 binding) {
        // The previous registrations are removed first so that reattaching, including after a
        // configuration change, does not register this instance twice.
        removeActivityListener();
        activityBinding = binding;

        c_2 activityPluginBinding = (c_2) binding;
        activity = activityPluginBinding.a;
        activityPluginBinding.c.add(this);
        activityPluginBinding.e.add(this);
        // The intent that started the activity is treated as a cold launch, so generic payloads
        // are stored and not emitted.
        handleLaunchIntent(activity.getIntent(), false);
    }

    @Override
    public void onAttachedToEngine(t5.a_2 binding) {
        context = binding.a;
        methods = new r_2(binding.c, METHODS_CHANNEL);
        methods.b(this);
        events = new j_2(binding.c, EVENTS_CHANNEL);
        events.a(this);
        // Two daemon threads, so pending pings or token requests do not keep the process alive.
        executor = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "push-kit-worker");
            thread.setDaemon(true);
            return thread;
        });
        // The flag is set and the instance registered last, so emit and runAsync reach the
        // instance only once its context, handlers and pool exist.
        attached = true;

        synchronized (INSTANCES_LOCK) {
            INSTANCES.put(this, Boolean.TRUE);
        }
    }

    @Override
    public void onCancel(Object arguments) {
        // Later events are buffered in pendingEvents until onListen sets a new sink.
        eventSink = null;
    }

    @Override
    public void onDetachedFromActivity() {
        removeActivityListener();
        activity = null;
        // A full detach fails the pending permission reply. The configuration-change variant below
        // keeps it, since the activity comes back and the result may still arrive.
        cancelPermissionRequest("Activity detached");
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        removeActivityListener();
        activity = null;
    }

    @Override
    public void onDetachedFromEngine(t5.a_2 binding) {
        // Cleared first, so tasks already posted to the main looper and new runAsync calls see the
        // instance as gone.
        attached = false;
        removeActivityListener();
        cancelPermissionRequest("Flutter engine detached");
        synchronized (INSTANCES_LOCK) {
            // Once no instance is left in INSTANCES, emit starts filling ORPHAN_EVENTS instead.
            INSTANCES.remove(this);
        }
        eventSink = null;
        synchronized (pendingEvents) {
            pendingEvents.clear();
        }
        if (methods != null) {
            methods.b(null);
        }
        if (events != null) {
            events.a(null);
        }
        if (executor != null) {
            // shutdownNow interrupts running tasks. The one-second wait gives them a chance to
            // post their own replies before the remaining ones are failed below.
            executor.shutdownNow();
            try {
                executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
        // The set is copied because finish removes each reply from pendingResults while the loop
        // runs.
        for (PendingResult pendingResult : new ArrayList<>(pendingResults)) {
            pendingResult.error("PLUGIN_DETACHED", "Flutter engine detached", null);
        }
        methods = null;
        events = null;
        activity = null;
        context = null;
    }

    @Override
    public void onListen(Object arguments, g_2 sink) {
        if (!attached) {
            return;
        }
        eventSink = sink;
        synchronized (INSTANCES_LOCK) {
            synchronized (pendingEvents) {
                while (!ORPHAN_EVENTS.isEmpty() && pendingEvents.size() < MAX_PENDING_EVENTS) {
                    pendingEvents.addLast(ORPHAN_EVENTS.removeFirst());
                }
            }
        }
        flushPendingEvents();
    }

    @Override
    public void onMethodCall(o_2 call, q rawResult) {
        // Every reply is tracked before any check, so even an early error passes through
        // PendingResult and leaves pendingResults again.
        PendingResult result = new PendingResult(rawResult);
        pendingResults.add(result);
        if (!attached || context == null) {
            result.error("PLUGIN_UNAVAILABLE", "Plugin is not attached", null);
            return;
        }
        try {
            switch (call.a) {
                case "is_available":
                    result.success(true);
                    break;
                case "init":
                    initPush(call.b, result);
                    break;
                case "ping":
                    ping(call.b, result);
                    break;
                case "notificationStatus":
                    checkPermission(result);
                    break;
                case "requestNotificationPermission":
                    requestPermission(call.b, result);
                    break;
                case "openNotificationSettings":
                    openNotificationSettings(result);
                    break;
                case "launchPayload":
                    result.success(takeLaunchPayload());
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception exception) {
            result.error("METHOD_FAILED", messageFor(exception), null);
        }
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // The new intent is handled as a warm launch, so a generic payload is both stored and
        // emitted.
        handleLaunchIntent(intent, true);

        // Returning false reports the intent as not consumed.
        return false;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(u5.b_2 binding) {
        // Repeats the full attach, so the launch intent is parsed again. A generic payload is
        // stored once more, while a Xiaomi message has already had its extra removed.
        onAttachedToActivity(binding);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a callback with no request in flight, return false and leave the
        // callback to other handlers.
        if (requestCode != NOTIFICATION_PERMISSION_REQUEST || permissionResult == null) {
            return false;
        }
        PendingResult result = permissionResult;
        permissionResult = null;
        String brand = permissionRequestBrand;
        permissionRequestBrand = null;
        int index = permissionIndex(permissions, POST_NOTIFICATIONS_PERMISSION);
        // Granted only when the permission appears in the result, was granted, and the app's
        // notifications are also switched on. A missing entry or an empty grant array gives
        // "denied".
        boolean granted = index >= 0
                && index < grantResults.length
                && grantResults[index] == PackageManager.PERMISSION_GRANTED
                && notificationsEnabled();
        if (granted) {
            requestVendorNotificationSwitch(brand);
            result.success("granted");
        } else {
            result.success("denied");
        }
        return true;
    }

    /**
     * A unit of work for runAsync. Its return value becomes the success result, and any exception
     * it throws becomes the error.
     */
    public interface Work {
        Object run() throws Exception;
    }

    /**
     * Wraps a raw reply so it is completed exactly once and always on the main looper. Completing
     * it also removes it from pendingResults. Later calls to error, success or notImplemented are
     * ignored silently.
     */
    public final class PendingResult {
        private final q delegate;
        private final AtomicBoolean completed = new AtomicBoolean();

        public PendingResult(q delegate) {
            this.delegate = delegate;
        }

        public void error(String code, String message, Object details) {
            finish(() -> delegate.c(code, message, details));
        }

        public void notImplemented() {
            finish(delegate::b);
        }

        public void success(Object result) {
            finish(() -> delegate.a(result));
        }

        private void finish(Runnable action) {
            // compareAndSet makes one caller the winner when the worker, detach and the permission
            // callback race to complete the same reply.
            if (!completed.compareAndSet(false, true)) {
                return;
            }
            pendingResults.remove(this);
            // An exception thrown while delivering the reply is logged instead of propagating into
            // the caller or the main looper.
            Runnable safeAction = () -> {
                try {
                    action.run();
                } catch (RuntimeException exception) {
                    Log.w(TAG, "Unable to complete method call", exception);
                }
            };
            // A reply completed on the main thread runs at once. Replies from workers are posted
            // to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                safeAction.run();
                return;
            }
            MAIN_HANDLER.post(safeAction);
        }
    }
}
