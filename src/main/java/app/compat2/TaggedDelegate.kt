/*
 * Implements many unrelated callback and adapter interfaces in one class, picking its behaviour
 * from the kind code and payload set by a constructor. Each constructor stores a kind and builds
 * or wraps the payload. Each interface method casts payload to the type it needs, so it only works
 * on an instance built with a matching payload; any other payload fails with ClassCastException.
 * Some methods, such as accept and the menu callbacks, also branch on kind. The companion keeps a
 * lazily created shared instance and checks a package's signing certificates against known
 * certificate lists.
 */
package app.compat2

import accessibility.ViewCommand
import android.content.Context
import android.content.pm.ApplicationInfo.FLAG_SYSTEM
import android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
import android.content.pm.PackageInfo
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.emoji2.text.l_2
import androidx.fragment.app.l0_2
import androidx.fragment.app.p0_2
import androidx.fragment.app.s_2
import androidx.fragment.app.t0_2
import androidx.lifecycle.e0_2
import androidx.lifecycle.x_2
import activityresult.ResultCallback
import activityresult.ResultData
import animation.FlingDefaults
import app.dialog.DelegateImpl
import app.dialog.TaggedHolder
import callbacks.TaggedCallback
import checks.Preconditions
import com.getcapacitor.PluginCall
import com.google.android.material.behavior.SwipeDismissBehavior
import common.ArrayChecks
import emoji.FixedState
import emoji.LoadCallback
import fling.FlingSpec
import flow.Flow
import http.Call
import http.CallAdapter
import http.CallFuture
import immutable.ArrayFrozenList
import inject.Factory
import legacy.LegacyImpl
import menus.CascadingPopup
import menus.MenuBuilder
import menus.MenuCallback
import menus.MenuEntry
import menus.MenuInfo
import menus.PresenterCallback
import menus.SubMenuBuilder
import model.RequestModel
import modern.ModernImpl
import org.apache.cordova.h0_2
import provider.Provider
import remote.RemoteCall
import remoteapi.ApiClient
import remoteapi.ApiService
import remoteapi.Parcels
import remoteapi.ResultBinder
import requests.RequestData
import runnables.HoverRunnable
import service.CallbackBinder
import service.ClientApi
import service.ParcelHelper
import service.ServiceClient
import service.ServiceStub
import state.Policies
import state.StateValue
import state.States
import store.DataStore
import tasks.TaskSource
import unit.Density
import viewcompat.ViewHelper
import widget.ActionPresenter
import widget.HoverListener
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap

/**
 * kind is fixed once constructed, but payload stays mutable, and several secondary constructors
 * overwrite the payload after delegating to the primary one.
 */
