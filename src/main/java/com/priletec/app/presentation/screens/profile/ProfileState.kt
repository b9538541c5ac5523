/*
 * Holds the profile screen's state as one immutable snapshot: the user, wallet, reviews and
 * completion counts, plus flags for loading, logout, photo upload, saving, password change, the
 * edit sheet and dialog, and optional success and error messages.
 */
package com.priletec.app.presentation.screens.profile

import com.priletec.app.domain.model.User
import com.priletec.app.domain.model.UserReview
import com.priletec.app.domain.model.Wallet

/**
 * Every field has a default, so ProfileState() is the empty, idle starting state.
 */
data class ProfileState(
    val user: User? = null,
    val isDirect: Boolean = false,
    val wallet: Wallet? = null,
    val reviews: List<UserReview> = emptyList(),
    val completedAsRequester: Long = 0,
    val completedAsResponder: Long = 0,
    val isLoading: Boolean = false,
    val isLoggingOut: Boolean = false,
    val isLoggedOut: Boolean = false,
    val isUploadingPhoto: Boolean = false,
    val isSaving: Boolean = false,
    val isChangingPassword: Boolean = false,
    val showEditSheet: Boolean = false,
    val showPasswordDialog: Boolean = false,
    val successMessage: String? = null,
    val errorMessage: String? = null
)
