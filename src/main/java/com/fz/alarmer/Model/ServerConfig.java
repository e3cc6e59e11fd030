/*
 * Groups the server addresses, port and phone numbers the client uses into one serializable bean.
 * These cover local and network alarm sending and querying, user info, and uploads. Every string
 * starts as null and the port starts at zero until a setter runs, so readers must handle unset
 * values.
 */
package com.fz.alarmer.Model;

import java.io.Serializable;

//服务器地址配置
public class ServerConfig implements Serializable {
	/**
	 * A fixed serialVersionUID keeps copies serialized earlier readable after compatible field
	 * changes. Changing this value makes those copies fail to deserialize.
	 */
	private static final long serialVersionUID = 3448283867504831834L;
	/**
	 * The fields have no access modifier, so code in the same package can read or overwrite them
	 * directly, bypassing the setters.
	 */
	String emergencyPhone = null;
	String locAlarmQueryServer = null;
	String locAlarmRecvServer = null;
	String netAlarmQueryServer = null;
	String netAlarmRecvServer = null;
	/**
	 * A plain int, so an unset port reads as 0 rather than null.
	 */
	int serverPort;

	String silencePhone = null;
	String smsCenterNumber = null;
	String uploadServlet = null;
	String userInfoServer = null;

	public String getEmergencyPhone() {
		return emergencyPhone;
	}

	public String getLocAlarmQueryServer() {
		return locAlarmQueryServer;
	}

	public String getLocAlarmRecvServer() {
		return locAlarmRecvServer;
	}

	public String getNetAlarmQueryServer() {
		return netAlarmQueryServer;
	}

	public String getNetAlarmRecvServer() {
		return netAlarmRecvServer;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getSilencePhone() {
		return silencePhone;
	}

	public String getSmsCenterNumber() {
		return smsCenterNumber;
	}

	public String getUploadServlet() {
		return uploadServlet;
	}

	public String getUserInfoServer() {
		return userInfoServer;
	}

	public void setEmergencyPhone(String emergencyPhone) {
		this.emergencyPhone = emergencyPhone;
	}

	public void setLocAlarmQueryServer(String locAlarmQueryServer) {
		this.locAlarmQueryServer = locAlarmQueryServer;
	}

	public void setLocAlarmRecvServer(String locAlarmRecvServer) {
		this.locAlarmRecvServer = locAlarmRecvServer;
	}

	public void setNetAlarmQueryServer(String netAlarmQueryServer) {
		this.netAlarmQueryServer = netAlarmQueryServer;
	}

	public void setNetAlarmRecvServer(String netAlarmRecvServer) {
		this.netAlarmRecvServer = netAlarmRecvServer;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setSilencePhone(String silencePhone) {
		this.silencePhone = silencePhone;
	}

	public void setSmsCenterNumber(String smsCenterNumber) {
		this.smsCenterNumber = smsCenterNumber;
	}

	public void setUploadServlet(String uploadServlet) {
		this.uploadServlet = uploadServlet;
	}

	public void setUserInfoServer(String userInfoServer) {
		this.userInfoServer = userInfoServer;
	}

}
