/*
 * Shared static strings that stay null until assigned, so payment code must read them after setup.
 */
package com.syroro.footballgodfather.qihu360.payment;

// 由InitApp设置，支付时使用
public class Constants {
	public static String PAY_APP_NAME;
	public static String APP_SERVER_NOTIFY_URI;
	public static String APP_SERVER_URL_GET_TOKEN_BY_CODE;
}
