/*
 * Sends command intents to CCPushService under Robolectric and checks the results in
 * PushCacheStore and on the test push server. The tests cover app registration, device and app
 * reports, and the caching of client packets while no server can be reached.
 */
package com.cocos.push.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cocos.push.service.c.DeviceReporter;
import com.cocos.push.service.util.PushCacheStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class CommandTest extends PushTestBase {

    /**
     * Command 0 with a package and push version, the same extras AppActivity sends.
     */
    private Intent register(String pkg, int pushVersion) {
        return command(0).putExtra("apppackage", pkg).putExtra("pushversion", pushVersion);
    }

    @Test
    public void newerPushVersionOnlyBroadcastsUpdate() throws Exception {
        // For another package with push version 17124, the service broadcasts UPDATE to that
        // package and stores no app list.
        start(register("com.other.game", 17124));
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.cocos.push.service.action.UPDATE", update.getAction());
        assertEquals("com.other.game", update.getPackage());
        assertNull(PushCacheStore.getAppListJson(app));
    }

    @Test
    public void registerReportsDeviceThenApps() throws Exception {
        ServiceController<CCPushService> service = start(register(app.getPackageName(), 17123));
        // The first app list entry carries this app's id, channel and game version.
        JSONObject registered = new JSONObject(PushCacheStore.getAppListJson(app)).getJSONArray("applist").getJSONObject(0);
        assertEquals("jsxs", registered.getString("appid"));
        assertEquals("wostore", registered.getString("channel"));
        assertEquals("1.0", registered.getString("gamever"));
        // The device report, type 2002, goes out first; waitFor polls until the store marks it
        // done.
        waitFor(() -> PushCacheStore.isDeviceReported(app, DeviceReporter.parseAppList(PushCacheStore.getAppListJson(app))));
        assertEquals(2002, new JSONObject(server.gathered().get(0)).getInt("type"));

        waitReady();
        server.clear();
        // A second registration made once the service is ready sends 1006 naming the app, followed
        // by an app report of type 2003.
        service.withIntent(register(app.getPackageName(), 17123)).startCommand(0, 2);
        assertTrue(server.await(1006, 5000).data.contains("jsxs"));
        waitFor(() -> server.gathered().size() == 2);
        assertEquals(2003, new JSONObject(server.gathered().get(1)).getInt("type"));
    }

    @Test
    public void clientPacketsAreCachedUntilAcknowledged() throws Exception {
        // Port 1 on localhost accepts no connection, so the packets stay cached.
        setServerUrl("127.0.0.1:1");
        ServiceController<CCPushService> service = start(command(1).putExtra("package", new Packet(1003, "a")));
        service.withIntent(command(1).putExtra("package", new Packet(1003, "a"))).startCommand(0, 2);
        service.withIntent(command(1).putExtra("package", new Packet(1004, "b"))).startCommand(0, 3);
        service.withIntent(command(1).putExtra("package", new Packet(1007, "c"))).startCommand(0, 4);
        // Four sends leave two entries: the repeated 1003 packet is stored once, and the 1007
        // packet is not cached.
        assertEquals(2, PushCacheStore.loadPackages(app).size());

        // With statics reset and a live server, a plain start sends the cached packets and empties
        // the cache once they are acknowledged.
        resetStatics();
        setServerUrl("127.0.0.1:" + server.getPort());
        start(command(-1));
        assertEquals("b", server.await(1004, 5000).data);
        assertEquals("a", server.await(1003, 5000).data);
        waitFor(() -> PushCacheStore.loadPackages(app).isEmpty());
        assertNull(server.await(1007, 0));
    }

    @Test
    public void clientMessageWithoutPacketSendsNothing() throws Exception {
        start(command(1));
        // Command 1 with no packet only logs pack == null.
        assertTrue(ShadowLog.getLogsForTag("CCPush").stream().anyMatch(l -> l.msg.contains("pack == null")));
        assertNull(PushCacheStore.loadPackages(app));
    }
}
