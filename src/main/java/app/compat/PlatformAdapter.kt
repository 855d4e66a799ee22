/*
 * Adapts Android platform calls to many callback interfaces that one object implements. The main
 * paths are: typeface lookup, profile-installer result logging, JPEG scaling and Base64 encoding
 * of bitmaps, choosing a credential provider, collecting URIs from an Intent, and suspend wrappers
 * that move blocking calls onto Dispatchers.IO. Both font methods share the companion's
 * createTypeface, so its default and style rules apply to every typeface returned. The companion
 * also holds the shared instances and builds byte strings from hex or from text. classId only
 * changes what toString returns.
 */
package app.compat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.MutableContextWrapper
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import app.camera.CameraErrors
import app.dialog.DialogCallbacks
import app.tagged.TaggedHolder
import bytes.SegmentIndex
import credentials.CredentialCallback
import credentials.CredentialRequest
import credentials.DeviceCredentialProvider
import display.DisplayListener
import geometry.ShapeFactory
import geometry.ShapeType
import graphics.ProfileInstallerCallback
import graphics.RectangleOutline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lifecycle.ActivityCallbacks
import lifecycle.CancelListener
import model.Payload
import model.Submission
import model.Transport
import platform.FontName
import platform.FontProvider
import platform.LifecycleTracker
import platform.ProviderFinder
import results.ResultFactory
import scroll.ScrollListener
import signin.SignInCallback
import tasks.ResultBox
import tasks.ResultConverter
import tasks.ResultUnwrapper
import text.TypefaceStyles
import time.ResultListener
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executor

