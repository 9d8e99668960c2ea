/*
 * Plain mutable holder for the server's host and port and the local user's id and name. Each field
 * is null or 0 until its setter runs, and no setter checks its value.
 */
package com.brivalio.socket.client;

/**
 * Where to connect and as whom.
 */
public class ConnectInfo {
	private String host;
	private int port;
	private String myUserId;
	private String myUserName;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	public String getMyUserName() {
		return myUserName;
	}

	public void setMyUserName(String myUserName) {
		this.myUserName = myUserName;
	}
}
