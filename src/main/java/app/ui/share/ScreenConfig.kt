package app.ui.share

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
    var isBottomNavVisible: Boolean = bottomNavVisible
        private set

    var title: String? = null
    var titleImageRes: Int = R.drawable.toolbar_logo
    var titleDisplayMode: ImageDisplayMode = ImageDisplayMode.TEXT_ONLY
    var titleColourId: String = "top_bar_text"
    var iconColourId: String = "top_bar_tint"
    var backgroundColourId: String = "top_bar_background"

    var isActionBarVisible: Boolean = true
    var isToolbarVisible: Boolean = true
    var headerVisibility: Int = View.GONE
    var titleVisibility: Int = View.VISIBLE
    var searchViewVisibility: Int = View.GONE
    var searchFiltersVisibility: Int = View.GONE

    var leftIconMode: LeftIconMode = LeftIconMode.NONE
    var searchType: ShareContentType = ShareContentType.NONE
    var followButton: ShareState = ShareState(ShareState.ShareMode.NONE, null)
    var showSettings: Boolean = false
    var showSaveButton: Boolean = false
    var showEditProfile: Boolean = false
    var showNextButton: Boolean = false
    var showApplyButton: Boolean = false
    var showInfo: Boolean = false

    /** The overflow menu opened by the toolbar's menu button, if the screen has one. */
    var menuId: Int? = null

    fun setShowBottomNav(show: Boolean) {
        isBottomNavVisible = show
    }

    /**
     * The menu button shows only when the screen has an overflow menu.
     */
    fun setupMenuButton(homeIcon: ImageView?, popupMenuFactory: PopupMenuFactory?) {
        val menu = menuId
        if (menu == null || popupMenuFactory == null) {
            homeIcon?.visibility = View.GONE
            homeIcon?.setOnClickListener(null)
        } else {
            homeIcon?.visibility = View.VISIBLE
            homeIcon?.setOnClickListener { popupMenuFactory.showMenu(it, menu) }
        }
    }

    companion object {
        fun default(): ScreenConfig = ScreenConfig()

        fun create(showBottomNav: Boolean): ScreenConfig = ScreenConfig(showBottomNav)

        fun withBottomNav(showBottomNav: Boolean): ScreenConfig = ScreenConfig(showBottomNav)

        fun forList(showBottomNav: Boolean): ScreenConfig = ScreenConfig(showBottomNav)

        fun withTitle(title: String): ScreenConfig = ScreenConfig().apply {
            this.title = title
            leftIconMode = LeftIconMode.BACK
        }

        /** The sign-in screens show no toolbar. */
        val loginScreen: ScreenConfig
            get() = ScreenConfig(false).apply { isToolbarVisible = false }

        val signUpScreen: ScreenConfig
            get() = ScreenConfig(false).apply { isToolbarVisible = false }
    }
}
