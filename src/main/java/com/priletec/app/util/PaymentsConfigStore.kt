package com.priletec.app.util

import android.util.Log
import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.remote.dto.payment.IapTierDto
import com.priletec.app.data.remote.dto.payment.PaymentsConfigDto
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Config de pagos del backend (`/payments/config`): modo, fees y llave pública de
 * Mercado Pago. Hasta que carga, [isDirect] vale false.
 */
@Singleton
class PaymentsConfigStore @Inject constructor(private val paymentApi: Lazy<PaymentApi>) {

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later refreshes still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Config fija en modo DIRECT; no se usa como valor inicial.
    private val configForzada = PaymentsConfigDto("DIRECT", 5.0, 0.15, 20.0, 48, "PEN")

    /**
     * Null until the first successful load; every getter below falls back to a default while null.
     */
    private val _config = MutableStateFlow<PaymentsConfigDto?>(null)
    val config: StateFlow<PaymentsConfigDto?> = _config

    /**
     * False both before loading and for any mode other than "DIRECT".
     */
    val isDirect: Boolean get() = _config.value?.mode == "DIRECT"

    /** Piso de recompensa (S/). */
    val minRewardPenExacto: Double get() = _config.value?.minRewardPen ?: 1.5
    /** Piso de recompensa truncado a entero. */
    val minRewardPen: Int get() = (_config.value?.minRewardPen ?: 10.0).toInt()
    val serviceFeeRate: Double get() = _config.value?.serviceFeeRate ?: 0.15
    val processingFeeRate: Double get() = _config.value?.processingFeeRate ?: 0.04
    val processingFeeFixedPen: Double get() = _config.value?.processingFeeFixedPen ?: 1.0
    val mercadoPagoPublicKey: String? get() = _config.value?.mercadoPagoPublicKey
    val iapTiers: List<IapTierDto> get() = _config.value?.iapTiers ?: emptyList()

    /**
     * Recompensa a partir del total: descuenta el cargo fijo de procesamiento y
     * divide por el factor de servicio y procesamiento; trunca a céntimos.
     */
    fun rewardFromTotal(total: Double): Double {
        // With defaults 0.15 / 0.04 / 1.0, factor = 0.04 × 1.15 + 1.15 = 1.196. A total of 13.0
        // gives (13.0 − 1.0) / 1.196 = 10.033…, floored to 10.03.
        val conServicio = 1 + serviceFeeRate
        val factor = processingFeeRate * conServicio + conServicio
        val bruto = (total - processingFeeFixedPen) / factor
        // Flooring means the reward never rounds up past what the total covers. A total below the
        // fixed fee yields a negative result.
        return Math.floor(bruto * 100) / 100
    }

    /**
     * Fire-and-forget. A failed call or unsuccessful response keeps the previous config.
     * Overlapping calls can finish in any order.
     */
    fun refresh() {
        scope.launch {
            try {
                // The Lazy defers creating the API client until the first refresh.
                val response = paymentApi.get().getConfig()
                if (response.success && response.data != null) {
                    _config.value = response.data
                    Log.d(TAG, "Config de pagos: mode=${_config.value?.mode}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "No se pudo leer /payments/config: ${e.message}")
            }
        }
    }

    companion object { private const val TAG = "PaymentsConfig" }
}
