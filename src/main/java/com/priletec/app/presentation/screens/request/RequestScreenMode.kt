/*
 * The two modes of the request screen; RequestState starts in CREATE.
 */
package com.priletec.app.presentation.screens.request

enum class RequestScreenMode {
    CREATE,
    SEARCH
}
