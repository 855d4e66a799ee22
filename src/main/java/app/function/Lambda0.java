package app.function;

import app.base.LambdaType;

/**
 * A function type with no arguments and an untyped Object result.
 */
public interface Lambda0 extends LambdaType {
    Object invoke();
}
