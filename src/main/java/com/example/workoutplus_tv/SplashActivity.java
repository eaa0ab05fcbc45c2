/*
 * Launch screen that decides where the app goes next. It plays the animated logo, watches
 * connectivity through a broadcast receiver, and observes the stored devices. With no stored
 * device it opens registration; otherwise it asks the server for the first device's info. The
 * reply is merged into that device and saved: a reply lacking _id, branchId or gymId deletes the
 * device and returns to registration, while a complete reply opens the ads screen unless deletedAt
 * is set. Failed lookups are retried every 5 seconds, and regaining connectivity recreates the
 * whole activity.
 */
package com.example.workoutplus_tv;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.RequestQueue;
import com.example.workoutplus_tv.api.DeviceApi;
import com.example.workoutplus_tv.dialogs.NoInternetModal;
import com.example.workoutplus_tv.libs.NetworkChangeReceiver;
import com.example.workoutplus_tv.model.DatabaseTable.Device;
import com.example.workoutplus_tv.model.DeviceViewModal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the device API callback and the network listener, so server replies and
 * connectivity changes both arrive in this activity.
 */
public class SplashActivity extends AppCompatActivity implements DeviceApi.DeviceApiCallback, NetworkChangeReceiver.NetworkChangeListener {
    DeviceViewModal deviceViewModal;
    /**
     * The first stored device, assigned only inside the observer; deviceApiResponse and
     * deviceApiError both read it, so they rely on it having been set there.
     */
    Device device;
    DeviceApi deviceApi;
    RequestQueue queue;
    ImageView restartAppBtn;
    /**
     * Set once the first emission of the device list is handled, so any later emission is ignored
     * and the lookup or registration redirect happens once per activity instance.
     */
    boolean isDeviceExecuted = false;

    NoInternetModal noInternetModal;

    private NetworkChangeReceiver mNetworkChangeReceiver;
    private boolean isReceiverRegistered = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
//      INITIALIZE THE LOTTIE ANIMATION
        LottieAnimationView lottieAnimationView = findViewById(R.id.workout_plus_animated_logo);
        // new Handler() binds to the main looper here, so the animation is assigned and started on
        // the UI thread 100 ms after the layout is set.
        new Handler().postDelayed(() -> {
            lottieAnimationView.setAnimation(R.raw.workout_plus_animated_logo);
            lottieAnimationView.playAnimation();
        }, 100);

        noInternetModal = new NoInternetModal();
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; connectivity changes reach onNetworkChanged
        // because this activity is passed as the listener.
        registerReceiver(mNetworkChangeReceiver, intentFilter);

