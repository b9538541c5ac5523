package com.priletec.app.util

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * Traduce cualquier error (sobre todo los [HttpException] que devuelve Retrofit)
 * a un mensaje corto y entendible para el usuario.
 *
 * Reglas:
 * 1. En un 4xx/5xx del backend, intenta leer el cuerpo de error JSON y usar su
 *    `message`/`error`/`detail`.
 * 2. Si eso falla o no hay cuerpo, cae a un mensaje segun el codigo HTTP.
 * 3. En errores de red (sin conexion, host caido), mensaje de "Sin conexion".
 *
 * @param porDefecto mensaje neutro cuando no podemos deducir nada mejor.
 */
fun Throwable.mensajeDeError(porDefecto: String = "Algo salió mal"): String {
    // 1) Respuesta del backend con cuerpo JSON -> usa su mensaje.
    if (this is HttpException) {
        try {
            // string() reads the body stream, which can be consumed only once, so the error body
            // is read here and nowhere else.
            val cuerpo = response()?.errorBody()?.string()
            if (!cuerpo.isNullOrBlank()) {
                val json = JsonParser.parseString(cuerpo)
                if (json.isJsonObject) {
                    val obj = json.asJsonObject
                    // Fields are tried in this order and the first non-null, non-blank string
                    // wins: {"message":"","error":"x"} yields "x".
                    val msg = listOf("message", "error", "detail")
                        .firstNotNullOfOrNull { campo ->
                            obj.get(campo)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }
                        }
                    if (msg != null) return msg
                }
            }
        } catch (_: Exception) {
            // cuerpo no legible: seguimos con el mapeo por codigo HTTP.
        }

        // 2) Mensaje segun codigo HTTP.
        return when (code()) {
            401, 403 -> "No tienes permiso para hacer eso"
            404 -> "No se encontró"
            in 500..599 -> "El servidor tuvo un problema. Inténtalo de nuevo."
            else -> porDefecto
        }
    }

    // 3) Errores de red / otros.
    val m = message
    // A null or blank message also counts as a network error.
    if (m.isNullOrBlank() ||
        m.contains("host", ignoreCase = true) ||
        m.contains("timeout", ignoreCase = true) ||
        m.contains("Failed to connect", ignoreCase = true)
    ) {
        return "Sin conexión. Revisa tu internet."
    }

    // Ultimo recurso: el mensaje propio de la excepcion.
    return m
}

/** Igual que [Throwable.mensajeDeError], con el error como primer argumento. */
@JvmName("mensajeDeErrorDe")
fun mensajeDeError(e: Throwable, porDefecto: String = "Algo salió mal"): String = e.mensajeDeError(porDefecto)
