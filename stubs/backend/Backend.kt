// Stand-in for the app's own backend, not the real service: the REST API under /api/v1/ that the app's
// Retrofit interfaces (data/remote/api) call, answering in the app's envelope {success, data, message} with
// the JSON fields of data/remote/dto. In-memory; every answer is computed from what earlier calls did.
// Card payments, checkouts, recharges, payouts and in-app purchases touch real money: they stay unpaid.
package com.priletec.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.WebSocket
import java.util.Locale

/** One REST call: method, the path segments after /api/v1/, the query, the JSON body and the caller. */
class Call(val method: String, val segs: List<String>, private val url: HttpUrl, private val raw: String, val me: User?) {
    var args = listOf<String>()
    val id get() = args[0]
    private val body by lazy { runCatching { JsonParser.parseString(raw).asJsonObject }.getOrElse { JsonObject() } }

    /** Matches "METHOD a/{}/b" against this call; the {} parts land in [args]. */
    fun on(spec: String): Boolean {
        val (m, p) = spec.split(' ')
        val ps = p.split('/')
        if (m != method || ps.size != segs.size) return false
        args = ps.indices.mapNotNull { i -> if (ps[i] == "{}") segs[i] else if (ps[i] == segs[i]) null else return false }
        return true
    }

    fun q(k: String): String? = url.queryParameter(k)
    fun qInt(k: String, d: Int) = q(k)?.toIntOrNull() ?: d
    fun qNum(k: String) = q(k)?.toDoubleOrNull() ?: fail(400, "Falta el parámetro $k")
    private fun el(k: String) = body.get(k)?.takeUnless { it.isJsonNull }
    fun str(k: String): String? = el(k)?.asString
    fun text(k: String) = str(k)?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "Falta $k")
    fun dbl(k: String): Double? = el(k)?.asDouble
    fun num(k: String) = dbl(k) ?: fail(400, "Falta $k")
    fun int(k: String): Int? = el(k)?.asInt
    fun bool(k: String) = el(k)?.asBoolean ?: false
    fun objects(k: String) = el(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
}

/** A STOMP client on the chat socket: its user and its subscriptions (subscription id -> destination): as a
 * STOMP broker does, each subscription gets its own copy of a message. */
class Session(val user: User, val socket: WebSocket) { val subs = HashMap<String, String>() }

class Backend(private val baseUrl: () -> String) {
    val gson = GsonBuilder().serializeNulls().create()!!
    @Volatile var paymentsMode: String = System.getProperty("stubs.payments.mode", "WALLET")
    val users = LinkedHashMap<String, User>()
    private val accessTokens = HashMap<String, User>()
    private val refreshTokens = HashMap<String, User>()
    private val requests = LinkedHashMap<String, Req>()
    val conversations = LinkedHashMap<String, Conv>()
    val txs = mutableListOf<Tx>()
    private val ratings = mutableListOf<Rating>()
    private val checkouts = mutableListOf<Checkout>()
    private val payoutAccounts = mutableListOf<PayoutAccount>()
    private val payouts = mutableListOf<Payout>()
    private val earnings = mutableListOf<Earning>()
    val posts = LinkedHashMap<String, Post>()
    private val questions = LinkedHashMap<String, Question>()
    val sessions = mutableListOf<Session>()

    fun userFor(authorization: String?) = authorization?.removePrefix("Bearer ")?.trim()?.let { accessTokens[it] }

    @Synchronized
    fun handle(c: Call): Any? {
        expireRequests()
        return if (c.segs.firstOrNull() == "auth") auth(c) else route(c, c.me ?: fail(401, "No autenticado"))
    }

    private fun auth(c: Call): Any? = when {
        c.on("POST auth/register") -> {
            val email = c.text("email").lowercase()
            val password = c.str("password") ?: ""
            need('@' in email) { "Correo inválido" }
            need(password.length >= 6) { "La contraseña debe tener al menos 6 caracteres" }
            need(users.values.none { it.email == email }, 409) { "El correo ya está registrado" }
            session(User(newId(), false, null, email, c.str("fullName"), c.str("phoneNumber")).also { it.setPassword(password) })
        }
        c.on("POST auth/login") -> {
            val u = users.values.find { it.email == c.str("email")?.trim()?.lowercase() }
            need(u != null && u.checks(c.str("password")), 401) { "Correo o contraseña incorrectos" }
            session(u!!)
        }
        c.on("POST auth/anonymous") -> {
            val code = c.str("existingCode")?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
            if (code != null) session(users.values.find { it.code == code } ?: fail(404, "Código anónimo no encontrado"))
            else {
                var fresh: String
                do { fresh = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("") } while (users.values.any { it.code == fresh })
                session(User(newId(), true, fresh, null, null, null))
            }
        }
        c.on("POST auth/refresh") -> session(refreshTokens.remove(c.str("refreshToken")) ?: fail(401, "Token de refresco inválido"))
        c.on("POST auth/google") -> { // the ID token of the Firebase Auth stand-in (stubs/firebase-auth): an unsigned JWT
            val payload = runCatching { String(java.util.Base64.getUrlDecoder().decode(c.text("firebaseIdToken").split('.')[1])) }
            val claims = payload.mapCatching { JsonParser.parseString(it).asJsonObject }.getOrNull()?.takeIf { it.has("email") }
                ?: fail(401, "Token de Google inválido")
            val email = claims["email"].asString.lowercase()
            session(users.values.find { it.email == email } ?: User(newId(), false, null, email, claims["name"]?.asString, null))
        }
        else -> fail(404, "No existe ${c.method} ${c.segs.joinToString("/")}")
    }

