// Stand-in for androidx.media3 (not served here): a renderer-less player with the members AdsActivity uses.
package androidx.media3.common;

public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