class PlatformAdapter(val classId: Int) :
    ProfileInstallerCallback, FontProvider, ResultListener, DialogCallbacks, ScrollListener, ResultConverter, ResultUnwrapper, DisplayListener {
    /**
     * Passes no family name, so createTypeface gives either Typeface.DEFAULT or a default typeface
     * in the resolved style.
     */
    override fun getTypeface(fontStyle: Int, fontWeight: a2.u_2): Typeface =
        createTypeface(
            familyName = null,
            fontWeight = fontWeight,
            fontStyle = fontStyle,
        )

    /**
     * A non-null value that is not a Bundle throws ClassCastException here. A bundle that holds
     * the "google.messenger" key is swapped for null before it is wrapped.
     */
    override fun convert(value: Any?): ResultBox =
        ResultFactory.wrap((value as Bundle?)?.takeIf { bundle ->
            !bundle.containsKey("google.messenger")
        })

    override fun resolveFontFamily(
        fontName: FontName,
        fontWeight: a2.u_2,
        fontStyle: Int,
    ): Typeface {
        val baseFamily = fontName.familyName
        // Integer division turns the e value into a bucket. For example, 350 becomes 3 and picks
        // "-light", 500 becomes 5 and picks "-medium", and 700 becomes 7 and keeps the plain
        // family name.
        val weightBucket = fontWeight.e / 100
        val familyName = when (weightBucket) {
            in 0..1 -> "$baseFamily-thin"
            in 2..3 -> "$baseFamily-light"
            4 -> baseFamily
            5 -> "$baseFamily-medium"
            in 6..7 -> baseFamily
            in 8..10 -> "$baseFamily-black"
            else -> baseFamily
        }
        // familyName can only be empty when baseFamily is empty and the bucket maps to the plain
        // name. In that case the suffix lookup is skipped.
        val exactMatch = if (familyName.isNotEmpty()) {
            val typeface = createTypeface(
                familyName = familyName,
                fontWeight = fontWeight,
                fontStyle = fontStyle,
            )
            val normalTypeface = Typeface.create(
                Typeface.DEFAULT,
                TypefaceStyles.resolveStyle(
                    fontStyle = fontStyle,
                    fontWeight = fontWeight,
                )
            )
            val baseTypeface = createTypeface(
                familyName = null,
                fontWeight = fontWeight,
                fontStyle = fontStyle,
            )
            // The suffixed typeface counts as a match only if it differs from both the
            // default-style and the unnamed results. A result equal to either is taken to be a
            // fallback, so it is dropped.
            typeface.takeIf { it != normalTypeface && it != baseTypeface }
        } else null
        // With no distinct match, the plain base family is used with the same weight and style.
        return exactMatch ?: createTypeface(
            familyName = baseFamily,
            fontWeight = fontWeight,
            fontStyle = fontStyle,
        )
    }

    /**
     * elapsedRealtime is monotonic and keeps counting during deep sleep, so intervals stay valid
     * across clock changes.
     */
    override fun elapsedMillis(): Long = SystemClock.elapsedRealtime()

    override fun onCompressedDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun createOutline(
        size: Long,
        layoutDirection: h2.j,
        density: h2.b_2,
    ): a1.a0_2 {
        // layoutDirection and density are ignored, so only size decides the shape.
        return RectangleOutline(shape = ShapeFactory.create(ShapeType.DEFAULT, size))
    }

    fun encodeBitmapBase64(
        bitmap: Bitmap?,
        maxSize: Int,
        quality: Int,
        onSuccess: (String) -> Unit,
        onError: (CameraErrors) -> Unit
    ) {
        val outputStream = ByteArrayOutputStream()
        // A null bitmap or a failed compress both lead to onError with EDIT_IMAGE_ERROR. Scaling
        // happens before JPEG compression at the given quality.
        if (bitmap?.scaleBitmap(maxSize)?.compress(Bitmap.CompressFormat.JPEG, quality, outputStream) == true) {
            // NO_WRAP keeps the encoded string on one line with no newline breaks.
            val base64String = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
            onSuccess(base64String)
        } else {
            onError(CameraErrors.EDIT_IMAGE_ERROR)
        }
    }

    override fun unwrap(task: ResultBox): Any? {
        // Always returns null, whatever the task holds.
        return null
    }

    override fun onResult(code: Int, payload: Any?) {
        // Codes that are not listed, such as 9, get an empty name.
        val name = when (code) {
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
        // Codes 6 to 8 are logged as errors with payload as the throwable. In that case payload
        // must be a Throwable or null, or the cast throws.
        if (code == 6 ||
            code == 7 ||
            code == 8
        ) {
            Log.e("ProfileInstaller", name, payload as Throwable?)
        } else {
            Log.d("ProfileInstaller", name)
        }
    }

    /**
     * Round-trips through JPEG at quality 100 and decodes a fresh bitmap. JPEG stores no alpha
     * channel, so any transparency is lost.
     */
    fun recompressBitmap(bitmap: Bitmap): Bitmap {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteArray = stream.toByteArray()
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

    suspend fun requestAsync(username: String, repoName: String): Result<Any?> {
        // The caller suspends while the blocking call runs on the IO dispatcher, and its Result
        // comes back unchanged.
        return withContext(Dispatchers.IO) {
            requestBlock(username, repoName)
        }
    }

    suspend fun callWithPayload(name: String, payload: Payload): Result<Any?> {
        return withContext(Dispatchers.IO) {
            callBlock(name, payload)
        }
    }

    suspend fun lookupAsync(name: String): Result<Any?> {
        return withContext(Dispatchers.IO) {
            lookupBlock(name)
        }
    }

    /**
     * Scales so the shorter side equals maxSize and keeps the aspect ratio. For example, 4000x3000
     * with maxSize 1000 gives ratio 1.333 and becomes 1333x1000. A portrait 3000x4000 becomes
     * 1000x1333. If the shorter side is already no larger than maxSize, the same instance is
     * returned.
     */
    fun Bitmap.scaleBitmap(maxSize: Int): Bitmap {
        val originalWidth = width
        val originalHeight = height
        if (minOf(originalWidth, originalHeight) <= maxSize) {
            return this
        }
        val originalRatio = originalWidth.toFloat() / originalHeight
        // Square images take the else branch, and since the ratio is 1 they become maxSize by
        // maxSize.
        if (originalWidth > originalHeight) {
            return Bitmap.createScaledBitmap(
                /* src = */ this,
                /* dstWidth = */ (maxSize * originalRatio).toInt(),
                /* dstHeight = */ maxSize,
                /* filter = */ false
            )
        } else {
            return Bitmap.createScaledBitmap(
                /* src = */ this,
                /* dstWidth = */ maxSize,
                /* dstHeight = */ (maxSize / originalRatio).toInt(),
                /* filter = */ false
            )
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getCredential(
        context: Context,
        request: CredentialRequest,
        signal: CancellationSignal?,
        executor: Executor,
        callback: SignInCallback
    ) {
        var credentialCallback: CredentialCallback = callback
        // Only a MutableContextWrapper triggers the walk down the baseContext chain to find an
        // Activity. The walk stops with no activity at the first context that is not a
        // ContextWrapper.
        if (context is MutableContextWrapper) {
            var baseContext: Context = context.baseContext
            var activity: Activity?
            while (true) {
                if (baseContext !is ContextWrapper) {
                    activity = null
                    break
                }
                if (baseContext is Activity) {
                    activity = baseContext
                    break
                }
                baseContext = baseContext.baseContext
            }
            val application = activity?.application
            val lifecycleTracker: LifecycleTracker? =
                if (activity != null && application != null) {
                    // The callbacks are registered on the application before the tracker is built,
                    // so the tracker can later refer to this registration.
                    val activityCallbacks = ActivityCallbacks(context, activity)
                    application.registerActivityLifecycleCallbacks(activityCallbacks)
                    LifecycleTracker(application, activityCallbacks)
                } else {
                    null
                }
            // The caller's callback is wrapped with tag 21 and the tracker, which may be null when
            // no Activity was found.
            credentialCallback = TaggedHolder(21, lifecycleTracker, callback)
            // On this path signal must not be null, or the !! throws. The cancel listener gets the
            // same tracker as the wrapped callback.
            signal!!.setOnCancelListener(CancelListener(lifecycleTracker))
        }
        val providerFactory = ProviderFinder(context, 1)
        val provider = if (request.equals("androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL")) {
            providerFactory.findProvider()
        } else {
            // Options are walked but none of them is treated specially
            for (option in request.credentialOptions) {
            }
            val factoryContext = providerFactory.context
            // TV (leanback) and automotive devices always use providerFactory.findProvider,
            // whatever the SDK level.
            if (factoryContext.packageManager.hasSystemFeature("android.software.leanback") || factoryContext.packageManager.hasSystemFeature(
                    "android.hardware.type.automotive"
                )
            ) {
                providerFactory.findProvider()
            } else {
                // On API 34 and up, the on-device credential provider is preferred when it reports
                // itself available. API 33 and below always use findProvider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val deviceCredentialProvider = DeviceCredentialProvider(factoryContext)
                    if (deviceCredentialProvider.isAvailableOnDevice()) {
                        deviceCredentialProvider
                    } else {
                        providerFactory.findProvider()
                    }
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                    providerFactory.findProvider()
                } else {
                    null
                }
            }
        }
        // When no provider was chosen, the possibly wrapped callback gets fail with an error
        // carrying the dependency message, instead of a request being made.
        provider?.onGetCredential(context, request, signal, executor, credentialCallback)
            ?: credentialCallback.fail(
                o3.d_2(
                    "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
                    3
                )
            )
    }

    suspend fun fetchAsync(name: String): Result<Any?> {
        return withContext(Dispatchers.IO) {
            fetchBlock(name)
        }
    }

    override fun onScrollLimit(index: Int, offset: Int, limit: Int, isAtBottom: Boolean) {
        // No-op
    }

    override fun onScrollProgress(start: Int, end: Int, total: Int, visible: Int) {}

    fun extractUris(intent: Intent): List<Uri> {
        // mutableSetOf keeps insertion order and drops duplicates. intent.data comes first, then
        // clip items in index order, and a URI in both places appears once.
        val uris = mutableSetOf<Uri>()
        intent.data?.let { uris.add(it) }
        val clipData = intent.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                val item = clipData.getItemAt(i)
                val uri = item.uri
                // Clip items without a URI, such as text-only items, are skipped.
                uri?.let { uris.add(it) }
            }
        }
        return uris.toList()
    }

    override fun toString(): String {
        // Only id 1 has a custom name. Every other id, including 17 and 21, falls back to
        // Object.toString.
        return when (classId) {
            1 -> "RectangleShape"
            else -> super.toString()
        }
    }

    /**
     * Always returns false, whatever the sequence.
     */
    fun checkSequence(sequence: CharSequence): Boolean = false

    suspend fun processAsync(name: String, entry: Transport): Result<Any?> {
        return withContext(Dispatchers.IO) {
            processBlock(name, entry)
        }
    }

    suspend fun resolveAsync(
        name: String,
        id: String,
    ): Result<Any?> {
        return withContext(Dispatchers.IO) {
            // This adapter itself is handed to the block along with name and id.
            resolveBlock(name, id, this@PlatformAdapter)
        }
    }

    suspend fun submitAsync(name: String, source: Submission): Result<Any?> {
        return withContext(Dispatchers.IO) {
            return@withContext submitBlock(name, this@PlatformAdapter, source)
        }
    }

    companion object {
        @Volatile
        var instance: PlatformAdapter? = null
        var cachedInstance: PlatformAdapter? = null
        var pendingInstance: PlatformAdapter? = null
        /**
         * Both variants are built when the companion is first initialised.
         */
        val variant17 = PlatformAdapter(17)
        val variant21 = PlatformAdapter(21)

        fun fromHex(hex: String): cd.i {
            // A string of odd length throws IllegalArgumentException before any bytes are
            // allocated.
            require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }

            val result = ByteArray(hex.length / 2)
            for (i in result.indices) {
                // Each character pair makes one byte, with the first character as the high four
                // bits. If decodeHex gives 1 and 15, the byte is 16 + 15 = 31.
                val d1 = SegmentIndex.decodeHex(hex[i * 2]) shl 4
                val d2 = SegmentIndex.decodeHex(hex[i * 2 + 1])
                result[i] = (d1 + d2).toByte()
            }
            return cd.i(result)
        }

        fun encodeUtf8(s: String): cd.i {
            // Kotlin's toByteArray uses UTF-8 by default. The source string is also stored on the
            // result's g field.
            val byteString = cd.i(s.toByteArray())
            byteString.g = s
            return byteString
        }

        fun createTypeface(
            familyName: String?,
            fontWeight: a2.u_2,
            fontStyle: Int,
        ): Typeface {
            // Style 0, weight equal to a2.u_2.i and no family name return Typeface.DEFAULT
            // directly, without resolving a style.
            if (fontStyle == 0 && fontWeight == a2.u_2.i) {
                if (familyName == null || familyName.isEmpty()) {
                    return Typeface.DEFAULT
                }
            }
            val style = TypefaceStyles.resolveStyle(fontStyle, fontWeight)
            // Null and empty names are treated the same way, as no family, and get the default
            // typeface in the resolved style.
            return if (familyName == null || familyName.isEmpty()) {
                Typeface.defaultFromStyle(style)
            } else {
                Typeface.create(familyName, style)
            }
        }
    }
}
