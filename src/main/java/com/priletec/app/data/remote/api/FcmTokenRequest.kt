package com.priletec.app.data.remote.api

/**
 * FCM 토큰 요청
 */
data class FcmTokenRequest(
    val fcmToken: String,
    val deviceId: String,
    val deviceType: String = "ANDROID",
    val deviceName: String
)
