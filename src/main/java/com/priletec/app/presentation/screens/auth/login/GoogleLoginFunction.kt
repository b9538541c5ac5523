package com.priletec.app.presentation.screens.auth.login

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthProvider

/**
 * Adapts a Google sign-in through Firebase Auth to a () -> Unit callback holding the view model: the signed-in
 * user's ID token goes to onGoogleLogin, a failed sign-in's message to onGoogleSignInFailed.
 */
internal class GoogleLoginFunction(
    private val activity: Activity,
    private val viewModel: LoginViewModel,
) : Function0<Unit> {
    override fun invoke() {
        FirebaseAuth.getInstance().startActivityForSignInWithProvider(activity, OAuthProvider.newBuilder("google.com").build())
            .onSuccessTask { it.user!!.getIdToken(true) }
            .addOnSuccessListener { viewModel.onGoogleLogin(it.token!!) }
            .addOnFailureListener { viewModel.onGoogleSignInFailed(it.message) }
    }
}
