// Stand-in for the billing SDK core's base of basic adapters (not rebuilt): the core keeps the
// context a channel's adapter is started with.
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

import com.belsanex.cn.ganga.offline.helper.SFGameExitListener;

public abstract class SFBasicAdapterBase {
	public void onInit(Context context) {
		SFUtilsInterface.ctx = context;
	}

	public void onDestroy(Context context) {
	}

	public void onPause(Context context) {
	}

	public void onResume(Context context) {
	}

	public abstract boolean isMusicEnabled(Context context);

	public abstract void showUI(Context context);

	public abstract void onExit(Context context, SFGameExitListener listener);

	public abstract void viewMoreGames(Context context);
}
