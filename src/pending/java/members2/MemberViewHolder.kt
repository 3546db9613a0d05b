/*
 * Binds one members-list cell, either a friend or a see-all tile, reusing the same inflated views
 * for both. A friend gets a fresh AvatarWidgetViewModel whose click goes to
 * MembersClickListener.onAvatarWidgetClicked. A see-all tile gets one whose click goes to
 * onSeeAllClicked with the item's label and type. Because holders are recycled, each branch resets
 * the see-all icon and members container visibility that the other branch changes.
 */
package members2

import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader
import app.resource.ViewIds
import app.ui.attrs.getCustomThemeFromContext
import app.ui.text.applyTextColor
import avatar.AvatarWidgetListener
import avatar.AvatarWidgetViewModel
import mention.dpToPx
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.layout.DLinearLayout
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.widgets.avatar.AvatarWidget

class MemberViewHolder(val view: View, private val lifecycleOwner: LifecycleOwner?, val clickListener: MembersClickListener) : RecyclerView.ViewHolder(view) {

	/**
	 * Starts from the theme's wall_detail colour, read once when the holder is built.
	 */
	private var textColor: Int = view
		.context
		.getCustomThemeFromContext()
		.getColor("wall_detail")

    /**
     * 72 dp converted to pixels; the same value is passed as both arguments when picking an avatar
     * image.
     */
    private val avatarSize: Float = dpToPx(view, 72)
    private val avatarDimension: Float = avatarSize

	fun bind(item: MembersListItem) {
		when (item) {
			is MembersListItem.FriendItem -> {
				val avatarListener = object : AvatarWidgetListener {
					override fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
						clickListener.onAvatarWidgetClicked(avatarWidgetVm)
					}
				}

				val avatarWidgetVm =
					AvatarWidgetViewModel(avatarListener)

				// Picks the image variant that fits the 72 dp size best. A null image or a null
				// result leaves the URL null.
				val avatarUrl = item.avatarImage?.bestByRatioAndSpec(avatarDimension, avatarSize)?.baseUrl
				// Members are always shown as not verified, with the POST placeholder type.
				avatarWidgetVm.update(item.userId, avatarUrl, item.badge, item.badgeImage, false, ImageLoader.AvatarType.POST)
				// The avatar widget is bound only when a lifecycle owner was supplied; otherwise
				// this view model is never attached to it.
				lifecycleOwner?.let {
					view
						.findViewById<AvatarWidget>(ViewIds.avatarWidget)
						.bind(it, avatarWidgetVm)
				}

				view.findViewById<DTextView>(ViewIds.memberName).apply {
					applyTextColor(this, textColor)
					text = item.name
				}

				view.findViewById<DImageView>(ViewIds.seeAllIcon).apply {
					visibility = View.GONE
				}
				view.findViewById<DLinearLayout>(ViewIds.membersContainer).visibility = View.VISIBLE
			}

			is MembersListItem.SeeAllItem -> {
				val avatarListener = object : AvatarWidgetListener {
					override fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
						clickListener.onSeeAllClicked(item.label, item.type)
					}
				}

				applyTextColor(view.findViewById<DTextView>(ViewIds.memberName), textColor)

				view.findViewById<DImageView>(ViewIds.seeAllIcon).visibility = View.VISIBLE
				// The container is hidden here and made visible again in the member branch.
				view.findViewById<DLinearLayout>(ViewIds.membersContainer).visibility = View.GONE

				// The placeholder drawable is set directly on the widget's inner image view, not
				// through a view model update.
				val avatarItem = view.findViewById<AvatarWidget>(ViewIds.avatarWidget).findViewById<ImageView>(ViewIds.avatarImage)
				avatarItem.setImageDrawable(view.context
					.getCustomThemeFromContext()
					.getDrawable("avatar_placeholder_post_text_background"))

				view.findViewById<DTextView>(ViewIds.memberName).apply {
					// Shows the remaining count: a SeeAllItem built from 120 total members shows
					// 101.
					text = view.context.getString(R.string.n_more, item.count.toString())
				}

				// This view model never receives AvatarData. It only carries the listener that
				// turns an avatar click into onSeeAllClicked.
				val avatarWidgetVm =
					AvatarWidgetViewModel(avatarListener)

				lifecycleOwner?.let {
					view
						.findViewById<AvatarWidget>(ViewIds.avatarWidget)
						.bind(it, avatarWidgetVm)
				}
			}
		}
	}

	/**
	 * Takes effect only on later bind calls; text that is already bound keeps its colour.
	 */
	fun setTextColor(@ColorInt color: Int) {
		textColor = color
	}
}
