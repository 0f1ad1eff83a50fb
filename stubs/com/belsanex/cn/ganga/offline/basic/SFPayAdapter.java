// Stand-in for the billing SDK core's pay adapter interface (not rebuilt).
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

public interface SFPayAdapter {
	boolean isPaid(Context ctx, String code);

	void pay(Context ctx, String code, SFIPayResultListener listener);

	boolean recharge(Context context, String pid, int amount, String orderId, String userId, SFIPayResultListener listener);

	void setPaid(Context ctx, String code);

	void showUI(Context ctx);

	byte[] call(Context ctx, byte[] data);
}
