/*
 * Mutable holder that groups an app id, a package name and a channel, with plain getters and
 * setters and no validation.
 */
package com.cocos.push.service.b;

public final class AppIdentity {
	private String appId;
	private String pkg;
	private String channel;

	public String getAppId() {
		return appId;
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
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}

}
