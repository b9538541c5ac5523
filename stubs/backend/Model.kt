// Stand-in for the app's own backend, not the real service: the in-memory state of the replacement
// server in this folder (accounts, requests, chats, wallets, payments, NaviNews, AB Trust), written
// from the app's callers (data/remote/api, data/remote/dto, the repositories and ViewModels).
package com.priletec.stubs

import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// The backend's own rules (the app's PaymentsConfigStore carries the same fees and floors).
internal const val NEARS_PER_SOL = 10
internal const val SERVICE_FEE_RATE = 0.15
internal const val PROCESSING_FEE_RATE = 0.04
internal const val PROCESSING_FEE_FIXED_PEN = 1.0
internal const val MIN_REWARD_PEN = 5.0
internal const val MIN_PAYOUT_PEN = 20.0
internal const val EARNINGS_HOLD_HOURS = 48
internal const val NEARBY_RADIUS_KM = 5.0
internal const val CHAT_HOURS = 24
internal const val POST_HOURS = 24
internal const val QUESTION_HOURS = 24
internal const val TRUST_MINUTES = 15
internal const val TRUST_MIN_STARS = 4.0
internal const val REPORTS_TO_TAKE_DOWN = 3
internal val IAP_TIERS = listOf(1.9, 2.9, 4.9, 9.9, 19.9)

internal fun now() = System.currentTimeMillis()
internal fun iso(ms: Long?) = ms?.let { Instant.ofEpochMilli(it).truncatedTo(ChronoUnit.SECONDS).toString() }
internal fun newId() = UUID.randomUUID().toString()
internal fun secondsLeft(until: Long) = max(0L, (until - now()) / 1000)
internal fun cents(x: Double) = Math.round(x * 100) / 100.0
internal fun sha256(s: String) =
    MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

/** Great-circle distance in metres (haversine). */
internal fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6_371_000.0 * asin(sqrt(a))
}

/** A refused call: HTTP code plus the message the app's mensajeDeError shows. */
class Fail(val code: Int, message: String) : Exception(message)

internal fun fail(code: Int, message: String): Nothing = throw Fail(code, message)
internal inline fun need(ok: Boolean, code: Int = 400, message: () -> String) {
    if (!ok) fail(code, message())
}

class User(val id: String, val anonymous: Boolean, val code: String?, var email: String?, var fullName: String?, var phone: String?) {
    private var salt = ""
    private var hash: String? = null
    var photo: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var locatedAt = 0L
    var nears = 0
    var frozen = 0
    val fcmTokens = mutableSetOf<String>()
    /** Saved cards, as SavedCardDto's fields (id, lastFourDigits, brand, expirationMonth, expirationYear, ...). */
    val cards = mutableListOf<Map<String, Any?>>()
    val withdrawable get() = nears - frozen
    val displayName get() = fullName?.takeIf { it.isNotBlank() } ?: if (anonymous) "Anónimo" else email!!.substringBefore('@')

    fun setPassword(p: String) { salt = newId(); hash = sha256(salt + p) }
    fun checks(p: String?) = p != null && hash != null && hash == sha256(salt + p)
}

class Rating(val from: User, val to: User, val value: Double, val review: String?, val fromAnonymous: Boolean) { val at = now() }

class Tx(val user: User, val type: String, val nears: Int, var status: String, val description: String?,
         val requestId: String? = null, val gateway: String? = null, val commission: Int = 0) {
    val id = newId()
    val created = now()
    var completed: Long? = if (status == "COMPLETED") created else null
    fun finish(s: String) { status = s; completed = now() }
}

