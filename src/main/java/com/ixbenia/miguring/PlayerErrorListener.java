/*
 * On a MediaPlayer error, broadcasts "intent_action_player_on_error" and resets the application's
 * shared player back to idle.
 */
package com.ixbenia.miguring;

import android.content.Intent;
import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    private MiguRingApplication application;

    PlayerErrorListener(MiguRingApplication application) {
        this.application = application;
    }

    public final boolean onError(MediaPlayer player, int what, int extra) {
        Intent intent = new Intent();
        intent.setAction("intent_action_player_on_error");
        this.application.sendBroadcast(intent);
        this.application.mediaPlayer.reset();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
