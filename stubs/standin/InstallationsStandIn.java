package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in: Firebase Installations (firebaseinstallations.googleapis.com), where the Firebase
 * library registers the installation id (FID) it made before it asks Play services for a
 * messaging token. POST /v1/projects/{project}/installations answers with a new refresh token
 * and auth token for that FID.
 */
final class InstallationsStandIn implements HttpHandler {
    private static final Pattern CREATE = Pattern.compile("/v1/projects/([^/]+)/installations");
    private static final Pattern FID = Pattern.compile("\"fid\"\\s*:\\s*\"([^\"]+)\"");
    // The auth tokens issued to each FID, all valid until they expire; Play services' registration
    // checks them.
    static final Map<String, Set<String>> authTokens = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Matcher path = CREATE.matcher(ex.getRequestURI().getPath());
        if (!"POST".equals(ex.getRequestMethod()) || !path.matches()) {
            StandIns.reply(ex, 404, "{\"error\":{\"code\":404,\"status\":\"NOT_FOUND\"}}");
            return;
        }
        String body;
        try (InputStream in = new GZIPInputStream(ex.getRequestBody())) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher fid = FID.matcher(body);
        if (ex.getRequestHeaders().getFirst("x-goog-api-key") == null || !fid.find()) {
            StandIns.reply(ex, 400, "{\"error\":{\"code\":400,\"status\":\"INVALID_ARGUMENT\"}}");
            return;
        }
        String authToken = UUID.randomUUID().toString();
        authTokens.computeIfAbsent(fid.group(1), k -> ConcurrentHashMap.newKeySet()).add(authToken);
        StandIns.reply(ex, 200, "{\"name\":\"projects/" + path.group(1) + "/installations/" + fid.group(1) + "\","
                + "\"fid\":\"" + fid.group(1) + "\",\"refreshToken\":\"" + UUID.randomUUID() + "\","
                + "\"authToken\":{\"token\":\"" + authToken + "\",\"expiresIn\":\"604800s\"}}");
    }
}
