package com.priletec.app.data.remote.dto

import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.auth.UserDto
import com.priletec.app.data.remote.dto.auth.UserReviewDto
import com.priletec.app.data.remote.dto.chat.ChatParticipantDto
import com.priletec.app.data.remote.dto.chat.ConversationDto
import com.priletec.app.data.remote.dto.chat.MessageContentDto
import com.priletec.app.data.remote.dto.chat.MessageDto
import com.priletec.app.data.remote.dto.chat.MessageMediaDto
import com.priletec.app.data.remote.dto.chat.MessagePreviewDto
import com.priletec.app.data.remote.dto.chat.SystemEventDto
import com.priletec.app.data.remote.dto.request.MediaDto
import com.priletec.app.data.remote.dto.request.NearbyRequestDto
import com.priletec.app.data.remote.dto.request.RatingDto
import com.priletec.app.data.remote.dto.request.RequestDto
import com.priletec.app.data.remote.dto.request.RequestUserDto
import com.priletec.app.data.remote.dto.wallet.MercadoPagoPreferenceResponseDto
import com.priletec.app.data.remote.dto.wallet.TransactionDto
import com.priletec.app.data.remote.dto.wallet.WalletDto
import com.priletec.app.domain.model.AuthResult
import com.priletec.app.domain.model.ChatParticipant
import com.priletec.app.domain.model.ContentType
import com.priletec.app.domain.model.Conversation
import com.priletec.app.domain.model.LockStatus
import com.priletec.app.domain.model.Media
import com.priletec.app.domain.model.MediaType
import com.priletec.app.domain.model.MercadoPagoPreferenceResult
import com.priletec.app.domain.model.Message
import com.priletec.app.domain.model.MessageContent
import com.priletec.app.domain.model.MessageMedia
import com.priletec.app.domain.model.MessagePreview
import com.priletec.app.domain.model.MessageStatus
import com.priletec.app.domain.model.MessageType
import com.priletec.app.domain.model.NearbyRequest
import com.priletec.app.domain.model.Rating
import com.priletec.app.domain.model.Request
import com.priletec.app.domain.model.RequestStatus
import com.priletec.app.domain.model.RequestUser
import com.priletec.app.domain.model.SystemEvent
import com.priletec.app.domain.model.Transaction
import com.priletec.app.domain.model.TransactionStatus
import com.priletec.app.domain.model.TransactionType
import com.priletec.app.domain.model.TrustMode
import com.priletec.app.domain.model.User
import com.priletec.app.domain.model.UserReview
import com.priletec.app.domain.model.Wallet

/**
 * Extension functions for mapping DTOs to Domain models.
 * 
 * These mappers ensure that:
 * - DTOs (data transfer objects) are isolated from the domain layer
 * - String values are converted to their enum types via fromString
 */

// =============================================================================
// AUTH MAPPERS
// =============================================================================

/**
 * Maps [UserDto] to [User] domain model.
 */
fun UserDto.toDomain(): User = User(
    id = id,
    isAnonymous = isAnonymous,
    anonymousCode = anonymousCode,
    email = email,
    fullName = fullName,
    profilePhotoUrl = profilePhotoUrl,
    phoneNumber = phoneNumber,
    reputationStars = reputationStars,
    totalRatingsReceived = totalRatingsReceived,
    isVerified = isVerified,
    language = language
)

/**
 * Maps [AuthResponseDto] to [AuthResult] domain model.
 */
fun AuthResponseDto.toDomain(): AuthResult = AuthResult(
    accessToken = accessToken,
    refreshToken = refreshToken,
    user = user.toDomain()
)

// =============================================================================
// WALLET MAPPERS
// =============================================================================

/**
 * Maps [WalletDto] to [Wallet] domain model.
 */
fun WalletDto.toDomain(): Wallet = Wallet(
    id = id,
    userId = userId,
    totalBalance = totalBalance,
    withdrawableBalance = withdrawableBalance,
    frozenBalance = frozenBalance,
    totalNears = totalNears,
    withdrawableNears = withdrawableNears,
    frozenNears = frozenNears
)

/**
 * Maps [MercadoPagoPreferenceResponseDto] to [MercadoPagoPreferenceResult] domain model.
 */
