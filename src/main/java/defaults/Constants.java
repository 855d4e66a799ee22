/*
 * Shared defaults: a black shadow colour at 30% alpha, and the default style.
 */
package defaults;

import colorspace.ColorSpaces;
import graphics.Colors;

public abstract class Constants {
    public static final long shadowColor = Colors.color(0.0f, 0.0f, 0.0f, 0.3f, ColorSpaces.standard);
    public static final Style defaultStyle = Style.DEFAULT;
}
