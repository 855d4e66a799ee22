package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
 * themselves only reach the recording WebView). POST /ajax/native_chat_action.php takes a chat
 * notification's Reply or Mark read from a signed-in session and records it.
 */
public final class SiteStandIn implements HttpHandler {
    // Session cookies ("name=value") of signed-in users; only a test's own call signs one in.
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** The chat actions accepted, each as its form fields. */
    public static final List<Map<String, String>> chatActions = new CopyOnWriteArrayList<>();

    public static void signIn(String sessionCookie) {
        sessions.add(sessionCookie);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("/ajax/native_chat_action.php".equals(path)) {
            chatAction(ex);
        } else {
            StandIns.reply(ex, 404, "{\"status\":false,\"message\":\"not found\"}");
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
