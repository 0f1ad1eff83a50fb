/*
 * Describes one app as it is read from the stored app list and reported to the server. isValid
 * needs appid, pkg and gamever to be non-empty; channel and ver may be empty. toJson writes the
 * five text fields but leaves out the timestamp.
 */
package com.cocos.push.service.b;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo {
	private String appId;
	private String pkg;
	private String gameVer;
	private String channel;
	private String ver;
	/**
	 * Stays 0 until set; DeviceReporter stores the current time in milliseconds after a successful
	 * report.
	 */
	private long 	timestamp;
	public String getAppId() {
		return appId;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}	
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getPkg() {
		return pkg;
	}
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public String getGameVer() {
		return gameVer;
	}
	public void setGameVer(String gameVer) {
		this.gameVer = gameVer;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public long getTimestamp() {
		return timestamp;
	}
	
	public boolean isValid() {
		// For example, appid "a", pkg "p" and gamever "" is invalid, while an empty channel alone
		// is still valid.
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg) 
				&& !TextUtils.isEmpty(gameVer);
	}
	
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("appid", appId);
			json.put("pkg", pkg);
			json.put("gamever", gameVer);
			json.put("channel", channel);
			json.put("ver", ver);
		} catch (JSONException e) {
			// Any JSONException yields null instead of a partial object, so callers must check for
			// null.
			json = null;
		}
		return json;
	}
}
