/*
 * Keeps the init listener in a static field so that WostoreInitChecker and WostoreInitHandler can
 * reach it without an instance. Each setInitListener call replaces the previous listener, and
 * passing null clears it.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import android.content.Context;

import com.belsanex.cn.ganga.offline.channel.SFInitListenerAdapter;
import com.belsanex.cn.ganga.offline.helper.SFOfflineInitListener;

public class SFInitListenerFactory implements SFInitListenerAdapter{
	
	private static SFOfflineInitListener mInitListener = null;
	
	@Override
	public void setInitListener(Context ctx, SFOfflineInitListener listener) {		
		mInitListener = listener;
	}
	
	public static SFOfflineInitListener getInitListener(){
		return mInitListener;
	}
}
