/*
 * Sets up the paints, path and black shadow colors used to draw shadows, along with static stop
 * arrays for the ambient and spot gradients.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.color.ColorMath;

public final class ShadowPainter {

    public static final float[] ambientStops = {
            0.0F, 0.5F, 1.0F,
    };

    /**
     * Starts zeroed and holds one color per ambient stop, three in all.
     */
    public static final int[] ambientColors = new int[3];

    public static final float[] spotStops = {
            0.0F, 0.0F, 0.5F,
            1.0F,
    };
    /**
     * Starts zeroed and holds one color per spot stop, four in all.
     */
    public static final int[] spotColors = new int[4];
    public final int weakShadowColor;
    public final Paint blurPaint;
    public final Paint shadowPaint;
    public final Paint cornerPaint;
    public final Path shadowPath;
    public final Paint clearPaint;
    public final int mediumShadowColor;
    public final int strongShadowColor;

    public ShadowPainter() {
        shadowPath = new Path();
        clearPaint = new Paint();
        shadowPaint = new Paint();
        // Alpha 68, 20 and 0 give the strong, medium and fully transparent weak colors.
        strongShadowColor = ColorMath.withAlpha(Color.BLACK, 68);
        mediumShadowColor = ColorMath.withAlpha(Color.BLACK, 20);
        weakShadowColor = ColorMath.withAlpha(Color.BLACK, 0);
        shadowPaint.setColor(strongShadowColor);
        // clearPaint is transparent, while shadowPaint uses the strong alpha-68 black.
        clearPaint.setColor(Color.TRANSPARENT);
        // cornerPaint copies blurPaint, so it gets the same flag and the FILL style.
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        cornerPaint = new Paint(blurPaint);
    }
}
