/*
 * Base for Robolectric tests that run CCPushService against a local PushServer. Before each test
 * it clears the static state of the push service classes and starts a fresh server. It then stores
 * the server's socket address in the app's preferences. It also routes all HTTPS traffic through
 * the server's proxy port, using a socket factory that trusts only the server's certificate. After
 * each test it disconnects and stops the server. Subclasses build intents with command(), start
 * the service with start(), and wait for asynchronous results with waitFor or waitReady, which run
 * the main looper while they poll.
 */
package com.cocos.push.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pushserver.PushServer;

// Runs CCPushService as Android starts it, against the stand-in push server on loopback.
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
    protected PushServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Runs first, so nothing a previous test in the same JVM left in these classes carries
        // into this one.
        resetStatics();
        server = new PushServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        setServerUrl("127.0.0.1:" + server.getPort());
        // JVM-wide proxy settings: HttpsURLConnection requests to any host go to the server's
        // proxy port, which answers CONNECT and tunnels to its HTTPS API.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
        // The default factory trusts only the server's generated certificate, so the tunnelled TLS
        // handshake succeeds.
        HttpsURLConnection.setDefaultSSLSocketFactory(PushServer.clientSocketFactory());
    }

    // a new process: the service's statics and singletons start empty
    protected static void resetStatics() throws Exception {
        // Called before any fields are cleared, while PushConnection's statics are still set.
        PushConnection.close();
        // Every listed name is resolved under com.cocos.push.service, and a wrong name makes
        // Class.forName throw. A new class holding static state must be added here, or its state
        // leaks between tests.
        for (String name : new String[] {"CCPushService", "PushStateMachine", "PushExecutor", "PushConnection", "TimerManager",
                "util.NetworkStateMonitor", "util.AppPackageRegistry", "util.LocalTimerManager", "util.SilentTimeManager",
                "a.PushDatabaseHelper", "a.AppMsgCacheDao", "c.DeviceReporter", "c.ServerListFetcher"}) {
            for (Field f : Class.forName("com.cocos.push.service." + name).getDeclaredFields()) {
                // Static finals are skipped because Field.set on them throws even after
                // setAccessible, so they keep their values across tests.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // A HandlerThread is quit before its reference is dropped; otherwise its
                    // looper thread would keep running unreachable.
                    if (f.get(null) instanceof HandlerThread) {
                        ((HandlerThread) f.get(null)).quit();
                    }
                    // Only int and boolean get primitive defaults; every other type gets null,
                    // which Field.set rejects for any other primitive type such as long.
                    f.set(null, f.getType() == int.class ? 0 : f.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        PushController.disconnect();
        server.stop();
    }

    protected void setServerUrl(String url) {
        app.getSharedPreferences("cc_push", 0).edit().putString("push_server_url", url).commit();
    }

    protected static Intent command(int command) {
        return new Intent(RuntimeEnvironment.getApplication(), CCPushService.class).putExtra("command", command);
    }

    protected static ServiceController<CCPushService> start(Intent intent) {
        // Runs onCreate, then one onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(CCPushService.class, intent).create().startCommand(0, 1);
    }

    // polls, running the main looper, until the condition holds; fails after 5 s
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep give the 5 s limit, plus whatever the idles and checks
        // take.
        for (int i = 0; i < 250; i++) {
            // Runs tasks posted to the main looper, including those posted from other threads,
            // before the condition is checked. A condition that already holds returns without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 5 s");
    }

    protected void waitReady() throws Exception {
        waitFor(() -> PushStateMachine.isReadyToSend());
    }
}