    private fun route(c: Call, me: User): Any? = when {
        // ── users ──
        c.on("GET users/me") -> userView(me)
        c.on("PUT users/me/profile") -> {
            c.str("fullName")?.trim()?.takeIf { it.isNotEmpty() }?.let { me.fullName = it }
            c.str("profilePhotoUrl")?.takeIf { it.isNotBlank() }?.let { me.photo = it }
            userView(me)
        }
        c.on("PUT users/me/password") -> {
            need(me.checks(c.str("currentPassword"))) { "La contraseña actual es incorrecta" }
            need((c.str("newPassword") ?: "").length >= 6) { "La contraseña debe tener al menos 6 caracteres" }
            me.setPassword(c.str("newPassword")!!)
            null
        }
        c.on("PUT users/location") -> {
            me.lat = c.num("latitude"); me.lng = c.num("longitude"); me.locatedAt = now()
            locationView(me)
        }
        c.on("GET users/location") -> { need(me.lat != null, 404) { "Aún no hay ubicación" }; locationView(me) }
        c.on("GET users/me/reviews") -> ratings.filter { it.to == me }.sortedByDescending { it.at }.map {
            mapOf("reviewerName" to if (it.fromAnonymous) "Anónimo" else it.from.displayName, "reviewerPhotoUrl" to
                if (it.fromAnonymous) null else it.from.photo, "rating" to it.value, "comment" to it.review,
                "createdAt" to iso(it.at), "anonymous" to it.fromAnonymous)
        }
        c.on("GET users/me/stats") -> mapOf(
            "completedAsRequester" to requests.values.count { it.requester == me && it.status == "COMPLETED" }.toLong(),
            "completedAsResponder" to requests.values.count { it.responder == me && it.status == "COMPLETED" }.toLong())
        c.on("POST users/fcm-token") -> { me.fcmTokens += c.text("fcmToken"); null }
        c.on("DELETE users/fcm-token") -> { me.fcmTokens -= c.text("fcmToken"); null }
        c.on("DELETE users/fcm-tokens") -> { me.fcmTokens.clear(); null }
        c.on("POST users/test-notification") -> fail(503, "No hay servicio de notificaciones push")

        // ── requests ──
        c.on("GET requests/nearby") -> {
            val lat = c.qNum("latitude"); val lng = c.qNum("longitude")
            val radius = (c.q("radiusKm")?.toDoubleOrNull() ?: NEARBY_RADIUS_KM) * 1000
            requests.values.filter { it.status == "PENDING" && it.requester != me }.map { it to metres(lat, lng, it.lat, it.lng) }
                .filter { it.second <= radius }.sortedBy { it.second }.map { (r, d) -> nearbyView(r, d) }
        }
        c.on("GET requests/coverage") -> {
            val lat = c.qNum("lat"); val lng = c.qNum("lng"); val radius = c.qInt("radiusMeters", 500)
            val others = users.values.filter { it != me && it.lat != null }.map { metres(lat, lng, it.lat!!, it.lng!!) }
            mapOf("verian" to others.count { it <= maxOf(radius.toDouble(), NEARBY_RADIUS_KM * 1000) },
                "aceptan" to others.count { it <= radius }, "radiusMeters" to radius)
        }
        c.on("GET requests/my/created") -> page(c, myRequests(c) { it.requester == me }) { requestView(it, me) }
        c.on("GET requests/my/responded") -> page(c, myRequests(c) { it.responder == me }) { requestView(it, me) }
        c.on("POST requests") -> createRequest(c, me)
        c.on("GET requests/{}") -> req(c.id).let { if (it.requester != me) it.views++; requestView(it, me) }
        c.on("POST requests/{}/accept") -> {
            val r = req(c.id)
            need(r.status != "PENDING_PAYMENT", 409) { "La solicitud aún no está pagada" }
            need(r.status == "PENDING", 409) { "La solicitud ya no está disponible" }
            need(r.requester != me) { "No puedes aceptar tu propia solicitud" }
            need(!r.trustActive || (ratings.any { it.to == me } && stars(me) >= TRUST_MIN_STARS), 403) {
                "Por ahora solo usuarios de confianza pueden aceptar esta solicitud"
            }
            r.status = "ACCEPTED"; r.responder = me; r.accepted = now(); r.updated = now()
            r.responderAnonymous = c.bool("acceptAnonymously")
            system(Conv(newId(), r).also { conversations[it.id] = it }, "REQUEST_ACCEPTED", "Solicitud aceptada")
            requestView(r, me)
        }
        c.on("POST requests/{}/deliver") -> {
            val r = step(c, me, r = false, "ACCEPTED")
            val items = c.objects("items")
            need(items.isNotEmpty()) { "No hay contenido para entregar" }
            r.media = items.map { o ->
                fun e(k: String) = o.get(k)?.takeUnless { it.isJsonNull }
                val lat = e("captureLatitude")?.asDouble ?: c.dbl("currentLatitude")
                val lng = e("captureLongitude")?.asDouble ?: c.dbl("currentLongitude")
                mapOf("id" to newId(), "mediaType" to (e("mediaType")?.asString ?: "PHOTO"),
                    "url" to (e("url")?.asString ?: fail(400, "Falta url")), "thumbnailUrl" to e("thumbnailUrl")?.asString,
                    "fileSizeBytes" to e("fileSizeBytes")?.asLong, "width" to e("width")?.asInt, "height" to e("height")?.asInt,
                    "durationSeconds" to e("durationSeconds")?.asInt, "createdAt" to iso(now()),
                    "isVerified" to (lat != null && lng != null && metres(lat, lng, r.lat, r.lng) <= r.radius))
            }
            r.status = "DELIVERED"; r.delivered = now(); r.updated = now()
            convOf(r)?.let { system(it, "CONTENT_DELIVERED", "Contenido entregado") }
            requestView(r, me)
        }
        c.on("POST requests/{}/confirm") -> {
            val r = step(c, me, r = true, "DELIVERED")
            r.status = "COMPLETED"; r.completed = now(); r.updated = now()
            val responder = r.responder!!
            if (r.direct) earnings += Earning(responder, "REQUEST", r.id, r.rewardPen ?: 0.0)
            else {
                me.frozen -= r.reward; me.nears -= r.reward; r.hold?.finish("COMPLETED")
                responder.nears += r.reward - r.commission
                txs += Tx(responder, "REQUEST_EARNING", r.reward - r.commission, "COMPLETED", r.description, r.id, commission = r.commission)
            }
            convOf(r)?.let { system(it, "DELIVERY_CONFIRMED", "Entrega confirmada"); it.closed = "COMPLETED" }
            requestView(r, me)
        }
        c.on("POST requests/{}/reject") -> {
            val r = step(c, me, r = true, "DELIVERED")
            val reason = c.q("reason")?.takeIf { it.isNotBlank() } ?: fail(400, "Indica el motivo del rechazo")
            r.status = "ACCEPTED"; r.media = emptyList(); r.delivered = null; r.updated = now()
            convOf(r)?.let { system(it, "DELIVERY_REJECTED", "Entrega rechazada: $reason") }
            requestView(r, me)
        }
        c.on("POST requests/{}/cancel") -> {
            // The requester cancels before delivery; the responder of an accepted request aborts it the same way.
            val r = req(c.id).takeIf { it.responder == me && it.status == "ACCEPTED" } ?: step(c, me, r = true, "PENDING_PAYMENT", "PENDING", "ACCEPTED")
            r.status = "CANCELLED"; r.cancelled = now(); r.updated = now(); r.reason = c.q("reason")
            release(r, "Solicitud cancelada")
            convOf(r)?.let { system(it, "REQUEST_CANCELLED", "Solicitud cancelada"); it.closed = "EXPIRED" }
            null
        }
        c.on("POST requests/{}/rate/requester") -> rate(step(c, me, r = false, "COMPLETED"), me, c, toRequester = true)
        c.on("POST requests/{}/rate/responder") -> rate(step(c, me, r = true, "COMPLETED"), me, c, toRequester = false)
        c.on("POST requests/{}/report") -> { c.text("reportType"); req(c.id); null }

        // ── chat ──
        c.on("GET chat/conversations") -> page(c, mine(me)) { convView(it, me) }
        c.on("GET chat/conversations/active") -> mine(me).filter { it.status == "ACTIVE" }.map { convView(it, me) }
        c.on("GET chat/conversations/unread-count") -> mine(me).sumOf { it.unread(me) }
        c.on("GET chat/conversations/by-request/{}") ->
            convView(conversations.values.find { it.req.id == c.id && it.has(me) } ?: fail(404, "Conversación no encontrada"), me)
        c.on("GET chat/conversations/{}") -> convView(conv(c.id, me), me)
        c.on("GET chat/conversations/{}/is-participant") -> conversations[c.id]?.has(me) == true
        c.on("GET chat/conversations/{}/is-active") -> conv(c.id, me).status == "ACTIVE"
        c.on("GET chat/conversations/{}/messages") -> {
            // Page 0 holds the newest messages, each page in the order they were sent.
            val all = conv(c.id, me).messages
            val size = c.qInt("size", 50).coerceAtLeast(1); val end = all.size - c.qInt("page", 0) * size
            pageOf(all.subList(maxOf(0, end - size), maxOf(0, end)).map { msgView(it, me) }, c, all.size)
        }
        c.on("POST chat/conversations/{}/messages/text") -> {
            val conv = open(c.id, me)
            val text = c.text("text")
            val tip = if (c.bool("includeTip")) c.int("tipAmount") ?: 0 else 0
            tip(conv, me, tip)
            post(conv, me, if (tip > 0) "TIP" else "TEXT", text, null, tip)
        }
        c.on("POST chat/conversations/{}/messages/media") -> {
            val conv = open(c.id, me)
            val type = if (c.str("mediaType")?.uppercase() == "VIDEO") "VIDEO" else "PHOTO"
            val price = c.int("priceNears") ?: 0
            need(price >= 0) { "Precio inválido" }
            val media = ChatMedia(c.text("url"), c.str("thumbnailUrl"), c.str("blurredUrl"), type, price,
                c.dbl("pricePen")?.takeIf { it > 0 }, c.int("sizeBytes")?.toLong(), c.int("width"), c.int("height"), c.int("durationSeconds"))
            val tip = c.int("tipAmount") ?: 0
            tip(conv, me, tip)
            post(conv, me, if (type == "VIDEO") "VIDEO" else "IMAGE", c.str("caption"), media, tip)
        }
        c.on("POST chat/conversations/{}/messages/{}/read") -> {
            val conv = conv(c.id, me)
            markRead(conv, me, 1 + (conv.messages.find { it.id == c.args[1] } ?: fail(404, "Mensaje no encontrado")).index)
            null
        }
        c.on("POST chat/conversations/{}/read") -> { conv(c.id, me).let { markRead(it, me, it.messages.size) }; null }
        c.on("POST chat/conversations/{}/messages/{}/unlock-quote") -> {
            val m = lockedFor(c, me)
            val reward = m.media!!.pricePen ?: m.media.priceNears.toDouble()
            val total = m.media.pricePen?.let { totalFor(it) } ?: reward
            mapOf("messageId" to m.id, "rewardAmount" to reward, "feeAmount" to cents(total - reward), "totalAmount" to total,
                "alreadyPaid" to !m.media.locked)
        }
        c.on("POST chat/conversations/{}/messages/{}/unlock") -> {
            val m = lockedFor(c, me)
            if (m.media!!.locked) {
                need(m.media.pricePen == null, 402) { "Este contenido se paga con tarjeta" }
                transfer(me, m.sender!!, m.media.priceNears, "MEDIA_PURCHASE", "MEDIA_SALE", "Contenido del chat", m.conv.req.id)
                m.media.unlocked = now(); m.conv.updated = now()
            }
            msgView(m, me)
        }
        c.on("POST chat/conversations/{}/tips") -> {
            conv(c.id, me).tipsOff.let { if (c.q("enabled") == "false") it += me.id else it -= me.id }
            null
        }

        // ── wallet ──
        c.on("GET wallet") -> walletView(me)
        c.on("GET wallet/transactions") -> page(c, myTxs(me) { true }) { txView(it) }
        c.on("GET wallet/transactions/withdrawals") -> page(c, myTxs(me) { it.type == "WITHDRAWAL" }) { txView(it) }
        c.on("GET wallet/transactions/recharges") -> page(c, myTxs(me) { it.type == "RECHARGE" }) { txView(it) }
        c.on("GET wallet/check-balance/{}") -> me.withdrawable >= (c.id.toIntOrNull() ?: fail(400, "Monto inválido"))
        c.on("POST wallet/withdraw") -> {
            val n = amount(c)
            need(me.withdrawable >= n) { "Saldo insuficiente" }
            me.frozen += n // held until the payout is made, which needs real money
            txView(Tx(me, "WITHDRAWAL", n, "PENDING", "Retiro por ${c.text("withdrawalMethod")}").also { txs += it })
        }
        c.on("POST wallet/recharge") -> txView(Tx(me, "RECHARGE", amount(c), "PENDING", "Recarga", gateway = c.str("paymentGateway")).also { txs += it })
        c.on("POST wallet/recharge/payment-intent") -> {
            val tx = Tx(me, "RECHARGE", amount(c), "PENDING", "Recarga", gateway = "MERCADOPAGO").also { txs += it }
            mapOf("preferenceId" to "pref-${tx.id}", "publicKey" to PUBLIC_KEY, "transactionId" to tx.id, "nearsAmount" to tx.nears,
                "amountSoles" to tx.nears.toDouble() / NEARS_PER_SOL, "checkoutUrl" to "${baseUrl()}/checkout/pref-${tx.id}")
        }

        // ── payments (DIRECT mode) ──
        c.on("GET payments/config") -> mapOf("mode" to paymentsMode, "minRewardPen" to MIN_REWARD_PEN,
            "serviceFeeRate" to SERVICE_FEE_RATE, "minPayoutPen" to MIN_PAYOUT_PEN, "earningsHoldHours" to EARNINGS_HOLD_HOURS,
            "currency" to "PEN", "processingFeeRate" to PROCESSING_FEE_RATE, "processingFeeFixedPen" to PROCESSING_FEE_FIXED_PEN,
            "iapTiers" to IAP_TIERS.mapIndexed { i, p ->
                mapOf("level" to i + 1, "productId" to "navinews_tier_${i + 1}", "pricePen" to p, "authorEarningPen" to cents(p * 0.7))
            }, "mercadoPagoPublicKey" to PUBLIC_KEY)
        c.on("POST payments/requests/{}/checkout") -> {
            val r = own(c.id, me)
            need(r.status == "PENDING_PAYMENT", 409) { "La solicitud no tiene un pago pendiente" }
            checkoutView(checkouts.lastOrNull { it.request == r }
                ?: Checkout(r, r.totalPen ?: totalFor(r.rewardPen ?: 0.0), r.rewardPen ?: 0.0).also { checkouts += it })
        }
        c.on("GET payments/requests/{}") ->
            checkoutView(own(c.id, me).let { r -> checkouts.lastOrNull { it.request == r } } ?: fail(404, "La solicitud no tiene pagos"))
        // Saving a card needs the card processor to validate its token, so none is saved from here.
        c.on("GET payments/cards") -> me.cards
        c.on("POST payments/cards") -> { c.text("token"); fail(402, "No se pudo validar la tarjeta") }
        c.on("DELETE payments/cards/{}") -> { need(me.cards.removeIf { it["id"] == c.id }, 404) { "Tarjeta no encontrada" }; null }
        c.on("POST payments/requests/{}/pay-with-card") -> { own(c.id, me); fail(402, CARD_REFUSED) }
        c.on("POST payments/messages/{}/pay-with-card") -> {
            need(mine(me).any { v -> v.messages.any { it.id == c.id } }, 404) { "Mensaje no encontrado" }
            fail(402, CARD_REFUSED)
        }
        c.on("GET payout-accounts") -> payoutAccounts.filter { it.user == me }.map { accountView(it) }
        c.on("POST payout-accounts") -> {
            val type = c.text("type")
            val holder = c.text("holderName")
            val yape = c.str("yapePhone")?.trim(); val cci = c.str("bankCci")?.trim()
            need(if (type == "YAPE") !yape.isNullOrEmpty() else !cci.isNullOrEmpty()) { "Faltan los datos de la cuenta" }
            payoutAccounts.removeIf { it.user == me && it.type == type }
            accountView(PayoutAccount(newId(), me, type, yape, cci, holder).also { payoutAccounts += it })
        }
        c.on("GET payouts") -> payouts.filter { it.user == me }.reversed().map { payoutView(it) }
        c.on("POST payouts") -> {
            val acc = payoutAccounts.find { it.id == c.str("payoutAccountId") && it.user == me } ?: fail(404, "Cuenta no encontrada")
            val available = available(me)
            need(available >= MIN_PAYOUT_PEN) { "El mínimo para retirar es S/ %.2f".format(Locale.ROOT, MIN_PAYOUT_PEN) }
            payoutView(Payout(newId(), me, available, acc.type).also { payouts += it })
        }
        c.on("GET earnings/summary") -> mapOf(
            "pendingAmount" to cents(earnings.filter { it.user == me && it.status == "PENDING" }.sumOf { it.amount }),
            "availableAmount" to available(me), "currency" to "PEN", "minPayout" to MIN_PAYOUT_PEN,
            "paidAmount" to cents(payouts.filter { it.user == me && it.status == "COMPLETED" }.sumOf { it.amount }),
            "canRequestPayout" to (available(me) >= MIN_PAYOUT_PEN && payoutAccounts.any { it.user == me }))
        c.on("GET earnings") -> page(c, (earnings.filter { it.user == me }.map {
            it.created to mapOf("id" to it.id, "sourceType" to it.sourceType, "sourceId" to it.sourceId, "amount" to it.amount,
                "currency" to "PEN", "status" to it.status, "availableAt" to iso(it.availableAt), "createdAt" to iso(it.created))
        } + payouts.filter { it.user == me }.map {
            it.requested to mapOf("id" to it.id, "sourceType" to "PAYOUT", "sourceId" to it.id, "amount" to it.amount,
                "currency" to "PEN", "status" to it.status, "availableAt" to null, "createdAt" to iso(it.requested))
        }).sortedByDescending { it.first }) { it.second }

        // ── NaviNews ──
        c.on("GET navinews/posts") -> {
            val lat = c.qNum("lat"); val lng = c.qNum("lng"); val radius = c.qInt("radius", 5000)
            posts.values.filter { it.live && metres(lat, lng, it.lat, it.lng) <= radius }.reversed().map { postView(it, me, false) }
        }
        c.on("POST navinews/posts") -> {
            val free = c.bool("isFree")
            val payModel = c.str("payModel").takeUnless { free }
            val price = c.int("pricePerView").takeUnless { free }
            val tier = c.int("priceTier").takeUnless { free }
            if (!free) {
                need(payModel == "PER_VIEW" || payModel == "UNLOCK_ALL") { "Modelo de cobro inválido" }
                need((price ?: 0) > 0 || tier in 1..IAP_TIERS.size) { "Elige cuánto costará ver la publicación" }
            }
            val p = Post(newId(), me, c.num("latitude"), c.num("longitude"), c.str("locationAddress"), c.text("description"),
                c.str("contentType") ?: "PHOTO", c.text("mediaUrl"), c.str("thumbnailUrl"), free, payModel, price, tier)
            posts[p.id] = p
            postView(p, me, true)
        }
        c.on("GET navinews/my/results") -> posts.values.filter { it.author == me && !it.live }.reversed().map {
            mapOf("id" to it.id, "description" to it.description,
                "status" to if (it.takenDown) "TAKEN_DOWN" else if (it.live) "ACTIVE" else "EXPIRED", "wasTakenDown" to it.takenDown,
                "earnedNears" to it.earned, "unlockCount" to it.unlockedBy.size, "reportCount" to it.reports.size.toLong())
        }
        c.on("GET navinews/posts/{}") -> post(c.id).let { if (it.author != me) it.views++; postView(it, me, true) }
        c.on("POST navinews/posts/{}/unlock") -> {
            val p = post(c.id)
            need(p.live, 410) { "La publicación ya no está disponible" }
            if (!p.unlockedFor(me)) {
                val price = p.pricePerView ?: fail(402, "Esta publicación se desbloquea con una compra en la app")
                transfer(me, p.author, price, "MEDIA_PURCHASE", "MEDIA_SALE", "NaviNews", null)
                p.unlockedBy += me.id; p.earned += price
                if (p.payModel == "UNLOCK_ALL") p.unlockedForAll = true
            }
            postView(p, me, true)
        }
        // Play Billing purchases can't be verified here, so the in-app purchase unlock stays unpaid.
        c.on("POST navinews/posts/{}/unlock/iap") -> { post(c.id); c.text("purchaseToken"); fail(402, "No se pudo verificar la compra") }
        c.on("POST navinews/posts/{}/report") -> {
            val p = post(c.id)
            need(p.author != me) { "No puedes denunciar tu propia publicación" }
            need(me.id !in p.reports, 409) { "Ya denunciaste esta publicación" }
            p.reports[me.id] = c.str("reason")
            null
        }
        c.on("DELETE navinews/posts/{}") -> { need(post(c.id).author == me, 403) { "Solo el autor puede borrarla" }; posts.remove(c.id); null }

        // ── AB Trust ──
        c.on("GET abtrust/questions") -> {
            val city = c.q("city")?.trim() ?: fail(400, "Falta la ciudad")
            questions.values.filter { it.city.equals(city, ignoreCase = true) && now() < it.expires }.reversed().map { questionView(it, me) }
        }
        c.on("POST abtrust/questions") -> {
            val q = Question(newId(), me, c.dbl("latitude") ?: 0.0, c.dbl("longitude") ?: 0.0, c.text("city"), c.text("questionText"),
                c.text("optionA"), c.text("optionB"))
            questions[q.id] = q
            questionView(q, me)
        }
        c.on("POST abtrust/questions/{}/vote") -> {
            val q = questions[c.id] ?: fail(404, "Pregunta no encontrada")
            val choice = c.q("choice")?.trim()?.uppercase()
            need(choice == "A" || choice == "B") { "Opción inválida" }
            need(now() < q.expires, 410) { "La pregunta ya cerró" }
            need(me.id !in q.votes, 409) { "Ya votaste en esta pregunta" }
            q.votes[me.id] = choice!!
            questionView(q, me)
        }
        c.on("DELETE abtrust/questions/{}") -> {
            need(questions[c.id]?.author == me, 403) { "Solo el autor puede borrar la pregunta" }
            questions.remove(c.id)
            null
        }
        else -> fail(404, "No existe ${c.method} ${c.segs.joinToString("/")}")
    }

