/*
 * TaggedHolder serves many unrelated roles through two untyped slots, primary and secondary. The
 * constructor used decides what goes into each slot, and each method reads the slots back by
 * casting. A caller must pair each method with the constructor that filled the slots it casts. For
 * example, add and remove need the DepthSortedNodes from the single-int constructor's default
 * branch, getStringResource needs the Resources and package name stored for code 23, and the
 * installation methods need an AppHandle in secondary. Some roles work across instances: a holder
 * built with an owner removes its TaskCompletionSource from the owner's secondary map, which is
 * the slot failAll reads as its source map. Slots of the wrong type fail at the first cast.
 */
package app.tagged

import android.content.Context
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.Xml

import androidx.compose.ui.platform.AndroidComposeView

import app.api.ListenerKey
import app.api.TaskRegistration
import app.auth.SignInCallback
import app.availability.AvailabilityChecker
import app.basics.LazyMode
import app.basics.Outcome
import app.basics.StdFunctions
import app.cache.CacheEntry
import app.cache.ParametrizedCacheEntry
import app.cache.ParametrizedClassValue
import app.cache.ParametrizedSerializerCache
import app.cache.SerializerCache
import app.cache.SerializerClassValue
import app.callbacks.ResultCallback
import app.checks.Preconditions
import app.collections.VectorList
import app.common.ApiClient
import app.common.ApiException
import app.common.ApiOptions
import app.compat.PlatformAdapter
import app.constraint.Constraint
import app.constraint.ConstraintSet
import app.constraint.CustomAttributes
import app.enums.OrdinalTable
import app.exec.DirectExecutor
import app.firebase.AppHandle
import app.function.Function1
import app.function.Function2
import app.http.Call
import app.http.Callback
import app.http.CallAdapter
import app.http.ExecutorCallbackCall
import app.http.HttpCall
import app.http.HttpUtils
import app.http.Response
import app.installations.InstallationEntry
import app.layout.MeasurePolicy
import app.layout.SubcomposeState
import app.listeners.ListenerHandle
import app.mapping.ClassMapping
import app.node.DepthComparator
import app.node.DepthMapInitializer
import app.node.DepthSortedNodes
import app.node.LayoutNode
import app.node.NodeUtils
import app.progress.ProgressDialog
import app.providers.ValueProvider
import app.reflect.KotlinClass
import app.rpc.MessengerCompat
import app.rpc.MessengerRpc
import app.runtime.MutableValue
import app.runtime.SnapshotStates
import app.runtime.StatePolicies
import app.serial.Serializer
import app.solver.SolverVariable
import app.tasks.ContinuationListener
import app.tasks.Continuation
import app.tasks.OnCompleteListener
import app.tasks.TaskCompletionSource
import app.tasks.TaskImpl
import app.wire.RawResponse

import com.dorvetia.app.R
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.location.LocationRequest

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.Executor

import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

