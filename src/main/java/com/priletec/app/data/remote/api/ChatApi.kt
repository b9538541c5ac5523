/*
 * Retrofit declarations for conversations and messages, all under chat/conversations. They cover
 * lookup by id or by request id, participation and activity checks, paged message history, text
 * and media sending, read marking, quote and media unlocking, per-conversation tip settings and
 * the unread count. Each suspend call returns the ApiResponse envelope. Paging uses page and size
 * query parameters, and Kotlin defaults fill them when callers omit them: page 0 with 20
 * conversations, or 50 messages. Two methods GET the same chat/conversations path with page and
 * size and differ only in the element type the page is decoded into. The tips flag is sent as a
 * Boolean query value.
 */
package com.priletec.app.data.remote.api

import com.priletec.app.data.remote.dto.chat.ConversationDto
import com.priletec.app.data.remote.dto.chat.ConversationListResponseDto
import com.priletec.app.data.remote.dto.chat.MessageDto
import com.priletec.app.data.remote.dto.chat.SendMediaMessageRequest
import com.priletec.app.data.remote.dto.chat.SendTextMessageRequest
import com.priletec.app.data.remote.dto.chat.UnlockQuoteDto
import com.priletec.app.data.remote.dto.common.ApiResponse
import com.priletec.app.data.remote.dto.common.PaginatedResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatApi {

    // ========== 대화 관련 ==========

    @GET("chat/conversations")
    suspend fun getConversations(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): ApiResponse<PaginatedResponse<ConversationDto>>

    /**
     * Not paged: the whole active set comes back as a plain list inside the envelope, unlike the
     * page/size endpoints.
     */
    @GET("chat/conversations/active")
    suspend fun getActiveConversations(): ApiResponse<List<ConversationListResponseDto>>

    @GET("chat/conversations/{id}")
    suspend fun getConversationById(
        @Path("id") conversationId: String
    ): ApiResponse<ConversationDto>

    /**
     * Resolves a conversation from a request id rather than its own id; the by-request segment
     * keeps this route apart from the {id} route.
     */
    @GET("chat/conversations/by-request/{requestId}")
    suspend fun getConversationByRequestId(
        @Path("requestId") requestId: String
    ): ApiResponse<ConversationDto>

    /**
     * This check and the activity check below return only a Boolean in the envelope, so a caller
     * can test one condition without decoding a full ConversationDto.
     */
    @GET("chat/conversations/{id}/is-participant")
    suspend fun isParticipant(
        @Path("id") conversationId: String
    ): ApiResponse<Boolean>

    @GET("chat/conversations/{id}/is-active")
    suspend fun isConversationActive(
        @Path("id") conversationId: String
    ): ApiResponse<Boolean>

    // ========== 메시지 관련 ==========

    @GET("chat/conversations/{id}/messages")
    suspend fun getMessages(
        @Path("id") conversationId: String,
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 50
    ): ApiResponse<PaginatedResponse<MessageDto>>

    /**
     * Text and media use separate routes and request types, but both decode the resulting
     * MessageDto.
     */
    @POST("chat/conversations/{id}/messages/text")
    suspend fun sendTextMessage(
        @Path("id") conversationId: String,
        @Body request: SendTextMessageRequest
    ): ApiResponse<MessageDto>

    @POST("chat/conversations/{id}/messages/media")
    suspend fun sendMediaMessage(
        @Path("id") conversationId: String,
        @Body request: SendMediaMessageRequest
    ): ApiResponse<MessageDto>

    /**
     * Marks a single message, addressed by both ids; the next endpoint marks a whole conversation
     * in one call.
     */
    @POST("chat/conversations/{conversationId}/messages/{messageId}/read")
    suspend fun markMessageAsRead(
        @Path("conversationId") conversationId: String,
        @Path("messageId") messageId: String
    ): ApiResponse<Unit>

    @POST("chat/conversations/{id}/read")
    suspend fun markConversationAsRead(
        @Path("id") conversationId: String
    ): ApiResponse<Unit>

    /**
     * Returns an UnlockQuoteDto for the message. The .../unlock POST that follows is a different
     * route and decodes a MessageDto instead.
     */
    @POST("chat/conversations/{conversationId}/messages/{messageId}/unlock-quote")
    suspend fun unlockQuote(
        @Path("conversationId") conversationId: String,
        @Path("messageId") messageId: String
    ): ApiResponse<UnlockQuoteDto>

    // ========== 미디어 언락 ==========

    @POST("chat/conversations/{conversationId}/messages/{messageId}/unlock")
    suspend fun unlockMedia(
        @Path("conversationId") conversationId: String,
        @Path("messageId") messageId: String
    ): ApiResponse<MessageDto>

    // ========== 팁 설정 ==========

    /**
     * 대화별 팁 기능 설정
     * @param enabled true: 팁 허용, false: 팁 차단
     */
    @POST("chat/conversations/{id}/tips")
    suspend fun updateTipsSettings(
        @Path("id") conversationId: String,
        @Query("enabled") enabled: Boolean
    ): ApiResponse<Unit>

    // ========== 대화 페이지 관련 ==========

    @GET("chat/conversations")
    suspend fun getConversationsList(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): ApiResponse<PaginatedResponse<ConversationListResponseDto>>

    /**
     * Returns a bare Int inside the envelope and takes no conversation id, unlike the other read
     * endpoints.
     */
    @GET("chat/conversations/unread-count")
    suspend fun getUnreadCount(): ApiResponse<Int>
}
