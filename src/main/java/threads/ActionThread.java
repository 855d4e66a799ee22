/*
 * Runs a given Action's invoke on its own thread once the thread is started.
 */
package threads;

import tasks.Action;

public final class ActionThread extends Thread {
    public final Action action;

    public ActionThread(Action action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
