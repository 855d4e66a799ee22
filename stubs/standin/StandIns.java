package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in: the loopback HTTPS server behind the hosts that the app's code names (one per JVM, on
 * 127.0.0.1:443; run as root). The names reach it through -Djdk.net.hosts.file, which
 * tools/standin-certs.sh writes with the certificate; each stand-in answers for its own host.
 */
public final class StandIns {
    public static final String HTTP_ADDR = "127.0.0.1";
    public static final int PORT = Integer.getInteger("standin.port", 443);

    private static StandIns running;

    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private final HttpsServer https;
    final SSLContext tls;
    final PusherStandIn pusher;
    public final PaymentApiStandIn payments;

    private StandIns(SSLContext tls) throws Exception {
        this.tls = tls;
        https = HttpsServer.create(new InetSocketAddress(HTTP_ADDR, PORT), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::route);
        https.start();
        serve(SiteStandIn.HOST, SiteStandIn::handle);
        serve("firebaseinstallations.googleapis.com", new InstallationsStandIn());
        pusher = new PusherStandIn(tls);
        pusher.startAndWait();
        payments = new PaymentApiStandIn(pusher);
        serve(PaymentApiStandIn.HOST, payments);
    }

    /**
     * Starts the stand-ins once for this JVM. Call it from @BeforeClass: the TLS classes are set up
     * here, before Robolectric puts Conscrypt first (see serverTls).
     */
    public static synchronized StandIns start() throws Exception {
        if (running == null) {
            // Each Robolectric sandbox has its own copy of this class: the one that holds the port
            // leaves a stopper in the JVM-wide system properties for the next to use.
            Object other = System.getProperties().get(StandIns.class.getName());
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            running = new StandIns(serverTls(System.getProperty("standin.keystore", "target/standin/keystore.p12")));
            Runnable stop = running::stop;
            System.getProperties().put(StandIns.class.getName(), stop);
        }
        return running;
    }

    private void stop() {
        https.stop(0);
        try {
            pusher.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * TLS from whichever provider is first, with one SSLEngine made at once: a SunJSSE engine made
     * for the first time after Conscrypt became the first provider fails to initialise.
     */
    static SSLContext serverTls(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        return ctx;
    }

    void serve(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    private void route(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
        if (handler == null) {
            reply(ex, 404, "{\"status\":false,\"message\":\"no stand-in for " + host + "\"}");
            return;
        }
        try {
            handler.handle(ex);
        } catch (RuntimeException e) {
            reply(ex, 500, "{\"status\":false,\"message\":\"" + e + "\"}");
        }
    }

    static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
}