    // ── rules shared by several routes ──

    private fun session(u: User): Map<String, Any?> {
        users[u.id] = u
        val access = "at-" + newId(); val refresh = "rt-" + newId()
        accessTokens[access] = u; refreshTokens[refresh] = u
        return mapOf("accessToken" to access, "refreshToken" to refresh, "user" to userView(u))
    }

    private fun stars(u: User) = ratings.filter { it.to == u }.map { it.value }.average().takeUnless { it.isNaN() } ?: 0.0

    private fun createRequest(c: Call, me: User): Map<String, Any?> {
        val direct = paymentsMode == "DIRECT"
        val reward = c.int("rewardNears") ?: 0
        val minutes = c.int("maxDurationMinutes") ?: 60
        need(minutes in 1..24 * 60) { "Duración inválida" }
        need(reward >= 0) { "Recompensa inválida" }
        val totalPen = c.dbl("totalPen")
        val rewardPen = c.dbl("rewardPen") ?: totalPen?.let { rewardFromTotal(it) }
        if (direct) need((rewardPen ?: 0.0) >= MIN_REWARD_PEN) { "La recompensa mínima es S/ %.2f".format(Locale.ROOT, MIN_REWARD_PEN) }
        else need(me.withdrawable >= reward) { "Saldo insuficiente. Necesitas $reward Nears" }
        val r = Req(newId(), me, c.num("latitude"), c.num("longitude"), c.text("locationAddress"), c.str("locationReference"),
            c.int("radiusMeters") ?: 500, c.text("description"), c.str("contentType") ?: "PHOTO", minutes,
            c.str("trustMode") ?: "ALL", reward, rewardPen, totalPen ?: rewardPen?.let { totalFor(it) }, c.bool("isAnonymous"), direct)
        if (!direct && reward > 0) {
            me.frozen += reward
            r.hold = Tx(me, "REQUEST_PAYMENT", reward, "PENDING", r.description, r.id).also { txs += it }
        }
        requests[r.id] = r
        return requestView(r, me)
    }

