import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music player. prepare loads "/<key>.mid" with a loop count (-1 loops until stopped), start plays
 * it, and stop releases it, leaving player null again.
 */
public class Notifier {
    public Player player;

    public void prepare(String key, int loopCount) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + key + ".mid"), "audio/midi");
            player.setLoopCount(loopCount);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void start() {
        try {
            player.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void stop() {
        try {
            player.stop();
            player.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        player = null;
    }
}
