/*
 * Builds the menu screen: it inflates the menu layout, sets a background, wires an invite button
 * and fills a list of sections that a lazily created MenuViewModel supplies. A tap on the invite
 * button or on a section is first reported to the view model, then acted on. Section taps are
 * routed by section type to a navigation-controller destination, a NavigationHandler call or the
 * deep link executor. onCreateView inflates the layout, onViewCreated wires the views against it,
 * and every onResume starts notification observation and reports that the invite menu was opened.
 * View model errors are shown as long toasts.
 */
package uk.co.valroro.fragment

import app.ui2.NavigationAdapter
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.attrs.getCustomThemeFromFragment
import app.ui.attrs.withAlpha
import dagger.hilt.android.AndroidEntryPoint
import app.emailconfirmation.showIfUnconfirmedForFragment
import app.fragment.BaseFragment
import app.fragment.MenuViewModel
import app.media.NavigationHandler
import javax.inject.Inject
import javax.inject.Provider
import navigation.navigateSafely as navigateTo
import app.ui.share.ScreenConfig
import ui.theme.ThemeColor
import mention.dpToPx
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.deeplink.startDeepLink
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.odins.R
import app.ui.LambdaViewModelFactory

abstract class MenuFragment : BaseFragment() {

    /**
     * The lazy viewModel reads this provider the first time it is accessed, so injection has to
     * finish before onViewCreated or onResume touch the view model.
     */
    @Inject lateinit var viewModelProvider: Provider<MenuViewModel>
    @Inject lateinit var deepLinkExecutor: DeepLinkExecutor
    @Inject lateinit var appRepository: AppRepository
    /**
     * ViewModelProvider is scoped to this fragment, so the factory's lambda runs only when the
     * fragment's store holds no MenuViewModel yet; later accesses get the stored instance back.
     */
    private val viewModel: MenuViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get)).get(MenuViewModel::class.java)
    }

    override fun getScreenConfig(): ScreenConfig = ScreenConfig.forMenu()
    override fun isHomeEnabled() = false

    /**
     * inSampleSize comes from an integer resource; with a value of 2, the bitmap is decoded at
     * half its width and half its height, which is a quarter of the pixels.
     */
    private fun loadBackground(view: ImageView, @DrawableRes drawableRes: Int) {
        val options = BitmapFactory.Options()
        val resources = view.resources
        options.inSampleSize = resources.getInteger(R.integer.backgrounds_sample_size)
        view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableRes, options))
    }

    /**
     * When the menu background resolves to a plain ColorDrawable, the theme's "post_background"
     * drawable is shown instead; any other drawable is decoded as a downsampled bitmap.
     * requireView() throws if no view exists, so this must run from onViewCreated or later.
     */
    private fun setupBackground(view: View) {
        val backgroundImageView = view.findViewById<ImageView>(R.id.nav_drawer_background)
        val drawable = ContextCompat.getDrawable(requireView().context, R.drawable.ref_menu_activity_background)
        when (drawable) {
            is ColorDrawable -> backgroundImageView.setImageDrawable(getCustomThemeFromFragment(this).getDrawable("post_background"))
            else -> loadBackground(backgroundImageView, R.drawable.ref_menu_activity_background)
        }
    }

    /**
     * The button is shown only while the app features flag allows the invite link in the more
     * menu, but its click listener is attached either way.
     */
    private fun setupInviteButton(view: View, navigationHandler: NavigationHandler) {
        val inviteButtonViewGroup = view.findViewById<ViewGroup>(R.id.invite_button)
        inviteButtonViewGroup.setOnClickListener {
            viewModel.onInviteClicked()
            navigationHandler.openInviteFriends()
        }
        inviteButtonViewGroup.isVisible = appRepository.appFeatures().invitationLinkMoreMenuEnabled()
    }

    /**
     * Dividers use the POST_DETAIL colour at 15% alpha, inset 16 dp on the left and right, and
     * nothing on the top or bottom. The list follows the sections LiveData for the lifetime of the
     * view, and each emission goes to submitList.
     */
    private fun setupNavList(view: View, navigationHandler: NavigationHandler) {
        val navList = view.findViewById<RecyclerView>(R.id.nav_listview)
        val navigationAdapter = NavigationAdapter { item ->
            viewModel.onSectionClicked(item)
            navigateToSection(navigationHandler, item)
        }
        navList.layoutManager = LinearLayoutManager(navList.context)
        val dividerItemDecoration = DividerItemDecoration(navList.context, DividerItemDecoration.VERTICAL)
        val dividerColor = ThemeColor.POST_DETAIL.colorInt(navList.context).withAlpha(0.15F)
        val dividerDrawable = ColorDrawable(dividerColor)
        val dividerInsetLeft = navList.dpToPx(16).toInt()
        val dividerInsetRight = navList.dpToPx(16).toInt()
        dividerItemDecoration.setDrawable(InsetDrawable(dividerDrawable, dividerInsetLeft, 0, dividerInsetRight, 0))
        navList.addItemDecoration(dividerItemDecoration)
        navList.adapter = navigationAdapter
        viewModel.sections.observe(viewLifecycleOwner, navigationAdapter::submitList)
    }

    /**
     * Each section type maps to exactly one action, and any type not listed falls through to the
     * else branch and does nothing.
     */
    private fun navigateToSection(
        navigationHandler: NavigationHandler,
        dto: SectionDto
    ) {
        when (dto.type) {
            SectionDto.SectionType.home -> {
                findNavController().navigateTo(R.id.action_to_groupsFragment)
            }
            SectionDto.SectionType.wall,
            SectionDto.SectionType.fanwall -> {
                navigationHandler.openWall(dto.wallId)
            }
            SectionDto.SectionType.onefeed -> {
                // No group is loaded here: the group wall opens for a Group built on the spot as
                // public, with the user as a member and the onefeed flag set, and it shows a back
                // icon.
                val bundle = WallFragmentV2.createGroupWallArgs(
                    Group(membershipType = MembershipType.PUBLIC, membershipStatus = UserMembership.MEMBER, onefeed = true),
                    LeftIconMode.BACK
                )

                findNavController().navigateTo(R.id.action_to_group, bundle)
            }
            SectionDto.SectionType.immersive_wall -> {
                navigationHandler.openImmersiveWallPager(dto.wallId)
            }
            SectionDto.SectionType.live -> {
                findNavController().navigateTo(R.id.action_to_viewLiveStreamFragment)
            }
            SectionDto.SectionType.events -> {
                findNavController().navigateTo(R.id.action_to_events)
            }
            SectionDto.SectionType.music -> {
                navigationHandler.startMusicPagerActivity()
            }
            SectionDto.SectionType.friends -> {
                // Navigation to messages happens only when this check returns true; otherwise the
                // tap has no further effect here.
                if (showIfUnconfirmedForFragment()) {
                    findNavController().navigateTo(R.id.navigation_messages)
                }
            }
            SectionDto.SectionType.archive -> {
                // A missing folderId is passed on as -1L.
                navigationHandler.openArchiveFolder(
                    dto.archiveFolderId,
                    dto.folderId ?: -1L,
                    false,
                    true
                )
            }
            SectionDto.SectionType.merchandise -> {
                // The repository store URL wins when it is non-null and non-empty. If it is "",
                // the section's url is used instead, and if that is null an empty string is
                // passed.
                val storeLinkOverride = appRepository.storeUrl()?.takeIf { it.isNotEmpty() } ?: dto.url.orEmpty()

                navigationHandler.openWebPage(
                    storeLinkOverride,
                    true,
                    false,
                    false,
                    false,
                    true,
                    ""
                )
            }
            SectionDto.SectionType.support -> {
                // The page address is the faqs_remote_url string formatted with the
                // disciple_server string.
                val email = getString(R.string.faqs_remote_url, getString(R.string.disciple_server))
                navigationHandler.openWebPage(
                    email,
                    false,
                    false,
                    false,
                    true,
                    true,
                    ""
                )
            }
            SectionDto.SectionType.web -> {
                navigationHandler.openWebPage(
                    dto.url.orEmpty(),
                    false,
                    false,
                    false,
                    false,
                    true,
                    ""
                )
            }
            SectionDto.SectionType.deeplink -> {
                // A section with a null link is ignored.
                dto.link?.let { startDeepLink(deepLinkExecutor).invoke(it) }
            }
            else -> Unit
        }
    }

    override fun onResume() {
        super.onResume()
        // Both calls run on every resume, not only the first one, so returning to the menu repeats
        // them.
        viewModel.observeNotifications()
        viewModel.onInviteMenuOpened()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A single NavigationHandler, taken from the host activity, is shared by the invite button
        // and the section list.
        val navigationHandler = NavigationHandler.from(requireActivity())
        setupBackground(view)
        setupInviteButton(view, navigationHandler)
        setupNavList(view, navigationHandler)
        viewModel.errors.observe(viewLifecycleOwner) {
            // Only the error's localizedMessage is shown, and the observer is tied to the view
            // lifecycle.
            Toast.makeText(context, it.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    @AndroidEntryPoint class EntryPoint : MenuFragmentBase()
}
