/*
 * Checks WostorePayAdapter against the second pay point. The Utils pay result set for each test
 * decides which listener method is called, and every answered payment leaves a binary record in
 * SFUtilsInterface.records. lastRecord parses that record field by field, and the @After method
 * sets the result back to 2, the unpaid outcome the first test relies on.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;
import com.unicom.dcLoader.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WostorePayAdapterTest {
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Index 1 is the second pay point; its id, code, price, type, flag and amount drive the
	 * asserts.
	 */
	private final PayPoint point = (PayPoint) PayPointLoader.getInstance().getPayPoints().payPoints.get(1);

	@After
	public void unpaidAgain() {
		Utils.setPayResult(2);
	}

	/**
	 * Each payment gets a fresh activity, and draining the main looper lets the adapter's posted
	 * answer reach the listener.
	 */
	private void pay(String code) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new WostorePayAdapter().pay(activity, code, new SFIPayResultListener() {
			public void onSuccess(String r) { answers.add("success " + r); }
			public void onFailed(String r) { answers.add("failed " + r); }
			public void onCanceled(String r) { answers.add("canceled " + r); }
		});
		shadowOf(getMainLooper()).idle();
	}

	private static String utf8(ByteBuffer r) {
		// Strings are stored as a short byte count followed by that many UTF-8 bytes.
		byte[] b = new byte[r.getShort()];
		r.get(b);
		return new String(b, UTF_8);
	}

	/** Checks the last uploaded record against the point; gives its result and message. */
	private String lastRecord() {
		ByteBuffer r = ByteBuffer.wrap(SFUtilsInterface.records.get(SFUtilsInterface.records.size() - 1));
		assertEquals(0x69, r.getInt());
		// The second int counts the bytes after the first eight, so a 60-byte record gives 52.
		assertEquals(r.capacity() - 8, r.getInt());
		assertEquals(SFUtilsInterface.gi(), r.getLong());
		assertEquals(point.id, r.getInt());
		assertEquals(SFUtilsInterface.gv(SFChannelAdapter.class.getName()), r.getInt());
		assertEquals(SFUtilsInterface.gc(SFChannelAdapter.class.getName()), utf8(r));
		// The amount is price times type; for example, 6 and 2 give 12.
		assertEquals(point.price * point.type, r.getInt());
		// Result 0 marks a paid point and -1 any other outcome; the long after it only has to be
		// positive.
		short result = r.getShort();
		assertTrue(r.getLong() > 0);
		return result + " " + utf8(r);
	}

	private static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
	}

	@Test
	public void unpaidPointFailsAndIsReported() {
		int before = SFUtilsInterface.records.size();
		pay(String.valueOf(point.id));
		assertTrue(logged("Utils", "pay " + point.code));
		assertEquals(Arrays.asList("failed FAILED"), answers);
		assertEquals(before + 1, SFUtilsInterface.records.size());
		// The unpaid outcome leaves one new record with result -1 and message unpaid.
		assertEquals("-1 unpaid", lastRecord());
		assertTrue(logged("SFUtilsInterface", "sp false"));
	}

	@Test
	public void paidPointIsSavedAndCancelIsAnswered() {
		Utils.setPayResult(1);
		pay(String.valueOf(point.id));
		assertEquals(Arrays.asList("success SUCCESS"), answers);
		// A paid point saves its id, flag and amount as one int array.
		assertArrayEquals(new int[] { point.id, point.flag, point.amount }, SFUtilsInterface.saved.get(SFUtilsInterface.saved.size() - 1));
		assertEquals("0 paid", lastRecord());

		Utils.setPayResult(3);
		pay(String.valueOf(point.id));
		assertEquals("canceled CANCEL", answers.get(1));
		assertEquals("-1 CANCEL", lastRecord());
	}

	@Test
	public void codeThatIsNoNumberGetsNoAnswer() {
		int before = SFUtilsInterface.records.size();
		// A code that is not a number gets no listener call and no record, yet still logs sp
		// false.
		pay("x");
		assertTrue(answers.isEmpty());
		assertEquals(before, SFUtilsInterface.records.size());
		assertTrue(logged("SFUtilsInterface", "sp false"));
	}
}
