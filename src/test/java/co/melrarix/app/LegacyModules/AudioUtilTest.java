/*
 * Drives AudioUtil's clip queue on Robolectric's media player shadow: Host.playableMedia records
 * each data source and makes every clip last 300 ms, and a create listener collects players in
 * creation order, so players.get(i) belongs to the i-th clip. The test enqueues two clips, plays
 * them through, then mutes and enqueues again.
 */
package co.melrarix.app.LegacyModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import co.melrarix.app.Host;
import co.melrarix.app.LegacyModules.Utils.AudioUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilTest {

    /**
     * The downloaded clip is given as a URL, but the check below expects its player to get a local
     * path ending in /Documents/squats.mp3.
     */
    private static final String CLIPS = "{\"audio\": [{\"path\": \"go\", \"type\": \"bundled\"}, "
            + "{\"path\": \"https://media.test/audio/squats.mp3\", \"type\": \"downloaded\"}]}";

    @Test
    public void queuedClipsPlayInTurnAndNothingQueuesWhileMuted() {
        Host.playableMedia();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioUtil.initialize(Robolectric.buildActivity(Activity.class).setup().get());

        AudioUtil.enqueueAudioFromJSON(CLIPS);
        assertEquals(2, Host.media.size());
        assertTrue(Host.media.get(1).endsWith("/Documents/squats.mp3"));
        AudioUtil.playQueuedAudio();
        assertTrue(players.get(0).isPlaying());
        assertFalse(players.get(1).isPlaying());
        // 350 ms passes the 300 ms reported for the first clip, so that clip completes within this
        // run.
        Host.run(350);
        assertEquals("a finished clip lets its player go", ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue("the next clip follows", players.get(1).isPlaying());

        AudioUtil.toggleAudioEnabled();
        AudioUtil.enqueueAudioFromJSON(CLIPS);
        // Still two: while muted, the second enqueue sets no data source on any player.
        assertEquals(2, Host.media.size());
        assertFalse("muting stops what plays", players.get(1).isPlaying());
    }
}
