// Stand-in for androidx.media3 (not served here): a renderer-less player with the members AdsActivity uses.
package androidx.media3.common;

public interface Player {
    int STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {}

        default void onPlayerError(PlaybackException error) {}
    }
}
