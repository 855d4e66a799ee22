/*
 * Runs sixteen kinds of suspending work behind one run(input) entry point. The integer variant
 * chooses the body, and each body casts the four untyped slots (receiver, target, extra, value) to
 * the objects it needs. The work covers snapshot collection, camera capture results and video file
 * handling, filesystem read, write and chunked read calls, location precondition checks,
 * animation, a frame loop, focus and pointer or tap gestures, and state-flow sharing. The meaning
 * of input changes with the variant: it can be a collector, a scope, a resolved file or a sharing
 * command. run6 and run15 build further instances (variants 7 and 14) to do part of their work.
 */
package app.ion.tasks

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.compose.material3.l2_2
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.monotonicFrameClock
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import app.animation.AnimationConfig
import app.animation.FrameScale
import app.animation.ScaleCheck
import app.animation.StateAnimator
import app.camera.CameraError
import app.camera.VideoParameters
import app.camera.controller.CameraController
import app.camera.controller.CaptureRequest
import app.camera.controller.ControllerCallback
import app.camera.files.FileHelper
import app.camera.result.CaptureResultHandler
import app.camera.video.VideoCaptureManager
import app.capacitor.CallResults
import app.capacitor.ResultObjects
import app.chunks.ChunkEmitter
import app.chunks.LocalChunkReader
import app.common.FileReference
import app.compose.CombinedReader
import app.compose.PressState
import app.errors.ErrorMapper
import app.filesystem.FilesystemController
import app.filesystem.calls.ReadFileCall
import app.filesystem.calls.WriteFileCall
import app.filesystem.content.ContentReader
import app.filesystem.handlers.ContentReadFallback
import app.filesystem.model.ChunkOptions
import app.filesystem.model.DirectoryNotAllowedException
import app.filesystem.model.FileType
import app.filesystem.model.LocalFile
import app.filesystem.model.ResolvedFile
import app.filesystem.model.StreamUnavailableException
import app.filesystem.model.UnresolvedFile
import app.filesystem.model.WriteMode
import app.filesystem.validation.OptionChecks
import app.flow.FlowMarkers
import app.flow.OperatorFlow
import app.gestures.PressScope
import app.gestures.TapGestureTask
import app.host.HostActivity
import app.input.EventChannel
import app.input.PointerEventTask
import app.input.PointerScope
import app.interaction.Focused
import app.interaction.InteractionSource
import app.interaction.InteractionSourceImpl
import app.interaction.Unfocused
import app.interaction.ViewRequester
import app.io.StreamReader
import app.location.LocationController
import app.location.LocationOptions
import app.location.LocationSettingsException
import app.snapshot.ScopeReader
import com.capacitorjs.plugins.filesystem.FilesystemPlugin
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive

/**
 * Each slot holds whatever the chosen variant casts it to. A slot layout that does not match its
 * variant only fails, with a ClassCastException, when run is called.
 */
