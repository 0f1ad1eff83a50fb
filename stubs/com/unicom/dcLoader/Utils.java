// Stand-in for the Unicom pay SDK (not rebuilt): init, lifecycle, more games and pay; each call is
// logged under the tag "Utils". Pay answers unpaid (result code 2) unless setPayResult chose another.
package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Utils {
	private static Utils instance;
	private static int payResult = 2;
	private boolean init;

	public interface UnipayPayResultListener {
		void PayResult(String code, int resultCode, int subCode, String msg);
	}

	public static Utils getInstances() {
		if (instance == null) instance = new Utils();
		return instance;
	}

	/** The answer the next pays give (1 paid, 2 unpaid, 3 cancelled). */
	public static void setPayResult(int resultCode) {
		payResult = resultCode;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		Log.i("Utils", "initSDK");
		init = true;
	}

	public boolean isInit() {
		return init;
	}

	public void onPause(Context context) {
		Log.i("Utils", "onPause");
	}

	public void onResume(Context context) {
		Log.i("Utils", "onResume");
	}

	public void MoreGame(Activity activity) {
		Log.i("Utils", "MoreGame");
	}

	public void pay(Context context, String code, UnipayPayResultListener listener) {
		Log.i("Utils", "pay " + code);
		listener.PayResult(code, payResult, 0, payResult == 1 ? "paid" : "unpaid");
	}
}
