/*
 * Sends a message for media that is already uploaded, passing the upload's URL, ids, dimensions,
 * size and duration with the current caption and prices. It then updates state and events from the
 * result.
 */
package com.priletec.app.presentation.screens.chat

import com.priletec.app.util.CloudinaryUploadResult
import com.priletec.app.util.Resource
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.sendUploadedMedia(
    result: CloudinaryUploadResult,
    mediaType: String,
    priceNears: Int,
    pricePen: Double?
) {
    val sendResult = chatRepository.sendMediaMessage(
        conversationId = conversationId,
        mediaUrl = result.url,
        publicId = result.publicId,
        thumbnailUrl = result.thumbnailUrl,
        mediaType = mediaType,
        text = _state.value.mediaCaption,
        width = result.width,
        height = result.height,
        sizeBytes = result.sizeBytes,
        durationSeconds = result.duration,
        priceNears = priceNears,
        pricePen = pricePen
    )

    when (sendResult) {
        is Resource.Success -> {
            // A success with null data still resets the composer, but adds nothing to the list.
            sendResult.data?.let { message -> addMessageToEnd(message) }
            // Clears the selected media, caption and price, and sets progress to full. The caption
            // was already read into the send call above, so this reset must come after it.
            _state.update {
                it.copy(
                    isSending = false,
                    uploadProgress = 1f,
                    selectedMediaUri = null,
                    selectedMediaType = null,
                    mediaCaption = null,
                    mediaPrice = 0
                )
            }
            _events.emit(ChatEvent.MessageSent(sendResult.data?.id ?: ""))
        }
        is Resource.Error -> {
            // On failure the selected media and caption are kept, so the user can try again.
            _state.update { it.copy(isSending = false, error = sendResult.message) }
        }
        is Resource.Loading -> {}
    }
}
