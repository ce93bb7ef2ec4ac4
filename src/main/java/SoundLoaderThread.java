/*
 * Runs on its own thread to create the canvas's shared WAV player once, then realizes and
 * prefetches it so it is ready before first use. It does nothing if sound is already set. Any
 * failure is ignored, leaving sound null if the player could not be created.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundLoaderThread extends Thread {

    private final WordBlastCanvas game;

    SoundLoaderThread(WordBlastCanvas game) {
        this.game = game;
    }

    public final void run() {
        try {
            if (game.sound == null) {
                String soundFile = "/res/sounds/iconCatched.wav";
                InputStream inputStream = getClass().getResourceAsStream(soundFile);
                game.sound = Manager.createPlayer(inputStream, "audio/x-wav");
                if (game.sound.getState() != Player.STARTED) {
                    game.sound.realize();
                    game.sound.prefetch();
                }
            }
        } catch (Exception ex) {
        }
    }
}
