// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.login;

public class LoginSession {
	private final String userName;

	public LoginSession(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
