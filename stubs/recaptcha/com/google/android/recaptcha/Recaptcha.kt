// Stand-in for the public types of the reCAPTCHA Android SDK (not served by the package registry).
// Only the members that src/main/java/com/google/android/recaptcha/internal calls; nothing is verified.
package com.google.android.recaptcha

/** Stand-in: the name of the action a token is asked for. */
class RecaptchaAction(val action: String)

/** Stand-in: the error codes the library-package files use. */
enum class RecaptchaErrorCode {
    NETWORK_ERROR
}

/** Stand-in: failure carrying a [RecaptchaErrorCode]. */
class RecaptchaException(val errorCode: RecaptchaErrorCode) : Exception(errorCode.name)
