package com.priletec.app.presentation.screens.wallet

import android.app.Application
import android.os.Looper
import com.google.gson.Gson
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.remote.api.WalletApi
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.app.data.repository.PaymentRepositoryImpl
import com.priletec.app.data.repository.WalletRepositoryImpl
import com.priletec.app.di.NetworkModule
import com.priletec.app.presentation.screens.cards.CardsViewModel
import com.priletec.app.presentation.screens.earnings.EarningsViewModel
import com.priletec.app.util.PaymentResultStore
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** The wallet, recharge, withdraw, cards and earnings ViewModels against the in-process backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WalletViewModelsTest {
    private lateinit var backend: StubBackend
    private lateinit var retrofit: Retrofit
    private val wallet by lazy { WalletRepositoryImpl(retrofit.create(WalletApi::class.java)) }
    private val payments by lazy { PaymentRepositoryImpl(retrofit.create(PaymentApi::class.java)) }

    @Before
    fun setUp() {
        backend = StubBackend.start()
        backend.applySettings()
        var token: String? = null
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().apply { token?.let { header("Authorization", "Bearer $it") } }.build())
        }.build()
        retrofit = NetworkModule.provideRetrofit(client, Gson())
        token = runBlocking {
            retrofit.create(AuthApi::class.java)
                .register(RegisterRequest("ana@test.pe", "secreto123", "Ana", null, "android", "test", "1.0.3")).data!!.accessToken
        }
    }

    @After
    fun tearDown() = backend.shutdown()

    private fun until(what: String, cond: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun rechargeReachesUnpaidCheckoutAndTheWalletHidesThePendingRecharge() {
        val vm = RechargeViewModel(wallet, PaymentResultStore())
        vm.onCustomSolesChanged("4.5")
        vm.initiatePayment()
        assertEquals("El monto mínimo es S/ 5.00", vm.state.value.error)

        vm.onCustomSolesChanged("12.5")
        assertEquals(110, vm.state.value.nearsAwarded)
        vm.selectPackage(20)
        assertEquals(182, vm.state.value.nearsAwarded)
        vm.initiatePayment()
        until("checkout url") { vm.state.value.checkoutUrl != null }
        vm.onCheckoutUrlConsumed()
        vm.onReturnedFromCheckout()
        assertTrue(vm.state.value.isPaymentPending)

        val walletVm = WalletViewModel(wallet, PaymentsConfigStore { retrofit.create(PaymentApi::class.java) })
        until("wallet") { !walletVm.state.value.isLoading }
        assertEquals(0, walletVm.state.value.wallet!!.totalNears)
        assertTrue(walletVm.state.value.transactions.isEmpty())
    }

    @Test
    fun withdrawRefusesUnderTheMinimumAndBeyondTheBalance() {
        val vm = WithdrawViewModel(wallet)
        until("wallet") { !vm.state.value.isLoading }
        vm.onNearsInputChanged("200")
        vm.submit()
        assertEquals("El mínimo para retirar es 300 Nears", vm.state.value.errorMessage)
        vm.onNearsInputChanged("300")
        vm.submit()
        assertEquals("No tienes suficientes Nears disponibles", vm.state.value.errorMessage)
    }

    @Test
    fun cardsRefuseToAddAnUnpaidCard() {
        val vm = CardsViewModel(payments, PaymentsConfigStore { retrofit.create(PaymentApi::class.java) })
        until("cards") { !vm.state.value.isLoading }
        vm.onCardToken("tok_test")
        until("refusal") { vm.state.value.error != null }
        assertEquals("No se pudo validar la tarjeta", vm.state.value.error)
        assertTrue(vm.state.value.cards.isEmpty())
    }

    @Test
    fun earningsSaveAnAccountAndRefuseAPayoutWithNothingAvailable() {
        backend.setPaymentsMode("DIRECT")
        val vm = EarningsViewModel(payments)
        until("summary") { vm.state.value.summary != null }
        vm.requestPayout()
        assertEquals("Primero registra tu cuenta de cobro (Yape o banco)", vm.state.value.error)

        vm.toggleAccountForm()
        vm.onYapePhoneChange("987654321")
        vm.onHolderNameChange("Ana Pérez")
        vm.saveAccount()
        until("account") { vm.state.value.accounts.isNotEmpty() && !vm.state.value.isLoading }
        assertEquals("Cuenta de cobro guardada", vm.state.value.message)
        assertEquals("987654321", vm.state.value.accounts.single().yapePhone)

        vm.requestPayout()
        until("payout refusal") { vm.state.value.error != null }
        assertEquals("El mínimo para retirar es S/ 20.00", vm.state.value.error)
        assertTrue(vm.state.value.payouts.isEmpty())
    }
}
