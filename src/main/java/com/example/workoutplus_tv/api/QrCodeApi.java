/*
 * Requests QR code credentials from the server. The constructor turns the relative path into a
 * full URL once; getQrCodeCredentials then enqueues a GET from a worker thread, adding the
 * registration id as a query parameter when one is given. Results arrive through QrCodeApiCallback
 * under the action name generateCode with an empty targetData.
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

public class QrCodeApi {
    QrCodeApiCallback qrCodeApiCallback;
    private Context context;
    private CONSTANT constant = new CONSTANT();
    /**
     * Holds the relative path only until the constructor prefixes it; from then on it is the full
     * URL and is not changed again.
     */
    private String generateQrCodeCredURL = "/generate/qr/credentials";
    private RequestQueue queue;

    public QrCodeApi (RequestQueue queue, Context ctx){
        this.queue = queue;
        this.context = ctx;
        this.generateQrCodeCredURL = this.constant.API_URL + this.constant.PreFixAPI + this.generateQrCodeCredURL;
    }
    public void setQrCodeApiCallback(QrCodeApiCallback qrCodeApiCallback){
        this.qrCodeApiCallback = qrCodeApiCallback;
    }
    public void getQrCodeCredentials(String deviceRegistrationID){
        try {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    String url = generateQrCodeCredURL;
                    // With null the request goes to the bare URL; otherwise, for id abc, the URL
                    // ends with ?deviceRegistrationID=abc.
                    if(deviceRegistrationID != null){
                        url += "?deviceRegistrationID="+deviceRegistrationID;
                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Every response body is logged before being handed to the
                                    // callback.
                                    Log.d("TAG", "onResponse: "+ response);
                                    qrCodeApiCallback.qrCodeApiResponse("generateCode", response, "");
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures arrive as the error's toString text.
                            qrCodeApiCallback.qrCodeApiError("generateCode", error.toString(), "");
                        }
                    });
                    queue.add(stringRequest);
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public interface QrCodeApiCallback {
        void qrCodeApiResponse(String apiAction, String response, String targetData);
        void qrCodeApiError(String apiAction, String response, String targetData);
    }
}
