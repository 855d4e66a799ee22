/*
 * Draws press ripples over a node's content. Each press creates a `RippleWave` in a `StateMap`
 * keyed by the press event, tells any existing ripples to finish, and launches a coroutine to
 * animate the new one. A release looks up its ripple and requests its finish. Each draw pass draws
 * the content, calls `R`, then draws every ripple as a circle whose radius, center and alpha come
 * from that wave's animations. Missing geometry is filled in lazily from the draw size, and the
 * map is cleared when the node leaves or is abandoned.
 */
package app.ripple

import androidx.fragment.app.m_2
import app.flow.CoroutineBody
import coroutines.Launcher
import coroutines.TaskScope
import draw.DrawFunctions
import geometry.OffsetBox
import geometry.Offsets
import geometry.Sizes
import graphics.DrawingContext
import interaction.PressEvent
import math.Interpolation
import node.LayoutDrawScope
import paint.ColorBox
import runtime.ObservableValue
import runtime.ScopeObserver
import store.StateMap
import support.TransformHolder
import util.Token

/**
 * `bounded` decides whether a ripple starts at the press point and is clipped to the node; a NaN
 * `radius` means the end radius is computed from the size.
 */
class RippleNode(
    val bounded: Boolean,
    val radius: Float,
    val color: ObservableValue,
    val alpha: ObservableValue,
) : m_2(alpha, bounded), ScopeObserver {
    val ripples = StateMap<PressEvent, RippleWave>()

    override fun onEnter() {}

    /**
     * Runs `drawRipples` with the content scope as receiver.
     */
    override fun m(contentDrawScope: LayoutDrawScope) {
        with(contentDrawScope) { drawRipples() }
    }

    /**
     * Clearing the state map drops every ripple, so nothing is drawn after leaving.
     */
    override fun onLeave() {
        ripples.clear()
    }

    override fun onAbandon() {
        ripples.clear()
    }

    /**
     * Every existing ripple is told to finish before the new one is added. Unbounded ripples get a
     * null origin, which the draw pass later replaces with the center.
     */
    override fun N(interaction: PressEvent, coroutineScope: TaskScope) {
        for (entry in ripples.entryView) {
            val value = entry.value as RippleWave
            value.finishRequested.setValue(true)
            value.finishSignal.complete(Token)
        }
        val origin = if (bounded) {
            OffsetBox(interaction.position)
        } else {
            null
        }
        val newRipple = RippleWave(origin, radius, bounded)
        // Keyed by the press event so the matching release can find it; the same event again
        // replaces the earlier wave.
        ripples.put(interaction, newRipple)
        Launcher.launch(coroutineScope, null, CoroutineBody(newRipple, this, interaction, null, 7), 3)
    }

    /**
     * A release with no matching ripple does nothing.
     */
    override fun a0(interaction: PressEvent) {
        val ripple = ripples[interaction]
        if (ripple != null) {
            ripple.finishRequested.setValue(true)
            ripple.finishSignal.complete(Token)
        }
    }

    private fun LayoutDrawScope.drawRipples() {
        val scope = drawScope
        val color = (this@RippleNode.color.getValue() as ColorBox).value
        // Content is drawn first, so ripples paint on top of it.
        drawContent()
        R(this, this@RippleNode.radius, color)
        for (entry in ripples.entryView) {
            val value = entry.value as RippleWave
            val activeAlpha = (this@RippleNode.alpha.getValue() as AlphaLevels).activeAlpha
            // An active alpha of 0 skips drawing; it is re-read for every ripple.
            if (activeAlpha == 0f) {
                continue
            }
            val rippleColor = ColorBox.copyWithAlpha(color, activeAlpha)
            val centerAnim = value.centerAnim
            val rippleBounded = value.bounded
            val targetRadius = value.radius
            // Set once on the first draw: 0.3 times the larger side, so 200 by 100 gives 60. It is
            // not recomputed if the size later changes.
            if (value.startRadius == null) {
                val size = scope.size()
                value.startRadius = maxOf(
                    Sizes.width(size),
                    Sizes.height(size)
                ) * 0.3f
            }
            // A NaN target radius uses the computed bounded or unbounded radius; otherwise the
            // given radius is converted to pixels.
            if (value.endRadius == null) {
                value.endRadius = if (targetRadius.isNaN()) {
                    RippleRadius.endRadius(this, rippleBounded, scope.size())
                } else {
                    toPx(targetRadius)
                }
            }
            if (value.origin == null) {
                value.origin = OffsetBox(scope.center())
            }
            // The ripple's center always moves toward the middle of the draw area.
            if (value.endCenter == null) {
                value.endCenter = OffsetBox(
                    Offsets.pack(
                        Sizes.width(scope.size()) / 2.0f,
                        Sizes.height(scope.size()) / 2.0f
                    )
                )
            }
            // A ripple asked to finish before its fade-in completes is drawn fully opaque instead
            // of at the fade animation's value.
            val alpha = if ((value.finishRequested.getValue() as Boolean) && !(value.finishedFadingIn.getValue() as Boolean)) {
                1f
            } else (value.alphaAnim.currentValue() as Number).toFloat()
            val startRadius = value.startRadius!!
            val endRadius = value.endRadius!!
            // The radius animation gives the fraction; start 60, end 120 and fraction 0.5 give 90.
            val currentRadius = Interpolation.lerp(
                startRadius,
                endRadius,
                (value.radiusAnim.currentValue() as Number).toFloat()
            )
            val startOffset = value.origin!!
            val startOffsetX = OffsetBox.x(startOffset.packed)
            val endOffset = value.endCenter!!
            // Both coordinates move from the origin to the end center by the same center-animation
            // fraction.
            val offsetX = Interpolation.lerp(
                startOffsetX,
                OffsetBox.x(endOffset.packed),
                (centerAnim.currentValue() as Number).toFloat()
            )
            val startOffsetY = OffsetBox.y(value.origin!!.packed)
            val offsetY = Interpolation.lerp(
                startOffsetY,
                OffsetBox.y(value.endCenter!!.packed),
                (centerAnim.currentValue() as Number).toFloat()
            )
            val center = Offsets.pack(offsetX, offsetY)
            // Multiplies the color's alpha by the ripple's alpha, so 0.2 with 0.5 gives 0.1.
            val rippleColorWithAlpha = ColorBox.copyWithAlpha(rippleColor, ColorBox.alpha(rippleColor) * alpha)
            // A bounded ripple is drawn between a canvas save and restore with a clip to the
            // node's rectangle; `continue` keeps it from being drawn a second time unclipped.
            if (rippleBounded) {
                val width = Sizes.width(scope.size())
                val height = Sizes.height(scope.size())
                val context = scope.drawingContext
                val previousSize = context.size()
                context.canvas().save()
                ((context.transform as TransformHolder).drawingContext as DrawingContext)
                    .canvas().clipRect(0.0f, 0.0f, width, height, 1)
                DrawFunctions.drawCircle(
                    this,
                    rippleColorWithAlpha,
                    currentRadius,
                    center,
                    null,
                    120
                )
                context.canvas().restore()
                // Puts back the size read before the clip.
                context.setSize(previousSize)
                continue
            }
            DrawFunctions.drawCircle(
                this,
                rippleColorWithAlpha,
                currentRadius,
                center,
                null,
                120
            )
        }
    }
}
