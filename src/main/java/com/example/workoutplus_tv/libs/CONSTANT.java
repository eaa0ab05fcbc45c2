package com.example.workoutplus_tv.libs;

import android.net.Uri;

import com.example.workoutplus_tv.model.DatabaseTable.Device;

/**
 * The backend's addresses and the app's credentials. API_URL is scheme, host and port only (the
 * socket.io client reads a path as a namespace); the system property "api.url" overrides it.
 */
public class CONSTANT {
    public String API_URL = System.getProperty("api.url", "http://localhost:3000");
    public String PreFixAPI = "/api/v1";
    public String mediaPreFix = "/api/v1";
    public String wpAuthToken = "wp-tv-app";
    private Device device;

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * The records request's query string, with the device's token and secret.
     */
    public String getGlobalQuery(Device device) {
        return "?token=" + Uri.encode(device.getToken()) + "&secret=" + Uri.encode(device.getSecret());
    }
}
