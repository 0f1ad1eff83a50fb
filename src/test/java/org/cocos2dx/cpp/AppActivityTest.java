/*
 * Robolectric tests of AppActivity and the static bridge JavaXC. The config instruments
 * org.cocos2dx.cpp and installs Cpp as JavaXC's shadow, so JavaXC.success and err are replaced by
 * methods that only record their calls. Each test builds a fresh activity with setup(), calls one
 * JavaXC static, runs the main looper, and checks the result. Depending on the test, that is the
 * intents queued for CCPushService, the recorded Cpp calls, or whether the activity is finishing.
 */
package org.cocos2dx.cpp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp", shadows = AppActivityTest.Cpp.class)
public class AppActivityTest {
	@Implements(JavaXC.class)
	public static class Cpp {
		/**
		 * Static, so entries survive from one test to the next; the pay test clears the list
		 * before it starts.
		 */
		static final List<String> calls = new ArrayList<String>();
		@Implementation protected static void success(String price) { calls.add("success " + price); }
		@Implementation protected static void err() { calls.add("err"); }
	}

	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity, created,
	 * started and resumed by setup().
	 */
	private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * Idles first so a start posted to the main looper has been issued. If nothing is queued,
	 * getNextStartedService gives null and the next line throws NullPointerException.
	 */
	private Intent next() {
		shadowOf(getMainLooper()).idle();
		Intent i = app.getNextStartedService();
		assertEquals("com.cocos.push.service.CCPushService", i.getComponent().getClassName());
		return i;
	}

	@Test
	public void launchRegistersWithPushAndJoinsJavaXC() {
		Intent i = next();
		assertEquals(0, i.getIntExtra("command", -1));
		assertEquals("com.velsania.jsxs", i.getStringExtra("apppackage"));
		assertEquals(17123, i.getIntExtra("pushversion", 0));
		// The event is posted rather than run at once: the looper is busy until the idle on the
		// next lines runs it.
		JavaXC.onEvent("start");
		assertFalse(shadowOf(getMainLooper()).isIdle());
		shadowOf(getMainLooper()).idle();
		assertTrue(shadowOf(getMainLooper()).isIdle());
	}

	@Test
	public void payAnswersCppWithErrOrPrice() {
		Cpp.calls.clear();
		// The first pay gets the Utils default result 2 and produces "err". The second, under
		// result 1, produces "success 200". The finally block restores 2 so later tests see the
		// default again.
		JavaXC.pay("1", 200);
		shadowOf(getMainLooper()).idle();
		Utils.setPayResult(1);
		try {
			JavaXC.pay("1", 200);
			shadowOf(getMainLooper()).idle();
		} finally {
			Utils.setPayResult(2);
		}
		assertEquals(Arrays.asList("err", "success 200"), Cpp.calls);
	}

	@Test
	public void pushSetsAndRemovesLocalTimer() {
		// Consumes the launch intent, so the next() below returns the one queued by push.
		next();
		// The instrumented app reads Robolectric's clock, so the expected time is taken from
		// ShadowSystem. The check allows 1000 ms either way: with at = T + 60000, any time from T
		// + 59000 to T + 61000 passes.
		long at = ShadowSystem.currentTimeMillis() + 60000; // the instrumented app's clock
		JavaXC.push(60);
		Intent i = next();
		assertEquals(4, i.getIntExtra("command", -1));
		assertEquals("com.velsania.jsxs", i.getStringExtra("package"));
		assertEquals(at, i.getLongExtra("time", 0), 1000);
		assertEquals("Back end", i.getStringExtra("notifyTitle"));
		assertEquals("游戏有新内容等你来玩！", i.getStringExtra("notifyText"));
		JavaXC.removePush();
		i = next();
		assertEquals(5, i.getIntExtra("command", -1));
		assertEquals("com.velsania.jsxs", i.getStringExtra("package"));
		assertEquals(2, i.getIntExtra("localTimerCancelType", 0));
	}

	@Test
	public void exitGameFinishes() {
		// exitGame takes effect only after the main looper runs, hence the idle before the check.
		JavaXC.exitGame();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
