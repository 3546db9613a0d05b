/*
 * Shows an email settings screen with a switch for all emails and a switch for the weekly digest,
 * and keeps both in step with EmailSettingsViewModel. onViewCreated finds the switches, builds the
 * view model, adjusts the host activity's bars and colours, attaches change listeners and starts
 * observing state. User changes go out through sendDigestFlags with both flags. Each emitted state
 * comes back through updatePreferences, the one place that sets checked and enabled values. The
 * digest switch can only be toggled while the emails switch is on.
 */
package uk.co.valroro.domain.settings.email

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.ui.attrs.getCustomThemeFromActivity
import app.changeemail.EmailSettingsViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.ui.LambdaViewModelFactory
import uk.co.valroro.odins.R

abstract class EmailsSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Must be assigned before onViewCreated runs, because the factory there reads it.
     */
    lateinit var viewModelProvider: javax.inject.Provider<EmailSettingsViewModel>

    lateinit var emailsPreference: SwitchPreference
    lateinit var digestEmailPreference: SwitchPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.email_digest_settings_preferences, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lookups use !!, so the XML must define switches under these keys or view creation
        // throws.
        emailsPreference = preferenceManager.findPreference(
            getString(R.string.pn_settings_enable_emails)
        )!!
        digestEmailPreference = preferenceManager.findPreference<SwitchPreference>(
            getString(R.string.pn_settings_weekly_digest_email)
        )!!

        // Scoped to this fragment; the factory is only used when no view model exists yet for it.
        val viewModel = ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get))
            .get(EmailSettingsViewModel::class.java)

        configureToolbar()
        applyBackground(view)
        bindEmailsPreference(viewModel)
        bindDigestPreference(viewModel)
        observeState(viewModel)
    }

    private fun configureToolbar() {
        // Each view is fetched as nullable, so a host layout without one of these ids is skipped
        // rather than crashing.
        requireActivity().findViewById<BottomNavigationView?>(R.id.bottom_nav_view).apply {
            this?.visibility = View.GONE
        }
        requireActivity().findViewById<View?>(R.id.actionbar_layout).apply {
            this?.visibility = View.VISIBLE
        }
        requireActivity().findViewById<ImageView?>(R.id.toolbar_image).apply {
            this?.visibility = View.GONE
        }
        requireActivity().findViewById<TextView?>(R.id.toolbar_text).apply {
            this?.visibility = View.VISIBLE
            this?.setText(R.string.pn_settings_header_general)
        }
    }

    fun applyBackground(view: View) {
        val appComponent = requireActivity().getCustomThemeFromActivity()
        setDivider(ColorDrawable(appComponent.getColor("post_detail")))
        setDividerHeight(1)
        view.setBackgroundColor(appComponent.getColor("post_background"))
    }

    fun bindEmailsPreference(viewModel: EmailSettingsViewModel) {
        emailsPreference.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                (newValue as Boolean).let { emailsOnSwitch ->
                    updatePreferences(emailsOnSwitch, emailsOnSwitch)
                    viewModel.sendDigestFlags(
                        emailsOnSwitch,
                        digestEmailPreference.isChecked
                    )
                }

                // Returning true lets the switch keep its new value.
                true
            }
    }

    fun bindDigestPreference(viewModel: EmailSettingsViewModel) {
        digestEmailPreference.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                viewModel.sendDigestFlags(
                    emailsPreference.isChecked,
                    newValue as Boolean
                )
                true
            }
    }

    fun observeState(viewModel: EmailSettingsViewModel) {
        // Tied to the view lifecycle, so the observer stops when the view is destroyed and is
        // added again on the next onViewCreated.
        viewModel.state.observe(viewLifecycleOwner) {
            updatePreferences(
                emailOnSwitch = it.emailSwitch,
                digestOnSwitch = it.digestSwitch,
            )
        }
    }

    fun updatePreferences(emailOnSwitch: Boolean, digestOnSwitch: Boolean) {

        digestEmailPreference.apply {
            isChecked = digestOnSwitch
            // While emails are off the digest switch is greyed out but keeps its checked value.
            isEnabled = emailOnSwitch
        }
        emailsPreference.apply {
            isChecked = emailOnSwitch
            // The emails switch is never disabled.
            isEnabled = true
        }
    }

    class EntryPoint : EmailsSettingsBaseFragment()
}
