package pelvoria.belgotraque;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound resource once and releases the player when the sound is over.
 */
public class AudioPlayer {

    public void play(Context context, int rawResourceId) {
        MediaPlayer player = MediaPlayer.create(context, rawResourceId);
        // create answers null when the sound can't be prepared
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
