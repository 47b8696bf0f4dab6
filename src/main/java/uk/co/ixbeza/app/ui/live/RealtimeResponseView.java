package uk.co.ixbeza.app.ui.live;

import android.content.Context;
import android.widget.RelativeLayout;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;

/**
 * One player's tile in the live results: a container for the avatar and the tick or cross badge
 * the feedback screens add to it, carrying the player and that player's response so a tap can
 * show what they answered.
 */
public class RealtimeResponseView extends RelativeLayout {

    /**
     * Both fields stay null until set. Code reading them on a tap must cope with a tile that was
     * never given a player or a response.
     */
    private Player player;
    private RealtimeResponse response;

    public RealtimeResponseView(Context context) {
        super(context);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public RealtimeResponse getResponse() {
        return response;
    }

    public void setResponse(RealtimeResponse response) {
        this.response = response;
    }
}
