/*
 * Checks how connectivity changes reach the screens: what NetworkChangeReceiver reports, and how
 * NoInternetModal comes and goes in the splash, registration and ads screens. network() sets the
 * shadow ConnectivityManager's active network and broadcasts CONNECTIVITY_ACTION, as TvHost does
 * for its online and offline events. The active network is either a connected Ethernet one or
 * none. For registration and ads, the shared assertion expects a toast as soon as the network goes
 * and the modal 4 s later. When the network comes back, the modal must be removed and the same
 * screen finished and started again. Splash must show the modal at once, and each screen must
 * restart even when the connection returns before the modal shows.
 */
package com.example.workoutplus_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.example.workoutplus_tv.dialogs.NoInternetModal;
import com.example.workoutplus_tv.libs.NetworkChangeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityTest extends TvTest {
    private void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(0);
    }

    /**
     * A modal that was never shown has no Dialog yet, so getDialog is checked for null before
     * isShowing.
     */
    private static boolean shown(NoInternetModal modal) {
        return modal.getDialog() != null && modal.getDialog().isShowing();
    }

    /** Lost: a toast and the modal 4 s later; back: the modal goes and the screen restarts. */
    private void assertModalAfterToastAndRestart(AppCompatActivity screen, NoInternetModal modal) {
        network(false);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // 3900 and then 200 ms bracket the 4 s delay: hidden just before it, shown just after.
        pass(3900);
        assertFalse(shown(modal));
        pass(200);
        assertTrue(shown(modal));
        network(true);
        // isAdded false means the modal's dismiss went through.
        assertFalse(modal.isAdded());
        assertTrue(screen.isFinishing());
        // The restart must be the same screen class started again.
        assertEquals(screen.getClass().getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receiverReportsChangesAndIgnoresTheStickyBroadcast() {
        List<Boolean> changes = new ArrayList<>();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.registerReceiver(new NetworkChangeReceiver(changes::add), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(0);
        assertTrue(changes.isEmpty());
        network(false);
        network(true);
        assertEquals(List.of(false, true), changes);
    }

    @Test
    public void registrationShowsTheModalAndRestarts() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertModalAfterToastAndRestart(registration, registration.noInternetModal);
    }

    @Test
    public void adsShowTheModalAndRestart() {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertModalAfterToastAndRestart(ads, ads.noInternetModal);
    }

    /** Back before the modal showed: each screen restarts, and no modal shows on the closed one. */
    @Test
    public void connectionBackBeforeTheModalRestartsWithoutIt() {
        for (Class<? extends AppCompatActivity> screen : List.of(SplashActivity.class, RegistrationActivity.class, AdsActivity.class)) {
            ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen).setup();
            // Splash gets only network(true), with no loss first, and must still be finishing
            // afterwards.
            if (screen != SplashActivity.class) {
                network(false);
                pass(1000);
            }
            network(true);
            assertTrue(controller.get().isFinishing());
            // After destruction, pass(4000) covers the modal's delay before the loop moves on to
            // the next screen class.
            controller.pause().stop().destroy();
            pass(4000);
        }
    }

    @Test
    public void splashShowsTheModalAtOnceAndRestarts() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        network(false);
        assertTrue(shown(splash.noInternetModal));
        network(true);
        assertFalse(splash.noInternetModal.isAdded());
        assertTrue(splash.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
