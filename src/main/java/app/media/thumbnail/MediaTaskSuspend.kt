/*
 * Dispatches one of several suspend tasks by mode, casting the untyped receiver and arguments to
 * what that mode expects, so a wrong type throws ClassCastException. Mode 0 launches two
 * collectors, mode 1 turns a video's first sync frame into a Base64 JPEG string, mode 2 opens a
 * file inside runCatching, mode 3 reacts to a failed Result, and other modes write a Long through
 * g4.b_2.
 */
package app.media.thumbnail

import android.app.Activity
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun mediaTaskSuspend(mode: Int, receiver: Any?, first: Any?, second: Any?): Any? {
    return when (mode) {
        0 -> {
            val scope = receiver as CoroutineScope
            val shared = first as k1.a0_2
            val targetMap = second as GestureTarget
            scope.launch { launchCollectSuspend(0, shared, targetMap) }
            // Both collectors run concurrently; the branch's value is the Job of this second
            // launch.
            scope.launch { launchCollectSuspend(1, shared, targetMap) }
        }
        1 -> {
            val context = receiver as Activity
            val uri = first as Uri
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(context.applicationContext, uri)

                // Asks for the sync frame closest to time 0. A missing frame returns null before
                // scaling, and finally still releases.
                val bitmap = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return null
                val w = bitmap.width
                val h = bitmap.height
                // Example: 1920x1080 gives 1.777…; since h is not greater than w, finalH is 480
                // and finalW is 853.33, truncated to 853.
                val aspectRatio = Math.max(w, h).toFloat() / Math.min(w, h).toFloat()

                val finalW: Float
                val finalH: Float

                // The shorter side becomes 480 px, the longer one keeps the aspect ratio
                if (h > w) {
                    finalW = 480f
                    finalH = aspectRatio * finalW
                } else {
                    finalH = 480f
                    finalW = finalH * aspectRatio
                }

                val resize = Bitmap.createScaledBitmap(bitmap, finalW.toInt(), finalH.toInt(), false)

                ByteArrayOutputStream().use { byteArrayOutputStream ->
                    resize.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                    val byteArray = byteArrayOutputStream.toByteArray()
                    // Base64.DEFAULT inserts line breaks into the output, so callers receive a
                    // multi-line string.
                    Base64.encodeToString(
                        byteArray,
                        Base64.DEFAULT
                    )
                }
                // release() is called in 'finally'

            } catch (e: Exception) {
                // Failures from setDataSource, scaling or compression are printed and the mode
                // returns null.
                e.printStackTrace()
                null
            } finally {
                // Always release, even if an error occurs
                retriever.release()
            }
        }
        2 -> {
            val path = first as String
            val format = second as sa.a0_2
            // A missing file becomes a failed Result carrying sa.o_2 instead of a thrown
            // exception.
            runCatching {
                val file = File(path)
                if (!file.exists()) {
                    throw sa.o_2(path, null)
                }
                FileInputStream(file).use { inputStream ->
                    t8.b_2.y(inputStream, format)
                }
            }
        }
        3 -> {
            // Success and any other failure type do nothing; the branch returns Unit either way.
            if ((receiver as Result<*>).exceptionOrNull() is va.d_2) {
                (first as ta.h_2).c(second as String, true)
            }
            Unit
        }
        else -> {
            val preferences = receiver as g4.b_2
            preferences.d(first as g4.d_2, second as Long)
            Unit
        }
    }
}
