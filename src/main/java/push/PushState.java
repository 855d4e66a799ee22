package push;

/**
 * What the push service needs to know about the screen: MainActivity writes it on resume, pause
 * and page finish; ANMFirebaseMessagingService reads it to skip the chat that is open.
 */
public final class PushState {
    public static volatile boolean appInForeground = false;
    // 0 means no conversation is on screen.
    public static volatile long activeConversationId = 0L;

    private PushState() {
    }
}
