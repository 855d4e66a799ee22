/*
 * Declares a lambda type that takes one Object argument and returns an Object.
 */
package app.function;

import app.base.LambdaType;

public interface Function1 extends LambdaType {
    Object invoke(Object p1);
}
