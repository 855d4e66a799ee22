/*
 * Tests push handling across the Firebase service, the notifications it posts and the site calls
 * their actions make. A message is delivered by building ANMFirebaseMessagingService and calling
 * onMessageReceived, and the new notification is found by diffing the notification manager's list.
 * Actions are fired through their PendingIntents, with inline reply text filled in, and the test
 * then waits on the receiver's goAsync result so the site request has ended. PushState, which
 * MainActivity sets from the page it shows, decides whether a chat is suppressed. SiteStandIn
 * records what the site accepted.
 */
package com.dorvetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import standin.PlayServicesStandIn;
import standin.SiteStandIn;
import standin.StandIns;

/** Push: the device's token reaches the site, messages become notifications, and their actions reach the site. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The text the failure notification shows when an action could not be sent.
     */
    private static final String FAILED = "Open ShopHub to send this message.";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void pushRegistrationSendsTheTokenFromAFinishedAppPage() throws Exception {
        MainActivity activity = AppRun.start();
        // The local shell page finishes first, as it does on launch, and then the shop page loads.
        AppRun.finishPage(activity);
        AppRun.open(activity, AppRun.HOME);

        // The token comes from Play services through FirebaseMessaging.getToken() on its own threads.
        String script = await(() -> AppRun.page(activity).scripts.stream()
                .filter(js -> js.contains("fetch('/ajax/register_push_device.php'")).findFirst().orElse(null));
        // The script must carry one of the tokens PlayServicesStandIn issued, JSON-quoted after
        // "token:".
        assertTrue(script, PlayServicesStandIn.tokens.stream().anyMatch(token -> script.contains("token:" + JSONObject.quote(token))));
    }

    @Test
    public void pushDisplayShowsAChatWithReplyAndMarkReadAndItsTapOpensTheConversation() throws Exception {
        MainActivity activity = AppRun.start();
        AppRun.online(activity, true);
        AppRun.finishPage(activity);
        AppRun.open(activity, AppRun.HOME);

        // Chat message from Amina in conversation 7.
        Notification chat = push(chat(7));
        assertEquals("anm_messages", chat.getChannelId());
        assertEquals("Amina", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Reply", chat.actions[0].title.toString());
        // The same key that act uses for the typed reply.
        assertEquals("anm_inline_reply", chat.actions[0].getRemoteInputs()[0].getResultKey());
        assertEquals("Mark read", chat.actions[1].title.toString());

        // The tap starts MainActivity (singleTask), which Android hands the intent through onNewIntent.
        chat.contentIntent.send();
        // The PendingIntent's start is recorded on the application, so it is read there and handed
        // to the activity by hand.
        Intent tap = shadowOf(app()).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tap);
        AppRun.idle();
        // The relative target_url "/webchat.php?cid=7" is resolved on the app host and gets
        // anm_app=1 appended.
        assertEquals("https://tradesquare.example/webchat.php?cid=7&anm_app=1", AppRun.page(activity).getLastLoadedUrl());
    }

    @Test
    public void pushDisplayPutsAShopUpdateOnItsOwnChannelAndKeepsItsLinkOnTheAppHost() {
        // No activity is started here; the service posts the notification by itself.
        Notification shop = push(data("type", "shop", "title", "Kofi's Crafts", "body", "New baskets are in.",
                "target_url", "https://elsewhere.example/promo", "product_id", "3"));
        // Shop updates go on their own channel at default importance.
        assertEquals("anm_shop_updates", shop.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications().getNotificationChannel("anm_shop_updates").getImportance());
        // Only chat notifications carry Reply and Mark read.
        assertNull(shop.actions);
        // The off-host target_url is not kept; the tap opens the app host's root instead.
        assertEquals("https://tradesquare.example/", shadowOf(shop.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void openConversationTrackingSuppressesItsChatAndAMessageWithoutDataShowsNothing() {
        MainActivity activity = AppRun.start();
        AppRun.finishPage(activity);
        // On page finish MainActivity records conversation 11 in PushState as the one on screen.
        AppRun.open(activity, "https://tradesquare.example/webchat.php?cid=11&anm_app=1");

        // A chat for the open conversation posts nothing.
        assertNull(push(chat(11)));
        // A message with no data posts nothing either.
        assertNull(push(new Bundle()));
        // A chat for another conversation still notifies.
        assertEquals("anm_messages", push(chat(12)).getChannelId());
    }

    @Test
    public void notificationActionsReachTheSiteAndClearTheNotification() throws Exception {
        // The action request takes its session from the WebView's cookie store.
        signIn("PHPSESSID=reader-21");
        // The site knows this session, so it records the action.
        SiteStandIn.signIn("PHPSESSID=reader-21");

        act(push(chat(21)).actions[0], "On my way");
        assertEquals(Map.of("action", "reply", "conversation_id", "21", "message", "On my way"), lastChatAction());
        // A sent action removes its notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Mark read has no input, so no results are filled in.
        act(push(chat(22)).actions[1], null);
        assertEquals(Map.of("action", "read", "conversation_id", "22"), lastChatAction());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationActionsThatFailLeaveTheFailureNotification() throws Exception {
        // Counted first, so the last check proves neither failed action reached the site.
        int accepted = SiteStandIn.chatActions.size();
        // No session cookie in the WebView: nothing is sent.
        act(push(chat(31)).actions[0], "Hello?");
        // Only the failure notification is left.
        assertEquals(FAILED, onlyNotificationText());

        // A session the site no longer knows: it answers 401.
        signIn("PHPSESSID=expired-32");
        // Clears the earlier failure so that onlyNotificationText finds just the new one.
        notifications().cancelAll();
        act(push(chat(32)).actions[0], "Hello?");
        assertEquals(FAILED, onlyNotificationText());
        assertEquals(accepted, SiteStandIn.chatActions.size());
    }

    private static Bundle chat(long conversationId) {
        // target_url and message_id follow the conversation; 7 gives "/webchat.php?cid=7" and
        // "m7".
        return data("type", "chat", "conversation_id", String.valueOf(conversationId), "title", "Amina",
                "body", "Is the blue kente still available?", "target_url", "/webchat.php?cid=" + conversationId,
                "message_id", "m" + conversationId);
    }

    private static Bundle data(String... pairs) {
        Bundle bundle = new Bundle();
        // Pairs are key then value; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    /** Delivers a message as FCM does and returns the notification it posted, or null. */
    private static Notification push(Bundle message) {
        // Copied before delivery so the new notification can be found by difference.
        List<Notification> before = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        // A new service for each message, created before delivery as Android would.
        Robolectric.buildService(ANMFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        List<Notification> after = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        after.removeAll(before);
        // Null when the service posted nothing, as for a suppressed chat or an empty message.
        return after.isEmpty() ? null : after.get(0);
    }

    /** Sends an action's PendingIntent as the notification shade does (a Reply with its typed text), then waits for the receiver's goAsync work. */
    private static void act(Notification.Action action, String reply) throws Exception {
        Intent fillIn = new Intent();
        if (reply != null) {
            Bundle results = new Bundle();
            results.putCharSequence("anm_inline_reply", reply);
            // Puts the typed text under the action's RemoteInput keys, as the shade does for an
            // inline reply.
            RemoteInput.addResultsToIntent(action.getRemoteInputs(), fillIn, results);
        }
        // The fill-in intent is merged into the saved intent when it is sent.
        action.actionIntent.send(app(), 0, fillIn);
        AppRun.idle();
        // The manifest's receiver got it (explicit intent); its goAsync result finishes after the request.
        String receiver = shadowOf(action.actionIntent).getSavedIntent().getComponent().getClassName();
        // Every registered receiver of that class is waited on; its pending result completes when
        // goAsync's finish is called.
        for (ShadowApplication.Wrapper registered : shadowOf(app()).getRegisteredReceivers()) {
            if (!registered.broadcastReceiver.getClass().getName().equals(receiver)) continue;
            ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(registered.broadcastReceiver).getOriginalPendingResult());
            // Waits up to 15 seconds; a timeout throws and fails the test.
            result.getFuture().get(15, TimeUnit.SECONDS);
        }
    }

    private static void signIn(String sessionCookie) {
        // Set for the app host so the action request finds it.
        CookieManager.getInstance().setCookie("https://tradesquare.example", sessionCookie);
    }

    private static Map<String, String> lastChatAction() {
        // The most recent action the site accepted.
        return SiteStandIn.chatActions.get(SiteStandIn.chatActions.size() - 1);
    }

    private static String onlyNotificationText() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Runs the main looper until the probe answers: the Firebase library works on its own threads. */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        // Fifteen seconds, because the token arrives on Firebase threads that the looper does not
        // drive.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        T value;
        while ((value = probe.get()) == null) {
            assertTrue("timed out", System.nanoTime() < deadline);
            // The sleep lets those threads run, and idling then runs what they posted to the main
            // looper.
            Thread.sleep(5);
            AppRun.idle();
        }
        return value;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }
}
