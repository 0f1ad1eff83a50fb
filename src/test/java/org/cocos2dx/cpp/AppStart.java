/*
 * A single end-to-end start of the app under Robolectric. It starts a PushServer, points the
 * preferences, proxy and SSL settings at it as PushTestBase does, and creates the manifest's
 * Application the way a device would. It then builds AppActivity and hands the first service
 * intent that activity queued to a real CCPushService. It polls the main looper for up to about 15
 * s until the server has messages 1001 and 1006 and at least one gather body. It prints everything
 * received and asserts only that 1001 and 1006 arrived.
 */
package org.cocos2dx.cpp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContextWrapper;
import android.content.Intent;

import com.belsanex.cn.ganga.offline.helper.SFOfflineApplication;
import com.cocos.push.service.CCPushService;
import com.unicom.dcLoader.Utils;

import dalvik.system.PathClassLoader;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

/** The README's start command: the app under Robolectric (its Application, then AppActivity), its push server the loopback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		PushServer server = new PushServer();
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences("cc_push", 0).edit().putString("push_server_url", "127.0.0.1:" + server.getPort()).commit();
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
			HttpsURLConnection.setDefaultSSLSocketFactory(PushServer.clientSocketFactory());
			// The manifest's Application, created as a device would, with a class loader of the kind it casts to.
			PathClassLoader loader = new PathClassLoader("", getClass().getClassLoader());
			// Only getClassLoader is overridden; every other Context call goes to Robolectric's
			// application.
			Application sf = new Instrumentation().newApplication(SFOfflineApplication.class, new ContextWrapper(app) {
				public ClassLoader getClassLoader() { return loader; }
			});
			// Instrumentation.newApplication attaches the context but does not call onCreate, so
			// the test calls it here.
			sf.onCreate();
			System.out.println("SFOfflineApplication: Unicom SDK initialised " + Utils.getInstances().isInit());
			Robolectric.buildActivity(AppActivity.class).setup();
			// Robolectric only records startService calls, so the intent AppActivity sent is taken
			// here and fed to a service built by hand. If none was queued, getExtras throws
			// NullPointerException.
			Intent intent = shadowOf(app).getNextStartedService();
			for (String key : intent.getExtras().keySet())
				System.out.println("AppActivity -> CCPushService: " + key + "=" + intent.getExtras().get(key));
			Robolectric.buildService(CCPushService.class, intent).create().startCommand(0, 1);
			// await with timeout 0 returns at once, giving the packet or null. The loop continues
			// while any of the three results is missing, for at most 150 rounds of 100 ms, running
			// the main looper each time.
			for (int i = 0; i < 150 && (server.await(1001, 0) == null || server.await(1006, 0) == null || server.gathered().isEmpty()); i++) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(100);
			}
			for (PushServer.Received r : server.received())
				System.out.println("push server received: " + r);
			for (String body : server.gathered())
				System.out.println("/api/gather body: " + body);
			// An empty gather list is only printed; just the two socket messages are required.
			assertNotNull("no init 1001", server.await(1001, 0));
			assertNotNull("no client info 1006", server.await(1006, 0));
		} finally {
			server.stop();
			// Cleared so later tests in the same JVM are not routed to the closed proxy port.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}
}
