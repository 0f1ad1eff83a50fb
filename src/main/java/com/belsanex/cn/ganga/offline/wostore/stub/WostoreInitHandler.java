/*
 * Runs on the looper it was given. For message 1 it tells the static init listener that
 * initialization succeeded; it ignores other messages.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class WostoreInitHandler extends Handler {
	
	WostoreInitHandler(WostoreBasicAdapter adapter, Looper looper) {
		super(looper);
	}

	@Override
	public final void handleMessage(Message msg) {
		 switch (msg.what) { 
	        case 1: 
				SFInitListenerFactory.getInitListener().onResponse("success","");
	            break; 
	        default:       
	            break; 
	        }
		super.handleMessage(msg);
	}
}
