// Stand-in for the game platform SDK (com.nearme.game.sdk): a plain replacement, see GameCenterSDK.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
