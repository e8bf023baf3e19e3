package net.CyraTra.androidsouthsudannews21223;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stations' server on this machine (localhost:18000, where the track arrays point), and a
 * recorder of the app's local broadcasts.
 */
final class TestServer {

    static final String M3U = "#EXTM3U\n#EXTINF:-1,Malakal One\nhttp://localhost:18000/malakal-1\nhttp://localhost:18000/malakal-2\n";
    static final String PLS = "[playlist]\nFile1=http://localhost:18000/bor-1\nTitle1=Bor One\nFile2=http://localhost:18000/bor-2\nNumberOfEntries=2\n";

    static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18000), 0);
        serve(server, "/radio255697.m3u", "audio/x-mpegurl", M3U);
        serve(server, "/radio255698.pls", "audio/x-scpls", PLS);
        server.start();
        return server;
    }

    static void serve(HttpServer server, String path, final String type, final String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /**
     * Keeps every local broadcast of the given actions, in order.
     */
    static List<Intent> record(String... actions) {
        final List<Intent> received = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /**
     * Runs the main looper until the list holds a broadcast of the action, for five seconds at most.
     */
    static Intent await(List<Intent> received, String action) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                if (intent.getAction().equals(action)) {
                    received.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast " + action + " in " + received);
    }
}
