// Stand-in for the billing SDK's exit listener, implemented by the game (not rebuilt).
package com.belsanex.cn.ganga.offline.helper;

public interface SFGameExitListener {
	void onGameExit(boolean exit);
}
