package com.priletec.app.presentation.screens.wallet

import kotlin.math.roundToInt

/** Paquetes rápidos en pantalla de recarga. */
val RECHARGE_PACKAGES = listOf(5, 10, 20, 50, 100)

/** Monto mínimo manual. */
const val MIN_SOLES = 5

private const val GROSS_NEARS_PER_SOL = 10

fun grossNearsFromSoles(soles: Double): Int =
    (soles * GROSS_NEARS_PER_SOL).roundToInt()

/** Neto: 4% menos comisión fija de 10 Near, nunca negativo. */
fun netNearsFromSoles(soles: Double): Int {
    val gross = grossNearsFromSoles(soles)
    // Example: 5 soles gives 50 gross, then 48 − 10 = 38. Any gross of 10 or less clamps to 0.
    return maxOf(0, (gross * 0.96 - 10).roundToInt())
}
