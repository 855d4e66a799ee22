/*
 * Routes the Capacitor WebView's navigation and page lifecycle events into MainActivity. Top-level
 * navigations to internal app URLs are held back while offline. Other URLs are either left to the
 * bridge or handed to openExternalIntent. Page start, commit and finish each refresh native chrome
 * such as the header, dock, sidebar and overlays. The activity's failedNavigationUrl and
 * resumingFailedNavigation tie these callbacks to network recovery: a navigation blocked offline
 * is remembered, and recovery stops once that page becomes visible. Main-frame HTTP and network
 * errors that the activity chooses to preserve keep the current page instead of going to default
 * error handling.
 */
package com.dorvetia.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

class AppWebViewClient extends BridgeWebViewClient {
    /**
     * Holds all navigation state read and written here, and supplies the handler used for the
     * delayed secure-flag check.
     */
    final MainActivity activity;

    public AppWebViewClient(MainActivity activity, Bridge bridge) {
        super(bridge);
        this.activity = activity;
    }

    /**
     * Static entry used by JsEvalTask kind 0, which onPageFinished posts 700 ms after an internal
     * page finishes, so the task can reach the private recheck.
     */
    public static void runDelayedSecureFlagCheck(AppWebViewClient client, WebView view) {
        client.recheckDeliverySecureFlag(view);
    }

