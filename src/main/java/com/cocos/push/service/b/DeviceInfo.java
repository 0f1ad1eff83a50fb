/*
 * Builds the device report as a JSONObject, one setter per key, using the short key names the
 * report sends, such as "os" and "mac". set swallows JSONException, which JSONObject.put raises
 * only for a non-finite number, and a null value removes the key.
 */
package com.cocos.push.service.b;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
	private JSONObject json = new JSONObject();	// the fields as the report sends them

	private void set(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}
	public void setCkid(String ckid) {
		set("ckid", ckid);
	}
	public void setDvid(String dvid) {
		set("dvid", dvid);
	}
	public void setSdkVer(String sdkVer) {
		set("sdkver", sdkVer);
	}
	public void setOsName(String osName) {
		set("os", osName);
	}
	public void setOsVersion(String osVersion) {
		set("osver", osVersion);
	}
	public void setImei(String imei) {
		set("imei", imei);
	}
	public void setImsi(String imsi) {
		set("imsi", imsi);
	}
	public void setMacAddress(String macAddress) {
		set("mac", macAddress);
	}
	public void setScreenWidth(int screenWidth) {
		set("width", screenWidth);
	}
	public void setScreenHeight(int screenHeight) {
		set("height", screenHeight);
	}
	public void setScreenDpi(int screenDpi) {
		set("dpi", screenDpi);
	}
	public void setLanguage(String language) {
		set("lang", language);
	}
	public void setSim(String sim) {
		set("sim", sim);
	}
	public void setNetType(String netType) {
		set("net", netType);
	}
	public void setDensity(int density) {
		set("density", density);
	}
	public void setModel(String model) {
		set("model", model);
	}
	/**
	 * appList must not be null; each AppInfo becomes one JSON object, and the array replaces any
	 * earlier applist.
	 */
	public void setAppList(List<AppInfo> appList) {
		JSONArray array = new JSONArray();
		for (AppInfo app : appList) {
			array.put(app.toJson());
		}
		set("applist", array);
	}
	public JSONObject toJson() {
		// Returns the live object, not a copy: later setters, and buildRequest adding "type",
		// change what the caller holds.
		return json;
	}
}
