package app.function;

import app.base.LambdaType;

/**
 * Declares no methods of its own and only extends LambdaType as a marker.
 */
public interface ZeroArgMarker extends LambdaType {
}
