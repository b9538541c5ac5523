package com.google.android.recaptcha.internal

import com.google.android.recaptcha.RecaptchaAction

/** Executes the provided action through the session's client and returns the result. */
class ExecuteAction(private val session: SessionHolder, private val action: RecaptchaAction) {
  /**
   * Failures are returned in the Result rather than thrown here.
   */
  suspend operator fun invoke(): Result<String> {
    return session.client.execute(action)
  }
}
