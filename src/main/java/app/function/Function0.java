/*
 * Declares a lambda type that takes no arguments and returns an Object.
 */
package app.function;

import app.base.LambdaType;

public interface Function0 extends LambdaType {
    Object invoke();
}