fun MercadoPagoPreferenceResponseDto.toDomain(): MercadoPagoPreferenceResult = MercadoPagoPreferenceResult(
    preferenceId = preferenceId,
    publicKey = publicKey,
    transactionId = transactionId,
    nearsAmount = nearsAmount,
    amountSoles = amountSoles,
    checkoutUrl = checkoutUrl
)

/**
 * Maps [TransactionDto] to [Transaction] domain model.
 */
fun TransactionDto.toDomain(): Transaction = Transaction(
    id = id,
    type = TransactionType.fromString(transactionType),
    amount = amount,
    nearsAmount = nearsAmount,
    commissionAmount = commissionAmount,
    commissionPercentage = commissionPercentage,
    status = TransactionStatus.fromString(status),
    description = description,
    paymentGateway = paymentGateway,
    relatedRequestId = relatedRequestId,
    createdAt = createdAt,
    completedAt = completedAt
)

// =============================================================================
// REQUEST MAPPERS
// =============================================================================

/**
 * Maps [RequestDto] to [Request] domain model.
 */
fun RequestDto.toDomain(): Request = Request(
    id = id,
    // Location
    latitude = latitude,
    longitude = longitude,
    locationAddress = locationAddress,
    locationReference = locationReference,
    radiusMeters = radiusMeters,
    // Content
    description = description,
    contentType = ContentType.fromString(contentType),
    maxDurationMinutes = maxDurationMinutes,
    // Timing
    expiresAt = expiresAt,
    remainingSeconds = remainingSeconds,
    // Trust & Rewards
    trustMode = TrustMode.fromString(trustMode),
    isTrustModeActive = isTrustModeActive,
    trustModeExpiresAt = trustModeExpiresAt,
    rewardNears = rewardNears,
    rewardPen = rewardPen,
    finalReward = finalReward,
    commissionAmount = commissionAmount,
    commissionPercentage = commissionPercentage,
    // Status
    status = RequestStatus.fromString(status),
    // Status timestamps
    acceptedAt = acceptedAt,
    deliveredAt = deliveredAt,
    completedAt = completedAt,
    cancelledAt = cancelledAt,
    cancellationReason = cancellationReason,
    // Users
    requester = requester.toDomain(),
    responder = responder?.toDomain(),
    // Ratings
    requesterRating = requesterRating?.toDomain(),
    responderRating = responderRating?.toDomain(),
    // Media
    media = media?.map { it.toDomain() } ?: emptyList(),
    // Stats
    viewCount = viewCount,
    // Timestamps
    createdAt = createdAt,
    updatedAt = updatedAt
)

/**
 * Maps [NearbyRequestDto] to [NearbyRequest] domain model.
 */
fun NearbyRequestDto.toDomain(): NearbyRequest = NearbyRequest(
    id = id,
    latitude = latitude,
    longitude = longitude,
    locationAddress = locationAddress,
    radiusMeters = radiusMeters,
    distanceMeters = distanceMeters,
    descriptionPreview = descriptionPreview,
    contentType = ContentType.fromString(contentType),
    expiresAt = expiresAt,
    remainingSeconds = remainingSeconds,
    rewardNears = rewardNears,
    rewardPen = rewardPen,
    trustMode = TrustMode.fromString(trustMode),
    isTrustModeActive = isTrustModeActive,
    requesterDisplayName = requesterDisplayName,
    requesterPhotoUrl = requesterPhotoUrl,
    requesterReputation = requesterReputation,
    isAnonymousRequester = isAnonymousRequester,
    createdAt = createdAt
)

/**
 * Maps [RequestUserDto] to [RequestUser] domain model.
 */
fun RequestUserDto.toDomain(): RequestUser = RequestUser(
    id = id,
    fullName = fullName,
    displayName = displayName,
    profilePhotoUrl = profilePhotoUrl,
    reputationStars = reputationStars,
    totalRatingsReceived = totalRatingsReceived,
    isAnonymous = isAnonymous,
    isVerified = isVerified
)

/**
 * Maps [RatingDto] to [Rating] domain model.
 */
fun RatingDto.toDomain(): Rating = Rating(
    rating = rating,
    review = review,
    ratedAt = ratedAt
)

/**
 * Maps [MediaDto] to [Media] domain model.
 */
fun MediaDto.toDomain(): Media = Media(
    id = id,
    mediaType = MediaType.fromString(mediaType),
    url = url,
    thumbnailUrl = thumbnailUrl,
    fileSizeBytes = fileSizeBytes,
    width = width,
    height = height,
    durationSeconds = durationSeconds,
    isVerified = isVerified,
    createdAt = createdAt
)

