// Stand-in for the app's outside services, not the real ones: one local HTTP server (okhttp's
// mockwebserver with a Dispatcher) that serves the replacement of the app's backend (REST under
// /api/v1/, see Backend.kt), its STOMP chat WebSocket (/ws), an upload endpoint shaped like
// Cloudinary's (POST /v1_1/{cloud}/{image|video}/upload, files served back), a place search shaped
// like Nominatim's (/places/search, answered from places.json), a walking-directions endpoint shaped like
// Google's Directions API (not a routing engine: the route turns one street-grid corner between the two points)
// and a checkout page that never pays.
// In-process in tests (StubBackend.start()), or alone through main() (port from -Dstubs.port).
package com.priletec.stubs

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.maps.android.PolyUtil
import okhttp3.HttpUrl
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.text.Normalizer
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class StubBackend private constructor(private val server: MockWebServer) {
    val baseUrl get() = "http://127.0.0.1:${server.port}"
    val apiUrl get() = "$baseUrl/api/v1/"
    val wsUrl get() = "ws://127.0.0.1:${server.port}/ws"
    val uploadUrl get() = baseUrl
    val placesUrl get() = "$baseUrl/places"
    val backend = Backend { baseUrl }
    private val uploads = LinkedHashMap<String, Upload>()
    private val places: JsonArray by lazy {
        val file = File(System.getProperty("stubs.places", "stubs/backend/places.json"))
        JsonParser.parseString(file.readText()).asJsonArray
    }

    private class Upload(val publicId: String, val bytes: ByteArray, val contentType: String)

    /** "WALLET" (the default: requests paid with Nears) or "DIRECT" (requests paid by checkout, which stays unpaid). */
    fun setPaymentsMode(mode: String) { backend.paymentsMode = mode }

    /** Points the app's settings (Java system properties read where each URL is used) at this server. */
    fun applySettings() {
        System.setProperty("near.api.url", apiUrl)
        System.setProperty("near.ws.url", wsUrl)
        System.setProperty("near.upload.url", uploadUrl)
        System.setProperty("near.places.url", placesUrl)
        System.setProperty("near.directions.url", baseUrl)
    }

    fun shutdown() = server.shutdown()

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            // The server keeps every request it saw; drop them so a long run doesn't hold all uploads.
            while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
            val url = request.requestUrl ?: return json(400, envelope(false, null, "Petición inválida"))
            val path = url.encodedPath
            return try {
                when {
                    path.startsWith("/api/v1/") -> api(request, url)
                    path == "/ws" || path.startsWith("/ws/") -> socket(request)
                    request.method == "POST" && "/v1_1/" in path && path.endsWith("/upload") -> upload(request, path)
                    request.method == "GET" && "/upload/" in path -> file(path)
                    path == "/places/search" -> json(200, search(url))
                    path == "/maps/api/directions/json" -> json(200, directions(url))
                    path.startsWith("/checkout/") -> MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><body><h3>Pago no disponible</h3><p>Este entorno no cobra: el pago queda pendiente.</p></body></html>")
                    else -> json(404, envelope(false, null, "No existe $path"))
                }
            } catch (e: Fail) {
                json(e.code, envelope(false, null, e.message))
            } catch (e: Exception) {
                json(if (e is IllegalStateException || e is UnsupportedOperationException || e is NumberFormatException) 400 else 500,
                    envelope(false, null, e.message ?: e.javaClass.simpleName))
            }
        }
    }

    private fun envelope(success: Boolean, data: Any?, message: String?) = mapOf("success" to success, "data" to data, "message" to message)

    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(backend.gson.toJson(body))

    private fun api(request: RecordedRequest, url: HttpUrl): MockResponse {
        val segs = url.pathSegments.drop(2).filter { it.isNotEmpty() }
        val me = synchronized(backend) { backend.userFor(request.getHeader("Authorization")) }
        val call = Call(request.method ?: "GET", segs, url, request.body.readUtf8(), me)
        return json(200, envelope(true, backend.handle(call), null))
    }

    // ── chat WebSocket: STOMP frames as ChatWebSocketService writes and reads them ──

    private fun socket(request: RecordedRequest): MockResponse {
        val user = synchronized(backend) { backend.userFor(request.getHeader("Authorization")) }
            ?: return json(401, envelope(false, null, "No autenticado"))
        return MockResponse().withWebSocketUpgrade(Stomp(user))
    }

    private inner class Stomp(private val user: User) : WebSocketListener() {
        private var session: Session? = null

        override fun onOpen(webSocket: WebSocket, response: Response) = Unit

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(backend) {
            text.split('\u0000').map { it.trimStart('\r', '\n') }.filter { it.isNotEmpty() }.forEach { frame(webSocket, it) }
        }

        private fun frame(ws: WebSocket, raw: String) {
            val head = raw.substringBefore("\n\n").lines()
            val body = raw.substringAfter("\n\n", "")
            val headers = head.drop(1).filter { ':' in it }.associate { it.substringBefore(':') to it.substringAfter(':') }
            val destination = headers["destination"] ?: ""
            when (head[0].trim()) {
                "CONNECT", "STOMP" -> {
                    val who = headers["Authorization"]?.let { backend.userFor(it) } ?: user
                    session = Session(who, ws).also { backend.sessions += it }
                    ws.send(stompFrame("CONNECTED", mapOf("version" to "1.2", "heart-beat" to "0,0", "user-name" to who.id)))
                }
                "SUBSCRIBE" -> {
                    val s = session ?: return refuse(ws, "Falta CONNECT")
                    val conv = destination.removePrefix("/topic/chat/").substringBefore('/').let { backend.conversations[it] }
                    if (destination == "/user/queue/errors" || conv?.has(s.user) == true) s.subs[headers["id"] ?: destination] = destination
                    else error(s, "No puedes suscribirte a $destination")
                }
                "UNSUBSCRIBE" -> session?.subs?.remove(headers["id"])
                "SEND" -> {
                    val s = session ?: return refuse(ws, "Falta CONNECT")
                    val parts = destination.removePrefix("/app/chat/").split('/')
                    val conv = backend.conversations[parts[0]]
                    if (conv == null || !conv.has(s.user)) return error(s, "Conversación no encontrada")
                    when (parts.getOrNull(1)) {
                        "join" -> Unit
                        "typing" -> {
                            val typing = runCatching { JsonParser.parseString(body.trimEnd('\u0000')).asJsonObject.get("isTyping").asBoolean }
                                .getOrDefault(false)
                            backend.publish(conv, "typing") { mapOf("userId" to s.user.id, "isTyping" to typing) }
                        }
                        "mark-read" -> backend.markRead(conv, s.user, conv.messages.size)
                        else -> error(s, "Destino desconocido: $destination")
                    }
                }
                "DISCONNECT" -> {
                    headers["receipt"]?.let { ws.send(stompFrame("RECEIPT", mapOf("receipt-id" to it))) }
                    drop()
                    ws.close(1000, null)
                }
                else -> refuse(ws, "Comando STOMP desconocido")
            }
        }

        private fun error(s: Session, message: String) {
            val sub = s.subs.entries.firstOrNull { it.value == "/user/queue/errors" }?.key ?: return
            s.socket.send(stompFrame("MESSAGE", mapOf("destination" to "/user/queue/errors", "subscription" to sub,
                "message-id" to newId(), "content-type" to "application/json"), backend.gson.toJson(mapOf("message" to message))))
        }

        /**
         * Sends an ERROR frame but leaves the socket open and the session registered, whereas the
         * STOMP 1.2 standard has the server close the connection right after any ERROR frame.
         */
        private fun refuse(ws: WebSocket, message: String) { ws.send(stompFrame("ERROR", mapOf("message" to message))) }

        private fun drop() = synchronized(backend) { session?.let { backend.sessions -= it }; session = null }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { drop(); webSocket.close(1000, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop()
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop()
    }

    // ── uploads: the answer Cloudinary's upload API gives, and the files served back ──

    private fun upload(request: RecordedRequest, path: String): MockResponse {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) fail(400, "Se esperaba multipart/form-data")
        // Parts such as api_key, signature or upload_preset land in this map but are never
        // checked, so any well-formed multipart upload is accepted, while Cloudinary turns away an
        // upload without a valid signature or an unsigned preset.
        val fields = HashMap<String, String>()
        var file: ByteArray? = null
        var fileName: String? = null
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val head = part.headers["Content-Disposition"] ?: ""
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (name == "file") { file = part.body.readByteArray(); fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) }
                else if (name != null) fields[name] = part.body.readUtf8()
            }
        }
        val bytes = file ?: fail(400, "Falta el archivo")
        val segments = path.split('/').filter { it.isNotEmpty() }
        val cloud = segments[segments.indexOf("v1_1") + 1]
        val format = fileName?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.isNotEmpty() } ?: sniff(bytes)
        val video = format in listOf("mp4", "mov", "webm", "3gp", "mkv")
        val type = if (video) "video" else "image"
        val id = (fields["folder"]?.trim('/')?.plus("/") ?: "") + (fields["public_id"] ?: newId().replace("-", "").take(20))
        val version = System.currentTimeMillis() / 1000
        val contentType = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "webp" to "image/webp",
            "gif" to "image/gif", "mp4" to "video/mp4", "mov" to "video/quicktime", "webm" to "video/webm")[format]
            ?: "application/octet-stream"
        synchronized(uploads) { uploads[id] = Upload(id, bytes, contentType) }
        // The same http address fills both url and secure_url below; Cloudinary gives secure_url
        // as an https address.
        val url = "$baseUrl/$cloud/$type/upload/v$version/$id.$format"
        val image = if (video) null else runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
        // duration comes back as whole seconds (rounded in seconds()), whereas Cloudinary reports
        // a fractional value; fields Cloudinary also sends, such as signature, etag and asset_id,
        // are left out.
        return json(200, mapOf("public_id" to id, "version" to version, "secure_url" to url, "url" to url, "bytes" to bytes.size,
            "width" to image?.width, "height" to image?.height, "duration" to if (video) seconds(bytes) else null, "resource_type" to type, "format" to format,
            "created_at" to iso(version * 1000), "original_filename" to fileName?.substringBeforeLast('.')))
    }

    /** Serves an upload at its URL, with or without a transformation (c_thumb, e_blur...) before the version. */
    private fun file(path: String): MockResponse {
        val tail = path.substringAfter("/upload/").substringBeforeLast('.')
        val u = synchronized(uploads) { uploads.values.find { tail == it.publicId || tail.endsWith("/" + it.publicId) } }
            ?: return MockResponse().setResponseCode(404)
        // Any transformation in the path is ignored: the stored bytes go out as uploaded, so a
        // c_thumb or e_blur URL gives the full unaltered file, unlike Cloudinary, which renders
        // the transformation.
        return MockResponse().setHeader("Content-Type", u.contentType).setBody(okio.Buffer().write(u.bytes))
    }

    private fun sniff(b: ByteArray) = when {
        b.size > 8 && String(b, 4, 4, Charsets.ISO_8859_1) == "ftyp" -> "mp4"
        b.size > 3 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() -> "jpg"
        else -> "png"
    }

    /** Seconds of an MP4/MOV, read from its mvhd box where present. */
    private fun seconds(b: ByteArray): Int? {
        fun u32(i: Int) = if (i + 4 > b.size) 0L else b.copyOfRange(i, i + 4).fold(0L) { acc, x -> (acc shl 8) or (x.toLong() and 0xFF) }
        val m = String(b, Charsets.ISO_8859_1).indexOf("mvhd").takeIf { it > 0 } ?: return null
        val v1 = b[m + 4].toInt() == 1
        val scale = u32(m + if (v1) 24 else 16)
        val length = if (v1) (u32(m + 28) shl 32) or u32(m + 32) else u32(m + 20)
        return if (scale > 0) Math.round(length.toDouble() / scale).toInt() else null
    }

    // ── walking directions: the route goes along the street grid, north-south first, then east-west ──

    private fun directions(url: HttpUrl): Map<String, Any> {
        // Only "lat,lng" pairs are read; an address or place ID, which Google's Directions API
        // also takes as origin or destination, gives INVALID_REQUEST here.
        val (from, to) = listOf("origin", "destination").map { name ->
            url.queryParameter(name)?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
                ?.let { LatLng(it[0], it[1]) } ?: return mapOf("status" to "INVALID_REQUEST", "routes" to emptyList<Any>())
        }
        val route = listOf(from, LatLng(to.latitude, from.longitude), to)
        // Each route holds only overview_polyline, without the legs, distances, durations, bounds
        // or summary that Google's routes carry.
        return mapOf("status" to "OK", "routes" to listOf(mapOf("overview_polyline" to mapOf("points" to PolyUtil.encode(route)))))
    }

    // ── place search: Nominatim's /search answered from places.json ──

    private fun search(url: HttpUrl): JsonArray {
        fun plain(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()
        val words = plain(url.queryParameter("q") ?: "").split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
        val box = url.queryParameter("viewbox")?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 4 }
        fun inside(p: JsonObject): Boolean {
            box ?: return false
            val lon = p["lon"].asString.toDouble(); val lat = p["lat"].asString.toDouble()
            return lon in minOf(box[0], box[2])..maxOf(box[0], box[2]) && lat in minOf(box[1], box[3])..maxOf(box[1], box[3])
        }
        val found = places.map { it.asJsonObject }.filter { p ->
            val hay = plain(p["name"].asString + " " + p["display_name"].asString)
            words.isNotEmpty() && words.all { it in hay }
        }.sortedByDescending { inside(it) }
        return JsonArray().apply { found.take(url.queryParameter("limit")?.toIntOrNull() ?: 10).forEach { add(it) } }
    }

    companion object {
        /** Starts the server on 127.0.0.1 (port 0 picks a free one). */
        fun start(port: Int = 0): StubBackend {
            val server = MockWebServer()
            val stub = StubBackend(server)
            server.dispatcher = stub.dispatcher
            server.start(InetAddress.getByName("127.0.0.1"), port)
            return stub
        }
    }
}

fun main() {
    val stub = StubBackend.start(Integer.getInteger("stubs.port", 8080))
    System.getProperty("stubs.payments.mode")?.let { stub.setPaymentsMode(it) }
    println("Backend replacement (stand-in, in-memory) running at ${stub.baseUrl}")
    println("  -Dnear.api.url=${stub.apiUrl}")
    println("  -Dnear.ws.url=${stub.wsUrl}")
    println("  -Dnear.upload.url=${stub.uploadUrl}")
    println("  -Dnear.places.url=${stub.placesUrl}")
    println("  -Dnear.directions.url=${stub.baseUrl}")
    Thread.currentThread().join()
}
