/*
 * Holds one Volley request queue for the whole process: the first getInstance call builds it, and
 * every later call returns that instance whatever context it passes.
 */
package com.example.workoutplus_tv;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class RequestqueSingleton {
    private static RequestqueSingleton instance;
    private final RequestQueue requestQueue;

    private RequestqueSingleton(Context context) {
        // The application context keeps the queue from holding the activity that asked first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized, so two threads racing here still build one queue.
     */
    public static synchronized RequestqueSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new RequestqueSingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
