/*
 * Stand-in for Huawei's AGConnect config: reads a slash-separated path from the app's
 * assets/agconnect-services.json, null when the file or the path is absent.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {

    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public String getString(String path) {
        try (InputStream input = context.getAssets().open("agconnect-services.json")) {
            Object value = new JSONObject(new String(input.readAllBytes(), StandardCharsets.UTF_8));
            for (String key : path.split("/")) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
            }
            return value == null ? null : value.toString();
        } catch (Exception exception) {
            return null;
        }
    }
}
