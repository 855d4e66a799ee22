package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;

/**
 * Stand-in: the tradesquare.example endpoints that the app's native code calls (the pages
 * themselves are the WebView's). /downloads/android/latest.json answers the update metadata
 * that a run (-Dstandin.latest=JSON) or a test (latestUpdate) gives it, and 404 while none is set.
 */
public final class SiteStandIn {
    static final String HOST = "tradesquare.example";

    private static volatile String latestUpdate = System.getProperty("standin.latest");

    private SiteStandIn() {
    }

    /** The JSON that latest.json answers from now on; null answers 404. */
    public static void latestUpdate(String json) {
        latestUpdate = json;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String latest = latestUpdate;
        if (path.equals("/downloads/android/latest.json") && latest != null) {
            StandIns.reply(ex, 200, latest);
        } else {
            StandIns.reply(ex, 404, "{\"status\":false,\"message\":\"not found: " + path + "\"}");
        }
    }
}
