/*
 * Runs the app's Capacitor activity, wrapping its bridge WebView in a native shell of header,
 * dock, sidebar, pull-to-refresh and loading pill, which onPageFinished re-syncs from each page's
 * auth data and menu links. Shell, app-link and refresh navigation check for a validated network
 * first. A failed app-host navigation is remembered and the last good page restored, and the
 * remembered page loads once recovery finds a network. Download, payment, Google sign-in and share
 * interfaces are attached while pages sit on the app host or localhost. Files go through
 * DownloadManager or a base64 chunk bridge, and an update APK is tracked by id until the installer
 * opens it.
 */
package com.dorvetia.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebViewClient;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import push.PushState;

/**
 * Capacitor owns the WebView, and this activity reaches it through currentWebView(), which is null
 * until the bridge exists. Each setup step that needs the WebView returns early when it is
 * missing.
 */
public class MainActivity extends BridgeActivity {

    /**
     * Host of the web app. isInternalAppUrl and isProtectedDeliveryUrl accept it exactly or as a
     * dot-prefixed suffix, so shop.APP_HOST passes while xAPP_HOST and APP_HOST.other.test do not.
     */
    static final String APP_HOST = "tradesquare.example";
    /**
     * Host used by Capacitor's local shell pages. Such pages count as stable pages for recovery
     * and keep the JavaScript interfaces attached, just as app-host pages do.
     */
    private static final String LOCAL_HOST = "localhost";
    /**
     * JSON read by fetchLatestUpdateMetadata, which uses its fields version_code, version_name,
     * apk_url, message and mandatory.
     */
    private static final String UPDATE_METADATA_URL = "https://tradesquare.example/downloads/android/latest.json";
    /**
     * Six hours between automatic update checks: 6 × 60 × 60 × 1000 = 21,600,000 ms. Forced checks
     * skip this limit.
     */
    private static final long UPDATE_CHECK_INTERVAL_MS = 6L * 60L * 60L * 1000L;
    /**
     * Preferences file and key that hold the wall-clock millisecond time at which the last update
     * check started, kept across app restarts.
     */
    private static final String UPDATE_PREFS = "anm_app_update";
    private static final String UPDATE_LAST_CHECK_KEY = "last_check_at";
    /**
     * APK MIME type. It is used to spot APK downloads, and it is stamped on the download request
     * and on the installer intent.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Main-looper handler. JavaScript interface methods and the update fetch run off the main
     * thread, so they post their UI work here. clearSplashHandlerCallbacks empties its whole
     * queue.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so update fetches run one at a time and off the main thread. onDestroy
     * shuts it down.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bridge objects are built on first attach and then reused. Detaching removes only their
     * JavaScript names, so the same instance comes back on the next attach and any state it holds
     * survives.
     */
    private NativeDownloadBridge nativeDownloadBridge;
    private ANMPaystackBridge anmPaystackBridge;
    private GoogleSignInBridge anmGoogleAuthBridge;
    private NativeShareBridge nativeShareBridge;
    /**
     * Guards attach and detach, so each interface name is added once per attach cycle and removal
     * runs only after an attach.
     */
    private boolean trustedCustomBridgesAttached = false;
    /**
     * Shell views stay null until configureNativeAppShell finds the WebView and a FrameLayout
     * content root. The methods that touch them check for null first, so the activity still works
     * without a shell.
     */
    private FrameLayout nativeHeader;
    private TextView nativeHeaderTitle;
    private TextView nativeHeaderSubtitle;
    private TextView nativeHeaderMenuButton;
    /**
     * Wraps the WebView once it is created. From then on it, not the WebView, carries the header
     * and dock margins.
     */
    private SwipeRefreshLayout nativeSwipeRefresh;
    FrameLayout nativeSidebarLayer;
    private LinearLayout nativeSidebarPanel;
    private LinearLayout nativeSidebarLinks;
    private View nativeSidebarOverlay;
    /**
     * showNativeSidebar sets this to true. hideNativeSidebar sets it to false at its very start,
     * even while the close animation still runs, so a back press during that animation goes on to
     * the page.
     */
    private boolean nativeSidebarOpen = false;
    private LinearLayout nativeDock;
    private LinearLayout nativeNavHome;
    private LinearLayout nativeNavMiddle;
    private LinearLayout nativeNavAccount;
    private LinearLayout nativeLoadingPill;
    /**
     * Sidebar entries scraped from the page. syncNativeSidebarFromPage replaces the whole list
     * only when it parsed at least one valid link, so pages without a sidebar keep the previous
     * menu.
     */
    private final List<NativeMenuItem> nativeMenuItems = new ArrayList<>();
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity reaches STARTED. ensurePushNotificationPermission launches it from onCreate.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        // The result needs no handling.
                    }
            );
    /**
     * Set in onCreate before anything calls hasUsableNetwork. While it is null, hasUsableNetwork
     * reports no network and network recovery is not registered.
     */
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Id of the APK download being awaited, or -1 for none. Each new APK enqueue overwrites it, so
     * only the latest one triggers the installer.
     */
    private long pendingApkDownloadId = -1L;
    /**
     * Content URI of a finished APK that still waits for the install-unknown-apps permission. It
     * is cleared once the installer activity starts.
     */
    private Uri pendingApkInstallUri = null;
    private boolean downloadReceiverRegistered = false;
    /**
     * DownloadManager sends a completion broadcast for each finished download, not only for the
     * update. The receiver therefore acts only when the id matches the APK it is waiting for.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) return;

            // A missing extra yields -1 and real download ids are positive, so anything below 1 is
            // ignored.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            if (completedId < 1L || completedId != pendingApkDownloadId) return;

            // Cleared before prompting, so a repeated broadcast for the same id cannot prompt
            // twice.
            pendingApkDownloadId = -1L;
            promptInstallDownloadedApk(completedId);
        }
    };

    /**
     * Arguments of a download held while the storage permission request is open on Android 9 and
     * below. onRequestPermissionsResult replays them if the permission is granted and clears them
     * in every case.
     */
    private String pendingDownloadUrl = null;
    private String pendingDownloadUserAgent = null;
    private String pendingDownloadContentDisposition = null;
    private String pendingDownloadMimeType = null;

    /**
     * Request code that marks the storage permission request in onRequestPermissionsResult.
     * Results for other codes are left to the superclass.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 4107;
    /**
     * Token appended to the WebView user agent and sent with update checks and update downloads,
     * so the server can tell requests that come from the native shell.
     */
    private static final String NATIVE_SHELL_UA = "TradeSquareNativeShell/2";
    /**
     * Header and dock heights in dp also set the WebView's top and bottom margins and the
     * sidebar's bottom margin. The sidebar width is also its off-screen translation.
     */
    private static final int NATIVE_HEADER_HEIGHT_DP = 60;
    private static final int NATIVE_DOCK_HEIGHT_DP = 60;
    private static final int NATIVE_SIDEBAR_WIDTH_DP = 260;
    /**
     * Lock for the blob buffer. The NativeDownloadBridge methods are called on the WebView's
     * JavaScript bridge thread, not on the main thread.
     */
    private final Object blobDownloadLock = new Object();
    /**
     * Base64 text of the one blob download under assembly, or null when none is in progress. A new
     * begin() throws away any unfinished one.
     */
    private StringBuilder blobDownloadBase64 = null;
    private String blobDownloadFileName = null;
    private String blobDownloadMimeType = null;
    /**
     * Whether the current page allows pull-to-refresh. refreshNativePullRefreshEnabled combines it
     * with keyboard visibility.
     */
    private boolean nativePullRefreshAllowedForPage = false;
    /**
     * One of guest, seller, buyer or staff, as reported by the page's body data. It picks the dock
     * labels and the targets of the dock buttons.
     */
    private String nativeAuthRole = "guest";
    /**
     * Staff context. Dashboard and profile hold absolute app-host URLs or are empty, and they
     * persist across pages until a seller or buyer page, or a staff login page, resets them.
     */
    private boolean nativeStaffMode = false;
    private String nativeStaffRole = "";
    private String nativeStaffDashboard = "";
    private String nativeStaffProfile = "";
    /**
     * Whether the current page may show the dock at all. The dock is shown only when this is true
     * and the keyboard is hidden.
     */
    private boolean nativeDockAllowedForPage = false;
    private boolean nativeKeyboardVisible = false;
    /**
     * Time of the last back press that showed the exit hint, used for the double-press exit window
     * in confirmNativeExit.
     */
    private long lastNativeBackPressAt = 0L;

    // App link received on cold start; it is loaded once the first internal page has finished.
    private String pendingColdStartAppLink = null;
    /**
     * Set once the deferred link has been handled, so it is loaded at most once per activity
     * instance.
     */
    private boolean pendingColdStartAppLinkReleased = false;

    // ---------------------------------------------------------------------
    // Recovery guard.
    // Keeps the app on the last good page when a navigation fails, and
    // resumes the requested route when connectivity returns.
    // ---------------------------------------------------------------------
    private String lastStableUrl = null;
    /**
     * Internal URL whose load failed or was held back while offline. It is resumed when the
     * network returns and cleared after it finishes loading.
     */
    String failedNavigationUrl = null;
    /**
     * Set before the last stable page is put back. The onPageFinished for that restore then
     * neither records it as a new stable page nor hides the pill that shows the failure.
     */
    private boolean restoringStablePage = false;
    private boolean networkRecoveredForFailedNavigation = false;
    /**
     * True while a resumed load of failedNavigationUrl is under way, so repeated network callbacks
     * do not start it again.
     */
    boolean resumingFailedNavigation = false;

    /**
     * Order matters here. The link must be stripped before super.onCreate lets Capacitor read the
     * intent, and the shell steps need the bridge WebView that super.onCreate creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        deferColdStartAppLinkBeforeCapacitor(savedInstanceState);
        // Set before super.onCreate, so the first inflation already follows the system's dark or
        // light setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.onCreate(savedInstanceState);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        configureNativeIdentity();
        configureWebSettings();
        configureSystemBarsAndInsets();
        configureKeyboardResize();
        // Pull-to-refresh wraps the WebView before the shell is built, so the shell's margin code
        // targets the refresh layout from the start.
        configureNativePullToRefresh();
        configureNativeAppShell();
        configureNativeBackNavigation();
        // With the client in place, later main-frame navigations switch the interfaces in
        // shouldOverrideUrlLoading. The next call only sets the starting state.
        configureWebViewClient();
        configureTrustedJavaScriptBridges();
        configureDownloads();
        ensurePushNotificationPermission();
        registerDownloadCompletionReceiver();
        registerNetworkRecovery();
        // Posted so it runs after onCreate returns, when the WebView may already report a first
        // URL to record as stable.
        handler.post(this::runLaunchCheck);
    }

    /**
     * Runs only on a fresh launch. On recreation savedInstanceState is non-null, and the link from
     * the first launch has already been handled or dropped.
     */
    private void deferColdStartAppLinkBeforeCapacitor(Bundle savedInstanceState) {
        if (savedInstanceState != null) return;

        Intent launchIntent = getIntent();
        // Null unless this is a VIEW intent for an app-host page, so launcher starts and other
        // links leave the intent untouched.
        String incomingLink = extractIncomingAppLink(launchIntent);
        if (incomingLink == null) return;

        pendingColdStartAppLink = incomingLink;
        pendingColdStartAppLinkReleased = false;

        // Strip the link from the launch intent so Capacitor starts on its default page;
        // releasePendingColdStartAppLink() opens it later.
        Intent deferredIntent = new Intent(launchIntent);
        // Clearing the data, setting MAIN and dropping BROWSABLE makes the intent look like a
        // plain launcher start.
        deferredIntent.setData(null);
        deferredIntent.setAction(Intent.ACTION_MAIN);
        deferredIntent.removeCategory(Intent.CATEGORY_BROWSABLE);
        setIntent(deferredIntent);
    }

    /**
     * Marks the app as in the foreground and records in PushState which chat, if any, the WebView
     * is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        PushState.appInForeground = true;
        updateActivePushConversation(currentWebView() != null ? currentWebView().getUrl() : null);
        // This picks up an APK that finished downloading while install permission was still
        // missing, once it is allowed; see tryInstallPendingApk. A user who declined is not sent
        // back to settings.
        if (pendingApkInstallUri != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || getPackageManager().canRequestPackageInstalls())) {
            tryInstallPendingApk();
        }
    }

    /**
     * The flags are reset before super.onPause, so the chat id reads 0 while the app is in the
     * background.
     */
    @Override
    public void onPause() {
        PushState.appInForeground = false;
        PushState.activeConversationId = 0L;
        super.onPause();
    }

    /**
     * Cancels a pending Google sign-in, then unregisters the network callback and the download
     * receiver and stops the update thread. All of this happens before the superclass tears down
     * the bridge.
     */
    @Override
    public void onDestroy() {
        if (anmGoogleAuthBridge != null) {
            // The signal is taken and the bridge's fields cleared before cancel(), so the bridge
            // is left with no sign-in marked as running even if cancel throws.
            CancellationSignal googleSignal = anmGoogleAuthBridge.cancellationSignal;
            anmGoogleAuthBridge.cancellationSignal = null;
            anmGoogleAuthBridge.signInInProgress = false;
            if (googleSignal != null) {
                try {
                    googleSignal.cancel();
                } catch (Throwable ignored) {
                }
            }
        }
        unregisterNetworkRecovery();
        unregisterDownloadCompletionReceiver();
        try {
            // Interrupts an update fetch that is in flight. A fetch that still finishes posts to
            // the handler of a finishing activity, and showAppUpdateDialog then returns at once.
            backgroundExecutor.shutdownNow();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Recolors the shell for a new night-mode setting and fires a resize event, so the page lays
     * itself out again for the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyNativeColorScheme();
        WebView webView = currentWebView();
        if (webView != null) {
            webView.evaluateJavascript("window.dispatchEvent(new Event('resize'));", null);
        }
    }

    /**
     * Replaces the stored intent so later getIntent calls see this one. A link that arrives while
     * the app is running loads at once instead of waiting for a page to finish.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIncomingAppLink(intent);
    }

    /**
     * Drops the link when it is not an app-host VIEW link or the WebView does not exist yet.
     * Otherwise it goes to the main handler inside a WebViewTask.
     */
    private void handleIncomingAppLink(Intent intent) {
        String targetUrl = extractIncomingAppLink(intent);
        if (targetUrl == null) {
            return;
        }

        WebView webView = currentWebView();
        if (webView == null) {
            return;
        }

        handler.post(new WebViewTask(webView, this, targetUrl));
    }

    /**
     * When offline, the link is stored as the failed navigation and the pill says it is waiting,
     * so the link loads later instead of showing an error page.
     */
    static void launchLinkInWebView(WebView webView, MainActivity activity, String targetUrl) {
        if (!activity.hasUsableNetwork()) {
            activity.rememberFailedNavigation(targetUrl);
            activity.showNativeLoading("Waiting for internet…");
            return;
        }
        activity.showNativeLoading("Opening link…");
        webView.loadUrl(targetUrl);
    }

    /**
     * Returns an app-host link with anm_app=1, or null. Example: a VIEW intent for /shop.php?id=5
     * on the app host becomes /shop.php?id=5&anm_app=1, while a mailto link or an ACTION_MAIN
     * intent gives null.
     */
    private String extractIncomingAppLink(Intent intent) {
        if (intent == null) {
            return null;
        }

        String action = intent.getAction();
        Uri data = intent.getData();
        if (!Intent.ACTION_VIEW.equals(action) || data == null) {
            return null;
        }

        // The payment-return deep link is excluded before the host check and is never loaded as a
        // page here.
        if ("tradesquare".equalsIgnoreCase(data.getScheme()) && "payment-return".equalsIgnoreCase(data.getHost())) {
            return null;
        }

        String link = data.toString();
        if (!isInternalAppUrl(link)) {
            return null;
        }
        return ensureNativeAppQuery(link);
    }

    /**
     * Adds anm_app=1 unless that parameter is already 1. Example: /a.php?x=1 becomes
     * /a.php?x=1&anm_app=1, and /a.php?anm_app=1 comes back unchanged. Blank input or a parse
     * failure returns the input as it came.
     */
    private String ensureNativeAppQuery(String url) {
        if (url == null || url.trim().isEmpty()) {
            return url;
        }

        try {
            Uri uri = Uri.parse(url);
            if (!"1".equals(uri.getQueryParameter("anm_app"))) {
                return uri.buildUpon().appendQueryParameter("anm_app", "1").build().toString();
            }
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * Called from every onPageFinished. The first finished app-host page releases the link;
     * localhost shell pages do not release it. Once the link is released, later calls return at
     * once.
     */
    private void releasePendingColdStartAppLink(WebView webView, String pageUrl) {
        if (webView == null || pendingColdStartAppLinkReleased) return;
        if (pendingColdStartAppLink == null || pendingColdStartAppLink.trim().isEmpty() || !isInternalAppUrl(pageUrl)) {
            return;
        }

        // The fields are cleared before posting. Even when the finished page already is the target
        // and nothing loads, the link is not tried again.
        String targetUrl = pendingColdStartAppLink;
        pendingColdStartAppLink = null;
        pendingColdStartAppLinkReleased = true;
        if (sameUrl(pageUrl, targetUrl)) {
            return;
        }

        handler.post(new WebViewTask(webView, this, targetUrl));
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 on. Earlier versions allow
     * notifications without asking.
     */
    private void ensurePushNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) return;

        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Only the storage request from configureDownloads is handled here. The notification
     * permission result comes through its own launcher.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != STORAGE_PERMISSION_REQUEST) {
            return;
        }

        // An empty result array, as when the request is interrupted, counts as denied and shows
        // the toast.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (granted && pendingDownloadUrl != null) {
            enqueueDownload(
                    pendingDownloadUrl,
                    pendingDownloadUserAgent,
                    pendingDownloadContentDisposition,
                    pendingDownloadMimeType
            );
        } else if (!granted) {
            Toast.makeText(
                    this,
                    "Storage permission is required to save files on this Android version.",
                    Toast.LENGTH_LONG
            ).show();
        }

        // Cleared in every case, so a later grant from settings never replays an old download.
        pendingDownloadUrl = null;
        pendingDownloadUserAgent = null;
        pendingDownloadContentDisposition = null;
        pendingDownloadMimeType = null;
    }

    /**
     * Seeds lastStableUrl with the start page, so a failure before the first onPageFinished still
     * has a page to go back to. Then it runs the throttled update check.
     */
    private void runLaunchCheck() {
        captureCurrentStablePage();
        checkForAppUpdate(false);
    }

    /**
     * One sidebar entry: a trimmed label and an absolute app-host URL, both taken from a link in
     * the page.
     */
    public static final class NativeMenuItem {
        final String label;
        final String url;

        public NativeMenuItem(String label, String url) {
            this.label = label;
            this.url = url;
        }
    }

    /**
     * Draws behind the system bars, and the insets listener then pads the content root so the
     * shell views sit inside the bars and the cutout. requestApplyInsets makes the first pass run
     * now instead of at the next insets change.
     */
    private void configureSystemBarsAndInsets() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        applyNativeColorScheme();

        View content = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, new PaymentResultForwarder(this));
        ViewCompat.requestApplyInsets(content);
    }

    /**
     * Pads the view by the bar and cutout insets, records whether the keyboard is up, and
     * re-evaluates the dock and pull-to-refresh. The insets are returned unconsumed, so children
     * still receive them. Example: when the keyboard opens, the dock goes and refresh is disabled
     * until it closes.
     */
    static WindowInsetsCompat onInsetsApplied(MainActivity activity, View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        activity.nativeKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        activity.refreshNativeDockVisibility();
        activity.refreshNativePullRefreshEnabled();
        return insets;
    }

    /**
     * The status and navigation bars take the surface color, and in light mode their icons are
     * switched to dark so they stay readable. Views built with fixed colors are refreshed here,
     * which is why the sidebar rows are rebuilt and the pill background replaced.
     */
    private void applyNativeColorScheme() {
        boolean dark = isNativeDarkMode();
        Window window = getWindow();
        int statusColor = dark ? Color.rgb(7, 21, 34) : Color.rgb(248, 250, 249);
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(statusColor);

        View decorView = window.getDecorView();
        new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(!dark);
        new WindowInsetsControllerCompat(window, decorView).setAppearanceLightNavigationBars(!dark);

        if (nativeDock != null) {
            nativeDock.setBackgroundColor(nativeSurfaceColor());
            refreshNativeNavColors();
        }

        if (nativeSidebarPanel != null) {
            nativeSidebarPanel.setBackgroundColor(nativePanelColor());
            rebuildNativeSidebarLinks();
        }

        if (nativeLoadingPill != null) {
            GradientDrawable pillDrawable = new GradientDrawable();
            pillDrawable.setColor(nativeSurfaceColor());
            pillDrawable.setCornerRadius(dp(24));
            pillDrawable.setStroke(dp(1), dark ? Color.rgb(35, 91, 70) : Color.rgb(187, 217, 202));
            nativeLoadingPill.setBackground(pillDrawable);
            // Found by tag. The tag must stay equal to the one set in createNativeLoadingPill and
            // read in showNativeLoading.
            TextView loadingText = nativeLoadingPill.findViewWithTag("anm-native-loading-label");
            if (loadingText != null) {
                loadingText.setTextColor(nativePrimaryTextColor());
            }
        }
    }

    /**
     * ADJUST_RESIZE lets the window shrink for the keyboard so its insets are reported.
     * STATE_ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus.
     */
    private void configureKeyboardResize() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    /**
     * Moves the WebView into a SwipeRefreshLayout at the same index and with the same layout
     * params, so the WebView keeps its place in Capacitor's layout. The null check on
     * nativeSwipeRefresh makes a second call do nothing.
     */
    private void configureNativePullToRefresh() {
        WebView webView = currentWebView();
        if (webView == null || nativeSwipeRefresh != null) {
            return;
        }

        ViewParent parent = webView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }

        ViewGroup parentGroup = (ViewGroup) parent;
        int insertIndex = parentGroup.indexOfChild(webView);
        ViewGroup.LayoutParams webLayoutParams = webView.getLayoutParams();

        parentGroup.removeView(webView);

        nativeSwipeRefresh = new SwipeRefreshLayout(this);
        nativeSwipeRefresh.setLayoutParams(webLayoutParams);
        nativeSwipeRefresh.setColorSchemeColors(Color.rgb(21, 150, 109), Color.rgb(11, 107, 79), Color.rgb(250, 204, 21));
        nativeSwipeRefresh.setProgressBackgroundColorSchemeColor(Color.rgb(7, 21, 34));
        // The gesture begins only when the page is already at the top. While the WebView can still
        // scroll up, swiping scrolls the page instead.
        nativeSwipeRefresh.setOnChildScrollUpCallback((parentLayout, child) -> webView.canScrollVertically(-1));
        nativeSwipeRefresh.setOnRefreshListener(() -> onPullRefresh(webView));
        nativeSwipeRefresh.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // After the removal the parent has one child fewer, so the old index is at most the new
        // child count. Example: the WebView was child 2 of 3; afterwards there are 2 children, and
        // index 2 appends at the end.
        if (insertIndex >= 0 && insertIndex <= parentGroup.getChildCount()) {
            parentGroup.addView(nativeSwipeRefresh, insertIndex);
        } else {
            parentGroup.addView(nativeSwipeRefresh);
        }

        // The WebView often has no URL yet at this point. A null URL leaves refresh disabled until
        // the first page finishes.
        updateNativePullRefreshForPage(webView.getUrl());
    }

    /**
     * Adds the header, dock, loading pill and sidebar layer to the content FrameLayout in that
     * order, so later views draw over earlier ones. Without a WebView, or with a root that is not
     * a FrameLayout, no shell is built and the shell fields stay null.
     */
    private void configureNativeAppShell() {
        WebView webView = currentWebView();
        if (webView == null) {
            return;
        }

        View content = findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }

        FrameLayout root = (FrameLayout) content;

        nativeHeader = createNativeHeader();
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(NATIVE_HEADER_HEIGHT_DP),
                Gravity.TOP
        );
        nativeHeader.setLayoutParams(headerParams);
        root.addView(nativeHeader);

        nativeDock = new LinearLayout(this);
        nativeDock.setOrientation(LinearLayout.VERTICAL);
        nativeDock.setGravity(Gravity.CENTER);
        nativeDock.setBackgroundColor(nativeSurfaceColor());
        nativeDock.setElevation(dp(14));
        FrameLayout.LayoutParams dockParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(NATIVE_DOCK_HEIGHT_DP),
                Gravity.BOTTOM
        );
        nativeDock.setLayoutParams(dockParams);

        LinearLayout navRow = new LinearLayout(this);
        navRow.setOrientation(LinearLayout.HORIZONTAL);
        navRow.setGravity(Gravity.CENTER);
        navRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));

        nativeNavHome = createNativeNavItem("⌂", "Home");
        nativeNavMiddle = createNativeNavItem("📝", "Register");
        nativeNavAccount = createNativeNavItem("🔐", "Log In");
        navRow.addView(nativeNavHome);
        navRow.addView(nativeNavMiddle);
        navRow.addView(nativeNavAccount);

        TextView copyright = new TextView(this);
        // The year comes from the device clock when this view is built.
        copyright.setText("© " + Calendar.getInstance().get(Calendar.YEAR) + " TradeSquare. All rights reserved.");
        copyright.setTextColor(nativeSecondaryTextColor());
        copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f);
        copyright.setGravity(Gravity.CENTER);
        copyright.setSingleLine(true);
        copyright.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(11)
        ));

        nativeDock.addView(navRow);
        nativeDock.addView(copyright);

        // Route keys passed to openNativeRoute. There, any key other than home or middle acts as
        // the account button.
        bindNativeNavClick(nativeNavHome, "home");
        bindNativeNavClick(nativeNavMiddle, "middle");
        bindNativeNavClick(nativeNavAccount, "account");

        root.addView(nativeDock);

        nativeLoadingPill = createNativeLoadingPill();
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(42),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        );
        loadingParams.topMargin = dp(10);
        nativeLoadingPill.setLayoutParams(loadingParams);
        root.addView(nativeLoadingPill);

        nativeSidebarLayer = createNativeSidebar();
        root.addView(nativeSidebarLayer);
        // Starts with the sidebar and pill hidden, then sets the colors, header and dock for
        // whatever URL the WebView has.
        hideNativeSidebar(false);
        hideNativeLoading();
        applyNativeColorScheme();
        updateNativeHeaderForPage(webView.getUrl());
        updateNativeDockForPage(webView.getUrl());
    }

    /**
     * Stacks, from back to front: a cropped background image, a black scrim at alpha 112 of 255
     * (about 44%) for text contrast, the menu button on the left, the logo on the right (which
     * opens home), and the centred title block.
     */
    private FrameLayout createNativeHeader() {
        FrameLayout header = new FrameLayout(this);

        ImageView backgroundLayer = new ImageView(this);
        backgroundLayer.setImageResource(R.drawable.anm_native_header_market);
        backgroundLayer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(backgroundLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        View readabilityLayer = new View(this);
        readabilityLayer.setBackgroundColor(Color.argb(112, 0, 0, 0));
        header.addView(readabilityLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        header.setElevation(dp(12));

        nativeHeaderMenuButton = new TextView(this);
        nativeHeaderMenuButton.setText("☰");
        nativeHeaderMenuButton.setTextColor(Color.WHITE);
        nativeHeaderMenuButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
        nativeHeaderMenuButton.setGravity(Gravity.CENTER);
        nativeHeaderMenuButton.setClickable(true);
        nativeHeaderMenuButton.setFocusable(true);
        GradientDrawable menuBg = new GradientDrawable();
        menuBg.setColor(Color.argb(76, 255, 255, 255));
        menuBg.setCornerRadius(dp(10));
        nativeHeaderMenuButton.setBackground(menuBg);
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(dp(42), dp(42), Gravity.CENTER_VERTICAL | Gravity.START);
        menuParams.leftMargin = dp(8);
        nativeHeaderMenuButton.setLayoutParams(menuParams);
        nativeHeaderMenuButton.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            showNativeSidebar();
        });
        header.addView(nativeHeaderMenuButton);

        ImageView logoView = new ImageView(this);
        logoView.setImageResource(R.drawable.anm_app_icon);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GradientDrawable logoBg = new GradientDrawable();
        logoBg.setColor(Color.WHITE);
        logoBg.setCornerRadius(dp(10));
        logoView.setBackground(logoBg);
        logoView.setPadding(0, 0, 0, 0);
        logoView.setClipToOutline(true);
        logoView.setElevation(dp(2));
        logoView.setClickable(true);
        logoView.setOnClickListener(v -> openNativeRoute("home"));
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(dp(42), dp(42), Gravity.CENTER_VERTICAL | Gravity.END);
        logoParams.rightMargin = dp(8);
        logoView.setLayoutParams(logoParams);
        header.addView(logoView);

        LinearLayout titleStack = new LinearLayout(this);
        titleStack.setOrientation(LinearLayout.VERTICAL);
        titleStack.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The 58dp side margins equal the 42dp button plus its 8dp edge margin plus 8dp of gap, so
        // long titles never run under the menu button or the logo.
        titleParams.leftMargin = dp(58);
        titleParams.rightMargin = dp(58);
        titleStack.setLayoutParams(titleParams);

        nativeHeaderTitle = new TextView(this);
        nativeHeaderTitle.setText("TradeSquare");
        nativeHeaderTitle.setTextColor(Color.WHITE);
        nativeHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
        nativeHeaderTitle.setGravity(Gravity.CENTER);
        nativeHeaderTitle.setTypeface(nativeHeaderTitle.getTypeface(), android.graphics.Typeface.BOLD);
        nativeHeaderTitle.setMaxLines(2);
        nativeHeaderTitle.setSingleLine(false);

        nativeHeaderSubtitle = new TextView(this);
        nativeHeaderSubtitle.setText("Connecting Buyers Directly to Sellers in All Nigerian Markets — North, South, East and West.");
        nativeHeaderSubtitle.setTextColor(Color.rgb(236, 253, 245));
        nativeHeaderSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        nativeHeaderSubtitle.setGravity(Gravity.CENTER);
        nativeHeaderSubtitle.setTypeface(nativeHeaderSubtitle.getTypeface(), android.graphics.Typeface.BOLD);
        nativeHeaderSubtitle.setMaxLines(2);
        nativeHeaderSubtitle.setSingleLine(false);
        nativeHeaderSubtitle.setPadding(dp(2), 0, dp(2), 0);

        titleStack.addView(nativeHeaderTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        titleStack.addView(nativeHeaderSubtitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        header.addView(titleStack);

        return header;
    }

    /**
     * A row holding a small spinner and a label; the label's tag is how other methods find it
     * again. The initial stroke uses the dark-mode color until applyNativeColorScheme replaces the
     * whole background.
     */
    private LinearLayout createNativeLoadingPill() {
        LinearLayout pill = new LinearLayout(this);
        pill.setOrientation(LinearLayout.HORIZONTAL);
        pill.setGravity(Gravity.CENTER);
        pill.setPadding(dp(13), dp(7), dp(13), dp(7));

        GradientDrawable background = new GradientDrawable();
        background.setColor(nativeSurfaceColor());
        background.setCornerRadius(dp(24));
        background.setStroke(dp(1), Color.rgb(35, 91, 70));
        pill.setBackground(background);
        pill.setElevation(dp(16));

        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(dp(18), dp(18));
        spinnerParams.rightMargin = dp(8);
        spinner.setLayoutParams(spinnerParams);

        TextView text = new TextView(this);
        text.setTag("anm-native-loading-label");
        text.setText("Loading…");
        text.setTextColor(nativePrimaryTextColor());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

        pill.addView(spinner);
        pill.addView(text);
        return pill;
    }

    /**
     * The children must stay in this order, icon first and label second, because
     * setNativeNavItemText addresses them by index. Width 0 with weight 1 splits the row equally
     * among the three items.
     */
    private LinearLayout createNativeNavItem(String icon, String label) {
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(3), dp(3), dp(3), dp(3));

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
        );
        itemParams.setMargins(dp(3), dp(3), dp(3), dp(3));
        item.setLayoutParams(itemParams);

        TextView iconText = new TextView(this);
        iconText.setText(icon);
        iconText.setGravity(Gravity.CENTER);
        iconText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        iconText.setTextColor(nativeSecondaryTextColor());

        TextView labelText = new TextView(this);
        labelText.setText(label);
        labelText.setGravity(Gravity.CENTER);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        labelText.setTextColor(nativeSecondaryTextColor());
        labelText.setSingleLine(true);

        item.addView(iconText);
        item.addView(labelText);
        item.setClickable(true);
        item.setFocusable(true);
        item.setHapticFeedbackEnabled(true);
        item.setBackground(new RippleDrawable(
                ColorStateList.valueOf(Color.argb(78, 134, 239, 172)),
                null,
                null
        ));
        item.setContentDescription(label);
        setNativeNavItemActive(item, false);
        return item;
    }

    /**
     * The press animation shrinks the item to 94% over 55 ms and springs back over 85 ms. The
     * route opens at once and does not wait for the animation.
     */
    private void bindNativeNavClick(LinearLayout item, String routeKey) {
        if (item == null) return;
        item.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            v.animate()
                    .scaleX(0.94f)
                    .scaleY(0.94f)
                    .setDuration(55)
                    .withEndAction(() -> v.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(85)
                            .start())
                    .start();
            openNativeRoute(routeKey);
        });
    }

    /**
     * Picks a target from the route key and the session. Staff get home, dashboard and profile.
     * Sellers and buyers get home, the chats router, then the seller or buyer dashboard. Guests
     * get the mode popup for middle and account. Staff buttons whose URL is empty do nothing.
     */
    void openNativeRoute(String routeKey) {
        // The sidebar closes without animation before anything else, so it is shut even when no
        // navigation follows.
        if (nativeSidebarOpen) {
            hideNativeSidebar(false);
        }

        WebView webView = currentWebView();
        if (webView == null) {
            return;
        }

        String target;
        if (nativeStaffMode) {
            if ("home".equals(routeKey)) {
                target = "https://tradesquare.example/index.php?anm_app=1";
            } else if ("middle".equals(routeKey)) {
                if (nativeStaffDashboard == null || nativeStaffDashboard.trim().isEmpty()) {
                    return;
                }
                target = nativeStaffDashboard;
            } else {
                if (nativeStaffProfile == null || nativeStaffProfile.trim().isEmpty()) {
                    return;
                }
                target = nativeStaffProfile;
            }
        } else if ("home".equals(routeKey)) {
            target = "https://tradesquare.example/index.php?anm_app=1";
        } else if ("middle".equals(routeKey)) {
            if ("seller".equals(nativeAuthRole) || "buyer".equals(nativeAuthRole)) {
                target = "https://tradesquare.example/app_account_router.php?target=chats&anm_app=1";
            } else {
                showNativeAuthPopup("register");
                return;
            }
        } else {
            if ("seller".equals(nativeAuthRole)) {
                target = "https://tradesquare.example/seller_dashboard.php?anm_app=1";
            } else if ("buyer".equals(nativeAuthRole)) {
                target = "https://tradesquare.example/buyer_dashboard.php?anm_app=1";
            } else {
                showNativeAuthPopup("login");
                return;
            }
        }

        // When offline, the chosen page becomes the failed navigation and loads once the network
        // comes back.
        if (!hasUsableNetwork()) {
            rememberFailedNavigation(target);
            showNativeLoading("Waiting for internet…");
            return;
        }

        webView.loadUrl(target);
    }

    /**
     * Dialog that asks whether the user is a seller or a buyer. modeContext register picks the
     * register pages; anything else picks the login pages. Each choice closes the dialog and goes
     * through navigateFromNativeMenu, so its app-host and network checks still apply.
     */
    private void showNativeAuthPopup(String modeContext) {
        boolean registerContext = "register".equals(modeContext);
        Dialog dialog = new Dialog(this);

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(28), dp(28), dp(28), dp(28));

        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(nativePanelColor());
        panelBg.setCornerRadius(dp(8));
        panel.setBackground(panelBg);

        Button close = nativeModalButton("Close ×", Color.rgb(255, 214, 0), Color.BLACK);
        close.setOnClickListener(v -> dialog.dismiss());
        panel.addView(close);

        TextView title = new TextView(this);
        title.setText("Choose Mode");
        title.setTextColor(Color.rgb(176, 0, 32));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(18), 0, dp(8));
        panel.addView(title);

        TextView subtitle = new TextView(this);
        subtitle.setText("Are You a Seller/Service Provider or a Buyer?");
        subtitle.setTextColor(nativeSecondaryTextColor());
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(0, 0, 0, dp(22));
        panel.addView(subtitle);

        Button seller = nativeModalButton(registerContext ? "📝 Seller/Service Provider" : "🔐 Seller/Service Provider", Color.rgb(10, 124, 255), Color.WHITE);
        Button buyer = nativeModalButton(registerContext ? "📝 Buyer" : "🔐 Buyer", Color.rgb(10, 124, 255), Color.WHITE);
        seller.setOnClickListener(v -> {
            dialog.dismiss();
            navigateFromNativeMenu("https://tradesquare.example" + (registerContext ? "/seller_register.php" : "/seller_login.php"));
        });
        buyer.setOnClickListener(v -> {
            dialog.dismiss();
            navigateFromNativeMenu("https://tradesquare.example" + (registerContext ? "/buyer_register.php" : "/buyer_login.php"));
        });
        panel.addView(seller);
        panel.addView(buyer);

        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.75f;
            window.setAttributes(layoutParams);
        }
        // The width is set once the dialog shows: 90% of the screen, capped at 450dp. Example: a
        // screen 1080 px wide at density 2.625 gives 972 px against a cap of 1181 px, so the width
        // is 972 px.
        dialog.setOnShowListener(d -> {
            Window shownWindow = dialog.getWindow();
            if (shownWindow == null) return;
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90f);
            shownWindow.setLayout(Math.min(width, dp(450)), ViewGroup.LayoutParams.WRAP_CONTENT);
        });
        dialog.show();
    }

    /**
     * Full-width 48dp button with a 14dp gap below it and no all-caps, so mixed-case labels show
     * as written.
     */
    private Button nativeModalButton(String text, int backgroundColor, int textColor) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        button.setTypeface(button.getTypeface(), android.graphics.Typeface.BOLD);
        button.setAllCaps(false);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(dp(6));
        button.setBackground(bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(48)
        );
        params.bottomMargin = dp(14);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Builds an https app-host URL with mode and anm_app, keeping only the path of an internal
     * page. Example: a subdomain page /a.php?x=1 with mode dark becomes /a.php on APP_HOST with
     * mode=dark&anm_app=1, dropping the subdomain and the old query. A non-internal or pathless
     * page gives /index.php.
     */
    private String nativeModeUrl(String pageUrl, String mode) {
        try {
            String path = Uri.parse(pageUrl).getPath();
            String targetPath = path == null || path.trim().isEmpty() || !isInternalAppUrl(pageUrl) ? "/index.php" : path;
            return new Uri.Builder()
                    .scheme("https")
                    .authority(APP_HOST)
                    .path(targetPath)
                    .appendQueryParameter("mode", mode)
                    .appendQueryParameter("anm_app", "1")
                    .build()
                    .toString();
        } catch (Exception ignored) {
            return "https://tradesquare.example/index.php?mode=" + Uri.encode(mode) + "&anm_app=1";
        }
    }

    /**
     * Targets off the app host are ignored silently. When offline, the target is stored for
     * recovery instead of loaded.
     */
    void navigateFromNativeMenu(String target) {
        WebView webView = currentWebView();
        if (webView == null || target == null || !isInternalAppUrl(target)) return;
        if (!hasUsableNetwork()) {
            rememberFailedNavigation(target);
            showNativeLoading("Waiting for internet…");
            return;
        }
        webView.loadUrl(target);
    }

    /**
     * Full-screen layer that stops the dock's height above the bottom, so the dock stays visible
     * and tappable below it. Elevation 30 keeps it above the header (12), the dock (14) and the
     * pill (16).
     */
    private FrameLayout createNativeSidebar() {
        FrameLayout layer = new FrameLayout(this);
        FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP
        );
        layerParams.bottomMargin = dp(NATIVE_DOCK_HEIGHT_DP);
        layer.setLayoutParams(layerParams);
        layer.setElevation(dp(30));

        // Half-black overlay that starts fully transparent. Tapping it closes the sidebar.
        nativeSidebarOverlay = new View(this);
        nativeSidebarOverlay.setBackgroundColor(Color.argb(128, 0, 0, 0));
        nativeSidebarOverlay.setAlpha(0f);
        nativeSidebarOverlay.setOnClickListener(v -> hideNativeSidebar(true));
        layer.addView(nativeSidebarOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        nativeSidebarPanel = new LinearLayout(this);
        nativeSidebarPanel.setOrientation(LinearLayout.VERTICAL);
        nativeSidebarPanel.setBackgroundColor(nativePanelColor());
        nativeSidebarPanel.setLayoutParams(new FrameLayout.LayoutParams(
                dp(NATIVE_SIDEBAR_WIDTH_DP),
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START
        ));
        nativeSidebarPanel.setElevation(dp(32));

        LinearLayout panelHeader = new LinearLayout(this);
        panelHeader.setOrientation(LinearLayout.HORIZONTAL);
        panelHeader.setGravity(Gravity.CENTER_VERTICAL);
        panelHeader.setPadding(dp(15), 0, dp(8), 0);
        panelHeader.setBackgroundColor(nativePanelHeaderColor());
        panelHeader.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(NATIVE_HEADER_HEIGHT_DP)
        ));
        panelHeader.setElevation(dp(34));

        TextView panelTitle = new TextView(this);
        panelTitle.setText("TradeSquare");
        panelTitle.setTextColor(nativePrimaryTextColor());
        panelTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        panelTitle.setTypeface(panelTitle.getTypeface(), android.graphics.Typeface.BOLD);
        panelTitle.setGravity(Gravity.CENTER_VERTICAL);
        panelHeader.addView(panelTitle, new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
        ));

        TextView close = new TextView(this);
        close.setText("×");
        close.setTextColor(nativePrimaryTextColor());
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
        close.setGravity(Gravity.CENTER);
        close.setClickable(true);
        close.setOnClickListener(v -> hideNativeSidebar(true));
        panelHeader.addView(close, new LinearLayout.LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT));
        nativeSidebarPanel.addView(panelHeader);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        nativeSidebarLinks = new LinearLayout(this);
        nativeSidebarLinks.setOrientation(LinearLayout.VERTICAL);
        // The 100dp bottom padding lets the last links scroll clear of the screen edge.
        nativeSidebarLinks.setPadding(0, 0, 0, dp(100));
        scrollView.addView(nativeSidebarLinks, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        nativeSidebarPanel.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));

        // Starts off screen to the left by exactly its own width. showNativeSidebar slides it back
        // to 0.
        nativeSidebarPanel.setTranslationX(-dp(NATIVE_SIDEBAR_WIDTH_DP));
        layer.addView(nativeSidebarPanel);
        return layer;
    }

    /**
     * A null or blank text falls back to Loading…. The pill stays until hideNativeLoading, which
     * onPageFinished calls when an app-host or localhost page finishes normally.
     */
    void showNativeLoading(String text) {
        if (nativeLoadingPill == null) return;
        TextView label = nativeLoadingPill.findViewWithTag("anm-native-loading-label");
        if (label != null) {
            label.setText(text == null || text.trim().isEmpty() ? "Loading…" : text);
        }
        nativeLoadingPill.setVisibility(View.VISIBLE);
    }

    void hideNativeLoading() {
        if (nativeLoadingPill != null) {
            nativeLoadingPill.setVisibility(View.GONE);
        }
    }

    private void stopNativePullRefresh() {
        if (nativeSwipeRefresh != null && nativeSwipeRefresh.isRefreshing()) {
            nativeSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * The dock is first set from the current role, then set again by updateShellStateFromPage once
     * the page reports its auth state. Pages that are not on the app host get no script.
     */
    void syncNativeShellFromPage(WebView webView, String pageUrl) {
        updateNativeDockForPage(pageUrl);
        syncNativeSidebarFromPage(webView);

        if (webView == null || !isInternalAppUrl(pageUrl)) return;

        // Marks the document as running in the native shell, then returns the body's auth, staff
        // role, dashboard and profile data joined by ||. Example: with data-anm-auth set to Seller
        // and nothing else, the script returns seller||||||, which the callback receives as a
        // quoted JSON string.
        String script = "(function(){"
                + "window.__ANM_NATIVE_SHELL_V2__=true;"
                + "document.documentElement.classList.add('anm-native-app','anm-native-shell-v2');"
                + "var b=document.body;if(b)b.setAttribute('data-anm-app','native');"
                + "var auth=String((b&&b.dataset&&b.dataset.anmAuth)||'guest').toLowerCase();"
                + "var sr=String((b&&b.dataset&&b.dataset.anmStaffRole)||'').toLowerCase();"
                + "var sd=String((b&&b.dataset&&b.dataset.anmStaffDashboard)||'');"
                + "var sp=String((b&&b.dataset&&b.dataset.anmStaffProfile)||'');"
                + "return [auth,sr,sd,sp].join('||');"
                + "})();";

        webView.evaluateJavascript(script, shellState -> updateShellStateFromPage(pageUrl, shellState));
    }

    void syncNativeSidebarFromPage(WebView webView) {
        if (webView == null) return;

        // Collects the sidebar and staff-side links and skips those without text, without an href,
        // with href #, or with a javascript: target. Each remaining href is resolved against the
        // page, and both parts are URL-encoded, so : and | inside labels or links cannot break the
        // :: and || separators.
        String script = "(function(){"
                + "var links=document.querySelectorAll('#mobileSidebar .sidebar-links a,.staff-side a');"
                + "var out=[];"
                + "links.forEach(function(a){"
                + "var label=(a.textContent||'').replace(/\\s+/g,' ').trim();"
                + "var href=(a.getAttribute('href')||'').trim();"
                + "if(!label||!href||href==='#'||/^javascript:/i.test(href))return;"
                + "try{href=new URL(href,location.href).href;}catch(e){return;}"
                + "out.push(encodeURIComponent(label)+'::'+encodeURIComponent(href));"
                + "});"
                + "return out.join('||');"
                + "})();";

        webView.evaluateJavascript(script, menuResult -> {
            String decoded = decodeJavascriptString(menuResult);
            // An empty result, as from a page with no sidebar links, leaves the current menu
            // unchanged.
            if (decoded == null || decoded.trim().isEmpty()) return;

            String[] parts = decoded.split("\\|\\|");
            List<NativeMenuItem> parsed = new ArrayList<>();
            for (String part : parts) {
                String[] pair = part.split("::", 2);
                if (pair.length != 2) continue;

                String label = Uri.decode(pair[0]);
                String url = Uri.decode(pair[1]);
                // Only app-host links are kept, so the sidebar never navigates off the site.
                if (label == null || label.trim().isEmpty() || !isInternalAppUrl(url)) continue;
                parsed.add(new NativeMenuItem(label.trim(), url));
            }

            if (!parsed.isEmpty()) {
                nativeMenuItems.clear();
                nativeMenuItems.addAll(parsed);
                // A closed sidebar is rebuilt when it next opens, so only an open one is redrawn
                // now.
                if (nativeSidebarOpen) rebuildNativeSidebarLinks();
            }
        });
    }

    /**
     * Rebuilds the rows from nativeMenuItems with the current scheme colors. With no items yet it
     * shows a Loading… placeholder. Each row closes the sidebar and then navigates.
     */
    private void rebuildNativeSidebarLinks() {
        if (nativeSidebarLinks == null) return;
        nativeSidebarLinks.removeAllViews();

        if (nativeMenuItems.isEmpty()) {
            TextView loading = new TextView(this);
            loading.setText("Loading…");
            loading.setTextColor(nativePrimaryTextColor());
            loading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            loading.setPadding(dp(18), dp(18), dp(18), dp(18));
            nativeSidebarLinks.addView(loading);
            return;
        }

        for (NativeMenuItem item : nativeMenuItems) {
            TextView row = new TextView(this);
            row.setText(item.label);
            row.setTextColor(nativePrimaryTextColor());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(18), dp(14), dp(18), dp(14));
            row.setMinHeight(dp(48));
            row.setClickable(true);
            row.setFocusable(true);
            row.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(Color.argb(75, 55, 65, 81)),
                    null,
                    null
            ));
            row.setOnClickListener(v -> {
                hideNativeSidebar(true);
                navigateFromNativeMenu(item.url);
            });
            nativeSidebarLinks.addView(row);

            View divider = new View(this);
            divider.setBackgroundColor(Color.argb(20, 255, 255, 255));
            nativeSidebarLinks.addView(divider, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(1)
            ));
        }
    }

    /**
     * bringToFront lifts the layer above siblings added after it. The overlay fades in over 180 ms
     * while the panel slides in over 260 ms.
     */
    void showNativeSidebar() {
        if (nativeSidebarLayer == null || nativeSidebarPanel == null) return;
        rebuildNativeSidebarLinks();
        nativeSidebarLayer.setVisibility(View.VISIBLE);
        nativeSidebarLayer.bringToFront();
        nativeSidebarLayer.setElevation(dp(30));
        nativeSidebarPanel.setElevation(dp(32));
        nativeSidebarOpen = true;
        nativeSidebarOverlay.animate().alpha(1f).setDuration(180).start();
        nativeSidebarPanel.animate().translationX(0f).setDuration(260).start();
    }

    /**
     * With animated false the sidebar snaps closed and the layer hides at once. With animated true
     * the layer hides only when the slide-out ends.
     */
    void hideNativeSidebar(boolean animated) {
        if (nativeSidebarLayer == null || nativeSidebarPanel == null) return;
        nativeSidebarOpen = false;
        if (!animated) {
            nativeSidebarOverlay.setAlpha(0f);
            nativeSidebarPanel.setTranslationX(-dp(NATIVE_SIDEBAR_WIDTH_DP));
            nativeSidebarLayer.setVisibility(View.GONE);
            return;
        }

        nativeSidebarOverlay.animate().alpha(0f).setDuration(180).start();
        nativeSidebarPanel.animate()
                .translationX(-dp(NATIVE_SIDEBAR_WIDTH_DP))
                .setDuration(260)
                .withEndAction(() -> nativeSidebarLayer.setVisibility(View.GONE))
                .start();
    }

    /**
     * The header shows on app-host pages only, and the margins follow so the page is not covered.
     */
    void updateNativeHeaderForPage(String pageUrl) {
        if (nativeHeader == null) return;
        boolean showHeader = isInternalAppUrl(pageUrl);
        nativeHeader.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        refreshWebViewShellMargins();
    }

    /**
     * shouldShowNativeDock runs first because on staff login pages it resets the staff fields, and
     * the dock content then reflects that reset.
     */
    void updateNativeDockForPage(String pageUrl) {
        nativeDockAllowedForPage = shouldShowNativeDock(pageUrl);
        refreshNativeDockVisibility();
        updateNativeDockContent(pageUrl);
    }

    /**
     * Sets the labels by role, then highlights the button that matches the lower-cased page path.
     * Example: a seller on /seller_dashboard.php lights Business Center, and a buyer on
     * /buyer_profile.php lights Dashboard. A null or unparsable URL leaves the path empty and
     * nothing lit.
     */
    private void updateNativeDockContent(String pageUrl) {
        if (nativeNavHome == null || nativeNavMiddle == null || nativeNavAccount == null) return;

        setNativeNavItemText(nativeNavHome, "⌂", "Home");
        if (nativeStaffMode) {
            setNativeNavItemText(nativeNavMiddle, "▦", "Dashboard");
            setNativeNavItemText(nativeNavAccount, "👤", "Profile");
        } else if ("seller".equals(nativeAuthRole)) {
            setNativeNavItemText(nativeNavMiddle, "💬", "Chats");
            setNativeNavItemText(nativeNavAccount, "🏪", "Business Center");
        } else if ("buyer".equals(nativeAuthRole)) {
            setNativeNavItemText(nativeNavMiddle, "💬", "Chats");
            setNativeNavItemText(nativeNavAccount, "▦", "Dashboard");
        } else {
            setNativeNavItemText(nativeNavMiddle, "📝", "Register");
            setNativeNavItemText(nativeNavAccount, "🔐", "Log In");
        }

        String path = "";
        try {
            Uri uri = Uri.parse(pageUrl);
            if (uri.getPath() != null) {
                path = uri.getPath().toLowerCase(Locale.ROOT);
            }
        } catch (Exception ignored) {
        }

        // For every role, home is the site root or any path ending in /index.php.
        boolean home = "/".equals(path) || path.endsWith("/index.php");

        // Staff highlighting compares whole paths with the stored dashboard and profile paths. An
        // empty stored path never matches.
        if (nativeStaffMode) {
            String dashboardPath = pathFromInternalUrl(nativeStaffDashboard);
            String profilePath = pathFromInternalUrl(nativeStaffProfile);
            setNativeNavItemActive(nativeNavHome, home);
            setNativeNavItemActive(nativeNavMiddle, !dashboardPath.isEmpty() && path.equals(dashboardPath));
            setNativeNavItemActive(nativeNavAccount, !profilePath.isEmpty() && path.equals(profilePath));
            return;
        }

        boolean chats = path.contains("buyer_chats")
                || path.contains("seller_chats")
                || path.contains("chat_view")
                || path.contains("webchat");

        boolean seller = path.contains("seller_dashboard")
                || path.contains("profile")
                || path.contains("shop_settings")
                || path.contains("verification")
                || path.contains("transaction")
                || path.contains("my_products")
                || path.contains("product_upload");

        boolean buyer = path.contains("buyer_dashboard")
                || path.contains("buyer_profile")
                || path.contains("buyer_reviews")
                || path.contains("buyer_favourite")
                || path.contains("buyer_saved")
                || path.contains("buyerfavorites");

        setNativeNavItemActive(nativeNavHome, home);
        setNativeNavItemActive(nativeNavMiddle, ("seller".equals(nativeAuthRole) || "buyer".equals(nativeAuthRole)) && chats);
        setNativeNavItemActive(nativeNavAccount, ("seller".equals(nativeAuthRole) && seller) || ("buyer".equals(nativeAuthRole) && buyer));
    }

    /**
     * The dock hides while the keyboard is up, even on pages that allow it, and the margins
     * follow.
     */
    private void refreshNativeDockVisibility() {
        if (nativeDock == null) return;
        boolean visible = nativeDockAllowedForPage && !nativeKeyboardVisible;
        nativeDock.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshWebViewShellMargins();
    }

    /**
     * When refresh is turned off mid-gesture, the spinner is stopped so it does not stay on
     * screen.
     */
    private void refreshNativePullRefreshEnabled() {
        if (nativeSwipeRefresh == null) return;
        boolean enableRefresh = nativePullRefreshAllowedForPage && !nativeKeyboardVisible;
        nativeSwipeRefresh.setEnabled(enableRefresh);
        if (!enableRefresh) {
            stopNativePullRefresh();
        }
    }

    /**
     * Reapplies the dock's active and idle colors for the current scheme by redoing its content
     * for the current URL.
     */
    private void refreshNativeNavColors() {
        if (nativeNavHome == null || nativeNavMiddle == null || nativeNavAccount == null) return;
        String currentUrl = currentWebView() != null ? currentWebView().getUrl() : null;
        updateNativeDockContent(currentUrl);
    }

    /**
     * Relies on the child order set in createNativeNavItem. An item with fewer than two children
     * is left alone.
     */
    private void setNativeNavItemText(LinearLayout item, String iconText, String labelText) {
        if (item == null || item.getChildCount() < 2) return;
        View icon = item.getChildAt(0);
        View label = item.getChildAt(1);
        if (icon instanceof TextView) {
            ((TextView) icon).setText(iconText);
        }
        if (label instanceof TextView) {
            ((TextView) label).setText(labelText);
        }
        item.setContentDescription(labelText);
    }

    /**
     * Each call builds a new rounded drawable: green with white text when active, transparent with
     * the secondary text color otherwise.
     */
    private void setNativeNavItemActive(LinearLayout item, boolean active) {
        if (item == null) return;

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(12));
        background.setColor(active ? Color.rgb(11, 107, 79) : Color.TRANSPARENT);
        item.setBackground(background);

        int color = active ? Color.WHITE : nativeSecondaryTextColor();
        for (int index = 0; index < item.getChildCount(); index++) {
            View child = item.getChildAt(index);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Gives the WebView, or its refresh wrapper when present, top and bottom margins equal to the
     * visible header and dock heights. It also moves the pill 10dp under the header. Example:
     * header shown and dock hidden give margins of 60dp and 0, with the pill 70dp from the top.
     */
    private void refreshWebViewShellMargins() {
        View target = currentWebView();
        if (target == null) return;
        if (nativeSwipeRefresh != null) {
            target = nativeSwipeRefresh;
        }

        ViewGroup.LayoutParams rawParams = target.getLayoutParams();
        if (!(rawParams instanceof ViewGroup.MarginLayoutParams)) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rawParams;
        int top = nativeHeader != null && nativeHeader.getVisibility() == View.VISIBLE
                ? dp(NATIVE_HEADER_HEIGHT_DP)
                : 0;
        int bottom = nativeDock != null && nativeDock.getVisibility() == View.VISIBLE
                ? dp(NATIVE_DOCK_HEIGHT_DP)
                : 0;

        // The params are re-applied only when they change, because setLayoutParams triggers a new
        // layout pass.
        if (params.topMargin != top || params.bottomMargin != bottom) {
            params.topMargin = top;
            params.bottomMargin = bottom;
            target.setLayoutParams(params);
        }

        if (nativeLoadingPill != null) {
            ViewGroup.LayoutParams loadingRaw = nativeLoadingPill.getLayoutParams();
            if (loadingRaw instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams loadingParams = (FrameLayout.LayoutParams) loadingRaw;
                loadingParams.topMargin = top + dp(10);
                nativeLoadingPill.setLayoutParams(loadingParams);
            }
        }
    }

    /**
     * No dock off the app host or on payment return pages. Staff portal pages show it only in
     * staff mode, and a parse failure hides it.
     */
    private boolean shouldShowNativeDock(String pageUrl) {
        if (!isInternalAppUrl(pageUrl)) return false;

        try {
            Uri uri = Uri.parse(pageUrl);
            String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
            if (path.contains("app_paystack_return") || path.contains("paystack_callback")) return false;

            // Staff login pages end the staff context.
            if (path.contains("staff_login") || path.contains("staff_forgot_password")) {
                nativeStaffMode = false;
                nativeStaffRole = "";
                nativeStaffDashboard = "";
                nativeStaffProfile = "";
                nativeAuthRole = "guest";
                return true;
            }

            // Staff login pages were handled above. Any other staff portal page shows the dock
            // only when the page has already reported a staff session.
            if (isStaffPortalPath(path)) return nativeStaffMode;
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Matches staff directories anywhere in the path and three staff pages by their ending,
     * ignoring case.
     */
    private boolean isStaffPortalPath(String path) {
        if (path == null) return false;
        String lowerPath = path.toLowerCase(Locale.ROOT);
        return lowerPath.contains("/admin_staff/")
                || lowerPath.contains("/customer_care/")
                || lowerPath.contains("/market_ambassador/")
                || lowerPath.endsWith("/staff_profile.php")
                || lowerPath.endsWith("/staff_complaint.php")
                || lowerPath.endsWith("/staff_earnings.php");
    }

    /**
     * Lower-cased path of a URL, with no host check, or empty for blank or unparsable input, so
     * any comparison against it fails.
     */
    private String pathFromInternalUrl(String value) {
        if (value == null || value.trim().isEmpty()) return "";
        try {
            String path = Uri.parse(value).getPath();
            return path == null ? "" : path.toLowerCase(Locale.ROOT);
        } catch (Exception ignored) {
            return "";
        }
    }

    private void updateNativePullRefreshForPage(String pageUrl) {
        nativePullRefreshAllowedForPage = isInternalAppUrl(pageUrl) && !isPullRefreshExcludedPage(pageUrl);
        refreshNativePullRefreshEnabled();
    }

    /**
     * Null counts as excluded, so refresh stays off before the first page. A parse failure also
     * counts as excluded.
     */
    private boolean isPullRefreshExcludedPage(String pageUrl) {
        if (pageUrl == null) {
            return true;
        }

        try {
            Uri uri = Uri.parse(pageUrl);
            String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);

            // Chat pages and payment return pages have no pull-to-refresh.
            return path.endsWith("/webchat.php")
                    || path.contains("seller_chat_view")
                    || path.contains("buyer_chat_view")
                    || path.contains("chat_view.php")
                    || path.contains("app_paystack_return")
                    || path.contains("paystack_callback");
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * The conditions are checked again because they may have changed since the gesture began. When
     * offline, the current page is stored for recovery and the spinner stopped, instead of
     * reloading into an error page.
     */
    private void onPullRefresh(WebView webView) {
        if (!nativePullRefreshAllowedForPage || nativeKeyboardVisible) {
            stopNativePullRefresh();
            return;
        }

        String currentUrl = webView.getUrl();
        if (currentUrl == null || !isInternalAppUrl(currentUrl)) {
            stopNativePullRefresh();
            return;
        }

        if (!hasUsableNetwork()) {
            rememberFailedNavigation(currentUrl);
            stopNativePullRefresh();
            showNativeLoading("Waiting for internet…");
            return;
        }

        showNativeLoading("Refreshing…");
        webView.reload();
    }

    /**
     * Any one sign marks an APK: its MIME type, a URL path ending in .apk before any query or
     * fragment, or the file name. Example: /app.apk?v=3 matches, but /app.apk.html does not.
     */
    private boolean isApkDownload(String url, String mimeType, String fileName) {
        String safeUrl = url == null ? "" : url.toLowerCase(Locale.ROOT);
        String safeMime = mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT);
        String safeName = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        return safeMime.contains(APK_MIME_TYPE)
                || safeUrl.matches(".*\\.apk(?:[?#].*)?$")
                || safeName.endsWith(".apk");
    }

    /**
     * The flag keeps a second call from registering the same receiver twice.
     * ContextCompat.registerReceiver carries the export flag that newer Android versions demand
     * for receivers registered at run time.
     */
    private void registerDownloadCompletionReceiver() {
        if (downloadReceiverRegistered) return;

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        ContextCompat.registerReceiver(this, downloadCompleteReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        downloadReceiverRegistered = true;
    }

    private void unregisterDownloadCompletionReceiver() {
        if (!downloadReceiverRegistered) return;
        try {
            unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception ignored) {
        }
        downloadReceiverRegistered = false;
    }

    /**
     * getUriForDownloadedFile gives null when the download did not succeed; the user is then
     * pointed to the Downloads app.
     */
    private void promptInstallDownloadedApk(long downloadId) {
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) return;

        Uri fileUri = manager.getUriForDownloadedFile(downloadId);
        if (fileUri == null) {
            Toast.makeText(
                    this,
                    "The update downloaded, but Android could not open the installer. Open Downloads and tap the APK.",
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // Stored before trying, so that if install permission is missing, onResume can retry with
        // the same file.
        pendingApkInstallUri = fileUri;
        tryInstallPendingApk();
    }

    private void tryInstallPendingApk() {
        Uri fileUri = pendingApkInstallUri;
        if (fileUri == null) return;

        // From Android O on, the user must allow this app to install packages. The URI stays
        // pending, and onResume calls this method again once the user has allowed it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !getPackageManager().canRequestPackageInstalls()) {
            // Opens this app's page in the unknown-sources settings. The user comes back through
            // onResume, which retries.
            try {
                Intent permissionIntent = new Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())
                );
                startActivity(permissionIntent);
                Toast.makeText(
                        this,
                        "Allow TradeSquare to install app updates, then return here.",
                        Toast.LENGTH_LONG
                ).show();
            } catch (Exception e) {
                Toast.makeText(
                        this,
                        "Please allow app installation from TradeSquare in Android settings.",
                        Toast.LENGTH_LONG
                ).show();
            }
            return;
        }

        // ACTION_INSTALL_PACKAGE with a read grant for the content URI lets the installer read the
        // file that DownloadManager owns.
        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        installIntent.setDataAndType(fileUri, APK_MIME_TYPE);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        installIntent.putExtra(Intent.EXTRA_RETURN_RESULT, false);

        try {
            // The pending URI is dropped only after the installer starts. If starting fails it
            // stays, so the next onResume tries again.
            startActivity(installIntent);
            pendingApkInstallUri = null;
        } catch (Exception e) {
            Toast.makeText(
                    this,
                    "The update downloaded. Open Downloads and tap the TradeSquare APK to install it.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * When offline, nothing is checked and the stamp is unchanged. Otherwise the stamp is written
     * before the fetch, so a failed fetch still waits the full interval. Example: a last check 2
     * hours ago gives 7,200,000 ms, under 21,600,000, so a non-forced check is skipped.
     */
    void checkForAppUpdate(boolean force) {
        if (!hasUsableNetwork()) return;

        SharedPreferences preferences = getSharedPreferences(UPDATE_PREFS, MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long lastCheckedAt = preferences.getLong(UPDATE_LAST_CHECK_KEY, 0L);
        if (!force && now - lastCheckedAt < UPDATE_CHECK_INTERVAL_MS) return;

        preferences.edit().putLong(UPDATE_LAST_CHECK_KEY, now).apply();
        backgroundExecutor.execute(this::fetchLatestUpdateMetadata);
    }

    /**
     * Runs on the background executor. Any reply other than 200 ends the check silently, including
     * redirects, since they are not followed. Parse errors and timeouts after 8 s end it the same
     * way.
     */
    private void fetchLatestUpdateMetadata() {
        HttpURLConnection connection = null;

        try {
            URL endpoint = new URL(UPDATE_METADATA_URL);
            connection = (HttpURLConnection) endpoint.openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", NATIVE_SHELL_UA);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;

            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)
            )) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without newlines, which JSON parsing does not need.
                    body.append(line);
                }
            }

            JSONObject metadata = new JSONObject(body.toString());
            // A missing or non-numeric version_code reads as 0, which is never newer than the
            // installed app.
            int latestVersionCode = metadata.optInt("version_code", 0);
            if (latestVersionCode <= getCurrentVersionCode()) return;

            String latestVersionName = metadata.optString("version_name", String.valueOf(latestVersionCode));
            String apkUrl = metadata.optString("apk_url", "").trim();
            String message = metadata.optString("message", "A newer version of TradeSquare is available.").trim();
            boolean mandatory = metadata.optBoolean("mandatory", false);

            // The APK must come from the app host. An empty or foreign apk_url shows no dialog.
            if (apkUrl.isEmpty() || !isInternalAppUrl(apkUrl)) return;

            // The dialog is built on the main thread, which AlertDialog needs.
            handler.post(() -> showAppUpdateDialog(latestVersionName, message, apkUrl, mandatory));
        } catch (Exception ignored) {
            // Update check failures are ignored.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Skipped when the activity is going away. A mandatory update has no Later button and cannot
     * be cancelled by back or an outside tap, though pressing Download still closes the dialog as
     * usual.
     */
    void showAppUpdateDialog(String latestVersionName, String message, String apkUrl, boolean mandatory) {
        if (isFinishing() || isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("TradeSquare " + latestVersionName + " is available");
        builder.setMessage(message + "\n\nCurrent version: " + getCurrentVersionName());
        // Passes the APK MIME type with an empty content disposition, so enqueueDownload treats
        // the file as an APK and tracks its id for the installer.
        builder.setPositiveButton("Download Update", (dialog, which) ->
                enqueueDownload(apkUrl, NATIVE_SHELL_UA, "", APK_MIME_TYPE));
        if (!mandatory) {
            builder.setNegativeButton("Later", null);
        }
        builder.setCancelable(!mandatory);
        builder.show();
    }


    /**
     * Appends NATIVE_SHELL_UA to the WebView user agent once. The contains check keeps a recreated
     * activity from appending it again.
     */
    private void configureNativeIdentity() {
        WebView webView = currentWebView();
        if (webView == null) return;

        WebSettings settings = webView.getSettings();
        String currentUserAgent = settings.getUserAgentString();
        if (currentUserAgent == null || !currentUserAgent.contains(NATIVE_SHELL_UA)) {
            settings.setUserAgentString(((currentUserAgent == null ? "" : currentUserAgent.trim()) + " " + NATIVE_SHELL_UA).trim());
        }
    }

    /**
     * A callback that is always enabled takes over back handling from the system for this
     * activity.
     */
    private void configureNativeBackNavigation() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleNativeBackPress();
            }
        });
    }

    /**
     * Back closes the native sidebar first. Otherwise the page gets the chance to close its own
     * overlays, and its answer decides what happens next.
     */
    private void handleNativeBackPress() {
        if (nativeSidebarOpen) {
            hideNativeSidebar(true);
            return;
        }

        WebView webView = currentWebView();
        if (webView == null) {
            moveTaskToBack(true);
            return;
        }

        // Lets the page close its own sidebar, popups, dialogs or keyboard focus first; returns true if it did.
        String script = "(function(){"
                + "var s=document.getElementById('mobileSidebar');"
                + "if(s&&s.classList.contains('open')){var sc=document.getElementById('closeSidebar');if(sc)sc.click();return true;}"
                + "var m=document.getElementById('anmSellerRealtimeGlobal');"
                + "if(m){var p=m.querySelector('[data-rt-popup]');if(p&&!p.hidden){var pc=m.querySelector('[data-rt-popup-close]');if(pc)pc.click();return true;}"
                + "var t=m.querySelector('[data-rt-tray]');if(t&&!t.hidden){var tc=m.querySelector('[data-rt-close]');if(tc)tc.click();return true;}}"
                + "var d=document.querySelector(\"#cookieConsent[aria-hidden='false'],.deletion-overlay,[role='dialog'].is-visible,[role='dialog'].show,.anm-media-editor-modal.is-open\");"
                + "if(d){var c=d.querySelector(\"[data-close],[data-anm-launch-close],.close,.anm-media-editor-modal__close,.btn-primary\");if(c){c.click();return true;}}"
                + "var a=document.activeElement;if(a&&/^(INPUT|TEXTAREA|SELECT)$/.test(a.tagName)){a.blur();return true;}"
                + "return false;"
                + "})();";

        // evaluateJavascript returns the script's boolean as the JSON text true or false. That
        // answer goes to the ValueReceiver built with this activity and WebView.
        webView.evaluateJavascript(script, new ValueReceiver(this, webView, 1));
    }

    /**
     * The page may already have handled back. On the home page, back asks to exit even if there is
     * history. Elsewhere it goes back in history, and with no history it asks to exit.
     */
    static void handleBackResult(WebView webView, MainActivity activity, String handled) {
        if ("true".equals(handled)) {
            return;
        }
        if (activity.isWebsiteHomeUrl(webView.getUrl())) {
            activity.confirmNativeExit();
            return;
        }
        if (webView.canGoBack()) {
            // As in shouldOverrideUrlLoading, the bridges follow the target before it loads.
            WebBackForwardList history = webView.copyBackForwardList();
            // History index current minus one is the entry goBack will show, so its URL decides
            // whether the interfaces stay attached.
            activity.updateTrustedJavaScriptBridgesForUrl(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            webView.goBack();
            return;
        }
        activity.confirmNativeExit();
    }

    /**
     * Two back presses within 1800 ms leave the app. Example: a second press 1.2 s after the first
     * sends the task to the background; after 2 s the hint shows again and a new window starts.
     * The activity is not finished, only moved back.
     */
    private void confirmNativeExit() {
        long now = System.currentTimeMillis();
        if (now - lastNativeBackPressAt < 1800L) {
            moveTaskToBack(true);
            return;
        }

        lastNativeBackPressAt = now;
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
    }

    /**
     * Home means an app-host page whose path is empty, / or /index.php, in any case.
     */
    private boolean isWebsiteHomeUrl(String value) {
        if (value == null || !isInternalAppUrl(value)) return false;
        try {
            String path = Uri.parse(value).getPath();
            return path == null || path.trim().isEmpty() || "/".equals(path) || "/index.php".equalsIgnoreCase(path);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reads night mode from the current configuration, so it follows the system setting chosen in
     * onCreate.
     */
    private boolean isNativeDarkMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Each color helper picks its dark or light value at call time. Views keep the color they got
     * until applyNativeColorScheme sets them again.
     */
    private int nativeSurfaceColor() {
        return isNativeDarkMode() ? Color.rgb(7, 21, 34) : Color.rgb(248, 250, 249);
    }

    private int nativePanelColor() {
        return isNativeDarkMode() ? Color.rgb(31, 41, 55) : Color.rgb(255, 255, 255);
    }

    private int nativePanelHeaderColor() {
        return isNativeDarkMode() ? Color.rgb(17, 24, 39) : Color.rgb(232, 246, 239);
    }

    private int nativePrimaryTextColor() {
        return isNativeDarkMode() ? Color.rgb(248, 250, 252) : Color.rgb(17, 36, 29);
    }

    private int nativeSecondaryTextColor() {
        return isNativeDarkMode() ? Color.rgb(184, 200, 213) : Color.rgb(78, 98, 89);
    }

    /**
     * Converts dp to pixels for the current density and rounds the result. Example: 60dp at
     * density 2.75 gives 165 px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics()
        ));
    }

    /**
     * Null until Capacitor's bridge and its WebView exist.
     */
    WebView currentWebView() {
        if (getBridge() == null || getBridge().getWebView() == null) {
            return null;
        }
        return getBridge().getWebView();
    }

    /**
     * A null URL means no page has loaded yet, so the interfaces are attached for the first page.
     * Later pages switch them through updateTrustedJavaScriptBridgesForUrl.
     */
    private void configureTrustedJavaScriptBridges() {
        WebView webView = currentWebView();
        if (webView == null) return;

        String currentUrl = webView.getUrl();
        if (currentUrl == null || isInternalAppUrl(currentUrl) || isLocalShellUrl(currentUrl)) {
            attachTrustedJavaScriptBridges();
        }
    }

    private void updateTrustedJavaScriptBridgesForUrl(String pageUrl) {
        if (isInternalAppUrl(pageUrl) || isLocalShellUrl(pageUrl)) {
            attachTrustedJavaScriptBridges();
        } else {
            detachTrustedJavaScriptBridges();
        }
    }

    /**
     * Adds all four interfaces together and marks them attached. A second call does nothing.
     */
    private void attachTrustedJavaScriptBridges() {
        if (trustedCustomBridgesAttached) return;
        configureNativeDownloadBridge();
        configureNativePaystackBridge();
        configureNativeGoogleAuthBridge();
        configureNativeShareBridge();
        trustedCustomBridgesAttached = true;
    }

    /**
     * Removes the four interface names. With no WebView the flag stays set.
     */
    private void detachTrustedJavaScriptBridges() {
        if (!trustedCustomBridgesAttached) return;

        WebView webView = currentWebView();
        if (webView != null) {
            try {
                webView.removeJavascriptInterface("ANMDownloadNative");
                webView.removeJavascriptInterface("ANMNative");
                webView.removeJavascriptInterface("ANMShareNative");
                webView.removeJavascriptInterface("ANMGoogleAuth");
            } catch (Exception ignored) {
            }
            trustedCustomBridgesAttached = false;
        }
    }

    /**
     * Each configure method reuses one bridge instance and registers it under the name the page
     * scripts look for.
     */
    private void configureNativeDownloadBridge() {
        WebView webView = currentWebView();
        if (webView == null) return;

        if (nativeDownloadBridge == null) {
            nativeDownloadBridge = new NativeDownloadBridge();
        }
        webView.addJavascriptInterface(nativeDownloadBridge, "ANMDownloadNative");
    }

    private void configureNativePaystackBridge() {
        WebView webView = currentWebView();
        if (webView == null) return;

        if (anmPaystackBridge == null) {
            anmPaystackBridge = new ANMPaystackBridge(this, webView);
        }
        webView.addJavascriptInterface(anmPaystackBridge, "ANMNative");
    }

    private void configureNativeGoogleAuthBridge() {
        WebView webView = currentWebView();
        if (webView == null) return;

        if (anmGoogleAuthBridge == null) {
            anmGoogleAuthBridge = new GoogleSignInBridge(this, webView);
        }
        webView.addJavascriptInterface(anmGoogleAuthBridge, "ANMGoogleAuth");
    }

    private void configureNativeShareBridge() {
        WebView webView = currentWebView();
        if (webView == null) return;

        if (nativeShareBridge == null) {
            nativeShareBridge = new NativeShareBridge();
        }
        webView.addJavascriptInterface(nativeShareBridge, "ANMShareNative");
    }

    /**
     * Turns on JavaScript, DOM storage, geolocation and autoplay without a user gesture. Safe
     * Browsing is turned on where Android 8 or newer supports the setting.
     */
    private void configureWebSettings() {
        WebView webView = currentWebView();
        if (webView == null) return;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }
    }

    private void configureWebViewClient() {
        if (getBridge() == null || getBridge().getWebView() == null) return;

        // Capacitor's BridgeWebViewClient with the app's navigation, recovery and shell updates on top.
        getBridge().setWebViewClient(new BridgeWebViewClient(getBridge()) {
            // Checks run in this order: external schemes go to other apps; an app-host main-frame
            // load while offline is cancelled and stored; main-frame pages on other hosts open
            // outside; everything else goes to Capacitor.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (uri == null) {
                    return false;
                }

                String scheme = uri.getScheme();
                if (isExternalIntentScheme(scheme)) {
                    // Returns true if an app took the link, and false to let the WebView try it.
                    return openExternalIntent(uri);
                }

                String targetUrl = uri.toString();

                if (request.isForMainFrame() && isInternalAppUrl(targetUrl) && !hasUsableNetwork()) {
                    rememberFailedNavigation(targetUrl);
                    showNativeLoading("Waiting for internet…");
                    return true;
                }

                if (request.isForMainFrame() && isExternalHttpUrl(MainActivity.this, targetUrl)) {
                    // The WebView load is cancelled even when no outside app opened the page.
                    openExternalIntent(uri);
                    return true;
                }

                boolean handled = super.shouldOverrideUrlLoading(view, request);
                // The next page's scripts see only the interfaces present when it starts loading,
                // so the bridges follow the target here; onPageFinished would be a page too late.
                if (!handled && request.isForMainFrame()) {
                    // Only loads the WebView will go on with switch the interfaces, and subframe
                    // loads never do.
                    updateTrustedJavaScriptBridgesForUrl(targetUrl);
                }
                return handled;
            }

            // The interfaces are switched before the Google and share scripts run, since those
            // scripts check for the interfaces. Recovery bookkeeping runs last.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateDeliverySecureScreen(url);
                updateTrustedJavaScriptBridgesForUrl(url);
                updateNativeHeaderForPage(url);
                updateNativePullRefreshForPage(url);
                updateNativeDockForPage(url);
                syncNativeShellFromPage(view, url);
                installNativeGoogleJavascript(view);
                installNativeShareJavascript(view);
                registerPushTokenForCurrentSession(view, url);
                updateActivePushConversation(url);
                stopNativePullRefresh();

                // A page restored after a failure keeps the failure pill and does not move
                // lastStableUrl. The flag covers that one page load.
                if (restoringStablePage) {
                    restoringStablePage = false;
                } else if (url != null && (isLocalShellUrl(url) || isInternalAppUrl(url))) {
                    lastStableUrl = url;
                    // A resumed load, or any load of the failed URL, ends the recovery state.
                    if (resumingFailedNavigation || sameUrl(url, failedNavigationUrl)) {
                        clearPendingMainRecoveryUrl(MainActivity.this);
                    }
                    // External pages do not hide the pill here.
                    hideNativeLoading();
                }

                // Runs after lastStableUrl is updated, so if the deferred link then fails, this
                // page is the one put back.
                releasePendingColdStartAppLink(view, url);
            }

            // Only a 408 on the main frame keeps the last stable page. Other statuses and all
            // subresource errors go to Capacitor's handling.
            @Override
            public void onReceivedHttpError(WebView view,
                                            WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                Uri uri = request.getUrl();
                String failedUrl = uri == null ? null : uri.toString();

                if (request.isForMainFrame() && shouldPreservePageForHttpFailure(errorResponse.getStatusCode())) {
                    preserveStablePageAfterFailure(view, failedUrl);
                    return;
                }

                super.onReceivedHttpError(view, request, errorResponse);
            }

            // The four network error codes on the main frame restore the last stable page. Any
            // other error, such as a bad certificate, is passed to Capacitor.
            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceError error) {
                if (request.isForMainFrame() && shouldPreservePageForNetworkFailure(error.getErrorCode())) {
                    Uri uri = request.getUrl();
                    String failedUrl = uri == null ? view.getUrl() : uri.toString();
                    preserveStablePageAfterFailure(view, failedUrl);
                    return;
                }

                super.onReceivedError(view, request, error);
            }
        });
    }

    private void installNativeGoogleJavascript(WebView webView) {
        if (webView == null) return;

        // Runs only when the ANMGoogleAuth interface is present. It replaces each sign-in block's
        // button with a native one that calls ANMGoogleAuth.signIn with role, csrf, nonce and
        // endpoint. It also defines page functions that show errors and post a credential to the
        // endpoint, following the returned redirect or reloading 1.6 s after a failure. A
        // MutationObserver and retries at 0, 250, 750 and 1500 ms mount buttons added later.
        String js = "(function(){"
            + "if(!window.ANMGoogleAuth||typeof window.ANMGoogleAuth.signIn!=='function')return;"
            + "window.__anmNativeGoogleError=function(message){document.querySelectorAll('[data-anm-google-gis]').forEach(function(root){var box=root.querySelector('[data-google-error]');if(box){box.hidden=false;box.textContent=String(message||'Google sign-in failed.');}});};"
            + "window.__anmNativeGoogleCredential=async function(credential,role,csrf,endpoint){"
            + "var root=document.querySelector('[data-anm-google-gis][data-role=\"'+role+'\"]')||document.querySelector('[data-anm-google-gis]');"
            + "var box=root&&root.querySelector('[data-google-error]');"
            + "try{if(box){box.hidden=true;box.textContent='';}"
            + "var body=new URLSearchParams();body.set('credential',String(credential||''));body.set('role',String(role||''));body.set('csrf_token',String(csrf||''));"
            + "var res=await fetch(String(endpoint||'/google_gis_auth.php'),{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/x-www-form-urlencoded;charset=UTF-8','Accept':'application/json'},body:body.toString()});"
            + "var data=await res.json();if(!res.ok||!data||!data.ok)throw new Error((data&&data.message)||'Google sign-in failed.');"
            + "if(!data.redirect)throw new Error('Google sign-in completed without a destination.');location.assign(data.redirect);"
            + "}catch(e){if(box){box.hidden=false;box.textContent=String((e&&e.message)||'Google sign-in failed.');}setTimeout(function(){location.reload();},1600);}"
            + "};"
            + "function mount(root){if(!root)return;var role=String(root.dataset.role||'');var csrf=String(root.dataset.csrf||'');var nonce=String(root.dataset.nonce||'');var endpoint=String(root.dataset.endpoint||'/google_gis_auth.php');var holder=root.querySelector('[data-google-button]');if(!holder)return;var existing=holder.querySelector('.anm-native-google-button');if(existing){holder.dataset.anmNativeGoogle='1';return;}holder.dataset.anmNativeGoogle='1';holder.innerHTML='';var btn=document.createElement('button');btn.type='button';btn.className='anm-native-google-button';btn.setAttribute('aria-label','Continue with Google');btn.innerHTML='<span class=\"anm-native-google-g\">G</span><span>Continue with Google</span>';btn.onclick=function(){var box=root.querySelector('[data-google-error]');if(box){box.hidden=true;box.textContent='';}window.ANMGoogleAuth.signIn(role,csrf,nonce,endpoint);};holder.appendChild(btn);}"
            + "if(!document.getElementById('anm-native-google-style')){var style=document.createElement('style');style.id='anm-native-google-style';style.textContent='html.anm-native-app .anm-native-google-button{width:min(400px,100%);min-height:48px;padding:0 16px;border:1px solid rgba(148,163,184,.38);border-radius:12px;background:#fff;color:#1f2937;display:flex;align-items:center;justify-content:center;gap:12px;font:700 15px system-ui,-apple-system,sans-serif;box-shadow:0 4px 14px rgba(15,23,42,.08);cursor:pointer}'+'html.anm-native-app .anm-native-google-g{display:grid;place-items:center;width:24px;height:24px;border:1px solid #d6dae0;border-radius:50%;font-weight:900;color:#4285f4;background:#fff}'+'@media(prefers-color-scheme:dark){html.anm-native-app .anm-native-google-button{background:#f8fafc;color:#111827;border-color:#475569}}';document.head.appendChild(style);}"
            + "document.querySelectorAll('[data-anm-google-gis]').forEach(mount);"
            + "var observer=new MutationObserver(function(){document.querySelectorAll('[data-anm-google-gis]').forEach(function(root){var holder=root.querySelector('[data-google-button]');if(holder&&!holder.querySelector('.anm-native-google-button'))mount(root);});});"
            + "observer.observe(document.documentElement,{childList:true,subtree:true});"
            + "[0,250,750,1500].forEach(function(delay){setTimeout(function(){document.querySelectorAll('[data-anm-google-gis]').forEach(mount);},delay);});"
            + "})();";

        webView.evaluateJavascript(js, null);
    }

    private void installNativeShareJavascript(WebView webView) {
        if (webView == null) return;

        // A window flag makes this run once per document. It replaces navigator.share and
        // navigator.canShare so web share calls reach ANMShareNative, and share resolves at once,
        // before the user has picked a target. If the properties cannot be redefined,
        // window.anmNativeShare is offered instead.
        String js = "(function(){"
            + "if(window.__ANM_NATIVE_SHARE_INSTALLED__)return;"
            + "window.__ANM_NATIVE_SHARE_INSTALLED__=true;"
            + "if(!window.ANMShareNative||typeof window.ANMShareNative.share!=='function')return;"
            + "try{"
            + "Object.defineProperty(navigator,'share',{configurable:true,value:function(data){data=data||{};ANMShareNative.share(String(data.title||document.title||''),String(data.text||''),String(data.url||location.href));return Promise.resolve();}});"
            + "Object.defineProperty(navigator,'canShare',{configurable:true,value:function(){return true;}});"
            + "}catch(e){window.anmNativeShare=function(data){data=data||{};ANMShareNative.share(String(data.title||document.title||''),String(data.text||''),String(data.url||location.href));};}"
            + "})();";

        webView.evaluateJavascript(js, null);
    }

    // Host lookup, connect, I/O and timeout failures.
    boolean shouldPreservePageForNetworkFailure(int errorCode) {
        // Other codes, such as SSL or file errors, do not keep the page.
        return errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_IO
                || errorCode == WebViewClient.ERROR_TIMEOUT;
    }

    boolean shouldPreservePageForHttpFailure(int statusCode) {
        // 408 is Request Timeout.
        return statusCode == 408;
    }

    /**
     * Only app-host URLs are stored. A newer failure replaces an older one and resets the resume
     * flags, so a resume can start again.
     */
    void rememberFailedNavigation(String failedUrl) {
        if (failedUrl == null || !isInternalAppUrl(failedUrl)) {
            return;
        }

        failedNavigationUrl = failedUrl;
        networkRecoveredForFailedNavigation = false;
        resumingFailedNavigation = false;
    }

    /**
     * Stores the URL, stops loading and the refresh spinner, goes back to the last stable page and
     * shows why. When online, the server failed and the pill reads Page unavailable; when offline,
     * it waits for internet.
     */
    void preserveStablePageAfterFailure(WebView webView, String failedUrl) {
        if (webView == null || failedUrl == null || failedUrl.trim().isEmpty()) {
            return;
        }

        if (!isInternalAppUrl(failedUrl)) {
            return;
        }

        rememberFailedNavigation(failedUrl);
        stopNativePullRefresh();
        webView.stopLoading();
        restoreLastStablePage(webView);
        showNativeLoading(hasUsableNetwork() ? "Page unavailable" : "Waiting for internet…");
    }

    /**
     * Nothing happens without a stable page or when the WebView is already on it; the flag then
     * stays unset, so the next onPageFinished counts normally. goBack is preferred because it
     * keeps history, and loadUrl is the fallback.
     */
    private void restoreLastStablePage(WebView webView) {
        if (webView == null || lastStableUrl == null || lastStableUrl.trim().isEmpty()) {
            return;
        }

        String currentUrl = webView.getUrl();
        if (currentUrl != null && sameUrl(currentUrl, lastStableUrl)) {
            return;
        }

        restoringStablePage = true;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.loadUrl(lastStableUrl);
        }
    }

    /**
     * Records the current page as stable only if it is an app-host or localhost page.
     */
    private void captureCurrentStablePage() {
        WebView webView = currentWebView();
        if (webView == null) return;

        String currentUrl = webView.getUrl();
        if (currentUrl != null && (isLocalShellUrl(currentUrl) || isInternalAppUrl(currentUrl))) {
            lastStableUrl = currentUrl;
        }
    }

    private void registerNetworkRecovery() {
        if (connectivityManager == null) return;

        // Android reports a network's validation after onAvailable, through
        // onCapabilitiesChanged, so NetworkRecoveryCallback listens for both (and for onLost).
        networkCallback = new NetworkRecoveryCallback(this);

        try {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            // Requests only the INTERNET capability; hasUsableNetwork checks validation later. On
            // failure the callback stays null, so unregisterNetworkRecovery skips it.
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } catch (Exception ignored) {
            networkCallback = null;
        }
    }

    private void unregisterNetworkRecovery() {
        if (connectivityManager == null || networkCallback == null) return;

        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception ignored) {
        }
        networkCallback = null;
    }

    /**
     * Nothing to do without a pending URL, without a validated network, or while a resume is
     * already loading. The flags are set before loadUrl, so a second callback in the meantime
     * returns early.
     */
    void resumePendingFailedNavigationWhenOnline() {
        if (failedNavigationUrl == null || failedNavigationUrl.trim().isEmpty() || !hasUsableNetwork()
                || resumingFailedNavigation) {
            return;
        }

        WebView webView = currentWebView();
        if (webView == null) {
            return;
        }

        String target = failedNavigationUrl;
        networkRecoveredForFailedNavigation = true;
        resumingFailedNavigation = true;
        showNativeLoading("Reconnecting…");
        webView.loadUrl(target);
    }

    /**
     * True only for an active network that has both INTERNET and VALIDATED. A captive portal, or a
     * network still being checked, counts as offline.
     */
    boolean hasUsableNetwork() {
        if (connectivityManager == null) return false;

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) return false;

        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Posts the resume so it runs on the main thread, whatever thread calls this.
     */
    void markRecoveredIfPending() {
        handler.post(this::resumePendingFailedNavigationWhenOnline);
    }

    /**
     * Exact string equality, so a trailing slash, a different parameter order or an added anm_app
     * makes two URLs different.
     */
    boolean sameUrl(String first, String second) {
        return first != null && second != null && first.equals(second);
    }

    /**
     * Android 13 takes a flags object, and Android 9 adds the long version code; older versions
     * use the int field. A missing package reads as version 0.
     */
    private long getCurrentVersionCode() {
        try {
            PackageInfo info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(0))
                    : getPackageManager().getPackageInfo(getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode()
                    : info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            return 0L;
        }
    }

    /**
     * A blank or missing version name shows as Unknown.
     */
    private String getCurrentVersionName() {
        try {
            PackageInfo info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(0))
                    : getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null || info.versionName.trim().isEmpty()
                    ? "Unknown"
                    : info.versionName.trim();
        } catch (PackageManager.NameNotFoundException ignored) {
            return "Unknown";
        }
    }

    /**
     * http(s) files go to DownloadManager. On Android 9 and below without the storage permission,
     * the download is parked and the permission requested. blob: and data: URLs are read inside
     * the page, and any other scheme is refused with a toast.
     */
    private void configureDownloads() {
        WebView webView = currentWebView();
        if (webView == null) return;

        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (url == null || url.trim().isEmpty()) {
                Toast.makeText(this, "This file cannot be downloaded.", Toast.LENGTH_SHORT).show();
                return;
            }

            String lowerUrl = url.trim().toLowerCase(Locale.ROOT);

            if (isHttpUrl(url)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    pendingDownloadUrl = url;
                    pendingDownloadUserAgent = userAgent;
                    pendingDownloadContentDisposition = contentDisposition;
                    pendingDownloadMimeType = mimeType;

                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            STORAGE_PERMISSION_REQUEST
                    );
                    return;
                }

                enqueueDownload(url, userAgent, contentDisposition, mimeType);
                return;
            }

            if (lowerUrl.startsWith("blob:") || lowerUrl.startsWith("data:")) {
                downloadWebViewBlob(webView, url, contentDisposition, mimeType);
                return;
            }

            Toast.makeText(this, "This file type cannot be downloaded.", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Guesses the file name and forces a .apk name and the APK MIME for update files. It copies
     * the WebView's cookies and user agent so session-bound files still download, and saves to
     * public Downloads. Any failure, including a missing download service, ends in a toast.
     */
    private void enqueueDownload(String url, String userAgent, String contentDisposition, String mimeType) {
        try {
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            boolean apkDownload = isApkDownload(url, mimeType, fileName);

            if (apkDownload) {
                // The installer needs a .apk name, so a blank or other guessed name is replaced by
                // the fixed update file name.
                if (fileName == null || fileName.trim().isEmpty() || !fileName.toLowerCase(Locale.ROOT).endsWith(".apk")) {
                    fileName = "TradeSquare-update.apk";
                }
                mimeType = APK_MIME_TYPE;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setDescription("Downloading from TradeSquare");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Metered networks are allowed; roaming is not.
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(false);

            if (mimeType != null && !mimeType.trim().isEmpty()) {
                request.setMimeType(mimeType);
            }

            if (userAgent != null && !userAgent.trim().isEmpty()) {
                request.addRequestHeader("User-Agent", userAgent);
            }

            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null && !cookies.trim().isEmpty()) {
                request.addRequestHeader("Cookie", cookies);
            }

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (manager == null) {
                throw new IllegalStateException("Download service unavailable");
            }

            long downloadId = manager.enqueue(request);
            if (apkDownload) {
                // Remembered so the completion receiver can match this download and open the
                // installer.
                pendingApkDownloadId = downloadId;
                Toast.makeText(
                        this,
                        "Downloading update… Android will ask you to install it when ready.",
                        Toast.LENGTH_LONG
                ).show();
            } else {
                Toast.makeText(this, "Downloading to Downloads", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Unable to save this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a script that fetches the blob in the page, reads it as a data URL, and sends the
     * base64 part to ANMDownloadNative through begin, chunk and finish calls, or through fail on
     * any error.
     */
    void downloadWebViewBlob(WebView webView, String url, String contentDisposition, String mimeType) {
        if (webView == null || url == null || url.trim().isEmpty()) return;

        String safeMime = mimeType == null ? "" : mimeType.trim();
        String fileName = buildDownloadedFileName(contentDisposition, safeMime);

        // Each value ends up inside a single-quoted JavaScript literal. Backslashes are therefore
        // doubled before quotes are escaped, because escaping quotes first would double the new
        // backslash too. Example: it's becomes it\'s.
        String safeUrl = url
                .replace("\\", "\\\\")
                .replace("'", "\\'");

        String safeMimeForScript = safeMime
                .replace("\\", "\\\\")
                .replace("'", "\\'");

        String safeFileName = fileName
                .replace("\\", "\\\\")
                .replace("'", "\\'");

        // Reads the blob in the page and streams it to ANMDownloadNative as base64 chunks.
        String script = ""
                + "(async function(){"
                + "try{"
                + "const r=await fetch('" + safeUrl + "');"
                + "const b=await r.blob();"
                + "const mime=b.type||'" + safeMimeForScript + "'||'application/octet-stream';"
                + "const reader=new FileReader();"
                + "reader.onloadend=function(){"
                + "try{"
                + "const result=String(reader.result||'');"
                + "const comma=result.indexOf(',');"
                + "if(comma<0)throw new Error('Invalid data URL');"
                + "const base64=result.substring(comma+1);"
                + "const chunkSize=196608;"
                + "ANMDownloadNative.begin('" + safeFileName + "',mime);"
                + "for(let i=0;i<base64.length;i+=chunkSize){"
                + "ANMDownloadNative.chunk(base64.substring(i,i+chunkSize));"
                + "}"
                + "ANMDownloadNative.finish();"
                + "}catch(e){"
                + "ANMDownloadNative.fail(String(e));"
                + "}"
                + "};"
                + "reader.onerror=function(){ANMDownloadNative.fail('Unable to read file');};"
                + "reader.readAsDataURL(b);"
                + "}catch(e){"
                + "ANMDownloadNative.fail(String(e));"
                + "}"
                + "})();";

        // 196,608 base64 characters per chunk decode to 147,456 bytes, which keeps each bridge
        // call moderate. Evaluation is posted to the WebView, while the toast shows at once.
        webView.post(() -> webView.evaluateJavascript(script, null));
        Toast.makeText(this, "Preparing download…", Toast.LENGTH_SHORT).show();
    }

    /**
     * Names the file from the content disposition and MIME alone, by passing a fixed placeholder
     * URL. A blank result, or the placeholder name download, gets a timestamped name instead. Its
     * extension is the MIME's own, or jpg for unmapped image types, or bin otherwise.
     */
    private String buildDownloadedFileName(String contentDisposition, String mimeType) {
        String fileName = URLUtil.guessFileName("https://tradesquare.example/download", contentDisposition, mimeType);

        if (fileName == null || fileName.trim().isEmpty() || "download".equalsIgnoreCase(fileName.trim())) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension == null || extension.trim().isEmpty()) {
                extension = "bin";
                if (mimeType != null) {
                    String lowerMime = mimeType.toLowerCase(Locale.ROOT);
                    if (lowerMime.startsWith("image/")) {
                        extension = "jpg";
                    }
                }
            }
            fileName = "TradeSquare_" + System.currentTimeMillis() + "." + extension;
        }

        return fileName;
    }

    /**
     * Both callers hold blobDownloadLock when they call this.
     */
    private void clearBlobDownloadState() {
        blobDownloadBase64 = null;
        blobDownloadFileName = null;
        blobDownloadMimeType = null;
    }

    /**
     * Throws on empty data. Android 10 and later write through MediaStore into a subfolder of
     * Downloads, with IS_PENDING set so other apps never see a half-written file, then clear the
     * flag. Older versions write the file directly, but only with the storage permission; without
     * it they show a toast and return without throwing.
     */
    private void saveDownloadedBytes(byte[] data, String fileName, String mimeType) throws IOException {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Empty download.");
        }

        String safeFileName = fileName == null || fileName.trim().isEmpty()
                ? buildDownloadedFileName("", mimeType)
                : fileName.trim();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, safeFileName);
            values.put(MediaStore.Downloads.MIME_TYPE, mimeType == null || mimeType.trim().isEmpty() ? "application/octet-stream" : mimeType);
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/TradeSquare");
            values.put(MediaStore.Downloads.IS_PENDING, 1);

            Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IllegalStateException("Could not create download.");
            }

            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                if (out == null) {
                    throw new IllegalStateException("Could not open download.");
                }
                out.write(data);
                out.flush();
            }

            ContentValues done = new ContentValues();
            done.put(MediaStore.Downloads.IS_PENDING, 0);
            getContentResolver().update(uri, done, null, null);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Storage permission is required to save this file.", Toast.LENGTH_LONG).show();
                return;
            }

            File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File targetDirectory = new File(downloadsDirectory, "TradeSquare");
            if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
                throw new IllegalStateException("Could not create download folder.");
            }

            File targetFile = new File(targetDirectory, safeFileName);
            // Canonical paths keep the file inside the folder. A name such as ../x.txt resolves
            // outside it and is refused.
            String directoryPath = targetDirectory.getCanonicalPath() + File.separator;
            if (!targetFile.getCanonicalPath().startsWith(directoryPath)) {
                throw new IOException("Invalid file name.");
            }
            try (OutputStream out = new FileOutputStream(targetFile)) {
                out.write(data);
                out.flush();
            }
        }

        Toast.makeText(this, "Saved to Downloads/TradeSquare", Toast.LENGTH_LONG).show();
    }

    /**
     * Tells PushState which chat is open, or 0 when none is.
     */
    private void updateActivePushConversation(String pageUrl) {
        PushState.activeConversationId = Math.max(0L, conversationIdFromUrl(pageUrl));
    }

    /**
     * Reads cid on webchat or seller chat view pages. Example: cid=42 gives 42 and cid=-5 gives 0.
     * cid=abc fails to parse and gives 0. A null path becomes the text null, which matches no
     * page.
     */
    private long conversationIdFromUrl(String pageUrl) {
        if (pageUrl == null || pageUrl.trim().isEmpty()) return 0L;
        try {
            Uri uri = Uri.parse(pageUrl);
            String path = String.valueOf(uri.getPath()).toLowerCase(Locale.ROOT);
            if (!path.endsWith("/webchat.php") && !path.endsWith("/seller_chat_view.php")) return 0L;
            String cid = uri.getQueryParameter("cid");
            return cid == null ? 0L : Math.max(0L, Long.parseLong(cid));
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Runs each time an app-host page finishes, so the token is sent again whenever the session
     * may have changed. Token errors are ignored.
     */
    private void registerPushTokenForCurrentSession(WebView webView, String pageUrl) {
        if (webView == null || !isInternalAppUrl(pageUrl)) return;

        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> queuePushRegistration(webView, token))
                .addOnFailureListener(error -> {
                    // Token failures are ignored.
                });
    }

    /**
     * JSONObject.quote turns the token and version into JavaScript string literals. The script
     * posts them to the push registration endpoint with the page's cookies. A 401 reply (no
     * session) is silent, and other failures are only logged.
     */
    void queuePushRegistration(WebView webView, String token) {
        if (token == null || token.trim().isEmpty()) return;
        String appVersion = getCurrentVersionName();
        String js = "(async function(){try{"
                + "const response=await fetch('/ajax/register_push_device.php',{method:'POST',credentials:'same-origin',cache:'no-store',headers:{'Content-Type':'application/json','Accept':'application/json'},body:JSON.stringify({token:"
                + JSONObject.quote(token) + ",app_version:" + JSONObject.quote(appVersion) + "})});"
                + "if(response.status===401)return;if(!response.ok){console.warn('[ANM push] registration failed',response.status);}"
                + "}catch(e){console.warn('[ANM push] registration unavailable');}})();";
        runOnUiThread(new WebViewTask(this, js, webView, 1));
    }

    /**
     * Runs the script only while the WebView shows an app-host page; otherwise the script is
     * dropped.
     */
    static void executeAppLinkScript(WebView webView, MainActivity activity, String js) {
        if (webView.getUrl() != null && activity.isInternalAppUrl(webView.getUrl())) {
            webView.evaluateJavascript(js, null);
        }
    }

    /**
     * Schemes handed to other apps: tel, mailto, sms, geo and whatsapp, in any case.
     */
    boolean isExternalIntentScheme(String scheme) {
        if (scheme == null) return false;
        String safeScheme = scheme.toLowerCase(Locale.ROOT);
        return safeScheme.equals("tel")
                || safeScheme.equals("mailto")
                || safeScheme.equals("sms")
                || safeScheme.equals("geo")
                || safeScheme.equals("whatsapp");
    }

    /**
     * Returns false when no app can open the URI, so the caller can fall back.
     */
    boolean openExternalIntent(Uri uri) {
        if (uri == null) return false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A null or unparsable value does not count as http.
     */
    private boolean isHttpUrl(String value) {
        try {
            Uri uri = Uri.parse(value);
            return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Any scheme counts, as long as the host is localhost.
     */
    private boolean isLocalShellUrl(String value) {
        if (value == null) return false;
        try {
            Uri uri = Uri.parse(value);
            return LOCAL_HOST.equalsIgnoreCase(uri.getHost());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Needs a host of APP_HOST or one of its subdomains, and a scheme of http, https or capacitor.
     * Example: capacitor on the app host passes, while ftp on it or https on another host fails.
     * Blank and schemeless values also fail.
     */
    boolean isInternalAppUrl(String value) {
        if (value == null || value.trim().isEmpty()) return false;
        try {
            Uri uri = Uri.parse(value);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) return false;

            String safeHost = host.toLowerCase(Locale.ROOT);
            if (!safeHost.equals(APP_HOST) && !safeHost.endsWith("." + APP_HOST)) {
                return false;
            }

            return "http".equalsIgnoreCase(scheme)
                    || "https".equalsIgnoreCase(scheme)
                    || "capacitor".equalsIgnoreCase(scheme);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording and blanks the recent-apps preview.
     * Delivery pages get the flag, and every other page has it removed.
     */
    void applyDeliverySecureFlag(String pageUrl) {
        Window window = getWindow();
        if (window == null) return;

        if (isProtectedDeliveryUrl(pageUrl)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Delivery card, map, evidence and proof pages on the app host, its subdomains or localhost.
     * Any parse failure counts as unprotected.
     */
    private boolean isProtectedDeliveryUrl(String pageUrl) {
        if (pageUrl == null || pageUrl.trim().isEmpty()) {
            return false;
        }

        try {
            Uri uri = Uri.parse(pageUrl);
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
            boolean appHost = host.equals(APP_HOST) || host.endsWith("." + APP_HOST) || host.equals(LOCAL_HOST);
            return appHost && (path.endsWith("/delivery_card_view.php")
                    || path.endsWith("/delivery_card_map.php")
                    || path.endsWith("/delivery_evidence.php")
                    || path.endsWith("/delivery_evidence_stream.php")
                    || path.endsWith("/delivery_proof.php"));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Posted to the UI thread; when the caller is already there, it runs at once.
     */
    void updateDeliverySecureScreen(String pageUrl) {
        runOnUiThread(() -> applyDeliverySecureFlag(pageUrl));
    }

    /**
     * Absolute http(s) URLs are kept only if they are internal; otherwise the result is empty.
     * Relative ones are made absolute on https APP_HOST. Example: staff/dash.php becomes
     * /staff/dash.php on https APP_HOST.
     */
    private String absoluteInternalUrl(String value) {
        if (value == null || value.trim().isEmpty()) return "";
        String raw = value.trim();
        if (raw.startsWith("https://") || raw.startsWith("http://")) {
            return isInternalAppUrl(raw) ? raw : "";
        }
        if (!raw.startsWith("/")) {
            raw = "/" + raw;
        }
        return "https://" + APP_HOST + raw;
    }

    /**
     * Splits the page's state into auth, staff role, dashboard and profile. Staff turns staff mode
     * on and keeps the old URLs when the new ones are empty. Seller or buyer clears all staff
     * state. Anything else sets guest unless staff mode is on, so staff mode survives pages that
     * do not report it.
     */
    void updateShellStateFromPage(String pageUrl, String encodedState) {
        String decoded = decodeJavascriptString(encodedState);
        // Limit -1 keeps trailing empty fields. Example: staff||support||/dash.php|| gives four
        // parts, the last one empty.
        String[] parts = decoded.split("\\|\\|", -1);
        String auth = parts.length > 0 ? parts[0].trim().toLowerCase(Locale.ROOT) : "guest";
        String staffRole = parts.length > 1 ? parts[1].trim().toLowerCase(Locale.ROOT) : "";
        String staffDashboard = parts.length > 2 ? parts[2].trim() : "";
        String staffProfile = parts.length > 3 ? parts[3].trim() : "";

        if ("staff".equals(auth)) {
            nativeStaffMode = true;
            nativeAuthRole = "staff";
            nativeStaffRole = staffRole;
            if (!staffDashboard.isEmpty()) nativeStaffDashboard = absoluteInternalUrl(staffDashboard);
            if (!staffProfile.isEmpty()) nativeStaffProfile = absoluteInternalUrl(staffProfile);
        } else if ("seller".equals(auth) || "buyer".equals(auth)) {
            nativeStaffMode = false;
            nativeStaffRole = "";
            nativeStaffDashboard = "";
            nativeStaffProfile = "";
            nativeAuthRole = auth;
        } else if (!nativeStaffMode) {
            nativeAuthRole = "guest";
        }

        updateNativeDockForPage(pageUrl);
    }

    /**
     * Undoes the JSON quoting that evaluateJavascript applies to string results: strips the outer
     * quotes and unescapes \" and \\. A null input gives an empty string, and a JavaScript null
     * arrives as the text null.
     */
    private String decodeJavascriptString(String value) {
        if (value == null) return "";
        String result = value.trim();
        if (result.length() >= 2 && result.startsWith("\"") && result.endsWith("\"")) {
            result = result.substring(1, result.length() - 1);
        }
        return result
                .replace("\\\"", "\"")
                .replace("\\\\", "\\")
                .trim();
    }

    /**
     * Payment pages that may stay in the WebView: https only, on two fixed domains or their
     * subdomains.
     */
    private boolean isPaystackWebUrl(String value) {
        if (value == null) return false;
        try {
            Uri uri = Uri.parse(value);
            String host = uri.getHost();
            if (host == null) return false;
            host = host.toLowerCase(Locale.ROOT);
            return "https".equalsIgnoreCase(uri.getScheme())
                    && (host.equals("norbedor.com")
                    || host.endsWith(".norbedor.com")
                    || host.equals("paystack.co")
                    || host.endsWith(".paystack.co"));
        } catch (Exception ignored) {
            return false;
        }
    }

    // http(s) pages on other hosts; the app's own, localhost and the payment pages are not.
    static boolean isExternalHttpUrl(MainActivity activity, String url) {
        return activity.isHttpUrl(url)
                && !activity.isInternalAppUrl(url)
                && !activity.isLocalShellUrl(url)
                && !activity.isPaystackWebUrl(url);
    }

    // The forms below serve AppWebViewClient and NetworkRecoveryCallback, the other form of the
    // WebView client and network callback above. This shell has no splash, scheduled retry,
    // external browser mode or Google overlay, so each stands on the members that do that work
    // here.

    // External http pages open in other apps, so those are the external-browser URLs.
    static boolean isExternalBrowserUrl(MainActivity activity, String url) {
        return isExternalHttpUrl(activity, url);
    }

    // localhost and the payment pages stay in the WebView.
    static boolean isBlockedRedirectUrl(MainActivity activity, String url) {
        return activity.isLocalShellUrl(url) || activity.isPaystackWebUrl(url);
    }

    /**
     * Hides the loading pill when the URL is a page that opens outside the app.
     */
    static void hideExternalBrowserLoading(MainActivity activity, String url) {
        if (isExternalBrowserUrl(activity, url)) {
            activity.hideNativeLoading();
        }
    }

    /**
     * Same effect as hideExternalBrowserLoading.
     */
    static void clearExternalBrowserStatus(MainActivity activity, String url) {
        hideExternalBrowserLoading(activity, url);
    }

    // The loading pill stands in for the splash.
    static boolean isSplashHidden(MainActivity activity) {
        // Hidden means no pill exists or the pill is not visible.
        return activity.nativeLoadingPill == null || activity.nativeLoadingPill.getVisibility() != View.VISIBLE;
    }

    static void hideSplash(MainActivity activity) {
        activity.hideNativeLoading();
    }

    /**
     * Removes every callback and message queued on the shared main handler, not only splash ones.
     * Any posted link load, update dialog, blob save or share still waiting is dropped too.
     */
    static void clearSplashHandlerCallbacks(MainActivity activity) {
        activity.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Records the URL as stable without checking its host, and hides the pill.
     */
    static void markReachableMainPage(MainActivity activity, String url) {
        activity.lastStableUrl = url;
        activity.hideNativeLoading();
    }

    // No retry is scheduled here: the load under way stands for the resume, and onPageFinished
    // clears the flag.
    static void cancelMainRecoverySchedule(MainActivity activity) {
        activity.resumingFailedNavigation = true;
    }

    /**
     * Ends recovery: no URL is left to resume, and both resume flags are reset.
     */
    static void clearPendingMainRecoveryUrl(MainActivity activity) {
        activity.failedNavigationUrl = null;
        activity.networkRecoveredForFailedNavigation = false;
        activity.resumingFailedNavigation = false;
    }

    // The page keeps its own session; there is nothing to sign in from here.
    static void triggerAutoLogin(MainActivity activity, String url) {
    }

    static void updateNativeGoogleOverlay(MainActivity activity, String url) {
        // Re-runs the Google button script on app-host and localhost pages. The script itself
        // returns early when ANMGoogleAuth is not attached.
        if (activity.isInternalAppUrl(url) || activity.isLocalShellUrl(url)) {
            activity.installNativeGoogleJavascript(activity.currentWebView());
        }
    }

    // The Google button lives in the page, so there is no native overlay to hide.
    static void hideNativeGoogleOverlay(MainActivity activity) {
    }

    // ANMNative is attached as an interface; no script shim is injected for it.
    static void injectPaystackBridgeSupport(WebView view, MainActivity activity, String url) {
        activity.updateTrustedJavaScriptBridgesForUrl(url);
    }

    // Back is handled on demand by handleNativeBackPress, which asks the page at that moment.
    static void installPageBackBridge(WebView view, MainActivity activity, String url) {
    }

    // The WebView is kept alive by the activity; the page needs no keep-alive script.
    static void injectWebKeepAlive(WebView view, MainActivity activity, String url) {
    }

    /**
     * Receives blob downloads from the page script of downloadWebViewBlob in the order begin,
     * repeated chunk calls, then finish, or fail. Calls arrive on a bridge thread, so the buffer
     * is guarded by blobDownloadLock and UI work is posted to the handler.
     */
    public final class NativeDownloadBridge {

        private NativeDownloadBridge() {
        }

        @JavascriptInterface
        public void begin(String fileName, String mimeType) {
            // Starts a fresh buffer and drops any unfinished one. A blank name falls back to a
            // generated name, and a blank MIME to application/octet-stream.
            synchronized (blobDownloadLock) {
                blobDownloadBase64 = new StringBuilder();
                blobDownloadFileName = fileName != null && !fileName.trim().isEmpty()
                        ? fileName.trim()
                        : buildDownloadedFileName("", mimeType);
                blobDownloadMimeType = mimeType != null && !mimeType.trim().isEmpty()
                        ? mimeType.trim()
                        : "application/octet-stream";
            }
        }

        @JavascriptInterface
        public void chunk(String base64Chunk) {
            if (base64Chunk == null) {
                return;
            }
            synchronized (blobDownloadLock) {
                if (blobDownloadBase64 != null) {
                    blobDownloadBase64.append(base64Chunk);
                }
            }
        }

        @JavascriptInterface
        public void fail(String message) {
            synchronized (blobDownloadLock) {
                clearBlobDownloadState();
            }
            handler.post(() -> Toast.makeText(MainActivity.this, "Unable to download this file.", Toast.LENGTH_SHORT).show());
        }

        @JavascriptInterface
        public void finish() {
            String base64Data;
            String fileName;
            String mimeType;
            synchronized (blobDownloadLock) {
                if (blobDownloadBase64 == null) {
                    return;
                }
                base64Data = blobDownloadBase64.toString();
                fileName = blobDownloadFileName;
                mimeType = blobDownloadMimeType;
                clearBlobDownloadState();
            }
            handler.post(() -> {
                try {
                    byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
                    saveDownloadedBytes(bytes, fileName, mimeType);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Unable to save this file.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * share is called from the navigator.share replacement on a bridge thread, so the sheet opens
     * on the main thread.
     */
    public final class NativeShareBridge {

        private NativeShareBridge() {
        }

        @JavascriptInterface
        public void share(String title, String text, String url) {
            handler.post(() -> openNativeShareSheet(title, text, url));
        }
    }

    /**
     * The body is the text, a blank line and the URL. The title is used as the body only when both
     * are empty, and is also set as the subject. Example: title Deal, empty text and URL u give
     * body u and subject Deal. With nothing at all, a toast shows instead.
     */
    private void openNativeShareSheet(String title, String text, String url) {
        String safeTitle = title == null ? "" : title.trim();
        String safeText = text == null ? "" : text.trim();
        String safeUrl = url == null ? "" : url.trim();

        StringBuilder body = new StringBuilder();
        if (!safeText.isEmpty()) body.append(safeText);
        if (!safeUrl.isEmpty()) {
            if (body.length() > 0) body.append("\n\n");
            body.append(safeUrl);
        }
        if (body.length() == 0 && !safeTitle.isEmpty()) body.append(safeTitle);

        if (body.length() == 0) {
            Toast.makeText(this, "There is nothing to share.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (!safeTitle.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, safeTitle);
        }

        try {
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        } catch (Exception ignored) {
            Toast.makeText(this, "Unable to open sharing options.", Toast.LENGTH_SHORT).show();
        }
    }

}
