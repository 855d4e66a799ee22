/*
 * Runs a loop on a dedicated thread. Under AsyncTimeout.LOCK it takes the next timeout from
 * ThumbnailQueue, then calls timedOut on that timeout after releasing the lock. When next returns
 * the current AsyncTimeout.head, the head is cleared to null and the loop ends.
 */
package bytes;

import thumbnail.ThumbnailQueue;

import java.util.concurrent.locks.ReentrantLock;

public final class Watchdog extends Thread {
    public Watchdog(String str) {
        super(str);
    }

    @Override
    public final void run() {
        AsyncTimeout asyncTimeout;
        while (true) {
            try {
                ReentrantLock reentrantLock = AsyncTimeout.LOCK;
                reentrantLock.lock();
                try {
                    asyncTimeout = ThumbnailQueue.next();
                    // The break happens inside the try, so the finally still unlocks before run
                    // returns.
                    if (asyncTimeout == AsyncTimeout.head) {
                        AsyncTimeout.head = null;
                        break;
                    }
                } finally {
                    reentrantLock.unlock();
                }
                // next may return null; then no callback runs and the loop repeats.
                if (asyncTimeout != null) {
                    // The callback runs outside the lock, so slow work such as closing a socket
                    // does not block other users of AsyncTimeout.LOCK.
                    asyncTimeout.timedOut();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