    // Runs after a delay: re-applies the secure flag only if the view still shows an app page.
    private void recheckDeliverySecureFlag(WebView view) {
        String currentUrl = view.getUrl();
        if (currentUrl != null && activity.isInternalAppUrl(currentUrl)) {
            activity.updateDeliverySecureScreen(view.getUrl());
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are handled by the WebResourceRequest overload.
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.trim().isEmpty()) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        if (activity.isInternalAppUrl(url)) {
            // Offline, the internal URL is remembered for recovery and returning true cancels this
            // load, so the native loading message stays on screen.
            if (!activity.hasUsableNetwork()) {
                activity.rememberFailedNavigation(url);
                activity.showNativeLoading("Waiting for internet…");
                return true;
            }
            // A new load of the remembered failed URL, while no resume is in progress, cancels the
            // pending recovery schedule because this navigation replaces it; the WebView still
            // loads the URL.
            if (activity.failedNavigationUrl != null
                    && activity.sameUrl(activity.failedNavigationUrl, url)
                    && !activity.resumingFailedNavigation) {
                MainActivity.cancelMainRecoverySchedule(activity);
                return false;
            }
            return false;
        }
        // This check runs before the external test, so a URL matching isBlockedRedirectUrl is
        // never passed to openExternalIntent.
        if (MainActivity.isBlockedRedirectUrl(activity, url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Only external http URLs or schemes accepted by isExternalIntentScheme leave the WebView;
        // everything else falls back to the bridge.
        if (!MainActivity.isExternalHttpUrl(activity, url) && !activity.isExternalIntentScheme(uri.getScheme())) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        return activity.openExternalIntent(uri);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        MainActivity.hideExternalBrowserLoading(activity, url);
        activity.updateNativeDockForPage(url);
        MainActivity.triggerAutoLogin(activity, url);
        MainActivity.updateNativeGoogleOverlay(activity, url);
        activity.updateNativeHeaderForPage(url);
        MainActivity.clearExternalBrowserStatus(activity, url);
        // The loading message is shown for internal pages only while the splash is still up; once
        // the splash is hidden, page starts show nothing here.
        if (activity.isInternalAppUrl(url) && !MainActivity.isSplashHidden(activity)) {
            activity.showNativeLoading("Loading…");
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // External-browser pages get the visible-page chrome updates but skip failure cleanup,
        // Paystack injection, shell sync and the secure-screen update, which run only for internal
        // URLs below.
        if (MainActivity.isExternalBrowserUrl(activity, url)) {
            MainActivity.markReachableMainPage(activity, url);
            MainActivity.hideSplash(activity);
            activity.syncNativeSidebarFromPage(activity.currentWebView());
            MainActivity.hideNativeGoogleOverlay(activity);
            MainActivity.updateNativeGoogleOverlay(activity, url);
            activity.updateNativeHeaderForPage(url);
            MainActivity.clearExternalBrowserStatus(activity, url);
            return;
        }
        if (!activity.isInternalAppUrl(url)) {
            return;
        }
        MainActivity.markReachableMainPage(activity, url);
        // The page that failed earlier is now visible, so splash callbacks, the recovery schedule
        // and the pending recovery URL are all cleared to stop further retries.
        if (activity.failedNavigationUrl != null
                && activity.sameUrl(activity.failedNavigationUrl, url)) {
            MainActivity.clearSplashHandlerCallbacks(activity);
            MainActivity.cancelMainRecoverySchedule(activity);
            MainActivity.clearPendingMainRecoveryUrl(activity);
        }
        MainActivity.hideSplash(activity);
        activity.syncNativeSidebarFromPage(activity.currentWebView());
        MainActivity.hideNativeGoogleOverlay(activity);
        activity.updateNativeHeaderForPage(url);
        MainActivity.clearExternalBrowserStatus(activity, url);
        MainActivity.injectPaystackBridgeSupport(view, activity, url);
        // Uses view.getUrl() rather than the callback's url, so the WebView's current URL drives
        // shell and secure-screen state.
        activity.syncNativeShellFromPage(view, view.getUrl());
        activity.updateDeliverySecureScreen(view.getUrl());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MainActivity.hideExternalBrowserLoading(activity, url);
        activity.syncNativeSidebarFromPage(activity.currentWebView());
        if (activity.isInternalAppUrl(url)) {
            MainActivity.injectPaystackBridgeSupport(view, activity, url);
            activity.syncNativeShellFromPage(view, view.getUrl());
            activity.updateDeliverySecureScreen(view.getUrl());
            // The secure-flag check runs again 700 ms later through JsEvalTask kind 0, and
            // recheckDeliverySecureFlag applies it only if the view still shows an internal page
            // then.
            activity.handler.postDelayed(new JsEvalTask(0, this, view), 700L);
            MainActivity.installPageBackBridge(view, activity, url);
            MainActivity.triggerAutoLogin(activity, url);
            MainActivity.injectWebKeepAlive(view, activity, url);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only main-frame responses are considered; subresource errors and status codes not chosen
        // by shouldPreservePageForHttpFailure take the bridge's default path.
        if (request != null && request.isForMainFrame() && request.getUrl() != null && errorResponse != null) {
            int statusCode = errorResponse.getStatusCode();
            if (activity.shouldPreservePageForHttpFailure(statusCode)) {
                activity.preserveStablePageAfterFailure(view, request.getUrl().toString());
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
        // Sub-frame navigations skip the offline hold and external routing, so this overload
        // applies them only to top-level loads, unlike the String overload.
        if (!request.isForMainFrame()) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        Uri uri = request.getUrl();
        String url = uri.toString();
        if (activity.isInternalAppUrl(url)) {
            if (!activity.hasUsableNetwork()) {
                activity.rememberFailedNavigation(url);
                activity.showNativeLoading("Waiting for internet…");
                return true;
            }
            if (activity.failedNavigationUrl != null
                    && activity.sameUrl(activity.failedNavigationUrl, url)
                    && !activity.resumingFailedNavigation) {
                MainActivity.cancelMainRecoverySchedule(activity);
                return false;
            }
            return false;
        }
        if (MainActivity.isBlockedRedirectUrl(activity, url)) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!MainActivity.isExternalHttpUrl(activity, url) && !activity.isExternalIntentScheme(scheme)) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        return activity.openExternalIntent(uri);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null && request.isForMainFrame()) {
            // A null error, or an error code not chosen by shouldPreservePageForNetworkFailure,
            // falls to default handling; the failed URL passed on may be null when the request has
            // none.
            if (error != null && activity.shouldPreservePageForNetworkFailure(error.getErrorCode())) {
                String failedUrl = request.getUrl() != null ? request.getUrl().toString() : null;
                activity.preserveStablePageAfterFailure(view, failedUrl);
                return;
            }
            super.onReceivedError(view, request, error);
            return;
        }
        super.onReceivedError(view, request, error);
    }
}
