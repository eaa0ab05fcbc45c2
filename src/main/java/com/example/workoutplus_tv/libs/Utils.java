/*
 * Builds a JSON description of the device: its Android ID from the secure settings, plus model,
 * manufacturer, brand, OS release and SDK level from Build.
 */
package com.example.workoutplus_tv.libs;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * The device's Android ID and what Android tells of the device.
     */
    public JSONObject getDeviceMetaInfo(Context context) throws JSONException {
        JSONObject metaInfo = new JSONObject();
        // With no ID set, getString returns null, and JSONObject.put with null removes the key, so
        // AndroidID is then absent.
        metaInfo.put("AndroidID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        metaInfo.put("model", Build.MODEL);
        metaInfo.put("manufacturer", Build.MANUFACTURER);
        metaInfo.put("brand", Build.BRAND);
        metaInfo.put("osVersion", Build.VERSION.RELEASE);
        metaInfo.put("sdkInt", Build.VERSION.SDK_INT);
        return metaInfo;
    }
}
