/*
 * Function0 that, when invoked, hands one callback delivery to an executor and returns
 * Done.INSTANCE. kind decides how target is read: for 0 to 2 it is the Executor itself, and for 3
 * and above it is a source whose executor() is used. kind also decides which runnable carries
 * payload to callback. payload must match the cast its kind applies, or invoke throws
 * ClassCastException.
 */
package tasks;

import androidx.activity.k_2;

import java.util.concurrent.Executor;

import app.function.Function0;
import callbacks.CallbackSource;
import common.Done;
import delivery.DeliverySource;
import errors.ValidationException;
import results.Result;
import results.ResultCallback;

public final class ExecuteTask implements Function0 {
    public final int kind;

    public final Object target;

    public final ResultCallback callback;

    public final Object payload;

    /**
     * Fields are stored without checks, so a target or payload of the wrong type fails only later,
     * in invoke.
     */
    public ExecuteTask(Object target, ResultCallback callback, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
        this.payload = payload;
    }

    @Override // app.function.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((Executor) this.target).execute(new k_2(13, this.callback, this.payload));
                return Done.INSTANCE;
            case 1:
                ((Executor) this.target).execute(new ResultRunnable(this.callback, (Result) this.payload, 0));
                return Done.INSTANCE;
            // Uses CompletionRunnable kind 1, so a null payload reaches the callback as a
            // CodedValidationException with code 4.
            case 2:
                ((Executor) this.target).execute(new CompletionRunnable(this.callback, (ValidationException) this.payload, 1));
                return Done.INSTANCE;
            case 3:
                CallbackSource callbackSource = (CallbackSource) this.target;
                Result callbackResult = (Result) this.payload;
                callbackSource.executor().execute(new ResultRunnable(this.callback, callbackResult, 1));
                return Done.INSTANCE;
            default:
                DeliverySource deliverySource = (DeliverySource) this.target;
                Result deliveryResult = (Result) this.payload;
                deliverySource.executor().execute(new ResultRunnable(this.callback, deliveryResult, 2));
                return Done.INSTANCE;
        }
    }
}
