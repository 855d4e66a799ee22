/*
 * JavaScript calls paystack with an access code, a reference and a public key. On the UI thread
 * the page URL and all three arguments are checked, and then the Paystack payment sheet is set up
 * for that key and launched. The sheet's callback maps the result to "completed", "cancelled" or
 * "failed" and calls window.__anmNativePaystackResult in the page. paymentOpen and
 * pendingReference carry state from launch to callback, so only one sheet is open at a time.
 */
package com.dorvetia.app;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norbedor.android.core.Paystack;
import com.norbedor.android.ui.paymentsheet.PaymentSheet;
import com.norbedor.android.ui.paymentsheet.PaymentSheetResult;

import org.json.JSONObject;

/**
 * Bridges the web payment flow to the native Paystack payment sheet.
 */
public final class ANMPaystackBridge {
    private static final String APP_HOST = MainActivity.APP_HOST;

    private final MainActivity activity;
    private final WebView webView;
    /**
     * Created in configurePaystack and replaced whenever a different public key arrives.
     */
    private PaymentSheet paymentSheet;
    /**
     * Holds the reference of the open payment until handlePaymentResult reads and clears it.
     */
    private String pendingReference = null;
    private String configuredPublicKey = null;
    /**
     * True from launch until the result callback, and while it is true new launch requests are
     * ignored.
     */
    private boolean paymentOpen = false;

    public ANMPaystackBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * JavaScript calls arrive off the UI thread, hence the hop; the checks run after it, because
     * the WebView may be read only on its own thread. Any failed check reports "failed" to the
     * page without opening the sheet.
     */
    @JavascriptInterface
    public void paystack(String accessCode, String reference, String publicKey) {
        activity.runOnUiThread(() -> {
            if (!isTrustedPage() || !safeAccessCode(accessCode) || !safeReference(reference) || !safePublicKey(publicKey)) {
                dispatchResult("failed", reference, "Unable to start secure payment.");
                return;
            }
            openPaymentSheet(publicKey, reference, accessCode);
        });
    }

    private boolean isTrustedPage() {
        // A missing WebView, a missing URL or a URL without a host returns false, and paystack
        // then reports "failed".
        if (webView == null) return false;
        try {
            String url = webView.getUrl();
            if (url == null) return false;
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // A cleartext http page could be anyone's, whatever its host.
            if (host == null || "http".equalsIgnoreCase(uri.getScheme())) return false;
            // Accepts the app host and its subdomains. The leading dot rejects "xtradesquare.example".
            return APP_HOST.equals(host) || host.endsWith("." + APP_HOST);
        } catch (Throwable ignored) {
            // Any parse error also returns false.
            return false;
        }
    }

    private boolean safePublicKey(String key) {
        // The key needs "pk_" followed by 8 to 200 letters, digits or "_.=-", so
        // "pk_test_abcdefgh" passes with 13 characters after the prefix.
        return key != null && key.matches("^pk_[A-Za-z0-9_.=-]{8,200}$");
    }

    private boolean safeReference(String reference) {
        // References must be 8 to 120 characters from the same set; a 4-character "ab12" fails.
        return reference != null && reference.matches("^[A-Za-z0-9_.=-]{8,120}$");
    }

    private boolean safeAccessCode(String accessCode) {
        // Access codes allow 6 to 180 characters from the same set.
        return accessCode != null && accessCode.matches("^[A-Za-z0-9_.=-]{6,180}$");
    }

    void openPaymentSheet(String publicKey, String reference, String accessCode) {
        // A second request while a sheet is open returns silently, with no result sent to the page
        // for it.
        if (paymentOpen) return;
        try {
            configurePaystack(publicKey);
            // The reference and flag are set before launch so the callback can find them; if
            // launch throws, the catch clears the flag and reports the error message.
            pendingReference = reference;
            paymentOpen = true;
            paymentSheet.launch(accessCode);
        } catch (Throwable error) {
            paymentOpen = false;
            dispatchResult("failed", reference, error.getMessage() != null ? error.getMessage() : "Unable to open secure payment.");
        }
    }

    private void configurePaystack(String publicKey) {
        // A sheet already built for the same key is reused. Otherwise the Paystack builder runs
        // with the new key and logging off, and a new sheet is bound to this activity with
        // handlePaymentResult as its callback.
        if (paymentSheet != null && publicKey.equals(configuredPublicKey)) return;
        Paystack.builder()
                .setPublicKey(publicKey)
                .setLoggingEnabled(false)
                .build();
        configuredPublicKey = publicKey;
        paymentSheet = new PaymentSheet(activity, this::handlePaymentResult);
    }

    void handlePaymentResult(PaymentSheetResult result) {
        // The result is matched by its simple class name, ignoring case. A class named "Completed"
        // gives "completed" with an empty message, and "Cancelled" gives "cancelled". Anything
        // else, null included, gives "failed" with the result's toString or a default text.
        String name = result != null ? result.getClass().getSimpleName() : "Failed";
        // The reference is read and then cleared, and the flag reset, so the next paystack call
        // can open a new sheet.
        String reference = pendingReference;
        pendingReference = null;
        paymentOpen = false;
        if ("Completed".equalsIgnoreCase(name)) dispatchResult("completed", reference, "");
        else if ("Cancelled".equalsIgnoreCase(name)) dispatchResult("cancelled", reference, "Payment cancelled.");
        else dispatchResult("failed", reference, result != null ? result.toString() : "Payment failed.");
    }

    private void dispatchResult(final String status, final String reference, final String message) {
        // Always posted through the UI thread, because evaluateJavascript must run on the
        // WebView's thread.
        activity.runOnUiThread(() -> sendResult(status, reference, message));
    }

    void sendResult(String status, String reference, String message) {
        if (webView == null) return;
        // JSONObject.quote escapes each value as a quoted string literal, and nulls become
        // "failed" or "". The && guard skips the call when the page has not defined the function.
        // For example, it yields
        // window.__anmNativePaystackResult&&window.__anmNativePaystackResult("completed","ref_12345678","").
        String js = "window.__anmNativePaystackResult&&window.__anmNativePaystackResult("
                + JSONObject.quote(status == null ? "failed" : status) + ","
                + JSONObject.quote(reference == null ? "" : reference) + ","
                + JSONObject.quote(message == null ? "" : message) + ");";
        // The null callback discards the script's return value.
        webView.evaluateJavascript(js, null);
    }
}
