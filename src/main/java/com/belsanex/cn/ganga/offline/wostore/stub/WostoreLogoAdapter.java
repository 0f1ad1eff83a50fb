/*
 * Logo adapter with no animation: getAnimationView always returns null and never invokes the
 * completion callback, so callers must handle a null view.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import android.content.Context;
import android.view.View;

import com.belsanex.cn.ganga.offline.basic.SFAnimationCompleteCallback;
import com.belsanex.cn.ganga.offline.basic.SFILogoAdapter;

public final class WostoreLogoAdapter implements SFILogoAdapter{
	
	public WostoreLogoAdapter(){
	}

	@Override
	public final View getAnimationView(Context context, final boolean isButton, final SFAnimationCompleteCallback callback) {
		return null;
	}
	
	
	
}
