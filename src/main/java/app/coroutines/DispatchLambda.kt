/*
 * Packs many small zero-argument callbacks into one class: each DispatchLambda casts its single
 * payload to the type its code expects and runs that branch's body. The branches cover UI work
 * (hover timing, input connections, remeasure and layer invalidation, refreshing local-value
 * consumers), serialization descriptors, file-cache eviction and resuming a frame awaiter. A
 * payload of the wrong type for its code fails with ClassCastException at the first cast. Any code
 * other than 0 to 28 falls to the last branch, which treats the payload as a CoordinatorNode, and
 * branches run only for effect return Unit.
 */
package app.coroutines

import actions.Action
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.material3.q0_2
import androidx.compose.material3.r0_2
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.o0_2
import androidx.lifecycle.a1_2
import androidx.lifecycle.n0_2
import awaiting.ResumableAwaiterImpl
import collection.OpenHashMap
import descriptorbuild.DescriptorBuilders
import descriptors.BuiltDescriptor
import descriptors.ContextualDescriptor
import descriptors.Descriptor
import descriptors.PolymorphicKinds
import descriptors.StructureKinds
import editing.EditorHolder
import executors.DefaultExecutor
import filestore.FileCache
import gestures.DragState
import gestures.FlagHolder
import io.ionic.libs.ioncameralib.view.IONCAMRImageEditorActivity
import io.ionic.libs.ioncameralib.view.IONCAMRImageEditorView
import layers.Source
import layers.Wrapper
import modifier.local.LocalKey
import locals.LocalRegistry
import modifiers.ChainNode
import multimap.ValueMerger
import nodes.ContentHolder
import nodes.CoordinatorNode
import nodes.LocalConsumerNode
import polymorph.PolymorphicHandler
import popup.PopupState
import ripple.RippleToggle
import runtime.CompositeKey
import runtime.CompositionScheduler
import runtime.KeyedEntry
import runtime.KeyedList
import runtime.SchedulerState
import runtime.SnapshotMap
import scroll.ScrollPosition
import serialutil.DescriptorSource
import serialutil.DescriptorUtils
import session.Session
import subcompose.SlotInfo
import subcompose.SnapshotSource
import tasks.TaskFactory
import tasks.TaskRunner
import textinput.BuilderLambda
import textinput.ViewRef
import thumbnail.ThumbnailFrame
import thumbnail.ThumbnailLoader
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument lambda whose body is selected by [code]; [payload] is the captured value.
 */
