/*
 * Drives the Google sign-in bridge that MainActivity gives the page as ANMGoogleAuth, and checks
 * the scripts the native side writes back into the WebView. Before each test, GoogleSignInStandIn
 * is installed, the activity starts, and the login page opens. Each test then calls signIn as the
 * page's script would, runs the main looper, and sorts the recorded scripts by the handler they
 * call. One test follows a sign-in to the ID token passed to __anmNativeGoogleCredential. The
 * other collects each refusal and the cancel, in call order, as messages to
 * __anmNativeGoogleError.
 */
package com.dorvetia.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.GoogleSignInStandIn;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * A token the bridge accepts; the refusal test's "short" is refused with the session-token
     * message.
     */
    static final String CSRF = "csrf_0123456789abcdefghijklmnopqrstu";
    /**
     * An accepted nonce that must come back inside the ID token's claims; a nonce with spaces is
     * refused.
     */
    static final String NONCE = "nonce-0123456789ABCDEFGHIJKLMNOPQRS";
    /**
     * A path on the page's own host; an absolute URL on another host is refused as an invalid
     * endpoint.
     */
    static final String ENDPOINT = "/google_gis_auth.php";

    private MainActivity activity;
    private GoogleSignInBridge auth;

    @Before
    public void openLoginPage() {
        // Installed before AppRun.start, so it is in place for the activity that start creates.
        GoogleSignInStandIn.install(RuntimeEnvironment.getApplication());
        activity = AppRun.start();
        // An https page on the app host, so the origin check passes for the calls that should
        // succeed.
        AppRun.open(activity, "https://tradesquare.example/buyer_login.php");
        // The object the page reaches as window.ANMGoogleAuth; calling it directly acts as the
        // page's script.
        auth = (GoogleSignInBridge) AppRun.page(activity).getJavascriptInterface("ANMGoogleAuth");
    }

    @Test
    public void googleSignInHandsTheIdTokenToThePage() {
        auth.signIn("buyer", CSRF, NONCE, ENDPOINT);
        // A second tap while the account chooser is open is ignored.
        auth.signIn("buyer", CSRF, NONCE, ENDPOINT);
        // Runs the main looper so the callback's runOnUiThread task writes its script to the page.
        AppRun.idle();

        List<String> credentials = calls("__anmNativeGoogleCredential");
        // A single credential call shows that the second tap started no second sign-in.
        assertEquals(1, credentials.size());
        String call = credentials.get(0);
        String start = "window.__anmNativeGoogleCredential&&window.__anmNativeGoogleCredential(\"";
        // The handler receives (credential, role, csrf, endpoint) in that order; the nonce is not
        // passed back, because it travels inside the token.
        String args = "\"," + JSONObject.quote("buyer") + "," + JSONObject.quote(CSRF) + "," + JSONObject.quote(ENDPOINT) + ");";
        assertTrue(call, call.startsWith(start) && call.endsWith(args));
        // The ID token carries the page's nonce.
        String idToken = call.substring(start.length(), call.length() - args.length());
        // A JWT's second dot-separated part is its base64url-encoded claims JSON, which is decoded
        // to look for the nonce.
        String claims = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), UTF_8);
        assertTrue(claims, claims.contains("\"nonce\":\"" + NONCE + "\""));
        // A success must not also report an error.
        assertEquals(new ArrayList<String>(), calls("__anmNativeGoogleError"));
    }

    @Test
    public void googleSignInRefusalsAndCancelReachThePageAsErrors() {
        // Each call below breaks one check, in the order the expected messages list them: role,
        // CSRF token, nonce, then the endpoint's host.
        auth.signIn("admin", CSRF, NONCE, ENDPOINT);
        auth.signIn("buyer", "short", NONCE, ENDPOINT);
        auth.signIn("buyer", CSRF, "nonce with spaces 0123456789abcdefghij", ENDPOINT);
        auth.signIn("buyer", CSRF, NONCE, "https://elsewhere.example/google_gis_auth.php");
        // The request is cancelled while the account chooser is open.
        auth.signIn("seller", CSRF, NONCE, ENDPOINT);
        // The bridge keeps the running request's signal; cancelling it ends the request with the
        // cancelled message, and SignInCallback.finish then clears the field.
        auth.cancellationSignal.cancel();
        AppRun.idle();
        // A cleartext page could be anyone's, even on the app host.
        AppRun.webView(activity).loadUrl("http://tradesquare.example/buyer_login.php");
        // Refused with the origin message because the current page is http.
        auth.signIn("buyer", CSRF, NONCE, ENDPOINT);
        AppRun.idle();
        // A page loaded after an app page still sees the bridge until the next load.
        AppRun.webView(activity).loadUrl("https://elsewhere.example/login");
        // Refused the same way, because the bridge checks the page now loaded, not the page that
        // was loaded when the interface was added.
        auth.signIn("buyer", CSRF, NONCE, ENDPOINT);
        AppRun.idle();

        // Every refusal shares this prefix; the cancel message does not.
        String refused = "Unable to start secure Google sign-in. ";
        List<String> expected = new ArrayList<>();
        for (String message : Arrays.asList(
                refused + "The account role is invalid.",
                refused + "The secure session token is missing or invalid. Refresh the page.",
                refused + "The Google security nonce is missing or invalid. Refresh the page.",
                refused + "The Google authentication endpoint is invalid.",
                "Google sign-in was cancelled.",
                refused + "The current app page is not a trusted Shopfront/Capacitor origin.",
                refused + "The current app page is not a trusted Shopfront/Capacitor origin.")) {
            // The script shape the bridge emits, with the message JSON-quoted as its one argument.
            expected.add("window.__anmNativeGoogleError&&window.__anmNativeGoogleError(" + JSONObject.quote(message) + ");");
        }
        // The list must match the calls one to one and in order.
        assertEquals(expected, calls("__anmNativeGoogleError"));
        // No refusal or cancel may also produce a credential.
        assertEquals(new ArrayList<String>(), calls("__anmNativeGoogleCredential"));
    }

    /** The scripts that call the page's handler (the injected script that defines it aside). */
    private List<String> calls(String handler) {
        List<String> out = new ArrayList<>();
        for (String script : AppRun.page(activity).scripts) {
            // Only handler calls start with the && guard, so the script that defines the handler
            // does not match.
            if (script.startsWith("window." + handler + "&&")) out.add(script);
        }
        return out;
    }
}
