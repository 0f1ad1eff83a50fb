/*
 * Connects the shared adapter lifecycle to the GameInterface SDK. onInit initializes the app with
 * the name, company and phone from the CmccConfig singleton, and onDestroy and onExit hand the
 * exit to the SDK. Music and more-games queries pass straight through. onExit keeps the caller's
 * listener in a package-visible field that CmccExitCallback reads, so the callback reports to
 * whichever listener was stored last.
 */
package com.belsanex.cn.ganga.offline.cmcc.stub;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapterBase;
import com.belsanex.cn.ganga.offline.helper.SFGameExitListener;

public final class CmccBasicAdapter extends SFBasicAdapterBase {
	
	/**
	 * Read by CmccExitCallback. It is replaced on every exitMode 1 exit request and may be null.
	 */
	SFGameExitListener exitListener;
	private GameInterface.GameExitCallback exitCallback;


	@Override
	public final void onInit(Context context) {
		super.onInit(context);
		
		CmccConfig config = CmccConfigLoader.getInstance().getConfig();
		
		// The cast requires onInit to receive an Activity; any other Context throws
		// ClassCastException here.
		GameInterface.initializeApp((Activity)context, config.appName,config.companyName,config.servicePhone,null,null);
	}

	@Override
	public final void onDestroy(Context context) {
		super.onDestroy(context);
		GameInterface.exit(context);
	}

	@Override
	public final void onPause(Context context) {
		super.onPause(context);
	}

	@Override
	public final void onResume(Context context) {
		super.onResume(context);
	}

	@Override
	public final boolean isMusicEnabled(Context context) {
		return GameInterface.isMusicEnabled();
	}

	@Override
	public final void showUI(Context context) {
	}

	@Override
	public final void onExit(Context context, SFGameExitListener listener) {
		try{
			CmccConfig config = CmccConfigLoader.getInstance().getConfig();
			// exit mode 1 lets the SDK handle the exit; anything else kills the process
			if(config.exitMode==1){
				this.exitListener=listener;
				if(this.exitListener==null){
					GameInterface.exit(context);
				}else{
					// Created once and reused. Reuse stays correct after the listener changes
					// because the callback reads exitListener through the adapter.
					if(this.exitCallback==null)
							this.exitCallback=new CmccExitCallback(this);
                    GameInterface.exit(context, this.exitCallback);
				}
			}else{
				System.exit(0);
			}
					
		}catch(Throwable e){
			// Any failure, including a null config, ends the process instead of leaving the exit
			// half done.
			System.exit(0);
		}
	}
	
	@Override
	public final void viewMoreGames(Context context) {
		GameInterface.viewMoreGames(context);
	}


}
