package com.priletec.app.util

/**
 * Resultado de una operación del repositorio: Success con sus datos, Error con un mensaje
 * para el usuario, o Loading.
 */
sealed class Resource<out T>(
    val data: T? = null,
    val message: String? = null
) {
    class Success<T>(data: T) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
    object Loading : Resource<Nothing>()
}
