/*
 * Lifecycle adapter for the Utils SDK. onInit saves the context and starts a WostoreInitChecker.
 * After a delay, the checker tests SDK state and posts message 1 to a main-looper
 * WostoreInitHandler, which reports success to the init listener. Pause and resume are forwarded
 * to Utils. Exit makes no SDK call and confirms at once, and music is always reported as enabled.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapterBase;
import com.belsanex.cn.ganga.offline.helper.SFGameExitListener;
import com.unicom.dcLoader.Utils;

public final class WostoreBasicAdapter extends SFBasicAdapterBase {
	/**
	 * The class name is held as character codes; isSdkPresent turns it into text only when
	 * loading.
	 */
	private final static byte[] initListenerAdapterName={99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 99, 110, 46, 103, 97, 110, 103, 97, 46, 111, 102, 102, 108, 105, 110, 101, 46, 99, 104, 97, 110, 110, 101, 108, 46, 83, 70, 73, 110, 105, 116, 76, 105, 115, 116, 101, 110, 101, 114, 65, 100, 97, 112, 116, 101, 114};

	
	/**
	 * Package-visible so WostoreInitChecker can post to it. It is built once on the main looper,
	 * so the init listener runs on the UI thread.
	 */
	Handler handler;
	Context context;
	
	
	public WostoreBasicAdapter(){		
		handler = null;
		context = null;
	}


	@Override
	public final void onInit(Context context) {
		super.onInit(context);
		// Saved for WostoreInitChecker, which casts it to Activity, so onInit must receive an
		// Activity.
		this.context=context;
		
		if(handler == null)
			handler=new WostoreInitHandler(this,Looper.getMainLooper());

		// Each onInit call starts a new checker thread, so repeated inits can report success more
		// than once.
		new WostoreInitChecker(this).start();
	}

	@Override
	public final void onDestroy(Context context) {
		super.onDestroy(context);	 
	}

	@Override
	public final void onPause(Context context) {
		super.onPause(context);
		Utils.getInstances().onPause(context);
	}

	@Override
	public final void onResume(Context context) {
		super.onResume(context);
		Utils.getInstances().onResume(context);
	}	

	@Override
	public final boolean isMusicEnabled(Context context) {
		return true;
	}

	@Override
	public final void viewMoreGames(Context context) {
		Utils.getInstances().MoreGame((Activity) context);
	}
	
	@Override
	public final void showUI(Context context) { 
	}
	
	@Override
	public final void onExit(Context context, SFGameExitListener listener) {
		if(listener != null)
			listener.onGameExit(true);
	}
	
	
	
	/**
	 * Returns true only when the class loads through the context's class loader. A failure is
	 * logged with tag WO and returns false.
	 */
	static boolean isSdkPresent(Activity ctx){
		try{
			ClassLoader loader = ctx.getClassLoader();
			if (loader.loadClass(new String(initListenerAdapterName)) != null)
				return true;
		}
		catch(Exception e){
			Log.w("WO", new String(initListenerAdapterName)+" not found");
		}
		return false;
	}
 }
