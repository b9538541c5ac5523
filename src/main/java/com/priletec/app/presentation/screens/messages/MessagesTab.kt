package com.priletec.app.presentation.screens.messages

/**
 * Different tabs available in Messages screen
 */
enum class MessagesTab {
    /**
     * Default value of MessagesState.selectedTab, so the screen opens here.
     */
    RECIENTES,
    FAVORITOS,
    SIN_RESPONDER
}
