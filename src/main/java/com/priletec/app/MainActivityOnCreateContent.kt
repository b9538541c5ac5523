/*
 * Builds the activity's Compose content: a background-location notice, a loading spinner and, once
 * a start route is known, a Scaffold with navigation. Login state and the permanent-location
 * setting are collected from the token manager as Compose state. Three effects work from that
 * state: one runs once for the start destination, one for the location service, and one for
 * pending navigation. The spinner stays until the start-destination holder becomes non-null.
 */
package com.priletec.app

import android.Manifest
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.priletec.app.presentation.navigation.Screen

class MainActivityOnCreateContent(private val activity: MainActivity) {

    @Composable
    operator fun invoke() {
        val showDialog by activity.mostrarAvisoUbicacion

        // Both buttons clear the activity flag so the notice hides; only accepting also launches
        // the background-location permission request.
        AvisoUbicacionEnSegundoPlano(
            show = showDialog,
            onAceptar = {
                activity.mostrarAvisoUbicacion.value = false
                activity.backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            },
            onCancelar = {
                activity.mostrarAvisoUbicacion.value = false
            }
        )

        val navController = rememberNavController()
        // Until the flow emits, the initial false makes the UI treat the user as logged out.
        val isLoggedIn = activity.tokenManager.isLoggedIn().collectAsState(initial = false)
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = navBackStackEntry?.destination?.route

        // Anew for each pending navigation (a notification tapped while the app is open too).
        val hasNavigated = remember(activity.pendingNavigation) { mutableStateOf(false) }
        // Remembered without a key, so it survives recomposition; null means unresolved and keeps
        // the spinner on screen.
        val startDestination = remember { mutableStateOf<String?>(null) }

        // The Unit key runs this once while the content stays in composition.
        LaunchedEffect(Unit) {
            resolveStartDestination(activity, startDestination)
        }

        val permanentLocation = activity.tokenManager.permanentLocation.collectAsState(initial = true)
        // Re-run when either value changes; the State holders are passed so the current values are
        // read.
        LaunchedEffect(isLoggedIn.value, permanentLocation.value) {
            startLocationServiceIfEnabled(activity, isLoggedIn, permanentLocation)
        }

        // Keyed on these values so navigation is retried once the start destination resolves,
        // login state changes or a new intent brings a pending navigation.
        LaunchedEffect(isLoggedIn.value, hasNavigated.value, startDestination.value, activity.pendingNavigation) {
            navigateWhenReady(activity, isLoggedIn, hasNavigated, startDestination, navController)
        }

        // The bar shows only on these five routes; a null route, with no back-stack entry yet,
        // gives false.
        val showBottomBar = listOf(
            Screen.Home.route,
            Screen.Messages.route,
            Screen.Map.route,
            Screen.Wallet.route,
            Screen.Profile.route
        ).contains(currentRoute)

        // Placeholder shown until the start destination has been resolved
        if (startDestination.value == null) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background,
                content = { CircularProgressIndicator() }
            )
        } else {
            // This branch is composed only after the holder was checked non-null, which the !!
            // below relies on.
            Scaffold(
                bottomBar = { bottomBarContent(showBottomBar, currentRoute, navController) }
            ) { innerPadding ->
                NearNavHost(navController = navController,
                    startDestination = startDestination.value!!,
                    isLoggedIn = isLoggedIn,innerPadding = innerPadding)
            }
        }

    }

}
