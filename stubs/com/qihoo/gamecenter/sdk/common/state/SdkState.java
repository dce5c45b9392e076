// Stand-in for the Qihoo 360 server's grant to use the SDK without a login: like a licence
// server that cannot be reached, it always refuses.
package com.qihoo.gamecenter.sdk.common.state;

public class SdkState {
	public static boolean isPermitted() {
		return false;
	}
}
