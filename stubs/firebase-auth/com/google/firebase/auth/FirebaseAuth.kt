// Stand-in for the Firebase Auth SDK (com.google.firebase:firebase-auth, not served by the package registry).
// Only the members that the login screen's Google sign-in calls. No Google account picker and no server: it signs in
// one stand-in account, the Java system properties near.signin.email and near.signin.name (defaults below), and its
// ID token is an unsigned JWT (header {"alg":"none"}, claims email and name) that the backend replacement reads.
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.Base64

/** Stand-in: every sign-in signs in the stand-in account, whatever the provider. */
class FirebaseAuth private constructor() {
    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> {
        val account = FirebaseUser(System.getProperty("near.signin.email", "google.prueba@near.test"),
            System.getProperty("near.signin.name", "Usuario Google"))
        return Tasks.forResult(object : AuthResult { override val user = account })
    }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance() = instance
    }
}

/** Stand-in: the provider a sign-in asks for. */
class OAuthProvider private constructor() {
    class Builder internal constructor() { fun build() = OAuthProvider() }

    companion object {
        @JvmStatic fun newBuilder(providerId: String) = Builder()
    }
}

/** Stand-in: the outcome of a sign-in. */
interface AuthResult {
    val user: FirebaseUser?
}

/** Stand-in: the signed-in account. */
class FirebaseUser internal constructor(private val email: String, private val name: String) {
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val part = { json: JSONObject -> Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray()) }
        val claims = JSONObject().put("email", email).put("name", name)
        return Tasks.forResult(GetTokenResult(part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + part(claims) + "."))
    }
}

/** Stand-in: an ID token. */
class GetTokenResult internal constructor(val token: String?)
