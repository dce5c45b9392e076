// Stand-in for the Qihoo 360 SDK's gift bean (the gold store is not carried).
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

public class GiftInfo {
	public String id;
	public String name;
	public String type;
	public String icon;
}
