/*
 * Exercises the session refresh through the app's account repository and through a full start-up.
 * It uses the backend, component and launch helpers of SignInTestBase.
 */
package network

import host.AppHost
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.SignInTestBase
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity

/**
 * The session refresh job: a call with an expired session is answered 403; the app refreshes the
 * session, stores the new token and repeats the call. A refused refresh logs the app out.
 */
@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest : SignInTestBase() {

    @Test
    fun `an expired session is refreshed, stored and the call repeated`() {
        val session = backend.store().seedSession()
        AppHost.logIn(app, session)
        val oldSecret = session.secret
        // Setting the expiry to the epoch marks the session as expired on the backend, so the next
        // call needs a refresh.
        session.expires = Instant.EPOCH.toString()

        // blockingFirst waits for the first emitted result; a Right result means the repeated call
        // succeeded.
        val account = component.accountRepository().loadAccount().blockingFirst()

        assertTrue(account.isRight)
        assertNotEquals(oldSecret, session.secret)
        assertEquals(session.secret, component.tokenStore().load()?.secret)
    }

    @Test
    fun `a refused refresh logs the app out to the welcome screen`() {
        AppHost.logIn(app, backend.store().seedSession())
        // Ending the session on the backend makes it refuse the refresh.
        backend.store().endSession(backend.store().seedSession())

        // Follows the launcher, main and startup activities in turn until the welcome screen comes
        // next.
        launch(launcherIntent())
        launch(next(MainActivity.EntryPoint::class.java))
        launch(next(StartupActivity.EntryPoint::class.java))
        next(WelcomeImageActivity::class.java)
        assertNull(component.tokenStore().load())
    }
}
