/*
 * Checks under Robolectric that RecaptchaExecutor hands back one cached session per site key while
 * INTERNET is granted. It also checks that the call still fails with NETWORK_ERROR once that
 * permission is denied. Finally, ExecuteAction and ExecuteActionOrThrow must pass on the session
 * client's result.
 */
package com.google.android.recaptcha.internal

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaErrorCode
import com.google.android.recaptcha.RecaptchaException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // library-package code: needs no app graph
class RecaptchaExecutorTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun withoutInternetPermissionEvenACachedSessionFailsWithNetworkError() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // This first call, made with permission, leaves a session cached for the same key.
        runBlocking { RecaptchaExecutor.execute(app, "site-key") }
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET)

        // The second call, with the session already cached, must still throw.
        val error = assertThrows(RecaptchaException::class.java) {
            runBlocking { RecaptchaExecutor.execute(app, "site-key") }
        }
        assertEquals(RecaptchaErrorCode.NETWORK_ERROR, error.errorCode)
    }

    @Test
    fun withInternetTheSessionIsReusedAndActionsReturnWhatItsClientGives() = runBlocking {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        val session = RecaptchaExecutor.execute(app, "site-key")
        // assertSame requires the very same instance, not an equal one.
        assertSame(session, RecaptchaExecutor.execute(app, "site-key"))

        val action = RecaptchaAction("login")
        val fromClient = session.client.execute(action)
        // ExecuteActionOrThrow is compared with the unwrapped value, so it must return what
        // getOrThrow gives.
        assertEquals(fromClient, ExecuteAction(session, action)())
        assertEquals(fromClient.getOrThrow(), ExecuteActionOrThrow(session, action)())
    }
}
