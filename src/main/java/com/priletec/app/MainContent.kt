/*
 * Builds the app's root Compose UI and the startup steps around it. resolveStartDestination picks
 * Login or Home from the stored session, and startLocationServiceIfEnabled starts location
 * tracking when the session and the setting allow it. navigateWhenReady follows a notification's
 * pending destination once startDestination is set and the NavHost's graph exists. These suspend
 * functions read or write Compose State held by their caller. NearNavHost declares every route and
 * the callbacks screens use to move between them, and bottomBarContent switches between bottom-bar
 * tabs.
 */
package com.priletec.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.priletec.app.presentation.components.BottomNavBar
import com.priletec.app.presentation.navigation.Screen
import com.priletec.app.presentation.screens.auth.login.LoginScreen
import com.priletec.app.presentation.screens.auth.register.RegisterScreen
import com.priletec.app.presentation.screens.cards.CardsScreen
import com.priletec.app.presentation.screens.chat.ChatScreen
import com.priletec.app.presentation.screens.earnings.EarningsScreen
import com.priletec.app.presentation.screens.home.HomeScreen
import com.priletec.app.presentation.screens.home.abtrust.CreateABQuestionScreen
import com.priletec.app.presentation.screens.home.navinews.CreateNaviPostScreen
import com.priletec.app.presentation.screens.messages.MessagesScreen
import com.priletec.app.presentation.screens.profile.ProfileScreen
import com.priletec.app.presentation.screens.request.RequestScreen
import com.priletec.app.presentation.screens.request.detail.RequestDetailScreen
import com.priletec.app.presentation.screens.settings.SettingsScreen
import com.priletec.app.presentation.screens.wallet.RechargeScreen
import com.priletec.app.presentation.screens.wallet.WalletScreen
import com.priletec.app.presentation.screens.wallet.WithdrawScreen
import com.priletec.app.util.LocationForegroundService
import kotlinx.coroutines.flow.first

/** Contenido raíz de MainActivity. */
@Composable
fun MainContent(mainActivity: MainActivity) {
    // Keyed on the activity, so the content object is created once per activity instance and
    // survives recompositions instead of being rebuilt each time.
    val content = remember(mainActivity) { MainActivityOnCreateContent(mainActivity) }
    content()
}

/** Aviso previo a pedir la ubicación en segundo plano. */
@Composable
fun AvisoUbicacionEnSegundoPlano(show: Boolean, onAceptar: () -> Unit, onCancelar: () -> Unit) {
    // When show is false nothing is composed, so the dialog disappears as soon as the caller
    // clears its flag.
    if (!show) return
    // Tapping outside the dialog or pressing back calls onCancelar, the same as the Ahora no
    // button.
    AlertDialog(
        onDismissRequest = onCancelar,
        title = { Text("Ubicación en segundo plano") },
        text = { Text("Para avisarte de requests cerca aunque no tengas la app abierta, permite el acceso a tu ubicación todo el tiempo.") },
        confirmButton = { TextButton(onClick = onAceptar) { Text("Permitir") } },
        dismissButton = { TextButton(onClick = onCancelar) { Text("Ahora no") } }
    )
}

/** Home si hay sesión guardada; si no, Login. */
suspend fun resolveStartDestination(activity: MainActivity, startDestination: MutableState<String?>) {
    // first() takes only the current stored value and stops collecting, so later sign-ins or
    // sign-outs do not change the start destination.
    val loggedIn = activity.tokenManager.isLoggedIn().first()
    // Until this line runs the value stays null, and navigateWhenReady treats null as not ready.
    startDestination.value = if (loggedIn) Screen.Home.route else Screen.Login.route
}

/**
 * Con sesión y ubicación permanente activada, arranca el servicio de ubicación y pide la
 * ubicación en segundo plano; el servicio se detiene solo al cerrar sesión o desactivarla.
 */
suspend fun startLocationServiceIfEnabled(activity: MainActivity, isLoggedIn: State<Boolean>, permanentLocation: State<Boolean>) {
    // The collected setting is true until its stored value arrives: the stored one decides.
    if (!isLoggedIn.value || !permanentLocation.value || !activity.tokenManager.permanentLocation.first()) return
    // The service is started first; the background-location prompt that follows does not gate it.
    LocationForegroundService.iniciar(activity)
    activity.askBackgroundLocationIfNeeded()
}

/** Sigue la navegación pendiente de una notificación, una vez que hay sesión y grafo. */
suspend fun navigateWhenReady(
    activity: MainActivity,
    isLoggedIn: State<Boolean>,
    hasNavigated: MutableState<Boolean>,
    startDestination: State<String?>,
    navController: NavHostController
) {
    // hasNavigated makes this one-shot: once a pending destination has been followed, later calls
    // return at once while that state lives.
    if (hasNavigated.value || !isLoggedIn.value || startDestination.value == null) return
    val pending = activity.pendingNavigation ?: return
    // An unknown destination or a missing id yields null and returns early, leaving
    // pendingNavigation set. For example, destination chat with a null conversationId returns here
    // without navigating.
    val route = when (pending.destination) {
        "request_detail" -> pending.requestId?.let { Screen.RequestDetail.createRoute(it) }
        "chat" -> pending.conversationId?.let { Screen.Chat.createRoute(it) }
        "wallet" -> Screen.Wallet.route
        else -> null
    } ?: return
    // The NavHost sits in the Scaffold's content, composed after this effect starts: wait for its graph.
    navController.currentBackStackEntryFlow.first()
    // The flag and the pending value are cleared before navigate(), so a rerun of the effect
    // during the navigation cannot repeat it.
    hasNavigated.value = true
    activity.pendingNavigation = null
    navController.navigate(route)
}

