package com.priletec.app.util

import java.util.Locale

/** Monto en soles para mostrar, p. ej. 12.5 -> "S/ 12.50". */
fun soles(monto: Double): String = String.format(Locale.US, "S/ %.2f", monto)

@JvmName("solesDe")
fun Double.soles(): String = soles(this)