class DispatchLambda(
    @JvmField val code: Int,
    @JvmField val payload: Any?,
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Each branch casts payload itself, so a DispatchLambda must be built with a payload matching
     * its code.
     */
    override fun invoke(): Any? = when (code) {
        0 -> (payload as ResultHolder).source.resolve()
        1 -> {
            (payload as q0_2).invoke()
            true
        }
        2 -> {
            val view = payload as AndroidComposeView
            // Only a stored hover move or hover enter stamps the current uptime on the view and
            // posts its runnable; a null or other event does nothing.
            val lastEvent: MotionEvent? = view.i0
            if (lastEvent != null) {
                val actionMasked = lastEvent.actionMasked
                if (actionMasked == MotionEvent.ACTION_HOVER_MOVE || actionMasked == MotionEvent.ACTION_HOVER_ENTER) {
                    view.j0_3 = SystemClock.uptimeMillis()
                    view.post(view.m0)
                }
            }
            Unit
        }
        3 -> {
            (payload as o0_2).b = null
            Unit
        }
        // Returns whatever this call yields.
        4 -> n0_2.h(payload as a1_2)
        5 -> (payload as TaskRunner).execute()
        // Builds a new TaskFactory on each call, tied to the given session and the default
        // executor.
        6 -> TaskFactory(payload as Session, DefaultExecutor.DEFAULT)
        7 -> {
            val ref = payload as ViewRef
            val node = ref.targetView as View
            // Uses the target view's own context to look up the input method service, so the view
            // must be a View or the cast fails.
            node.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }

        // False marks the connection as not a full editor.
        8 -> BaseInputConnection((payload as EditorHolder).view, false)

        9 -> {
            val file = payload as File
            // Eviction by absolute path runs under the shared cache lock, so other threads
            // guarding the cache with the same lock see it as one step.
            synchronized(FileCache.lock) { FileCache.cache.remove(file.absolutePath) }
            Unit
        }
        10 -> (payload as ThumbnailLoader).threadCount()
        11 -> ThumbnailFrame(payload as ScrollPosition, 0.0f)
        12 -> {
            val state = payload as DragState
            // The flag is set before the action runs, so the action already sees the state as
            // suspended.
            state.wasSuspended = true
            (state.action as Function0<*>).invoke()
            Unit
        }
        13 -> {
            (payload as FlagHolder).flag.value = true
            Unit
        }
        14 -> {
            val file = (payload as r0_2).invoke() as File
            // A file without the preferences_pb extension makes check throw IllegalStateException
            // with this message instead of returning a path.
            check(file.extension == "preferences_pb") {
                "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
            }
            file.absoluteFile
        }

        15 -> {
            val flag = (payload as RippleToggle).flag
            // Flips the stored Boolean; a value of any other type fails the cast.
            flag.value = !(flag.value as Boolean)
            Unit
        }
        16 -> {
            val handler = payload as PolymorphicHandler
            // Builds an open polymorphic descriptor with no type parameters, hands the handler to
            // the builder lambda, then wraps it with the handler's base class.
            val descriptor = DescriptorBuilders.build(
                "kotlinx.serialization.Polymorphic",
                PolymorphicKinds.OPEN,
                emptyArray<Descriptor>(),
                SerialBuilderLambda(19, handler),
            )
            ContextualDescriptor(descriptor, handler.baseClass)
        }
        17 -> {
            val entries = (payload as KeyedList).entries
            // Sized to the entry count, since at most one key per entry can be added.
            val grouped = OpenHashMap(entries.size)
            val count = entries.size
            for (index in 0 until count) {
                val entry = entries[index] as KeyedEntry
                var value: Any = entry
                // Entries with data are keyed by key and data together, the rest by key alone
                val key: Any = if (entry.data != null) CompositeKey(entry.key, entry.data) else entry.key
                // A negative slot means the key is absent, and its bitwise inverse is the free
                // index to insert at; for example -4 inserts at index 3.
                val slot = grouped.findIndex(key)
                val absent = slot < 0
                val existing = if (absent) null else grouped.values[slot]
                // The first entry for a key is stored as itself; a second is combined with it by
                // ValueMerger.merge; once the stored value is a MutableList, later entries are
                // appended to that list in place.
                if (existing != null) {
                    if (existing is MutableList<*>) {
                        @Suppress("UNCHECKED_CAST")
                        val list = existing as MutableList<Any?>
                        list.add(value)
                        value = list
                    } else {
                        value = ValueMerger.merge(existing, value)
                    }
                }
                if (absent) {
                    val insertAt = slot.inv()
                    grouped.keys[insertAt] = key
                    grouped.values[insertAt] = value
                } else {
                    grouped.values[slot] = value
                }
            }
            SnapshotMap(grouped)
        }
        18 -> {
            val scheduler = payload as CompositionScheduler
            // The pending awaiter is taken and the state checked under one lock, so shutdown
            // cannot slip in between.
            val awaiter = synchronized(scheduler.stateLock) {
                val pending = scheduler.takeFrameAwaiter()
                // A state at or below ShuttingDown throws with the stored close cause attached, so
                // the awaiter taken just above is never resumed.
                if ((scheduler.state.value as SchedulerState) <= SchedulerState.ShuttingDown) {
                    val cause = scheduler.closeCause
                    throw CancellationException("Recomposer shutdown; frame clock awaiter will never resume")
                        .apply { initCause(cause) }
                }
                pending
            }
            // Resuming happens outside the lock, so code run by the resumed awaiter never runs
            // while the lock is held.
            if (awaiter != null) {
                (awaiter as ResumableAwaiterImpl).resumeWith(Result.success(Unit))
            }
            Unit
        }

        19 -> (payload as Wrapper).wrapped
        20 -> (payload as Source).invoke()
        21 -> (payload as Action).invoke()
        22 -> {
            val descriptor = payload as BuiltDescriptor
            DescriptorUtils.combine(descriptor, descriptor.elements)
        }
        23 -> {
            val popup = payload as PopupState
            // True only once both the popup bounds and its content size are known.
            PopupState.boundsOf(popup) != null && popup.popupContentSize != null
        }
        // Describes kotlin.Unit as an object structure with no type parameters.
        24 -> DescriptorBuilders.build(
            "kotlin.Unit",
            StructureKinds.OBJECT,
            emptyArray<Descriptor>(),
            BuilderLambda(1, payload as DescriptorSource),
        )
        25 -> {
            val slotState = (payload as SnapshotSource).state()
            val iterator = slotState.slots.entries.iterator()
            // Every slot is marked for forced recomposition before the root is asked to remeasure.
            while (iterator.hasNext()) {
                (iterator.next().value as SlotInfo).forceRecompose = true
            }
            val root = slotState.root
            // Skips the request when a measure is already pending for the root.
            if (!root.layoutDelegate.measurePending) {
                root.requestRemeasure(false)
            }
            Unit
        }

        26 -> {
            val registry = payload as LocalRegistry
            val consumerKeys = registry.consumerKeys
            val consumers = registry.consumers
            val holderKeys = registry.holderKeys
            // Clearing the flag first lets work triggered during this pass schedule a new one.
            registry.invalidateScheduled = false
            // A set, so a consumer reached through several holders or keys is refreshed once.
            val toRefresh = HashSet<LocalConsumerNode>()
            val holders = registry.holders
            val holderCount = holders.size
            if (holderCount > 0) {
                val content = holders.content
                var index = 0
                do {
                    val holder = content[index] as ContentHolder
                    // Holders and holder keys are parallel lists matched by index.
                    val key = holderKeys.content[index] as LocalKey
                    val head = holder.nodeChain.head as ChainNode
                    // Detached chains are skipped.
                    if (head.attached) {
                        LocalRegistry.invalidateConsumers(head, key, toRefresh)
                    }
                    index++
                } while (index < holderCount)
            }
            // Both queues are emptied before any consumer refreshes.
            holders.clear()
            holderKeys.clear()
            val consumerCount = consumers.size
            if (consumerCount > 0) {
                val content = consumers.content
                var index = 0
                do {
                    val node: ChainNode = content[index] as LocalConsumerNode
                    // Consumers and consumer keys are parallel lists matched by index, like the
                    // holder lists.
                    val key = consumerKeys.content[index] as LocalKey
                    if (node.attached) {
                        LocalRegistry.invalidateConsumers(node, key, toRefresh)
                    }
                    index++
                } while (index < consumerCount)
            }
            consumers.clear()
            consumerKeys.clear()
            // Refresh runs only after both queues are drained and cleared.
            for (node in toRefresh) {
                node.refresh()
            }
            Unit
        }

        27 -> {
            val target = payload as IONCAMRImageEditorActivity
            // The view id is looked up by resource name at runtime within the application's
            // package.
            target.findViewById<IONCAMRImageEditorView>(
                target.application.resources.getIdentifier("id/imageEditorView", null, target.application.packageName)
            )
        }
        28 -> {
            (payload as ContentHolder).layoutDelegate.passDelegate.needsRemeasure = true
            Unit
        }

        else -> {
            val wrapper = (payload as CoordinatorNode).wrappedBy
            // A null wrappedBy means there is no layer to invalidate.
            wrapper?.invalidateLayer()
            Unit
        }
    }
}
