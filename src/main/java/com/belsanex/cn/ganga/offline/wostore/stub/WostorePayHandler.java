/*
 * Makes the SDK pay call on the main looper for message 1. It uses the pay code of the adapter's
 * current point and a new result listener bound to the same adapter. currentPoint is read when the
 * message runs, not when it was posted.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unicom.dcLoader.Utils;

final class WostorePayHandler extends Handler {
	private WostorePayAdapter adapter;
	
	
	WostorePayHandler(WostorePayAdapter adapter,Looper looper) {
		 super(looper);
		 this.adapter=adapter;
	}

	@Override
	public final void handleMessage(Message msg) {
			if (msg.what==1) {
					Utils.getInstances().pay(this.adapter.context, this.adapter.currentPoint.code, new WostorePayResultListener(this.adapter));
			}
	}
}
