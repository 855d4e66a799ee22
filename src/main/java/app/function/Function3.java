/*
 * Declares a lambda type that takes three Object arguments and returns an Object.
 */
package app.function;

import app.base.LambdaType;

public interface Function3 extends LambdaType {
    Object invoke(Object p1, Object p2, Object p3);
}
