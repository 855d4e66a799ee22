/*
 * Declares a lambda type that takes five Object arguments and returns an Object.
 */
package app.function;

import app.base.LambdaType;

public interface Function5 extends LambdaType {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5);
}
