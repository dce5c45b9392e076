/*
 * Performs the social login request and keeps a one-time share flag on external storage.
 * requestUserLogin signs query parameters (app id, nonce) and a body carrying either the given
 * access token or the device, channel and login-type fields used to obtain a new one, plus
 * optional share, timing and SDK-version fields. It fetches and parses the reply with one key.
 * When share fields were sent and the server reports a nonzero shareapp_result, markShareFlagSent
 * creates a per-package file, after which shouldSendShareFlag stops sending them. Debug builds
 * skip the stored share source and the flag file check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ShareInfo;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.IdEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CloseUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CloseUtils.NameValuePair;
import com.qihoo.gamecenter.sdk.login.plugin.util.DebugConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginTimer;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PluginResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.StorageUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SocialUserLoginTaskHelper {

    /**
     * Returns the parsed PluginResult, whose data gets server_code set to "c" whenever data is
     * present; a null result from parsing is returned as is. The Intent is read only when
     * accessToken is empty, for its login_type extra.
     */
    public static PluginResult requestUserLogin(final Context context, Intent data, String accessToken, String origUserName) {
        List<NameValuePair> nvpl = new ArrayList<NameValuePair>();
        final String clientId = AppInfoUtils.getAppId(context);
        final String nonce = CloseUtils.createNonce();
        nvpl.add(new NameValuePair("appid", clientId));
        nvpl.add(new NameValuePair("nonce", nonce));

        List<NameValuePair> bodyNvpl = new ArrayList<NameValuePair>();
        final String channel = AppInfoUtils.getChannel(context);

        // The encoded device id serves both as the mid field when requesting a new token and as
        // device_identity when share fields are added.
        final String mid = IdEncoder.encode(DeviceInfo.getDeviceId(context, null));

        // An empty token means a new one must be issued, so the client identity fields are sent
        // instead of access_token; the two sets never appear together in one body.
        if (TextUtils.isEmpty(accessToken)) {
            Logger.debug("SocialUserLoginTaskHelper", "fetch new access token!");
            final String loginType = data.getStringExtra("login_type");
            final String version = "Qhopensdk-" + CloseUtils.getSdkVersion();


            Logger.debug("SocialUserLoginTaskHelper", "ver = ", version);
            Logger.debug("SocialUserLoginTaskHelper", "mid = ", mid);
            Logger.debug("SocialUserLoginTaskHelper", "channel = ", channel);
            Logger.debug("SocialUserLoginTaskHelper", "login_type = ", loginType);
            Logger.debug("SocialUserLoginTaskHelper", "client_id = ", clientId);

            bodyNvpl.add(new NameValuePair("version", version));
            bodyNvpl.add(new NameValuePair("mid", mid));
            bodyNvpl.add(new NameValuePair("DChannel", channel));
            bodyNvpl.add(new NameValuePair("oauth2_login_type", loginType));
            bodyNvpl.add(new NameValuePair("client_id", clientId));
        } else {
            Logger.debug("SocialUserLoginTaskHelper", "use local access_token");
            bodyNvpl.add(new NameValuePair("access_token", accessToken));
        }

        String sharedFrom = null;
        boolean needInviteAfterLogin = false;

        // needInviteAfterLogin records whether share fields were sent, which later decides whether
        // the reply's shareapp_result is examined.
        if (DebugConfig.isDebug()) {
            Logger.debug("SocialUserLoginTaskHelper", "in debug mode, account: ", origUserName);

            if (!TextUtils.isEmpty(origUserName)
                    && isDebugTestAccount(origUserName)) {
                Logger.debug("SocialUserLoginTaskHelper", "debug test account login");
                sharedFrom = "qch_np_iv_0jpmwqd";
                Logger.debug("SocialUserLoginTaskHelper", "debug add share from params: f = ", sharedFrom, " identity = ", mid);
                bodyNvpl.add(new NameValuePair("shareapp_from", sharedFrom));
                bodyNvpl.add(new NameValuePair("device_identity", mid));
                needInviteAfterLogin = true;
            }
        } else {

            // Outside debug, the share source is sent only when it carries the share prefix and no
            // flag file exists yet for this package.
            sharedFrom = ShareInfo.getShareFrom(context);
            Logger.debug("SocialUserLoginTaskHelper", "get share from: ", sharedFrom);
            if (!TextUtils.isEmpty(sharedFrom)
                    && shouldSendShareFlag(context, sharedFrom)) {
                Logger.debug("SocialUserLoginTaskHelper", "add share from params: f = ", sharedFrom, " identity = ", mid);
                bodyNvpl.add(new NameValuePair("shareapp_from", sharedFrom));
                bodyNvpl.add(new NameValuePair("device_identity", mid));
                needInviteAfterLogin = true;
            } else {
                Logger.debug("SocialUserLoginTaskHelper", "did not add share from params");
            }
        }

        long loginCost = LoginTimer.getLoginCost(context);
        long regCost = LoginTimer.getRegCost(context);
        String regType = LoginTimer.getRegType(context);

        Logger.debug("SocialUserLoginTaskHelper", "logincost = ", loginCost);
        Logger.debug("SocialUserLoginTaskHelper", "regcost = ", regCost);
        Logger.debug("SocialUserLoginTaskHelper", "regtype = ", regType);

        // Timing fields are optional: a non-positive login cost is left out, and the registration
        // cost is sent only together with a non-empty registration type.
        if (loginCost > 0) {
            bodyNvpl.add(new NameValuePair("logincost", String.valueOf(loginCost)));
        }

        if (regCost > 0 && !TextUtils.isEmpty(regType)) {
            bodyNvpl.add(new NameValuePair("regcost", String.valueOf(regCost)));
            bodyNvpl.add(new NameValuePair("regtype", regType  ));
        }

        final String sdkver = CloseUtils.getSdkVersion();
        bodyNvpl.add(new NameValuePair("sdkver", sdkver));

        final String DesKey = CloseUtils.getDesKey();
        // The same key is passed to signing, fetching and parsing of this request.
        String url = CloseUtils.buildSignedUrl("https://api.example/10/user/login?", nvpl, bodyNvpl, bodyNvpl, DesKey);

        Logger.debug("SocialUserLoginTaskHelper", "appid=", clientId);
        Logger.debug("SocialUserLoginTaskHelper", "nonce=", nonce);
        Logger.debug("SocialUserLoginTaskHelper", "sdkver = ", sdkver);
        Logger.debug("SocialUserLoginTaskHelper", "url=", url);

        String serverRet = HttpUtils.fetchWithKey(context, url, DesKey);
        Logger.debug("SocialUserLoginTaskHelper", "server ret =", serverRet);

        PluginResult pres = CloseUtils.parseServerResult("SocialUserLoginTaskHelper", context, serverRet, DesKey, url);
        if (pres != null && pres.data != null) {

            // The flag is written only when errno is 0 and data.shareapp_result is nonzero; a
            // missing result counts as 0, so the share fields are sent again on the next login.
            if (needInviteAfterLogin) {
                try {
                    int errno = pres.data.optInt("errno", -1);
                    if (errno == 0) {
                        JSONObject data2 = pres.data.getJSONObject("data");
                        int res = data2.optInt("shareapp_result", 0);
                        Logger.debug("SocialUserLoginTaskHelper", "share app res :", res);
                        if (res != 0) {
                            markShareFlagSent(context, sharedFrom);
                        }
                    }

                } catch (Throwable e) {
                    Logger.error("SocialUserLoginTaskHelper", "parse share res error", e);
                    e.printStackTrace();
                }
            }

            try {
                pres.data.put("server_code", "c");
            } catch (Throwable e) {

            }
        }

        return pres;
    }

    /**
     * Builds the path external-dir/iv/package-name, creating the iv directory when it is missing
     * or not a directory. Returns null when the external dir is empty or any step throws; the
     * returned path names the flag file itself, which is not created here.
     */
    private static String getShareFlagFilePath(Context context) {
        String sharePath = null;
        try {
            String path = StorageUtils.getExternalDir(context);
            if (!TextUtils.isEmpty(path)) {
                String pkgName = context.getPackageName();
                String ivPath = path + File.separator + "iv";
                File ivFile = new File(ivPath);
                if (!ivFile.exists() || !ivFile.isDirectory()) {
                    ivFile.deleteOnExit();
                    ivFile.mkdirs();
                }

                String filePath = ivPath + File.separator + pkgName;
                sharePath = filePath;
                Logger.debug("SocialUserLoginTaskHelper", "iv path: ", sharePath);
            }
        } catch (Throwable e) {
            Logger.error("SocialUserLoginTaskHelper", "get flg file path error!", e);
            sharePath = null;
        }

        return sharePath;
    }

    /**
     * True only for a source with the share prefix, a resolvable flag path and no existing flag
     * file; a source without the prefix returns false without touching storage.
     */
    private static boolean shouldSendShareFlag(Context context, String channel) {
        boolean ret = false;
        if (!channel.startsWith("qch_np_iv_")) {
            Logger.debug("SocialUserLoginTaskHelper", "channel: ", channel, " is not a share channel return!");
            ret = false;
        } else {
            String sharePath = getShareFlagFilePath(context);
            if (TextUtils.isEmpty(sharePath)) {
                ret = false;
            } else {
                File shareFile = new File(sharePath);
                if (!shareFile.exists()) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    //test only
    private static final String DEBUG_TEST_ACCOUNTS[] = new String[] {
        "demotest002",
        "demotest003",
        "demotest004",
        "demotest005",
        "demotest006",
        "demotest007",
        "demotest008",
        "demotest009",
        "demotest010",
    };

    /**
     * Exact, case-sensitive match against the fixed list; empty or null names are rejected before
     * the loop.
     */
    private static boolean isDebugTestAccount(String userName) {
        if (TextUtils.isEmpty(userName)) return false;
        for (String name : DEBUG_TEST_ACCOUNTS) {
            if (name.equals(userName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Repeats the prefix check so only share sources leave a flag; the file's existence alone is
     * the flag, it is created empty, and any failure is logged rather than thrown.
     */
    private static void markShareFlagSent(Context context, String inviterInfo) {
        Logger.debug("SocialUserLoginTaskHelper", "set inviter param sended");
        if (!inviterInfo.startsWith("qch_np_iv_")) {
            Logger.debug("SocialUserLoginTaskHelper", "channel: ", inviterInfo, " is not a share channel return!");
            return;
        }

        Logger.debug("SocialUserLoginTaskHelper", "set share from sended flg!");
        String sharePath = getShareFlagFilePath(context);
        if (TextUtils.isEmpty(sharePath)) return;

        try {
            File flgFile = new File(sharePath);
            if (!flgFile.exists()) {
                flgFile.createNewFile();
            }
        } catch (Throwable e) {
            Logger.error("SocialUserLoginTaskHelper", "set inviter params flg error!", e);
        }
    }

}
