package net.CyraTra.androidsouthsudannews21223;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the services: runs each started service, one instance a class as Android
 * does, and records the app's local broadcasts. Also the stations' server on this machine
 * (localhost:18000, where the track arrays point).
 */
final class TestHost {

    static final String M3U = "#EXTM3U\n#EXTINF:-1,Malakal One\nhttp://localhost:18000/malakal-1\nhttp://localhost:18000/malakal-2\n";
    static final String PLS = "[playlist]\nFile1=http://localhost:18000/bor-1\nTitle1=Bor One\nFile2=http://localhost:18000/bor-2\nNumberOfEntries=2\n";

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> received = new ArrayList<Intent>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    static HttpServer startServer() throws IOException {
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
     * Records every local broadcast of the given actions, in order.
     */
    TestHost(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    /**
     * Destroys the services and stops recording, since LocalBroadcastManager outlives a test.
     */
    void destroy() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type.getName(), controller);
        }
        return (T) controller.get();
    }

    /**
     * Hands each intent that the app started to its service.
     */
    @SuppressWarnings("unchecked")
    void runStartedServices() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()));
            services.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Runs the started services and the main looper until a broadcast of the action came, for
     * five seconds at most.
     */
    Intent await(String action) throws Exception {
        for (int i = 0; i < 500; i++) {
            runStartedServices();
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
