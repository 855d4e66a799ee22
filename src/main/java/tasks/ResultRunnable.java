/*
 * Runnable that passes its stored Result to the callback's onResult when run.
 */
package tasks;

import results.Result;
import results.ResultCallback;

public final class ResultRunnable implements Runnable {
    public final int kind;

    public final ResultCallback callback;

    public final Result result;

    /**
     * ExecuteTask creates these with kind 0, 1 or 2 for its three Result paths.
     */
    public ResultRunnable(ResultCallback callback, Result result, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.onResult(this.result);
                return;
            case 1:
                this.callback.onResult(this.result);
                return;
            // Every kind, including values outside 0 and 1, delivers the result the same way.
            default:
                this.callback.onResult(this.result);
                return;
        }
    }
}