// The kind decides which role primary and secondary play.
class TaggedHolder : TaskRegistration, RemoteCall, ParametrizedSerializerCache, SerializerCache, Continuation,
    OnCompleteListener, ResultCallback, CallAdapter, Callback {
    /**
     * kind is fixed at construction, and only toString branches on it; every other method relies
     * on the caller having chosen the matching constructor.
     */
    val kind: Int
    /**
     * Each method casts these slots to the type its role expects, so a null or mismatched value
     * shows up as a cast failure at its first use.
     */
    var primary: Any? = null
    var secondary: Any? = null
    /**
     * Codes 14 and 17 start with two empty lists or two synchronized weak-key maps, 20 leaves both
     * slots null, and 24 pairs an empty availability cache with the shared checker. Any other
     * code, 10 included, gets a lazily built depth map and a depth-ordered node set.
     */
    constructor(code: Int) {
        kind = code
        when (code) {
            14 -> {
                primary = ArrayList<Any>()
                secondary = ArrayList<Any>()
            }
            17 -> {
                // Weak keys let an entry disappear once its key is no longer strongly reachable
                // elsewhere; the synchronized wrappers are the locks failAll takes when copying.
                primary = Collections.synchronizedMap(WeakHashMap<Any, Any>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any, Any>())
            }
            20 -> {}
            24 -> {
                val checker = AvailabilityChecker.INSTANCE
                primary = SparseIntArray()
                secondary = checker
            }
            else -> {
                primary = StdFunctions.lazy(LazyMode.NONE, DepthMapInitializer.INSTANCE)
                secondary = DepthSortedNodes(DepthComparator(1))
            }
        }
    }
    constructor(type: Int, value: Any?) { kind = type ; secondary = value }
    constructor(type: Int, first: Any?, second: Any?) { kind = type ; primary = first ; secondary = second }
    /**
     * Stores the arguments in reverse order: second goes into primary and first into secondary.
     */
    constructor(code: Int, first: Any?, second: Any?, swapped: Boolean) { kind = code ; primary = second ; secondary = first }
    constructor(name: String, provider: ValueProvider, options: ApiOptions) { kind = 13 ; primary = provider ; secondary = name }
    /**
     * The owner is kept so that removeListener can take the source out of the owner's secondary
     * map.
     */
    constructor(owner: TaggedHolder, source: TaskCompletionSource) { kind = 19 ; primary = source ; secondary = owner }
    /**
     * For code 23 the package name is the one that owns a known string resource, so
     * getStringResource searches that package; other codes keep only the context.
     */
    constructor(context: Context, code: Int) {
        kind = code
        when(code) {
            23 -> {
                Preconditions.checkNotNull(context)
                val resources: Resources = context.resources
                primary = resources
                secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
            }
            else -> {
                primary = context
            }
        }
    }
    /**
     * Exactly one slot ends up non-null, chosen by the binder's interface descriptor: a plain
     * Messenger in primary or a MessengerCompat in secondary. Any other descriptor is logged and
     * rejected with RemoteException, so no holder is returned.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        kind = 7
        val descriptor = binder.getInterfaceDescriptor()
        if( Objects.equals(descriptor, "android.os.IMessenger") ) {
            primary = Messenger(binder)
            secondary = null
        } else if( Objects.equals(descriptor, "com.google.android.gms.iid.IMessengerCompat") ) {
            secondary = MessengerCompat(binder)
            primary = null
        } else {
            Log.w("MessengerIpcClient", "Invalid interface descriptor: $descriptor")
            throw RemoteException()
        }
    }

    /**
     * Keeps the described object in secondary and collects key=value strings in primary for the
     * kind 22 toString.
     */
    constructor(owner: Any?) { kind = 22 ; secondary = owner ; primary = ArrayList<String>() }

    /**
     * The measure policy state starts as null, so getMeasurePolicy throws until something writes a
     * policy into it.
     */
    constructor(node: LayoutNode) { kind = 11 ; primary = node ; secondary = SnapshotStates.mutableStateOf(null, StatePolicies.DEFAULT) }

    /**
     * primary is assigned before this holder is handed to SerializerClassValue, so the compute
     * function is already in place when the class value receives the holder.
     */
    constructor(compute: Function1<*, *>) { kind = 3 ; primary = compute ; secondary = SerializerClassValue(this) }
    /**
     * get(kClass, types) calls this two-argument function on a cache miss and stores its outcome
     * in the class value's per-class map.
     */
    constructor(compute: Function2<*, *, *>) { kind = 4 ; primary = compute ; secondary = ParametrizedClassValue() }

    /**
     * Only attached nodes may enter the set; check throws IllegalStateException otherwise. The set
     * orders nodes with the DepthComparator built in the default constructor branch.
     */
    fun add(node: LayoutNode) {
        check(node.isAttached())
        (secondary as DepthSortedNodes).add(node)
    }
    /**
     * Returns whether the node was in the set; the same attachment precondition applies.
     */
    fun remove(node: LayoutNode): Boolean {
        check(node.isAttached())
        return (secondary as DepthSortedNodes).remove(node)
    }
    /**
     * Reports the error to the callback in primary for the call in secondary. A failure thrown by
     * that callback goes to throwIfFatal, which may rethrow it; otherwise it is only printed, so
     * it does not propagate to the caller.
     */
    fun abort(error: Throwable) {
        try {
            (primary as Callback).onFailure(secondary as HttpCall, error)
        } catch (failure: Throwable) {
            HttpUtils.throwIfFatal(failure)
            failure.printStackTrace()
        }
    }
    /**
     * Parsing and delivery are guarded separately. A parse failure goes through abort and returns
     * before onResponse, so each respond invokes exactly one of onFailure or onResponse. A failure
     * thrown by onResponse itself is not turned into onFailure; it is only checked and printed.
     */
    fun respond(rawResponse: RawResponse) {
        val call = secondary as HttpCall
        var response: Response? = null
        try {
            response = call.parseResponse(rawResponse)
        } catch (failure: Throwable) {
            HttpUtils.throwIfFatal(failure)
            abort(failure) ; return
        }
        try {
            (primary as Callback).onResponse(call, response!!)
        } catch (failure: Throwable) {
            HttpUtils.throwIfFatal(failure)
            failure.printStackTrace()
        }
    }

    /**
     * Requests location updates on the client with the listener handle and request stored at
     * construction; the completion source lets the caller observe the outcome.
     */
    override fun accept(client: Any?, source: Any?) {
        val completionSource = source as TaskCompletionSource
        (client as LocationClient).requestUpdates(primary as ListenerHandle, secondary as LocationRequest, completionSource)
    }

    // Resends the request when the reply only carried a messenger.
    override fun unwrapMessenger(task: TaskImpl) : Any? {
        val rpc = primary as MessengerRpc
        val request = secondary as Bundle
        // A failed task is returned unchanged, so its exception reaches the caller as it is.
        if (!task.isSuccessful()) {
            return task
        }
        val reply = task.getResult() as Bundle?
        if ((reply != null) && reply.containsKey("google.messenger")) {
            val retried = rpc.sendRequest(request)
            val executor = DirectExecutor.INSTANCE
            val continuation = PlatformAdapter.variant21
            val result = TaskImpl()
            // result is returned at once and is settled through this listener, which runs
            // variant21 on DirectExecutor once the retried task finishes.
            val listener = ContinuationListener(executor, continuation, result)
            retried.listenerQueue.enqueue(listener)
            // flushIfComplete runs after enqueueing, so a retried task that finished before the
            // listener was added still delivers to it.
            retried.flushIfComplete()
            return result
        }
        return task
    }
    /**
     * Completes the TaskCompletionSource in secondary with a null result; nothing else is
     * signalled.
     */
    override fun initialize() { (secondary as TaskCompletionSource).setResult(null) }
    /**
     * Drops this holder's source from the owner's secondary map, so a later failAll on the owner
     * no longer fails it. Removing a key that is already gone does nothing.
     */
    override fun removeListener(task: TaskImpl) {
        val owner = secondary as TaggedHolder
        (owner.secondary as MutableMap<Any?, Any?>).remove(primary as TaskCompletionSource)
    }
    /**
     * With no executor the call is returned unwrapped; otherwise ExecutorCallbackCall routes its
     * callbacks through the executor.
     */
    override fun wrapWithExecutor(runnable: HttpCall): Any {
        val executor = secondary as Executor?
        if( executor == null ) {
            return runnable
        }
        return ExecutorCallbackCall(executor, runnable)
    }
    override fun responseType(): Type = primary as Type

    /**
     * The class value is keyed by the Java class of kClass, so each class maps to one cached
     * entry, and that entry's serializer is returned.
     */
    override fun get(kClass: KotlinClass): Serializer {
        val classValue = secondary as SerializerClassValue
        return (classValue.get(ClassMapping.javaClassOf(kClass)) as CacheEntry).serializer
    }
    /**
     * Per-class cache keyed by the list of type arguments. A compute failure is stored as a
     * failure value instead of being thrown, so a later lookup with an equal list returns that
     * value without calling the function again.
     */
    override fun get(kClass: KotlinClass, types: ArrayList<Any?>): Any? {
        val serializers = ((secondary as ParametrizedClassValue).get(ClassMapping.javaClassOf(kClass)) as ParametrizedCacheEntry).serializers
        var cached = serializers.get(types)
        if (cached == null) {
            val computed: Any? = try {
                (primary as Function2<KotlinClass, ArrayList<Any?>, Any?>).invoke(kClass, types)
            } catch (failure: Throwable) {
                StdFunctions.createFailure(failure)
            }
            cached = Outcome(computed)
            // putIfAbsent keeps the first stored outcome. If two threads both miss for an equal
            // list, the one that loses the race discards its own result, and both return the
            // winner's value.
            val previous = serializers.putIfAbsent(types, cached)
            if (previous != null) {
                cached = previous
            }
        }
        return (cached as Outcome).value
    }
    /**
     * Always throws IllegalStateException, whatever the key.
     */
    override fun deregisterTask(key: ListenerKey) {
        throw IllegalStateException()
    }
    override fun getTask() = primary as ListenerKey
    /**
     * The progress dialog, if present, is dismissed before the error reaches the sign-in callback;
     * a null dialog is skipped. A value that is not an Exception fails at the cast.
     */
    override fun fail(value: Any?) {
        val e = value as Exception
        val dialog = primary as ProgressDialog?
        dialog?.dismiss()

        val callback = secondary as SignInCallback
        callback.onError(e)
    }
    /**
     * Follows the same order as fail: the dialog is dismissed first, then the result is forwarded.
     */
    override fun onResult(value: Any?){
        val dialog = primary as ProgressDialog?
        dialog?.dismiss()

        val callback = secondary as SignInCallback
        callback.onResult(value)
    }
    /**
     * The callback is not called directly: both outcomes are wrapped by m_2 together with this
     * holder and run on the callbackExecutor of the ExecutorCallbackCall in secondary.
     */
    override fun onFailure(call: Call, error: Throwable) {
        val executor = (secondary as ExecutorCallbackCall).callbackExecutor
        val callback = primary as Callback
        executor.execute(androidx.emoji2.text.m_2(this, callback, error, 9))
    }
    override fun onResponse(call: Call, response: Response) {
        val executor = (secondary as ExecutorCallbackCall).callbackExecutor
        val callback = primary as Callback
        executor.execute(androidx.emoji2.text.m_2(this, callback, response, 8))
    }
    /**
     * Serializes every field of the entry, storing status as its ordinal. The JSON is written in
     * full to a temporary file in filesDir, and that file is then renamed onto
     * getInstallationFile, so the target is never written in place. A JSON or I/O failure,
     * including a failed rename, is caught here, and the method returns normally.
     */
    fun rewriteConfig(entry: InstallationEntry) {
        try {
            val installation = JSONObject()
            installation.put("Fid", entry.fid)
            installation.put("Status", OrdinalTable.ordinal(entry.status))
            installation.put("AuthToken", entry.authToken)
            installation.put("RefreshToken", entry.refreshToken)
            installation.put("TokenCreationEpochInSecs", entry.tokenCreationEpochInSecs)
            installation.put("ExpiresInSecs", entry.expiresInSecs)
            installation.put("FisError", entry.fisError)
            val app = secondary as AppHandle
            app.checkNotDeleted()
            // createTempFile picks a unique name, so concurrent writers never share a temporary
            // file.
            val tmpFile = File.createTempFile("PersistedInstallation", "tmp", app.applicationContext.filesDir)
            FileOutputStream(tmpFile).use { it.write(installation.toString().toByteArray(Charsets.UTF_8)) }
            if (!tmpFile.renameTo(getInstallationFile()))
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
        } catch( e: JSONException) {
        } catch( e: IOException) {
        }
    }

    /**
     * Reads the state's current value; null means no policy has been set, and the intrinsic query
     * is rejected.
     */
    fun getMeasurePolicy(): MeasurePolicy {
        val value = (secondary as MutableValue<*>).value as MeasurePolicy?
        if (value == null) {
            throw IllegalStateException("Intrinsic size is queried but there is no measure policy in place.")
        }
        return value
    }

    /**
     * Resolves the file lazily and caches it in primary, using double-checked locking on this. The
     * path lies under noBackupFilesDir, and a file left in filesDir is moved there on the first
     * call. Example: only filesDir/PersistedInstallation.K.json exists and the rename fails, so
     * this call returns the filesDir file, but primary already holds the no-backup path, which
     * later calls return.
     */
    fun getInstallationFile(): File {
        if (primary == null) {
            synchronized (this) {
                if (primary == null) {
                    val filePath = "PersistedInstallation." + (secondary as AppHandle).getPersistenceKey() + ".json"
                    val app = secondary as AppHandle
                    app.checkNotDeleted()
                    val noBackupFilesDir = app.applicationContext.noBackupFilesDir
                    val file = File(noBackupFilesDir, filePath)
                    primary = file
                    if( file.exists() ) {
                        return primary as File
                    }

                    val appForFiles = secondary as AppHandle
                    appForFiles.checkNotDeleted()
                    val filesDir = appForFiles.applicationContext.filesDir
                    val defaultFile = File(filesDir, filePath)
                    // If the old file is absent or the move succeeds, control falls through to
                    // return the no-backup path.
                    if( defaultFile.exists() && !defaultFile.renameTo(primary as File) ) {
                        Log.e(
                            "PersistedInstallation",
                            "Unable to move the file from back up to non back up directory",
                            IOException("Unable to move the file from back up to non back up directory"))
                        return defaultFile
                    }
                }
            }
        }
        return primary as File
    }

    /**
     * A missing or unreadable file, or content that is not JSON, becomes an empty object. Each
     * field then falls back to its default: null strings, status index 0 and zero times.
     */
    fun readInstallation(): InstallationEntry {
        val stream = ByteArrayOutputStream()
        // Reads in 16384-byte chunks until read returns a negative count, then decodes the
        // collected bytes with the stream's toString, which uses the platform default charset.
        val buffer = ByteArray(16384)
        val installation: JSONObject = try {
            FileInputStream(getInstallationFile()).use { input ->
                while (true) {
                    val read = input.read(buffer, 0, 16384)
                    if (read < 0) {
                        break
                    }
                    stream.write(buffer, 0, read)
                }
                JSONObject(stream.toString())
            }
        } catch (e: IOException) {
            JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
        val fid = installation.optString("Fid", null)
        val statusIndex = installation.optInt("Status", 0)
        val authToken = installation.optString("AuthToken", null)
        val refreshToken = installation.optString("RefreshToken", null)
        val tokenCreationEpochInSecs = installation.optLong("TokenCreationEpochInSecs", 0L)
        val expiresInSecs = installation.optLong("ExpiresInSecs", 0L)
        val fisError = installation.optString("FisError", null)
        val defaultCode = InstallationEntry.defaultCode
        // One bit for each required long field that has been set.
        val flags = (0 or 2) or 1
        // The stored index selects an element of OrdinalTable.values(5). An index outside that
        // table throws, and an element equal to 0 is rejected as a null status.
        val status = OrdinalTable.values(5)[statusIndex]
        if (status == 0) {
            throw NullPointerException("Null registrationStatus")
        }
        // Both bits are set here, so any status that passed the check above returns at once.
        val setFlags = (flags or 2) or 1
        if (setFlags == 3 && status != 0) {
            // Note the argument order: expiresInSecs is passed before tokenCreationEpochInSecs,
            // the reverse of the order in which they were read.
            return InstallationEntry(fid, status, authToken, refreshToken, expiresInSecs, tokenCreationEpochInSecs, fisError)
        }
        val builder = StringBuilder()
        if (status == 0) {
            builder.append(" registrationStatus")
        }
        if ((setFlags and 1) == 0) {
            builder.append(" expiresInSecs")
        }
        if ((setFlags and 2) == 0) {
            builder.append(" tokenCreationEpochInSecs")
        }
        throw IllegalStateException("Missing required properties:$builder")
    }

    /**
     * Each call appends one key=value string, and the kind 22 toString joins them in insertion
     * order. Duplicate keys stay as separate entries.
     */
    fun plusAssign(key: String, value: Any?) {
        val entry = "$key=$value"
        (primary as ArrayList<String>).add(entry)
    }

    /**
     * getIdentifier returns 0 when no string of that name exists in the package. That case is
     * mapped to null instead of letting getString throw.
     */
    fun getStringResource(name: String) : String? {
        val packageName = secondary as String
        val resources = primary as Resources
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) {
            null
        } else {
            resources.getString(id)
        }
    }

    /**
     * Only the first attribute named id is used. Parsing starts at the parser's current event and
     * runs up to the ConstraintSet end tag. The resulting set is stored in the SparseArray in
     * secondary under that id, and the method then returns. Without an id attribute, nothing is
     * parsed or stored.
     */
    fun parseConstraintSet(context: Context, parser: XmlResourceParser) {
        val constraintSet = ConstraintSet()
        val attributeCount = parser.attributeCount
        for (index in 0 until attributeCount) {
            val attributeName = parser.getAttributeName(index)
            val attributeValue = parser.getAttributeValue(index)
            if (attributeName != null && attributeValue != null && "id" == attributeName) {
                var identifier: Int
                // A value containing a slash is resolved by the name after the slash in this
                // package; for example, @+id/button looks up button.
                if (attributeValue.contains("/")) {
                    val name = attributeValue.substring(attributeValue.indexOf('/') + 1)
                    identifier = context.resources.getIdentifier(name, "id", context.packageName)
                } else {
                    identifier = -1
                }
                // Without a slash, the value is read as a number after its first character, so x12
                // gives 12. A non-numeric remainder throws NumberFormatException, and a
                // one-character value only logs and keeps -1.
                if (identifier == -1) {
                    if (attributeValue.length > 1) {
                        identifier = attributeValue.substring(1).toInt()
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }
                // Constraint, Guideline, Barrier and ConstraintOverride each open a new
                // Constraint, replacing any that is still open; Guideline and Barrier also mark
                // its layout as a guideline or as helper type 1.
                try {
                    var eventType = parser.eventType
                    var constraint: Constraint? = null
                    // Child tags such as Layout or Motion need an open Constraint, Guideline,
                    // Barrier or ConstraintOverride.
                    parsing@ while (eventType != XmlPullParser.END_DOCUMENT) {
                        when (eventType) {
                            XmlPullParser.START_DOCUMENT -> parser.name
                            XmlPullParser.START_TAG -> when (parser.name) {
                                "Layout" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.layout.fill(context, Xml.asAttributeSet(parser))
                                }
                                "Motion" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.motion.fill(context, Xml.asAttributeSet(parser))
                                }
                                "ConstraintOverride" -> {
                                    constraint = ConstraintSet.fromAttributes(context, Xml.asAttributeSet(parser), true)
                                }
                                "PropertySet" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.propertySet.fill(context, Xml.asAttributeSet(parser))
                                }
                                "Transform" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    constraint.transform.fill(context, Xml.asAttributeSet(parser))
                                }
                                "Guideline" -> {
                                    constraint = ConstraintSet.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                    constraint.layout.isGuideline = true
                                }
                                "CustomMethod", "CustomAttribute" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                    }
                                    CustomAttributes.parse(context, parser, constraint.customAttributes)
                                }
                                "Barrier" -> {
                                    constraint = ConstraintSet.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                    constraint.layout.helperType = 1
                                }
                                "Constraint" -> {
                                    constraint = ConstraintSet.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                }
                            }
                            // End tags are matched case-insensitively. Closing a Guideline,
                            // Constraint or ConstraintOverride stores the open constraint under
                            // its viewId, so a later one with the same viewId replaces it. Closing
                            // ConstraintSet ends parsing.
                            XmlPullParser.END_TAG -> when (parser.name.lowercase(Locale.ROOT)) {
                                "guideline", "constraint", "constraintoverride" -> {
                                    // An end tag with no open constraint throws
                                    // NullPointerException here.
                                    constraintSet.constraints.put(constraint!!.viewId, constraint)
                                    constraint = null
                                }
                                "constraintset" -> break@parsing
                            }
                        }
                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    Log.e("ConstraintSet", "Error parsing XML resource", e)
                } catch (e: IOException) {
                    Log.e("ConstraintSet", "Error parsing XML resource", e)
                }
                (secondary as SparseArray<ConstraintSet>).put(identifier, constraintSet)
                return
            }
        }
    }

    /**
     * Measures one child of a precomposed node, found in the state's precompose map under the key
     * held in secondary. Nothing happens if no node is found or if it is detached. Example: with 3
     * children, index 3 throws "Index (3) is out of bound of [0, 3)".
     */
    fun premeasure(constraints: Long, index: Int) {
        val state = primary as SubcomposeState
        val node = state.precomposeMap.get(secondary) as LayoutNode?
        if (node != null && node.isAttached()) {
            val size = (node.children() as VectorList).vector.size
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException("Index ($index) is out of bound of [0, $size)")
            }
            // A node that is already placed is rejected with the message "Failed requirement."
            if (node.isPlaced) {
                throw IllegalArgumentException("Failed requirement.")
            }
            val root = state.root
            // Remeasure requests on the root are ignored while the owner's n runs with the child
            // and constraints, and are accepted again afterwards.
            root.ignoreRemeasureRequests = true
            val owner = NodeUtils.requireOwner(node)
            val child = (node.children() as VectorList).get(index) as LayoutNode
            (owner as AndroidComposeView).n(child, constraints)
            root.ignoreRemeasureRequests = false
        }
    }

    /**
     * Results are cached per minimum APK version in the SparseIntArray from primary. On a miss, a
     * cached 0 under any higher minimum version is reused as the answer; the checker is asked only
     * if no such entry exists. Example: with cache {10: 0}, minVersion 8 gives 0 without a check,
     * while minVersion 12 calls isAvailable and caches its result under 12.
     */
    fun getClientAvailability(context: Context, client: ApiClient): Int {
        Preconditions.checkNotNull(context)
        Preconditions.checkNotNull(client)
        val minVersion = client.getMinApkVersion()
        val cache = primary as SparseIntArray
        // The lookup holds the array's lock only briefly, and the lock is released before the
        // scan. Two callers may both miss and compute, and the later put overwrites the earlier
        // one with its own result.
        val cached = synchronized(cache) {
            cache.get(minVersion, -1)
        }
        if (cached != -1) {
            return cached
        }
        val availability = primary as SparseIntArray
        synchronized(availability) {
            var result = 0
            var index = 0
            while (true) {
                if (index >= availability.size()) {
                    result = -1
                    break
                }
                val keyAt = availability.keyAt(index)
                // SparseIntArray keeps its keys in ascending order, so the scan stops at the first
                // higher key that holds 0.
                if (keyAt > minVersion && availability.get(keyAt) == 0) {
                    break
                }
                index++
            }
            if (result == -1) {
                result = (secondary as AvailabilityChecker).isAvailable(context, minVersion)
            }
            availability.put(minVersion, result)
            return result
        }
    }

    /**
     * Fails the pending results and completion sources tracked in the two maps, whose values are
     * Boolean flags; when all is false, only entries flagged true are failed. Each map is copied
     * under its own lock first, so the failure calls run with neither lock held. Entries are not
     * removed from the maps.
     */
    fun failAll(all: Boolean, status: Status) {
        val pendingResults = primary as Map<Any?, Any?>
        val resultsCopy = synchronized(pendingResults) {
            HashMap(pendingResults)
        }
        val sources = secondary as Map<Any?, Any?>
        val sourcesCopy = synchronized(sources) {
            HashMap(sources)
        }
        for ((key, value) in resultsCopy) {
            if (!all && !(value as Boolean)) {
                continue
            }
            (key as BasePendingResult<*>).u0(status)
        }
        for ((key, value) in sourcesCopy) {
            if (!all && !(value as Boolean)) {
                continue
            }
            (key as TaskCompletionSource).setException(ApiException(status))
        }
    }

    /**
     * Kind 5 prints the nine strength values in brackets followed by the variable, or "[ ] null"
     * when primary is null. Kind 10 shows the node set. Kind 22 prints the simple class name of
     * secondary followed by the collected entries, such as Foo{a=1, b=null}.
     */
    override fun toString(): String {
        when (kind) {
            5 -> {
                val variable = primary as SolverVariable?
                var text = "[ "
                if (variable != null) {
                    for (index in 0 until 9) {
                        text = text + (primary as SolverVariable).strengthVector[index] + " "
                    }
                }
                return text + "] " + (primary as SolverVariable?)
            }
            10 -> {
                return (secondary as DepthSortedNodes).toString()
            }
            22 -> {
                val builder = StringBuilder(100)
                // secondary!! throws if no owner was given to the kind 22 constructor.
                builder.append(secondary!!.javaClass.simpleName)
                builder.append('{')
                val entries = primary as ArrayList<String>
                val size = entries.size
                for (index in 0 until size) {
                    builder.append(entries.get(index))
                    if (index < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }
}
