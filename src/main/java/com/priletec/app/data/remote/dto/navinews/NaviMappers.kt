/*
 * Converts the remote post, post-result and author DTOs into domain models, copying most fields
 * one to one. Content-type and pay-model strings go through each enum's fromString. A few nullable
 * fields get fallback values. The detail mapper maps its nested author with the author mapper at
 * the end of the file.
 */
package com.priletec.app.data.remote.dto.navinews

import com.priletec.app.domain.model.NaviAuthor
import com.priletec.app.domain.model.NaviContentType
import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.domain.model.NaviPayModel
import com.priletec.app.domain.model.NaviPostDetail
import com.priletec.app.domain.model.NaviPostResult

/**
 * A null descriptionPreview becomes an empty string, while thumbnailUrl and iapProductId are
 * passed on unchanged.
 */
fun NaviPostMapDto.toDomain(): NaviMapPost = NaviMapPost(
    id = id,
    latitude = latitude,
    longitude = longitude,
    descriptionPreview = descriptionPreview.orEmpty(),
    thumbnailUrl = thumbnailUrl,
    contentType = NaviContentType.fromString(contentType),
    isFree = isFree,
    payModel = NaviPayModel.fromString(payModel),
    pricePerView = pricePerView,
    priceTier = priceTier,
    iapProductId = iapProductId,
    isUnlocked = isUnlocked,
    unlockCount = unlockCount,
    remainingSeconds = remainingSeconds,
)

fun NaviPostDetailDto.toDomain(): NaviPostDetail = NaviPostDetail(
    id = id,
    latitude = latitude,
    longitude = longitude,
    locationAddress = locationAddress,
    description = description,
    contentType = NaviContentType.fromString(contentType),
    thumbnailUrl = thumbnailUrl,
    contentUrl = contentUrl,
    isFree = isFree,
    payModel = NaviPayModel.fromString(payModel),
    pricePerView = pricePerView,
    priceTier = priceTier,
    iapProductId = iapProductId,
    isUnlocked = isUnlocked,
    isAuthor = isAuthor,
    hasReported = hasReported,
    author = author.toDomain(),
    unlockCount = unlockCount,
    viewCount = viewCount,
    remainingSeconds = remainingSeconds,
    createdAt = createdAt,
)

fun NaviPostResultDto.toDomain(): NaviPostResult = NaviPostResult(
    id = id,
    description = description,
    wasTakenDown = wasTakenDown,
    earnedNears = earnedNears,
    earnedPen = earnedPen,
    unlockCount = unlockCount,
    reportCount = reportCount,
)

/**
 * Missing rating data defaults to 0.0 stars and 0 ratings, so an author whose values were omitted
 * looks the same as one who has no ratings.
 */
fun NaviAuthorDto.toDomain(): NaviAuthor = NaviAuthor(
    id = id,
    displayName = displayName,
    profilePhotoUrl = profilePhotoUrl,
    reputationStars = reputationStars ?: 0.0,
    totalRatingsReceived = totalRatingsReceived ?: 0,
)