    /** Checks the caller's side (requester or responder) and the request's state before a step of its flow. */
    private fun step(c: Call, me: User, r: Boolean, vararg states: String) = req(c.id).also {
        need((if (r) it.requester else it.responder) == me, 403) { "No te corresponde este paso de la solicitud" }
        need(it.status in states, 409) { "La solicitud está ${it.status}: no se puede hacer esto ahora" }
    }

    /** Requests still waiting past their maxDurationMinutes expire; held Nears go back. */
    private fun expireRequests() = requests.values.filter { it.status in listOf("PENDING", "PENDING_PAYMENT") && now() > it.expires }
        .forEach { it.status = "EXPIRED"; it.updated = now(); release(it, "Solicitud expirada") }

    private fun release(r: Req, why: String) {
        val hold = r.hold?.takeIf { it.status == "PENDING" } ?: return
        r.requester.frozen -= r.reward
        hold.finish("CANCELLED")
        txs += Tx(r.requester, "REQUEST_REFUND", r.reward, "COMPLETED", why, r.id)
    }

    private fun rate(r: Req, me: User, c: Call, toRequester: Boolean): Map<String, Any?> {
        need((if (toRequester) r.requesterRating else r.responderRating) == null, 409) { "Ya calificaste" }
        val value = c.dbl("rating") ?: 0.0
        need(value in 1.0..5.0) { "La calificación va de 1 a 5" }
        val rating = Rating(me, if (toRequester) r.requester else r.responder!!, value, c.str("review"), r.anonymousOf(me))
        ratings += rating
        if (toRequester) r.requesterRating = rating else r.responderRating = rating
        r.updated = now()
        return requestView(r, me)
    }

