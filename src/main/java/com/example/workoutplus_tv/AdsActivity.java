/*
 * Plays a full-screen rotation of images and HLS videos built from media records fetched from a
 * server. When the device list first holds a device, onCreate builds the two API clients, asks for
 * stream URLs and starts a 5-second poll. streamUrlApiResponse stores adsUrl and fetches records,
 * and mediaRecordApiResponse turns them into URLs, swaps mediaList when its contents change and
 * drives displayNextMedia. Images advance through a delayed nextMediaRunnable on imageSlider, and
 * videos advance when ExoPlayer reports their end. isApiCallActive stops a new record request
 * while one is pending, and isVideoPlaying holds the rotation still while a video runs.
 */
package com.example.workoutplus_tv;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.example.workoutplus_tv.api.MediaRecordApi;
import com.example.workoutplus_tv.api.StreamUrlApi;
import com.example.workoutplus_tv.dialogs.NoInternetModal;
import com.example.workoutplus_tv.libs.CONSTANT;
import com.example.workoutplus_tv.libs.NetworkChangeReceiver;
import com.example.workoutplus_tv.model.DatabaseTable.Device;
import com.example.workoutplus_tv.model.DeviceViewModal;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkChangeListener, RecognitionListener, MediaRecordApi.MediaRecordApiCallback, StreamUrlApi.StreamUrlApiCallback {
/**
 * Set true just before each getActivePublishedRecords call. Cleared by the error callback, by the
 * JSON failure path and after a "publishedRecord" response is handled. Both the poll and
 * streamUrlApiResponse check it before sending.
 */
boolean isApiCallActive = false;
    Device device;
    DeviceViewModal deviceViewModal;

    PlayerView playerView;

    StreamUrlApi streamUrlApi;
    MediaRecordApi mediaRecordApi;
    /**
     * Stays empty until streamUrlApiResponse finds a videoStream entry. The poll sends nothing
     * while it is empty, and HLS item URLs use it as their prefix.
     */
    String adsUrl = "";

    NoInternetModal noInternetModal;

    private NetworkChangeReceiver mNetworkChangeReceiver;


    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    private SpeechRecognizer speechRecognizer;


    private GestureDetector gestureDetector;

    Boolean isScanStarted;
    RequestQueue requestQueue;


    CardView homeBtn;

    CardView soundContainer;
    ImageView Sound;
    ImageView noSound;
    ConstraintLayout swipeUp;
    ConstraintLayout touchShield;
    ConstraintLayout scanContainer;
    ConstraintLayout scanMainContainer;
    ExoPlayer exoPlayer;
    String mediaItem;
    /**
     * True from the moment displayNextMedia starts a video until the video ends, fails with a
     * non-renderer error, or the activity restarts. While it is true, displayNextMedia does
     * nothing, so a list update cannot cut a video short.
     */
    boolean isVideoPlaying = false;
    ImageView imageSlider;
    int index = 0;
    /**
     * Lets the first handled records response call displayNextMedia even when the list did not
     * change. For example, an empty response compared with the empty starting list shows the blank
     * image once.
     */
    boolean isInitialRun = false;
    Handler handler2 = null;
    Runnable runnable2 = null;

    JSONArray hlsUrlStreamList = new JSONArray();
    JSONArray mp4UrlStreamList = new JSONArray();
    JSONArray imageList = new JSONArray();

    private AudioManager audioManager;

    /**
     * Created on the main thread, so the poll and the stream-URL retries run there too, alongside
     * the UI callbacks that share these fields.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    private VideoView videoView;
    private ImageView imageView;
    private final int IMAGE_CHANGE_INTERVAL = 8 * 1000;

    private ArrayList<String> mediaList = new ArrayList<>();
    /**
     * Index of the shown item. nextMedia increments it, and displayNextMedia wraps it to 0 once it
     * passes the end. It is set to -1 only while a video plays.
     */
    private int currentIndex = 0;

    // Single instance so that pending image advances can be cancelled
    private final Runnable nextMediaRunnable = this::nextMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noInternetModal = new NoInternetModal();
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangeReceiver, intentFilter);
        // The window feature has to be requested before setContentView adds content, otherwise
        // Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Hide the status bar
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars only briefly, then hides them again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_ads);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        playerView = findViewById(R.id.ads_player);      //video view

        imageSlider = findViewById(R.id.image_slider);    //image

        // One shared queue is passed to both API clients.
        requestQueue = RequestqueSingleton.getInstance(getApplicationContext()).getRequestQueue();

        deviceViewModal =
                new ViewModelProvider.AndroidViewModelFactory(getApplication())
                        .create(DeviceViewModal.class);
        // Each emission holding at least one device builds new clients around the first device,
        // asks for stream URLs and starts the poll. An empty list does nothing.
        deviceViewModal.getAllDevices().observe(this, devices -> {
            if (devices.size() > 0) {
                device = devices.get(0);
                streamUrlApi = new StreamUrlApi(requestQueue, getApplicationContext());
                streamUrlApi.setStreamUrlApiCallback(AdsActivity.this);
                mediaRecordApi = new MediaRecordApi(requestQueue, getApplicationContext(), device);
                mediaRecordApi.setMediaRecordApiCallback(AdsActivity.this);
                streamUrlApi.getStreamUrls();
                startRepeatingTask();
            }
        });



    }

    /**
     * Every 5 seconds, asks for published records once adsUrl is known and no request is pending.
     * The runnable reschedules itself in every case, so polling keeps going until onDestroy
     * removes it.
     */
    private void startRepeatingTask() {

        runnable = new Runnable() {
            @Override
            public void run() {
                if (!adsUrl.equals("") && !isApiCallActive) {
                    isApiCallActive = true;
                    mediaRecordApi.getActivePublishedRecords();
                }
                handler.postDelayed(this, 5 * 1000);
            }
        };

        // Start the repeating task
        handler.post(runnable);


    }

    /**
     * Shows mediaList[currentIndex]. With an empty list it shows the image view with an empty
     * load, which leaves it blank. While a video plays it returns without changing anything.
     */
    private void displayNextMedia() {
        if (mediaList.size() == 0) {
            imageSlider.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            Glide.with(this).load("").into(imageSlider);
        } else {
            if (!isVideoPlaying) {
                // Drops any pending image advance so that only one timer is ever queued. Without
                // this, a list swap during an image's 15 seconds would leave two timers running
                // and skip items.
                imageSlider.removeCallbacks(nextMediaRunnable);
                // Wraps the index. For example, with 3 items, nextMedia raises the index from 2 to
                // 3 and this resets it to 0.
                if(currentIndex > mediaList.size() - 1)
                {
                    currentIndex = 0;
                }
                String mediaUrl = mediaList.get(currentIndex);
                // Only URLs ending in ".m3u8" go to the player. Every other URL is loaded by Glide
                // as an image.
                if (!mediaUrl.endsWith(".m3u8")) {
                    // Display image
                    Log.d("TAG", "displayNextMedia: " + currentIndex + "Image");
                    showImage(mediaUrl);
                } else {
                    // Play video
                    isVideoPlaying = true;
                    Log.d("TAG", "displayNextMedia: " + currentIndex + "Video");
                    showVideo(mediaUrl);
                }
            }
        }
    }

    private void showImage(String url) {
        try {
            imageSlider.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            Glide.with(this).load(url).into(imageSlider);
            // The same runnable instance is posted each time, so displayNextMedia and onDestroy
            // can remove it.
            imageSlider.postDelayed(nextMediaRunnable, 15 * 1000); // Change image after 15 seconds
        } catch (Exception ex) {

        }
    }

    private void showVideo(String url) {
        try {
            imageSlider.setVisibility(View.GONE);   //img hide
            playerView.setVisibility(View.VISIBLE);     //video show

            // A new player is built for every video, and releasing the previous one first keeps
            // only one player alive.
            if (exoPlayer != null) {
                exoPlayer.release();
            }
            exoPlayer = new ExoPlayer.Builder(AdsActivity.this).build();
            playerView.setUseController(false);
            playerView.setPlayer(exoPlayer);
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (playbackState == Player.STATE_ENDED) {
                        // The end advances the rotation only while the flag is still set, so the
                        // step happens only if nothing else has already ended this video.
                        if(isVideoPlaying)
                        {
                            isVideoPlaying = false;
                            nextMedia();
                        }
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    if (error instanceof ExoPlaybackException) {
                        ExoPlaybackException playbackException = (ExoPlaybackException) error;
                        // Renderer errors retry the same URL on a rebuilt player. Other error
                        // types end the video, and the rotation moves on after an image's time.
                        if (playbackException.type == ExoPlaybackException.TYPE_RENDERER) {
                            Log.e("ExoPlayerError", "Renderer Error: " + playbackException.getMessage());
                            showVideo(url);
                        } else {
                            Log.e("ExoPlayerError", "Unhandled ExoPlaybackException type: " + playbackException.type);
                            isVideoPlaying = false;
                            imageSlider.postDelayed(nextMediaRunnable, 15 * 1000);
                        }
                    }
                }
            });
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
            exoPlayer.setMediaItem(mediaItem);
            // Playback starts once prepare has buffered enough. A failure arrives later through
            // onPlayerError, not through the catch below.
            exoPlayer.prepare();
            exoPlayer.play();
        }
        catch (Exception ex)
        {

        }

    }


    /**
     * Does nothing on an empty list. Otherwise it steps forward and lets displayNextMedia wrap the
     * index. It is called by the image timer, by the video end, by onRestart and by the delayed
     * step after a video error.
     */
    private void nextMedia() {
        if (mediaList.size() > 0) {
            currentIndex++;
            displayNextMedia();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            // An empty grantResults, as happens when the request is cancelled, counts as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down everything that could fire after destruction: the player, the poll runnable,
        // the pending image advance and the network receiver registered in onCreate.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        imageSlider.removeCallbacks(nextMediaRunnable);
        unregisterReceiver(mNetworkChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing the player while hidden frees its decoder. onRestart then moves the rotation
        // past the video that was cut off.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released a playing video's player, so its end never comes; the rotation moves on
        // as if it had ended.
        if (isVideoPlaying) {
            isVideoPlaying = false;
            nextMedia();
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // On reconnect the activity is restarted, so onCreate fetches the stream URL and records
        // again. On disconnect the modal appears 4 seconds after the toast, unless the screen is
        // finishing by then.
        if (isConnected) {
            noInternetModal.dismiss();
            restartActivity();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        noInternetModal.show(getSupportFragmentManager(), "No Internet Modal");
                    }
                }
            }, 4000);
        }
    }

    /**
     * Finishes this instance and starts a fresh one, whose onCreate observes the devices again and
     * rebuilds the clients and the poll.
     */
    private void restartActivity() {
        finish();
        Intent intent = new Intent(this, AdsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The RecognitionListener callbacks from here down have empty bodies.
     */
    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onResults(Bundle bundle) {

    }

    @Override
    public void onPartialResults(Bundle bundle) {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    /**
     * Handles only the "publishedRecord" action. It collects one URL for each mediarecords entry
     * that has a fileID, keeping the response order. For an "hls" entry, with adsUrl A and
     * outPutFilePath p/v.m3u8, the URL is A/p/v.m3u8, which displayNextMedia then plays as a
     * video. Other entries point at the API's file endpoint for their fileID.
     */
    @Override
    public void mediaRecordApiResponse(String response, String apiAction, String targetData) {
        try {
            if (apiAction.equals("publishedRecord")) {
                JSONArray jsonArray = new JSONArray(response);
                ArrayList<String> tempList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("mediarecords")) {
                        JSONArray mediarecords = jsonObject.getJSONArray("mediarecords");
                        for (int j = 0; j < mediarecords.length(); j++) {
                            JSONObject mediaRecordJson = mediarecords.getJSONObject(j);
                            CONSTANT constant = new CONSTANT();
                            if (mediaRecordJson.has("fileID")) {
                                String url = "";
                                // In the HLS branch, an empty file array or a missing
                                // secondaryStorageDetail or outPutFilePath leaves url empty, and
                                // the item is dropped below.
                                if (mediaRecordJson.has("urlType") && mediaRecordJson.getString("urlType").equals("hls")) {
                                    // If the "file" key is missing, this throws JSONException. The
                                    // whole response is then discarded in the catch, and mediaList
                                    // stays as it was.
                                    JSONArray fileJSONArray = mediaRecordJson.getJSONArray("file");
                                    if (fileJSONArray.length() > 0) {
                                        Log.d("TAG", "mediaRecordApiResponse: " + fileJSONArray.length());
                                        JSONObject file = fileJSONArray.getJSONObject(0);
                                        if (file.has("secondaryStorageDetail")) {
                                            JSONObject secondaryStorageDetail = file.getJSONObject("secondaryStorageDetail");
                                            if (secondaryStorageDetail.has("outPutFilePath")) {
                                                String outPutFilePath = secondaryStorageDetail.getString("outPutFilePath");
                                                url = adsUrl + "/" + outPutFilePath;
                                                Log.d("mediaRecordApiResponse - url", url);
                                            }

                                        }
                                    }
                                } else {
                                    url = constant.API_URL + constant.mediaPreFix + "/media/file/" + mediaRecordJson.getString("fileID");
                                }
                                if (!url.equals("")) {
                                    tempList.add(url);
                                }
                            }
                        }
                    }
                }
                // The list is replaced only when its contents differ regardless of order, so a
                // reordered response does not restart the rotation. When it is replaced, the
                // rotation restarts at index 0; while a video plays, the index is set one before,
                // so the step at the video's end lands on 0.
                if (areListsDifferent(tempList, mediaList)) {
                    mediaList = new ArrayList<>();
                    currentIndex = isVideoPlaying ? -1 : 0;
                    mediaList.addAll(tempList);
                    // Shows index 0 straight away. If a video is playing, this returns at once and
                    // the new list takes effect when the video ends.
                    displayNextMedia();
                    Log.d("TAG", "Repeating task: " + mediaList.size());
                }
                if (!isInitialRun) {
                    isInitialRun = true;
                    displayNextMedia();
                }
                isApiCallActive = false;
            }
        } catch (JSONException e) {
            // Clearing the flag lets the next poll try again.
            isApiCallActive = false;
            e.getMessage();
        }
    }

    @Override
    public void mediaRecordApiError(String response, String apiAction, String targetData) {
        isApiCallActive = false;
    }

    /**
     * Compares the two lists as multisets: first by size, then by sorted copies. For example, [b,
     * a] against [a, b] gives false, and [a, a] against [a, b] gives true. Elements must be
     * mutually comparable and non-null, or the sort throws.
     */
    public static boolean areListsDifferent(ArrayList<?> list1, ArrayList<?> list2) {
        if (list1.size() != list2.size()) {
            return true;
        }

        // Clone the lists to avoid modifying the original lists
        ArrayList<?> sortedList1 = new ArrayList<>(list1);
        ArrayList<?> sortedList2 = new ArrayList<>(list2);

        // Sort the elements for comparison (ensure elements are comparable)
        Collections.sort((ArrayList) sortedList1);
        Collections.sort((ArrayList) sortedList2);

        // Compare the sorted lists
        return !sortedList1.equals(sortedList2);
    }

    @Override
    public void streamUrlApiResponse(String apiAction, String response, String targetData) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("type") && jsonObject.getString("type").equals("videoStream")) {
                    // Trimming keeps whitespace out of the built URLs and makes an all-blank value
                    // count as empty.
                    adsUrl = jsonObject.getString("url").trim();
                }

            }
            if (!adsUrl.equals("") && !isApiCallActive) {
                isApiCallActive = true;
                mediaRecordApi.getActivePublishedRecords();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void streamUrlApiError(String apiAction, String response, String targetData) {
        // A failed request is sent again 5 s later; records are fetched only once the URL is known.
        handler.postDelayed(() -> {
            // The delayed call can outlive the activity, because onDestroy removes only the poll
            // runnable from handler.
            if (!isDestroyed()) {
                streamUrlApi.getStreamUrls();
            }
        }, 5 * 1000);
    }
}
