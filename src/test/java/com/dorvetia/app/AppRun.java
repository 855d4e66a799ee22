package com.dorvetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import standin.PlayServicesStandIn;

/** Runs MainActivity under Robolectric the way Android starts it, and drives its WebView as a page would. */
final class AppRun {
    static final String HOME = "https://tradesquare.example/index.php?anm_app=1";

    private AppRun() {
    }

    static MainActivity start() {
        return start(null);
    }

    static MainActivity start(Intent intent) {
        installProviders();
        // The phone's Google Play services, which the Firebase library asks for a push token.
        PlayServicesStandIn.install(RuntimeEnvironment.getApplication());
        // Capacitor checks the system WebView's version before it starts.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "137.0.7151.61";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Android creates the manifest's content providers when the app starts; Robolectric leaves it to the test. */
    static void installProviders() {
        Context context = RuntimeEnvironment.getApplication();
        // Each start is a new process: an earlier test's Firebase app, and the cloud-messaging
        // client's bound Play services connection, would keep that test's context.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppRun.class.getClassLoader(),
                "com.google.android.gms.cloudmessaging.zzv"), "zza", null);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static WebView webView(MainActivity activity) {
        return activity.getBridge().getWebView();
    }

    static RecordingWebView page(MainActivity activity) {
        return Shadow.extract(webView(activity));
    }

    /** The WebView loads the URL and the page finishes, as a page load does on a phone. */
    static void open(MainActivity activity, String url) {
        webView(activity).loadUrl(url);
        finishPage(activity);
    }

    /** The page now in the WebView starts and finishes, as the WebView tells its client. */
    static void finishPage(MainActivity activity) {
        WebView webView = webView(activity);
        String url = webView.getUrl();
        client(activity).onPageStarted(webView, url, null);
        client(activity).onPageFinished(webView, url);
        idle();
    }

    /** The app's network: validated internet, or none. The application's context sets it before a start. */
    static void online(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The page answers the latest script that contains the marker, as evaluateJavascript would. */
    static void answer(MainActivity activity, String marker, String result) {
        RecordingWebView page = page(activity);
        for (int i = page.scripts.size() - 1; i >= 0; i--) {
            if (page.scripts.get(i).contains(marker)) {
                page.callbacks.get(i).onReceiveValue(result);
                idle();
                return;
            }
        }
        throw new AssertionError("no script with " + marker);
    }

    static WebViewClient client(MainActivity activity) {
        return page(activity).getWebViewClient();
    }

    /** A navigation request as the WebView hands it to its client. */
    static WebResourceRequest request(String url, boolean mainFrame) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The network comes back as Android reports it: onAvailable while it is not yet validated,
     * then onCapabilitiesChanged once it is.
     */
    static void networkReturns(MainActivity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        online(activity, false);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        idle();
        online(activity, true);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), cm.getNetworkCapabilities(cm.getActiveNetwork()));
        }
        idle();
    }

    /** The texts of the shown TextViews under view, in drawing order. */
    static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Whether the window blocks screenshots. */
    static boolean secure(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
