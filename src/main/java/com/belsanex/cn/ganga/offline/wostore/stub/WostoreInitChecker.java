/*
 * Background thread that waits 5 seconds and then posts message 1 to the adapter's handler. It
 * posts only if Utils reports initialized, the SDK class can be loaded and an init listener is
 * set; otherwise it ends silently.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import android.app.Activity;

import com.unicom.dcLoader.Utils;

final class WostoreInitChecker extends Thread {
		private WostoreBasicAdapter adapter;
		WostoreInitChecker(WostoreBasicAdapter adapter) {
			 super();
			this.adapter = adapter; 
		}
		
		@Override 
		public final void run() {
	        try { 
	            sleep(5000);  
	            if (Utils.getInstances().isInit() && WostoreBasicAdapter.isSdkPresent((Activity) (adapter.context))) {
					if(SFInitListenerFactory.getInitListener() != null)
						adapter.handler.sendEmptyMessage(1);
				}
	        } catch (InterruptedException e) { 
	            e.printStackTrace();
		        } 
		}
	
}
