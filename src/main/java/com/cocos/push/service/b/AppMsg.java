/*
 * One row of app_msg_cache: id holds the database _id, and the other fields map to the columns
 * with the same names. toString joins all five fields for logging.
 */
package com.cocos.push.service.b;

public final class AppMsg {
	/**
	 * Stays 0 until the row is read back; deleteAppMsgs matches only on this value.
	 */
	private int 	id;		// _id
	private String 	pkg;
	private String 	appId;
	private String 	msgId;
	private String 	appMsg;

	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id = id;
	}
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public String getPkg() {
		return pkg;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setAppMsg(String appMsg) {
		this.appMsg = appMsg;
	}
	public String getAppMsg() {
		return appMsg;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("id=").append(id).append(", ")
				.append("pkg=").append(pkg).append(", ")
				.append("appId=").append(appId).append(", ")
				.append("msgId=").append(msgId).append(", ")
				.append("appMsg=").append(appMsg);
		return builder.toString();
	}
}
