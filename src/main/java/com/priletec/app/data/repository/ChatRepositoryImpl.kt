package com.priletec.app.data.repository

import com.priletec.app.data.remote.api.ChatApi
import com.priletec.app.data.remote.dto.chat.SendMediaMessageRequest
import com.priletec.app.data.remote.dto.chat.SendTextMessageRequest
import com.priletec.app.data.remote.dto.chat.UnlockQuoteDto
import com.priletec.app.data.remote.dto.toDomain
import com.priletec.app.domain.model.Conversation
import com.priletec.app.domain.model.ConversationListItem
import com.priletec.app.domain.model.ConversationStatus
import com.priletec.app.domain.model.LastMessagePreview
import com.priletec.app.domain.model.Message
import com.priletec.app.domain.repository.ChatRepository
import com.priletec.app.util.Resource
import com.priletec.app.util.mensajeDeError
import javax.inject.Inject

/**
 * Implementación del repositorio de chat.
 */
class ChatRepositoryImpl @Inject constructor(
    private val chatApi: ChatApi
) : ChatRepository {

    // ==================== CONVERSATIONS ====================

    override suspend fun getConversationsList(page: Int, size: Int): Resource<List<ConversationListItem>> {
        // Builds list items directly from the DTO. A last-message preview exists only when
        // lastMessagePreview is non-null, and its missing fields fall back to type "TEXT", an
        // empty sentAt and isFromMe false.
        return try {
            val response = chatApi.getConversationsList(page, size)
            // Success needs both the flag and a non-null payload; a successful reply without data
            // is still reported as an error.
            if (response.success && response.data != null) {
                // requestThumbnail is set to null for every item because the list DTO supplies no
                // thumbnail.
                Resource.Success(
                    response.data.content.map { dto ->
                        ConversationListItem(
                            id = dto.id,
                            requestId = dto.requestId,
                            status = ConversationStatus.fromString(dto.status),
                            otherUserId = dto.otherUserId,
                            otherUserDisplayName = dto.otherUserDisplayName,
                            otherUserProfilePhoto = dto.otherUserProfilePhotoUrl,
                            otherUserIsAnonymous = dto.otherUserIsAnonymous,
                            lastMessage = dto.lastMessagePreview?.let { preview ->
                                LastMessagePreview(
                                    contentPreview = preview,
                                    messageType = dto.lastMessageType ?: "TEXT",
                                    sentAt = dto.lastMessageAt ?: "",
                                    isFromMe = dto.lastMessageIsFromMe ?: false
                                )
                            },
                            unreadCount = dto.unreadCount,
                            totalMessages = dto.totalMessages,
                            requestThumbnail = null,
                            expiresAt = dto.expiresAt,
                            remainingSeconds = dto.remainingSeconds,
                            isExpired = dto.isExpired,
                            updatedAt = dto.updatedAt
                        )
                    }
                )
            } else {
                Resource.Error(response.message ?: "Error al obtener conversaciones")
            }
        } catch (e: Exception) {
            // An Exception from the call or the mapping loop ends the whole page as an Error, so
            // no partial list is ever returned.
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun getConversations(page: Int, size: Int): Resource<List<Conversation>> {
        return try {
            val response = chatApi.getConversations(page, size)
            if (response.success && response.data != null) {
                Resource.Success(response.data.content.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener conversaciones")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    /**
     * The same conversation endpoint also serves isParticipant and isConversationActive below.
     */
    override suspend fun getConversationById(conversationId: String): Resource<Conversation> {
        return try {
            val response = chatApi.getConversationById(conversationId)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al obtener conversación")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    /**
     * Looks up the conversation through the request it was created from, and applies the same
     * success and payload rule as a lookup by id.
     */
    override suspend fun getConversationByRequestId(requestId: String): Resource<Conversation> {
        return try {
            val response = chatApi.getConversationByRequestId(requestId)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al obtener conversación")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    /**
     * Participation is inferred from whether the conversation can be fetched. Any unsuccessful
     * reply or missing payload becomes Success(false) rather than Error, whether the server
     * refused access or failed for another reason. Only a thrown exception produces Error.
     */
    override suspend fun isParticipant(conversationId: String): Resource<Boolean> {
        return try {
            val response = chatApi.getConversationById(conversationId)
            if (response.success && response.data != null) {
                Resource.Success(true)
            } else {
                Resource.Success(false)
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    /**
     * The status string is compared exactly with "ACTIVE", so a reply carrying "active" yields
     * false. As in isParticipant, a failed reply counts as not active instead of an error.
     */
    override suspend fun isConversationActive(conversationId: String): Resource<Boolean> {
        return try {
            val response = chatApi.getConversationById(conversationId)
            if (response.success && response.data != null) {
                Resource.Success(response.data.status == "ACTIVE")
            } else {
                Resource.Success(false)
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    // ==================== MESSAGES ====================

    override suspend fun getMessages(
        conversationId: String,
        page: Int,
        size: Int
    ): Resource<List<Message>> {
        return try {
            // page and size are forwarded unchanged, so any paging bounds are enforced by the
            // server, not here.
            val response = chatApi.getMessages(conversationId, page, size)
            if (response.success && response.data != null) {
                Resource.Success(response.data.content.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener mensajes")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun sendTextMessage(
        conversationId: String,
        text: String,
        includeTip: Boolean,
        tipAmount: Int?
    ): Resource<Message> {
        return try {
            // tipAmount is sent exactly as given, even when includeTip is false. Nothing here
            // checks that the two agree or that the amount is positive.
            val request = SendTextMessageRequest(
                text = text,
                includeTip = includeTip,
                tipAmount = tipAmount
            )
            val response = chatApi.sendTextMessage(conversationId, request)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al enviar mensaje")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun sendMediaMessage(
        conversationId: String,
        mediaUrl: String,
        publicId: String,
        thumbnailUrl: String,
        mediaType: String,
        text: String?,
        width: Int?,
        height: Int?,
        sizeBytes: Long?,
        durationSeconds: Int?,
        priceNears: Int,
        pricePen: Double?
    ): Resource<Message> {
        return try {
            // A message is paid when either price is strictly positive. For example, priceNears 0
            // with pricePen 2.5 is paid, priceNears 0 with pricePen null is free, and negative
            // prices also count as free.
            val esDePago = priceNears > 0 || (pricePen != null && pricePen > 0)
            // Para mensajes de pago generamos una versión blurreada de la misma URL
            // y la mandamos como blurredUrl.
            val previewUrl = if (esDePago) {
                // replace rewrites every "/upload/" segment, so "/image/upload/v1/a.jpg" becomes
                // "/image/upload/e_blur:1000/v1/a.jpg". A URL without that segment comes back
                // unchanged, and then blurredUrl equals the original URL.
                mediaUrl.replace("/upload/", "/upload/e_blur:1000/")
            } else null
            // mediaType is upper-cased, so "image" is sent as "IMAGE", and text travels as
            // caption. sizeBytes is narrowed with Long.toInt, which keeps only the low 32 bits, so
            // sizes above Int.MAX_VALUE wrap around. Both prices are sent as received, even when
            // only one of them made the message paid.
            val request = SendMediaMessageRequest(
                url = mediaUrl,
                publicId = publicId,
                thumbnailUrl = thumbnailUrl,
                blurredUrl = previewUrl,
                mediaType = mediaType.uppercase(),
                caption = text,
                priceNears = priceNears,
                pricePen = pricePen,
                sizeBytes = sizeBytes?.toInt(),
                width = width,
                height = height,
                durationSeconds = durationSeconds
            )
            val response = chatApi.sendMediaMessage(conversationId, request)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al enviar contenido")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun unlockQuote(
        conversationId: String,
        messageId: String
    ): Resource<UnlockQuoteDto> {
        return try {
            // Asks the server what unlocking this message would cost, before unlockMedia is called
            // to actually open it.
            val r = chatApi.unlockQuote(conversationId, messageId)
            // The quote DTO is returned without mapping, so callers depend on the remote DTO type
            // directly.
            if (r.success && r.data != null) Resource.Success(r.data)
            else Resource.Error(r.message ?: "No se pudo calcular el precio")
        } catch (e: Exception) {
            // Unlike the other methods, a thrown exception here falls back to the price message
            // instead of "Error de conexión".
            Resource.Error(e.mensajeDeError("No se pudo calcular el precio"))
        }
    }

    override suspend fun unlockMedia(
        conversationId: String,
        messageId: String
    ): Resource<Message> {
        return try {
            val response = chatApi.unlockMedia(conversationId, messageId)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al desbloquear contenido")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun markConversationAsRead(conversationId: String): Resource<Unit> {
        return try {
            // Only the success flag decides the result; any body in the reply is ignored and Unit
            // is returned.
            val response = chatApi.markConversationAsRead(conversationId)
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al marcar como leído")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun markMessageAsRead(conversationId: String, messageId: String): Resource<Unit> {
        return try {
            // Marks a single message, whereas markConversationAsRead marks the whole conversation;
            // both use the same success rule and fallback text.
            val response = chatApi.markMessageAsRead(conversationId, messageId)
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al marcar como leído")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    // ==================== SETTINGS ====================

    override suspend fun updateTipsSettings(conversationId: String, enabled: Boolean): Resource<Unit> {
        return try {
            // The enabled flag is forwarded as is, and success is judged by the reply's flag
            // alone, like the two mark-as-read calls.
            val response = chatApi.updateTipsSettings(conversationId, enabled)
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al actualizar configuración")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }
}
