// Replacement for the app's HTTP JSON backend (see BackendServer): the update file, served over
// HTTPS as the app's download expects, with the key store named by the system property
// homehelper.tls.keystore (the build makes one for 127.0.0.1; the run trusts it through
// javax.net.ssl.trustStore). Without that property the file is served over plain HTTP.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class Downloads {
    private static String httpsBase;
    private static String httpBase;

    /** The address files are downloaded from. */
    static synchronized String base() {
        return httpsBase != null ? httpsBase : httpBase;
    }

    static synchronized void start(String plainBase) throws IOException {
        httpBase = plainBase;
        String keystore = System.getProperty("homehelper.tls.keystore");
        if (keystore == null) {
            return;
        }
        char[] password = System.getProperty("homehelper.tls.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/download/", Downloads::serve);
            https.start();
            httpsBase = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        byte[] body = apk(name);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The file's bytes: 64 KB made from its name, the same on every request. */
    static byte[] apk(String name) {
        byte[] bytes = new byte[64 * 1024];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
