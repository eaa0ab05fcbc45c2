package com.example.workoutplus_tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.example.workoutplus_tv.model.DatabaseTable.Device;
import com.example.workoutplus_tv.model.DeviceViewModal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend replacement of stubs/backend, started once per
 * test run on a free port; each test has an empty device store and an Android ID of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TvTest {
    static final List<String> backendRequests = Collections.synchronizedList(new ArrayList<>());
    static String backend;
    final Application app = RuntimeEnvironment.getApplication();
    String androidId;
    private List<Device> stored;

    @Before
    public void startBackendAndResetApp() throws Exception {
        if (backend == null) {
            ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(new File("stubs/backend"));
            builder.environment().put("PORT", "0");
            Process process = builder.redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            backend = output.readLine().replaceAll(".* on ", "");
            System.setProperty("api.url", backend);
            Thread reader = new Thread(() -> output.lines().forEach(backendRequests::add));
            reader.setDaemon(true);
            reader.start();
        }
        ReflectionHelpers.setStaticField(DeviceViewModal.class, "database", null);
        androidId = "tv-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Runs the main looper in step with real time until the condition holds (at most 20 s). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the given time pass on the main looper. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the screen with its requests failing (the backend answers 404 under "/down") until the
     * given request has been sent; a test then points the screen's API back at the backend.
     */
    static <T extends Activity> T startWhileRequestsFail(Class<T> screen, String request) throws InterruptedException {
        System.setProperty("api.url", backend + "/down");
        try {
            T started = Robolectric.buildActivity(screen).setup().get();
            waitUntil(() -> backendRequests.contains("GET /down/api/v1" + request));
            return started;
        } finally {
            System.setProperty("api.url", backend);
        }
    }

    static String http(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend + "/api/v1" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream stream = connection.getOutputStream()) {
                stream.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner scanner = new Scanner(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()).useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    /** Pairs a pending token as the gym admin's phone does after scanning the QR code. */
    static JSONObject pair(String token, String secret) throws Exception {
        return new JSONObject(http("POST", "/pair", new JSONObject().put("token", token).put("secret", secret).put("branchId", "branch-1").put("name", "Lobby TV").toString()));
    }

    /** Registers this test's Android ID and pairs it, as a TV and the admin's phone do. */
    JSONObject pairThisDevice() throws Exception {
        JSONObject credentials = new JSONObject(http("POST", "/register/device/wp-tv-app", new JSONObject().put("deviceRegistrationID", androidId).toString()));
        return pair(credentials.getString("token"), credentials.getString("secret"));
    }

    /** Stores the device through the app's store, as the pairing screen does, and waits until it is there. */
    void store(Device device) throws InterruptedException {
        new DeviceViewModal(app);
        DeviceViewModal.insert(device);
        waitUntil(() -> storedDevices().size() == 1);
    }

    /** A device that the backend knows and that the app has stored, as after pairing. */
    Device storePairedDevice() throws Exception {
        JSONObject paired = pairThisDevice();
        Device device = new Device();
        device.setId(paired.getString("_id"));
        device.setToken(paired.getString("token"));
        device.setSecret(paired.getString("secret"));
        device.setBranchId(paired.getString("branchId"));
        device.setDeletedAt("null");
        store(device);
        return device;
    }

    /** The stored rows as the app's LiveData last gave them. */
    List<Device> storedDevices() {
        if (stored == null) {
            stored = new ArrayList<>();
            new DeviceViewModal(app).getAllDevices().observeForever(rows -> stored = rows);
        }
        pass(50);
        return stored;
    }
}
