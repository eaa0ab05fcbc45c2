// Stand-in for androidx.media3 (not served here): a renderer-less player with the members AdsActivity uses.
package androidx.media3.exoplayer;

import androidx.media3.common.PlaybackException;

public final class ExoPlaybackException extends PlaybackException {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause.toString(), cause);
        this.type = type;
    }
}
