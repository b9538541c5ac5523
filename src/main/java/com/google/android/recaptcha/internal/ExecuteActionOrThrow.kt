package com.google.android.recaptcha.internal

import com.google.android.recaptcha.RecaptchaAction

/**
 * Executes the provided action through the session's client and returns the token, throwing the
 * failure to the caller if the execution did not succeed.
 */
class ExecuteActionOrThrow(private val session: SessionHolder, private val action: RecaptchaAction) {
  suspend operator fun invoke(): String {
    // getOrThrow rethrows the exception held by a failed Result; success yields the token string.
    return session.client.execute(action).getOrThrow()
  }
}