// =============================================================================
// CHAT LIST MAPPERS (Conversation List)
// =============================================================================

/**
 * Maps [ConversationDto] to [Conversation] domain model.
 * 
 * Note: unread count and tips flag fall back to currentUser, and the tips total
 * falls back to metadata, when not set on the conversation itself.
 */
fun ConversationDto.toDomain(): Conversation = Conversation(
    id = id,
    requestId = requestId,
    requestDescription = requestDescription,
    requestThumbnail = requestThumbnail,
    requester = requester.toDomain(),
    responder = responder.toDomain(),
    lastMessage = lastMessage?.toDomain(),
    unreadCount = unreadCount ?: currentUser?.unreadCount ?: 0,
    tipsEnabled = tipsEnabled ?: currentUser?.tipsEnabled ?: true,
    totalTipsReceived = totalTipsReceived ?: metadata?.totalNearsTransferred ?: 0,
    status = status,
    expiresAt = expiresAt,
    remainingSeconds = remainingSeconds,
    createdAt = createdAt,
    updatedAt = updatedAt,
    originalRewardNears = metadata?.originalRewardNears ?: 0,
    originalRewardPen = metadata?.originalRewardPen
)

/**
 * Maps [ChatParticipantDto] to [ChatParticipant] domain model.
 */
fun ChatParticipantDto.toDomain(): ChatParticipant = ChatParticipant(
    id = id ?: "",
    displayName = displayName ?: "Usuario",
    profilePhotoUrl = profilePhotoUrl,
    isAnonymous = isAnonymous,
    reputationStars = reputationStars
)

/**
 * Maps [MessagePreviewDto] to [MessagePreview] domain model.
 */
fun MessagePreviewDto.toDomain(): MessagePreview = MessagePreview(
    content = content ?: "",
    messageType = MessageType.fromString(messageType),
    sentAt = sentAt ?: "",
    isFromMe = isFromMe
)

// =============================================================================
// MESSAGE MAPPERS
// =============================================================================

/**
 * Maps [MessageDto] to [Message] domain model.
 */
fun MessageDto.toDomain(): Message = Message(
    id = id,
    conversationId = conversationId,
    senderId = senderId,
    senderDisplayName = senderDisplayName,
    senderIsAnonymous = senderIsAnonymous,
    messageType = MessageType.fromString(messageType),
    content = content.toDomain(),
    status = MessageStatus.fromString(status),
    hasTip = hasTip,
    tipAmount = tipAmount,
    createdAt = createdAt,
    expiresAt = expiresAt,
    remainingSeconds = remainingSeconds
)

/**
 * Maps [MessageContentDto] to [MessageContent] domain model.
 */
fun MessageContentDto.toDomain(): MessageContent = MessageContent(
    text = text,
    media = media?.toDomain(),
    systemEvent = systemEvent?.toDomain()
)

/**
 * Maps [MessageMediaDto] to [MessageMedia] domain model.
 * 
 * Null safety: url and thumbnailUrl default to empty strings when null.
 */
fun MessageMediaDto.toDomain(): MessageMedia = MessageMedia(
    url = url ?: "",
    thumbnailUrl = thumbnailUrl ?: "",
    blurredUrl = blurredUrl,
    mediaType = MediaType.fromString(mediaType),
    sizeBytes = sizeBytes,
    width = width,
    height = height,
    durationSeconds = durationSeconds,
    priceNears = priceNears,
    pricePen = pricePen,
    lockStatus = LockStatus.fromString(lockStatus),
    isLocked = isLocked,
    isPaid = isPaid,
    unlockedAt = unlockedAt
)

/**
 * Maps [SystemEventDto] to [SystemEvent] domain model.
 */
fun SystemEventDto.toDomain(): SystemEvent = SystemEvent(
    eventType = eventType,
    eventData = eventData,
    displayMessage = displayMessage
)

// =============================================================================
// REVIEW MAPPERS
// =============================================================================

/**
 * Maps [UserReviewDto] to [UserReview] domain model.
 */
fun UserReviewDto.toDomain(): UserReview = UserReview(
    reviewerName = reviewerName,
    reviewerPhotoUrl = reviewerPhotoUrl,
    rating = rating,
    comment = comment,
    createdAt = createdAt,
    isAnonymous = anonymous
)
