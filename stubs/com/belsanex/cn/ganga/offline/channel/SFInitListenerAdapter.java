// Stand-in for the billing SDK core's init listener hook (not rebuilt).
package com.belsanex.cn.ganga.offline.channel;

import android.content.Context;

import com.belsanex.cn.ganga.offline.helper.SFOfflineInitListener;

public interface SFInitListenerAdapter {
	void setInitListener(Context ctx, SFOfflineInitListener listener);
}
