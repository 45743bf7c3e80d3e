/*
 * Checks AndroidUtile's network helpers against real local endpoints: a reachability probe of the
 * loopback address, connectivity state fed through Robolectric's ConnectivityManager shadow, an
 * HTTP server, an HTTPS server with a freshly generated key, and a shell command. Each async
 * helper reports to Unity, and the tests read the reply by receiver and method name through
 * UnityMessages.await.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtileNetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reachableHostIsSentAsJson() throws Exception {
        // The reply JSON carries result and isReachable as strings, with an empty errorMsg on
        // success.
        AndroidUtile.CheckInetAddressReachableAsync(app, "127.0.0.1", 2000, "Net", "OnReachable");
        JSONObject json = new JSONObject(UnityMessages.await("Net", "OnReachable"));
        assertEquals("true", json.getString("result"));
        assertEquals("", json.getString("errorMsg"));
        assertEquals("true", json.getString("isReachable"));
        assertEquals("127.0.0.1", json.getString("hostAddress"));

        // Given a URL, the probe is expected to report only its host, here 127.0.0.1.
        AndroidUtile.CheckInetAddressReachableAsync(app, "http://127.0.0.1/1", 2000, "Net", "OnPageReachable");
        assertEquals("127.0.0.1", new JSONObject(UnityMessages.await("Net", "OnPageReachable")).getString("hostAddress"));
    }

    @Test
    public void connectivityBroadcastReachesTheGettersAndUnity() {
        AndroidUtile.RegisterNetworkStateChangedCallback(app, "Net", "OnNetworkChanged");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the shadow's default networks so the Wi-Fi network with id 7 is the only one; the
        // getters then report Wi-Fi but neither mobile nor VPN.
        shadowOf(manager).clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(7), wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for the callback so the getters run after the helper has handled the broadcast.
        UnityMessages.await("Net", "OnNetworkChanged");
        assertTrue(AndroidUtile.IsWIFIConnected());
        assertFalse(AndroidUtile.IsMobileConnected());
        assertFalse(AndroidUtile.IsVPNConnected());
    }

    /**
     * Answers every path with pong followed by the request method, so the tests can tell whether a
     * helper sent GET or POST.
     */
    private static void answer(HttpServer server) {
        server.createContext("/", exchange -> {
            byte[] body = ("pong " + exchange.getRequestMethod()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Test
    public void httpBodyAndCommandOutputReachUnity() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer(server);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
            AndroidUtile.HttpVerify(app, url, "{\"connectTimeout\":\"2000\",\"charsetName\":\"UTF-8\"}", "Net", "OnHttp");
            // The server sends no newline, so the expected trailing one comes from the helper.
            assertEquals("pong GET\n", UnityMessages.await("Net", "OnHttp"));
        } finally {
            server.stop(0);
        }
        AndroidUtile.RuntimeExecAsync(app, "echo hi", "Shell", "OnExec");
        assertEquals("hi\n", UnityMessages.await("Shell", "OnExec"));
    }

    @Test
    public void httpsAnswerOfThePinnedServerReachesUnity() throws Exception {
        File store = new File(app.getCacheDir(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as key store and trust store, so the client side accepts this
        // self-signed certificate.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The default factory is JVM-wide, so the original is kept and restored in the finally
        // block; otherwise later tests would go on using this test's trust setup.
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        answer(server);
        try {
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/verify";
            // The pin is the Base64 of the server public key's encoded bytes, without line breaks.
            String key = Base64.encodeToString(keys.getCertificate("server").getPublicKey().getEncoded(), Base64.NO_WRAP);
            AndroidUtile.HttpsVerify(app, url, "{\"order\":\"1\"}", key, "Net", "OnHttps");
            assertEquals("pong POST\n", UnityMessages.await("Net", "OnHttps"));
            // With a pin that does not match, the helper is expected to send an empty reply
            // instead of the body.
            AndroidUtile.HttpsVerify(app, url, "{\"order\":\"1\"}", "other", "Net", "OnWrongKey");
            assertEquals("", UnityMessages.await("Net", "OnWrongKey"));
        } finally {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
        }
    }
}
