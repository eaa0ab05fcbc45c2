/*
 * Fetches the list of stream URLs. After the callback is set, and optionally the device through
 * setStreamUrlCredentials, getStreamUrls enqueues a GET on /stream-urls from a worker thread. It
 * reports back under the action name streamUrls with an empty targetData.
 */
package com.example.workoutplus_tv.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.workoutplus_tv.libs.CONSTANT;
import com.example.workoutplus_tv.model.DatabaseTable.Device;

public class StreamUrlApi {
    private Context context;
    private CONSTANT constant = new CONSTANT();
    private RequestQueue queue;
    StreamUrlApiCallback streamUrlApiCallback;

    public StreamUrlApi (RequestQueue queue, Context ctx){
        this.queue = queue;
        this.context = ctx;
    }
    public void setStreamUrlApiCallback(StreamUrlApiCallback streamUrlApiCallback) {
        this.streamUrlApiCallback = streamUrlApiCallback;
    }

    /**
     * Only hands the device to this instance's CONSTANT holder; the request URL below includes no
     * device field.
     */
    public void setStreamUrlCredentials(Device device) {
        constant.setDevice(device);
    }
    public void getStreamUrls(){
        try {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, constant.API_URL + constant.PreFixAPI + "/stream-urls", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Success passes the raw body; failure passes the error's toString
                            // text.
                            streamUrlApiCallback.streamUrlApiResponse("streamUrls", response, "");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            streamUrlApiCallback.streamUrlApiError("streamUrls", error.toString(), "");
                        }
                    });
                    queue.add(stringRequest);
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public interface StreamUrlApiCallback {
        void streamUrlApiResponse(String apiAction, String response, String targetData);
        void streamUrlApiError(String apiAction, String response, String targetData);
    }
}
