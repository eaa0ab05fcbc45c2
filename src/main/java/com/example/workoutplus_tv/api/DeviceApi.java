/*
 * Wraps the device endpoints on a shared Volley queue. A caller sets the callback, may set the
 * device on its CONSTANT holder, then calls getDeviceInfo or registerDevice. Each starts a
 * short-lived thread that only builds the request and adds it to the queue. Results come back
 * through DeviceApiCallback tagged with the action name deviceInfo or registerDevice, always with
 * an empty targetData.
 */
package com.example.workoutplus_tv.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.workoutplus_tv.libs.CONSTANT;
import com.example.workoutplus_tv.model.DatabaseTable.Device;

import org.json.JSONObject;

public class DeviceApi {
    /**
     * Both listeners call this without a null check, so it must be set before any request
     * completes.
     */
    DeviceApiCallback deviceApiCallback;
    private Context context;
    private CONSTANT constant = new CONSTANT();
    private RequestQueue queue;

    public DeviceApi (RequestQueue queue, Context ctx){
        this.queue = queue;
        this.context = ctx;
    }
    public void setDeviceApiCallback(DeviceApiCallback deviceApiCallback){
        this.deviceApiCallback = deviceApiCallback;
    }
    public void setDeviceCredentials(Device device){
        constant.setDevice(device);
    }
    public void getDeviceInfo(String deviceId){
        try {
            // The thread only enqueues; Volley runs the request on its own threads and by default
            // delivers listener calls on the main thread.
            new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, constant.API_URL + constant.PreFixAPI + "/device/" + deviceId, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                deviceApiCallback.deviceApiResponse("deviceInfo", response, "");
                            }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error reaches the callback as its toString text, not as a
                            // VolleyError.
                            deviceApiCallback.deviceApiError("deviceInfo", error.toString(), "");
                        }
                    });
                    queue.add(stringRequest);
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void registerDevice(final JSONObject json){
        try {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // The POST URL ends with the wpAuthToken from CONSTANT, and the given JSON
                    // object is sent unchanged as the body.
                    String url = constant.API_URL + constant.PreFixAPI + "/register/device/" + constant.wpAuthToken;

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
                            response -> {
                                deviceApiCallback.deviceApiResponse("registerDevice", response.toString(), "");
                            },
                            error -> {
                                deviceApiCallback.deviceApiError("registerDevice", error.toString(), "");
                            });

//                  Adds the JSON object request to the request queue
                    queue.add(request);
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Both methods take the action name first, then the response or error text.
     */
    public interface DeviceApiCallback {
        void deviceApiResponse(String apiAction, String response, String targetData);
        void deviceApiError(String apiAction, String response, String targetData);
    }
}
