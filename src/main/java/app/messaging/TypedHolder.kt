/*
 * Holds one target object whose meaning is chosen by an integer kind, and implements many
 * unrelated callback interfaces on top of it. Each constructor sets kind and target together. Each
 * method casts target to the one type it needs, so calling a method that does not match the
 * holder's kind fails with a cast exception. The kinds cover several jobs: notification payload
 * bundles with typed lookups, a lock-free stream state cell, window insets layout for a decor
 * delegate, WebView message forwarding, one-way binder calls, profile installer diagnostics and
 * network callbacks that resume a suspended task.
 */
package app.messaging

import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import android.app.Activity
import android.content.ClipData
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.ContentInfo
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import androidx.compose.ui.platform.a0_2
import androidx.fragment.app.z_2
import androidx.profileinstaller.ProfileInstallReceiver
import api.ApiClient
import boundary.TextUnits
import callbacks.ResultForwarder
import com.dorvetia.app.R
import com.getcapacitor.MessageHandler
import compat.CompatDelegate
import connection.ConnectionHolder
import decor.DecorDelegate
import expiry.ExpiringStore
import flow.AtomicState
import flow.StateFlows
import functions.Factory
import graphics.InsetValues
import handles.Handle
import insets.ContentInfoSource
import insets.InsetsBuilderApi29
import insets.InsetsBuilderApi30
import insets.InsetsBuilderApi31
import insets.InsetsBuilderApi34
import insets.InsetsBuilderImpl
import insets.InsetsBuilderLegacy
import insets.InsetsDispatchHelper
import insets.OnInsetsListener
import insets.RootInsetsHelper
import insets.WindowInsetsWrapper
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.Arrays
import java.util.MissingFormatArgumentException
import logging.LogClient
import logging.LogServiceProxy
import modern.CompatDelegateApi31
import net.CallConverter
import net.CancellableResult
import net.HttpResult
import net.RequestCall
import net.RequestCallImpl
import net.ResultCallback
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONArray
import org.json.JSONException
import peers.PeerFactory
import profiling.InstallDiagnostics
import records.LogRecord
import remote.ConnectionListener
import remote.ListenerKey
import remote.RemoteInvocation
import resumable.ResumableTask
import results.Failures
import service.ResultCallbackStub
import service.ServiceClient
import service.ServiceProxy
import service.TokenRequest
import state.ActiveState
import state.ClosedState
import state.ErrorState
import state.IdleState
import state.StreamState
import status.StatusEvent
import storage.DefaultStore
import store.IndexedSource
import store.Item
import tasks.TaskSource
import timing.TimeSources
import webasset.AssetSource
import widget.FitWindowsApi29
import widget.FitWindowsUtil
import widget.ItemListener
import widget.ProgressListener

/**
 * The kind tag cannot change after construction, but target can. Kind 6 leaves target null until
 * the caller assigns it, as onPostMessage does for message ports.
 */
open class TypedHolder : WebMessageListenerBoundaryInterface, Factory, ConnectionListener, OnInsetsListener, ProgressListener, ContentInfoSource, RemoteInvocation, ItemListener, InstallDiagnostics, CallConverter, ResultCallback, IndexedSource {
    /**
     * Only toString, accept and the kind-based constructor branch on this value. Every other
     * method relies on the caller pairing it with the right kind of target.
     */
    @JvmField
    val kind: Int

    /**
     * Public and nullable so callers can set it after construction.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        target = value
    }

    /**
     * Kind 14 does not store the EditText itself; it wraps it in a CompatDelegate first.
     */
    constructor(view: EditText) : this(14, CompatDelegate(view))

    constructor(contentInfo: ContentInfo) : this(13, contentInfo)

    /**
     * The key argument is not kept; only the client becomes the target.
     */
    constructor(client: ApiClient, key: ListenerKey) : this(24, client)

    /**
     * Copies the bundle's mappings, so keys the caller adds or removes later do not reach this
     * holder.
     */
    constructor(bundle: Bundle) : this(22, Bundle(bundle))

