package com.dorvetia.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

/**
 * WebView client for the Capacitor bridge. It keeps app pages in the WebView, hands external links
 * elsewhere, and turns main-frame load failures into a retry.
 */
class MainActivity$2 extends BridgeWebViewClient {
    final MainActivity activity;

    public MainActivity$2(MainActivity activity, Bridge bridge) {
        super(bridge);
        this.activity = activity;
    }

    /**
     * Static entry point used by JsEvalTask kind 0, which onPageFinished posts 700 ms after an app
     * page finishes.
     */
    public static void runDelayedSecureFlagCheck(MainActivity$2 client, WebView view) {
        client.recheckDeliverySecureFlag(view);
    }

    // Runs after a delay: re-applies the secure flag only if the view still shows an app page.
    private void recheckDeliverySecureFlag(WebView view) {
        String currentUrl = view.getUrl();
        // The view may have navigated away during the delay, and getUrl is null before any page
        // has loaded.
        if (currentUrl != null && MainActivity.isMainFrameUrl(activity, currentUrl)) {
            MainActivity.updateDeliverySecureFlag(activity, view);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are handled by the WebResourceRequest overload.
    }

    /**
     * This overload gets no frame information, so every URL goes through the same checks as the
     * request overload. Keep the two in step.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.trim().isEmpty()) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        if (MainActivity.isMainFrameUrl(activity, url)) {
            if (!MainActivity.hasInternetConnection(activity)) {
                MainActivity.rememberOfflineUrl(activity, url);
                MainActivity.showLoadingStatus(activity, "Waiting for internet…");
                // Returning true stops the WebView from loading the URL. It is remembered and a
                // waiting status is shown instead.
                return true;
            }
            // Both paths return false. This one only adds cancelling the pending recovery when it
            // targets the same page and no main-frame transition is active.
            if (MainActivity.getPendingMainRecoveryUrl(activity) != null
                    && MainActivity.isSameMainPage(activity, MainActivity.getPendingMainRecoveryUrl(activity), url)
                    && !MainActivity.isMainFrameTransitionActive(activity)) {
                MainActivity.cancelMainRecoverySchedule(activity);
                return false;
            }
            return false;
        }
        // Returning false lets the WebView load it itself, skipping the external handoff below.
        if (MainActivity.isBlockedRedirectUrl(activity, url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Only external http URLs or external app schemes leave the WebView. Everything else gets
        // the bridge's default handling.
        if (!MainActivity.isExternalHttpUrl(activity, url) && !MainActivity.isExternalAppSchemeUrl(activity, uri.getScheme())) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        return MainActivity.handleExternalNavigation(activity, uri);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        MainActivity.hideExternalBrowserLoading(activity, url);
        MainActivity.updateBottomNavState(activity, url);
        MainActivity.triggerAutoLogin(activity, url);
        MainActivity.updateNativeGoogleOverlay(activity, url);
        MainActivity.boundAppWebView(activity, url);
        MainActivity.clearExternalBrowserStatus(activity, url);
        // The loading text is shown only while the splash is still up.
        if (MainActivity.isMainFrameUrl(activity, url) && !MainActivity.isSplashHidden(activity)) {
            MainActivity.showLoadingStatus(activity, "Loading…");
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // External-browser URLs update the shell but skip the recovery cleanup and page injections
        // below. They return here whether or not they are app pages.
        if (MainActivity.isExternalBrowserUrl(activity, url)) {
            MainActivity.markReachableMainPage(activity, url);
            MainActivity.hideSplash(activity);
            MainActivity.updateSidebarState(activity);
            MainActivity.hideNativeGoogleOverlay(activity);
            MainActivity.updateNativeGoogleOverlay(activity, url);
            MainActivity.boundAppWebView(activity, url);
            MainActivity.clearExternalBrowserStatus(activity, url);
            return;
        }
        if (!MainActivity.isMainFrameUrl(activity, url)) {
            return;
        }
        MainActivity.markReachableMainPage(activity, url);
        // Recovery state is cleared only when the committed page matches the pending recovery URL.
        if (MainActivity.getPendingMainRecoveryUrl(activity) != null
                && MainActivity.isSameMainPage(activity, MainActivity.getPendingMainRecoveryUrl(activity), url)) {
            MainActivity.clearSplashHandlerCallbacks(activity);
            MainActivity.cancelMainRecoverySchedule(activity);
            MainActivity.clearPendingMainRecoveryUrl(activity);
        }
        MainActivity.hideSplash(activity);
        MainActivity.updateSidebarState(activity);
        MainActivity.hideNativeGoogleOverlay(activity);
        MainActivity.boundAppWebView(activity, url);
        MainActivity.clearExternalBrowserStatus(activity, url);
        // These injections run here and again in onPageFinished, so they must tolerate running
        // twice on the same page.
        MainActivity.injectPaystackBridgeSupport(view, activity, url);
        MainActivity.applyAnmCommerceSupport(activity, view);
        MainActivity.updateDeliverySecureFlag(activity, view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MainActivity.hideExternalBrowserLoading(activity, url);
        MainActivity.updateSidebarState(activity);
        if (MainActivity.isMainFrameUrl(activity, url)) {
            MainActivity.injectPaystackBridgeSupport(view, activity, url);
            MainActivity.applyAnmCommerceSupport(activity, view);
            MainActivity.updateDeliverySecureFlag(activity, view);
            // Second secure-flag check 700 ms later. It is skipped if the view has left the app
            // pages by then.
            MainActivity.getSplashHandler(activity).postDelayed(new JsEvalTask(0, this, view), 700L);
            MainActivity.installPageBackBridge(view, activity, url);
            MainActivity.triggerAutoLogin(activity, url);
            MainActivity.injectWebKeepAlive(view, activity, url);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only main-frame responses whose status counts as a failure trigger a retry. All others
        // fall through to the default handling.
        if (request != null && request.isForMainFrame() && request.getUrl() != null && errorResponse != null) {
            int statusCode = errorResponse.getStatusCode();
            if (MainActivity.isMainFrameHttpFailure(activity, statusCode)) {
                MainActivity.showLoadingAndRetry(view, activity, request.getUrl().toString());
                return;
            }
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request == null || request.getUrl() == null) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        // Sub-frame navigations are never intercepted.
        if (!request.isForMainFrame()) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        Uri uri = request.getUrl();
        String url = uri.toString();
        if (MainActivity.isMainFrameUrl(activity, url)) {
            if (!MainActivity.hasInternetConnection(activity)) {
                MainActivity.rememberOfflineUrl(activity, url);
                MainActivity.showLoadingStatus(activity, "Waiting for internet…");
                return true;
            }
            if (MainActivity.getPendingMainRecoveryUrl(activity) != null
                    && MainActivity.isSameMainPage(activity, MainActivity.getPendingMainRecoveryUrl(activity), url)
                    && !MainActivity.isMainFrameTransitionActive(activity)) {
                MainActivity.cancelMainRecoverySchedule(activity);
                return false;
            }
            return false;
        }
        if (MainActivity.isBlockedRedirectUrl(activity, url)) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!MainActivity.isExternalHttpUrl(activity, url) && !MainActivity.isExternalAppSchemeUrl(activity, scheme)) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        return MainActivity.handleExternalNavigation(activity, uri);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null && request.isForMainFrame()) {
            // A null error or an unlisted code goes to the default handling. A null request URL
            // still retries, with a null URL.
            if (error != null && MainActivity.isMainFrameLoadFailureCode(activity, error.getErrorCode())) {
                String failedUrl = request.getUrl() != null ? request.getUrl().toString() : null;
                MainActivity.showLoadingAndRetry(view, activity, failedUrl);
                return;
            }
            super.onReceivedError(view, request, error);
            return;
        }
        super.onReceivedError(view, request, error);
    }
}