class Req(val id: String, val requester: User, val lat: Double, val lng: Double, val address: String, val reference: String?,
          val radius: Int, val description: String, val contentType: String, val minutes: Int, val trustMode: String,
          val reward: Int, val rewardPen: Double?, val totalPen: Double?, val anonymous: Boolean, val direct: Boolean) {
    val created = now()
    val expires = created + minutes * 60_000L
    val trustUntil = created + minOf(TRUST_MINUTES, minutes) * 60_000L
    var status = if (direct) "PENDING_PAYMENT" else "PENDING"
    var responder: User? = null
    var responderAnonymous = false
    var accepted: Long? = null
    var delivered: Long? = null
    var completed: Long? = null
    var cancelled: Long? = null
    var reason: String? = null
    var updated: Long? = null
    var views = 0
    var media = listOf<Map<String, Any?>>()
    var requesterRating: Rating? = null
    var responderRating: Rating? = null
    var hold: Tx? = null
    val commission get() = (reward * SERVICE_FEE_RATE).toInt()
    val trustActive get() = trustMode == "TRUST" && now() < trustUntil
    fun anonymousOf(u: User) = if (u == requester) anonymous else responderAnonymous
}

class ChatMedia(val url: String, val thumb: String?, val blurred: String?, val type: String, val priceNears: Int,
                val pricePen: Double?, val size: Long?, val width: Int?, val height: Int?, val duration: Int?) {
    var unlocked: Long? = null
    val priced get() = priceNears > 0 || (pricePen ?: 0.0) > 0
    val locked get() = priced && unlocked == null
}

class Msg(val id: String, val conv: Conv, val index: Int, val sender: User?, val type: String, val text: String?,
          val media: ChatMedia?, val event: String?, val tip: Int) { val created = now() }

class Conv(val id: String, val req: Req) {
    val created = now()
    val expires = created + CHAT_HOURS * 3_600_000L
    val messages = mutableListOf<Msg>()
    val readUpTo = mutableMapOf<String, Int>()
    val tipsOff = mutableSetOf<String>()
    var closed: String? = null
    var updated = created
    val status get() = closed ?: if (now() > expires) "EXPIRED" else "ACTIVE"
    fun has(u: User) = u == req.requester || u == req.responder
    fun other(u: User?) = if (u == req.requester) req.responder!! else req.requester
    fun unread(u: User) = messages.count { it.sender != null && it.sender != u && it.index >= (readUpTo[u.id] ?: 0) }
}

class Checkout(val request: Req, val total: Double, val reward: Double) {
    val id = newId()
    val preference = "pref-" + newId()
    var status = "PENDING"
}

class PayoutAccount(val id: String, val user: User, val type: String, val yape: String?, val cci: String?, val holder: String)
class Payout(val id: String, val user: User, val amount: Double, val method: String) { val requested = now(); var status = "REQUESTED" }
class Earning(val user: User, val sourceType: String, val sourceId: String, val amount: Double) {
    val id = newId()
    val created = now()
    val availableAt = created + EARNINGS_HOLD_HOURS * 3_600_000L
    val status get() = if (now() >= availableAt) "AVAILABLE" else "PENDING"
}

class Post(val id: String, val author: User, val lat: Double, val lng: Double, val address: String?, val description: String,
           val contentType: String, val mediaUrl: String, val thumb: String?, val free: Boolean, val payModel: String?,
           val pricePerView: Int?, val tier: Int?) {
    val created = now()
    var expires = created + POST_HOURS * 3_600_000L
    val unlockedBy = mutableSetOf<String>()
    var unlockedForAll = false
    val reports = mutableMapOf<String, String?>()
    var views = 0
    var earned = 0
    val takenDown get() = reports.size >= REPORTS_TO_TAKE_DOWN
    val live get() = !takenDown && now() < expires
    fun unlockedFor(u: User) = free || u == author || unlockedForAll || u.id in unlockedBy
}

class Question(val id: String, val author: User, val lat: Double, val lng: Double, val city: String, val text: String,
               val a: String, val b: String) {
    val created = now()
    val expires = created + QUESTION_HOURS * 3_600_000L
    val votes = linkedMapOf<String, String>()
}
