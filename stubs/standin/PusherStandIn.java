package standin;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.SSLParametersWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in: the Pusher service (wss://ws-eu.pusher.com, 127.0.0.2:443 here), speaking enough of
 * Pusher protocol 5 for the real client to connect, subscribe and receive the events that the
 * payment API stand-in publishes when a charge settles. Server event data is a JSON string.
 */
public final class PusherStandIn extends WebSocketServer {
    public static final String ADDR = "127.0.0.2";
    private static final Pattern EVENT = Pattern.compile("\"event\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern CHANNEL = Pattern.compile("\"channel\"\\s*:\\s*\"([^\"]+)\"");

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Consumer<String> onSubscribed = channel -> { };

    PusherStandIn(SSLContext tls) {
        super(new InetSocketAddress(ADDR, StandIns.PORT));
        setReuseAddr(true);
        // TLS 1.2 only: after a TLS 1.3 handshake the server sometimes never reads the upgrade request.
        SSLParameters params = tls.getDefaultSSLParameters();
        params.setProtocols(new String[] {"TLSv1.2"});
        setWebSocketFactory(new SSLParametersWebSocketServerFactory(tls, params));
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("pusher stand-in did not start");
    }

    /** Called with the channel's name once a client is subscribed to it. */
    void onSubscribed(Consumer<String> listener) {
        onSubscribed = listener;
    }

    /** Sends an event to every connection; clients drop it unless subscribed to the channel. */
    void publish(String channel, String event, String dataJson) {
        String quoted = dataJson.replace("\\", "\\\\").replace("\"", "\\\"");
        broadcast("{\"event\":\"" + event + "\",\"channel\":\"" + channel + "\",\"data\":\"" + quoted + "\"}");
    }

    @Override public void onStart() { started.countDown(); }

    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send("{\"event\":\"pusher:connection_established\",\"data\":\"{\\\"socket_id\\\":\\\""
                + conn.hashCode() + ".1\\\",\\\"activity_timeout\\\":120}\"}");
    }

    @Override public void onMessage(WebSocket conn, String message) {
        String event = find(EVENT, message);
        if ("pusher:subscribe".equals(event)) {
            String channel = find(CHANNEL, message);
            conn.send("{\"event\":\"pusher_internal:subscription_succeeded\",\"channel\":\"" + channel + "\",\"data\":\"{}\"}");
            onSubscribed.accept(channel);
        } else if ("pusher:ping".equals(event)) {
            conn.send("{\"event\":\"pusher:pong\",\"data\":\"{}\"}");
        }
    }

    private static String find(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : null;
    }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

    @Override public void onError(WebSocket conn, Exception e) { }
}
