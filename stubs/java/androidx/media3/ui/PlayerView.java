// Stand-in for androidx.media3 (not served here): the player's view, a black frame that draws no video.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.media3.common.Player;

public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setUseController(boolean useController) {}

    public void setPlayer(Player player) {
        this.player = player;
    }
}
