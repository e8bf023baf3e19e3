/*
 * Tests the audio service under Robolectric with shadowed media players instead of the network.
 * setUp builds a two-track playlist owned by Contact35292 and gives both URLs 1000 ms of media
 * info. The tests pass start intents with a track index to onStartCommand and idle the main looper
 * so the queued work runs. They then wait on the state, now-playing and error broadcasts.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private static final String BROADCAST = "net.CyraTra.androidsouthsudannews21223.broadcast.";

    private final TestHost host = new TestHost(BROADCAST + "STATE_CHANGED",
            BROADCAST + "NOW_PLAYING_TEXT_CHANGED", BROADCAST + "ERROR");
    /**
     * The host creates the service when the field is set, before setUp hands it the playlist.
     */
    private final AudioService service = host.service(AudioService.class);
    private Playlist playlist;

    @Before
    public void setUp() {
        // The owner class is what the notification's content intent later opens, as
        // playPauseAndStop checks.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(host.app);
        builder.name = "Radio255694/radio_playlist";
        builder.ownerClassName = Contact35292.class.getName();
        playlist = builder.addTracks(new String[] {"http://localhost:18000/a", "http://localhost:18000/b"},
                new String[] {"Track A", "Track B"}, new String[] {"", ""}, new String[] {"stream", "stream"}).build();
        for (String uri : new String[] {"http://localhost:18000/a", "http://localhost:18000/b"}) {
            // MediaInfo(1000, 0) makes each track 1000 ms long and prepared with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        service.setPlaylist(playlist);
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * Calls onStartCommand directly with start id 1; pause and stop pass index -1, since no track
     * applies.
     */
    private void send(String action, int track) {
        service.onStartCommand(new Intent(action).putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", track), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextState() throws Exception {
        return host.await(BROADCAST + "STATE_CHANGED").getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.STATE");
    }

    @Test
    public void playPauseAndStop() throws Exception {
        // Playing index 1 must give Preparing, then the now-playing text "Track B", then Playing,
        // in that order.
        send(service.getPlayAction(), 1);
        assertEquals("Preparing", nextState());
        assertEquals("Track B", host.await(BROADCAST + "NOW_PLAYING_TEXT_CHANGED")
                .getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.NOW_PLAYING_TEXT"));
        assertEquals("Playing", nextState());
        // The foreground notification's content intent targets the playlist's owner and marks
        // itself with fromNotification.
        Intent notification = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Contact35292.class.getName(), notification.getComponent().getClassName());
        assertTrue(notification.getBooleanExtra("fromNotification", false));

        send(service.getPauseAction(), -1);
        assertEquals("Paused", nextState());
        send(service.getPlayAction(), 1);
        assertEquals("Playing", nextState());
        send(service.getStopAction(), -1);
        assertEquals("Stopped", nextState());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * Idling 1100 ms, just past the 1000 ms track length, lets the shadow player complete the
     * track so the service picks the next one.
     */
    private void finishTrack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void repeatAndShuffleChooseTheNextTrack() throws Exception {
        // ONE_TRACK keeps index 1; ALL_TRACKS then wraps from the last index, 1, to 0; under
        // SHUFFLE the index checked is 1; and SEQUENTIAL with repeat OFF stops after that last
        // track.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        send(service.getPlayAction(), 1);
        finishTrack();
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        finishTrack();
        assertEquals(0, playlist.getCurrentIndex());

        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        finishTrack();
        assertEquals(1, playlist.getCurrentIndex());

        playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        finishTrack();
        assertTrue(service.isStopped());
    }

    @Test
    public void playsTrackOfAnotherPlaylistOnceItsManagerLoadedIt() throws Exception {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(host.app);
        builder.name = "Radio255698/radio_playlist";
        Playlist other = builder.addTracks(new String[] {"http://localhost:18000/a", "http://localhost:18000/b"},
                new String[] {"Other A", "Other B"}, new String[] {"", ""}, new String[] {"stream", "stream"}).build();
        // The other playlist is saved to other.json so its manager's load intent can read it back.
        new Playlist.PlaylistLoader(other).save(service, "other.json");
        Intent load = Radio255698_PlaylistManager.createLoadIntent(service, "other.json");
        // Besides index 1, the play intent carries the other playlist's id, its manager's action
        // prefix and a PendingIntent that loads it, so the service loads it before playing and
        // shows "Other B".
        service.onStartCommand(new Intent(service.getPlayAction())
                .putExtra("net.CyraTra.androidsouthsudannews21223.extra.TRACK_INDEX", 1)
                .putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_ID", other.id)
                .putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_MANAGER_PREFIX", Radio255698_PlaylistManager.getActionPrefix())
                .putExtra("net.CyraTra.androidsouthsudannews21223.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(service, 0, load, 0)), 0, 1);

        assertEquals("Preparing", nextState());
        assertEquals(other.id, service.getPlaylist().id);
        assertEquals("Other B", service.getNowPlayingText());
    }

    @Test
    public void trackThatFailsBroadcastsError() throws Exception {
        // Setting the data source for track A throws, so the ERROR broadcast must name that
        // track's title.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:18000/a"), new IOException("unreachable"));
        send(service.getPlayAction(), 0);
        assertEquals("Unable to play Track A", host.await(BROADCAST + "ERROR")
                .getStringExtra("net.CyraTra.androidsouthsudannews21223.extra.ERROR_MESSAGE"));
    }
}