    /** The reward left from a total in soles once the service and processing fees are taken (as PaymentsConfigStore does). */
    private fun rewardFromTotal(total: Double) = Math.floor((total - PROCESSING_FEE_FIXED_PEN) /
        (PROCESSING_FEE_RATE * (1 + SERVICE_FEE_RATE) + 1 + SERVICE_FEE_RATE) * 100) / 100

    private fun totalFor(reward: Double) = cents(reward * (1 + SERVICE_FEE_RATE) * (1 + PROCESSING_FEE_RATE) + PROCESSING_FEE_FIXED_PEN)

    private fun available(u: User) = cents(earnings.filter { it.user == u && it.status == "AVAILABLE" }.sumOf { it.amount } -
        payouts.filter { it.user == u }.sumOf { it.amount })

    private fun amount(c: Call) = (c.int("nearsAmount") ?: 0).also { need(it > 0) { "Monto inválido" } }

    private fun transfer(from: User, to: User, n: Int, outType: String, inType: String, what: String, requestId: String?) {
        if (n <= 0) return
        need(from.withdrawable >= n) { "Saldo insuficiente. Necesitas $n Nears" }
        from.nears -= n; to.nears += n
        txs += Tx(from, outType, n, "COMPLETED", what, requestId)
        txs += Tx(to, inType, n, "COMPLETED", what, requestId)
    }

