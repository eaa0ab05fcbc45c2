/*
 * Robolectric tests of how the splash screen routes on start. With no stored device it waits at
 * least 1.5 s and opens registration. A device the backend knows is refreshed in place and the
 * screen goes on to ads, while an unknown device is deleted and registration opens. A device
 * deleted on the backend keeps the splash open with an inactive toast, and a failed lookup is sent
 * again once the API points back at the backend.
 */
package com.example.workoutplus_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.airbnb.lottie.LottieAnimationView;
import com.example.workoutplus_tv.libs.CONSTANT;
import com.example.workoutplus_tv.model.DatabaseTable.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SplashActivityTest extends TvTest {
    private Intent nextScreen(SplashActivity splash) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The started intent is consumed by this call, so it is captured inside the wait.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void withNoStoredDeviceOpensRegistration() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long start = SystemClock.uptimeMillis();
        assertEquals(RegistrationActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // Robolectric's SystemClock advances with the looper idling done in waitUntil, so this
        // measures looper time, not wall time.
        assertTrue(SystemClock.uptimeMillis() - start >= 1500);
        assertTrue(splash.isFinishing());
        assertEquals("Registering device, please wait....", ShadowToast.getTextOfLatestToast());
        LottieAnimationView logo = splash.findViewById(R.id.workout_plus_animated_logo);
        // The animated logo must finish loading its composition.
        waitUntil(() -> logo.getComposition() != null);
    }

    @Test
    public void withKnownDeviceUpdatesItAndOpensAds() throws Exception {
        Device device = storePairedDevice();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(AdsActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Device stored = storedDevices().get(0);
        // The same id shows the row was updated, and the gym and branch names, which
        // storePairedDevice never sets, came from the backend.
        assertEquals(device.getId(), stored.getId());
        assertEquals("Workout Plus Central", stored.getGymName());
        assertEquals("Main Street", stored.getBranchName());
    }

    @Test
    public void failedLookupIsSentAgain() throws Exception {
        Device device = storePairedDevice();
        // Until GET /down/api/v1/device/<id> is seen, the screen's requests get 404 from the
        // backend.
        SplashActivity splash = startWhileRequestsFail(SplashActivity.class, "/device/" + device.getId());
        // The screen's deviceApi holds its own CONSTANT, so its API_URL is pointed back at the
        // backend; reaching ads proves the lookup was retried.
        ReflectionHelpers.<CONSTANT>getField(splash.deviceApi, "constant").API_URL = backend;
        assertEquals(AdsActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void withUnknownDeviceDeletesItAndOpensRegistration() throws Exception {
        Device device = new Device();
        // An id the backend never issued, so the lookup finds nothing.
        device.setId("unknown-device");
        store(device);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(RegistrationActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        waitUntil(() -> storedDevices().isEmpty());
    }

    @Test
    public void withInactiveDeviceStays() throws Exception {
        Device device = storePairedDevice();
        // Deleting the device on the backend is what the splash must report as an inactive
        // account.
        http("DELETE", "/device/" + device.getId(), null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Device account is inactive please contact admin", ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time pass with no screen started.
        pass(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
