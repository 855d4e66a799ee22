/*
 * Checks the URL and scheme rules the shell's behaviour rests on, each through the activity's own
 * methods or through the page loaded after opening a URL. Host matching, adding anm_app=1, where
 * pull-to-refresh is off, which pages are secure, which schemes leave the app and exact URL
 * equality are each checked on passing and failing examples. Links go through onNewIntent, and the
 * last loaded URL shows the result.
 */
package com.dorvetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the shell's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = AppRun.start();
        AppRun.online(activity, true);
    }

    @Test
    public void appUrlsAreTheAppHostAndItsSubdomains() {
        // A URL is internal when its scheme is http, https or capacitor and its host is the app
        // host or one of its subdomains, matched case-insensitively.
        assertTrue(activity.isInternalAppUrl("https://tradesquare.example/index.php"));
        assertTrue(activity.isInternalAppUrl("http://shop.tradesquare.example/"));
        assertTrue(activity.isInternalAppUrl("capacitor://TRADESQUARE.example/x"));
        // A host that only starts or ends with the app host's name fails. So do other schemes,
        // localhost, blank input and null.
        assertFalse(activity.isInternalAppUrl("https://xtradesquare.example/"));
        assertFalse(activity.isInternalAppUrl("https://tradesquare.example.evil.example/"));
        assertFalse(activity.isInternalAppUrl("ftp://tradesquare.example/file"));
        assertFalse(activity.isInternalAppUrl("https://localhost/"));
        assertFalse(activity.isInternalAppUrl(" "));
        assertFalse(activity.isInternalAppUrl(null));
    }

    @Test
    public void appLinksCarryAnmAppOnce() {
        // anm_app=1 is added as the only parameter or after the existing ones.
        assertEquals("https://tradesquare.example/a?anm_app=1", linkOpened("https://tradesquare.example/a"));
        assertEquals("https://tradesquare.example/a?x=1&anm_app=1", linkOpened("https://tradesquare.example/a?x=1"));
        // If anm_app=1 is already present anywhere, the link is left unchanged.
        assertEquals("https://tradesquare.example/a?anm_app=1&x=1", linkOpened("https://tradesquare.example/a?anm_app=1&x=1"));
        // Another value is kept and a second anm_app=1 follows it.
        assertEquals("https://tradesquare.example/a?anm_app=0&anm_app=1", linkOpened("https://tradesquare.example/a?anm_app=0"));
    }

    @Test
    public void pullToRefreshIsOffOnChatAndPaymentReturnPages() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) AppRun.webView(activity).getParent();
        // Chat pages match by their names, including chat_view.php under any directory; so do the
        // two payment-return paths.
        for (String path : new String[] {"/webchat.php", "/seller_chat_view.php", "/buyer_chat_view.php", "/x/chat_view.php",
                "/app_paystack_return.php", "/paystack_callback.php"}) {
            AppRun.open(activity, "https://tradesquare.example" + path);
            assertFalse(path, swipe.isEnabled());
        }
        AppRun.open(activity, "https://tradesquare.example/chats.php");
        assertTrue(swipe.isEnabled());
        // The swipe is off on another host too, even for a path that holds "shop".
        AppRun.open(activity, "https://elsewhere.example/webshop.php");
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void deliveryPagesOnTheAppHostOrLocalhostAreSecure() {
        for (String path : new String[] {"/delivery_card_view.php", "/delivery_card_map.php", "/delivery_evidence.php",
                "/delivery_evidence_stream.php", "/delivery_proof.php"}) {
            AppRun.open(activity, "https://tradesquare.example" + path + "?id=1");
            assertTrue(path, AppRun.secure(activity));
        }
        // Delivery paths also count on the local shell host.
        AppRun.open(activity, "https://localhost/delivery_proof.php");
        assertTrue(AppRun.secure(activity));
        AppRun.open(activity, "https://elsewhere.example/delivery_proof.php");
        assertFalse(AppRun.secure(activity));
        // The match is on the exact file name: the .bak variant and other hosts are not secure.
        AppRun.open(activity, "https://tradesquare.example/delivery_proof.php.bak");
        assertFalse(AppRun.secure(activity));
    }

    @Test
    public void externalSchemesAreTheFiveListed() {
        // Case-insensitive: MAILTO counts.
        for (String scheme : new String[] {"tel", "MAILTO", "sms", "geo", "whatsapp"}) {
            assertTrue(scheme, activity.isExternalIntentScheme(scheme));
        }
        // Every other scheme, null included, stays in the app.
        for (String scheme : new String[] {"https", "intent", "market", "file", "javascript", null}) {
            assertFalse(String.valueOf(scheme), activity.isExternalIntentScheme(scheme));
        }
    }

    @Test
    public void sameUrlIsExact() {
        // Exact string equality: a trailing slash or a different letter case differs, and two
        // nulls are not equal.
        assertTrue(activity.sameUrl("https://tradesquare.example/a?b=1", "https://tradesquare.example/a?b=1"));
        assertFalse(activity.sameUrl("https://tradesquare.example/a", "https://tradesquare.example/a/"));
        assertFalse(activity.sameUrl("https://tradesquare.example/A", "https://tradesquare.example/a"));
        assertFalse(activity.sameUrl(null, null));
    }

    /**
     * Opens a link as a warm view intent and returns what the WebView loaded after the main looper
     * runs.
     */
    private String linkOpened(String link) {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AppRun.idle();
        return AppRun.page(activity).getLastLoadedUrl();
    }

}