    private fun tip(conv: Conv, me: User, n: Int) {
        if (n <= 0) return
        need(conv.other(me).id !in conv.tipsOff) { "Esta persona no acepta propinas" }
        transfer(me, conv.other(me), n, "TIP_SENT", "TIP_RECEIVED", "Propina", conv.req.id)
    }

    private fun req(id: String) = requests[id] ?: fail(404, "Solicitud no encontrada")
    private fun own(id: String, me: User) = req(id).also { need(it.requester == me, 403) { "La solicitud no es tuya" } }
    private fun myRequests(c: Call, mine: (Req) -> Boolean) =
        requests.values.filter { mine(it) && (c.q("status") == null || it.status == c.q("status")) }.reversed()
    private fun myTxs(me: User, which: (Tx) -> Boolean) = txs.filter { it.user == me && which(it) }.reversed()
    private fun convOf(r: Req) = conversations.values.find { it.req == r }
    private fun mine(me: User) = conversations.values.filter { it.has(me) }.sortedByDescending { it.updated }
    private fun conv(id: String, me: User) = (conversations[id] ?: fail(404, "Conversación no encontrada"))
        .also { need(it.has(me), 403) { "No participas en esta conversación" } }
    private fun open(id: String, me: User) = conv(id, me).also { need(it.status == "ACTIVE", 409) { "La conversación está cerrada" } }
    private fun post(id: String) = posts[id] ?: fail(404, "Publicación no encontrada")

    private fun lockedFor(c: Call, me: User): Msg {
        val m = conv(c.id, me).messages.find { it.id == c.args[1] } ?: fail(404, "Mensaje no encontrado")
        need(m.media?.priced == true && m.sender != me) { "Este mensaje no tiene contenido por desbloquear" }
        return m
    }

    private fun post(conv: Conv, from: User?, type: String, text: String?, media: ChatMedia?, tip: Int, event: String? = null): Any? {
        val m = Msg(newId(), conv, conv.messages.size, from, type, text, media, event, tip)
        conv.messages += m
        conv.updated = m.created
        if (from != null) conv.readUpTo[from.id] = conv.messages.size
        publish(conv, "messages") { msgView(m, it) }
        return from?.let { msgView(m, it) }
    }

    private fun system(conv: Conv, event: String, text: String) { post(conv, null, "SYSTEM", text, null, 0, event) }

    fun markRead(conv: Conv, me: User, upTo: Int) {
        if (upTo <= (conv.readUpTo[me.id] ?: 0)) return
        conv.readUpTo[me.id] = upTo
        publish(conv, "read") { mapOf("userId" to me.id) }
    }

    /** Sends a MESSAGE frame for every chat socket's subscription to /topic/chat/{id}/{topic}, built for its user. */
    fun publish(conv: Conv, topic: String, body: (User) -> Any) {
        val destination = "/topic/chat/${conv.id}/$topic"
        for (s in sessions) for ((sub, d) in s.subs) if (d == destination) {
            s.socket.send(stompFrame("MESSAGE", mapOf("destination" to destination, "subscription" to sub,
                "message-id" to newId(), "content-type" to "application/json"), gson.toJson(body(s.user))))
        }
    }

    // ── views: the JSON shapes of data/remote/dto ──

    private fun <T> page(c: Call, items: List<T>, view: (T) -> Any?): Map<String, Any?> {
        val size = c.qInt("size", 20).coerceAtLeast(1)
        return pageOf(items.drop(c.qInt("page", 0) * size).take(size).map(view), c, items.size)
    }

    private fun pageOf(content: List<Any?>, c: Call, total: Int): Map<String, Any?> {
        val size = c.qInt("size", 20).coerceAtLeast(1); val page = c.qInt("page", 0)
        return mapOf("content" to content, "page" to page, "size" to size, "totalElements" to total,
            "totalPages" to (total + size - 1) / size, "first" to (page == 0), "last" to ((page + 1) * size >= total))
    }

