/*
 * Describes a screen's chrome as mutable properties with defaults. The companion's factories and
 * the nested subclasses each start from those defaults, change a few, and return a fresh instance
 * every time. Bottom navigation comes from the constructor argument and afterwards changes only
 * through setShowBottomNav. setupMenuButton ties the toolbar's menu button to a PopupMenuFactory
 * using menuId.
 */
package app.ui.share

import android.content.Context
import android.view.View
import android.widget.ImageView
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.odins.R

/**
 * What a screen shows around its content: the toolbar (title, icons, buttons and their colour
 * names of the app theme) and the bottom navigation.
 */
open class ScreenConfig(
    bottomNavVisible: Boolean = true
) {
    /**
     * Defaults to true; the setter is private, so after construction only setShowBottomNav changes
     * it.
     */
    var isBottomNavVisible: Boolean = bottomNavVisible
        private set

    var title: String? = null
    /**
     * The image that TRY_IMAGE_FIRST tries; under the default TEXT_ONLY the title text shows
     * instead.
     */
    var titleImageRes: Int = R.drawable.toolbar_logo
    var titleDisplayMode: ImageDisplayMode = ImageDisplayMode.TEXT_ONLY
    var titleColourId: String = "top_bar_text"
    var iconColourId: String = "top_bar_tint"
    var backgroundColourId: String = "top_bar_background"

    var isActionBarVisible: Boolean = true
    var isToolbarVisible: Boolean = true
    /**
     * These hold View visibility constants: the header, search view and search filters start GONE
     * and the title VISIBLE.
     */
    var headerVisibility: Int = View.GONE
    var titleVisibility: Int = View.VISIBLE
    var searchViewVisibility: Int = View.GONE
    var searchFiltersVisibility: Int = View.GONE

    var leftIconMode: LeftIconMode = LeftIconMode.NONE
    var searchType: ShareContentType = ShareContentType.NONE
    /**
     * No follow button and no key by default; FollowState sets both.
     */
    var followButton: ShareState = ShareState(ShareState.ShareMode.NONE, null)
    var showSettings: Boolean = false
    var showSaveButton: Boolean = false
    var showPostButton: Boolean = false
    var showEditProfile: Boolean = false
    var showNextButton: Boolean = false
    var showApplyButton: Boolean = false
    var showInfo: Boolean = false

    /** The overflow menu opened by the toolbar's menu button, if the screen has one. */
    var menuId: Int? = null

    /**
     * creating, editing and forActivity use this to turn the bottom navigation off after building
     * the base config.
     */
    fun setShowBottomNav(show: Boolean) {
        isBottomNavVisible = show
    }

    /**
     * The menu button shows only when the screen has an overflow menu.
     */
    fun setupMenuButton(homeIcon: ImageView?, popupMenuFactory: PopupMenuFactory?) {
        // Copied into a local so the null check smart-casts it and the click listener keeps the id
        // read now, not a later menuId.
        val menu = menuId
        if (menu == null || popupMenuFactory == null) {
            homeIcon?.visibility = View.GONE
            // Clears any listener left on a reused button, so it no longer opens an earlier
            // screen's menu.
            homeIcon?.setOnClickListener(null)
        } else {
            homeIcon?.visibility = View.VISIBLE
            homeIcon?.setOnClickListener { popupMenuFactory.showMenu(it, menu) }
        }
    }

    companion object {
        /**
         * default and defaults build the same bar: bottom navigation, no title text, no left icon
         * and no buttons.
         */
        fun default(): ScreenConfig = ScreenConfig()
        fun defaults(): ScreenConfig = default()

        /** A bar that shows no title. */
        /** A search screen: the toolbar's search view in place of the title, and a back icon. */
        fun forSearch(): ScreenConfig = ScreenConfig().apply {
            titleVisibility = View.GONE
            searchViewVisibility = View.VISIBLE
            leftIconMode = LeftIconMode.BACK
        }

        /**
         * Keeps the bottom navigation and no left icon; only the title is hidden.
         */
        fun withoutTitle(): ScreenConfig = ScreenConfig().apply { titleVisibility = View.GONE }

        /** The new-conversation screen: a back icon, its title and the Next button. */
        fun from(context: Context): ScreenConfig = forTitle(context.getString(R.string.new_message)).apply {
            showNextButton = true
        }

        /** A screen with a back icon and this title, none when it has none. */
        fun from(title: String?): ScreenConfig = forTitle(title ?: "")

        /** A screen with a back icon and this title. */
        fun forTitle(title: String): ScreenConfig = ScreenConfig().apply {
            this.title = title
            leftIconMode = LeftIconMode.BACK
        }

        /**
         * create(Boolean), withBottomNav, forList and initial all give the default bar, with only
         * the bottom navigation chosen.
         */
        fun create(showBottomNav: Boolean): ScreenConfig = ScreenConfig(showBottomNav)

        fun withBottomNav(showBottomNav: Boolean): ScreenConfig = ScreenConfig(showBottomNav)

        /** A screen with bottom navigation and this title. */
        fun create(title: String?): ScreenConfig = ScreenConfig().apply { this.title = title }

        fun forList(showBottomNav: Boolean): ScreenConfig = ScreenConfig(showBottomNav)

        /** A full-screen page (the immersive wall): no action bar, toolbar or bottom navigation. */
        fun immersive(): ScreenConfig = ScreenConfig(false).apply {
            isActionBarVisible = false
            isToolbarVisible = false
        }

        /** The menu tab: bottom navigation, no back icon. */
        fun forMenu(): ScreenConfig = ScreenConfig()

        /** A screen with bottom navigation and, when asked, a back icon. */
        fun create(context: Context, showBackButton: Boolean): ScreenConfig = ScreenConfig().apply {
            leftIconMode = if (showBackButton) LeftIconMode.BACK else LeftIconMode.NONE
        }

        /** A screen of its own, opened from another: bottom navigation and a back icon. */
        fun fromContext(context: Context): ScreenConfig = create(context, true)

        /** The groups dashboard (the home tab): bottom navigation and the app logo as title. */
        fun groupsToolbar(): ScreenConfig = ScreenConfig().apply {
            titleDisplayMode = ImageDisplayMode.TRY_IMAGE_FIRST
        }

        /** A wall's bar before its group is known. */
        fun initial(showBottomNav: Boolean): ScreenConfig = ScreenConfig(showBottomNav)

        /** A screen with the title and a close icon (or a back icon). */
        fun create(title: String, showCloseButton: Boolean): ScreenConfig = withTitle(title).apply {
            if (showCloseButton) leftIconMode = LeftIconMode.CLOSE
        }

        /**
         * The same bar as forTitle: this title and a back icon, with the bottom navigation kept.
         */
        fun withTitle(title: String): ScreenConfig = ScreenConfig().apply {
            this.title = title
            leftIconMode = LeftIconMode.BACK
        }

        /** The post editor creating a post: a back icon, the title and the post button, no bottom navigation. */
        fun creating(title: String): ScreenConfig = withTitle(title).apply {
            // setShowBottomNav is needed here because the property's setter is private.
            setShowBottomNav(false)
            showPostButton = true
        }

        /** The post editor editing a post: a back icon, the title and the save button, no bottom navigation. */
        fun editing(title: String): ScreenConfig = withTitle(title).apply {
            setShowBottomNav(false)
            showSaveButton = true
        }

        /** A screen of its own over the activity (the settings): a back icon, no bottom navigation. */
        fun forActivity(context: Context): ScreenConfig = create(context, true).apply { setShowBottomNav(false) }

        /** The sign-in screens show no toolbar. */
        val loginScreen: ScreenConfig
            get() = ScreenConfig(false).apply { isToolbarVisible = false }

        /**
         * Like loginScreen, a getter, so every read builds a fresh mutable config that no other
         * caller shares.
         */
        val signUpScreen: ScreenConfig
            get() = ScreenConfig(false).apply { isToolbarVisible = false }
    }

    /**
     * A hashtag wall's bar: the tag as title, a back icon and the follow button for the tag
     * (FOLLOW until the followed tags are known; forcedShareMode once they are, NONE on failure).
     */
    /**
     * The members directory: bottom navigation, a back icon, the title and the search filters
     * button.
     */
    class Default(context: Context) : ScreenConfig() {
        /**
         * Runs after ScreenConfig's property initialisers, so these assignments replace the
         * defaults.
         */
        init {
            title = context.getString(R.string.members_header)
            leftIconMode = LeftIconMode.BACK
            searchFiltersVisibility = View.VISIBLE
        }
    }

    /**
     * The members filters (FiltersActivity): no bottom navigation, a back icon, the title and the
     * apply button.
     */
    class ForActivity(context: Context) : ScreenConfig(false) {
        /**
         * ScreenConfig(false) turns the bottom navigation off for this screen.
         */
        init {
            title = context.getString(R.string.filters_button_text)
            leftIconMode = LeftIconMode.BACK
            showApplyButton = true
        }
    }

    /**
     * groupKey is both the title and the follow button's key; FollowState("music") shows mode
     * FOLLOW, while FollowState("music", ShareState.ShareMode.NONE) gives mode NONE.
     */
    class FollowState(groupKey: String, forcedShareMode: ShareState.ShareMode? = null) : ScreenConfig() {
        init {
            title = groupKey
            leftIconMode = LeftIconMode.BACK
            followButton = ShareState(forcedShareMode ?: ShareState.ShareMode.FOLLOW, groupKey)
        }
    }

    /**
     * A group wall's bar: the group's title and left icon; allowDisposal shows the group info
     * button, canModerate the settings button.
     */
    class GroupState(groupTitle: String?, allowDisposal: Boolean, canModerate: Boolean, leftIconMode: LeftIconMode) : ScreenConfig() {
        init {
            title = groupTitle
            // this. is needed because the constructor parameter of the same name shadows the
            // property.
            this.leftIconMode = leftIconMode
            showInfo = allowDisposal
            showSettings = canModerate
        }
    }

    /** A wall titled by its owner's name (a member's profile). */
    class GroupTitleState(groupTitle: String) : ScreenConfig() {
        /**
         * Keeps the remaining defaults: bottom navigation and no left icon.
         */
        init {
            title = groupTitle
        }
    }

    /**
     * A profile wall's bar: the info and edit-profile buttons show while the profile has custom
     * fields to show and edit; the settings button opens the account settings.
     */
    class NoticeState(ctx: Context, isActive: Boolean) : ScreenConfig() {
        init {
            showInfo = isActive
            showEditProfile = isActive
            // The settings button shows whatever isActive is; only info and edit profile follow
            // it.
            showSettings = true
        }
    }
}
