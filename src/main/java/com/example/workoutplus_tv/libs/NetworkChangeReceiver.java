package com.example.workoutplus_tv.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the active network is connected each time connectivity changes. The
 * sticky broadcast that Android delivers at registration is not a change and is ignored.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final NetworkChangeListener listener;

    public NetworkChangeReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        listener.onNetworkChanged(networkInfo != null && networkInfo.isConnected());
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(boolean isConnected);
    }
}
