/*
 * Stands in for the Android system and the phone's state in tests. runStartedServices turns each
 * service start the app queued into a start command on one ServiceController per class, kept in
 * RUNNING, and until combines this with idling the main looper so that a test's wait also runs
 * services. stopServices destroys those controllers and resets, by reflection, the static state of
 * the chat socket, reconnect scheduler, upload socket and power service, so the next opening
 * starts as after a new process. network swaps the app's request queue, and locateAt sets the last
 * known position and its seeded place.
 */
package com.fz.alarmer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.fz.alarmer.service.ConnectionScheduler;
import com.fz.alarmer.service.PowerTurnService;
import com.fz.alarmer.service.WebsocketService;

import org.java_websocket.client.WebSocketClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

/** Test side of the device: the system's part in running services, and where the phone is. */
public final class Device {
    /**
     * Keyed by service class name in start order; the same controller takes every later start of
     * that class until stopServices clears the map.
     */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new LinkedHashMap<>();
    /**
     * Never reset, so start ids keep rising across services and tests.
     */
    private static int startId;

    private Device() {
    }

    /** Runs the services the app asked to start, as the system does: one instance, a start command each. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queued service starts, so a start made during a start command is picked up in
        // the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = RUNNING.get(name);
            if (service == null) {
                // A first start builds and creates the service with its intent; later starts only
                // swap in the new intent.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                RUNNING.put(name, service);
            } else {
                service.withIntent(intent);
            }
            // Flags 0 and the next start id, as for a plain start.
            service.startCommand(0, ++startId);
        }
    }

    /** Runs the app's services and the main looper until cond holds. */
    public static void until(java.util.function.BooleanSupplier cond) throws Exception {
        // Services run before every check, because cond may depend on a start the looper just
        // queued; 15000 is passed to Stubs as the limit.
        Stubs.idleMainLooperUntil(() -> {
            try {
                runStartedServices();
            } catch (Exception e) {
                // Wrapped because a BooleanSupplier cannot throw a checked exception.
                throw new RuntimeException(e);
            }
            return cond.getAsBoolean();
        }, 15000);
    }

    public static <T extends Service> T service(Class<T> type) {
        // Throws NullPointerException when no service of that class is running.
        return type.cast(RUNNING.get(type.getName()).get());
    }

    /** Stops the app's services and what they left running, as when its process ends. */
    public static void stopServices() throws Exception {
        // Destroying each controller runs the service's onDestroy, as when the process ends.
        for (ServiceController<? extends Service> service : RUNNING.values()) {
            service.destroy();
        }
        RUNNING.clear();
        // isStopped stays true while the sockets close and is set back to false once all the state
        // is cleared.
        WebsocketService.isStopped = true;
        WebSocketClient client = chatSocket();
        if (client != null) {
            // Blocks until closed, then the static field is nulled so the next test's service
            // starts without a client.
            client.closeBlocking();
            Field socket = WebsocketService.class.getDeclaredField("webSocketClient");
            socket.setAccessible(true);
            socket.set(null, null);
        }
        // Stops the scheduler, cancels any leftover reconnect timer and clears connectPending, so
        // that nothing this test scheduled can fire during the next one.
        ConnectionScheduler.stop();
        Field reconnect = ConnectionScheduler.class.getDeclaredField("reconnectTimer");
        reconnect.setAccessible(true);
        if (reconnect.get(null) != null) {
            ((Timer) reconnect.get(null)).cancel();
        }
        Field pending = ConnectionScheduler.class.getDeclaredField("connectPending");
        pending.setAccessible(true);
        pending.set(null, false);
        Field upload = com.fz.alarmer.fzat.UploadWebSocketService.class.getDeclaredField("webSocketClient");
        upload.setAccessible(true);
        if (upload.get(null) != null) {
            ((WebSocketClient) upload.get(null)).closeBlocking();
            upload.set(null, null);
        }
        // The pending queues and the server URL are static, so they are cleared here as the end of
        // a process would clear them.
        WebsocketService.pendingTextMessages.clear();
        WebsocketService.pendingFileMessages.clear();
        WebsocketService.serverUrl = null;
        WebsocketService.isStopped = false;
        Field lastAlarm = PowerTurnService.class.getDeclaredField("lastSendTime");
        lastAlarm.setAccessible(true);
        // Zeroed so the next test starts with no previous send time.
        lastAlarm.set(null, 0L);
    }

    /** The chat service's current connection to the server. */
    public static WebSocketClient chatSocket() throws Exception {
        Field socket = WebsocketService.class.getDeclaredField("webSocketClient");
        socket.setAccessible(true);
        return (WebSocketClient) socket.get(null);
    }

    /** Whether the location client still holds the phone's location service (started, not stopped). */
    public static boolean locating(com.baidu.location.LocationClient client) throws Exception {
        // Reads the client's private started field by reflection.
        Field started = client.getClass().getDeclaredField("started");
        started.setAccessible(true);
        return started.getBoolean(client);
    }

    /**
     * The failing queue while the network is off; null while it is on.
     */
    private static com.android.volley.RequestQueue offline;

    /** Turns the phone's network off (every request the app queues fails to connect) or back on. */
    public static void network(boolean on) throws Exception {
        Field queue = com.fz.ApplicationTool.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // Any earlier offline queue is stopped first, so repeated switching leaves no worker
        // threads running.
        if (offline != null) {
            offline.stop();
            offline = null;
        }
        if (!on) {
            // The network stack throws NoConnectionError for every request, so each one fails as
            // if there were no connection.
            offline = new com.android.volley.RequestQueue(new com.android.volley.toolbox.NoCache(), request -> {
                throw new com.android.volley.NoConnectionError();
            });
            offline.start();
        }
        // Turning the network on writes null into requestQueue, replacing the offline queue.
        queue.set(com.fz.ApplicationTool.getInstance(), offline);
    }

    /** The phone's last known position, in a district the geocoder knows. */
    public static void locateAt(double lat, double lng, String province, String city, String district) {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted so the app may read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // An accuracy of 30 and the current time as the fix time.
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // The place list is reset to one place at exactly this position, which the map picker then
        // lists first.
        ShadowPlaces.PLACES.clear();
        ShadowPlaces.PLACES.add(ShadowPlaces.place("文三路", lat, lng, province, city, district));
    }
}
