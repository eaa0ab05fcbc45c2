/*
 * Registers this TV device with the backend and hands over to AdsActivity once a device record
 * arrives. onCreate posts the device's meta info, keyed by its AndroidID, through DeviceApi; the
 * reply either already holds a "device" object, which goes straight to storeDevice, or holds a
 * token and secret that are drawn as a QR code while the socket joins under that token. A later
 * "deviceReg-response" socket event also ends in storeDevice, which inserts a Device row and
 * finishes this screen. A connectivity receiver, registered in onCreate and unregistered in
 * onDestroy, restarts the screen on reconnect and shows a no-internet modal on loss.
 */
package com.example.workoutplus_tv;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.example.workoutplus_tv.api.DeviceApi;
import com.example.workoutplus_tv.api.QrCodeApi;
import com.example.workoutplus_tv.dialogs.NoInternetModal;
import com.example.workoutplus_tv.libs.CONSTANT;
import com.example.workoutplus_tv.libs.NetworkChangeReceiver;
import com.example.workoutplus_tv.libs.Utils;
import com.example.workoutplus_tv.model.DatabaseTable.Device;
import com.example.workoutplus_tv.model.DeviceViewModal;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both API helpers are given this instance as their callback in onCreate, so their response and
 * error methods below run on it, and NetworkChangeReceiver is built with it as its listener.
 */
public class RegistrationActivity extends AppCompatActivity implements QrCodeApi.QrCodeApiCallback, NetworkChangeReceiver.NetworkChangeListener, DeviceApi.DeviceApiCallback {

