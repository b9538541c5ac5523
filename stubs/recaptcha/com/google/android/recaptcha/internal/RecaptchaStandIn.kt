// Stand-in for the internal types of the reCAPTCHA Android SDK that RecaptchaExecutor, ExecuteAction and
// ExecuteActionOrThrow call (the SDK is not served). A plain stand-in of an anti-abuse service: it contacts
// no server and verifies nothing; its client hands back a token it makes itself.
package com.google.android.recaptcha.internal

import android.app.Application
import android.webkit.WebView
import com.google.android.recaptcha.RecaptchaAction
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

/** Stand-in: the cached session and the ids it is built with. */
class SessionHolder(val client: RecaptchaClient) {
    companion object {
        val mutex = Mutex()
        var session: SessionHolder? = null
        var sessionId: String = ""
        var token: String = UUID.randomUUID().toString()
    }
}

/** Stand-in client: says it is one, initializes without any server and verifies nothing. */
class RecaptchaClient(
    webView: WebView,
    private val siteKey: String,
    context: Application,
    config: RecaptchaConfig,
    private val sessionId: String,
    token: String,
    networkClient: NetworkClient,
    scope: CoroutineScope
) {
    suspend fun initialize(): Result<Unit> = Result.success(Unit)

    /** Not a verification: a token made here from the site key, the session and the action. */
    suspend fun execute(action: RecaptchaAction): Result<String> =
        Result.success("standin-$siteKey-$sessionId-${action.action}")
}

/** Stand-in: configuration with the site key. */
class RecaptchaConfig(val siteKey: String = "")

/** Stand-in: no network calls are made. */
class NetworkClient(context: Application, siteKey: SiteKey)

class SiteKey(val value: String)

/** Stand-in: telemetry is dropped. */
object TelemetryLogger {
    fun logStart(event: TelemetryEvent, siteKey: String, metadata: EventMetadata) {}

    fun logEnd(event: TelemetryEvent, context: Application, config: RecaptchaConfig) {}
}

class TelemetryEvent(type: EventType, sessionId: String, token: String, parentToken: String, detail: String?)

enum class EventType {
    INIT_TOTAL
}

class EventMetadata

/** Stand-in: the scopes the client and its initialization run in. */
object CoroutineScopes {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val initScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun scope(): CoroutineScope = scope

    fun initScope(): CoroutineScope = initScope
}
