/*
 * Reports the cached app list to the push server on a background thread. If PushCacheStore says
 * this device was already reported for these apps, it sends a short type 2003 request with only
 * dvid, SDK version and apps. Otherwise it sends a full type 2002 request that adds identifiers,
 * OS, SIM, network, screen and model. A reply whose ret_code is 0 stamps each app and saves it as
 * reported. Other ret_codes, or no network, set the report state to 0 through PushController.
 */
package com.cocos.push.service.c;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushController;
import com.cocos.push.service.b.AppInfo;
import com.cocos.push.service.b.DeviceInfo;
import com.cocos.push.service.b.HttpResult;
import com.cocos.push.service.util.NetworkStateMonitor;
import com.cocos.push.service.util.PushCacheStore;
import com.cocos.push.service.util.PushLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceReporter {
	private static DeviceReporter instance;	// 单实例
	/**
	 * Taken from the first getInstance call only; later calls ignore their argument.
	 */
	private Context	context;
	
	private DeviceReporter(Context context) {
		super();
		this.context = context;
	}
	
	public static DeviceReporter getInstance(Context context) {
		synchronized(DeviceReporter.class) {
			if (instance == null)
				instance = new DeviceReporter(context);
			return instance;
		}
	}
	
	/**
	 * 解析applist
	 */
	public static ArrayList<AppInfo> parseAppList(String appList){
		// Returns null for empty input, for a missing or empty applist, or for malformed JSON;
		// otherwise it returns one AppInfo per array entry.
		if(!TextUtils.isEmpty(appList)){
			ArrayList<AppInfo> tempAppList = new ArrayList<AppInfo>();
			try{
				JSONObject objApp = new JSONObject(appList);
				if(objApp.has("applist")){
					JSONArray arrayApp = (JSONArray)objApp.get("applist");
					if(arrayApp != null && arrayApp.length() > 0){
						for(int i=0; i<arrayApp.length(); i++){
							JSONObject obj = (JSONObject)arrayApp.get(i);
							AppInfo item = new AppInfo();
							// Missing keys become "", and entries are added even if they are
							// incomplete. For example, {"applist":[{"appid":"a","pkg":"p"}]} gives
							// one item with gamever "", which isValid would reject.
							item.setAppId(obj.has("appid")?obj.getString("appid"):"");
							item.setChannel(obj.has("channel")?obj.getString("channel"):"");
							item.setPkg(obj.has("pkg")?obj.getString("pkg"):"");
							item.setGameVer(obj.has("gamever")?obj.getString("gamever"):"");
							item.setVer(obj.has("ver")?obj.getString("ver"):"");
							tempAppList.add(item);
						}
						return tempAppList;
					}
				} 
			}catch(JSONException e){
				e.printStackTrace();
			} 
		}
		return null;
	}
	
	/**
	 * 上报设备信息
	 * 1. 只上报游戏信息2003;
	 * 2. 上报设备信息和游戏信息2002;
	 */
	public final void reportDeviceInfo() {
		// The network check runs on the caller's thread; with no network, only the state is reset
		// and no thread starts.
		if (NetworkStateMonitor.getInstance().getNetworkType() != "none") {
			new Thread( new Runnable() {
				@Override
				public void run() {
					// Reading the cache, parsing and the HTTP post all run on the new thread.
					final String appListJson = PushCacheStore.getAppListJson(context);
					List<AppInfo> appList = DeviceReporter.parseAppList(appListJson);
					// 没有游戏信息则直接返回
					if (null == appList || appList.size() == 0) {
						return;
					}
					
					String devReq = null;
					// This flag alone decides between the short request and the full request.
					boolean deviceReported = PushCacheStore.isDeviceReported(context, appList);
					if (deviceReported) {
						// 只上报游戏信息
						DeviceInfo info = new DeviceInfo();
						info.setDvid(PushController.getDvid(context));
						info.setSdkVer("1.2.3");
						info.setAppList(appList);
						devReq = PushController.buildRequest(2003, info);
						PushLogger.debug("submitDeviceInfo...part");
					} else {
						// 上报设备信息和游戏信息
						DeviceInfo info = new DeviceInfo();
						info.setCkid(PushController.getCkid(context));
						info.setDvid(PushController.getDvid(context));
						info.setSdkVer("1.2.3");
						info.setOsName(PushController.getOsName());
						info.setOsVersion(PushController.getOsVersion());
						
						info.setImei(PushController.getImei(context));
						info.setImsi(PushController.getImsi(context));
						info.setMacAddress(PushController.getMacAddress(context));
						info.setScreenWidth(PushController.getScreenWidth(context));
						info.setScreenHeight(PushController.getScreenHeight(context));
						info.setScreenDpi(PushController.getScreenDpi(context));
						info.setLanguage(PushController.getLanguage());
						info.setSim(PushController.getSim(context));
						info.setNetType(NetworkStateMonitor.getInstance().getNetworkType());
						info.setDensity(PushController.getDensity(context));
						info.setModel(Build.BRAND + "-" + Build.MODEL);
						info.setAppList(appList);
						devReq = PushController.buildRequest(2002, info);
						PushLogger.debug("submitDeviceInfo...whole");
					}

					// 完成数据打包，提交至服务器
					HttpResult httpResult = PushController.httpPost("https://push.api.example/api/gather", devReq);
					if(httpResult.isHttpStatusOK()){
						final String responseContent = httpResult.getContent();
						if (!TextUtils.isEmpty(responseContent)){
							try{
								final JSONObject json = new JSONObject(responseContent);
								// Success needs ret_code to be present and equal to 0; any other
								// reply falls to the failure branch.
								if(json.has("ret_code") && json.getInt("ret_code") == 0){
									//成功
									if (appList != null || appList.size() > 0) {
										for (int i=0; i<appList.size(); i++) {
											final AppInfo app = appList.get(i);
											if (app != null) {
												// Each app gets its own current-time stamp just
												// before it is saved.
												app.setTimestamp(new Date().getTime());
												// The reported-app record is saved with
												// CCPushService.appContext, while the app info uses
												// the captured context.
												PushCacheStore.saveReportedApp(CCPushService.appContext, app);
												PushCacheStore.saveAppInfo(context, app);
											}
										}
									}
								}else{
									//失败 
									PushController.setReportState(0);
								}
							}catch(Exception e){
								e.printStackTrace();
							} 
						}
					}
				}	
			}).start();
		} else {
			// No network counts as a failed report.
			PushController.setReportState(0);
		}
	}
}
