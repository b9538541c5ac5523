/*
 * Lists the app's navigation destinations, each a singleton holding its route string. Routes with
 * a braced placeholder are patterns for registering a destination, and the matching createRoute
 * builds the concrete path to navigate to.
 */
package com.priletec.app.presentation.navigation

sealed class Screen(val route: String) {
    data object Home : Screen("home")
    data object Login : Screen("login")
    data object Register : Screen("register")
    data object Profile : Screen("profile")
    data object Map : Screen("map")
    data object Wallet : Screen("wallet")
    data object Cards : Screen("cards")
    data object Messages : Screen("messages")
    /**
     * createRoute fills the segment that the pattern names, so createRoute("42") gives chat/42,
     * which fits chat/{conversationId} with conversationId = 42.
     */
    data object Chat : Screen("chat/{conversationId}") {
        fun createRoute(conversationId: String): String = "chat/$conversationId"
    }
    data object ChatByRequest : Screen("chat/request/{requestId}") {
        fun createRoute(requestId: String): String = "chat/request/$requestId"
    }
    data object Settings : Screen("settings")
    data object RequestDetail : Screen("request_detail/{requestId}") {
        fun createRoute(requestId: String): String = "request_detail/$requestId"
    }
    data object CreateRequest : Screen("create_request")
    data object CreateABQuestion : Screen("create_abquestion")
    data object CreateNaviPost : Screen("create_navipost")
    data object Recharge : Screen("recharge")
    data object Withdraw : Screen("withdraw")
    data object Earnings : Screen("earnings")
}
