/*
 * Checks CmccBasicAdapter under Robolectric. It reads the SDK calls the adapter makes from log
 * lines tagged GameInterface and answers the adapter's exit dialog.
 */
package com.belsanex.cn.ganga.offline.cmcc.stub;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CmccBasicAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final CmccBasicAdapter adapter = new CmccBasicAdapter();
	/**
	 * Both tests first assert that exitMode is 1, because what onExit does is checked for that
	 * mode only.
	 */
	private final CmccConfig config = CmccConfigLoader.getInstance().getConfig();

	private static List<String> sdkCalls() {
		return ShadowLog.getLogsForTag("GameInterface").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/**
	 * Clicks a button of the newest dialog, then drains the main looper so the click's callback
	 * reaches the listener before the test asserts.
	 */
	private void answerExitDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void initUsesTheConfigAndExitAnswersTheListener() {
		adapter.onInit(activity);
		// Init passes the configured app name, company and service phone in one call.
		assertEquals(Arrays.asList("initializeApp " + config.appName + " " + config.companyName + " " + config.servicePhone), sdkCalls());

		assertEquals(1, config.exitMode);
		List<Boolean> exits = new ArrayList<Boolean>();
		// Positive answers true and negative answers false, so two exits give [true, false].
		adapter.onExit(activity, exits::add);
		answerExitDialog(BUTTON_POSITIVE);
		adapter.onExit(activity, exits::add);
		answerExitDialog(BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(true, false), exits);
	}

	@Test
	public void exitWithoutListenerAndOtherCallsReachTheSdk() {
		assertEquals(1, config.exitMode);
		// With no listener the exit goes straight to the SDK, and onDestroy logs a second exit.
		adapter.onExit(activity, null);
		adapter.isMusicEnabled(activity);
		adapter.viewMoreGames(activity);
		adapter.onDestroy(activity);
		assertEquals(Arrays.asList("exit", "isMusicEnabled", "viewMoreGames", "exit"), sdkCalls());
	}
}
