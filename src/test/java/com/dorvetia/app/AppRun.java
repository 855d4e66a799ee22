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
import android.os.Looper;
import android.webkit.WebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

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

    static void finishPage(MainActivity activity) {
        page(activity).performSuccessfulPageLoadClientCallbacks();
        idle();
    }

    /** The app's network: validated internet, or none. */
    static void online(MainActivity activity, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
