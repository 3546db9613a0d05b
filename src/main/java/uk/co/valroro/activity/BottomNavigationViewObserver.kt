/*
 * Drives a bottom navigation bar in which each menu item owns a NavHostFragment in one shared
 * container, and switches tabs by showing one host and hiding the rest. create() builds the
 * observer, resolves the activity-scoped BottomNavigationViewModel and registers it on the
 * activity lifecycle. ON_CREATE then runs setupNavigation, and ON_RESUME reloads the activities
 * count. Setup themes the bar, binds two badges to the badge view model's counts, finds or creates
 * the tab hosts, installs the select and reselect listeners, and observes the saved selection to
 * restore the tab. The selected item id lives in a SavedStateHandle, so it outlives activity
 * recreation.
 */
package uk.co.valroro.activity

import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.badge.BadgeViewModel
import app.fragment.Configurable
import app.ui.attrs.getCustomThemeFromActivity
import badges.BadgeFactory
import theme.CustomTheme
import app.emailconfirmation.showIfUnconfirmed
import events2.EventBus
import events2.MainScreenSelectedEvent as OnBottomNavigationReselected
import mention.dpToPx
import navhelper.popToRoot
import ui.theme.ThemeColor
import uk.co.valroro.odins.R
import kotlin.math.roundToInt

