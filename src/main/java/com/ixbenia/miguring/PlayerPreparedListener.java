/*
 * Once the shared player has finished preparing, logs it, broadcasts
 * "intent_action_player_on_prepared" and starts playback.
 */
package com.ixbenia.miguring;

import android.content.Intent;
import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    private MiguRingApplication application;

    PlayerPreparedListener(MiguRingApplication application) {
        this.application = application;
    }

    public final void onPrepared(MediaPlayer player) {
        System.out.println("onPrepared");
        Intent intent = new Intent();
        intent.setAction("intent_action_player_on_prepared");
        this.application.sendBroadcast(intent);
        // start is only valid in the prepared state, and this callback is where that state is
        // reached.
        this.application.mediaPlayer.start();
    }
}
