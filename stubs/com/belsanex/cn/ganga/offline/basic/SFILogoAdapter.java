// Stand-in for the billing SDK core's logo adapter interface (not rebuilt).
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;
import android.view.View;

public interface SFILogoAdapter {
	View getAnimationView(Context context, boolean isButton, SFAnimationCompleteCallback callback);
}
