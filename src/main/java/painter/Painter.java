package painter;

import graphics.ColorFilterSpec;

import layout.Direction;

import paint.PaintHandle;

import node.DrawTarget;

/**
 * Base class for content that can draw itself.
 */
public abstract class Painter {

    /**
     * Subclasses implement the four abstract members. The fields start with alpha at 1.0 and
     * layoutDirection at left-to-right.
     */
    public PaintHandle paint;

    public ColorFilterSpec colorFilter;

    public float alpha = 1.0F;

    public Direction layoutDirection = Direction.Ltr;

    public abstract void a(float value);

    public abstract void b(ColorFilterSpec filter);

    public abstract long c();

    public abstract void d(DrawTarget target);

}
