// Stand-in for the billing SDK's pay result listener, implemented by the game (not rebuilt).
package com.belsanex.cn.ganga.offline.helper;

public interface SFIPayResultListener {
	void onSuccess(String result);

	void onFailed(String result);

	void onCanceled(String result);
}
