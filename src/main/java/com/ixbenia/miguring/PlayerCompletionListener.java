/*
 * When the application's shared MediaPlayer finishes, broadcasts
 * "intent_action_player_on_completion" and then resets that player to idle.
 */
package com.ixbenia.miguring;

import android.content.Intent;
import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    private MiguRingApplication application;

    PlayerCompletionListener(MiguRingApplication application) {
        this.application = application;
    }

    public final void onCompletion(MediaPlayer player) {
        Intent intent = new Intent();
        intent.setAction("intent_action_player_on_completion");
        this.application.sendBroadcast(intent);
        // After reset, the player needs a new data source and another prepare before it can play
        // again.
        this.application.mediaPlayer.reset();
    }
}
