/*
 * Lets the user see and change which kinds of notification are blocked. Preferences are looked up
 * from XML in onCreatePreferences, the view model loads the stored blocks in onCreate, and its
 * observed result sets each category switch to the opposite of its blocked flag. While the
 * fragment is resumed it listens to shared preference writes and saves a complete block set on
 * each one. The master switch never toggles in place: it opens the system notification settings,
 * and onResume copies the activity's real notification state back into it and enables or disables
 * the category switches to match.
 */
package uk.co.valroro.domain.settings

import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import account.AccountRepository
import app.media.NavigationHandler
import app.premium.NotificationSettingsViewModel
import app.settings.SettingsInteractor
import app.ui.attrs.getCustomThemeFromFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import invite2.PostTracker
import javax.inject.Inject
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksDto
import uk.co.valroro.odins.R

abstract class NotificationSettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    private var enablePref: SwitchPreference? = null
    private var friendsPref: SwitchPreference? = null
    private var mentionsPref: SwitchPreference? = null
    private var optionPref: Preference? = null
    private var liveStreamsPref: SwitchPreference? = null
    private var newMessagesPref: SwitchPreference? = null
    private var friendRequestsPref: SwitchPreference? = null
    private var postsPref: SwitchPreference? = null
    private var generalGroup: androidx.preference.PreferenceGroup? = null

    @Inject
    internal lateinit var settingsRepository: SettingsInteractor
    @Inject
    internal lateinit var accountRepository: AccountRepository
    @Inject
    internal lateinit var postTracker: PostTracker

    private lateinit var viewModel: NotificationSettingsViewModel

    /**
     * The factory ignores modelClass and always builds a NotificationSettingsViewModel over
     * settingsRepository, so it only suits that class.
     */
    private fun createViewModel(): NotificationSettingsViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NotificationSettingsViewModel(settingsRepository) as T
        }
    })[NotificationSettingsViewModel::class.java]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate has already run onCreatePreferences, so generalGroup and optionPref are
        // set before the role check below uses them.
        viewModel = createViewModel()
        viewModel.loadNotificationBlocks()
        // optionPref stays only for accounts with an elevated role; with no current account the
        // check is false and it is removed.
        if (accountRepository.getCurrentAccount()?.hasElevatedRole() == true) {
            generalGroup?.addPreference(optionPref)
        } else {
            generalGroup?.removePreference(optionPref)
        }
        postTracker.trackNotificationSettingsViewed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with onCreate, which made the view model and started loading.
        viewModel.clear()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.notifications_settings_preferences, null)
        enablePref = findPreference(getString(R.string.pn_settings_enable_notifications))
        optionPref = findPreference(getString(R.string.prefs_pn_notification_option))
        generalGroup = findPreference(getString(R.string.pn_settings_header_general))
        with(preferenceScreen) {
            liveStreamsPref = findPreference(getString(R.string.pn_settings_live_streams))
            newMessagesPref = findPreference(getString(R.string.pn_settings_new_messages))
            friendRequestsPref = findPreference(getString(R.string.pn_settings_friend_requests))
            postsPref = findPreference(getString(R.string.pn_settings_on_your_posts))
            friendsPref = findPreference(getString(R.string.pn_settings_by_friends))
            mentionsPref = findPreference(getString(R.string.pn_settings_mentions))

        }
        // Returning false rejects the change, so the switch keeps its state until onResume reads
        // the real setting.
        enablePref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
            NavigationHandler.create(requireActivity()).openNotificationSettings()
            return@OnPreferenceChangeListener false
        }
    }

    /**
     * Each lookup is null-safe, so an activity without these views leaves them untouched; the
     * toolbar title shows the general header string.
     */
    private fun setupToolbar() {
        requireActivity().findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility =
            View.GONE
        requireActivity().findViewById<View>(R.id.actionbar_layout)?.visibility = View.VISIBLE
        requireActivity().findViewById<ImageView>(R.id.toolbar_image)?.visibility =
            View.GONE
        val toolbarText = requireActivity().findViewById<TextView>(R.id.toolbar_text)
        toolbarText?.visibility = View.VISIBLE
        toolbarText?.setText(R.string.pn_settings_header_general)
    }

    /**
     * Only the six category switches follow the master state; enablePref and optionPref are left
     * as they are.
     */
    private fun setPreferencesEnabled(enabled: Boolean) {
        liveStreamsPref?.isEnabled = enabled
        newMessagesPref?.isEnabled = enabled
        friendRequestsPref?.isEnabled = enabled
        postsPref?.isEnabled = enabled
        friendsPref?.isEnabled = enabled
        mentionsPref?.isEnabled = enabled
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here and registering in onResume limits saves to the time the fragment is
        // resumed.
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        // Only a BaseActionBarActivity can report whether notifications are enabled; under any
        // other activity the switches keep their current state.
        val accountActivity = activity as? BaseActionBarActivity
        accountActivity?.also { baseActivity ->
            val enabled = baseActivity.areNotificationsEnabled()
            // Compared before the assignment, so the toggle is tracked only when the device state
            // differs from what the switch showed, for example after returning from system
            // settings with notifications turned off.
            val changed = enablePref?.isChecked != enabled
            enablePref?.isChecked = enabled
            setPreferencesEnabled(enabled)
            if (changed) postTracker.trackNotificationsToggled(enabled)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setDivider(ColorDrawable(getCustomThemeFromFragment().getColor("post_detail")))
        // The divider height is in pixels.
        setDividerHeight(1)
        view.setBackgroundColor(getCustomThemeFromFragment().getColor("post_background"))

        viewModel.getNotificationBlocks().observe(viewLifecycleOwner) {
            // Destructures the first component of each emitted value; a switch is checked when its
            // kind is not blocked.
            it.also { (enabledSettings) ->
                liveStreamsPref?.isChecked = !enabledSettings.liveStreamStartBlocked
                newMessagesPref?.isChecked = !enabledSettings.newMessageInConversationBlocked
                friendRequestsPref?.isChecked = !enabledSettings.newFriendshipRequestBlocked
                postsPref?.isChecked = !enabledSettings.newCommentInUserPostBlocked
                friendsPref?.isChecked = !enabledSettings.newFriendCommentInUserPostBlocked
                mentionsPref?.isChecked = !enabledSettings.newMentionBlocked
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Every save sends all six flags. For example, turning the mentions switch off writes
        // false under the mentions key, so newMentionBlocked becomes true, while the other five
        // come from their switches. A switch that was not found counts as blocked, and a missing
        // stored value for the changed key counts as not blocked.
        val dto = NotificationBlocksDto()
        // The changed key is read from the preferences, the others from their switches
        dto.liveStreamStartBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_live_streams)) {
                !sharedPreferences.getBoolean(key, true)
            } else {
                !(liveStreamsPref?.isChecked ?: false)
            }

        dto.newMessageInConversationBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_new_messages)) {
                !sharedPreferences.getBoolean(key, true)
            } else {
                !(newMessagesPref?.isChecked ?: false)
            }

        dto.newFriendshipRequestBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_friend_requests)) {
                !sharedPreferences.getBoolean(key, true)
            } else {
                !(friendRequestsPref?.isChecked ?: false)
            }

        dto.newCommentInUserPostBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_on_your_posts)) {
                !sharedPreferences.getBoolean(key, true)
            } else {
                !(postsPref?.isChecked ?: false)
            }

        dto.newFriendCommentInUserPostBlocked =
            if (key == requireActivity().getString(R.string.pn_settings_by_friends)) {
                !sharedPreferences.getBoolean(key, true)
            } else {
                !(friendsPref?.isChecked ?: false)
            }

        dto.newMentionBlocked = if (key == requireActivity().getString(R.string.pn_settings_mentions)) {
            !sharedPreferences.getBoolean(key, true)
        } else {
            !(mentionsPref?.isChecked ?: false)
        }
        viewModel.saveNotificationBlocks(dto)
    }

    /**
     * Concrete subclass with an empty body; everything it does comes from
     * NotificationSettingsBaseFragment.
     */
    class EntryPoint : NotificationSettingsBaseFragment()
}
