/*
 * Uploads images and videos from a content Uri to Cloudinary through the Android SDK's unsigned
 * upload, turning the SDK's callback style into suspend functions that return a Result. The
 * constructor and each upload call first make sure MediaManager is initialized, guarded by a flag
 * held in the companion object. Both upload methods build the same request (unsigned preset,
 * folder, optional upload_prefix) and resume the coroutine once, from whichever callback arrives
 * first. Later callbacks are dropped by the isActive check. On success the response map is turned
 * into a CloudinaryUploadResult with a derived thumbnail URL.
 */
package com.priletec.app.util

import android.content.Context
import android.net.Uri
import com.cloudinary.android.MediaManager
import com.cloudinary.android.callback.ErrorInfo
import com.cloudinary.android.callback.UploadCallback
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Servicio de upload a Cloudinary (unsigned upload con el SDK de Cloudinary).
 */
@Singleton
class CloudinaryService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val CLOUD_NAME = "YOUR_CLOUD_NAME"
        /**
         * Lives in the companion so every instance shares it, because MediaManager.init works on
         * the whole process rather than on one instance.
         */
        private var isInitialized = false
    }

    init { initializeIfNeeded() }

    private fun initializeIfNeeded() {
        if (!isInitialized) {
            // Any exception from init is taken to mean the SDK is already set up, and the flag is
            // still set so init is not tried again on each upload.
            try {
                MediaManager.init(
                    context,
                    mapOf(
                        "cloud_name" to CLOUD_NAME,
                        "secure" to true
                    )
                )
                isInitialized = true
            } catch (_: Exception) {
                // MediaManager ya estaba inicializado.
                isInitialized = true
            }
        }
    }

    suspend fun uploadImage(uri: Uri): Result<CloudinaryUploadResult> {
        initializeIfNeeded()

        // Suspends until a callback resumes it; if the caller is cancelled, isActive turns false
        // and any callback that arrives later does nothing.
        return suspendCancellableCoroutine { cont ->
            try {
                // The upload_prefix option is added only when the system property near.upload.url
                // is set; otherwise the SDK uses its default host.
                MediaManager.get().upload(uri)
                    .unsigned("near_unsigned")
                    .option("folder", "near/requests")
                    .apply { System.getProperty("near.upload.url")?.let { option("upload_prefix", it) } }
                    .callback(object : UploadCallback {
                        override fun onStart(requestId: String?) {}
                        override fun onProgress(requestId: String?, bytes: Long, totalBytes: Long) {}
                        override fun onSuccess(requestId: String?, resultData: Map<Any?, Any?>?) {
                            // A missing or non-string field becomes an empty string here, and null
                            // for the numeric fields below, so success is still reported when the
                            // response map is incomplete.
                            val url = (resultData?.get("secure_url") as? String) ?: ""
                            val publicId = (resultData?.get("public_id") as? String) ?: ""
                            // Read through Number because the parsed response may hold Integer,
                            // Long or Double values.
                            val width = (resultData?.get("width") as? Number)?.toInt()
                            val height = (resultData?.get("height") as? Number)?.toInt()
                            val bytes = (resultData?.get("bytes") as? Number)?.toLong()
                            // Inserts a 400x400 thumbnail crop into the URL, e.g.
                            // ".../image/upload/v1/near/requests/a.jpg" becomes
                            // ".../image/upload/c_thumb,w_400,h_400/v1/near/requests/a.jpg"; an
                            // empty url stays empty.
                            val thumbUrl = url.replace("/upload/", "/upload/c_thumb,w_400,h_400/")

                            if (cont.isActive) cont.resume(
                                Result.success(
                                    CloudinaryUploadResult(
                                        url = url,
                                        publicId = publicId,
                                        thumbnailUrl = thumbUrl,
                                        width = width,
                                        height = height,
                                        sizeBytes = bytes
                                    )
                                )
                            )
                        }
                        override fun onError(requestId: String?, error: ErrorInfo?) {
                            // The SDK's error description may be null, so a fixed Spanish message
                            // takes its place.
                            if (cont.isActive) cont.resume(
                                Result.failure(Exception(error?.description ?: "Error al subir imagen"))
                            )
                        }
                        // A reschedule is reported as a failure so the coroutine finishes now
                        // instead of waiting for a later retry; the retry's own outcome then finds
                        // it already resumed and is not reported again.
                        override fun onReschedule(requestId: String?, error: ErrorInfo?) {
                            if (cont.isActive) cont.resume(
                                Result.failure(Exception("Upload reprogramado: " + error?.description))
                            )
                        }
                    })
                    .dispatch()
            } catch (e: Exception) {
                // Failures while building or dispatching the request resume right away with a
                // failure, so the caller is not left suspended.
                cont.resume(Result.failure(e))
            }
        }
    }

    suspend fun uploadVideo(uri: Uri): Result<CloudinaryUploadResult> {
        initializeIfNeeded()

        // Same flow as uploadImage; only resource_type "video", the duration field and the
        // thumbnail rewrite differ.
        return suspendCancellableCoroutine { cont ->
            try {
                MediaManager.get().upload(uri)
                    .unsigned("near_unsigned")
                    .option("folder", "near/requests")
                    .apply { System.getProperty("near.upload.url")?.let { option("upload_prefix", it) } }
                    .option("resource_type", "video")
                    .callback(object : UploadCallback {
                        override fun onStart(requestId: String?) {}
                        override fun onProgress(requestId: String?, bytes: Long, totalBytes: Long) {}
                        override fun onSuccess(requestId: String?, resultData: Map<Any?, Any?>?) {
                            val url = (resultData?.get("secure_url") as? String) ?: ""
                            val publicId = (resultData?.get("public_id") as? String) ?: ""
                            val width = (resultData?.get("width") as? Number)?.toInt()
                            val height = (resultData?.get("height") as? Number)?.toInt()
                            val bytes = (resultData?.get("bytes") as? Number)?.toLong()
                            // Only the video result carries duration; toInt truncates it, so 12.7
                            // becomes 12.
                            val duration = (resultData?.get("duration") as? Number)?.toInt()
                            // Asks Cloudinary for a JPEG frame of the video, e.g.
                            // ".../video/upload/v1/clip.mov" becomes
                            // ".../video/upload/c_thumb,w_400/v1/clip.jpg"; other extensions are
                            // not rewritten, and every ".mp4" or ".mov" in the URL is replaced.
                            val thumbUrl = url.replace("/upload/", "/upload/c_thumb,w_400/")
                                .replace(".mp4", ".jpg").replace(".mov", ".jpg")

                            if (cont.isActive) cont.resume(
                                Result.success(
                                    CloudinaryUploadResult(
                                        url = url,
                                        publicId = publicId,
                                        thumbnailUrl = thumbUrl,
                                        width = width,
                                        height = height,
                                        sizeBytes = bytes,
                                        duration = duration
                                    )
                                )
                            )
                        }
                        override fun onError(requestId: String?, error: ErrorInfo?) {
                            if (cont.isActive) cont.resume(
                                Result.failure(Exception(error?.description ?: "Error al subir video"))
                            )
                        }
                        // Like the image handler, a reschedule ends the call at once as a failure,
                        // and a null description shows up as "null" in the message.
                        override fun onReschedule(requestId: String?, error: ErrorInfo?) {
                            if (cont.isActive) cont.resume(
                                Result.failure(Exception("Upload reprogramado: " + error?.description))
                            )
                        }
                    })
                    .dispatch()
            } catch (e: Exception) {
                cont.resume(Result.failure(e))
            }
        }
    }
}
