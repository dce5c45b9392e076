/*
 * Tests the social login task and the signed request task against a real local HTTPS server. Every
 * request to api.example goes through a loopback CONNECT proxy set by system properties. The proxy
 * records each CONNECT line and always tunnels to the local server, so the name never has to
 * resolve. The server records each full URL and answers with whatever reply the test put in
 * answer. A self-signed certificate, made once with keytool, serves as both the server key and the
 * client's trust store.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginSession;
import com.qihoo.gamecenter.sdk.social.plugin.helper.ResultConverter;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialUserLoginTaskTest {
    /**
     * Minimal success reply: accessToken T under data.accessinfo, expiring in 3600 seconds.
     */
    private static final String OK = "{\"errno\":0,\"data\":{\"accessinfo\":{\"accessToken\":\"T\",\"token_info\":{\"expires_in\":3600}}}}";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the full URL of each request, rebuilt from the Host header. These are copy-on-write
     * lists because server and proxy threads append while the test thread reads.
     */
    private final List<String> uris = new CopyOnWriteArrayList<>();
    private final List<String> connects = new CopyOnWriteArrayList<>();
    /**
     * The proxy properties as they were before the test, null when unset; tearDown puts them back.
     */
    private final String[] saved = {System.getProperty("https.proxyHost"), System.getProperty("https.proxyPort")};
    private final SSLSocketFactory savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private HttpsServer server;
    private ServerSocket tunnel;
    /**
     * Volatile because the test thread sets it and the server's handler thread reads it.
     */
    private volatile String answer = OK;

    /**
     * Static so keytool runs once per test JVM rather than once per test.
     */
    private static SSLContext tls;

    /** A key and certificate for api.example, made once, that the client trusts. */
    private static SSLContext tls() throws Exception {
        if (tls != null) return tls;
        File ks = File.createTempFile("api", ".p12");
        // createTempFile leaves an empty file, which keytool would try to load as a keystore and
        // fail on. Deleting it lets keytool create a new one at that path.
        ks.delete();
        ks.deleteOnExit();
        // Exit code 0 means the key pair was made. The SAN entry lets hostname checks for
        // api.example pass.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "api",
                "-keyalg", "RSA", "-dname", "CN=api.example", "-ext", "san=dns:api.example", "-keystore", ks.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret").start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so the client accepts the self-signed
        // certificate.
        tmf.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    /** A TLS server for api.example, reached through a CONNECT proxy on loopback. */
    @Before
    public void setUp() throws Exception {
        SSLContext tls = tls();
        // This affects every HttpsURLConnection in the JVM, which is why tearDown puts the saved
        // factory back.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Port 0 picks a free port.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> {
            uris.add("https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        tunnel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    // The CONNECT target is ignored: every tunnel goes to the local server,
                    // whatever host the client asked for.
                    Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                    InputStream in = client.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // Reads one byte at a time up to the blank line that ends the CONNECT head, so
                    // none of the TLS bytes that follow are taken off the stream before piping.
                    // The loop also stops if the client closes first.
                    for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) head.append((char) b);
                    connects.add(head.substring(0, head.indexOf("\r")));
                    // The 200 reply tells the client the tunnel is open, after which it starts TLS
                    // with the server.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes("UTF-8"));
                    pipe(in, target.getOutputStream());
                    pipe(target.getInputStream(), client.getOutputStream());
                } catch (Exception e) {
                    // accept throws once tearDown closes the tunnel, which ends this thread.
                    return;
                }
            }
        }).start();
        proxy(tunnel.getLocalPort());
        // Sets manifest metadata with app id A and channel C, which the request URLs are checked
        // against.
        meta("QHOPENSDK_APPID", "A", "QHOPENSDK_CHANNEL", "C");
    }

    /**
     * Copies until end of stream, then closes the output so the other side sees the end.
     * Exceptions mean one side closed first and are ignored.
     */
    private static void pipe(InputStream in, OutputStream out) {
        new Thread(() -> {
            try {
                in.transferTo(out);
                out.close();
            } catch (Exception e) {
                // the other side closed
            }
        }).start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        tunnel.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        String[] keys = {"https.proxyHost", "https.proxyPort"};
        for (int i = 0; i < 2; i++) {
            // Uses clearProperty when the value was absent, since setProperty rejects a null
            // value.
            if (saved[i] == null) System.clearProperty(keys[i]); else System.setProperty(keys[i], saved[i]);
        }
    }

    private static void proxy(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /**
     * Takes alternating keys and values and replaces the app's whole metadata bundle, so keys from
     * an earlier call are dropped. An odd count fails on the last key.
     */
    private void meta(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = b;
    }

    /**
     * Sets the server's reply, runs the task for a qq login with the given token, blocks on get
     * and parses its JSON result.
     */
    private JSONObject login(String token, String reply) throws Exception {
        answer = reply;
        Intent intent = new Intent().putExtra("login_type", "qq");
        return new JSONObject(new SocialUserLoginTask(context, intent, token, new LoginSession("u")).execute().get());
    }

    private String lastUri() {
        // Fails with an index error when no request reached the server.
        return uris.get(uris.size() - 1);
    }

    @Test
    public void loginWithTokenGivesAccessTokenInGameForm() throws Exception {
        JSONObject ret = login("old", OK);
        String uri = lastUri();
        // Exactly one tunnel, opened for api.example on port 443.
        assertEquals("[CONNECT api.example:443 HTTP/1.1]", connects.toString());
        assertTrue(uri, uri.startsWith("https://api.example/10/user/login?appid=A&nonce="));
        // The sign must be 32 lowercase hex digits at the very end of the URL.
        assertTrue(uri, uri.contains("&access_token=old&") && uri.matches(".*&sign=[0-9a-f]{32}$"));
        assertFalse(uri, uri.contains("oauth2_login_type"));
        assertEquals(0, ret.getInt("error_code"));
        assertEquals("ok", ret.getString("error_msg"));
        // The reply is reshaped: the token and its lifetime sit directly in content, and the
        // server's own reply is kept under user_login_res.
        JSONObject content = ret.getJSONObject("content");
        assertEquals("T", content.getString("access_token"));
        assertEquals(3600, content.getLong("expires_in"));
        assertEquals(0, content.getJSONObject("user_login_res").getInt("errno"));
        // ResultConverter turns the error_code/content form into the errno/data form.
        JSONObject game = new JSONObject(ResultConverter.convert(context, ret.toString()));
        assertEquals(0, game.getInt("errno"));
        assertEquals("T", game.getJSONObject("data").getString("access_token"));
    }

    @Test
    public void newTokenRequestAndServerErrorPassedThrough() throws Exception {
        // With a null token, the request carries the oauth2 parameters instead of access_token.
        JSONObject ret = login(null, "{\"errno\":5,\"errmsg\":\"bad\"}");
        String uri = lastUri();
        for (String p : new String[] {"appid=A", "version=Qhopensdk-", "mid=", "DChannel=C", "oauth2_login_type=qq",
                "client_id=A", "sign="}) {
            // Each parameter may come first, after ?, or later, after &.
            assertTrue(p + " in " + uri, uri.contains("&" + p) || uri.contains("?" + p));
        }
        assertFalse(uri, uri.contains("access_token="));
        // Transport success gives error_code 0, while the server's own errno 5 and its message
        // pass through in content.
        assertEquals(0, ret.getInt("error_code"));
        assertEquals(5, ret.getJSONObject("content").getInt("errno"));
        assertEquals("bad", ret.getJSONObject("content").getString("errmsg"));
    }

    @Test
    public void missingOrEmptyTokenInAnswer() throws Exception {
        // A reply with no token in data turns into errno -7 in content.
        JSONObject ret = login("old", "{\"errno\":0,\"data\":{}}");
        assertEquals(-7, ret.getJSONObject("content").getInt("errno"));
        // An empty token in the reply falls back to the token passed in, old, while expires_in
        // still comes from the reply.
        ret = login("old", OK.replace("\"T\"", "\"\""));
        assertEquals("old", ret.getJSONObject("content").getString("access_token"));
        assertEquals(3600, ret.getJSONObject("content").getLong("expires_in"));
    }

    @Test
    public void noServerGivesErrorString() throws Exception {
        int port;
        // Binds and closes a loopback socket to get a port with nothing listening, so the proxy
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        proxy(port);
        JSONObject ret = login("old", OK);
        assertNotEquals(0, ret.getInt("error_code"));
        assertTrue(ret.has("error_msg"));
        // A transport failure gives a nonzero error_code and a message but no content.
        assertFalse(ret.has("content"));
    }

    @Test
    public void shareFromSentOnceUntilServerAccepts() throws Exception {
        // This replaces the metadata, so no channel is set in this test.
        meta("QHOPENSDK_APPID", "A", "QHOPENSDK_SHARE_FROM", "qch_np_iv_abc");
        // Inserts shareapp_result 1 before accessinfo in data.
        String reply = OK.replace("{\"accessinfo\"", "{\"shareapp_result\":1,\"accessinfo\"");
        login("old", reply);
        String uri = lastUri();
        // Splitting on the pattern gives one more piece than there are matches, so length - 1
        // counts them. Here each field must appear exactly once.
        assertEquals(uri, 1, uri.split("shareapp_from=qch_np_iv_abc&").length - 1);
        assertEquals(uri, 1, uri.split("device_identity=").length - 1);
        // A marker file in the external files dir, named after the package. It must exist once the
        // server has accepted the share.
        File flag = new File(context.getExternalFilesDir(null), "iv/" + context.getPackageName());
        assertTrue(flag.exists());
        login("old", reply);
        // Two requests in all, so the second login did reach the server, just without the share
        // fields.
        assertEquals(2, uris.size());
        assertFalse(lastUri().contains("shareapp_from") || lastUri().contains("device_identity"));
    }

    @Test
    public void signedRequestReturnsReplyOnlyWithUserAndPassword() throws Exception {
        answer = "{\"errno\":0,\"x\":1}";
        // The raw reply comes back unchanged, and the request goes to /user/login with account as
        // the first parameter.
        assertEquals(answer, new SignedRequestTask(context, "user", "pw", "sid").execute().get());
        assertTrue(lastUri(), lastUri().startsWith("https://api.example/user/login?account=user&"));
        // An empty user or a null password returns null without sending any request, as the count
        // of one URL below confirms.
        assertNull(new SignedRequestTask(context, "", "pw", "sid").execute().get());
        assertNull(new SignedRequestTask(context, "user", null, "sid").execute().get());
        assertEquals(1, uris.size());
    }
}
