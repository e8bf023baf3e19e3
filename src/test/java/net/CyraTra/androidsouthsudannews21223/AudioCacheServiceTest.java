/*
 * Tests the audio cache service under Robolectric against a local HTTP server that serves a small
 * audio body and an HTML page. setUp mounts external storage, starts the server, registers the
 * cache file and switches the service to it. The tests drive the service with start intents built
 * from the action and extra prefixes. They wait on its broadcasts before checking items, paths and
 * the files on disk. tearDown destroys the host's services and stops the server.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Every action, broadcast and extra name is built by appending to these prefixes; TRACK names
     * the /episode.mp3 context served in setUp.
     */
    private static final String CACHE = "net.CyraTra.androidsouthsudannews21223.AudioCache.";
    private static final String EXTRA = "net.CyraTra.androidsouthsudannews21223.extra.";
    private static final String TRACK = "http://localhost:18000/episode.mp3";

    /**
     * These are the broadcast actions handed to the host, and the tests later wait on them with
     * await.
     */
    private final TestHost host = new TestHost(CACHE + "broadcast.DOWNLOADED", CACHE + "broadcast.ERROR",
            CACHE + "broadcast.DELETED", CACHE + "broadcast.SAVED", CACHE + "broadcast.LOADED", CACHE + "broadcast.STATUS_CHANGE");
    private AudioCacheService service;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestHost.startServer();
        // The episode is served as audio/mpeg and the page as text/html, so htmlAnswerEndsInError
        // can only pass if the service checks the answer's content type.
        TestHost.serve(server, "/episode.mp3", "audio/mpeg", "ID3 episode audio");
        TestHost.serve(server, "/page.mp3", "text/html; charset=utf-8", "<html>not found</html>");
        AudioCacheService.registerCache("audio_cache.dat", null);
        service = host.service(AudioCacheService.class);
        service.switchCurrentFile("audio_cache.dat");
        // the new cache file is not there yet
        host.await(CACHE + "broadcast.ERROR");
    }

    @After
    public void tearDown() {
        host.destroy();
        server.stop(0);
    }

    /**
     * The intent's action is CACHE + "action." + the given name, sent explicitly to the service;
     * the extra is added only when value is non-null, so SAVE_CACHE and LOAD_CACHE go out without
     * one.
     */
    private void start(String action, String extra, String value) throws Exception {
        Intent intent = new Intent(CACHE + "action." + action).setClass(host.app, AudioCacheService.class);
        host.app.startService(value != null ? intent.putExtra(EXTRA + extra, value) : intent);
    }

    /**
     * Reads the file back as a string, so the stored bytes can be compared with the body the
     * server sent.
     */
    private String readFile(String path) throws Exception {
        return Playlist.read(new java.io.FileInputStream(path));
    }

    @Test
    public void downloadStoresTheFileAndMarksTheItem() throws Exception {
        // The DOWNLOADED broadcast carries the source URL in FROM_URI, and after it the stored
        // file holds exactly the served body.
        start("DOWNLOAD", "FROM_URI", TRACK);
        assertEquals(TRACK, host.await(CACHE + "broadcast.DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
        assertEquals("ID3 episode audio", readFile(service.getFilePath(TRACK)));
        assertTrue(service.isInCache(TRACK));
        assertEquals(CacheItem.CacheItemState.DOWNLOADED, service.getItem(TRACK).state);

        // a file already in the cache starts no download, so the notification stays away
        assertTrue(service.downloadFile(TRACK));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void htmlAnswerEndsInError() throws Exception {
        start("DOWNLOAD", "FROM_URI", "http://localhost:18000/page.mp3");
        assertTrue(host.await(CACHE + "broadcast.ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertEquals(CacheItem.CacheItemState.ERROR, service.getItem("http://localhost:18000/page.mp3").state);
        assertFalse(service.isInCache("http://localhost:18000/page.mp3"));
    }

    @Test
    public void cancelBreaksOffARunningDownload() throws Exception {
        // sending opens once the first chunk has gone out, and release ends the handler's write
        // loop.
        final CountDownLatch sending = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        server.createContext("/long.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The handler declares 1 MiB but writes 1 KiB every 20 ms until released, so the
            // download cannot finish before the cancel.
            exchange.sendResponseHeaders(200, 1 << 20);
            try {
                while (!release.await(20, TimeUnit.MILLISECONDS)) {
                    exchange.getResponseBody().write(new byte[1024]);
                    exchange.getResponseBody().flush();
                    sending.countDown();
                }
            } catch (InterruptedException | IOException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        String uri = "http://localhost:18000/long.mp3";
        start("DOWNLOAD", "FROM_URI", uri);
        // Runs the started service so that the download begins while the test thread keeps
        // control.
        host.runStartedServices();
        sending.await();
        // Earlier status changes may arrive first, so the test loops over STATUS_CHANGE broadcasts
        // until the item reaches DOWNLOADING.
        while (service.getItem(uri).state != CacheItem.CacheItemState.DOWNLOADING) {
            host.await(CACHE + "broadcast.STATUS_CHANGE");
        }
        service.cancelDownload(uri);
        while (service.getItem(uri).state != CacheItem.CacheItemState.CANCELLED) {
            host.await(CACHE + "broadcast.STATUS_CHANGE");
        }
        // Lets the handler leave its loop and close the exchange.
        release.countDown();
        // A cancelled download leaves no partial file at its path.
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        start("DOWNLOAD", "FROM_URI", TRACK);
        host.await(CACHE + "broadcast.DOWNLOADED");
        String path = service.getFilePath(TRACK);
        // DELETED carries the removed file's path in TO_PATH, and it must equal the path the
        // download stored.
        start("DELETE", "FROM_URI", TRACK);
        assertEquals(path, host.await(CACHE + "broadcast.DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isInCache(TRACK));
    }

    @Test
    public void savedCacheLoadsBack() throws Exception {
        // The entry is set directly on the current map, with no download.
        service.currentMap.setPath(TRACK, "/sdcard/episode.mp3");
        service.setItemFlag(TRACK, true);
        start("SAVE_CACHE", null, null);
        assertEquals("audio_cache.dat", host.await(CACHE + "broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));

        // The flag is cleared only in memory, so finding the track cached after LOAD_CACHE shows
        // the state came back from the saved file.
        service.setItemFlag(TRACK, false);
        start("LOAD_CACHE", null, null);
        host.await(CACHE + "broadcast.LOADED");
        assertTrue(service.isInCache(TRACK));
        assertEquals("/sdcard/episode.mp3", service.getFilePath(TRACK));
    }

    @Test
    public void loadAndMergeTakesInAnotherFile() throws Exception {
        // Writes a second cache file holding one downloaded entry, to be merged into the current
        // cache.
        AudioCacheMap other = new AudioCacheMap(null);
        other.setPath(TRACK, "/sdcard/episode.mp3");
        other.setDownloaded(TRACK, true);
        other.write(host.app.openFileOutput("Radio255698_cache.dat", 0));
        service.loadAndMerge("Radio255698_cache.dat");
        // LOADED names the merged file, and the entry turns up both through the service and in the
        // registered audio_cache.dat cache.
        assertEquals("Radio255698_cache.dat", host.await(CACHE + "broadcast.LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(service.isInCache(TRACK));
        assertTrue(AudioCacheService.getCache("audio_cache.dat").isCached(TRACK));
    }

    @Test
    public void downloadForAnotherCacheFileGoesThroughTheUpdater() throws Exception {
        final CountDownLatch switched = new CountDownLatch(1);
        // The handler holds its answer until the test has switched files, so the download starts
        // under audio_cache.dat but completes under another current file.
        server.createContext("/later.mp3", exchange -> {
            try {
                switched.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("later".getBytes());
            exchange.close();
        });
        String uri = "http://localhost:18000/later.mp3";
        start("DOWNLOAD", "FROM_URI", uri);
        host.runStartedServices();
        service.switchCurrentFile("Radio255698_cache.dat");
        switched.countDown();
        assertEquals(uri, host.await(CACHE + "broadcast.DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
        // The finished download is not tracked by the new current cache; instead it is written to
        // the audio_cache.dat file it started under, with a path to the stored body.
        assertFalse(service.isTracked(uri));
        AudioCacheMap saved = AudioCacheMap.read(host.app.openFileInput("audio_cache.dat"));
        assertTrue(saved.isCached(uri));
        assertEquals("later", readFile(saved.getPath(uri)));
    }
}
