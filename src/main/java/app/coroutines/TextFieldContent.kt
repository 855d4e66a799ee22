/*
 * Gives composable content as a two-argument function that takes a composer and change flags,
 * switching on kind. Before any kind runs, it calls L and returns early when the flag test passes
 * and the composer allows skipping. Kind 0 invokes a content lambda read from target with slot.
 * Kind 1 remembers a semantics lambda keyed on a text value, applies a minimum-size modifier and
 * emits a layout node whose content is target. Other kinds call e on target with slot.
 */
package app.coroutines

import app.coroutines.h_2
import app.coroutines.y_2
import androidx.compose.material3.c2_2
import androidx.compose.ui.platform.g2_2

/** Composable content selected by [kind]; [slot] carries the caller's int argument. */
class TextFieldContent(private val slot: Int, private val kind: Int, private val target: Any) : (Any?, Any?) -> Any? {

    /**
     * Fixes kind to 1, so target is always an r0.b_2 content lambda here.
     */
    constructor(content: r0.b_2, slot: Int) : this(slot, 1, content)

    override fun invoke(composerArg: Any?, flags: Any?): Any? {
        val composer = composerArg as j0.n_2
        // Skip when nothing changed and the composer allows skipping.
        if (((flags as Number).toInt() and 11) == 2) {
            val skipping = composer as j0.r_2
            if (skipping.y()) {
                skipping.L()
                return Unit
            }
        }
        when (kind) {
            0 -> {
                val content = ((target as b0.f_2).c as h_2).d
                content.invoke(y_2.a, slot, composer, 6)
            }
            1 -> {
                val text = androidx.compose.material3.v_2.n(composer, c2_2.i)
                val minWidth = androidx.compose.material3.b_2.a
                val minHeight = androidx.compose.material3.b_2.b
                y.q0_2.a
                val sizeModifier: v0.l_2 = y.r0_2(minWidth, Float.NaN, minHeight, Float.NaN, true)
                val comp = composer as j0.r_2
                comp.S(1157296644)
                // The lambda is rebuilt and stored with b0 only when text changed or the
                // remembered value is j0.m_2.a. Otherwise the stored lambda is reused.
                val changed = comp.f(text)
                var rem = comp.H()
                if (changed || rem === j0.m_2.a) {
                    rem = androidx.compose.material3.c_2(text, 0)
                    comp.b0(rem)
                }
                comp.q(false)
                @Suppress("UNCHECKED_CAST")
                val semantics = rem as (Any?) -> Unit
                val m = sizeModifier.l(fd.b_2.W(v0.i.e, false, semantics))
                val content = target as r0.b_2
                comp.S(733328855)
                val measurePolicy = y.o_2.c(v0.a_2.e, true, comp)
                comp.S(-1323940314)
                val localDensity = comp.k(androidx.compose.ui.platform.d1_2.e) as h2.b_2
                val layoutDirection = comp.k(androidx.compose.ui.platform.d1_2.k) as h2.j
                val localViewConfig = comp.k(androidx.compose.ui.platform.d1_2.p) as g2_2
                p1.k_2.b
                val factory = p1.j.b
                val applier = xc.l_2.P(m)
                comp.V()
                // When comp.O is true the node is created through factory; otherwise e0 is called
                // instead.
                if (comp.O) {
                    comp.l(factory)
                } else {
                    comp.e0()
                }
                comp.x = false
                j0.e_2.L(comp, measurePolicy, p1.j.e)
                j0.e_2.L(comp, localDensity, p1.j.d)
                j0.e_2.L(comp, layoutDirection, p1.j.f)
                nc.r_2.p(0, applier, nc.r_2.g(comp, localViewConfig, p1.j.g, comp), comp, 2058660585)
                // Shifting slot right by 9 and masking with 14 keeps three bits. For example, slot
                // 3072 shifted gives 6, and 6 and 14 is 6.
                content.invoke(comp, (slot shr 9) and 14)
                comp.q(false)
                comp.q(true)
                comp.q(false)
                comp.q(false)
            }
            else -> {
                val cs = target as b0.m_2
                cs.e(slot, composer, 0)
            }
        }
        return Unit
    }
}