@Composable
fun bottomBarContent(showBottomBar: Boolean, currentRoute: String?, navController: NavHostController) {
    if (!showBottomBar) return
    BottomNavBar(currentRoute = currentRoute, onItemClick = { item ->
        navController.navigate(item.route) {
            popUpTo(Screen.Home.route) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    })
}

/** El grafo de navegación de la app. */
@Composable
fun NearNavHost(
    navController: NavHostController,
    startDestination: String,
    isLoggedIn: State<Boolean>,
    innerPadding: PaddingValues
) {
    // Shared by the screens whose only exit is a return to the previous entry.
    val back: () -> Unit = { navController.popBackStack() }
    // popUpTo(0) inclusive empties the whole back stack first, so back from Home leaves the app
    // instead of reopening Login or Register.
    val toHome: () -> Unit = {
        navController.navigate(Screen.Home.route) { popUpTo(0) { inclusive = true } }
    }
    // The Scaffold's padding keeps every screen clear of its bars.
    NavHost(navController, startDestination = startDestination, modifier = Modifier.padding(innerPadding)) {
        composable(Screen.Login.route) {
            LoginScreen(onNavigateToHome = toHome, onNavigateToRegister = { navController.navigate(Screen.Register.route) })
        }
        composable(Screen.Register.route) {
            RegisterScreen(onNavigateToHome = toHome, onNavigateToLogin = back)
        }
        composable(Screen.Home.route) {
            HomeScreen(
                onNavigateToProfile = { navController.navigate(Screen.Profile.route) },
                onNavigateToMessages = { navController.navigate(Screen.Messages.route) },
                onNavigateToMap = { navController.navigate(Screen.Map.route) },
                onNavigateToWallet = { navController.navigate(Screen.Wallet.route) },
                onNavigateToCreateNaviPost = { navController.navigate(Screen.CreateNaviPost.route) },
                onNavigateToCreateABQuestion = { navController.navigate(Screen.CreateABQuestion.route) }
            )
        }
        // Logout clears the back stack the same way toHome does, which leaves Login as the only
        // entry.
        composable(Screen.Profile.route) {
            ProfileScreen(
                onNavigateToWallet = { navController.navigate(Screen.Wallet.route) },
                onNavigateToCards = { navController.navigate(Screen.Cards.route) },
                onNavigateToEarnings = { navController.navigate(Screen.Earnings.route) },
                onNavigateToSettings = { navController.navigate(Screen.Settings.route) },
                onLogout = { navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } } }
            )
        }
        // Declared inside the builder and reused by several destinations below.
        val toDetail: (String) -> Unit = { navController.navigate(Screen.RequestDetail.createRoute(it)) }
        val toCards: () -> Unit = { navController.navigate(Screen.Cards.route) }
        // The Map and CreateRequest routes open the same RequestScreen with the same callbacks.
        composable(Screen.Map.route) { RequestScreen(onNavigateToRequestDetail = toDetail, onNavigateToCards = toCards) }
        composable(Screen.CreateRequest.route) { RequestScreen(onNavigateToRequestDetail = toDetail, onNavigateToCards = toCards) }
        composable(Screen.RequestDetail.route) {
            // Request detail opens chat through the ChatByRequest route, while Messages uses the
            // Chat route; both routes show the same ChatScreen.
            RequestDetailScreen(onNavigateBack = back, onNavigateToChat = { navController.navigate(Screen.ChatByRequest.createRoute(it)) })
        }
        composable(Screen.Messages.route) {
            MessagesScreen(onNavigateToChat = { navController.navigate(Screen.Chat.createRoute(it)) }, onNavigateToRequestDetail = toDetail)
        }
        composable(Screen.Chat.route) { ChatScreen(onNavigateBack = back) }
        composable(Screen.ChatByRequest.route) { ChatScreen(onNavigateBack = back) }
        composable(Screen.Wallet.route) {
            WalletScreen(
                onNavigateToRecharge = { navController.navigate(Screen.Recharge.route) },
                onNavigateToWithdraw = { navController.navigate(Screen.Withdraw.route) }
            )
        }
        composable(Screen.Recharge.route) { RechargeScreen(onNavigateBack = back) }
        composable(Screen.Withdraw.route) { WithdrawScreen(onNavigateBack = back) }
        composable(Screen.Cards.route) { CardsScreen(onNavigateBack = back) }
        // Earnings gets no back callback; its only exit is Cards.
        composable(Screen.Earnings.route) { EarningsScreen(onNavigateToCards = toCards) }
        composable(Screen.Settings.route) { SettingsScreen(onNavigateBack = back) }
        composable(Screen.CreateABQuestion.route) { CreateABQuestionScreen(onNavigateBack = back) }
        composable(Screen.CreateNaviPost.route) { CreateNaviPostScreen(onNavigateBack = back) }
    }
}
