package com.priletec.app.util

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * One shared instance; every injector reads and writes the same flow.
 */
@Singleton
class PaymentResultStore @Inject constructor() {
    /** Último resultado de pago; null si aún no hubo resultado */
    val result = MutableStateFlow<String?>(null)
}
