/*
 * A pass-through activity that takes any incoming intent, relaunches the app's launcher activity
 * with that intent nested under "wechat_extra" and a "wechat_callback" flag, then finishes. The
 * launched side calls extractCallback on its own intent to unwrap the nested intent and strip both
 * extras.
 */
package io.github.evritia.wechat_kit;

import a0.c_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

public final class WechatCallbackActivity extends Activity {

    /**
     * Returns null unless extras exist and the flag is true. On SDK 34 and later, the nested
     * intent comes from c_2.b. Earlier versions use getParcelableExtra and keep the value only if
     * it is an Intent.
     */
    public static Intent extractCallback(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !intent.getBooleanExtra("wechat_callback", false))
            return null;

        Intent callback = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            callback = (Intent) c_2.b(intent);
        } else {
            Parcelable extra = intent.getParcelableExtra("wechat_extra");
            if (extra instanceof Intent) {
                callback = (Intent) extra;
            }
        }
        // Both extras are cleared even when no callback is found, so re-reading this intent
        // returns null.
        intent.removeExtra("wechat_callback");
        intent.removeExtra("wechat_extra");
        return callback;
    }

    public void relaunchWithCallback(Intent callbackIntent) {
        Intent launchIntent =
                getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launcher activity, the callback is dropped and this activity just closes.
        if (launchIntent == null) {
            finish();
            return;
        }

        launchIntent.putExtra("wechat_callback", true);
        launchIntent.putExtra("wechat_extra", callbackIntent);
        launchIntent.setPackage(getPackageName());
        // With SINGLE_TOP, a running launcher activity gets the intent through onNewIntent instead
        // of being recreated.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launchIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both entry points forward their intent and finish at once.
        relaunchWithCallback(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        relaunchWithCallback(intent);
    }
}
