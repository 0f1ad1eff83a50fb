/*
 * Checks CCPushService's link to the test push server. The tests cover the first connect with its
 * init and 1006 messages, the foreground notification, heartbeats and the AUTOCHECK alarm. They
 * also cover fetching and walking the server list, and reconnecting after a dropped socket, a lost
 * network or a restart.
 */
package com.cocos.push.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cocos.push.service.b.ServerAddress;
import com.cocos.push.service.util.PushCacheStore;

import java.net.ServerSocket;
import java.util.Arrays;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import pushserver.PushServer;

public class ConnectionTest extends PushTestBase {

    @Test
    public void startConnectsInitsAndBeats() throws Exception {
        // The init message, 1001, must hold a ckid field in its JSON.
        CCPushService service = start(command(-1)).get();
        PushServer.Received init = server.await(1001, 5000);
        assertNotNull(init);
        assertTrue(new JSONObject(init.data).has("ckid"));
        assertNotNull(server.await(1006, 5000));
        waitReady();
        // Once ready, the service runs in the foreground with a nonzero notification id.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());

        // Moving the main looper clock on by 61 seconds must produce a heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotNull(server.await(PushServer.MSG_HEARTBEAT, 5000));

        // The next alarm's pending intent carries the AUTOCHECK broadcast, and sending it must
        // start the service again; started services are cleared first so that new start can be
        // seen.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent autocheck = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.cocos.push.service.action.AUTOCHECK", autocheck.getAction());
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(autocheck);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CCPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutAddressTheServerListIsFetched() throws Exception {
        // With no server address the service fetches and saves the server list, and the list's
        // first entry has the test server's port.
        setServerUrl(null);
        start(command(-1));
        assertNotNull(server.await(1001, 5000));
        assertEquals(server.getPort(), PushCacheStore.loadServerList(app).get(0).getPort());
    }

    @Test
    public void failedConnectMovesToTheNextServer() throws Exception {
        // Binding then closing a socket gives a port that refuses connections, so the first server
        // fails and the service must move on to the second.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        setServerUrl(null);
        PushCacheStore.saveServerList(app, Arrays.asList(new ServerAddress("127.0.0.1", closed.getLocalPort()),
                new ServerAddress("127.0.0.1", server.getPort())));
        start(command(-1));
        // The looper clock moves on one second per poll so that retry delays can run out.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !server.received().isEmpty();
        });
        assertEquals(1001, server.received().get(0).msgId);
    }

    @Test
    public void lostConnectionNetworkAndRestartReconnect() throws Exception {
        ServiceController<CCPushService> service = start(command(-1));
        waitReady();
        server.clear();
        // After the server drops the client, the service must reconnect and send a new 1001.
        server.dropClients();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.await(1001, 0) != null;
        });

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network plus a connectivity broadcast must mark the link down, and restoring
        // the network must connect again.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !PushStateMachine.isConnected());
        server.clear();
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.await(1001, 0) != null);

        // A destroyed service that is started anew connects again.
        service.destroy();
        server.clear();
        start(command(-1));
        waitFor(() -> server.await(1001, 0) != null);
    }
}
