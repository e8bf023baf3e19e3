/*
 * Drives each of three radio screens from the launcher against a local HTTP server on port 18000,
 * with a shadow media player entry for every station URL, and binds one real AudioService built by
 * TestHost so the activity and the test share the same instance. Each test first calls open, which
 * clicks the screen's launcher row, replays the captured intent and waits for the station list. It
 * then acts on views or menus and polls with until, which starts the services the app queued and
 * drains the main looper, until the service or views reach the state expected. The fields are
 * reset per test and released in tearDown.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radio screens, each opened from the launcher, with the stations served on this machine.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreenTest {

    /**
     * Served as /7.html for the track info dialog; the tests expect the first comma field to show
     * as the listener count, the fifth as unique listeners and the last as the title.
     */
    static final String STATUS_PAGE = "<html><body>12,1,30,100,9,128,Morning News</body></html>";

    /**
     * Each row holds the screen class, the station titles expected in list order, and whether the
     * options menu has a refresh item; "{0}" names each run after the class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {Radio255694.class, new String[] {"Juba FM", "Nile Radio"}, false},
                {Radio255697.class, new String[] {"Malakal One", "Malakal Voices", "Wau Community Radio"}, true},
                {Radio255698.class, new String[] {"Bor One", "Bor Radio Network", "Yei Radio"}, true},
        });
    }

    private final Class<? extends AndromoActivity> screen;
    private final String[] stations;
    private final boolean expandable;
    /**
     * Keeps one controller per service class, so the AudioService fetched here is the same one
     * that started intents reach.
     */
    private final TestHost host = new TestHost();
    private AudioService service;
    private HttpServer server;
    private ActivityController<? extends AndromoActivity> controller;
    private AndromoActivity activity;

    public RadioScreenTest(Class<? extends AndromoActivity> screen, String[] stations, boolean expandable) {
        this.screen = screen;
        this.stations = stations;
        this.expandable = expandable;
    }

    @Before
    public void setUp() throws Exception {
        // The port is fixed, so the server must be stopped in tearDown before the next test can
        // bind it again.
        server = TestHost.startServer();
        for (String station : new String[] {"juba-fm", "nile-radio", "malakal-1", "malakal-2", "wau-community", "bor-1", "bor-2", "yei-radio"}) {
            // Registers a 600000 ms duration with no preparation delay for each station URL, so
            // the shadow player can prepare any station the screens play.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:18000/" + station),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        service = host.service(AudioService.class);
        // Any bind to AudioService gets this service's binder, so playback state read from service
        // is what the activity sees.
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, AudioService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // Stays null when a test fails before open, so only a started activity is taken down.
        if (controller != null) {
            // The steps follow the activity lifecycle order, pause before stop before destroy.
            controller.pause().stop().destroy();
        }
        host.destroy();
        server.stop(0);
    }

    /**
     * Opens the screen from the launcher, as a tap on its title does, and waits for its list.
     */
    private void open(boolean fromNotification) throws Exception {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        // The launcher's list is taken as the first child of the content view.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // The clicked row is the screen's index in MainActivity.SCREENS, so this relies on the
        // launcher listing rows in that array's order.
        shadowOf(list).performItemClick(Arrays.asList(MainActivity.SCREENS).indexOf(screen));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds the screen itself from
        // it, adding the fromNotification extra.
        controller = Robolectric.buildActivity(screen, intent.putExtra("fromNotification", fromNotification)).setup();
        activity = controller.get();
        // The list can fill after a service start or a network load, so the test polls until the
        // adapter holds exactly as many items as expected stations.
        until(() -> recycler().getAdapter() != null && recycler().getAdapter().getItemCount() == stations.length);
    }

    private RecyclerView recycler() {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    private void until(BooleanSupplier condition) throws Exception {
        // 500 rounds with a 10 ms sleep give roughly five seconds; each round starts queued
        // services and runs pending main-looper tasks, which Robolectric does not do on its own,
        // and the sleep lets the server threads answer.
        for (int i = 0; i < 500; i++) {
            host.runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only while the service plays and its playlist's current index is track, so a paused or
     * stopped service fails it.
     */
    private boolean playing(int track) {
        return service.isPlaying() && service.getPlaylist().isCurrentIndex(track);
    }

    private MenuItem contextItem(int position, int title) {
        // Builds the row's context menu directly and picks the item by its shown title, failing
        // the test if the screen offers no such item.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        recycler().getChildAt(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no context menu item " + activity.getString(title));
    }

    private Dialog trackInfo() throws Exception {
        activity.onContextItemSelected(contextItem(0, R.string.audio_context_menu_track_info));
        // Requiring title_text skips any dialog lacking that view, such as one shown while the
        // info is still being fetched.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void stationListPlaysAndControlsFollowTheState() throws Exception {
        open(false);
        for (int i = 0; i < stations.length; i++) {
            assertEquals(stations[i], ((TextView) recycler().getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // Clicking the second row, index 1, must start that station and activate only its row.
        recycler().getChildAt(1).performClick();
        until(() -> playing(1));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(stations[1], text(R.id.track_title));
        assertTrue(recycler().getChildAt(1).isActivated());
        assertFalse(recycler().getChildAt(0).isActivated());
        // Advances the looper clock by two seconds, which the elapsed time must show as "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:02", text(R.id.time_current));

        activity.findViewById(R.id.pause).performClick();
        until(() -> service.isPaused() && visibility(R.id.play) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.pause));
        // While paused, the elapsed time must blink: hidden after one BlinkTimer beat and shown
        // again after the next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.BEAT_MILLIS));
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.BEAT_MILLIS));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));

        activity.findViewById(R.id.play).performClick();
        until(() -> playing(1));
        activity.findViewById(R.id.stop).performClick();
        until(() -> service.isStopped());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // Stopping clears the track title to an empty string.
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void optionsMenuSetsModesAndStops() throws Exception {
        open(false);
        // No row is clicked, so opening without fromNotification must start the first station by
        // itself.
        until(() -> playing(0));
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getPlaylist().repeatMode);
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, service.getPlaylist().repeatMode);
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        // The toast text, not the playing state, is what this step checks.
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.stop);
        until(() -> service.isStopped());
    }

    @Test
    public void shareNamesTheTrackOrTheApp() throws Exception {
        // Opened with fromNotification true; the first share happens before any row is clicked and
        // must name the app.
        open(true);
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals("Listening to South Sudan News", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        recycler().getChildAt(0).performClick();
        until(() -> playing(0));
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With a station playing, the shared text names the station followed by its URL on the
        // local server.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + stations[0] + " http://localhost:18000/"));

        // The context menu share names the row it was opened on, here the second station, not the
        // playing one.
        activity.onContextItemSelected(contextItem(1, R.string.audio_context_menu_share));
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + stations[1]));
    }

    @Test
    public void refreshExpandsTheListAgainWhereExpandable() throws Exception {
        open(false);
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        // A screen that is not expandable has no refresh item, so the rest of the test does not
        // apply.
        if (!expandable) {
            assertNull(refresh);
            return;
        }
        Playlist before = service.getPlaylist();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The refresh action view stays expanded while the list is reloaded and collapses when it
        // is done.
        assertTrue(refresh.isActionViewExpanded());
        until(() -> !refresh.isActionViewExpanded());
        // The reload must produce a new Playlist object that isSameAs the one before.
        assertTrue(service.getPlaylist() != before && service.getPlaylist().isSameAs(before));
        assertEquals(stations.length, recycler().getAdapter().getItemCount());
    }

    @Test
    public void trackInfoShowsListenerFigures() throws Exception {
        // The context is registered before open so the track info request finds the status page.
        TestHost.serve(server, "/7.html", "text/html", STATUS_PAGE);
        open(false);
        Dialog dialog = trackInfo();
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().endsWith("Morning News"));
        assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString().contains("Listeners: 12 (9 unique)"));
    }

    @Test
    public void trackInfoOfABadPageHasNoFigures() throws Exception {
        TestHost.serve(server, "/7.html", "text/html", "<html><body>Welcome</body></html>");
        open(false);
        Dialog dialog = trackInfo();
        // Without readable figures, the title falls back to the station name and the figures view
        // is hidden.
        assertEquals(stations[0], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void gettingTrackInfoCanBeCancelled() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // The handler blocks until release counts down, so the track info request stays pending
        // while its dialog shows.
        server.createContext("/7.html", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        open(false);
        activity.onContextItemSelected(contextItem(0, R.string.audio_context_menu_track_info));
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        // Releasing after the cancel lets the handler close with no reply; the sleep and idle let
        // any late result reach the main thread.
        release.countDown();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // No new dialog may appear once the pending one was cancelled.
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void stateSurvivesAConfigurationChange() throws Exception {
        open(false);
        until(() -> playing(0));
        // Recreating swaps the activity, so activity must be fetched again before any view lookup.
        controller.recreate();
        activity = controller.get();
        until(() -> recycler().getAdapter() != null && recycler().getAdapter().getItemCount() == stations.length
                && visibility(R.id.pause) == View.VISIBLE);
        assertEquals(stations[0], text(R.id.track_title));
        assertTrue(playing(0));
    }
}
