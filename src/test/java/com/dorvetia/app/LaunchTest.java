/*
 * Starts MainActivity once and checks the shell around its WebView: the first load of the local
 * origin, the user agent suffix, the pull-to-refresh parent and the four JavaScript interfaces.
 * After the local page finishes and the shop home opens, it checks for the loading label and for
 * the header and dock texts.
 */
package com.dorvetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchBuildsTheShellAroundTheFirstPage() {
        MainActivity activity = AppRun.start();
        WebView webView = AppRun.webView(activity);
        RecordingWebView page = AppRun.page(activity);

        // The trailing slash is stripped, so the local origin passes with or without it.
        assertEquals("https://localhost", page.getLastLoadedUrl().replaceAll("/$", ""));
        assertTrue(webView.getSettings().getUserAgentString().endsWith("TradeSquareNativeShell/2"));
        // The pull-to-refresh wrapper holds the WebView.
        assertTrue(webView.getParent() instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout);
        for (String name : new String[] {"ANMDownloadNative", "ANMNative", "ANMGoogleAuth", "ANMShareNative"}) {
            assertNotNull(name, page.getJavascriptInterface(name));
        }

        // The first page sends the shell to the shop, where the header and dock show.
        AppRun.finishPage(activity);
        AppRun.open(activity, AppRun.HOME);
        View root = activity.findViewById(android.R.id.content);
        assertNotNull(root.findViewWithTag("anm-native-loading-label"));
        assertTrue(AppRun.visibleTexts(root).contains("TradeSquare"));
        // Only TextViews that are shown count, so a hidden dock item would not satisfy this.
        assertTrue(AppRun.visibleTexts(root).containsAll(java.util.Arrays.asList("Home", "Register", "Log In")));
    }
}
