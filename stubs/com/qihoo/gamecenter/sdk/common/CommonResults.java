// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.common;

public class CommonResults {
	public static final String ACCESS_DENIED = "{\"error_code\":-100,\"error_msg\":\"access denied\"}";
}