class TaggedDelegate(val kind: Int, var payload: Any?) : e0_2<Any?>, ResultCallback, Factory, RemoteCall,
    h0_2, DataStore, PresenterCallback, HoverListener, MenuCallback, CallAdapter, ViewCommand {

    /**
     * The api argument is not stored; only the request is kept, under kind 9, and accept later
     * reads it as RequestData.
     */
    constructor(api: ClientApi, request: RequestData) : this(9, request)

    /**
     * Stores the application context rather than the given one, under kind 0; getInstance builds
     * its shared instance through this constructor.
     */
    constructor(context: Context) : this(0, context.applicationContext)

    constructor(kind: Int) : this(kind, null) {
        // Kind 6 keeps a null payload, and kinds 21 and 24 get an empty concurrent map and an
        // insertion-ordered set. Any other kind gets ModernImpl(2) on API 28 and later, or
        // LegacyImpl(2) before it.
        when (kind) {
            6 -> {}
            21 -> payload = ConcurrentHashMap<Any, Any>(1)
            24 -> payload = LinkedHashSet<Any>()
            else -> payload = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ModernImpl(2) else LegacyImpl(2)
        }
    }

    constructor(density: Density) : this(23, null) {
        val friction = FlingDefaults.friction
        val spec = FlingSpec(0)
        spec.friction = friction
        // Deceleration grows linearly with screen density; for density 2.0 it is 2 × 386.0878 ×
        // 160 × 0.84 ≈ 103780.4.
        spec.deceleration = density.density * 386.0878f * 160.0f * 0.84f
        payload = spec
    }

    constructor(view: View) : this(15, null) {
        // On API 30 and later the payload is a ViewHelper that also has its view field set;
        // earlier releases wrap the view in a TaggedCallback of kind 15.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val helper = ViewHelper(15, view)
            helper.view = view
            payload = helper
        } else {
            payload = TaggedCallback(15, view)
        }
    }

    /**
     * Builds a grid with one TaggedHolder per row, each created with the column count; 0 rows
     * gives an empty array.
     */
    constructor(rows: Int, columns: Int) : this(18, null) {
        val cells = arrayOfNulls<TaggedHolder>(rows)
        for (index in 0 until rows) {
            cells[index] = TaggedHolder(columns)
        }
        payload = cells
    }

    override fun perform(view: View): Boolean {
        val behavior = payload as SwipeDismissBehavior<*>
        // Acts only when behavior.v accepts the view. It slides the view a full width, makes it
        // invisible and tells the dismiss listener.
        if (behavior.v(view)) {
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val direction = behavior.d
            // The sign sets the slide direction: with width 300, direction 0 left-to-right gives
            // +300 and right-to-left gives -300. Direction 1 is the mirror, and any other
            // direction always gives +width.
            val offset = if (direction == 0 && isRtl || direction == 1 && !isRtl) -view.width else view.width
            view.offsetLeftAndRight(offset)
            view.alpha = 0.0f
            // The listener is optional; without it the view still moves and hides, and true is
            // still returned.
            behavior.listener?.onDismiss(view)
            return true
        }
        return false
    }

    /**
     * Sends the request to a remote service together with a binder callback built around the given
     * TaskSource; inside each branch the write order must match what the receiving side reads.
     */
    override fun accept(client: Any?, source: Any?) {
        when (kind) {
            // Kind 9 writes the callback binder before the RequestData and sends transaction 3.
            9 -> {
                val serviceClient = client as ServiceClient
                val taskSource = source as TaskSource
                val callback = CallbackBinder(1, taskSource)
                val service = serviceClient.j() as ServiceStub
                val request = payload as RequestData
                val parcel = service.createParcel()
                parcel.writeStrongBinder(callback)
                ParcelHelper.writeParcelable(parcel, request)
                service.transactAndRecycle(parcel, 3)
            }
            else -> {
                // Every other kind expects a RequestModel payload, writes it before the binder and
                // then a null string, and sends transaction 63.
                val taskSource = source as TaskSource
                val apiClient = client as ApiClient
                val request = payload as RequestModel
                val service = apiClient.j() as ApiService
                val callback = ResultBinder(0, taskSource)
                val parcel = service.obtainParcel()
                Parcels.writeTyped(parcel, request)
                parcel.writeStrongBinder(callback)
                parcel.writeString(null)
                service.transact(parcel, 63)
            }
        }
    }

    /**
     * Kind 12 hands closing to the DelegateImpl. Other kinds first call close(false) on the root
     * of a closing submenu's parent, then forward to the presenter's callback if one is set.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        when (kind) {
            12 -> (payload as DelegateImpl).closeActionMenu(menu)
            else -> {
                if (menu is SubMenuBuilder) {
                    menu.parentMenu.rootMenu().close(false)
                }
                val callback = (payload as ActionPresenter).callback
                callback?.onCloseMenu(menu, allMenusAreClosing)
            }
        }
    }

    /**
     * Always reports the item as not handled.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        return false
    }

    /**
     * updateData and data both delegate to a payload that must itself be a DataStore.
     */
    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        return (payload as DataStore).updateData { transform(it) }
    }

    /**
     * Acts only for a non-null owner while the dialog fragment's i0 flag is set. The fragment's
     * view must not already have a parent, and it becomes m0's content view if m0 exists;
     * otherwise nothing happens.
     */
    override fun e(value: Any?) {
        val owner = value as x_2?
        val dialogFragment = payload as s_2
        if (owner != null && dialogFragment.i0) {
            val view = dialogFragment.G()
            if (view.parent != null) {
                throw IllegalStateException("DialogFragment can not be attached to a container view")
            }
            if (dialogFragment.m0 != null) {
                // The debug line is written only when t0_2.K(3) returns true.
                if (t0_2.K(3)) {
                    Log.d("FragmentManager", "DialogFragment $this setting the content view on ${dialogFragment.m0}")
                }
                dialogFragment.m0!!.setContentView(view)
                return
            }
        }
    }

    /**
     * Kind 12 tells the window callback that a menu opened for the support action bar feature, and
     * always returns true, even with no callback. Other kinds return false for the presenter's own
     * menu or when no callback is set; otherwise they return the callback's answer.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return when (kind) {
            12 -> {
                val callback = (payload as DelegateImpl).window.callback
                callback?.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
                true
            }
            else -> {
                val presenter = payload as ActionPresenter
                var handled = false
                // Any menu other than the presenter's own must be a SubMenuBuilder, or the cast
                // below throws ClassCastException.
                if (menu !== presenter.menu) {
                    // the opened submenu must carry its item
                    Objects.requireNonNull((menu as SubMenuBuilder).item)
                    val callback = presenter.callback
                    if (callback != null) {
                        handled = callback.onOpenSubMenu(menu)
                    }
                }
                handled
            }
        }
    }

    /**
     * Works only when the instance was built with a Type payload.
     */
    override fun responseType(): Type {
        return payload as Type
    }

    override fun get(): Any? {
        // Reads the package name of the Context supplied by the payload Provider; a null name
        // throws rather than being returned.
        val packageName = ((payload as Provider).get() as Context).packageName
        if (packageName == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return packageName
    }

    override val data: Flow
        get() = (payload as DataStore).data

    override fun onMenuModeChange(menu: MenuBuilder) {
        val toolbar = payload as Toolbar
        // Calls each provider's a.t() only when there is no presenter x or its overflow is not
        // showing; the toolbar's S callback is notified in every case.
        val presenter = toolbar.e.x
        if (presenter == null || !presenter.isOverflowShowing()) {
            for (provider in toolbar.K.providers) {
                (provider as l0_2).a.t()
            }
        }
        val callback = toolbar.S
        callback?.onMenuModeChange(menu)
    }

    fun resolveCall() {
        (payload as PluginCall).resolve()
    }

    /**
     * Enqueues the call at once and returns the CallFuture without waiting; the kind-28
     * TaggedCallback passed to enqueue wraps that same future.
     */
    override fun adapt(call: Call): Any? {
        val future = CallFuture(call)
        call.enqueue(TaggedCallback(28, future))
        return future
    }

    /**
     * Drops every pending hover action, since a null token matches all of them. It then schedules
     * a HoverRunnable 200 ms later with the menu shown after the hovered one, or null if the
     * hovered menu is last. With three menus, hovering index 1 targets index 2, and hovering index
     * 2 passes null.
     */
    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuEntry) {
        val popup = payload as CascadingPopup
        val handler = popup.hoverHandler
        handler.removeCallbacksAndMessages(null)
        val menus = popup.showingMenus
        val size = menus.size
        var index = -1
        for (position in 0 until size) {
            if (menu === (menus[position] as MenuInfo).menu) {
                index = position
                break
            }
        }
        // A menu that is not among the showing menus schedules nothing.
        if (index == -1) {
            return
        }
        val nextIndex = index + 1
        val next = if (nextIndex < menus.size) menus[nextIndex] as MenuInfo else null
        // The hovered menu is the message token, so onItemHoverExit can cancel just this menu's
        // pending action.
        handler.postAtTime(HoverRunnable(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Both grid accessors cast payload to the holder array and each holder's instance to
     * Array<Float>. A null holder throws NullPointerException, and an out-of-range row or column
     * throws ArrayIndexOutOfBoundsException.
     */
    @Suppress("UNCHECKED_CAST")
    fun getCell(row: Int, column: Int): Float {
        return ((payload as Array<TaggedHolder?>)[row]!!.instance as Array<Float>)[column]
    }

    /**
     * Removes only messages posted with this menu as token, matching what onItemHoverEnter posts.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        (payload as CascadingPopup).hoverHandler.removeCallbacksAndMessages(menu)
    }

    /**
     * When l_2.a().b() returns 1 the result is a fixed true state. Otherwise it returns a mutable
     * state starting at false and registers a LoadCallback holding that state and this delegate.
     */
    fun initEmojiSupport(): StateValue {
        val emojiCompat = l_2.a()
        if (emojiCompat.b() == 1) {
            return FixedState(true)
        }
        val loaded = States.mutableStateOf(false, Policies.DEFAULT)
        emojiCompat.g(LoadCallback(loaded, this))
        return loaded
    }

    /**
     * Pairs the result with the most recent launch by taking the last entry of F. It then finds
     * the fragment by that entry's who key and passes the request code, result code and data to p.
     */
    override fun onActivityResult(result: Any?) {
        val activityResult = result as ResultData
        val fragmentManager = payload as t0_2
        val launched = fragmentManager.F.pollLast() as p0_2?
        if (launched == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = launched.e
        val requestCode = launched.f
        val fragment = fragmentManager.c.v(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
            return
        }
        fragment.p(requestCode, activityResult.resultCode, activityResult.data)
    }

    /**
     * Writes into the same Float array that getCell reads, under the same index rules.
     */
    @Suppress("UNCHECKED_CAST")
    fun setCell(value: Float, row: Int, column: Int) {
        ((payload as Array<TaggedHolder?>)[row]!!.instance as Array<Float>)[column] = value
    }

    companion object {

        /**
         * Shared instance filled by getInstance; as a public mutable field, it can also be set
         * directly.
         */
        @JvmField
        var instance: TaggedDelegate? = null

        /**
         * Creates the instance only while it is null, under a class lock, after first recording
         * the application context in CertificateStore. If that context was already set, the old
         * one is kept and a warning is logged. Later calls return the existing instance, whatever
         * context they pass.
         */
        @JvmStatic
        fun getInstance(context: Context): TaggedDelegate {
            Preconditions.checkNotNull(context)
            synchronized(TaggedDelegate::class.java) {
                if (instance == null) {
                    synchronized(CertificateStore::class.java) {
                        if (CertificateStore.context == null) {
                            CertificateStore.context = context.applicationContext
                        } else {
                            Log.w("GoogleCertificates", "GoogleCertificates has been initialized already")
                        }
                    }
                    instance = TaggedDelegate(context)
                }
            }
            return instance!!
        }

        /**
         * Returns true when any certificate of the package matches a known one, comparing against
         * the full known list when verifySignatures holds and only the primary list otherwise; a
         * null package gives false.
         */
        @JvmStatic
        fun isGoogleSigned(signedInfo: PackageInfo?, verifySignatures: Boolean): Boolean {
            if (signedInfo == null) {
                return false
            }

            var verifySignatures = verifySignatures
            // For the two listed package names, full verification drops to the primary list unless
            // applicationInfo exists and has FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP set.
            if (verifySignatures &&
                (signedInfo.packageName == "com.android.vending" ||
                    signedInfo.packageName == "com.google.android.gms")) {
                val appInfo = signedInfo.applicationInfo
                if (appInfo == null || (appInfo.flags and (FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP)) == 0) {
                    verifySignatures = false
                }
            }

            try {
                val knownCertificates = if (verifySignatures) {
                    KnownCertificates.allCertificateBytes
                } else {
                    KnownCertificates.primaryCertificateBytes
                }
                val sdk = Build.VERSION.SDK_INT
                val certificates: ArrayFrozenList
                // Before API 28 only a single legacy signature counts; no signatures or several
                // give an empty list.
                if (sdk < Build.VERSION_CODES.P) {
                    val signatures = signedInfo.signatures
                    var bytes: ByteArray? = null
                    if (signatures != null && signatures.size == 1) {
                        bytes = signatures[0].toByteArray()
                    }
                    if (bytes != null) {
                        val elements = arrayOf<Any?>(bytes)
                        ArrayChecks.checkElementsNotNull(1, elements)
                        certificates = ArrayFrozenList(1, elements)
                    } else {
                        certificates = ArrayFrozenList.EMPTY
                    }
                } else {
                    if (sdk < Build.VERSION_CODES.P) {
                        throw IllegalStateException()
                    }
                    val signingInfo = signedInfo.signingInfo
                    // From API 28 the history is used only for a single signer; multiple signers
                    // or a missing history give an empty list.
                    if (signingInfo != null && !signingInfo.hasMultipleSigners()
                        && signingInfo.signingCertificateHistory != null) {
                        // Collects the signing history into a growing array
                        var elements = arrayOfNulls<Any>(4)
                        var count = 0
                        for (signature in signingInfo.signingCertificateHistory) {
                            val bytes = signature.toByteArray()
                            val capacity = elements.size
                            val needed = count + 1
                            if (needed < 0) {
                                throw IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements")
                            }
                            var newCapacity = capacity
                            if (needed > capacity) {
                                // Capacity grows by half plus one: starting from 4, the fifth
                                // certificate makes it 7 and the eighth makes it 11.
                                newCapacity = (capacity shr 1) + capacity + 1
                                if (newCapacity < needed) {
                                    val highestOneBit = Integer.highestOneBit(count)
                                    newCapacity = highestOneBit + highestOneBit
                                }
                                if (newCapacity < 0) {
                                    newCapacity = Int.MAX_VALUE
                                }
                            }
                            if (newCapacity > capacity) {
                                elements = elements.copyOf(newCapacity)
                            }
                            elements[count] = bytes
                            count = needed
                        }
                        certificates = if (count == 0) ArrayFrozenList.EMPTY else ArrayFrozenList(count, elements)
                    } else {
                        certificates = ArrayFrozenList.EMPTY
                    }
                }
                // An empty list throws here and is caught below, switching to the single-signature
                // fallback; the overflow throw above reaches the same handler.
                if (certificates.isEmpty()) {
                    throw IllegalArgumentException("Unable to obtain package certificate history.")
                }
                val list = certificates.asList()
                val size = list.size
                // Compares byte contents, not references, and returns on the first package
                // certificate that equals any known one.
                for (index in 0 until size) {
                    val bytes = list[index] as ByteArray
                    val iterator = knownCertificates.listIterator(0)
                    while (iterator.hasNext()) {
                        if (Arrays.equals(bytes, iterator.next() as ByteArray)) {
                            return true
                        }
                    }
                }
                return false
            } catch (e: IllegalArgumentException) {
                Log.i("GoogleSignatureVerifier", "package info is not set correctly")
                // The fallback compares only the legacy signature, against all known certificates
                // or just the first, and returns true once it finds a match.
                val match = if (verifySignatures) {
                    findMatchingSignature(signedInfo, *KnownCertificates.certificates)
                } else {
                    findMatchingSignature(signedInfo, KnownCertificates.certificates[0])
                }
                if (match == null) {
                    return false
                }
            }
            return true
        }

        /**
         * Returns the first given certificate that equals, by ==, a ByteCertificate built from the
         * package's only signature. Null signatures, a size other than one, or no equal candidate
         * give null.
         */
        @JvmStatic
        fun findMatchingSignature(signedInfo: PackageInfo, vararg certificates: Certificate): Certificate? {
            val signatures = signedInfo.signatures
            if (signatures != null) {
                if (signatures.size != 1) {
                    Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                    return null
                }
                val candidate = ByteCertificate(signedInfo.signatures!![0].toByteArray())
                for (index in certificates.indices) {
                    if (certificates[index] == candidate) {
                        return certificates[index]
                    }
                }
            }
            return null
        }

    }

}
