package com.priletec.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.UserApi
import com.priletec.app.ui.theme.NearTheme
import com.priletec.app.util.LocationUpdateManager
import com.priletec.app.util.PaymentResultStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    companion object {
        const val MP_CHECKOUT_REQUEST_CODE = 32257
    }

    /** Callback invocado cuando regresa el checkout externo de MercadoPago. */
    var mercadoPagoResultCallback: ((resultCode: Int) -> Unit)? = null

    @Inject
    lateinit var paymentResultStore: PaymentResultStore

    @Inject
    lateinit var locationUpdateManager: LocationUpdateManager

    @Inject
    lateinit var tokenManager: TokenManager

    @Inject
    lateinit var userApi: UserApi

    /**
     * Scope propio (SupervisorJob + IO) para el trabajo en segundo plano de la Activity.
     */
    private val activityScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            android.util.Log.d("MainActivity", "Permiso de notificaciones concedido")
            getFCMTokenAndRegister()
        } else {
            android.util.Log.d("MainActivity", "Permiso de notificaciones denegado")
        }
    }

    val backgroundLocationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        android.util.Log.d("MainActivity", "Permiso de ubicación en segundo plano: $granted")
    }

    val mostrarAvisoUbicacion = mutableStateOf(false)

    /**
     * Android exige pedir "ubicación en segundo plano" por separado, después de que
     * el usuario ya aceptó el permiso de ubicación simple. En Android 11+ esto solo
     * se puede hacer llevándolo a Ajustes, no con un popup del sistema.
     */
    fun askBackgroundLocationIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return // Android 9 o menos: no hay permiso aparte
        val tieneUbicacionNormal = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val tieneBackground = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_BACKGROUND_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        if (tieneUbicacionNormal && !tieneBackground) {
            // Mostrar el aviso solo si falta; el usuario decide cuándo ir a Ajustes.
            mostrarAvisoUbicacion.value = true
        }
    }

    /**
     * Representa una navegación pendiente recibida en los extras del Intent.
     */
    data class PendingNavigation(
        val destination: String,
        val requestId: String? = null,
        val conversationId: String? = null
    )

    // Navegación pendiente recibida por Intent; estado de Compose para que la de onNewIntent también navegue
    var pendingNavigation by mutableStateOf<PendingNavigation?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        askNotificationPermission()
        handleIntent(intent)

        setContent {
            NearTheme {
                MainContent(mainActivity = this@MainActivity)
            }
        }
    }

    /**
     * Se dispara cada vez que la app vuelve al frente (incluye volver a tenerla abierta
     * después de un rato en segundo plano). Si hay sesión, actualiza la ubicación y
     * comprueba la sesión con el backend.
     */
    override fun onResume() {
        super.onResume()
        activityScope.launch {
            val loggedIn = tokenManager.isLoggedIn().first()
            if (!loggedIn) return@launch // usuario deslogueado: no hay sesión que validar

            // Actualizar ubicación apenas vuelve al frente (solo si el usuario está logueado).
            locationUpdateManager.updateLocationInBackground()

            // Consulta liviana para comprobar que la sesión sigue válida.
            try {
                userApi.getCurrentUser()
            } catch (e: Exception) {
                // No se pudo validar la sesión. No forzamos logout acá: solo se registra.
                android.util.Log.w("MainActivity", "No se pudo comprobar la sesión al volver al frente", e)
            }
        }
    }

    /**
     * Recibe el resultado del checkout de Mercado Pago (lanzado con startActivityForResult)
     * y lo reenvía al callback registrado, que se descarta después de usarse.
     */
    @Deprecated("Required by MercadoPago SDK which uses startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != MP_CHECKOUT_REQUEST_CODE) return

        val mpTag = "MP-Activity"
        android.util.Log.d(mpTag, "=== onActivityResult ===")
        android.util.Log.d(mpTag, "requestCode=$requestCode | resultCode=$resultCode")
        android.util.Log.d(mpTag, "RESULT_OK=-1 | RESULT_CANCELED=0")

        if (data != null) {
            val extras = data.extras
            if (extras != null && !extras.isEmpty) {
                android.util.Log.d(mpTag, "SDK extras recibidos:")
                for (key in extras.keySet()) {
                    android.util.Log.d(mpTag, "  [$key] = ${extras.get(key)}")
                }
            } else {
                android.util.Log.d(mpTag, "SDK no devolvió extras en el Intent")
            }
        } else {
            android.util.Log.d(mpTag, "SDK devolvió data=null")
        }

        mercadoPagoResultCallback?.invoke(resultCode)
        mercadoPagoResultCallback = null
    }

    override fun onDestroy() {
        super.onDestroy()
        activityScope.cancel()
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: android.content.Intent?) {
        intent ?: return

        // Deep link de Mercado Pago: near://payment/<result> — el último segmento de la
        // ruta se guarda como resultado en PaymentResultStore.
        val data = intent.data
        if (data != null && data.scheme == "near" && data.host == "payment") {
            val result = data.lastPathSegment
            android.util.Log.d("MainActivity", "MP deep link recibido: $data — result=$result")
            paymentResultStore.result.value = result
            return
        }

        val destination = intent.getStringExtra("navigateTo")
        val requestId = intent.getStringExtra("requestId")
        val conversationId = intent.getStringExtra("conversationId")

        android.util.Log.d("MainActivity", "handleIntent: navigateTo=$destination, requestId=$requestId")

        if (destination != null) {
            pendingNavigation = PendingNavigation(destination, requestId, conversationId)
        }

        intent.removeExtra("navigateTo")
        intent.removeExtra("requestId")
        intent.removeExtra("conversationId")
    }

    private fun askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    getFCMTokenAndRegister()
                }
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                else -> {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        } else {
            getFCMTokenAndRegister()
        }
    }

    private fun getFCMTokenAndRegister() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                android.util.Log.w("MainActivity", "Error obteniendo FCM token", task.exception)
                return@addOnCompleteListener
            }

            val fcmToken = task.result
            android.util.Log.d("MainActivity", "FCM Token obtenido")

            registerFcmTokenInBackend(fcmToken!!)
        }
    }

    private fun registerFcmTokenInBackend(fcmToken: String) {
        activityScope.launch {
            try {
                val isLoggedIn = tokenManager.isLoggedIn().first()
                if (!isLoggedIn) {
                    android.util.Log.d("MainActivity", "Usuario no logueado, guardando FCM token localmente")
                    tokenManager.saveFcmToken(fcmToken)
                    return@launch
                }

                val deviceId = tokenManager.getDeviceId()
                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"

                android.util.Log.d("MainActivity", "Registrando FCM token - deviceId: $deviceId, deviceName: $deviceName")

                val request = com.priletec.app.data.remote.api.FcmTokenRequest(
                    fcmToken,
                    deviceId,
                    "ANDROID",
                    deviceName
                )

                val response = userApi.registerFcmToken(request)

                if (response.success) {
                    android.util.Log.d("MainActivity", "✅ FCM Token registrado exitosamente en backend")
                    tokenManager.saveFcmToken(fcmToken)
                } else {
                    android.util.Log.e("MainActivity", "❌ Error registrando FCM token: ${response.message}")
                }
            } catch (e: Exception) {
                android.util.Log.e("MainActivity", "❌ Excepción registrando FCM token", e)
            }
        }
    }
}
