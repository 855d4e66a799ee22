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
     * Subclasses implement the four abstract members. The fields start with c at 1.0 and d at
     * left-to-right.
     */
    public PaintHandle a;

    public ColorFilterSpec b;

    public float c = 1.0F;

    public Direction d = Direction.Ltr;

    public abstract void a(float value);

    public abstract void b(ColorFilterSpec filter);

    public abstract long c();

    public abstract void d(DrawTarget target);

}
