import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import java.io.ByteArrayInputStream;

/**
 * One MIDI tune. Without a player (no sound device, no MIDI support) it stays silent.
 */
public final class MusicTrack {
    private Player player;

    public MusicTrack(byte[] midi) {
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi");
            player.realize();
        } catch (Throwable e) {
        }
    }

    /** Plays from the start, loops times; -1 repeats for ever. */
    public final void play(int loops) {
        try {
            player.setLoopCount(loops);
            player.setMediaTime(0);
            player.start();
        } catch (Throwable e) {
        }
    }

    public final void stop() {
        try {
            player.stop();
        } catch (Throwable e) {
        }
    }
}
