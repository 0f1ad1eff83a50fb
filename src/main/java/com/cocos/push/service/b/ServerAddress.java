/*
 * Immutable host and port of one push server, stored as "IP" and "Port".
 */
package com.cocos.push.service.b;

public final class ServerAddress {
	private String host;
	private int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}
	public String getHost() {
		return host;
	}
	public int getPort() {
		return port;
	}
}
