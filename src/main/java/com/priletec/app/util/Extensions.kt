/*
 * Turns timestamps, second counts, ISO date strings, ratings, counts and distances into short
 * Spanish display labels. Each function is a standalone extension with no shared state, and the
 * nullable-string helpers supply fallbacks.
 */
package com.priletec.app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

// Extensiones para números
fun Long.toTimeAgo(): String {
    val now = System.currentTimeMillis()
    // A timestamp in the future gives a negative diff, which falls into the "Ahora" branch.
    val diff = now - this

    return when {
        diff < TimeUnit.MINUTES.toMillis(1) -> "Ahora"
        diff < TimeUnit.HOURS.toMillis(1) -> {
            // Whole minutes are truncated, so a diff of 150000 ms gives "2 min".
            val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
            "$minutes min"
        }
        diff < TimeUnit.DAYS.toMillis(1) -> {
            val hours = TimeUnit.MILLISECONDS.toHours(diff)
            "$hours h"
        }
        diff < TimeUnit.DAYS.toMillis(7) -> {
            val days = TimeUnit.MILLISECONDS.toDays(diff)
            "$days d"
        }
        else -> {
            // Anything a week old or older shows an absolute date, formatted with the device
            // locale.
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            sdf.format(Date(this))
        }
    }
}

// Tiempo restante, a partir de una cantidad de segundos
fun Long.toRemainingTime(): String {
    return when {
        this <= 0 -> "Expirado"
        this < 60 -> "$this seg"
        // Leftover seconds are dropped, so 125 gives "2 min".
        this < 3600 -> "${this / 60} min"
        else -> {
            val hours = this / 3600
            // For 3725 seconds this gives hours 1 and minutes 2, so "1h 2m". For 7200 minutes is
            // 0, so just "2h".
            val minutes = (this % 3600) / 60
            if (minutes > 0) "${hours}h ${minutes}m" else "${hours}h"
        }
    }
}


// Extensiones para Strings
fun String.toFormattedDate(): String {
    return try {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val outputFormat = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale("es"))
        // If parsing fails, including input without seconds, the original string comes back
        // unchanged. The output uses Spanish month abbreviations.
        inputFormat.parse(this)?.let { outputFormat.format(it) } ?: this
    } catch (e: Exception) {
        this
    }
}

// Extensiones para Double
fun Double.toStarsString(): String {
    return String.format(Locale.US, "%.1f", this)
}

// Extensiones para Int
fun Int.toNearsString(): String {
    return when {
        this >= 1000000 -> String.format(Locale.US, "%.1fM", this / 1000000.0)
        // 1500 gives "1.5K" and 2500000 gives "2.5M", because the larger threshold is checked
        // first.
        this >= 1000 -> String.format(Locale.US, "%.1fK", this / 1000.0)
        else -> this.toString()
    }
}

fun Double.toDistanceString(): String {
    // Below 1000 metres the value is truncated, so 999.9 gives "999 m". 1500.0 gives "1.5 km".
    return if (this < 1000) "${this.toInt()} m" else String.format(Locale.US, "%.1f km", this / 1000)
}

// Extensiones para String nullable
fun String?.orEmpty(): String = this ?: ""

/**
 * Unlike orEmpty, a blank string such as "  " is also replaced by the default.
 */
fun String?.orDefault(default: String): String = if (this.isNullOrBlank()) default else this

fun String.capitalizeFirst(): String {
    // The string is lowercased before the first letter is raised, so "hOLA" becomes "Hola".
    return this.lowercase().replaceFirstChar { it.uppercase() }
}
