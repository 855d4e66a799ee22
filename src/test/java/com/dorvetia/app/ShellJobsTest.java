/*
 * Drives the main activity through Robolectric the way a user and the page would. Each test starts
 * from a fresh activity that is online and settled on the home page. It then taps shell views,
 * presses back, sends intents, window insets and WebViewClient callbacks. It checks the URL the
 * WebView last loaded, the loading label, the activities started and the toasts. Replies that the
 * page would return to the shell's scripts are fed in through AppRun.answer under the keys held in
 * the constants. RecordingWebView, the shadow behind the WebView, supplies the recorded scripts
 * and the reload and go-back counts.
 */
package com.dorvetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shell's jobs, driven as the user and the page drive them on a phone. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Key for the page's reply that shapes the dock. The reply is a JSON string of fields joined
     * by "||". In the staff example, the third field is the path that Dashboard opens.
     */
    private static final String SHELL_STATE = "anmStaffRole";
    /**
     * Key for the sidebar reply, a JSON string of "label::url" pairs joined by "||", with both
     * parts URL-encoded. Entries whose URL is off the app host get no row.
     */
    private static final String SIDEBAR_LINKS = "sidebar-links";
    /**
     * Key for the reply to a back press. "true" means the page handled back itself. "false" lets
     * the shell go back in history or ask to exit.
     */
    private static final String PAGE_BACK = "anmSellerRealtimeGlobal";

    private MainActivity activity;
    private WebView webView;
    /**
     * Shadow of webView; its recorded scripts and load, reload and go-back counts are what the
     * assertions read.
     */
    private RecordingWebView page;

    /**
     * Online is set and the first page finished before HOME opens, so no test starts out waiting
     * for internet or for a first app page.
     */
    @Before
    public void startOnHome() {
        activity = AppRun.start();
        webView = AppRun.webView(activity);
        page = AppRun.page(activity);
        AppRun.online(activity, true);
        AppRun.finishPage(activity);
        AppRun.open(activity, AppRun.HOME);
    }

    @Test
    public void dockFollowsTheRoleAndOpensItsRoutes() {
        // A seller reply gives a dock with Chats and Business Center; each opens its route with
        // anm_app=1 added.
        AppRun.answer(activity, SHELL_STATE, "\"seller||||\"");
        tap("Chats");
        assertEquals("https://tradesquare.example/app_account_router.php?target=chats&anm_app=1", page.getLastLoadedUrl());
        tap("Business Center");
        assertEquals("https://tradesquare.example/seller_dashboard.php?anm_app=1", page.getLastLoadedUrl());

        AppRun.open(activity, AppRun.HOME);
        // For staff, Dashboard loads the path from the reply, resolved against the app host, and
        // gets no anm_app=1.
        AppRun.answer(activity, SHELL_STATE, "\"staff||agent||/admin_staff/home.php||/staff_profile.php\"");
        tap("Dashboard");
        assertEquals("https://tradesquare.example/admin_staff/home.php", page.getLastLoadedUrl());

        // Offline, the Profile tap loads nothing, so the last URL stays the dashboard and the
        // label shows the wait.
        AppRun.online(activity, false);
        tap("Profile");
        assertEquals("https://tradesquare.example/admin_staff/home.php", page.getLastLoadedUrl());
        assertEquals("Waiting for internet…", loadingLabel());
    }

    @Test
    public void chooseModeSendsSellersAndBuyersToLogInOrRegister() {
        // Log In and Register each open a chooser dialog. The button picked selects buyer or
        // seller and the login or register page.
        tap("Log In");
        clickButton(ShadowDialog.getLatestDialog(), "🔐 Buyer");
        assertEquals("https://tradesquare.example/buyer_login.php", page.getLastLoadedUrl());

        tap("Register");
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickButton(dialog, "📝 Seller/Service Provider");
        assertEquals("https://tradesquare.example/seller_register.php", page.getLastLoadedUrl());
        // A choice also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sidebarMirrorsThePageLinksAndCloses() {
        AppRun.answer(activity, SIDEBAR_LINKS,
                "\"My%20Orders::https%3A%2F%2Ftradesquare.example%2Forders.php||Away::https%3A%2F%2Felsewhere.example%2F\"");
        // The menu view is found by its visible text.
        TextView menu = textView(root(), "☰");

        menu.performClick();
        View row = textView(root(), "My Orders");
        // Away links to another host, so it is left out of the sidebar.
        assertNull(findText(root(), "Away"));
        // Four parents up from a row is the sidebar layer. Tapping its first child must close it,
        // like the close button and back below.
        ViewGroup layer = (ViewGroup) row.getParent().getParent().getParent().getParent();
        layer.getChildAt(0).performClick();
        assertClosed(layer);

        menu.performClick();
        textView(layer, "×").performClick();
        assertClosed(layer);

        menu.performClick();
        // The script count is taken first, so any script that back sent to the page would show up
        // as a change.
        int scripts = page.scripts.size();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertClosed(layer);
        assertEquals("back closes the sidebar without asking the page", scripts, page.scripts.size());

        menu.performClick();
        // Tapping a row loads its decoded URL and closes the sidebar.
        textView(layer, "My Orders").performClick();
        assertEquals("https://tradesquare.example/orders.php", page.getLastLoadedUrl());
        assertClosed(layer);
    }

    @Test
    public void pullToRefreshReloadsExceptOnChatAndReturnPagesOrWhileTyping() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) webView.getParent();
        assertTrue(swipe.isEnabled());
        // SwipeRefreshLayout has no public way to fire onRefresh, so the private mListener field
        // is read reflectively. Renaming that field breaks the test.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A pull reloads the current page once and shows the refreshing label.
        assertEquals(1, page.getReloadInvocations());
        assertEquals("Refreshing…", loadingLabel());

        // A chat page and a payment-return page each turn the swipe off.
        AppRun.open(activity, "https://tradesquare.example/webchat.php?cid=4");
        assertFalse(swipe.isEnabled());
        AppRun.open(activity, "https://tradesquare.example/app_paystack_return.php?reference=r1");
        assertFalse(swipe.isEnabled());

        AppRun.open(activity, AppRun.HOME);
        View content = activity.findViewById(android.R.id.content);
        // A visible IME inset 600 px tall stands for the open keyboard; dispatching it on the
        // content view turns refresh off even on home.
        WindowInsetsCompat keyboard = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 600))
                .setVisible(WindowInsetsCompat.Type.ime(), true)
                .build();
        ViewCompat.dispatchApplyWindowInsets(content, keyboard);
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void backLetsThePageCloseItsPopupsThenGoesBackOrAsksToExit() {
        // The cart page, then the payment page, are pushed into history so back has an entry to
        // return to.
        visit("https://tradesquare.example/cart.php");
        visit("https://checkout.paystack.co/abc");
        // First back: the page answers true, having closed its own popup, so goBack is not called.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.answer(activity, PAGE_BACK, "true");
        assertEquals(0, page.getGoBackInvocations());
        // Second back: the page answers false, so the shell goes back once, to cart.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.answer(activity, PAGE_BACK, "false");
        assertEquals(1, page.getGoBackInvocations());
        // The app page reached by back from the payment page has its bridges before it starts loading.
        assertEquals("https://tradesquare.example/cart.php", webView.getUrl());
        assertNotNull(page.getJavascriptInterface("ANMNative"));

        // Cart is now the first history entry, so back with a false answer asks to exit instead of
        // going back.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.answer(activity, PAGE_BACK, "false");
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());

        // On the home page back asks to exit even with history, and a second back leaves.
        visit(AppRun.HOME);
        // The go-back count stays 1, so home never goes back in history. The exit toast from the
        // press on cart is still current, so this single press moves the task to the back.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.answer(activity, PAGE_BACK, "false");
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void coldStartLinkWaitsForTheFirstAppPageAndOpensOnce() {
        // The view intent is given at launch, before any page has loaded.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tradesquare.example/product.php?id=7"));
        activity = AppRun.start(link);
        page = AppRun.page(activity);
        AppRun.online(activity, true);
        // The link is held: the first load is the local shell, compared with any trailing slash
        // stripped. It is still held after that page finishes.
        assertEquals("https://localhost", page.getLastLoadedUrl().replaceAll("/$", ""));
        AppRun.finishPage(activity);
        assertEquals("https://localhost", page.getLastLoadedUrl().replaceAll("/$", ""));

        // The link loads, with anm_app=1 appended, only once the first app-host page opens.
        AppRun.open(activity, AppRun.HOME);
        assertEquals("https://tradesquare.example/product.php?id=7&anm_app=1", page.getLastLoadedUrl());
        AppRun.finishPage(activity);
        // Opening home again loads home itself, so the held link was used once.
        AppRun.open(activity, AppRun.HOME);
        assertEquals(AppRun.HOME, page.getLastLoadedUrl());
    }

    @Test
    public void warmLinkOpensAtOnceOrWhenTheNetworkReturns() {
        // With the shell running and online, a link already carrying anm_app=1 loads at once,
        // unchanged.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tradesquare.example/shop.php?anm_app=1")));
        AppRun.idle();
        assertEquals("https://tradesquare.example/shop.php?anm_app=1", page.getLastLoadedUrl());

        // A custom-scheme payment return is not loaded as a page; the last URL stays the shop.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tradesquare://payment-return?reference=r1")));
        AppRun.idle();
        assertEquals("https://tradesquare.example/shop.php?anm_app=1", page.getLastLoadedUrl());

        // Offline, the cart link waits with the waiting label shown. When the network returns it
        // loads with anm_app=1 added.
        AppRun.online(activity, false);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tradesquare.example/cart.php")));
        AppRun.idle();
        assertEquals("Waiting for internet…", loadingLabel());
        assertEquals("https://tradesquare.example/shop.php?anm_app=1", page.getLastLoadedUrl());
        AppRun.networkReturns(activity);
        assertEquals("https://tradesquare.example/cart.php?anm_app=1", page.getLastLoadedUrl());
    }

    @Test
    public void offlineNavigationResumesAndFailuresKeepTheLastGoodPage() {
        WebViewClient client = AppRun.client(activity);
        AppRun.online(activity, false);
        // Offline, the shell claims the navigation (returns true), so the WebView loads nothing.
        // The request is kept and loaded once the network returns.
        assertTrue(client.shouldOverrideUrlLoading(webView, AppRun.request("https://tradesquare.example/orders.php", true)));
        assertEquals(AppRun.HOME, page.getLastLoadedUrl());
        AppRun.networkReturns(activity);
        assertEquals("https://tradesquare.example/orders.php", page.getLastLoadedUrl());
        AppRun.finishPage(activity);

        // A host-lookup error on the main-frame cart load sends the WebView back to orders.php,
        // the last page that finished, and shows Page unavailable.
        webView.loadUrl("https://tradesquare.example/cart.php");
        client.onReceivedError(webView, AppRun.request("https://tradesquare.example/cart.php", true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals("https://tradesquare.example/orders.php", page.getLastLoadedUrl());
        assertEquals("Page unavailable", loadingLabel());
        AppRun.finishPage(activity);

        webView.loadUrl("https://tradesquare.example/slow.php");
        // An HTTP 408 on a main-frame load likewise falls back to orders.php.
        client.onReceivedHttpError(webView, AppRun.request("https://tradesquare.example/slow.php", true),
                new WebResourceResponse("text/html", "utf-8", 408, "Request Timeout", null, null));
        assertEquals("https://tradesquare.example/orders.php", page.getLastLoadedUrl());
    }

    @Test
    public void otherAppsGetPhoneMailMapChatAndForeignLinks() {
        WebViewClient client = AppRun.client(activity);
        // Drains the activities the launch itself started, so each later getNextStartedActivity
        // belongs to one URL from the list.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the launch's own requests, such as the notification permission
        }
        // Each listed scheme and the off-host https link is claimed by the shell and sent out as
        // ACTION_VIEW with the URL unchanged.
        for (String url : new String[] {"tel:+2348000000000", "mailto:help@tradesquare.example", "sms:+2348000000000",
                "geo:6.45,3.39", "whatsapp://send?text=hi", "https://elsewhere.example/page"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, AppRun.request(url, true)));
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(url, Intent.ACTION_VIEW, sent.getAction());
            assertEquals(url, sent.getData().toString());
        }
        // The app host, the local shell and both payment hosts stay in the WebView: the shell does
        // not claim them and no activity starts.
        for (String url : new String[] {"https://tradesquare.example/orders.php", "https://localhost/index.html",
                "https://checkout.paystack.co/abc", "https://pay.norbedor.com/abc"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, AppRun.request(url, true)));
            assertNull(url, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void bridgesAreThereForAppPagesOnly() {
        String[] names = {"ANMDownloadNative", "ANMNative", "ANMGoogleAuth", "ANMShareNative"};
        // A page sees the interfaces present when it starts loading: they follow the link at once.
        assertFalse(AppRun.client(activity).shouldOverrideUrlLoading(webView, AppRun.request("https://checkout.paystack.co/abc", true)));
        // Following a link to the payment host leaves none of the four bridges in place.
        for (String name : names) assertNull(name, page.getJavascriptInterface(name));
        assertFalse(AppRun.client(activity).shouldOverrideUrlLoading(webView, AppRun.request("https://tradesquare.example/cart.php", true)));
        // Following a link to an app-host page puts all four bridges back before it loads.
        for (String name : names) assertNotNull(name, page.getJavascriptInterface(name));

        // An off-host page opened directly also has no bridges.
        AppRun.open(activity, "https://elsewhere.example/");
        for (String name : names) assertNull(name, page.getJavascriptInterface(name));
    }

    @Test
    public void deliveryPagesBlockScreenshots() {
        AppRun.open(activity, "https://tradesquare.example/delivery_card_view.php?id=3");
        // AppRun.secure is true on the delivery card page and false again once home opens.
        assertTrue(AppRun.secure(activity));
        AppRun.open(activity, AppRun.HOME);
        assertFalse(AppRun.secure(activity));
    }

    @Test
    public void dayNightChangeRepaintsTheShellAndRelaysOutThePage() {
        View dock = findText(root(), "Home");
        int dayColor = ((ColorDrawable) dockOf(dock).getBackground()).getColor();
        // The night qualifier is added and the change is passed to the activity, which repaints
        // the shell for night.
        RuntimeEnvironment.setQualifiers("+night");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        // The dock background and the status bar both take the night colour, rgb(7, 21, 34).
        assertEquals(Color.rgb(7, 21, 34), ((ColorDrawable) dockOf(dock).getBackground()).getColor());
        assertEquals(Color.rgb(7, 21, 34), activity.getWindow().getStatusBarColor());
        // Checks that the day colour differs from the night colour, so the two colour checks above
        // prove a repaint.
        assertNotEquals(dayColor, Color.rgb(7, 21, 34));
        // The page is sent a script that dispatches a resize event, so it lays itself out again
        // for night.
        assertTrue(page.getLastEvaluatedJavascript().contains("new Event('resize')"));
    }

    /** A page opened and kept in the WebView's history, as a phone's WebView keeps it. */
    private void visit(String url) {
        AppRun.open(activity, url);
        // The URL is pushed into the shadow's history after opening it, so canGoBack and goBack
        // have a real entry to use.
        page.pushEntryToHistory(url);
    }

    private View root() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Matches content descriptions only, case-insensitively by containment. Exactly one view must
     * match, so two views sharing a label fail the test.
     */
    private void tap(String label) {
        ArrayList<View> found = new ArrayList<>();
        root().findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
        // Runs the main looper so work posted by the click ends before the asserts.
        AppRun.idle();
    }

    private String loadingLabel() {
        // The label is found by its view tag, so it can be read wherever the shell places it.
        return ((TextView) root().findViewWithTag("anm-native-loading-label")).getText().toString();
    }


    private static View dockOf(View label) {
        // label → nav item → nav row → dock
        return (View) label.getParent().getParent().getParent();
    }

    private static void assertClosed(View layer) {
        // Moves main-looper time 400 ms ahead so the delayed close finishes before GONE is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, layer.getVisibility());
    }

    private static void clickButton(Dialog dialog, String text) {
        textView(dialog.getWindow().getDecorView(), text).performClick();
        AppRun.idle();
    }

    private static TextView textView(View root, String text) {
        TextView view = findText(root, text);
        assertNotNull(text, view);
        return view;
    }

    /**
     * Depth-first search returning the first view whose text exactly equals text (case-sensitive),
     * or null if none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Error with the given code and a fixed description, enough for onReceivedError.
     */
    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return "net::ERR"; }
        };
    }
}
