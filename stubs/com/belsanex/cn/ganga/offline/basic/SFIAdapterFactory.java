// Stand-in for the billing SDK core's channel factory interface (not rebuilt).
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

public interface SFIAdapterFactory {
	SFBasicAdapterBase createBasicAdapter(Context ctx, String pkg);

	SFPayAdapter createPayAdapter(Context ctx, String pkg);

	SFILogoAdapter createLogoAdapter(Context ctx, String pkg);

	long getId();

	int getType();
}