    /**
     * Uses the API 31 delegate on Android 12 and newer. setUp runs before the helper is published
     * as target.
     */
    constructor(activity: Activity) {
        kind = 9
        val helper: CompatDelegate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CompatDelegateApi31(activity)
        } else {
            CompatDelegate(activity)
        }
        helper.setUp()
        target = helper
    }

    /**
     * Kind 5 starts an atomic cell at the idle state, and kind 6 leaves target null. Kind 15 picks
     * an accessibility node provider by API level and passes this holder to it. Kind 17 allocates
     * a sparse array with capacity 10, and kind 23 an expiring store. Any other number falls
     * through to a DefaultStore, so TypedHolder(3) gets one too.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> target = StateFlows.create(IdleState.instance)
            6 -> {}
            15 -> target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NodeProviderApi26(this) else a0_2(this)
            17 -> target = SparseArray<Any>(10)
            23 -> target = ExpiringStore(TimeSources.DEFAULT)
            else -> target = DefaultStore()
        }
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).clip
    }

    /**
     * Kind 7 writes a callback binder and the request argument, then sends transaction code 2
     * one-way. The task source completes later through that callback. Every other kind sends the
     * log record as one-way transaction 1.
     */
    override fun accept(client: Any, source: Any) {
        when (kind) {
            7 -> {
                val request = target as TokenRequest
                val serviceClient = client as ServiceClient
                val taskSource = source as TaskSource
                val callback = ResultCallbackStub(taskSource)
                val proxy = serviceClient.j() as ServiceProxy
                val parcel = proxy.obtainParcel()
                parcel.writeStrongBinder(callback)
                parcel.writeString(request.argument)
                proxy.transactOneway(parcel, 2)
            }
            else -> {
                val taskSource = source as TaskSource
                val proxy = (client as LogClient).j() as LogServiceProxy
                val record = target as LogRecord
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(proxy.descriptor)
                // The 1 marks a non-null parcelable ahead of the record's own fields, as the
                // receiving side expects.
                parcel.writeInt(1)
                record.writeToParcel(parcel, 0)
                try {
                    // The call returns without a reply, so the task is completed with null right
                    // away and the reply parcel is null.
                    proxy.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
                } finally {
                    // The parcel is recycled even if transact throws. In that case setResult below
                    // is never reached.
                    parcel.recycle()
                }
                taskSource.setResult(null)
            }
        }
    }

    fun filterPayload(): Bundle {
        val payload = target as Bundle

        // Exclude keys that we don't know about.
        val filteredPayload = Bundle(payload)
        // The loop iterates the original bundle's keys but removes from the copy, so the set being
        // walked never changes mid-iteration.
        val it = payload.keySet().iterator()
        while (it.hasNext()) {
            val key = it.next()
            // Only "from" and keys under the "google.c.a." prefix survive. For
            // {"from":"x","google.c.a.e":"1","body":"hi"} only "body" is removed.
            if (key.startsWith("google.c.a.") || key == "from") {
                continue
            } else {
                filteredPayload.remove(key)
            }
        }
        return filteredPayload
    }

    override fun apply(): Handle {
        return (this.target as Handle)
    }

    fun currentState(): StreamState {
        // A plain read with no locking, cast to StreamState.
        return (target as AtomicState).value as StreamState
    }

    fun updateState(state: StreamState) {
        val holder = target as AtomicState
        var oldValue: Any?
        var newValue: StreamState
        // A compare-and-set loop. If another thread changes the value between the read and the
        // write, compareAndSet fails and the decision is made again against the fresh value.
        do {
            oldValue = holder.value
            newValue = oldValue as StreamState
            // Closed and idle states are always replaced; active ones only by a state with a higher value.
            val replace = when {
                newValue is ClosedState || newValue == IdleState.instance -> true
                // Equal values keep the current state. An active state with exports 3 is replaced
                // by one with 5, but not by another with 3.
                newValue is ActiveState -> state.exports > newValue.exports
                // Error states are never replaced. The loop writes the same value back, so it ends
                // at once. Any other state type throws.
                newValue is ErrorState -> false
                else -> throw z_2()
            }
            if (replace) {
                newValue = state
            }
        } while (!holder.compareAndSet(oldValue, newValue))
    }

    /**
     * Pushes the decor's context view below the system insets using margins. It also manages a
     * status guard view that fills the top inset area, and it may consume the top inset before
     * passing the insets on to the view's own handling.
     */
    override fun applyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        var result = insets
        val systemWindowInsetTop = insets.top()
        val delegate = target as DecorDelegate
        val context = delegate.context
        var newSystemWindowInsetTop = insets.top()
        val contextView = delegate.contextView
        val showStatusGuard: Boolean
        if (contextView != null && contextView.layoutParams is ViewGroup.MarginLayoutParams) {
            val mlp = delegate.contextView.layoutParams as ViewGroup.MarginLayoutParams
            var updateLayout = true
            if (delegate.contextView.isShown) {
                // Both rectangles are allocated once and reused on later calls.
                if (delegate.insetsRect == null) {
                    delegate.insetsRect = Rect()
                    delegate.localInsetsRect = Rect()
                }
                val systemWindowInsets = delegate.insetsRect
                val systemInsets = delegate.localInsetsRect
                // Starts from the raw insets. The fit-system-windows step below then adjusts
                // systemWindowInsets, whose values become the new margins.
                systemWindowInsets.set(insets.left(), insets.top(), insets.right(), insets.bottom())
                val subDecor = delegate.subDecor
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FitWindowsApi29.computeInsets(subDecor, systemWindowInsets, systemInsets)
                } else {
                    // The hidden View method is looked up only once through reflection.
                    if (!FitWindowsUtil.methodLookedUp) {
                        // The flag is set before the lookup, so a missing method is not searched
                        // for again.
                        FitWindowsUtil.methodLookedUp = true
                        try {
                            val lookedUp = View::class.java.getDeclaredMethod("computeFitSystemWindows", Rect::class.java, Rect::class.java)
                            FitWindowsUtil.fitSystemWindowsMethod = lookedUp
                            if (!lookedUp.isAccessible) {
                                lookedUp.isAccessible = true
                            }
                        } catch (e: NoSuchMethodException) {
                            // The method stays null, so the reflective step is skipped on every
                            // later call.
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.")
                        }
                    }
                    val method: Method? = FitWindowsUtil.fitSystemWindowsMethod
                    if (method != null) {
                        try {
                            method.invoke(subDecor, systemWindowInsets, systemInsets)
                        } catch (e: Exception) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                        }
                    }
                }
                val newTopMargin = systemWindowInsets.top
                val newLeftMargin = systemWindowInsets.left
                val newRightMargin = systemWindowInsets.right
                val rootInsets = RootInsetsHelper.getRootWindowInsets(delegate.subDecor)
                // Without root insets, the guard's side margins fall back to 0.
                val rootLeft = rootInsets?.left() ?: 0
                val rootRight = rootInsets?.right() ?: 0
                val marginsChanged: Boolean
                // Margins are written only when one differs. marginsChanged later decides whether
                // the layout params are reassigned.
                if (mlp.topMargin == newTopMargin && mlp.leftMargin == newLeftMargin && mlp.rightMargin == newRightMargin) {
                    marginsChanged = false
                } else {
                    mlp.topMargin = newTopMargin
                    mlp.leftMargin = newLeftMargin
                    mlp.rightMargin = newRightMargin
                    marginsChanged = true
                }
                // The guard is created once, the first time the top margin is positive. It starts
                // hidden and its height equals the top margin, so a 24 px margin gives a 24 px
                // guard at the top. Index -1 appends it as the last child.
                if (newTopMargin > 0 && delegate.statusGuard == null) {
                    delegate.statusGuard = View(context)
                    delegate.statusGuard.visibility = View.GONE
                    val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mlp.topMargin, Gravity.TOP or Gravity.LEFT)
                    lp.leftMargin = rootLeft
                    lp.rightMargin = rootRight
                    delegate.subDecor.addView(delegate.statusGuard, ViewGroup.LayoutParams.MATCH_PARENT, lp)
                } else {
                    // An existing guard is resized only when its height or side margins no longer
                    // match.
                    val guard = delegate.statusGuard
                    if (guard != null) {
                        val lp = guard.layoutParams as ViewGroup.MarginLayoutParams
                        val height = lp.height
                        val topMargin = mlp.topMargin
                        if (height != topMargin || lp.leftMargin != rootLeft || lp.rightMargin != rootRight) {
                            lp.height = topMargin
                            lp.leftMargin = rootLeft
                            lp.rightMargin = rootRight
                            delegate.statusGuard.layoutParams = lp
                        }
                    }
                }
                val statusGuard = delegate.statusGuard
                val hasStatusGuard = statusGuard != null
                // The color is chosen only while the guard is not visible. The light status bar
                // flag in the window's system UI visibility selects the light variant.
                if (statusGuard != null && statusGuard.visibility != View.VISIBLE) {
                    statusGuard.setBackgroundColor(
                        if ((statusGuard.windowSystemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                            context.getColor(R.color.abc_decor_view_status_guard_light)
                        } else {
                            context.getColor(R.color.abc_decor_view_status_guard)
                        }
                    )
                }
                // Outside overlay mode the guard covers the top inset, so the inset is consumed. A
                // top inset of 24 becomes 0 and the insets get rebuilt below.
                if (!delegate.overlayMode && hasStatusGuard) {
                    newSystemWindowInsetTop = 0
                }
                showStatusGuard = hasStatusGuard
                updateLayout = marginsChanged
            } else if (mlp.topMargin != 0) {
                mlp.topMargin = 0
                showStatusGuard = false
            } else {
                // The view is hidden and already has no margin, so nothing needs writing.
                showStatusGuard = false
                updateLayout = false
            }
            if (updateLayout) {
                delegate.contextView.layoutParams = mlp
            }
        } else {
            // Without margin layout params there is nothing to position, so the guard is hidden.
            showStatusGuard = false
        }
        val guardView = delegate.statusGuard
        if (guardView != null) {
            // Visibility is set in one place, after all branches have decided showStatusGuard.
            guardView.visibility = if (showStatusGuard) View.VISIBLE else View.GONE
        }
        // New insets are built only when the top changed. Left, right and bottom are carried over
        // unchanged.
        if (systemWindowInsetTop != newSystemWindowInsetTop) {
            val left = insets.left()
            val right = insets.right()
            val bottom = insets.bottom()
            val sdk = Build.VERSION.SDK_INT
            // Picks the builder for the running API level, newest first.
            val builder: InsetsBuilderImpl = if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                InsetsBuilderApi34(insets)
            } else if (sdk >= Build.VERSION_CODES.S) {
                InsetsBuilderApi31(insets)
            } else if (sdk >= Build.VERSION_CODES.R) {
                InsetsBuilderApi30(insets)
            } else if (sdk >= Build.VERSION_CODES.Q) {
                InsetsBuilderApi29(insets)
            } else {
                InsetsBuilderLegacy(insets)
            }
            builder.setSystemWindowInsets(InsetValues.of(left, newSystemWindowInsetTop, right, bottom))
            result = builder.build()
        }
        val platformInsets = result.toPlatformInsets()
        if (platformInsets != null) {
            // The view's own inset handling runs on the platform object. A different returned
            // object is wrapped again; the same object keeps the current result.
            val applied = InsetsDispatchHelper.onApplyWindowInsets(view, platformInsets)
            if (applied != platformInsets) {
                result = WindowInsetsWrapper.toWrapper(view, applied)
            }
        }
        return result
    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun getContentInfo(): ContentInfo {
        return target as ContentInfo
    }

    override fun getType(): Type {
        return target as Type
    }

    override fun onLevelChanged(level: Int) {}

    override operator fun get(index: Int): Item {
        return target as Item
    }

    /**
     * Reports to the WebView support library which message features this listener handles.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    override fun onIndexChanged(i1: Int) {}

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun onReset(event: StatusEvent) {
        (target as ConnectionHolder).tracker.release()
    }

    override fun reportInstallResult(resultCode: Int, resultStatus: Any?) {
        // Code 9 and any unlisted code map to an empty string.
        val diagnosticString = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        when (resultCode) {
            // Codes 6 to 8 are logged as errors, with resultStatus cast to the throwable. All
            // other codes are debug lines, and the receiver gets the code either way.
            6, 7, 8 -> Log.e("ProfileInstaller", diagnosticString, resultStatus as Throwable?)
            else -> Log.d("ProfileInstaller", diagnosticString)
        }
        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun onPostMessage(webView: WebView, messageObject: InvocationHandler, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: InvocationHandler) {
        val msg = TextUnits.castTo(WebMessageBoundaryInterface::class.java, messageObject) as WebMessageBoundaryInterface
        val ports = msg.ports
        // Each boundary port is wrapped in a kind-6 holder whose target is set right after
        // construction.
        val jsMessagePorts = Array(ports.size) { i ->
            val p = ports[i]
            val m = TypedHolder(6)
            m.target = TextUnits.castTo(WebMessagePortBoundaryInterface::class.java, p) as WebMessagePortBoundaryInterface
            m
        }
        var message: AssetSource? = null
        // When array buffer payloads are supported, type 0 gives a string message and type 1 a
        // byte message. Any other type leaves message null, and nothing is forwarded.
        if (FeatureFlags.arrayBufferPayload.isSupported()) {
            val payloadBi = TextUnits.castTo(WebMessagePayloadBoundaryInterface::class.java, msg.messagePayload) as WebMessagePayloadBoundaryInterface
            val payloadType = payloadBi.type
            if (payloadType == 0) {
                message = AssetSource(payloadBi.asString)
            } else if (payloadType == 1) {
                message = AssetSource(payloadBi.asArrayBuffer)
            }
        } else {
            // Without that feature only the legacy string data is read.
            message = AssetSource(msg.data)
        }
        if (message != null) {
            val replyProxyBi = TextUnits.castTo(JsReplyProxyBoundaryInterface::class.java, replyProxy) as IsomorphicObjectBoundaryInterface
            // getOrCreatePeer creates the reply peer once per boundary object or reuses the one
            // already attached.
            val jsReplyProxy = replyProxyBi.getOrCreatePeer(PeerFactory(2, replyProxyBi)) as ReplyProxyPeer
            MessageHandler.a((target as com.getcapacitor.l_2).a as MessageHandler, webView, message, sourceOrigin, isMainFrame, jsReplyProxy)
        }
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    /**
     * The exception is wrapped as a failure result so the suspended task resumes by throwing it.
     */
    override fun onFailure(request: RequestCall, exception: Throwable) {
        (target as ResumableTask).resumeWith(Failures.create(exception))
    }

    override fun onSizeChanged(i1: Int, f: Float) {}

    override fun onResponse(request: RequestCall, response: HttpResult) {
        (target as ResumableTask).resumeWith(response)
    }

    /**
     * The call is queued asynchronously. The wrapper is returned at once and receives the outcome
     * through the forwarder.
     */
    override fun subscribe(call: RequestCallImpl): Any {
        val inner = CancellableResult(call)
        call.enqueue(ResultForwarder(inner))
        return inner
    }

    /**
     * Base versions report no virtual nodes and handle no actions. Subclasses override them.
     */
    open fun future(virtualViewId: Int): NodeInfo? {
        return null
    }

    open fun peekFuture(virtualViewId: Int): NodeInfo? {
        return null
    }

    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    fun getBoolean(key: String): Boolean {
        val value = getString(key)
        // True for "1" or any case of "true". A missing key gives false, and "yes" also gives
        // false.
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    fun getInteger(key: String): Int? {
        val value = getString(key)
        // A missing or empty value returns null without logging. "12" gives 12, while "1.5" logs a
        // warning and gives null.
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value)
            } catch (e: NumberFormatException) {
                Log.w("NotificationParams", "Couldn't parse value of " + userFriendlyKey(key) + "(" + value + ") into an int")
                return null
            }
        }
        return null
    }

    fun getJSONArray(key: String): JSONArray? {
        val value = getString(key)
        // Same rule as getInteger: empty means null silently, and malformed JSON logs a warning
        // and gives null.
        if (!TextUtils.isEmpty(value)) {
            try {
                return JSONArray(value)
            } catch (e: JSONException) {
                Log.w("NotificationParams", "Malformed JSON for key " + userFriendlyKey(key) + ": " + value + ", falling back to default")
                return null
            }
        }
        return null
    }

    fun getLocalizedString(resources: Resources, packageName: String, key: String): String? {
        val value = getString(key)
        // A literal value under the key wins over any localization.
        if (!TextUtils.isEmpty(value)) {
            return value
        }
        // Otherwise the key with the "_loc_key" suffix names a string resource. That lookup also
        // accepts the gcm.notification alias through getString.
        val resourceKey = getString(key + "_loc_key")
        if (TextUtils.isEmpty(resourceKey)) {
            return null
        }
        val identifier = resources.getIdentifier(resourceKey, "string", packageName)
        // getIdentifier returns 0 when no resource has that name.
        if (identifier == 0) {
            Log.w("NotificationParams", userFriendlyKey(key + "_loc_key") + " resource not found: " + key + " Default value will be used.")
            return null
        }
        val array = getJSONArray(key + "_loc_args")
        // Malformed or missing args give a null array, so the resource is returned unformatted.
        // Args ["5"] with a format string containing %1$s produce the text with 5 inserted.
        val args: Array<String>? = if (array == null) {
            null
        } else {
            Array(array.length()) { i -> array.optString(i) }
        }
        if (args == null) {
            return resources.getString(identifier)
        }
        return try {
            resources.getString(identifier, *args)
        } catch (e: MissingFormatArgumentException) {
            Log.w("NotificationParams", "Missing format argument for " + userFriendlyKey(key) + ": " + Arrays.toString(args) + " Default value will be used.", e)
            null
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 4 prints the string target in angle brackets. Kind 13 wraps the content info's
            // own text.
            4 -> "<" + (target as String) + ">"
            13 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    fun getString(key: String): String? {
        val bundle = target as Bundle
        var lookupKey = key
        // Notification keys may also be stored under the long "gcm.notification." prefix.
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            val altKey = if (!key.startsWith("gcm.n.")) {
                key
            } else {
                key.replace("gcm.n.", "gcm.notification.")
            }
            if (bundle.containsKey(altKey)) {
                lookupKey = altKey
            }
        }
        return bundle.getString(lookupKey)
    }

    /**
     * The value argument is not used. Exactly one of confirm or cancel is called on the JavaScript
     * result.
     */
    fun handleResult(value: String, confirmed: Boolean) {
        val result = target as JsResult
        if (confirmed) {
            result.confirm()
            return
        }
        result.cancel()
    }

    companion object {
        @JvmStatic
        fun userFriendlyKey(key: String): String {
            // Drops the six-character prefix, so "gcm.n.body" becomes "body"; other keys pass
            // through as they are.
            return if (key.startsWith("gcm.n.")) key.substring(6) else key
        }

        @JvmStatic
        fun isNotification(bundle: Bundle): Boolean {
            // A bundle counts as a notification when "1" is stored under either the short or the
            // long form of the key.
            return "1" == bundle.getString("gcm.n.e") ||
                "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }
    }
}