    private fun userView(u: User) = mapOf("id" to u.id, "isAnonymous" to u.anonymous, "anonymousCode" to u.code, "email" to u.email,
        "fullName" to u.fullName, "profilePhotoUrl" to u.photo, "phoneNumber" to u.phone, "reputationStars" to stars(u),
        "totalRatingsReceived" to ratings.count { it.to == u }, "isVerified" to false, "language" to "es")

    private fun locationView(u: User) = mapOf("latitude" to u.lat, "longitude" to u.lng, "updatedAt" to iso(u.locatedAt))

    private fun requestUser(u: User, anonymous: Boolean) = mapOf("id" to u.id, "fullName" to if (anonymous) null else u.fullName,
        "displayName" to if (anonymous) "Anónimo" else u.displayName, "profilePhotoUrl" to if (anonymous) null else u.photo,
        "reputationStars" to stars(u), "totalRatingsReceived" to ratings.count { it.to == u }, "isAnonymous" to anonymous)

    private fun ratingView(r: Rating?) = r?.let { mapOf("rating" to it.value, "review" to it.review, "ratedAt" to iso(it.at)) }

    private fun requestView(r: Req, me: User) = mapOf("id" to r.id, "latitude" to r.lat, "longitude" to r.lng,
        "locationAddress" to r.address, "locationReference" to r.reference, "radiusMeters" to r.radius, "description" to r.description,
        "contentType" to r.contentType, "maxDurationMinutes" to r.minutes, "expiresAt" to iso(r.expires),
        "remainingSeconds" to secondsLeft(r.expires), "trustMode" to r.trustMode, "isTrustModeActive" to r.trustActive,
        "trustModeExpiresAt" to if (r.trustMode == "TRUST") iso(r.trustUntil) else null, "rewardNears" to r.reward,
        "rewardPen" to r.rewardPen, "finalReward" to r.reward - r.commission, "commissionAmount" to r.commission,
        "commissionPercentage" to SERVICE_FEE_RATE * 100, "status" to r.status, "acceptedAt" to iso(r.accepted),
        "deliveredAt" to iso(r.delivered), "completedAt" to iso(r.completed), "cancelledAt" to iso(r.cancelled),
        "cancellationReason" to r.reason, "requester" to requestUser(r.requester, r.anonymous),
        "responder" to r.responder?.let { requestUser(it, r.responderAnonymous) }, "requesterRating" to ratingView(r.requesterRating),
        "responderRating" to ratingView(r.responderRating), "media" to if (me == r.requester || me == r.responder) r.media else null,
        "viewCount" to r.views, "createdAt" to iso(r.created), "updatedAt" to iso(r.updated))

    private fun nearbyView(r: Req, distance: Double) = mapOf("id" to r.id, "latitude" to r.lat, "longitude" to r.lng,
        "locationAddress" to r.address, "radiusMeters" to r.radius, "distanceMeters" to distance,
        "descriptionPreview" to r.description.take(120), "contentType" to r.contentType, "expiresAt" to iso(r.expires),
        "remainingSeconds" to secondsLeft(r.expires), "rewardNears" to r.reward, "rewardPen" to r.rewardPen,
        "trustMode" to r.trustMode, "isTrustModeActive" to r.trustActive, "requesterReputation" to stars(r.requester),
        "requesterDisplayName" to if (r.anonymous) "Anónimo" else r.requester.displayName,
        "requesterPhotoUrl" to if (r.anonymous) null else r.requester.photo, "isAnonymousRequester" to r.anonymous,
        "createdAt" to iso(r.created))

    private fun participant(conv: Conv, u: User): Map<String, Any?> {
        val anonymous = conv.req.anonymousOf(u)
        return mapOf("userId" to u.id, "displayName" to if (anonymous) "Anónimo" else u.displayName,
            "profilePhotoUrl" to if (anonymous) null else u.photo, "isAnonymous" to anonymous, "reputationStars" to stars(u))
    }

    /** Serves both shapes the app decodes from chat/conversations: ConversationDto and ConversationListResponseDto. */
    private fun convView(conv: Conv, me: User): Map<String, Any?> {
        val other = participant(conv, conv.other(me))
        val last = conv.messages.lastOrNull()
        val preview = last?.let { it.text ?: if (it.media != null) "📎 ${it.type.lowercase()}" else "" }
        return mapOf("id" to conv.id, "requestId" to conv.req.id, "requestDescription" to conv.req.description,
            "requestThumbnail" to conv.req.media.firstOrNull()?.get("thumbnailUrl"), "requester" to participant(conv, conv.req.requester),
            "responder" to participant(conv, conv.req.responder!!), "lastMessage" to last?.let { mapOf("contentPreview" to preview,
                "messageType" to it.type, "sentAt" to iso(it.created), "isFromCurrentUser" to (it.sender == me)) },
            "unreadCount" to conv.unread(me), "tipsEnabled" to (me.id !in conv.tipsOff),
            "totalTipsReceived" to conv.messages.filter { it.sender != me }.sumOf { it.tip },
            "metadata" to mapOf("originalRewardNears" to conv.req.reward, "originalRewardPen" to conv.req.rewardPen,
                "totalNearsTransferred" to conv.messages.sumOf { it.tip + (it.media?.takeIf { m -> m.unlocked != null }?.priceNears ?: 0) }),
            "status" to conv.status, "expiresAt" to iso(conv.expires), "remainingSeconds" to secondsLeft(conv.expires),
            "isExpired" to (now() > conv.expires), "createdAt" to iso(conv.created), "updatedAt" to iso(conv.updated),
            "otherUserId" to other["userId"], "otherUserDisplayName" to other["displayName"], "otherUserIsAnonymous" to other["isAnonymous"],
            "otherUserProfilePhotoUrl" to other["profilePhotoUrl"], "lastMessagePreview" to preview, "lastMessageType" to last?.type,
            "lastMessageAt" to iso(last?.created), "lastMessageIsFromMe" to last?.let { it.sender == me }, "totalMessages" to conv.messages.size)
    }

