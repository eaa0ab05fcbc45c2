// Stand-in for androidx.media3 (not served here): a renderer-less player with the members AdsActivity
// uses. It decodes no video: play() fetches the item's playlist off the main thread, and once the sum
// of its #EXTINF durations has passed it tells the listeners STATE_ENDED on the main thread; a failed
// fetch tells them onPlayerError with a source error.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private volatile boolean released;

    public static final class Builder {
        public Builder(Context context) {}

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void prepare() {}

    public void play() {
        final MediaItem item = mediaItem;
        new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(item.uri.toString()).openStream()))) {
                double seconds = 0;
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                    }
                }
                post(() -> listeners.forEach(l -> l.onPlaybackStateChanged(STATE_ENDED)), (long) (seconds * 1000));
            } catch (Exception e) {
                post(() -> listeners.forEach(l -> l.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e))), 0);
            }
        }).start();
    }

    private void post(Runnable event, long delayMillis) {
        mainHandler.postDelayed(() -> {
            if (!released) {
                event.run();
            }
        }, delayMillis);
    }

    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
