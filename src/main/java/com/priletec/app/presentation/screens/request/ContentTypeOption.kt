/*
 * Lists the content type choices, each pairing an uppercase code with a Spanish display label.
 */
package com.priletec.app.presentation.screens.request

enum class ContentTypeOption(val value: String, val displayName: String) {
    PHOTO("PHOTO", "Foto"),
    VIDEO("VIDEO", "Video"),
    BOTH("BOTH", "Ambos")
}
