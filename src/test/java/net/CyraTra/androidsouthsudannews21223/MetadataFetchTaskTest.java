package net.CyraTra.androidsouthsudannews21223;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MetadataFetchTaskTest {

    private HttpServer server;
    private final List<Object> answers = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void fetch() throws Exception {
        new MetadataFetchTask(new MetadataFetchTask.DataCallback() {
            @Override
            public void onResultReceived(ListenerStats stats) {
                answers.add(stats);
            }

            @Override
            public void onCodeReceived(String content, int code) {
                answers.add(code);
                answers.add(content);
            }
        }).execute("http://localhost:18000/juba-fm");
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void statusPageGivesItsFigures() throws Exception {
        TestHost.serve(server, "/7.html", "text/html", "<html><body>12,1,30,100,9,128,News, and music</body></html>");
        fetch();
        ListenerStats stats = (ListenerStats) answers.get(0);
        assertEquals(1, answers.size());
        assertEquals(12, stats.currentListeners);
        assertEquals(1, stats.status);
        assertEquals(30, stats.peakListeners);
        assertEquals(100, stats.maxListeners);
        assertEquals(9, stats.uniqueListeners);
        assertEquals(128, stats.bitrate);
        assertEquals("News, and music", stats.getSongTitle());
    }

    @Test
    public void missingPageReportsMinusOneThenEmpty() throws Exception {
        fetch();
        assertEquals(-1, answers.get(0));
        assertEquals(ListenerStats.empty(), answers.get(2));
    }

    @Test
    public void pageOfAnotherFormReportsMinusThreeThenEmpty() throws Exception {
        TestHost.serve(server, "/7.html", "text/html", "<html><body>1,2,three,4,5,6,title</body></html>");
        fetch();
        assertEquals(-3, answers.get(0));
        assertEquals("<html><body>1,2,three,4,5,6,title</body></html>", answers.get(1));
        assertEquals(ListenerStats.empty(), answers.get(2));
        assertNull(ListenerStats.parse("<html><body>12,1,30</body></html>"));
    }
}
