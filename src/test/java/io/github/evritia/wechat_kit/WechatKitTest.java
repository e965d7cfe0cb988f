/*
 * Checks wechat_kit's two Android pieces. WechatCallbackActivity relaunches the app with the
 * incoming intent nested inside and then finishes, and extractCallback unwraps that intent.
 * WechatFileProvider serves the app's files by content URI. Host is built but never attached and
 * is used for its application and manifest setup.
 */
package io.github.evritia.wechat_kit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import io.github.evritia.push_kit.example.Host;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatKitTest {

    /**
     * Not attached; its constructor registers MainActivity as the launcher and gives access to the
     * app.
     */
    private final Host host = new Host("Google");

    /**
     * The started intent carries the wechat_callback flag and the original intent under
     * wechat_extra, and the callback activity is finishing.
     */
    @Test
    public void callbackActivityRelaunchesTheAppWithTheIntentAndFinishes() {
        Intent callback = new Intent("wechat.callback").putExtra("errCode", 0);
        Activity activity = Robolectric.buildActivity(WechatCallbackActivity.class, callback).setup().get();
        Intent launched = shadowOf(host.app).getNextStartedActivity();
        assertTrue(launched.getBooleanExtra("wechat_callback", false));
        assertEquals("wechat.callback", launched.getParcelableExtra("wechat_extra", Intent.class).getAction());
        assertTrue(activity.isFinishing());
    }

    /**
     * The first extraction returns the nested intent and removes both extras, so a second
     * extraction returns null. Without the wechat_callback flag, wechat_extra alone is not
     * unwrapped.
     */
    @Test
    public void extractCallbackUnwrapsOnceAndNeedsTheFlag() {
        Intent launched = new Intent().putExtra("wechat_callback", true)
                .putExtra("wechat_extra", new Intent("wechat.callback"));
        assertEquals("wechat.callback", WechatCallbackActivity.extractCallback(launched).getAction());
        assertTrue(!launched.hasExtra("wechat_callback") && !launched.hasExtra("wechat_extra"));
        assertNull(WechatCallbackActivity.extractCallback(launched));
        assertNull(WechatCallbackActivity.extractCallback(
                new Intent().putExtra("wechat_extra", new Intent("wechat.callback"))));
    }

    /**
     * The provider is registered under the manifest's authority before use. Three bytes written to
     * files/photo.png come back through openInputStream, and the cursor reports the name in column
     * 0 and size 3 in column 1. getType answers image/png, a missing file throws
     * FileNotFoundException, and insert is not supported.
     */
    @Test
    public void fileProviderServesTheAppsFiles() throws Exception {
        Robolectric.setupContentProvider(WechatFileProvider.class, Host.PROVIDER);
        Files.write(new File(host.app.getFilesDir(), "photo.png").toPath(), new byte[]{1, 2, 3});
        Uri uri = Uri.parse("content://" + Host.PROVIDER + "/files/photo.png");
        ContentResolver resolver = host.app.getContentResolver();
        try (InputStream input = resolver.openInputStream(uri);
             Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertArrayEquals(new byte[]{1, 2, 3}, input.readAllBytes());
            assertTrue(cursor.moveToFirst());
            assertEquals("photo.png", cursor.getString(0));
            assertEquals(3L, cursor.getLong(1));
        }
        assertEquals("image/png", resolver.getType(uri));
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse("content://" + Host.PROVIDER + "/files/missing.txt")));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, new ContentValues()));
    }
}
