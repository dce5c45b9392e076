/*
 * Runs a social-account login in the background and reshapes the server's answer for its caller.
 * runRequest passes the stored access token and the session's user name to
 * SocialUserLoginTaskHelper.requestUserLogin. It then rewrites the returned data through
 * convertUserLoginResult into a token-style object holding access_token, expires_in, empty
 * refresh_token and scope, with the original reply under user_login_res. That object is wrapped in
 * an envelope with error_code 0 and error_msg "ok"; otherwise the helper result's error string is
 * returned.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginSession;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PluginResult;

import org.json.JSONObject;

public class SocialUserLoginTask extends BaseLoginTask {

    private String accessToken = null;
    private LoginSession loginSession;

    public SocialUserLoginTask(Context ctx, Intent data, String accessToken, LoginSession loginSession) {
        super(ctx, data);
        this.accessToken = accessToken;
        this.loginSession = loginSession;
    }

    /**
     * Returns the server reply unchanged when errno is not 0 (a missing errno counts as -1), so
     * callers see the server's own error. For errno 0 it reads data.accessinfo.accessToken,
     * falling back to the passed-in token when that is empty, and reads the expiry from
     * token_info.expires_in. If neither source gives a token, it returns an object holding
     * server_code, errno -7 and an error message.
     */
    private JSONObject convertUserLoginResult(JSONObject json, String oauthAccessToken) {
        if (json == null) return null;
        JSONObject retJson = new JSONObject();
        try {

            String accessToken = "";
            long expire = 0;

            int errno = json.optInt("errno", -1);
            String serverCode = json.optString("server_code", "");
            retJson.put("server_code", serverCode);
            if (errno == 0) {
                final String key1 = "token_info";
                final String key2 = "expires_in";
                try {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject accessInfo = data.getJSONObject("accessinfo");
                    accessToken = accessInfo.optString("accessToken", "");

                    if(TextUtils.isEmpty(accessToken)){
                        accessToken = oauthAccessToken;
                    }

                    JSONObject tokenInfo = accessInfo.getJSONObject(key1);
                    expire = tokenInfo.optLong(key2, 0);
                } catch (Throwable e) {
                    // a missing field leaves the expiry at 0
                }
            } else {
                return json;
            }

            if (!TextUtils.isEmpty(accessToken)) {
                retJson.put("access_token", accessToken);
                retJson.put("expires_in", expire);
                retJson.put("refresh_token", "");
                retJson.put("scope", "");
                retJson.put("user_login_res", json);
            } else {
                retJson.put("errmsg", "UserLogin\u6388\u6743\u5931\u8d25");
                retJson.put("errno", -7);
                return retJson;
            }
        } catch (Exception e) {
            Logger.error("Login.SocialUserLoginTask", "convertUserLoginJSONResult error!", e);
        }
        return retJson;

    }

    @Override
    protected String runRequest(String... param) {

        PluginResult pres = SocialUserLoginTaskHelper.requestUserLogin(mContext, mIntent, accessToken, loginSession.getUserName());
        if (pres != null && pres.data != null) {
            // The converted object replaces the helper's data, so the envelope below carries
            // either the reshaped token fields or the untouched error reply.
            pres.data = convertUserLoginResult(pres.data, accessToken);

            try {
                JSONObject json = new JSONObject();
                json.put("error_code", 0);
                json.put("error_msg", "ok");
                json.put("content", pres.data);

                return json.toString();
            } catch (Exception e) {
                Logger.error("Login.SocialUserLoginTask", "doInBackground err", e);
            }
        }

        return pres.toErrorString();
    }

}
