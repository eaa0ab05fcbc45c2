/*
 * Fetches the active published media records for the device's branch. The caller builds it with
 * the queue and device, sets the callback, then calls getActivePublishedRecords, which enqueues a
 * GET from a worker thread. Unlike the other API callbacks, MediaRecordApiCallback takes the
 * response text first and the action name, publishedRecord, second.
 */
package com.example.workoutplus_tv.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.workoutplus_tv.libs.CONSTANT;
import com.example.workoutplus_tv.model.DatabaseTable.Device;

public class MediaRecordApi {
    private Context context;
    MediaRecordApiCallback mediaRecordApiCallback;
    /**
     * Read each time the URL is built, so its branch id must be set by then.
     */
    Device device;
    CONSTANT constant = new CONSTANT();
    private RequestQueue queue;
    /**
     * Fixed value sent as the sortBy query parameter on every request.
     */
    private String sortBy = "tv";
    public interface MediaRecordApiCallback {
        void mediaRecordApiResponse(String response, String apiAction, String targetValue);
        void mediaRecordApiError(String errorMessage, String apiAction, String targetValue);
    }
    public MediaRecordApi (RequestQueue queue, Context ctx, Device device){
        this.queue = queue;
        this.context = ctx;
        this.device = device;
    }
    public void setMediaRecordApiCallback(MediaRecordApiCallback mediaRecordApiCallback){
        this.mediaRecordApiCallback = mediaRecordApiCallback;
    }
    public void getActivePublishedRecords(){
        try {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // The URL is the branch id followed by whatever getGlobalQuery returns for
                    // this device; sortBy=tv is then joined with an ampersand.
                    String url = constant.API_URL + constant.PreFixAPI + "/screen-app/active/published-records/" + device.getBranchId() + constant.getGlobalQuery(device);
                    url += "&sortBy=" + sortBy;
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // If the response callback throws, the exception is logged and the
                            // same raw response is passed to the error callback instead.
                            try {
                                mediaRecordApiCallback.mediaRecordApiResponse(response, "publishedRecord", "");
                            } catch (Exception e) {
                                Log.d("JSONException", "onResponse: " + e.getMessage());
                                mediaRecordApiCallback.mediaRecordApiError(response, "publishedRecord", "");
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("VolleyError", "onResponse: " + error.getMessage());
                            // Passes getMessage, which can be null, where the other API classes
                            // pass toString.
                            mediaRecordApiCallback.mediaRecordApiError(error.getMessage(), "publishedRecord", "");

                        }
                    });
                    queue.add(stringRequest);
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
