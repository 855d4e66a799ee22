/*
 * Packs many two-argument suspend blocks into one SuspendLambda subclass, with caseId choosing
 * which body invokeSuspend runs. invoke never runs the current object: it asks create for a fresh
 * instance that copies caseId and captured and takes receiver either from the invocation value or
 * from the existing receiver, then starts it with a successful Unit result. Each body is a state
 * machine on label: step 0 does the setup, sets label before a suspending call and returns
 * COROUTINE_SUSPENDED if that call suspends, and a later resume re-enters invokeSuspend at label 1
 * or 2 with the call's result. Cases 11, 15 and 18 also keep loop state in receiver between
 * resumptions, so for them receiver is both input and saved state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import app.coroutines.c0_2
import app.coroutines.e1_2
import app.coroutines.n_2
import app.coroutines.u_2
import app.coroutines.z0_2

import android.app.Activity
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View

import androidx.compose.material3.a2_2
import androidx.compose.material3.p2_2
import androidx.compose.material3.z1_2
import androidx.compose.ui.platform.l1_2
import androidx.compose.ui.platform.r1_2
import androidx.compose.ui.platform.u2_2
import androidx.compose.ui.platform.x2

import com.dorvetia.app.R
import com.capacitorjs.plugins.geolocation.GeolocationPlugin

import io.ionic.libs.ioncameralib.view.IONCAMRImageEditorView

import j0.k1_2
import j0.w1_2

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

import w.n1_2

/**
 * Several two-argument suspend blocks sharing one class; [caseId] selects the block,
 * [receiver] holds the first capture (or the block's argument) and [captured] the second.
 */
