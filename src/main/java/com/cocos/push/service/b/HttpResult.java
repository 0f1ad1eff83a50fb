/*
 * Status code and body text of one HTTP call by PushController; content is null when the request
 * failed.
 */
package com.cocos.push.service.b;

public final class HttpResult {
	private int errorCode;	// http status, or -1 when the request failed
	private String content;

	public HttpResult(int errorCode, String content) {
		this.errorCode = errorCode;
		this.content = content;
	}
	public boolean isHttpStatusOK() {
		return errorCode == 200;
	}
	public String getContent() {
		return content;
	}
}
