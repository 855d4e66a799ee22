/*
 * Runnable that reports its stored error to a callback through onError, where kind decides whether
 * a missing error gets replaced.
 */
package tasks;

import errors.CodedValidationException;
import errors.ValidationException;
import results.ResultCallback;

public final class CompletionRunnable implements Runnable {
    public final int kind;

    public final ResultCallback callback;

    public final ValidationException error;

    /**
     * kind picks the branch in run(), and only the value 1 has special handling.
     */
    public CompletionRunnable(ResultCallback callback, ValidationException error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ValidationException error = this.error;
        switch (this.kind) {
            case 1:
                // report a default error when nothing was passed in
                if (error == null) {
                    error = new CodedValidationException("No provider data returned", 4);
                }
                this.callback.onError(error);
                return;
            // Any kind other than 1 forwards the stored error as is, so onError may receive null.
            default:
                this.callback.onError(error);
                return;
        }
    }
}
