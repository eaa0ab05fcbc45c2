/*
 * Runs the app under Robolectric in step with the wall clock. Each 20 ms pass of the loop in run
 * fires the host events that are due, advances the main looper by the real time that has passed,
 * and reports new toasts and matching log lines. It then opens any activity the app started and
 * closes any that are finishing. Screens form a stack in screens, whose last entry is the front
 * one: launch stops the front before pushing a new screen, and close removes the screen it is
 * given. shotAt holds one pending PNG at a time, and start must be set before launch or report
 * runs.
 */
package com.example.workoutplus_tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The app's host: runs it from its launcher as a TV would, for -Dtv.seconds seconds of real time,
 * with the host events of -Dtv.events ("SECONDS:offline", "SECONDS:online", "SECONDS:launch",
 * "SECONDS:home" and "SECONDS:return" for the front screen going to the background and back, comma
 * separated). It starts and destroys the screens as Android would, and reports each screen, toast and
 * app log line, with PNGs of what the TV shows under target/tv/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TvHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Open screens, oldest first, each brought up through setup (create, start, resume); top()
     * reads the last one, and only close removes entries.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final File out = new File("target/tv");
    /**
     * Wall-clock millis at which the run began; event times, report stamps and shotAt are all
     * measured from it.
     */
    private long start;
    /**
     * Elapsed ms at which the next PNG is due, or -1 when none is pending; shotSoon sets it only
     * when it is -1, and screenshot resets it.
     */
    private long shotAt = -1;
    /**
     * Running count for file names, so the PNGs sort in the order they were taken.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        // Utils reads ANDROID_ID into the device metadata; here it comes from -Dtv.androidId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("tv.androidId", "living-room-tv"));
        // Keyed by due time in ms, so pollFirstEntry yields events in time order; two events with
        // the same time share a key, and the later one in the list replaces the earlier.
        TreeMap<Long, String> events = new TreeMap<>();
        for (String event : System.getProperty("tv.events", "").split(",")) {
            if (event.contains(":")) {
                // "2.5:offline" becomes key 2500 with value offline; entries without a colon are
                // skipped, so an unset property gives no events.
                events.put((long) (Double.parseDouble(event.split(":")[0]) * 1000), event.split(":")[1].trim());
            }
        }
        ShadowChoreographer.setPaused(true);   // frames follow the clock instead of moving it
        // Each frame takes 16 ms of the looper's clock.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Run length in ms: -Dtv.seconds=90 gives 90000, and the default is 60000.
        long end = Long.getLong("tv.seconds", 60) * 1000;
        start = System.currentTimeMillis();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        int toasts = 0, logs = 0;
        // now is real ms since start, and simulated is how far the looper has been advanced, so
        // idleFor catches it up exactly: simulated 4000 and now 4023 advance it by 23 ms.
        for (long simulated = 0, now; (now = System.currentTimeMillis() - start) < end; Thread.sleep(20)) {
            // Due events fire before the looper step, so whatever they post is run in this same
            // pass.
            while (!events.isEmpty() && events.firstKey() <= now) {
                hostEvent(events.pollFirstEntry().getValue());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - simulated));
            simulated = now;
            // toasts counts the toasts already reported; only the latest toast's text is readable,
            // so two toasts in one pass both report that latest text.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                report("toast: " + ShadowToast.getTextOfLatestToast());
                shotSoon(now);
            }
            // ShadowLog keeps every line logged so far; logs is the index of the first line not
            // yet read.
            for (List<ShadowLog.LogItem> items = ShadowLog.getLogs(); logs < items.size(); logs++) {
                ShadowLog.LogItem item = items.get(logs);
                // Reports lines tagged TAG, except those starting with mediaRecordApiResponse, and
                // every line whose tag starts with ExoPlayer.
                if ((item.tag.equals("TAG") && !item.msg.startsWith("mediaRecordApiResponse")) || item.tag.startsWith("ExoPlayer")) {
                    report("app log: " + item.msg);
                    shotSoon(now);
                }
            }
            // Each activity the app started is taken from the shadow application's queue and put
            // in front by launch.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                launch(next);
            }
            // Iterates over a copy because close removes entries from screens.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    close(screen);
                }
            }
            // Takes the pending PNG once its time has come.
            if (shotAt >= 0 && now >= shotAt && !screens.isEmpty()) {
                screenshot(top().get());
            }
        }
        // Last PNG, of whatever is in front when time runs out.
        if (!screens.isEmpty()) {
            screenshot(top().get());
        }
    }

    /**
     * Photographs the front screen, then pauses and stops it, and builds the target from the
     * intent's component class. The intent must name a component: getComponent returns null
     * otherwise. Class.forName throws if that class cannot be found.
     */
    private void launch(Intent intent) throws ClassNotFoundException {
        if (!screens.isEmpty()) {
            screenshot(top().get());
            top().pause().stop();
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        report("screen: " + screen.getSimpleName());
        screens.add(Robolectric.buildActivity(screen, intent).setup());
        // The PNG comes 4.5 s later, once the new screen has had time to load.
        shotSoon(System.currentTimeMillis() - start);
    }

    /** A PNG 4.5 s after something happened, when the screen has had time to show it. */
    private void shotSoon(long now) {
        // Only the first request counts until a PNG is taken: a toast at 1 s and a log line at 3 s
        // give one PNG, at 5.5 s.
        if (shotAt < 0) {
            shotAt = now + 4500;
        }
    }

    /**
     * Photographs the screen and reports it. Only the front screen is paused and stopped here,
     * because launch has already stopped every screen below it. The screen leaves the list before
     * it is destroyed.
     */
    private void close(ActivityController<? extends Activity> screen) {
        screenshot(screen.get());
        report("closed: " + screen.get().getClass().getSimpleName());
        if (screen == top()) {
            screen.pause().stop();
        }
        screens.remove(screen);
        screen.destroy();
    }

    /**
     * launch closes screens from the front down, then starts the launcher activity again; home
     * stops the front screen and return restarts it. Any other text sets the network: online gives
     * a connected Ethernet network and anything else gives none. The connectivity broadcast then
     * reaches receivers such as NetworkChangeReceiver.
     */
    private void hostEvent(String event) throws ClassNotFoundException {
        report("host event: " + event);
        if (event.equals("launch")) {
            while (!screens.isEmpty()) {
                top().get().finish();
                close(top());
            }
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            return;
        }
        if (event.equals("home")) {
            top().pause().stop();
            return;
        }
        if (event.equals("return")) {
            // restart then resume brings the stopped front screen back to the foreground.
            top().restart().resume();
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(event.equals("online")
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Draws the screen, and a dialog shown over it, into target/tv/NN-Screen.png. */
    private void screenshot(Activity activity) {
        // Cleared first, so a PNG that is skipped still ends the pending request.
        shotAt = -1;
        View screen = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has width 0, and Bitmap.createBitmap rejects a
        // width of 0, so no PNG is written.
        if (screen.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Only the latest dialog is drawn, and only while it is showing and owned by this
        // activity. It is centred: a 400x200 modal on a 960x540 screen is drawn at (280, 170).
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            View modal = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - modal.getWidth()) / 2f, (screen.getHeight() - modal.getHeight()) / 2f);
            modal.draw(canvas);
        }
        // Names such as 03-AdsActivity.png; %02d keeps numbers 1 to 99 sorting in order.
        File file = new File(out, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        // A failed write is reported, and the run goes on.
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            report("png: " + file);
        } catch (Exception e) {
            report("png failed: " + e);
        }
    }

    /** The front screen. */
    private ActivityController<? extends Activity> top() {
        // Throws IndexOutOfBoundsException when no screen is open.
        return screens.get(screens.size() - 1);
    }

    private void report(String line) {
        // Stamps each line with seconds since start, as in "[  12.3s] toast: ...".
        System.out.printf("[%6.1fs] %s%n", (System.currentTimeMillis() - start) / 1000.0, line);
    }
}
