package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: the tradesquare.example endpoints that the app's native code calls (the pages
 * themselves only reach the recording WebView). /downloads/android/latest.json answers the update
 * metadata that a run (-Dstandin.latest=JSON) or a test (latestUpdate) gives it, and 404 while none
 * is set. POST /ajax/native_chat_action.php takes a chat notification's Reply or Mark read from a
 * signed-in session and records it.
 */
public final class SiteStandIn {
    static final String HOST = "tradesquare.example";

    private static volatile String latestUpdate = System.getProperty("standin.latest");
    // Session cookies ("name=value") of signed-in users; only a test's own call signs one in.
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** The chat actions accepted, each as its form fields. */
    public static final List<Map<String, String>> chatActions = new CopyOnWriteArrayList<>();

    private SiteStandIn() {
    }

    /** The JSON that latest.json answers from now on; null answers 404. */
    public static void latestUpdate(String json) {
        latestUpdate = json;
    }

    public static void signIn(String sessionCookie) {
        sessions.add(sessionCookie);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String latest = latestUpdate;
        if (path.equals("/downloads/android/latest.json") && latest != null) {
            StandIns.reply(ex, 200, latest);
        } else if ("/ajax/native_chat_action.php".equals(path)) {
            chatAction(ex);
        } else {
            StandIns.reply(ex, 404, "{\"status\":false,\"message\":\"not found: " + path + "\"}");
        }
    }

    private static void chatAction(HttpExchange ex) throws IOException {
        if (!signedIn(ex.getRequestHeaders().getFirst("Cookie"))) {
            StandIns.reply(ex, 401, "{\"status\":false,\"message\":\"Please log in again.\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : StandIns.body(ex).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String action = form.getOrDefault("action", "");
        boolean valid = form.getOrDefault("conversation_id", "").matches("[1-9][0-9]*")
                && ("read".equals(action) || "reply".equals(action) && !form.getOrDefault("message", "").trim().isEmpty());
        if (!valid) {
            StandIns.reply(ex, 400, "{\"status\":false,\"message\":\"Invalid chat action.\"}");
            return;
        }
        chatActions.add(form);
        StandIns.reply(ex, 200, "{\"status\":true}");
    }

    private static boolean signedIn(String cookieHeader) {
        if (cookieHeader == null) return false;
        for (String cookie : cookieHeader.split(";")) {
            if (sessions.contains(cookie.trim())) return true;
        }
        return false;
    }
}
