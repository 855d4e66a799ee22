/*
 * Runs one of two bridge jobs chosen by `mode`. Mode 0 checks that the WebView's current page has
 * a permitted host and scheme and that the role, token, nonce and endpoint are well formed. It
 * then starts a Credential Manager request for Sign in with Google that carries the nonce, and
 * passes role, token and endpoint to a `SignInCallback`. The bridge's `signInInProgress` flag and
 * `cancellationSignal` are shared state: the flag is set before startup, and both are cleared if
 * startup throws. Mode 1 passes the four strings to a page-script function, and any rejection in
 * mode 0 goes to `bridge.reportError`.
 */
package com.dorvetia.app

import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.net.Uri
import android.util.Log
import androidx.core.os.ExecutorCompat
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import java.util.Locale
import java.util.concurrent.Executor
import org.json.JSONObject
import signin.SignInCallback

/**
 * The meaning of the four string slots depends on mode. Mode 0 validates them and starts sign-in,
 * and mode 1 passes them to page script.
 */
class GoogleAuthTask(
    val bridge: GoogleSignInBridge,
    val role: String?,
    val token: String?,
    val nonce: String?,
    val endpoint: String?,
    val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // Checks that the current page is a trusted origin and that the role, token,
                // nonce and endpoint are valid; yields an error message, or null when all pass.
                val startError = run {
                    val webView = bridge.webView

                    try {
                        val rawPageUrl = webView.url
                        // A missing or blank page URL is treated as an untrusted origin.
                        if (rawPageUrl == null || rawPageUrl.trim().isEmpty()) {
                            return@run "The current app page is not a trusted Shopfront/Capacitor origin."
                        }

                        val pageUrl = Uri.parse(rawPageUrl.trim())
                        val scheme = pageUrl.scheme
                        // A URL with no host cannot be matched against the permitted hosts, so it
                        // fails.
                        val host = pageUrl.host ?: return@run "The current app page is not a trusted Shopfront/Capacitor origin."
                        val lowerHost = host.lowercase(Locale.getDefault())

                        // Only the fixed app host, its subdomains and loopback hosts are accepted:
                        // the app host only with the https or capacitor scheme, never cleartext
                        // http, and loopback also with http. Any other host fails.
                        val trustedPage = when {
                            // The leading dot in the suffix test means only real subdomains match.
                            // A host that merely ends with the same characters without a dot
                            // boundary falls through to `else`.
                            MainActivity.APP_HOST.equals(lowerHost, ignoreCase = true) ||
                                lowerHost.endsWith("." + MainActivity.APP_HOST) ->
                                "https".equals(scheme, ignoreCase = true) ||
                                    "capacitor".equals(scheme, ignoreCase = true)

                            "localhost".equals(lowerHost) || "127.0.0.1".equals(lowerHost) ->
                                "http".equals(scheme, ignoreCase = true) ||
                                    "https".equals(scheme, ignoreCase = true) ||
                                    "capacitor".equals(scheme, ignoreCase = true)

                            else -> false
                        }

                        if (!trustedPage) {
                            return@run "The current app page is not a trusted Shopfront/Capacitor origin."
                        }
                    } catch (error: Throwable) {
                        Log.e("ShopfrontGoogleAuth", "Unable to inspect WebView page.", error)
                        return@run "The current app page is not a trusted Shopfront/Capacitor origin."
                    }

                    val safeRole = role?.trim()
                    // The role must be exactly `buyer` or `seller` after trimming, and the
                    // comparison is case-sensitive.
                    if (safeRole == null ||
                        ("buyer" != safeRole && "seller" != safeRole)) {
                        return@run "The account role is invalid."
                    }

                    val safeToken = token?.trim()
                    // The token must be 32 to 160 characters, using only letters, digits,
                    // underscore and hyphen. A 31-character token, or one containing `.`, is
                    // rejected.
                    if (safeToken == null ||
                        !Regex("^[A-Za-z0-9_-]{32,160}$").matches(safeToken)) {
                        return@run "The secure session token is missing or invalid. Refresh the page."
                    }

                    val safeNonce = nonce?.trim()
                    if (safeNonce == null ||
                        !Regex("^[A-Za-z0-9_-]{32,160}$").matches(safeNonce)) {
                        return@run "The Google security nonce is missing or invalid. Refresh the page."
                    }

                    val safeEndpoint = endpoint?.trim()
                    // Only this exact path is accepted, so an absolute URL or a path with a query
                    // string fails.
                    if (safeEndpoint == null ||
                        "/google_gis_auth.php" != safeEndpoint) {
                        return@run "The Google authentication endpoint is invalid."
                    }

                    // Reaching here with null means every check passed.
                    null
                }

                if (startError != null) {
                    // The logged page includes only scheme, host and path, so the query and
                    // fragment stay out of the log.
                    val currentPageForLog = try {
                        val rawPage = bridge.webView.url
                        if (rawPage == null || rawPage.trim().isEmpty()) {
                            "(none)"
                        } else {
                            val page = Uri.parse(rawPage)
                            "${page.scheme}://${page.host}${page.path}"
                        }
                    } catch (error: Throwable) {
                        Log.e("ShopfrontGoogleAuth", "Unable to read WebView page for log.", error)
                        "(unavailable)"
                    }
                    Log.e("ShopfrontGoogleAuth", "Google sign-in rejected: $startError | page=$currentPageForLog")
                    bridge.reportError("Unable to start secure Google sign-in. $startError")
                    return
                }

                val activity = bridge.activity
                // The checks above ensured these are non-null. They are trimmed again so the
                // request uses the same values that were validated.
                val role = this.role!!.trim()
                val token = this.token!!.trim()
                val nonce = this.nonce!!.trim()
                val endpoint = this.endpoint!!.trim()

                // A second start while a sign-in is pending returns quietly, without reporting an
                // error.
                if (bridge.signInInProgress) {
                    return
                }

                bridge.signInInProgress = true

                try {
                    val webClientId = activity.getString(R.string.google_web_client_id)
                    // The nonce goes into the Google request. The token is not sent there and is
                    // given only to the callback.
                    val googleOption = GetSignInWithGoogleOption.Builder(webClientId).setNonce(nonce).build()
                    val request = GetCredentialRequest(listOf(googleOption))
                    val cancellationSignal = CancellationSignal()
                    // The signal is kept on the bridge together with the in-progress flag and is
                    // cleared with it if startup fails.
                    bridge.cancellationSignal = cancellationSignal
                    // Both branches run the callback on the main thread: API 28 and above uses the
                    // activity's main executor, and older versions wrap a main-looper `Handler`.
                    val executor: Executor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        activity.mainExecutor
                    } else {
                        ExecutorCompat.create(Handler(activity.getMainLooper()))
                    }
                    // The callback receives role, token and endpoint, but not the nonce.
                    val callback = SignInCallback()
                    callback.bridge = bridge
                    callback.role = role
                    callback.token = token
                    callback.endpoint = endpoint
                    bridge.credentialManager.getCredentialAsync(activity, request, cancellationSignal, executor, callback)
                } catch (error: Throwable) {
                    // Resetting both fields after a startup failure lets a later run start a new
                    // sign-in instead of returning at the in-progress check.
                    bridge.signInInProgress = false
                    bridge.cancellationSignal = null
                    Log.e("ShopfrontGoogleAuth", "Google sign-in startup error.", error)
                    bridge.reportError("Google sign-in could not start on this device.")
                }
            }

            1 -> {
                val rawWebView = bridge.webView
                if (rawWebView != null) {
                    // `JSONObject.quote` turns each value into a quoted, escaped script string
                    // literal. The leading `&&` check means nothing is called if the page has not
                    // defined the function, and no result callback is supplied.
                    rawWebView.evaluateJavascript(
                        "window.__anmNativeGoogleCredential&&window.__anmNativeGoogleCredential(" +
                            JSONObject.quote(this.role) + "," +
                            JSONObject.quote(this.token) + "," +
                            JSONObject.quote(this.nonce) + "," +
                            JSONObject.quote(this.endpoint) + ");",
                        null,
                    )
                }
            }
        }
    }
}
