/*
 * Checks that WostoreBasicAdapter forwards lifecycle and more-games calls to Utils and answers
 * exit at once. It also checks that init starts the checker thread and answers the init listener
 * on message 1.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WostoreBasicAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final WostoreBasicAdapter adapter = new WostoreBasicAdapter();

	@Test
	public void lifecycleMoreGamesAndExitReachTheSdk() {
		adapter.onPause(activity);
		adapter.onResume(activity);
		adapter.viewMoreGames(activity);
		// Utils logs under the tag Utils, one line per call, in call order.
		assertEquals(Arrays.asList("onPause", "onResume", "MoreGame"),
				ShadowLog.getLogsForTag("Utils").stream().map(l -> l.msg).collect(Collectors.toList()));
		boolean[] exit = { false };
		// The lambda stores the answer, and exit[0] is true right after onExit, so the answer
		// comes synchronously.
		adapter.onExit(activity, e -> exit[0] = e);
		assertTrue(exit[0]);
	}

	@Test
	public void initStartsTheCheckAndMessageOneAnswersTheListener() {
		adapter.onInit(activity);
		assertSame(activity, adapter.context);
		// Any live WostoreInitChecker thread counts as started.
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof WostoreInitChecker));

		List<String> answers = new ArrayList<String>();
		new SFInitListenerFactory().setInitListener(activity, (result, msg) -> answers.add(result + "|" + msg));
		// Once the main looper is drained, message 1 on the adapter's handler gives the listener
		// result success and an empty message.
		adapter.handler.sendEmptyMessage(1);
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("success|"), answers);
	}
}
