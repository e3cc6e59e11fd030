/*
 * Holds the server's scheme, host and two ports as strings, with getters and setters;
 * BaseAppCompatActivity builds ServerUrls from it.
 */
package com.fz.alarmer.Model;

/**
 * The server that handles an alarm type, as queryActiveServer answers it.
 */
public class FzServer {
	private String serverScheme;
	private String serverHost;
	/**
	 * Ports are strings, so an absent port stays null instead of becoming 0.
	 */
	private String serverPort;
	private String resourcePort;

	public String getServerScheme() {
		return serverScheme;
	}

	public void setServerScheme(String serverScheme) {
		this.serverScheme = serverScheme;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getResourcePort() {
		return resourcePort;
	}

	public void setResourcePort(String resourcePort) {
		this.resourcePort = resourcePort;
	}
}