class SuspendTask private constructor(
    private val variant: Int,
    private val receiver: Any?,
    private val target: Any?,
    private val extra: Any?,
    private val value: Any?
) {

    /**
     * Frame-loop task (variant 10): the scale goes in extra and the state goes in value, which is
     * where run10 reads them.
     */
    constructor(state: MutableState<*>, scale: FrameScale) : this(10, null, null, scale, state)

    /**
     * Focus task (variant 11): interactions goes in target, the requester in extra and the focus
     * state in value.
     */
    constructor(state: MutableState<*>, interactions: InteractionSource?, requester: ViewRequester) :
        this(11, null, interactions, requester, state)

    /**
     * Leaves receiver null, for variants that read only target, extra and value. For example, run6
     * builds variant 7 from a reader, a URI and chunk options.
     */
    constructor(target: Any?, extra: Any?, value: Any?, variant: Int) :
        this(variant, null, target, extra, value)

    constructor(receiver: Any?, target: Any?, extra: Any?, value: Any?, variant: Int) :
        this(variant, receiver, target, extra, value)

    /**
     * Animation task (variant 9): spec is stored in value and listener in extra, the reverse of
     * the parameter order, and run9 reads them that way.
     */
    constructor(targetValue: Any?, animator: StateAnimator, spec: MutableState<*>, listener: MutableState<*>) :
        this(9, targetValue, animator, listener, spec)

    constructor(first: () -> Any?, second: () -> Any?, third: () -> Any?, state: MutableState<*>) :
        this(0, first, second, third, state)

    /**
     * Any variant outside 0 to 14 falls through to run15. Every body returns Unit, except run10,
     * which loops until its coroutine is cancelled.
     */
    suspend fun run(input: Any?): Any? {
        return when (variant) {
            0 -> run0(input)
            1 -> run1(input)
            2 -> run2(input)
            3 -> run3(input)
            4 -> run4(input)
            5 -> run5(input)
            6 -> run6(input)
            7 -> run7(input)
            8 -> run8(input)
            9 -> run9(input)
            10 -> run10(input)
            11 -> run11(input)
            12 -> run12(input)
            13 -> run13(input)
            14 -> run14(input)
            else -> run15(input)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run0(input: Any?): Any? {
        // snapshotFlow re-reads the three combined lambdas whenever snapshot state they read
        // changes, and hands each value to StateUpdater with the target state. Collection does not
        // complete on its own, so this suspends until cancelled.
        snapshotFlow(CombinedReader(receiver as () -> Any?, target as () -> Any?, extra as () -> Any?))
            .collect(StateUpdater(value as MutableState<*>, 0))
        return Unit
    }

    private suspend fun run1(input: Any?): Any? {
        val handler = receiver as CaptureResultHandler
        val controller = target as CameraController
        // Always passes -1 as the result code, the value of Activity.RESULT_OK, together with the
        // stored intent. The controller callbacks 4 and 5 receive the outcome.
        handler.handleResult(
            controller.activity,
            -1,
            extra as Intent,
            (value as CaptureRequest).enabled,
            ControllerCallback(controller, 4),
            ControllerCallback(controller, 5)
        )
        return Unit
    }

    private suspend fun run2(input: Any?): Any? {
        val handler = receiver as CaptureResultHandler
        val controller = target as CameraController
        val result = extra as ActivityResult
        // Unlike run1, this forwards the real result code and data from the ActivityResult, and
        // that data can be null.
        handler.handleActivityResult(
            controller.activity,
            result.resultCode,
            result.data,
            (value as CaptureRequest).enabled,
            ControllerCallback(controller, 6),
            ControllerCallback(controller, 7)
        )
        return Unit
    }

    private suspend fun run3(input: Any?): Any? {
        val controller = target as CameraController
        val params = value as VideoParameters
        val manager = receiver as VideoCaptureManager
        val activity = controller.activity
        // The URI is read from the ObjectRef only when the task runs, so a value the caller stores
        // after construction is the one used.
        val uri = (extra as Ref.ObjectRef<*>).element as Uri?
        val saveToGallery = params.isSaveToGallery()
        val persistent = params.isPersistent()
        val includeMetadata = params.isIncludeMetadata()
        val onSuccess = ControllerCallback(controller, 8)
        val onError = ControllerCallback(controller, 9)
        val fileHelper = manager.fileHelper
        val error = CameraError.CAPTURE_VIDEO_ERROR
        val errorTarget = onError.controller

        // Each early exit in this method reports CAPTURE_VIDEO_ERROR through the error callback's
        // controller and returns without calling the success callback.
        if (uri == null || uri.path == null) {
            errorTarget.sendError(error)
            return Unit
        }

        var path: String?
        val fromGallery: Boolean
        if (saveToGallery) {
            // For gallery saves, the file path comes from FileHelper first. If that gives null,
            // the media store's _data column for the URI is queried instead.
            path = fileHelper.resolvePath(activity, uri)
            if (path == null) {
                // Fall back to the media store's data column
                val cursor = activity.applicationContext.contentResolver
                    .query(uri, arrayOf("_data"), null, null, null)
                // use closes the cursor. If the query returns no rows, path stays null and the
                // check below rejects it.
                cursor?.use {
                    val columnIndex = it.getColumnIndexOrThrow("_data")
                    if (it.moveToFirst()) {
                        path = it.getString(columnIndex)
                    }
                }
            }
            fromGallery = true
        } else {
            // For non-gallery videos, the path is rebuilt in the cache directory from the URI's
            // last path segment. For example, a URI path /a/b/clip.mp4 becomes
            // <cacheDir>/clip.mp4.
            val fileName = uri.path?.split("/")?.lastOrNull() ?: ""
            val cacheDir = activity.cacheDir.absolutePath
            path = File(cacheDir, fileName).absolutePath
            if (path.isEmpty()) {
                errorTarget.sendError(error)
                return Unit
            }
            fromGallery = false
        }

        if (path.isNullOrEmpty()) {
            errorTarget.sendError(error)
            return Unit
        }
        val file = File(path)
        // The resolved path must point at an existing file before it is copied or processed.
        if (!file.exists()) {
            errorTarget.sendError(error)
            return Unit
        }

        if (persistent) {
            // Copies the bytes into a new persistent file. Any exception is logged and turns into
            // a null copy, so the caller sees the same capture error.
            val copy: File? = try {
                val persistentFile = FileHelper.newPersistentFile(activity, file.name)
                FileInputStream(file).use { inputStream ->
                    FileOutputStream(persistentFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                persistentFile
            } catch (e: Exception) {
                Log.e("IONCAMRFileHelper", "Failed to copy file to persistent storage: " + e.message)
                null
            }
            if (copy == null) {
                errorTarget.sendError(error)
                return Unit
            }
            // From here on the copy's path is used, so the result handed to processResult points
            // at the persistent file.
            path = copy.absolutePath
        } else {
            val fileName = path.split("/").last()
            // A non-persistent video is recorded in the CachedVideosStore preferences, with its
            // file name as both key and value. apply() writes in the background.
            activity.getSharedPreferences("CachedVideosStore", Context.MODE_PRIVATE).edit().putString(fileName, fileName).apply()
        }

        // fromGallery tells the media helper whether the path came from the gallery branch or the
        // cache branch.
        manager.mediaHelper.processResult(activity, path, uri, includeMetadata, fromGallery, onSuccess, onError)
        return Unit
    }

    private suspend fun run4(input: Any?): Any? {
        val call = value as PluginCall
        val file = input as ResolvedFile
        val controller = (target as FilesystemPlugin).controller
        // readFile returns a Result: on success the data is returned to the call under the key
        // "data", and on failure the error is mapped for the call's method name.
        controller.readFile(file, (extra as ReadFileCall).options)
            .onSuccess { data ->
                val receipt = JSObject()
                receipt.putOpt("data", data)
                CallResults.sendSuccess(call, receipt)
            }
            .onFailure { e ->
                CallResults.sendError(call, ErrorMapper.toCallError(call.methodName, e))
            }
        return Unit
    }

    private suspend fun run5(input: Any?): Any? {
        val call = value as PluginCall
        val options = (extra as WriteFileCall).options
        val filesystemPlugin = target as FilesystemPlugin
        val file = input as ResolvedFile
        filesystemPlugin.controller.writeFile(file, options)
            .onSuccess { uri ->
                if (file.needsMediaScan()) {
                    val path = uri.path
                    if (path != null) {
                        MediaScannerConnection.scanFile(filesystemPlugin.context, arrayOf(path), null, null)
                    }
                }
                // Append writes resolve the call with a null result, while every other mode
                // returns an object built from the written URI.
                CallResults.sendSuccess(call, if (options.mode != WriteMode.APPEND) ResultObjects.fromUri(uri) else null)
            }
            .onFailure { e ->
                CallResults.sendError(call, ErrorMapper.toCallError(call.methodName, e))
            }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run6(input: Any?): Any? {
        val collector = input as FlowCollector<Any?>
        val controller = extra as FilesystemController
        val options = target as ChunkOptions
        // Options are validated before any resolution, so an invalid chunk size or encoding fails
        // without touching storage.
        OptionChecks.validate(options.chunkSize, options.encoding)

        // A file that is already resolved passes through unchanged, and an unresolved reference
        // goes through the controller's resolver, which returns a Result.
        var result: Result<ResolvedFile> = when (val location = value as FileReference) {
            is ResolvedFile -> Result.success(location)
            is UnresolvedFile -> controller.resolver.resolve(location)
        }
        if (result.isSuccess) {
            val resolved = result.getOrThrow()
            // A local directory turns a successful resolution into a DirectoryNotAllowedException,
            // because directories cannot be read in chunks.
            if (resolved is LocalFile && resolved.type == FileType.DIRECTORY) {
                result = Result.failure(DirectoryNotAllowedException())
            }
        }
        // getOrThrow throws any resolution or directory failure, so the error ends the outer flow
        // rather than being emitted as a value.
        val file = result.getOrThrow()

        // Local files are read by LocalChunkReader. Every other file is read through the content
        // reader by a nested variant-7 task, which is wrapped with ContentReadFallback. Both
        // readers run on Dispatchers.IO.
        val chunks: Flow<Any?> = if (file is LocalFile) {
            flow(LocalChunkReader(file.fullPath, options, null, 15)).flowOn(Dispatchers.IO)
        } else {
            val reader = controller.contentReader
            val uri = file.toUri()
            // The inner flow's collector is passed as run's input, which is the type run7 casts
            // its input to.
            val contentChunks = flow<Any?> { SuspendTask(reader, uri, options, 7).run(this) }
                .flowOn(Dispatchers.IO)
            OperatorFlow(contentChunks, ContentReadFallback(reader, uri, null))
        }
        // Forwards every chunk from the chosen source to the caller's collector.
        collector.emitAll(chunks)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run7(input: Any?): Any? {
        val collector = input as FlowCollector<Any?>
        // A null stream from the content resolver is turned into StreamUnavailableException.
        val stream = ((target as ContentReader).contentResolver as ContentResolver).openInputStream(extra as Uri)
            ?: throw StreamUnavailableException(null)
        // use closes the stream after reading, even if reading or emitting throws.
        stream.use {
            StreamReader.readChunks(it, value as ChunkOptions, 8192, ChunkEmitter(collector, null, 1))
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run8(input: Any?): Any? {
        val controller = target as LocationController
        val options = value as LocationOptions
        val enableFallback = options.enableFallback
        val collector = input as FlowCollector<Any?>
        try {
            val result = controller.checkPreconditions(extra as HostActivity, options, false)
            // Emits a failure when the checks fail and either the fallback is off or the error is
            // a LocationSettingsException. For example, a settings error with the fallback on
            // still fails, while a different error with the fallback on reaches the success emit
            // below.
            if (result.isFailure && (!enableFallback || result.exceptionOrNull() is LocationSettingsException)) {
                val error = result.exceptionOrNull()
                collector.emit(Result.failure<Any?>(error ?: NullPointerException()))
                return Unit
            }
            // Emits true only for a failure that the fallback covers, and false when the checks
            // passed.
            collector.emit(Result.success(result.isFailure && enableFallback))
        } catch (e: Exception) {
            Log.d("IONGeolocationController", "Error getting pre-conditions for watch: " + e.message)
            // Once the coroutine is no longer active, a CancellationException is rethrown and any
            // other error is dropped without emitting.
            if (!coroutineContext.isActive) {
                if (e is CancellationException) {
                    throw e
                }
                return Unit
            }
            collector.emit(Result.failure<Any?>(e))
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run9(input: Any?): Any? {
        val targetValue = receiver
        val animator = target as StateAnimator
        // Skips the animation when the requested value is already the animator's current target.
        if (targetValue == animator.currentTarget.value) {
            return Unit
        }
        // The spec and the listener are read from their State holders at run time, so the latest
        // values are used.
        val spec = (value as State<*>).value as AnimationConfig
        StateAnimator.animate(animator, targetValue, spec)
        val listener = (extra as State<*>).value as ((Any?) -> Unit)?
        listener?.invoke(animator.currentValue())
        return Unit
    }

    private suspend fun run10(input: Any?): Any? {
        val scope = input as CoroutineScope
        val scale = Ref.FloatRef()
        // The scale starts at 1.0f. The frame callback can change it through the shared FloatRef.
        scale.element = 1.0f
        // The loop has no exit and ends only when the coroutine is cancelled.
        while (true) {
            val frame = l2_2(value as MutableState<*>, extra as FrameScale, scale, scope, 3)
            val policy = coroutineContext[InfiniteAnimationPolicy]
            // When the context carries an InfiniteAnimationPolicy, each frame wait goes through
            // onInfiniteOperation so the policy controls it. Otherwise the frame clock is awaited
            // directly.
            if (policy != null) {
                policy.onInfiniteOperation { coroutineContext.monotonicFrameClock.withFrameNanos(frame) }
            } else {
                coroutineContext.monotonicFrameClock.withFrameNanos(frame)
            }
            if (scale.element == 0.0f) {
                // Wait until the scale can change again before requesting more frames
                snapshotFlow(ScopeReader(6, scope)).first(ScaleCheck(2, null))
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run11(input: Any?): Any? {
        val interactions = target as InteractionSource?
        val state = value as MutableState<Focused?>
        val current = state.value
        // An earlier focus is ended with an Unfocused event and cleared before a new Focused is
        // created. This keeps at most one open focus interaction.
        if (current != null) {
            val unfocused = Unfocused(current)
            if (interactions != null) {
                (interactions as InteractionSourceImpl).emit(unfocused)
            }
            state.value = null
        }
        val focused = Focused()
        // Without an interaction source, only the state holder tracks focus.
        if (interactions != null) {
            (interactions as InteractionSourceImpl).emit(focused)
        }
        state.value = focused
        (extra as ViewRequester).bringIntoView(null)
        return Unit
    }

    private suspend fun run12(input: Any?): Any? {
        val pointerScope = input as PointerScope
        // The pointer handler is given the current coroutine context along with the event channel,
        // the interaction source and the state.
        val task = PointerEventTask(
            coroutineContext,
            target as EventChannel,
            extra as InteractionSource,
            value as MutableState<*>,
            null,
            0
        )
        pointerScope.handlePointerEvents(task)
        return Unit
    }

    private suspend fun run13(input: Any?): Any? {
        val pointerScope = target as PointerScope
        val scope = input as CoroutineScope
        val pressScope = PressScope(pointerScope)
        val gesture = TapGestureTask(scope, extra as Function3<*, *, *, *>, value as PressState, pressScope, null)
        // Each gesture is handled by a new TapGestureTask that shares the same press state and
        // press scope.
        FileReference.awaitEachGesture(pointerScope, gesture)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run14(input: Any?): Any? {
        val shared = extra as MutableStateFlow<Float?>
        when (input as SharingCommand) {
            // START collects the upstream into the shared flow until collectLatest cancels it for
            // the next command. STOP needs no work because that cancellation already stops the
            // collection.
            SharingCommand.START -> (target as Flow<Float?>).collect(shared)
            SharingCommand.STOP -> {}
            SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                val initialValue = value as Float?
                if ((initialValue as Any?) === FlowMarkers.NO_VALUE) {
                    throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                }
                // Resets the shared flow to its initial value. tryEmit on a MutableStateFlow does
                // not suspend or fail.
                shared.tryEmit(initialValue)
            }
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run15(input: Any?): Any? {
        val upstream = target as Flow<Float?>
        val shared = extra as MutableStateFlow<Float?>
        val started = receiver as SharingStarted
        // Eagerly starts collecting at once and keeps collecting as long as this task runs.
        if (started === SharingStarted.Eagerly) {
            upstream.collect(shared)
            return Unit
        }
        if (started !== SharingStarted.Lazily) {
            // Commands come from the subscriber count with repeats removed, and collectLatest
            // cancels the task for the previous command. For example, START followed by STOP
            // cancels the upstream collection.
            started.command(shared.subscriptionCount)
                .distinctUntilChanged()
                .collectLatest { command -> SuspendTask(upstream, shared, value as Float?, 14).run(command) }
            return Unit
        }
        // Lazily: start once the first subscriber appears
        shared.subscriptionCount.first { it > 0 }
        // After the first subscriber appears, collection continues whatever the subscriber count
        // becomes later.
        upstream.collect(shared)
        return Unit
    }
}
