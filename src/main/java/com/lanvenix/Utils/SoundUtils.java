package com.lanvenix.Utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.lanvenix.Logic.DataManager.DataManager;

public class SoundUtils {

    /**
     * Plays only when DataManager reports sound as enabled; each call creates a new MediaPlayer,
     * released once the sound has played.
     */
    public static void playSound(Context context, int resourceId){
        if (DataManager.isSoundEnabled()){
            MediaPlayer mp = MediaPlayer.create(context, resourceId);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }
}
