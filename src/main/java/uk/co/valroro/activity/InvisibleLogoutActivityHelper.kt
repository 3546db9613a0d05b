/*
 * Shows the splash layout on creation, then at once starts AppDataClearer's clearing, passing
 * itself.
 */
package uk.co.valroro.activity

import android.os.Bundle
import app.badge.ComponentManagedFragment
import app.di.AppDataClearer
import javax.inject.Inject
import uk.co.valroro.odins.R

class InvisibleLogoutActivityHelper : ComponentManagedFragment() {

    /**
     * Must be injected before onCreate, because logoutInvisibly reads it there.
     */
    @Inject
    lateinit var clearAppDataAndLogout: AppDataClearer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        logoutInvisibly()
    }

    fun logoutInvisibly() {
        clearAppDataAndLogout.startClearing(this)
    }
}
