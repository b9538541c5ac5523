/*
 * Creates or reuses one process-wide reCAPTCHA session, guarded by the shared SessionHolder mutex.
 * When SessionHolder.session is already set, it is returned; otherwise the call needs the INTERNET
 * permission, assigns a fresh session id, logs start telemetry, builds a client on the given or a
 * new WebView, and initializes it. Only a successful initialization is stored, so after a failure
 * the session stays null and the next call tries again.
 */
package com.google.android.recaptcha.internal

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.google.android.recaptcha.RecaptchaErrorCode
import com.google.android.recaptcha.RecaptchaException
import java.util.UUID
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.sync.withLock

object RecaptchaExecutor {
  suspend fun execute(
    applicationContext: Application,
    siteKey: String,
    config: RecaptchaConfig = RecaptchaConfig(),
    webView: WebView? = null
  ): SessionHolder {
    // Holding the lock makes concurrent first calls wait, so only one client is built and
    // initialized at a time.
    SessionHolder.mutex.withLock {
      val networkPermission =
        ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.INTERNET)
      if (networkPermission != PackageManager.PERMISSION_GRANTED) {
        throw RecaptchaException(RecaptchaErrorCode.NETWORK_ERROR)
      }

      SessionHolder.session?.let { currentSession ->
        return currentSession
      }

      // This is set before the telemetry and client construction that read it, and a failed
      // attempt's id stays until the next attempt replaces it.
      SessionHolder.sessionId = UUID.randomUUID().toString()

      TelemetryLogger.logStart(
        TelemetryEvent(
          EventType.INIT_TOTAL,
          SessionHolder.sessionId,
          SessionHolder.token,
          SessionHolder.token,
          null
        ),
        siteKey,
        EventMetadata()
      )

      val localWebView = webView ?: WebView(applicationContext)
      val networkClient = NetworkClient(applicationContext, SiteKey(siteKey))
      val client =
        RecaptchaClient(
          localWebView,
          siteKey,
          applicationContext,
          config,
          SessionHolder.sessionId,
          SessionHolder.token,
          networkClient,
          CoroutineScopes.scope()
        )

      val error = client.initialize().exceptionOrNull()
      if (error == null) {
        val session = SessionHolder(client)

        TelemetryLogger.logEnd(
          TelemetryEvent(
            EventType.INIT_TOTAL,
            SessionHolder.sessionId,
            SessionHolder.token,
            SessionHolder.token,
            null
          ),
          applicationContext,
          config
        )
        // This is stored last and still under the lock, so other callers only ever see a fully
        // initialized session.
        SessionHolder.session = session
        return session
      }

      // Stop and wait for any work started by the failed initialization before rethrowing.
      CoroutineScopes.initScope().coroutineContext.cancelChildren()
      CoroutineScopes.initScope().coroutineContext.job.children.toList().joinAll()
      throw error
    }
  }
}
