/*
 * A process-wide singleton that holds the current game and player, so every GAME log line written
 * by logGameEvent is tagged with them; setGameContext and clearGameContext change the pair, and
 * all three methods share one lock.
 */
package uk.co.ixbeza.app.utils.logging;

import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;

/** Holds the game and player being played so that game events are logged with them. */
public final class GameContext {

    private static final GameContext INSTANCE = new GameContext();

    private Game game;
    private Player player;

    public static GameContext getInstance() {
        return INSTANCE;
    }

    public synchronized void setGameContext(Game game, Player player) {
        this.game = game;
        this.player = player;
    }

    public synchronized void clearGameContext() {
        game = null;
        player = null;
    }

    public synchronized void logGameEvent(String event, String description) {
        // For example, a game with code DEMO1 and player 201 gives "unlock [game DEMO1 player 201]
        // ..."; with no game the tag is "no game" even if a player is still set.
        String where = game == null ? "no game" : "game " + game.getCode()
                + (player == null ? "" : " player " + player.getId());
        WGLog.i(event + " [" + where + "] " + description, LogCategory.GAME);
    }
}