class BottomNavigationViewObserver(
    private val fragmentManager: FragmentManager,
    private val bottomNavigationView: BottomNavigationView,
    private val bottomNavigationViewModel: BottomNavigationViewModel,
    private val badgeViewModel: BadgeViewModel,
    private val currentTheme: CustomTheme
) : LifecycleEventObserver {

    companion object {
        /**
         * Start destination of each tab's graph, keyed by menu item. createNavHostFragment reads
         * it, and items missing here keep the graph's own start.
         */
        val menuToNavigationIds = mapOf(
            R.id.home to R.id.navigation_home,
            R.id.messages to R.id.navigation_messages,
            R.id.profile to R.id.navigation_profile,
            R.id.notifications to R.id.navigation_notifications,
            R.id.menu to R.id.navigation_menu
        )

        /**
         * Resolves the view model from the activity's store, so it survives configuration changes.
         * An observer added to a lifecycle already past CREATED still receives the missed events
         * in order, so setupNavigation still runs.
         */
        fun create(
            fragmentActivity: FragmentActivity,
            badgeViewModel: BadgeViewModel
        ): BottomNavigationViewObserver {
            val bottomNavigationView = fragmentActivity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
            val lazyBottomNavigationViewModel =
                ViewModelLazy(
                    BottomNavigationViewModel::class,
                    { fragmentActivity.viewModelStore },
                    { fragmentActivity.defaultViewModelProviderFactory }
                )
            val currentTheme = fragmentActivity.getCustomThemeFromActivity()
            return BottomNavigationViewObserver(
                fragmentActivity.supportFragmentManager,
                bottomNavigationView,
                lazyBottomNavigationViewModel.value,
                badgeViewModel,
                currentTheme
            ).apply {
                fragmentActivity.lifecycle.addObserver(this)
            }
        }
    }
    /**
     * Controller of the tab last chosen through onMenuItemSelected. It stays null until then,
     * which makes canNavigateBack return false.
     */
    private var navController: NavController? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            setupNavigation(source)
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            refreshBadges()
        }
    }

    /**
     * Null means no selection is stored, so only badges are updated as if home were selected.
     * Otherwise setting selectedItemId goes through the bar's listeners.
     */
    private fun onSelectedMenuChanged(selectedMenu: Int?) {
        if (selectedMenu == null) {
            updateBadgeVisibility(R.id.home)
        } else {
            bottomNavigationView.selectedItemId = selectedMenu
        }
    }

    private fun onMenuItemReselected(bottomNavigationMap: Map<Int, NavHostFragment>, menuItem: MenuItem) {
        // After onSaveInstanceState, fragment transactions cannot be committed, so the tap is
        // ignored.
        if (fragmentManager.isStateSaved) return
        val selectedFragment = bottomNavigationMap[menuItem.itemId] ?: return
        selectedFragment.navController.popToRoot()
        EventBus.post(OnBottomNavigationReselected)
    }

    /**
     * Returning false tells the bar not to mark the item as selected. This happens when state is
     * saved, when the messages check fails, or when no host exists for the id.
     */
    private fun onMenuItemSelected(bottomNavigationMap: Map<Int, NavHostFragment>, menuItem: MenuItem): Boolean {
        if (fragmentManager.isStateSaved) return false

        val itemId = menuItem.itemId
        // Runs before the checks below, so even a rejected tap refreshes badge visibility for that
        // item.
        updateBadgeVisibility(itemId)

        if (itemId == R.id.messages && !showIfUnconfirmed(bottomNavigationView.context, fragmentManager)) {
            return false
        }

        val tab = bottomNavigationMap[itemId] ?: return false

        switchToTab(bottomNavigationMap, tab, itemId)
        navController = tab.navController
        bottomNavigationViewModel.setSelectedMenu(itemId)
        return true
    }

    /**
     * Hides the chosen item's badge and shows every other badge whose number is positive. For
     * example, choosing messages with 3 unread messages and 2 notifications hides the messages
     * badge and keeps the notifications badge showing 2.
     */
    private fun updateBadgeVisibility(selectedItemId: Int) {
        for (index in 0 until bottomNavigationView.menu.size()) {
            val menu = bottomNavigationView.menu.getItem(index)
            val badge = bottomNavigationView.getBadge(menu.itemId)
            if (badge != null) {
                badge.isVisible = menu.itemId != selectedItemId && badge.number > 0
            }
        }
    }

    /**
     * A count of zero or less hides the badge, whatever number it holds.
     */
    private fun setBadgeCount(badge: BadgeDrawable, count: Int) {
        badge.number = count
        badge.isVisible = count > 0
    }

    /**
     * Icons are assigned by position, so the menu must list home, messages, profile, notifications
     * and menu in that order with at least five items.
     */
    private fun configureAppearance() {
        val iconSize = bottomNavigationView.context.dpToPx(24).roundToInt()
        bottomNavigationView.itemIconSize = iconSize
        // A null tint keeps the theme drawables' own colours instead of recolouring them.
        bottomNavigationView.itemIconTintList = null
        val backgroundColor = currentTheme["top_bar_background"]
        bottomNavigationView.setBackgroundColor(backgroundColor)

        with(bottomNavigationView.menu) {
            getItem(0).icon = currentTheme.asDrawable("home_button")
            getItem(1).icon = currentTheme.asDrawable("messages_button")
            getItem(2).icon = currentTheme.asDrawable("profile_button")
            getItem(3).icon = currentTheme.asDrawable("notifications_button")
            getItem(4).icon = currentTheme.asDrawable("menu_button")

            // The messages item is hidden entirely when messaging is disabled.
            getItem(1).isVisible = badgeViewModel.isMessagingEnabled()
        }
    }

    /**
     * Shows the chosen host and makes it the primary navigation fragment, so its child stack gets
     * system back. Every other visible host is hidden, and the switch is pushed on the back stack
     * under the tab's tag so back reverses it.
     */
    private fun switchToTab(bottomNavigationMap: Map<Int, NavHostFragment>, selectedTab: NavHostFragment, id: Int) {
        val bottomNavigationTabs = bottomNavigationMap.values.toMutableList().apply {
            remove(selectedTab)
        }
        fragmentManager.beginTransaction()
            .show(selectedTab)
            .setPrimaryNavigationFragment(selectedTab)
            .apply {
                bottomNavigationTabs.forEach {
                    if (!it.isHidden) hide(it)
                }
            }
            .addToBackStack(id.tabTag)
            .setCustomAnimations(
                R.anim.nav_default_enter_anim,
                R.anim.nav_default_exit_anim,
                R.anim.nav_default_pop_enter_anim,
                R.anim.nav_default_pop_exit_anim
            )
            .setReorderingAllowed(true)
            .commit()
    }

    /**
     * Fragment tag and back stack name for a menu id; for example, id 42 gives
     * "bottomNavigation#42".
     */
    private val Int.tabTag: String
        get() = "bottomNavigation#$this"

    /**
     * Pops the current tab's own stack. It is false when no tab was chosen yet or when that stack
     * has nothing to pop.
     */
    fun canNavigateBack(): Boolean {
        return navController?.popBackStack() ?: false
    }

    /**
     * The count reaches the messages badge through the messagingBubbleCount observer set up in
     * setupNavigation.
     */
    fun updateBadgeCount(count: Int) {
        badgeViewModel.postMessagingBubbleCount(count)
    }

    private fun refreshBadges() {
        badgeViewModel.loadActivitiesCount()
    }

    /**
     * Finds a host the fragment manager restored after recreation, so tabs keep their stacks
     * instead of being duplicated.
     */
    private fun findExistingHostFragment(item: MenuItem): NavHostFragment? {
        return fragmentManager.findFragmentByTag(item.itemId.tabTag) as? NavHostFragment
    }

    /**
     * commitNow makes the fragment attached at once, so its navController is ready for the graph
     * below.
     */
    private fun createNavHostFragment(item: MenuItem): NavHostFragment {
        val navHostFragment = NavHostFragment.create(R.navigation.app_graph)

        // Each tab gets its own host fragment in the shared container, hidden until selected
        fragmentManager.beginTransaction()
            .add(
                R.id.nav_host_fragment,
                navHostFragment,
                item.itemId.tabTag
            )
            .hide(navHostFragment)
            .commitNow()

        val navInflater = navHostFragment.navController.navInflater
        val currentGraph = navInflater.inflate(R.navigation.app_graph).apply {
            // Items absent from menuToNavigationIds keep the graph's default start destination.
            menuToNavigationIds[item.itemId]?.let { setStartDestination(it) }
        }

        navHostFragment.navController.graph = currentGraph

        if (currentGraph.startDestination == R.id.navigation_menu) {
            currentGraph.setStartDestination(R.id.navigation_menu)
            navHostFragment.navController.graph = currentGraph
        } else if (currentGraph.startDestination == R.id.navigation_home) {
            // The home tab's start destination and arguments come from badgeViewModel, replacing
            // the value taken from the map.
            val (destination, args) = badgeViewModel.homeNavigation()
            currentGraph.setStartDestination(destination)
            navHostFragment.navController.setGraph(currentGraph, args)
        }

        return navHostFragment
    }

    /**
     * Creates one host per menu item, reusing tagged ones. Only when no selection was saved does
     * it switch to the bar's current item, so a first launch shows a tab; a saved selection is
     * restored by the observer in setupNavigation instead.
     */
    private fun buildTabFragments(): MutableMap<Int, NavHostFragment> {
        return mutableMapOf<Int, NavHostFragment>().apply {
            for (index in 0 until bottomNavigationView.menu.size()) {
                val menuItem = bottomNavigationView.menu.getItem(index)
                val id = menuItem.itemId
                val fragment = findExistingHostFragment(menuItem) ?: createNavHostFragment(menuItem)
                put(id, fragment)
            }

            if (!bottomNavigationViewModel.hasSavedSelection()) {
                val currentTab = this[bottomNavigationView.selectedItemId]
                if (currentTab != null) {
                    switchToTab(this, currentTab, bottomNavigationView.selectedItemId)
                }
            }
        }
    }

    /**
     * Listeners are installed only after every host exists, so a tap never finds an empty map.
     */
    private fun setupNavigation(source: LifecycleOwner) {
        configureAppearance()

        // Despite its name, createMessagesBadge builds the badge for whichever item id it is
        // given.
        val messagesBadge = createMessagesBadge(R.id.messages)
        badgeViewModel.messagingBubbleCount.observe(source) {
            setBadgeCount(messagesBadge, it)
        }

        val notificationsBadge = createMessagesBadge(R.id.notifications)
        badgeViewModel.activitiesCount.observe(source) {
            setBadgeCount(notificationsBadge, it)
        }

        val bottomNavigationMap = buildTabFragments()
        setSelectListener(bottomNavigationMap)
        setReselectListener(bottomNavigationMap)
        // A tab chosen shows its screen's own bars, not those the screen shown before had set.
        fragmentManager.addOnBackStackChangedListener {
            (fragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment
                ?.takeIf { it.view != null } as? Configurable)?.configureToolbar()
        }

        // When the stored id equals the bar's current item, setting selectedItemId would count as
        // a reselect, so the tab is shown by calling onMenuItemSelected directly. For example,
        // after recreation with profile stored while the bar shows profile, the tab is shown
        // directly; any other stored id goes through onSelectedMenuChanged.
        bottomNavigationViewModel.getSelectedMenuLiveData().observe(source) {
            val restoredItem = it?.takeIf { id -> id == bottomNavigationView.selectedItemId }
                ?.let { id -> bottomNavigationView.menu.findItem(id) }
            if (restoredItem != null) {
                onMenuItemSelected(bottomNavigationMap, restoredItem)
            } else {
                onSelectedMenuChanged(it)
            }
        }
    }

    /**
     * Starts hidden and is coloured from the top-bar theme colours; setBadgeCount later shows it
     * for positive counts.
     */
    private fun createMessagesBadge(itemId: Int): BadgeDrawable {
        return BadgeFactory.create(bottomNavigationView, itemId, R.xml.badge).apply {
            backgroundColor = ThemeColor.TOP_BAR_BACKGROUND.colorInt(bottomNavigationView.context)
            badgeTextColor = ThemeColor.TOP_BAR_TINT.colorInt(bottomNavigationView.context)
            isVisible = false
        }
    }

    private fun setReselectListener(bottomNavigationMap: Map<Int, NavHostFragment>) {
        // A reselect pops that tab to its root and posts the main-screen event.
        bottomNavigationView.setOnNavigationItemReselectedListener { onMenuItemReselected(bottomNavigationMap, it) }
    }

    private fun setSelectListener(bottomBottomNavigationMap: Map<Int, NavHostFragment>) {
        bottomNavigationView.setOnNavigationItemSelectedListener { onMenuItemSelected(bottomBottomNavigationMap, it) }
    }

    /**
     * Keeps the selected menu id in a SavedStateHandle under SELECTED_MENU.
     */
    class BottomNavigationViewModel(
        private val savedState: SavedStateHandle
    ) : ViewModel() {

        companion object {
            private const val SELECTED_MENU_ID_KEY = "SELECTED_MENU"
        }

        /**
         * Backed by the saved state, so each value written is also saved and restored with it.
         */
        private val _selectedMenuLiveData: MutableLiveData<Int> = savedState.getLiveData(SELECTED_MENU_ID_KEY)
        private var selectedMenuLiveData: LiveData<Int> = _selectedMenuLiveData

        fun setSelectedMenu(selectedMenuId: Int) {
            // Writes only on change. This keeps a repeated selection from re-notifying the
            // observer in setupNavigation, which itself calls onMenuItemSelected.
            if (_selectedMenuLiveData.value == null || _selectedMenuLiveData.value != selectedMenuId)
                _selectedMenuLiveData.value = selectedMenuId
        }

        fun getSelectedMenuLiveData(): LiveData<Int> {
            return selectedMenuLiveData
        }

        /**
         * True once any selection has been written or restored under the key.
         */
        fun hasSavedSelection(): Boolean {
            return savedState.contains(SELECTED_MENU_ID_KEY)
        }
    }
}
