/*
 * Fetches a signed login response in the background: only when both user name and password are
 * non-empty does it build a request URL from them, the session id and the device's architecture
 * type, and return the body fetched from that URL; otherwise, or when no URL is built, it returns
 * null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.api.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtils;

public class SignedRequestTask extends BaseLoginTask {

    private String userName, password, sessionId;
    public SignedRequestTask(Context ctx, String userName, String password, String sessionId) {
        super(ctx, null);
        this.userName = userName;
        this.password = password;
        this.sessionId = sessionId;
    }

    @Override
    protected String runRequest(String... param) {
        String clientSignedRequestReturn = null;
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            int qArch = AppInfoUtils.getArchType(mContext);
            String requestUrl = LoginUrlBuilder.buildRequestUrl(userName,
                    password, sessionId, true, null, null, qArch);
            // A null URL skips the network call, so the task returns null rather than failing.
            if (requestUrl != null) {
                clientSignedRequestReturn = HttpUtils.fetch(mContext, requestUrl, 1);
            }
        }

        return clientSignedRequestReturn;
    }
}
