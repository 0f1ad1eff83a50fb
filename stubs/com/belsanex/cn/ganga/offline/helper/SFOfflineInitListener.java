// Stand-in for the billing SDK's init listener, implemented by the game (not rebuilt).
package com.belsanex.cn.ganga.offline.helper;

public interface SFOfflineInitListener {
	void onResponse(String result, String msg);
}
