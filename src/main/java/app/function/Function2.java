/*
 * Declares a lambda type that takes two Object arguments and returns an Object.
 */
package app.function;

import app.base.LambdaType;

public interface Function2 extends LambdaType {
    Object invoke(Object p1, Object p2);
}