    private NetworkChangeReceiver mNetworkChangeReceiver;
    NoInternetModal noInternetModal;
    private List<EditText> otpFields;
    ImageView QrCodeImage, backgroundImage;
    QrCodeApi qrCodeApi;
    RequestQueue queue;
    CONSTANT constant = new CONSTANT();
    /**
     * token and secret start null and keep their values across responses, so the QR code is drawn
     * only once both have been seen, possibly from different replies.
     */
    String qrData, token, secret;
    DeviceApi deviceApi;
    /**
     * Stays empty if reading the AndroidID from the meta info throws.
     */
    String deviceRegistrationID = "";
    private Socket mSocket;
    {
        try {
            mSocket = IO.socket(constant.API_URL);
        } catch (URISyntaxException e) {
            Log.d("My Tag", "instance initializer: "+e.getMessage());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        noInternetModal = new NoInternetModal();
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        // Connectivity broadcasts reach onNetworkChanged through the receiver built with this
        // activity as its listener.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkChangeReceiver, intentFilter);
        // The list order otp1 to otp6 is the order focus moves in setOtpAutoMove.
        otpFields = Arrays.asList(
                findViewById(R.id.otp1),
                findViewById(R.id.otp2),
                findViewById(R.id.otp3),
                findViewById(R.id.otp4),
                findViewById(R.id.otp5),
                findViewById(R.id.otp6)
        );
        setOtpAutoMove();

        try{
            QrCodeImage = findViewById(R.id.qrCodeImage);

            // The request queue comes from a process-wide singleton, so both API helpers share it.
            queue = RequestqueSingleton.getInstance(getApplicationContext()).getRequestQueue();
            qrCodeApi = new QrCodeApi(queue, getApplicationContext());
            qrCodeApi.setQrCodeApiCallback(this);
            // The listener is attached before connect so an event arriving right after connecting
            // is not missed.
            mSocket.on("deviceReg-response",onRegResponse);
            mSocket.connect();
            deviceApi = new DeviceApi(queue, getApplicationContext());
            deviceApi.setDeviceApiCallback(this);
            // If the meta info has no "AndroidID", getString throws before registerDevice is
            // called, so no request is sent and no QR code ever appears.
            JSONObject payload = new JSONObject();
            try {
                JSONObject deviceMetaData = new Utils().getDeviceMetaInfo(this.getApplicationContext());
                payload.put("deviceMetaData", deviceMetaData);
                payload.put("deviceRegistrationID", deviceMetaData.getString("AndroidID"));
                deviceRegistrationID = deviceMetaData.getString("AndroidID");
                Log.d("TAG", "deviceRegistrationID: "+deviceRegistrationID);
                deviceApi.registerDevice(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The restart button rebuilds the screen, which re-sends registration and reconnects
            // the socket.
            findViewById(R.id.restart_app_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartActivity();
                }
            });
        }catch (Exception e){
            Log.d("TAG", "deviceRegistrationID: "+e.getMessage());
            e.printStackTrace();
        }
    }

    private Emitter.Listener onRegResponse = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO calls listeners off the main thread, so the work is posted to the UI
            // thread before storeDevice starts another activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    storeDevice(data);
                }
            });
        }
    };
    /**
     * Each field is copied only when its key is present, and for "gym" and "branch" only the first
     * array element is read. The inner catch ends copying at the first bad value but the partly
     * filled device is still inserted and the screen still moves on; for example, if "gym" is not
     * an array, getJSONArray throws, the branch fields are skipped, and the device is stored
     * without them.
     */
    private void storeDevice(JSONObject deviceJsonObject) {
        try{
            Device device = new Device();
            try{
                if (deviceJsonObject.has("_id")) {
                    device.setId(deviceJsonObject.getString("_id"));
                }
                if (deviceJsonObject.has("name")) {
                    device.setName(deviceJsonObject.getString("name"));
                }
                if (deviceJsonObject.has("type")) {
                    device.setType(deviceJsonObject.getString("type"));
                }
                if (deviceJsonObject.has("deviceID")) {
                    device.setDeviceID(deviceJsonObject.getString("deviceID"));
                }
                if (deviceJsonObject.has("token")) {
                    device.setToken(deviceJsonObject.getString("token"));
                }
                if (deviceJsonObject.has("secret")) {
                    device.setSecret(deviceJsonObject.getString("secret"));
                }
                if (deviceJsonObject.has("deletedAt")) {
                    device.setDeletedAt(deviceJsonObject.getString("deletedAt"));
                }
                if (deviceJsonObject.has("gymId")) {
                    device.setGymId(deviceJsonObject.getString("gymId"));
                }
                if(deviceJsonObject.has("gym")){
                    JSONArray gymJsonArray = deviceJsonObject.getJSONArray("gym");
                    // An empty array leaves every gym field unset.
                    if(gymJsonArray.length()>0){
                        JSONObject gymJsonObject = gymJsonArray.getJSONObject(0);
                        if (gymJsonObject.has("name")) {
                            device.setGymName(gymJsonObject.getString("name"));
                        }
                        if (gymJsonObject.has("email")) {
                            device.setGymEmail(gymJsonObject.getString("email"));
                        }
                        if (gymJsonObject.has("phone")) {
                            device.setGymPhone(gymJsonObject.getString("phone"));
                        }
                        if (gymJsonObject.has("address")) {
                            device.setGymAddress(gymJsonObject.getString("address"));
                        }
                        if (gymJsonObject.has("logoFileID")) {
                            device.setGymLogoFileID(gymJsonObject.getString("logoFileID"));
                        }
                        if (gymJsonObject.has("logoPlaceholderColor")) {
                            device.setGymLogoPlaceholderColor(gymJsonObject.getString("logoPlaceholderColor"));
                        }
                    }
                }

                if (deviceJsonObject.has("branchId")) {
                    device.setBranchId(deviceJsonObject.getString("branchId"));
                }
                if(deviceJsonObject.has("branch")){
                    JSONArray branchJsonArray = deviceJsonObject.getJSONArray("branch");
                    if(branchJsonArray.length()>0){
                        JSONObject branchJsonObject = branchJsonArray.getJSONObject(0);
                        if (branchJsonObject.has("name")) {
                            device.setBranchName(branchJsonObject.getString("name"));
                        }
                        if (branchJsonObject.has("email")) {
                            device.setBranchEmail(branchJsonObject.getString("email"));
                        }
                        if (branchJsonObject.has("phone")) {
                            device.setBranchPhone(branchJsonObject.getString("phone"));
                        }
                        if (branchJsonObject.has("address")) {
                            device.setBranchAddress(branchJsonObject.getString("address"));
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d("TAG", "storeDevice: "+device.getDeviceID());
            new DeviceViewModal(getApplication());
            DeviceViewModal.insert(device);
            Intent intent = new Intent(getApplicationContext(), AdsActivity.class);

            startActivity(intent);

            // Finishing keeps this screen off the back stack, and onDestroy then detaches the
            // socket listener.
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads "secret" and "token" from the reply and, once both are known, joins the socket under
     * the token and encodes them as a query-style string; for token "abc" and secret "xyz", the QR
     * code carries "token=abc&secret=xyz". Any failure, including a non-JSON reply, is shown as a
     * long toast.
     */
    @Override
    public void qrCodeApiResponse(String apiAction, String response, String targetData) {
        try{
            JSONObject dataObj = new JSONObject(response);
            if(dataObj.has("secret")){
                secret = dataObj.getString("secret");
            }
            if(dataObj.has("token")){
                token = dataObj.getString("token");
            }
            if(secret!=null && token!=null){
                mSocket.emit("join",token);
                qrData = "token="+token+"&secret="+secret;
                Bitmap barcode = QRCode.from(qrData).bitmap();
                QrCodeImage.setImageBitmap(barcode);
            }
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Empty, so a failed QR request leaves the image as it was.
     */
    @Override
    public void qrCodeApiError(String apiAction, String response, String targetData) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkChangeReceiver);
        // The socket goes with the screen, so a finished or restarted screen no longer hears
        // "deviceReg-response".
        mSocket.off("deviceReg-response", onRegResponse);
        mSocket.disconnect();
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // On reconnect the modal is dismissed and the whole screen is recreated, which repeats
        // registration from the start.
        if(isConnected){
            noInternetModal.dismiss();
            this.restartActivity();
        }else{
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            // The modal appears 4000 ms (4 s) after the toast, unless the screen is finishing by
            // then (restarted on reconnect, or paired).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        noInternetModal.show(getSupportFragmentManager(),"No Internet Modal");
                    }
                }
            }, 4000);
        }
    }

    /**
     * Finishing before starting the new instance means the old one's onDestroy unregisters its
     * receiver and disconnects its own socket while the new one opens a fresh one.
     */
    private void restartActivity() {
        finish();
        Intent intent = new Intent(this, RegistrationActivity.class);
        startActivity(intent);
    }

    /**
     * Only the "registerDevice" action is handled. A "device" object means the backend already
     * knows this device, so it is stored at once; otherwise the reply is handled like a QR code
     * response, and the device arrives later over the socket. A JSONException is only printed,
     * leaving the screen as it was.
     */
    @Override
    public void deviceApiResponse(String apiAction, String response, String targetData) {
        try {
            JSONObject responseObj = new JSONObject(response);
            if (apiAction.equals("registerDevice")) {
                if(responseObj.has("device")){
                    JSONObject deviceObj = responseObj.getJSONObject("device");
                    storeDevice(deviceObj);
                }else{
                    if(responseObj.has("secret")){
                        secret = responseObj.getString("secret");
                    }
                    if(responseObj.has("token")){
                        token = responseObj.getString("token");
                    }
                    if(secret!=null && token!=null){
                        mSocket.emit("join",token);
                        qrData = "token="+token+"&secret="+secret;
                        Bitmap barcode = QRCode.from(qrData).bitmap();
                        QrCodeImage.setImageBitmap(barcode);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so a failed registration call shows nothing and only the restart button or a network
     * change sends it again.
     */
    @Override
    public void deviceApiError(String apiAction, String response, String targetData) {

    }

    // Moves focus to the next OTP field on input and back to the previous one on delete
    private void setOtpAutoMove() {
        // index is copied to a final local so each watcher knows its own field.
        for (int i = 0; i < otpFields.size(); i++) {
            final int index = i;
            otpFields.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, one character in otp3 (index 2) moves focus to otp4, and
                    // clearing otp3 moves it back to otp2; typing in otp6 or clearing otp1 leaves
                    // focus where it is.
                    if (s.length() == 1 && index < otpFields.size() - 1) {
                        otpFields.get(index + 1).requestFocus();
                    } else if (s.length() == 0 && index > 0) {
                        otpFields.get(index - 1).requestFocus();
                    }
                }
            });
        }
    }
}