internal class ResumableLambda(
    private val caseId: Int,
    private val captured: Any?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Any?>, Any?> {
    /**
     * Resume point of the state machine: 0 before the first step, then set to 1 (or 2 in case 11)
     * just before each suspending call; any other value reaching a body throws
     * IllegalStateException.
     */
    private var label: Int = 0
    /**
     * Starts as the constructor's receiver or, through create, as the invocation value; cases 11,
     * 15 and 18 overwrite it while running to save what a resumption must read back.
     */
    private var receiver: Any? = null

    /**
     * Used by create's fallback branch to copy this instance's receiver onto the new one, so those
     * cases ignore the invocation value.
     */
    constructor(
        receiver: Any?,
        captured: Any?,
        completion: Continuation<Any?>?,
        caseId: Int
    ) : this(caseId, captured, completion) {
        this.receiver = receiver
    }

    /**
     * Fixes caseId to 9, storing the block to forward to as receiver and the holder whose b field
     * supplies its argument as captured.
     */
    constructor(
        block: Function2<Any?, Continuation<Any?>, Any?>,
        holder: c4.c_2,
        completion: Continuation<Any?>?
    ) : this(9, holder, completion) {
        this.receiver = block
    }

    /**
     * Chooses per case where the new instance's receiver comes from. Cases 1, 2, 4, 8, 10, 15, 18,
     * 20, 21 and 22 take value, case 9 rebuilds from the same block and holder, case 11 starts
     * with null, and every other caseId keeps the current receiver. For example, invoking a caseId
     * 2 instance with a collector makes that collector the receiver that branch 2 casts to zb.i.
     */
    override fun create(
        value: Any?,
        completion: Continuation<*>
    ): Continuation<Unit> {
        // The constructors take Continuation<Any?>; the unchecked cast is allowed by the
        // file-level suppression.
        val safeCompletion = completion as Continuation<Any?>
        return when (caseId) {
            1, 2, 4, 8, 10, 15, 18, 20, 21, 22 -> ResumableLambda(caseId, captured, safeCompletion).also { it.receiver = value }
            9 -> ResumableLambda(receiver as Function2<Any?, Continuation<Any?>, Any?>, captured as c4.c_2, safeCompletion)
            // Receiver starts null because step 0 of case 11 reads only captured, and the loop
            // stores the block into receiver before it is ever read back.
            11 -> ResumableLambda(caseId, captured, safeCompletion)
            else -> ResumableLambda(receiver, captured, safeCompletion, caseId)
        } as Continuation<Unit>
    }

    /**
     * Each call builds its own instance through create, so concurrent or repeated invocations
     * never share label or receiver; the first step runs synchronously and its return value (a
     * result, Unit or COROUTINE_SUSPENDED) is passed back.
     */
    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? =
        when (caseId) {
            // These blocks never complete normally, so the caller always sees a suspension.
            6, 18 -> {
                (create(p1, p2) as ResumableLambda).invokeSuspend(Result.success(Unit))
                // The value returned by the first step is dropped; an exception thrown by that
                // step still propagates out of invoke before this line.
                COROUTINE_SUSPENDED
            }

            else -> (create(p1, p2) as ResumableLambda).invokeSuspend(Result.success(Unit))
        }

    /**
     * Every branch begins its label 0 step with result.getOrThrow(), so a failure handed to the
     * first resume is rethrown before any work is done.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseId) {
            // Drives animatable toward a target computed from owner.c, then sets owner.d.value to
            // false; cancellation ends the block with Unit and skips that reset.
            0 -> {
                var spec = captured as u.v_2
                val owner = receiver as e1_2
                val animatable = owner.b
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // When animatable.d.value is true, spec survives only if it is a u.n0_2;
                        // any other spec is replaced by n_2.a_3.
                        if (animatable.d.value as Boolean) {
                            spec = if (spec is u.n0_2) spec else n_2.a_3
                        }
                        try {
                            // The target is computed inside the try, so a CancellationException
                            // raised here also ends the block quietly with Unit.
                            val target = h2.g_2(owner.c)
                            // Set before the call so that, if it suspends, the resumption lands in
                            // branch 1 instead of repeating this setup.
                            label = 1
                            if (u.b_2.b(animatable, target, spec, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (cancelled: CancellationException) {
                            return Unit
                        }
                    }

                    // On resumption a CancellationException from the animation call returns Unit,
                    // while any other failure is rethrown to the caller.
                    1 -> try {
                        result.getOrThrow()
                    } catch (cancelled: CancellationException) {
                        return Unit
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached only after the call completed without cancellation; a
                // CancellationException from this assignment is swallowed and the block still
                // returns Unit.
                try {
                    owner.d.value = false
                } catch (cancelled: CancellationException) {
                }
                return Unit
            }

            // Hands the receiver (the invocation value) to flow.c and returns Unit once that call
            // finishes, whether directly or after a resume.
            1 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val channel = receiver as yb.p_2
                        val flow = captured as ac.f_2
                        label = 1
                        if (flow.c(channel, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Runs flow.g with the invocation value as collector and returns Unit when it
            // finishes.
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val collector = receiver as zb.i
                        val flow = captured as ac.g_2
                        label = 1
                        if (flow.g(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Builds p2_2 from holder.b and target, wraps it with ac.e_2 and v.c1_2.Default, and
            // waits for the result through wb.w_2.d before returning Unit.
            3 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val holder = receiver as z1_2
                        val target = captured as a2_2
                        label = 1
                        val state = holder.b
                        val block = p2_2(state, target, null, 0)
                        if (wb.w_2.d(ac.e_2(state, v.c1_2.Default, block, null), this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Uses the invocation value as the scope for b0.c0_2, with a z0_2 handler built around
            // captured and the fixed config n1_2.a_3.
            4 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val pointerScope = receiver as k1.a0_2
                        val handler = z0_2(5, captured as androidx.compose.material3.q0_2)
                        label = 1
                        val config = n1_2.a_3
                        if (wb.w_2.d(b0.c0_2(pointerScope, config, handler, null, 13), this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Runs zb.n0_2.j on recomposer.q and, on success, failure or cancellation alike,
            // clears the view's composition-context tag only when x2.b(view) still returns this
            // recomposer, so a tag now set to another context is left alone.
            5 -> {
                val recomposer = receiver as k1_2
                val view = captured as View
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The try covers only the first call; if it fails synchronously the tag is
                        // cleared and the error rethrown.
                        try {
                            label = 1
                            if (zb.n0_2.j(recomposer.q, c4.m_2(2, 1, null), this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (error: Throwable) {
                            if (x2.b(view) === recomposer) {
                                view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                            }
                            throw error
                        }
                    }

                    // A failure delivered on resumption, cancellation included since Throwable is
                    // caught, gets the same tag cleanup before being rethrown.
                    1 -> try {
                        result.getOrThrow()
                    } catch (error: Throwable) {
                        if (x2.b(view) === recomposer) {
                            view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                        }
                        throw error
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Drop the view's composition context once it still points at this recomposer.
                if (x2.b(view) === recomposer) {
                    view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                }
                return Unit
            }

            // Collects the receiver flow with a u2_2 collector over captured; whether collection
            // ends at once or after a resume, the block always finishes by throwing.
            6 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The declared type shows zb.u0_2 is a zb.h_2, whose d method starts the
                        // collection.
                        val flow: zb.h_2 = receiver as zb.u0_2
                        val collector = u2_2(0, captured as r1_2)
                        label = 1
                        if (flow.d(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached only after collection returns normally, so this block never yields Unit.
                throw androidx.fragment.app.z_2()
            }

            // Sends the request to node.f, or to node.e when node.f is null, but only when node.g
            // is present and its B() is true; otherwise returns Unit without suspending.
            7 -> {
                val node: c0.b_2 = receiver as c0.l_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        var responder = node.f
                        if (responder == null) {
                            responder = node.e
                        }
                        val coordinates = node.g
                        // A null node.g or a false B() leaves attached null, which skips the call
                        // while label stays 0.
                        val attached = if (coordinates != null && coordinates.B()) coordinates else null
                        if (attached != null) {
                            val request = captured as u_2
                            label = 1
                            if (responder.c(attached, request, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Passes the captured list and the invocation value to xc.l_2.i and returns Unit when
            // it completes.
            8 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val target = receiver as c4.i
                        val list = captured as List<*>
                        label = 1
                        if (xc.l_2.i(list, target, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Forwards to the stored block with the holder's b value and makes the block's outcome
            // this lambda's result.
            9 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val block = receiver as Function2<Any?, Continuation<Any?>, Any?>
                        val value = (captured as c4.c_2).b
                        label = 1
                        // Returning the block's value directly passes COROUTINE_SUSPENDED through
                        // unchanged and makes an immediate value the final result.
                        return block.invoke(value, this)
                    }

                    // After a resume the forwarded block's result, or its failure, becomes this
                    // lambda's outcome.
                    1 -> return result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            10 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val target = receiver as c4.m0_2
                        val owner = captured as c4.b0_2
                        label = 1
                        if (c4.b0_2.b(owner, target, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Worker loop over owner's state: each pass receives an item from owner.g and hands it
            // to owner.f, then decrements the counter at owner.h.e and ends with Unit when it
            // reaches exactly zero. Example: with the counter at 2 the first item leaves 1 and the
            // loop continues, the second leaves 0 and the block returns Unit.
            11 -> {
                val owner = captured as o9.w_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Precondition: the counter must be positive on entry; zero or below
                        // throws before any item is received.
                        if (((owner.h as q9.c_2).e as AtomicInteger).get() <= 0) {
                            throw IllegalStateException("Check failed.")
                        }
                    }

                    1 -> {
                        // Resumed after a receive suspended: result is the received item and the
                        // block comes back from receiver, where the loop saved it.
                        val block = receiver as ResumableLambda
                        val item = result.getOrThrow()
                        // Cleared before the block runs so receiver does not keep the block across
                        // the label 2 suspension.
                        receiver = null
                        label = 2
                        if (block.invoke(item, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        // Same completion check the loop uses; a non-zero count falls through into
                        // the loop for the next item.
                        if (((owner.h as q9.c_2).e as AtomicInteger).decrementAndGet() == 0) {
                            return Unit
                        }
                    }

                    // Resumed after the block suspended: the item is done, so it counts down
                    // before continuing.
                    2 -> {
                        result.getOrThrow()
                        if (((owner.h as q9.c_2).e as AtomicInteger).decrementAndGet() == 0) {
                            return Unit
                        }
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Receive and handle items until the shared counter drops to zero.
                while (true) {
                    // Runs before every receive; if it throws, the loop ends without decrementing
                    // the counter.
                    wb.w_2.f((owner.e as wb.u_2).f())
                    // Block and channel are re-read from owner on every pass rather than cached
                    // across iterations.
                    val block = owner.f as ResumableLambda
                    val channel = owner.g as yb.c_2
                    // Saved together with label 1 before the receive, because a resumption at
                    // label 1 reads the block back from receiver.
                    receiver = block
                    label = 1
                    // A non-suspended return is the item itself, handled inline in the same pass.
                    val item = channel.l(this)
                    if (item === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    receiver = null
                    label = 2
                    if (block.invoke(item, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    if (((owner.h as q9.c_2).e as AtomicInteger).decrementAndGet() == 0) {
                        return Unit
                    }
                }
            }

            // Drives the animatable held in receiver's c field to 0.0f using the captured spec,
            // then returns Unit.
            12 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val animatable = (receiver as h0.q_2).c as u.b_2
                        val spec = captured as u.g_2
                        label = 1
                        if (u.b_2.b(animatable, 0.0f, spec, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Collects the receiver flow with a w1_2 collector wrapping captured and returns Unit
            // when collection ends.
            13 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val flow = receiver as zb.h_2
                        val collector = w1_2(captured as j0.d1_2, 1)
                        label = 1
                        if (flow.d(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Reports the outcome of a location-settings request to the plugin controller's
            // resolveLocationSettingsResultFlow.
            14 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val controller = (receiver as GeolocationPlugin).controller
                        val resultCode = (captured as e.a_2).e
                        label = 1
                        val settingsResultFlow = controller.resolveLocationSettingsResultFlow
                        // Only Activity.RESULT_OK (-1) counts as success; for example a code of 0
                        // (RESULT_CANCELED) sends a failure carrying the "Request to enable
                        // location denied." error.
                        val outcome: Result<Unit> = if (resultCode == Activity.RESULT_OK) {
                            Result.success(Unit)
                        } else {
                            Result.failure(va.e_2("Request to enable location denied.", null))
                        }
                        if (settingsResultFlow.c(outcome, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Frame loop that keeps running while wb.w_2.o(scope) is true; the scope is saved in
            // receiver across each frame wait and restored on resume.
            15 -> {
                val scope: wb.u_2 = when (label) {
                    0 -> {
                        result.getOrThrow()
                        receiver as wb.u_2
                    }

                    // Resuming after a frame wait, so the position check for that frame runs here
                    // before the while condition is tested again.
                    1 -> {
                        val resumedScope = receiver as wb.u_2
                        result.getOrThrow()
                        val popup = captured as k2.r_2
                        // popup.B is reused as the output buffer, so the old coordinates must be
                        // copied out before getLocationOnScreen overwrites it in place. Example: B
                        // holds [10, 20] and the view is now at [10, 25], so the y values differ
                        // and popup.k() runs.
                        val location = popup.B
                        val oldX = location[0]
                        val oldY = location[1]
                        popup.o.getLocationOnScreen(location)
                        if (oldX != location[0] || oldY != location[1]) {
                            popup.k()
                        }
                        resumedScope
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Each frame, check whether the view moved on screen and update if it did.
                while (wb.w_2.o(scope)) {
                    // Saves the scope in receiver and sets label 1 before waiting, so the resumed
                    // branch can rebuild the loop state.
                    val frameCallback = k2.c_2.g
                    receiver = scope
                    label = 1
                    if (context[l1_2.e] != null) {
                        throw ClassCastException()
                    }
                    // If the wait returns without suspending, the position check runs immediately
                    // in this pass.
                    if (j0.e_2.B(context).e(frameCallback, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    val popup = captured as k2.r_2
                    val location = popup.B
                    val oldX = location[0]
                    val oldY = location[1]
                    popup.o.getLocationOnScreen(location)
                    if (oldX == location[0] && oldY == location[1]) {
                        continue
                    }
                    popup.k()
                }
                // Reached only once wb.w_2.o(scope) is false.
                return Unit
            }

            16 -> {
                val imageEditorView = receiver as IONCAMRImageEditorView
                val loaded: Any? = when (label) {
                    0 -> {
                        result.getOrThrow()
                        wb.d0_2.a
                        val dispatcher = dc.d_2.g
                        val loader = androidx.lifecycle.s_2(imageEditorView, captured as Uri, null, 4)
                        label = 1
                        val value = wb.w_2.x(dispatcher, loader, this)
                        if (value === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        value
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val bitmap = loaded as Bitmap

                IONCAMRImageEditorView.b(imageEditorView).setImageBitmap(bitmap)
                IONCAMRImageEditorView.b(imageEditorView).requestLayout()

                imageEditorView.o = true

                val cropperView = IONCAMRImageEditorView.a(imageEditorView)
                cropperView.y = true
                cropperView.invalidate()

                imageEditorView.invalidate()

                return Unit
            }

            17 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val flow = j0.e_2.M(t.l_2(receiver as u.a1_2, 0))
                        val collector = b0.b0_2(captured as j0.v0_2, 1)
                        label = 1
                        if (flow.d(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Endless frame loop: each pass builds a u.y0_2 callback over captured and waits on
            // it; the block only ever returns COROUTINE_SUSPENDED and never completes with Unit.
            18 -> {
                val scope: wb.u_2 = when (label) {
                    0 -> {
                        result.getOrThrow()
                        receiver as wb.u_2
                    }

                    1 -> {
                        val resumedScope = receiver as wb.u_2
                        result.getOrThrow()
                        // On resume the loop restarts with the scope saved in receiver; the frame
                        // result itself is discarded.
                        resumedScope
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                do {
                    // Recomputed on every pass, so each new frame callback gets the value read
                    // from the scope at that moment.
                    val scale = a.a_2.C(scope.f())
                    val frameCallback = u.y0_2(captured as u.a1_2, scale)
                    receiver = scope
                    label = 1
                } while (j0.e_2.B(context).e(frameCallback, this) !== COROUTINE_SUSPENDED)
                return COROUTINE_SUSPENDED
            }

            // Returns the last known location when provider.j(options) finds one; otherwise it
            // requests an update and completes when the callback resumes the continuation.
            19 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val provider = receiver as u.g0
                        val connectivityManager = provider.g as ConnectivityManager
                        val locationManager = provider.f as LocationManager
                        val options = captured as va.g_2
                        label = 1
                        // The block's result comes from this continuation object, resumed either
                        // right away with a cached location or later by the callback.
                        val continuation = wb.g_2(1, y6.b_2.E(this))
                        continuation.r()
                        val lastLocation = provider.j(options)
                        if (lastLocation != null) {
                            continuation.resumeWith(Result.success(lastLocation))
                        } else {
                            // Priority: 100 when high accuracy is asked for and the network is
                            // available, 104 when neither holds, and 102 for either mixed case.
                            // Example: high accuracy without network gives 102.
                            val requestBuilder = c3.d_2(0L)
                            val networkAvailable = i1.c_2.N(locationManager, connectivityManager)
                            val highAccuracy = options.c
                            requestBuilder.b(
                                if (highAccuracy && networkAvailable) 100
                                else if (!highAccuracy && !networkAvailable) 104
                                else 102
                            )
                            val request = requestBuilder.a()
                            // The callback is constructed with the ref before the ref holds
                            // anything; the ref is filled next, so the callback and the c0_2
                            // object given to continuation.t both reach the callback through
                            // callbackRef.element.
                            val callbackRef = Ref.ObjectRef<Any?>()
                            val callback = ua.b_2(callbackRef, continuation, provider)
                            callbackRef.element = callback
                            // Uses the "fused" provider only when i1.c_2.N reports the network
                            // available again and the SDK is at least Android 12 (API 31);
                            // otherwise "gps".
                            c3.c_2.b(
                                locationManager,
                                if (i1.c_2.N(locationManager, connectivityManager) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) "fused" else "gps",
                                request,
                                callback,
                                Looper.getMainLooper()
                            )
                            continuation.t(c0_2(28, callbackRef, provider))
                        }
                        // Either the already delivered location or COROUTINE_SUSPENDED; after a
                        // suspension, branch 1 returns the resumed value.
                        return continuation.q()
                    }

                    1 -> return result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // Runs y6.b_2.h on the invocation value with a v.b_2 handler built from captured and
            // flag 0, then returns Unit.
            20 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val pointerScope = receiver as k1.a0_2
                        val handler = v.b_2(captured as v.c_2, null, 0)
                        label = 1
                        if (y6.b_2.h(pointerScope, handler, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Sets owner.o while a block runs under owner.g and animation.o() follows it; every
            // exit resets owner.o and owner.m to false and calls animation.c, passing null on
            // success.
            21 -> {
                val owner = captured as w.c_2
                val animation = owner.i_2
                // Stays null unless the failure is a CancellationException, so animation.c
                // receives null for every other kind of error.
                var cancellation: CancellationException? = null
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The job comes from the invocation scope's f() and is handed to the block
                        // built at ac.e_2 below.
                        val job = wb.w_2.j((receiver as wb.u_2).f())
                        try {
                            owner.o = true
                            val mutex = owner.g
                            val block = ac.e_2(owner, job, null, 17)
                            label = 1
                            if (mutex.e(v.c1_2.Default, block, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (error: Throwable) {
                            if (error is CancellationException) {
                                cancellation = error
                            }
                            owner.o = false
                            animation.c(cancellation)
                            owner.m = false
                            throw error
                        }
                    }

                    // A failure delivered on resume gets the same reset as a synchronous one
                    // before being rethrown.
                    1 -> try {
                        result.getOrThrow()
                    } catch (error: Throwable) {
                        if (error is CancellationException) {
                            cancellation = error
                        }
                        owner.o = false
                        animation.c(cancellation)
                        owner.m = false
                        throw error
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Runs only after the guarded block finishes; a failure here also triggers the
                // full reset before being rethrown.
                try {
                    animation.o()
                } catch (error: Throwable) {
                    if (error is CancellationException) {
                        cancellation = error
                    }
                    owner.o = false
                    animation.c(cancellation)
                    owner.m = false
                    throw error
                }
                // Success path: the same reset, with no cancellation passed to animation.c.
                owner.o = false
                animation.c(null)
                owner.m = false
                return Unit
            }

            // Calls b0 on the invocation value with a v.b_2 handler over captured and flag 1, then
            // returns Unit.
            22 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val pointerScope = receiver as k1.a0_2
                        val handler = v.b_2(captured as j0.v0_2, null, 1)
                        label = 1
                        if (pointerScope.b0(handler, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            // Runs one edit through storage.c and returns the resulting g4.b_2, holding the
            // editing flag for the whole edit so a nested edit fails immediately.
            23 -> {
                val storage = receiver as y8.b_2
                // Marks that an edit is running on this thread, to reject nested edits.
                val editing = storage.b
                val updated: Any? = when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Compared with == true so a null flag counts as not editing.
                        if (editing.get() == true) {
                            throw IllegalStateException("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                        }
                        // Set before the dataStore call and cleared on every exit: a synchronous
                        // failure, a failure on resume, a failed cast, or success.
                        editing.set(true)
                        try {
                            val dataStore = storage.c
                            // The edit callback from captured is wrapped twice, first in
                            // androidx.lifecycle.s_2 and then in g4.c_2, before being passed to
                            // dataStore.d.
                            val transform = androidx.lifecycle.s_2(captured as mb.c_2, null, 6)
                            label = 1
                            val value = dataStore.d(g4.c_2(transform, null, 1), this)
                            if (value === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            value
                        } catch (error: Throwable) {
                            editing.set(false)
                            throw error
                        }
                    }

                    1 -> try {
                        result.getOrThrow()
                    } catch (error: Throwable) {
                        editing.set(false)
                        throw error
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val preferences = try {
                    // A result of the wrong type also clears the flag before the
                    // ClassCastException propagates.
                    updated as g4.b_2
                } catch (error: Throwable) {
                    editing.set(false)
                    throw error
                }
                editing.set(false)
                return preferences
            }

            else -> {
                // Any caseId not listed above runs this copy of case 0, with a z.i0_2 owner and
                // z.o_2.a_3 as the fallback spec when animatable.d.value is true.
                var spec = captured as u.v_2
                val owner = receiver as z.i0_2
                val animatable = owner.b
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        if (animatable.d.value as Boolean) {
                            spec = if (spec is u.n0_2) spec else z.o_2.a_3
                        }
                        try {
                            // Computed inside the try, so cancellation here ends the block with
                            // Unit and skips the owner.d reset.
                            val target = h2.g_2(owner.c)
                            label = 1
                            if (u.b_2.b(animatable, target, spec, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (cancelled: CancellationException) {
                            return Unit
                        }
                    }

                    // A CancellationException on resume returns Unit without the reset; any other
                    // failure propagates.
                    1 -> try {
                        result.getOrThrow()
                    } catch (cancelled: CancellationException) {
                        return Unit
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Only a normally finished animation call reaches this reset, and a
                // CancellationException from the assignment is ignored.
                try {
                    owner.d.value = false
                } catch (cancelled: CancellationException) {
                }
                return Unit
            }
        }
    }
}
