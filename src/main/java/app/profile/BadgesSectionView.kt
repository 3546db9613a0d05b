/*
 * Shows a user's badges in a flow layout that can show either two lines or all of them, with an
 * arrow that switches between the two. bind first detaches any earlier view model, then observes
 * the view model's badge list and the layout's hasMoreLines flag. Each new list is stored and
 * every badge view is rebuilt from it. The arrow is hidden when hasMoreLines reports false, and
 * tapping a badge is passed to the current view model.
 */
package app.profile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.glide.loadImage
import app.lifecycle.ViewModelView
import app.ui.attrs.getCustomThemeFromContext
import app.ui3.setGone
import clicks.bind as onClick
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.view.flowLayout.MaxLinesFlowLayout

class BadgesSectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewModelView<BadgesViewModel> {
    /**
     * Null until bind and again after unsubscribe; badge taps made while it is null do nothing.
     */
    override var vm: BadgesViewModel? = null
    /**
     * Keyed by view id, so renders and clicks skip repeated findViewById calls.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Holds the last list received, so toggling the arrow can redraw without new data.
     */
    private var badges: List<BadgeData> = ArrayList()

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.widget_badges_section, this, true)

        // A max of -1 means all lines are shown; the arrow toggles between that and two lines
        findViewCached<DImageView>(ViewIds.arrowDown).onClick {
            val badgeLayout = findViewCached<MaxLinesFlowLayout>(ViewIds.badgesLayout)

            if (badgeLayout.maxLines == -1) {
                badgeLayout.maxLines = 2
                findViewCached<DImageView>(ViewIds.arrowDown).rotation = 0f
                renderBadges()
            } else {
                badgeLayout.maxLines = -1
                findViewCached<DImageView>(ViewIds.arrowDown).rotation = 180f
                renderBadges()
            }
        }

        // Starts collapsed at two lines, which matches the arrow's starting rotation of 0 degrees.
        findViewCached<MaxLinesFlowLayout>(ViewIds.badgesLayout).maxLines = 2
    }

    override fun bind(owner: LifecycleOwner, vm: BadgesViewModel) {
        // Detaching first keeps a previously bound view model's LiveData from still pushing badges
        // into this view.
        unsubscribe()

        this.vm = vm

        vm.badgesLiveData.observe(owner, badgesObserver)

        findViewCached<MaxLinesFlowLayout>(ViewIds.badgesLayout).hasMoreLines.observe(
            owner,
            hasMoreLinesObserver
        )
    }

    override fun unsubscribe() {
        vm?.badgesLiveData?.removeObserver(badgesObserver)

        vm = null
    }

    /**
     * Kept in a field so unsubscribe can remove this exact observer instance.
     */
    private val badgesObserver = Observer<List<BadgeData>> {
        badges = it

        renderBadges()
    }

    private val hasMoreLinesObserver = Observer<Boolean> {
        findViewCached<DImageView>(ViewIds.arrowDown).setGone(!it)
    }

    /**
     * The icon is hidden when its URL is null or blank, and the name when it is blank; for
     * example, a badge with a blank name and an icon shows only the icon.
     */
    private fun createBadgeView(badge: BadgeData): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_profile_badge, null)
        view.findViewById<DTextView>(ViewIds.badge).text = badge.name
        val badgeIcon = view.findViewById<DImageView>(ViewIds.badgeIcon)
        val iconUrl = badge.iconUrl
        badgeIcon.setGone(iconUrl.isNullOrBlank())
        view.findViewById<DTextView>(ViewIds.badge).setGone(badge.name.isBlank())

        if (iconUrl != null) {
            loadImage(
                iconUrl, context, context.getCustomThemeFromContext().getColor("post_background"), view.findViewById(
                    ViewIds.badgeIcon
                )
            )
        }

        view.onClick { vm?.onBadgeClicked(badge) }
        return view
    }

    /**
     * All children are cleared before re-adding, so the layout holds exactly one view per badge in
     * list order.
     */
    private fun renderBadges() {
        findViewCached<MaxLinesFlowLayout>(ViewIds.badgesLayout).removeAllViews()

        for (badge in badges) {
            findViewCached<MaxLinesFlowLayout>(ViewIds.badgesLayout).addView(createBadgeView(badge))
        }
    }

    /**
     * Ids whose lookup returns null are not cached, so they are looked up again on the next call;
     * the cast to T is unchecked.
     */
    private fun <T : View> findViewCached(@IdRes id: Int): T {
        var view = viewCache.get(id)

        if (view == null) {
            view = findViewById<T>(id)
            if (view != null) {
                viewCache.put(id, view)
            }
        }

        return view as T
    }
}
