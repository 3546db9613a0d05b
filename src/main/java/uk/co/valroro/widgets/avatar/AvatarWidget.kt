/*
 * Shows a user's avatar image with an optional badge (text and image) and a verified mark, sized
 * from the public dp settings. `bind` observes the view model's `avatarLiveData`, and each
 * emission redraws everything in `setAvatar`. Because the size fields are read only there, changes
 * take effect on the next emission. `unsubscribe` removes the observer and clears `vm`, and `bind`
 * calls it first so only one view model drives the view.
 */
package uk.co.valroro.widgets.avatar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import app.lifecycle.ViewModelView
import app.ui.attrs.getCustomThemeFromContext
import app.ui3.setGone

import avatar.AvatarData
import avatar.AvatarWidgetViewModel

import clicks.bind as bindClicksToActions

import uk.co.valroro.odins.R.id as ViewIds

import app.glide.ImageLoader
import images.loadImage

import mention.dpToPx

import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.layout.DLinearLayout
import uk.co.valroro.theme.widget.text.DTextView

class AvatarWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewModelView<AvatarWidgetViewModel> {

    override var vm: AvatarWidgetViewModel? = null

    private val authorObserver = Observer<AvatarData> {
        setAvatar(it)
    }

    /**
     * `badgeTextSize` goes to the text view's `textSize`, which TextView reads as sp. The other
     * three sizes are converted with `dpToPx`, so `verifiedMarkSize` 20 gives a 20dp square mark.
     */
    var badgeTextSize = 12
    var badgeImageSize = 12
    var badgePadding = 1
    var verifiedMarkSize = 20

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_avatar, this, true)
    }

    private fun setAvatar(avatarData: AvatarData) {
        ImageLoader.loadAvatar(avatarData.url, findViewById(ViewIds.verifiedContentImage), avatarData.userId.toLong(), avatarData.placeHolderId)
        // The tap binding is re-applied on every emission and reaches the view model through
        // `vm?`, so after `unsubscribe` taps do nothing.
        findViewById<ImageView>(ViewIds.verifiedContentImage).bindClicksToActions { vm?.notifyListener() }
        findViewById<DLinearLayout>(ViewIds.badgeContainer).setGone(avatarData.badge == null)
        findViewById<DImageView>(ViewIds.badgeImage).setGone(avatarData.badgeImage == null)
        findViewById<DTextView>(ViewIds.badgeText).textSize = badgeTextSize.toFloat()
        findViewById<DImageView>(ViewIds.badgeImage).layoutParams.width = dpToPx(badgeImageSize).toInt()
        findViewById<DImageView>(ViewIds.badgeImage).layoutParams.height = dpToPx(badgeImageSize).toInt()
        findViewById<DLinearLayout>(ViewIds.badgeContainer).setPadding(dpToPx(badgePadding).toInt(), dpToPx(badgePadding).toInt(), dpToPx(badgePadding).toInt(), dpToPx(badgePadding).toInt())
        findViewById<AppCompatImageView>(ViewIds.verifiedMark).layoutParams.width = dpToPx(verifiedMarkSize).toInt()
        findViewById<AppCompatImageView>(ViewIds.verifiedMark).layoutParams.height = dpToPx(verifiedMarkSize).toInt()
        // The mark shows only for verified users without badge text: verified with no badge is
        // visible, verified with a badge is gone, and unverified is always gone.
        findViewById<AppCompatImageView>(ViewIds.verifiedMark).setGone(!avatarData.isVerified || (avatarData.isVerified && avatarData.badge != null))

        // Text is written only when a badge exists; otherwise the container is already gone, so
        // old text stays hidden.
        avatarData.badge?.let { findViewById<DTextView>(ViewIds.badgeText).text = it }

        avatarData.badgeImage?.let {
            // The theme's `post_background` colour is passed to the loader along with the badge
            // image.
            val backgroundColor = context.getCustomThemeFromContext().getColor("post_background")
            it.loadImage(context, backgroundColor, findViewById(ViewIds.badgeImage))
        }
    }

    override fun bind(owner: LifecycleOwner, vm: AvatarWidgetViewModel) {
        unsubscribe()

        // The observer is registered before `vm` is set. `vm` is used only from the tap handler,
        // so it is assigned by the time a tap can arrive.
        vm.avatarLiveData.observe(owner, authorObserver)

        this.vm = vm
    }

    override fun unsubscribe() {
        vm?.avatarLiveData?.removeObserver(authorObserver)
        vm = null
    }

}
