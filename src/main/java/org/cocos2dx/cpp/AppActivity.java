/*
 * Starts the game screen and routes native messages from JavaXC through a main-thread handler to
 * payment, local push timers and exit. It also forwards the activity's lifecycle to the billing
 * adapter. Pay and exit go to the Wostore adapters, and timers go to CCPushService as command
 * intents.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapterBase;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.helper.SFGameExitListener;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;
import com.belsanex.cn.ganga.offline.helper.SFOfflineInitListener;
import com.belsanex.cn.ganga.offline.wostore.stub.SFChannelAdapter;
import com.belsanex.cn.ganga.offline.wostore.stub.SFInitListenerFactory;
import com.cocos.push.service.CCPushService;
import com.velsania.jsxs.R;

/**
 * Launcher activity: joins JavaXC to its handler, starts the Wostore adapters and registers with
 * the push service.
 */
public class AppActivity extends Activity {
	
	private SFBasicAdapterBase basicAdapter;
	private SFPayAdapter payAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		// The handler runs on the main looper, so each case in handle runs on the UI thread;
		// msg.obj must be a MsgData.
		JavaXC.init(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handle(msg.what, (MsgData) msg.obj);
			}
		});
		
		// The adapters must exist before onPause, onResume and onDestroy, which all call
		// basicAdapter.
		SFChannelAdapter channel = new SFChannelAdapter();
		basicAdapter = channel.createBasicAdapter(this, getPackageName());
		payAdapter = channel.createPayAdapter(this, getPackageName());
		basicAdapter.onInit(this);
		new SFInitListenerFactory().setInitListener(this, new SFOfflineInitListener() {
			@Override
			public void onResponse(String result, String msg) {
				Log.i("AppActivity", "billing init " + result + " " + msg);
			}
		});
		
		// Command 0 registers this package with the push service and gives its push version.
		Intent intent = new Intent(this, CCPushService.class);
		intent.putExtra("command", 0);
		intent.putExtra("apppackage", getPackageName());
		intent.putExtra("pushversion", 17123);
		startService(intent);
	}
	
	private void handle(int what, final MsgData data)	{
		Intent intent = new Intent(this, CCPushService.class);
		switch (what) {
		// Pays for data.id; success hands nValue1 back through JavaXC.success, while failure and
		// cancel both end in JavaXC.err.
		case 2513296:
			payAdapter.pay(this, data.id, new SFIPayResultListener() {
				public void onSuccess(String result) { JavaXC.success(String.valueOf(data.nValue1)); }
				public void onFailed(String result) { JavaXC.err(); }
				public void onCanceled(String result) { JavaXC.err(); }
			});
			break;
		// Schedules a local notification nValue1 seconds ahead, so 600 gives the current time plus
		// 600000 ms.
		case 2513297:
			intent.putExtra("command", 4);
			intent.putExtra("package", getPackageName());
			intent.putExtra("time", System.currentTimeMillis() + data.nValue1 * 1000L);
			intent.putExtra("notifyTitle", getString(R.string.app_name));
			intent.putExtra("notifyText", getString(getResources().getIdentifier("push_text", "string", getPackageName())));
			startService(intent);
			break;
		// Cancel type 2 removes every pending timer of this package.
		case 2513298:
			intent.putExtra("command", 5);
			intent.putExtra("package", getPackageName());
			intent.putExtra("localTimerCancelType", 2);
			startService(intent);
			break;
		// The activity finishes only when the adapter answers true.
		case 2513300:
			basicAdapter.onExit(this, new SFGameExitListener() {
				public void onGameExit(boolean exit) {
					if (exit)
						finish();
				}
			});
			break;
		}
	}
	
	@Override
	protected void onPause()	{
		super.onPause();
		basicAdapter.onPause(this);
	}
	
	@Override
	protected void onResume()	{
		super.onResume();
		basicAdapter.onResume(this);
	}
	
	@Override
	protected void onDestroy()	{
		basicAdapter.onDestroy(this);
		super.onDestroy();
	}
	
}
