/*
 * A notification one package schedules locally: when time passes, LocalTimerManager shows
 * notifyTitle and notifyText and attaches customParam to the click. toJson and fromJson round-trip
 * it so the manager can keep its list in preferences.
 */
package com.cocos.push.service.b;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalTimerTask {
	private String packageName;
	/**
	 * When true, a task found already past due at load time is still shown; when false, it is
	 * dropped.
	 */
	private boolean timeoutAvailable;
	private long time;		// when it fires, ms since 1970
	private String customParam;
	private String notifyTitle;
	private String notifyText;

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public boolean isTimeoutAvailable() {
		return timeoutAvailable;
	}
	public void setTimeoutAvailable(boolean timeoutAvailable) {
		this.timeoutAvailable = timeoutAvailable;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getCustomParam() {
		return customParam;
	}
	public void setCustomParam(String customParam) {
		this.customParam = customParam;
	}
	public String getNotifyTitle() {
		return notifyTitle;
	}
	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}
	public String getNotifyText() {
		return notifyText;
	}
	public void setNotifyText(String notifyText) {
		this.notifyText = notifyText;
	}

	// the same task: package, time and custom param agree
	public boolean sameAs(LocalTimerTask other) {
		// String.valueOf turns null into "null", so two null packages match, and null also matches
		// the literal text "null"; title, text and timeoutAvailable are not compared.
		return time == other.time && String.valueOf(packageName).equals(String.valueOf(other.packageName))
				&& String.valueOf(customParam).equals(String.valueOf(other.customParam));
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// These keys must match what fromJson reads; a null field is left out of the JSON.
			json.put("package", packageName);
			json.put("timeoutAvailable", timeoutAvailable);
			json.put("time", time);
			json.put("customParam", customParam);
			json.put("notifyTitle", notifyTitle);
			json.put("notifyText", notifyText);
		} catch (JSONException e) {
		}
		return json;
	}

	public static LocalTimerTask fromJson(JSONObject json) {
		LocalTimerTask task = new LocalTimerTask();
		// Absent strings come back null; a missing time reads as 0, which start treats as past
		// due, and a missing timeoutAvailable reads as false, so such a task is dropped.
		task.setPackageName(json.optString("package", null));
		task.setTimeoutAvailable(json.optBoolean("timeoutAvailable"));
		task.setTime(json.optLong("time"));
		task.setCustomParam(json.optString("customParam", null));
		task.setNotifyTitle(json.optString("notifyTitle", null));
		task.setNotifyText(json.optString("notifyText", null));
		return task;
	}
}
