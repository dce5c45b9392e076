package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginSession;
import com.qihoo.gamecenter.sdk.social.plugin.helper.ResultConverter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialUserLoginTaskTest {
    private static final String OK = "{\"errno\":0,\"data\":{\"accessinfo\":{\"accessToken\":\"T\",\"token_info\":{\"expires_in\":3600}}}}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> uris = new CopyOnWriteArrayList<>();
    private final String[] saved = {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
    private HttpServer server;
    private volatile String answer = OK;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            uris.add(ex.getRequestURI().toString());
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        proxy(server.getAddress().getPort());
        meta("QHOPENSDK_APPID", "A", "QHOPENSDK_CHANNEL", "C");
    }

    @After
    public void tearDown() {
        server.stop(0);
        String[] keys = {"http.proxyHost", "http.proxyPort"};
        for (int i = 0; i < 2; i++) {
            if (saved[i] == null) System.clearProperty(keys[i]); else System.setProperty(keys[i], saved[i]);
        }
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private void meta(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = b;
    }

    private JSONObject login(String token, String reply) throws Exception {
        answer = reply;
        Intent intent = new Intent().putExtra("login_type", "qq");
        return new JSONObject(new SocialUserLoginTask(context, intent, token, new LoginSession("u")).execute().get());
    }

    private String lastUri() {
        return uris.get(uris.size() - 1);
    }

    @Test
    public void loginWithTokenGivesAccessTokenInGameForm() throws Exception {
        JSONObject ret = login("old", OK);
        String uri = lastUri();
        assertTrue(uri, uri.startsWith("http://api.example/10/user/login?appid=A&nonce="));
        assertTrue(uri, uri.contains("&access_token=old&") && uri.matches(".*&sign=[0-9a-f]{32}$"));
        assertFalse(uri, uri.contains("oauth2_login_type"));
        assertEquals(0, ret.getInt("error_code"));
        assertEquals("ok", ret.getString("error_msg"));
        JSONObject content = ret.getJSONObject("content");
        assertEquals("T", content.getString("access_token"));
        assertEquals(3600, content.getLong("expires_in"));
        assertEquals(0, content.getJSONObject("user_login_res").getInt("errno"));
        JSONObject game = new JSONObject(ResultConverter.convert(context, ret.toString()));
        assertEquals(0, game.getInt("errno"));
        assertEquals("T", game.getJSONObject("data").getString("access_token"));
    }

    @Test
    public void newTokenRequestAndServerErrorPassedThrough() throws Exception {
        JSONObject ret = login(null, "{\"errno\":5,\"errmsg\":\"bad\"}");
        String uri = lastUri();
        for (String p : new String[] {"appid=A", "version=Qhopensdk-", "mid=", "DChannel=C", "oauth2_login_type=qq",
                "client_id=A", "sign="}) {
            assertTrue(p + " in " + uri, uri.contains("&" + p) || uri.contains("?" + p));
        }
        assertFalse(uri, uri.contains("access_token="));
        assertEquals(0, ret.getInt("error_code"));
        assertEquals(5, ret.getJSONObject("content").getInt("errno"));
        assertEquals("bad", ret.getJSONObject("content").getString("errmsg"));
    }

    @Test
    public void missingOrEmptyTokenInAnswer() throws Exception {
        JSONObject ret = login("old", "{\"errno\":0,\"data\":{}}");
        assertEquals(-7, ret.getJSONObject("content").getInt("errno"));
        ret = login("old", OK.replace("\"T\"", "\"\""));
        assertEquals("old", ret.getJSONObject("content").getString("access_token"));
        assertEquals(3600, ret.getJSONObject("content").getLong("expires_in"));
    }

    @Test
    public void noServerGivesErrorString() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        proxy(port);
        JSONObject ret = login("old", OK);
        assertNotEquals(0, ret.getInt("error_code"));
        assertTrue(ret.has("error_msg"));
        assertFalse(ret.has("content"));
    }

    @Test
    public void shareFromSentOnceUntilServerAccepts() throws Exception {
        meta("QHOPENSDK_APPID", "A", "QHOPENSDK_SHARE_FROM", "qch_np_iv_abc");
        String reply = OK.replace("{\"accessinfo\"", "{\"shareapp_result\":1,\"accessinfo\"");
        login("old", reply);
        String uri = lastUri();
        assertEquals(uri, 1, uri.split("shareapp_from=qch_np_iv_abc&").length - 1);
        assertEquals(uri, 1, uri.split("device_identity=").length - 1);
        File flag = new File(context.getExternalFilesDir(null), "iv/" + context.getPackageName());
        assertTrue(flag.exists());
        login("old", reply);
        assertEquals(2, uris.size());
        assertFalse(lastUri().contains("shareapp_from") || lastUri().contains("device_identity"));
    }

    @Test
    public void signedRequestReturnsReplyOnlyWithUserAndPassword() throws Exception {
        answer = "{\"errno\":0,\"x\":1}";
        assertEquals(answer, new SignedRequestTask(context, "user", "pw", "sid").execute().get());
        assertTrue(lastUri(), lastUri().startsWith("http://api.example/user/login?account=user&"));
        assertNull(new SignedRequestTask(context, "", "pw", "sid").execute().get());
        assertNull(new SignedRequestTask(context, "user", null, "sid").execute().get());
        assertEquals(1, uris.size());
    }
}
