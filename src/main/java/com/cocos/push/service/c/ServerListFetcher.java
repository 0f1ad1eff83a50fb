/*
 * Fetches the push server address list with an HTTP GET, parses the reply and stores the list in
 * PushCacheStore. The query carries ckid, dvid, a fixed ver=1, the SIM value and the current
 * network type. fetchServerList does its work on the calling thread and returns true only when a
 * non-empty list was saved. The singleton keeps the context from its first getInstance call.
 */
package com.cocos.push.service.c;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.push.service.PushController;
import com.cocos.push.service.b.HttpResult;
import com.cocos.push.service.b.ServerAddress;
import com.cocos.push.service.util.NetworkStateMonitor;
import com.cocos.push.service.util.PushCacheStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerListFetcher {
	private static ServerListFetcher 	instance;
	private Context						context;

	private ServerListFetcher(Context context) {
		super();
		this.context = context;
	}
	
	public static ServerListFetcher getInstance(Context context) {
		synchronized (ServerListFetcher.class) {
			if (ServerListFetcher.instance == null)
				ServerListFetcher.instance = new  ServerListFetcher(context);
			return ServerListFetcher.instance;
		}
	}
	
	/**
	 * 解析ServerList
	 */
	private static List<ServerAddress> parseServerList(String serverList){
		// For example, {"ret_code":"0","list":[{"IP":"h","Port":80},{"IP":"g"}]} yields one
		// address; the second entry is skipped because it has no Port.
		if(!TextUtils.isEmpty(serverList)){
			List<ServerAddress> tempServerList = null;
			try{
				JSONObject jsonServerList = new JSONObject(serverList);
				// ret_code is read as a string, and org.json coerces a numeric 0 to "0", so both
				// forms pass.
				if (jsonServerList.has("ret_code") 
						&& "0".equals(jsonServerList.getString("ret_code")) 
						&& jsonServerList.has("list")) {
					JSONArray array = (JSONArray)jsonServerList.get("list");
					if(array != null && array.length() > 0){
						tempServerList = new ArrayList<ServerAddress>();
						for(int i=0; i<array.length(); i++){
							JSONObject obj = (JSONObject)array.get(i);
							if (obj.has("IP") && obj.has("Port")) {
								tempServerList.add(new ServerAddress(obj.getString("IP"), obj.getInt("Port")));
							}
						}
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when ret_code is not "0", when the list is missing or empty, or when parsing
			// fails before the list exists. An error part-way through returns the addresses added
			// so far, and the result is empty if every entry was skipped.
			return tempServerList;
		}
		return null;
	}
	
	public final boolean fetchServerList() {
		boolean result = false;
		StringBuilder params = new StringBuilder();
		String ckid = PushController.getCkid(context);
		String dvid = PushController.getDvid(context);
		params.append("?ckid=").append(ckid)
			  .append("&dvid=").append(dvid)
			  .append("&ver=1")
			  .append("&sim=").append(PushController.getSim(context))
			  .append("&net=").append(NetworkStateMonitor.getInstance().getNetworkType());
	
		// 获取服务器地址列表
		HttpResult httpResult = PushController.httpGet("https://push.api.example/api/push_intf" + params.toString());
		// Any non-OK status leaves result false and does not touch the stored list.
		if (httpResult.isHttpStatusOK()) {
			String serverListResponse = httpResult.getContent();
			List<ServerAddress> serverList = ServerListFetcher.parseServerList(serverListResponse);
			// Only a list with at least one address is saved; result then reflects whether
			// saveServerList succeeded.
			if (null != serverList && serverList.size() > 0) {
				result = PushCacheStore.saveServerList(context, serverList);
			}
		}
		return result;
	}
}
