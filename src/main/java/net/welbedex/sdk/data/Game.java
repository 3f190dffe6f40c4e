/*
 * Holds one game key, set at construction and never changed.
 */
package net.welbedex.sdk.data;

public class Game {

    private String gameKey;

    public Game(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getGameKey() {
        return gameKey;
    }

}