        try {
            // The factory's create builds the view model directly rather than through a
            // ViewModelProvider owner, so each onCreate gets its own instance.
            deviceViewModal = new ViewModelProvider.AndroidViewModelFactory(getApplication()).create(DeviceViewModal.class);
            queue = RequestqueSingleton.getInstance(getApplicationContext()).getRequestQueue();
            deviceApi = new DeviceApi(queue, this.getApplicationContext());
            // The callback has to be in place before the observer calls getDeviceInfo, since the
            // reply is delivered only through it.
            deviceApi.setDeviceApiCallback(this);
            deviceViewModal.getAllDevices().observe(this, devices -> {
                if(!isDeviceExecuted) {
                    // Example: one stored device leads to a GET of /device/ followed by its id; an
                    // empty list shows the toast and opens registration.
                    if (devices.size() > 0) {
                        this.device = devices.get(0);
                        // Gives the device to the API's CONSTANT holder before the request is
                        // built.
                        deviceApi.setDeviceCredentials(this.device);
                        deviceApi.getDeviceInfo(device.getId());
                    } else {
                    Toast.makeText(getApplicationContext(), "Registering device, please wait....", Toast.LENGTH_LONG).show();
                        // Registration opens 1500 ms after the toast, and the splash closes as on
                        // the error and success paths below.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, 1500);
                    }
                    // Set after either branch, so even the registration redirect counts as the one
                    // handled emission.
                    isDeviceExecuted = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deviceApiResponse(String apiAction, String response, String targetData) {
        // A body that is not a JSON object throws here and is only logged, leaving the splash on
        // screen.
        try {
            JSONObject responseObj = new JSONObject(response);
            // Only registerDevice is named, and it does nothing; every other action, including
            // deviceInfo from getDeviceInfo, falls to default.
            switch (apiAction) {
                default:
                    try {
//                        Update the stored device info from the server response
                        boolean isError = false;
                        // All three keys must be present to accept the reply; otherwise isError is
                        // set and the stored device is discarded.
                        if(responseObj.has("_id") && responseObj.has("branchId") && responseObj.has("gymId")) {
                            try {
                                // Each optional field is copied only when its key is present, so
                                // absent keys keep the device's existing values.
                                this.device.setId(responseObj.getString("_id"));
                                if (responseObj.has("name")) {
                                    this.device.setName(responseObj.getString("name"));
                                }
                                if (responseObj.has("type")) {
                                    this.device.setType(responseObj.getString("type"));
                                }
                                if (responseObj.has("deviceID")) {
                                    this.device.setDeviceID(responseObj.getString("deviceID"));
                                }
                                if (responseObj.has("token")) {
                                    this.device.setToken(responseObj.getString("token"));
                                }
                                if (responseObj.has("secret")) {
                                    this.device.setSecret(responseObj.getString("secret"));
                                }
                                if (responseObj.has("deletedAt")) {
                                    this.device.setDeletedAt(responseObj.getString("deletedAt"));
                                }
                                if (responseObj.has("gymId")) {
                                    this.device.setGymId(responseObj.getString("gymId"));
                                }
                                if (responseObj.has("gym")) {
                                    // Only the first entry of the gym array is used; an empty
                                    // array changes nothing.
                                    JSONArray gymList = responseObj.getJSONArray("gym");
                                    if (gymList.length() > 0) {
                                        JSONObject gymObject = gymList.getJSONObject(0);
                                        if (gymObject.has("name")) {
                                            this.device.setGymName(gymObject.getString("name"));
                                        }
                                        if (gymObject.has("email")) {
                                            this.device.setGymEmail(gymObject.getString("email"));
                                        }
                                        if (gymObject.has("phone")) {
                                            this.device.setGymPhone(gymObject.getString("phone"));
                                        }
                                        if (gymObject.has("address")) {
                                            this.device.setGymAddress(gymObject.getString("address"));
                                        }
                                        if (gymObject.has("logoFileID")) {
                                            this.device.setGymLogoFileID(gymObject.getString("logoFileID"));
                                        }
                                        if (gymObject.has("logoPlaceholderColor")) {
                                            this.device.setGymLogoPlaceholderColor(gymObject.getString("logoPlaceholderColor"));
                                        }
                                    }
                                }
                                if (responseObj.has("branchId")) {
                                    this.device.setBranchId(responseObj.getString("branchId"));
                                }
                                if (responseObj.has("branch")) {
                                    // As with gym, only the first branch entry is read.
                                    JSONArray branchList = responseObj.getJSONArray("branch");
                                    if (branchList.length() > 0) {
                                        JSONObject branchObj = branchList.getJSONObject(0);
                                        if (branchObj.has("name")) {
                                            this.device.setBranchName(branchObj.getString("name"));
                                        }
                                        if (branchObj.has("email")) {
                                            this.device.setBranchEmail(branchObj.getString("email"));
                                        }
                                        if (branchObj.has("phone")) {
                                            this.device.setBranchPhone(branchObj.getString("phone"));
                                        }
                                        if (branchObj.has("address")) {
                                            this.device.setBranchAddress(branchObj.getString("address"));
                                        }
                                    }
                                }
                                // Saves the merged device; if any step above throws, this save is
                                // skipped and the exception only logged, but isError stays false
                                // so the flow below still runs.
                                DeviceViewModal.update(this.device);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        else {
                            isError = true;
                        }
                        // On error the device is deleted and registration opened after 1500 ms,
                        // with finish closing the splash.
                        if(isError){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceViewModal.delete(device);
                                    Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 1500);
                        } else {
                            // org.json returns the text "null" for a JSON null, so a device whose
                            // deletedAt is null counts as active and opens the ads screen after
                            // 1500 ms; any other value shows the inactive toast and the splash
                            // stays.
                            if(responseObj.getString("deletedAt").equals("null")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getApplicationContext(), AdsActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 1500);
                            } else {
                                Toast.makeText(this, "Device account is inactive please contact admin", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "registerDevice":
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void deviceApiError(String apiAction, String response, String targetData) {
        // A failed lookup (server error or no answer) is sent again 5 s later.
        new Handler().postDelayed(() -> {
            // The isDestroyed check ends the retry chain once the activity is gone; while it
            // lives, each further failure schedules another attempt 5 s later.
            if (!isDestroyed()) {
                deviceApi.getDeviceInfo(device.getId());
            }
        }, 5000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mNetworkChangeReceiver);
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if(isConnected) {
            // On reconnection the modal is closed and the activity recreated, which repeats the
            // whole device lookup from onCreate.
            noInternetModal.dismiss();
            restartActivity();
        }
        else {
            // Shown under a fixed tag each time connectivity is reported lost.
            noInternetModal.show(getSupportFragmentManager(), "No Internet Modal");
        }
    }
    private void restartActivity() {
        // This instance finishes and its own launch intent is started again with flags that clear
        // the task, so the new splash becomes its only activity.
        finish();
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