    private fun msgView(m: Msg, viewer: User): Map<String, Any?> {
        val conv = m.conv
        val status = when {
            m.sender == null -> "SENT"
            m.sender == viewer -> if ((conv.readUpTo[conv.other(viewer).id] ?: 0) > m.index) "READ" else "SENT"
            else -> if ((conv.readUpTo[viewer.id] ?: 0) > m.index) "READ" else "DELIVERED"
        }
        val media = m.media?.let { md ->
            val hidden = md.locked && m.sender != viewer
            mapOf("url" to if (hidden) null else md.url, "thumbnailUrl" to if (hidden) null else md.thumb, "blurredUrl" to md.blurred,
                "mediaType" to md.type, "sizeBytes" to md.size, "width" to md.width, "height" to md.height,
                "durationSeconds" to md.duration, "priceNears" to md.priceNears, "pricePen" to md.pricePen,
                "lockStatus" to if (!md.locked) "UNLOCKED" else if (md.pricePen != null) "PENDING_PAYMENT" else "LOCKED",
                "isLocked" to hidden, "isPaid" to (md.unlocked != null), "unlockedAt" to iso(md.unlocked))
        }
        val sender = m.sender?.let { participant(conv, it) }
        return mapOf("id" to m.id, "conversationId" to conv.id, "senderId" to m.sender?.id,
            "senderDisplayName" to sender?.get("displayName"), "senderIsAnonymous" to sender?.get("isAnonymous"),
            "messageType" to m.type, "content" to mapOf("text" to m.text, "media" to media, "systemEvent" to m.event?.let {
                mapOf("eventType" to it, "eventData" to conv.req.id, "displayMessage" to m.text) }),
            "status" to status, "hasTip" to (m.tip > 0), "tipAmount" to m.tip, "createdAt" to iso(m.created),
            "expiresAt" to iso(conv.expires), "remainingSeconds" to secondsLeft(conv.expires))
    }

    private fun walletView(u: User) = mapOf("id" to "wallet-${u.id}", "userId" to u.id,
        "totalBalance" to u.nears.toDouble() / NEARS_PER_SOL, "withdrawableBalance" to u.withdrawable.toDouble() / NEARS_PER_SOL,
        "frozenBalance" to u.frozen.toDouble() / NEARS_PER_SOL, "totalNears" to u.nears, "withdrawableNears" to u.withdrawable,
        "frozenNears" to u.frozen)

    private fun txView(t: Tx) = mapOf("id" to t.id, "transactionType" to t.type, "amount" to t.nears.toDouble() / NEARS_PER_SOL,
        "nearsAmount" to t.nears, "commissionAmount" to t.commission.toDouble() / NEARS_PER_SOL,
        "commissionPercentage" to if (t.commission > 0) SERVICE_FEE_RATE * 100 else 0.0, "status" to t.status,
        "description" to t.description, "paymentGateway" to t.gateway, "relatedRequestId" to t.requestId,
        "createdAt" to iso(t.created), "completedAt" to iso(t.completed))

    private fun checkoutView(k: Checkout) = mapOf("paymentId" to k.id, "requestId" to k.request.id, "preferenceId" to k.preference,
        "publicKey" to PUBLIC_KEY, "checkoutUrl" to "${baseUrl()}/checkout/${k.preference}", "rewardAmount" to k.reward,
        "feeAmount" to cents(k.total - k.reward), "totalAmount" to k.total, "currency" to "PEN", "status" to k.status)

    private fun accountView(a: PayoutAccount) = mapOf("id" to a.id, "type" to a.type, "yapePhone" to a.yape, "bankCci" to a.cci,
        "holderName" to a.holder, "country" to "PE", "isVerified" to false)

    private fun payoutView(p: Payout) = mapOf("id" to p.id, "amount" to p.amount, "currency" to "PEN", "method" to p.method,
        "status" to p.status, "requestedAt" to iso(p.requested))

    private fun postView(p: Post, me: User, detail: Boolean): Map<String, Any?> {
        val base = mapOf("id" to p.id, "latitude" to p.lat, "longitude" to p.lng, "thumbnailUrl" to p.thumb,
            "contentType" to p.contentType, "isFree" to p.free, "payModel" to p.payModel, "pricePerView" to p.pricePerView,
            "priceTier" to p.tier, "iapProductId" to p.tier?.let { "navinews_tier_$it" }, "isUnlocked" to p.unlockedFor(me),
            "unlockCount" to p.unlockedBy.size, "expiresAt" to iso(p.expires), "remainingSeconds" to secondsLeft(p.expires))
        if (!detail) return base + ("descriptionPreview" to p.description.take(120))
        return base + mapOf("locationAddress" to p.address, "description" to p.description,
            "contentUrl" to if (p.unlockedFor(me)) p.mediaUrl else null, "isAuthor" to (p.author == me),
            "hasReported" to (me.id in p.reports), "viewCount" to p.views, "createdAt" to iso(p.created),
            "author" to mapOf("id" to p.author.id, "displayName" to p.author.displayName, "profilePhotoUrl" to p.author.photo,
                "reputationStars" to stars(p.author), "totalRatingsReceived" to ratings.count { it.to == p.author }))
    }

    /** Vote counts show once the caller has voted, is the author, or the question has closed. */
    private fun questionView(q: Question, me: User): Map<String, Any?> {
        val total = q.votes.size
        val a = q.votes.values.count { it == "A" }
        val shown = me.id in q.votes || q.author == me || now() >= q.expires
        val percentA = if (total == 0) 0 else Math.round(a * 100.0 / total).toInt()
        return mapOf("id" to q.id, "author" to mapOf("id" to q.author.id, "displayName" to q.author.displayName,
            "profilePhotoUrl" to q.author.photo, "reputationStars" to stars(q.author)), "questionText" to q.text,
            "optionA" to q.a, "optionB" to q.b, "city" to q.city, "totalVotes" to total, "hasVoted" to (me.id in q.votes),
            "myVote" to q.votes[me.id], "isAuthor" to (q.author == me), "votesA" to a.takeIf { shown },
            "votesB" to (total - a).takeIf { shown }, "percentA" to percentA.takeIf { shown },
            "percentB" to (if (total == 0) 0 else 100 - percentA).takeIf { shown },
            "remainingSeconds" to secondsLeft(q.expires), "createdAt" to iso(q.created))
    }

    companion object {
        const val PUBLIC_KEY = "TEST-stub-public-key"
        const val CARD_REFUSED = "El pago con tarjeta fue rechazado"
    }
}

internal fun stompFrame(command: String, headers: Map<String, String>, body: String = "") =
    buildString { append(command).append('\n'); headers.forEach { (k, v) -> append(k).append(':').append(v).append('\n') }
        append('\n').append(body).append('\u0000') }
