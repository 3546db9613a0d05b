/*
 * Renders one account's profile header by inflating its layout into itself and redrawing from an
 * AccountViewModel's LiveData. bind must be called with a LifecycleOwner, and it first drops the
 * observers of any earlier model, so only one model drives the view at a time. Each account
 * emission redraws the visibility flags, avatar, counters and name, then sets every click listener
 * again so the listeners route to the current vm's request methods. A separate bitmap stream
 * replaces the avatar with a circle-cropped image. Tapped action rows show a spinner and stop
 * taking clicks until the next emission resets them through the bind*Row methods.
 */
package app.profile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.dialogs.DialogUtils
import app.glide.ImageLoader
import app.lifecycle.ViewModelView
import friendrequest.ReportUserRequest as ReportRequest
import app.ui3.findFragmentActivity
import app.ui3.setGone
import uk.co.valroro.odins.R.id as ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions as c_2
import com.bumptech.glide.request.RequestOptions as h_2
import counter.CountAnimationTextView as a_2
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.layout.DCountAnimationTextView
import uk.co.valroro.theme.widget.layout.DRelativeLayout
import uk.co.valroro.theme.widget.text.DTextView

/**
 * Profile header showing the avatar, counters and the account action buttons.
 */
class AccountHeaderView2 @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  RelativeLayout(context, attrs, defStyleAttr), ViewModelView<AccountViewModel> {

  /**
   * Null emissions are ignored, so the header keeps showing the last account it drew.
   */
  private val accountObserver = Observer<AccountData> {
    if (it != null) setAccount(it)
  }

  /**
   * bitmapLiveData must only carry non-null values here, since the !! throws on null.
   */
  private val bitmapObserver = Observer<Bitmap> {
    setBitmap(it!!)
  }

  /**
   * Only bind sets this and only unsubscribe clears it. Click lambdas read it through vm?. when
   * tapped, so taps after unsubscribe do nothing.
   */
  override var vm: AccountViewModel? = null

  init {
    val inflater = LayoutInflater.from(context)
    // With attachToRoot set to true, the layout's children become children of this view, which is
    // why the plain findViewById calls below find them.
    inflater.inflate(R.layout.widget_account_header, this, true)
  }

  /**
   * unsubscribe runs before vm is replaced so the old model's streams stop updating this view.
   * LiveData then delivers each stream's current value once owner is active.
   */
  override fun bind(owner: LifecycleOwner, vm: AccountViewModel) {
    unsubscribe()
    this.vm = vm
    vm.accountLiveData.observe(owner, accountObserver)
    vm.bitmapLiveData.observe(owner, bitmapObserver)
  }

  /**
   * Reads the old vm before nulling it. With nothing bound, the safe calls skip the removal.
   */
  override fun unsubscribe() {
    vm?.accountLiveData?.removeObserver(accountObserver)
    vm?.bitmapLiveData?.removeObserver(bitmapObserver)
    vm = null
  }

  /**
   * Runs on every account emission and sets every listener again, so each lambda captures this
   * emission's account. For example, isFollowed decides which follow request is sent.
   */
  private fun setAccount(account: AccountData) {

    findViewById<AppCompatImageView>(ViewIds.profileVerifiedIcon).visibility =
      if (account.isProfileVerifiedVisible) View.VISIBLE else View.GONE

    findViewById<DImageView>(ViewIds.threeDotsButton).visibility =
      if (account.isThreeDotsVisible) View.VISIBLE else View.GONE

    findViewById<LinearLayout>(ViewIds.profile_buttons_friend).visibility =
      if (account.isAnyActionVisible) View.VISIBLE else View.GONE

    // A later bitmapLiveData emission loads over this image in the same view through setBitmap.
    ImageLoader.load(
      image = account.avatar,
      imageView = findViewById<DImageView>(ViewIds.profileImage),
      userId = account.id.toLong(),
      minWidth = 600f,
      avatarType = ImageLoader.AvatarType.POST
    )

    // The animation starts from the number the view shows now, and that text must parse as an Int.
    // Showing 10 with a new count of 12 animates from 10 to 12. Equal values skip the animation.
    val followings = findViewById<DCountAnimationTextView>(ViewIds.followingsCount).text.toString().toInt()

    if (followings != account.followedUsersCount) {
      animateCountTo(findViewById<DCountAnimationTextView>(ViewIds.followingsCount), followings, account.followedUsersCount)
    }

    val posts = findViewById<DCountAnimationTextView>(ViewIds.postsCount).text.toString().toInt()

    if (posts != account.postsCount) {
      animateCountTo(findViewById<DCountAnimationTextView>(ViewIds.postsCount), posts, account.postsCount)
    }

    val followers = findViewById<DCountAnimationTextView>(ViewIds.followersCount).text.toString().toInt()

    if (followers != account.followersCount) {
      animateCountTo(findViewById<DCountAnimationTextView>(ViewIds.followersCount), followers, account.followersCount)
    }

    findViewById<DTextView>(ViewIds.displayName).text = account.displayName

    findViewById<DImageView>(ViewIds.profileImage).setOnClickListener { vm?.requestAvatarView() }

    findViewById<LinearLayout>(ViewIds.followersButton).setOnClickListener { vm?.requestFollowers() }
    findViewById<LinearLayout>(ViewIds.postsButton).setOnClickListener { vm?.requestPosts() }

    findViewById<DImageView>(ViewIds.threeDotsButton).setOnClickListener {
      showPopupMenu(
        it,
        account.isIgnoreMessagesVisible
      )
    }

    // A tap disables the row and swaps its label for a spinner. That state lasts until a later
    // emission runs bindBlockRow. The report, ignore and invite rows below follow the same
    // pattern.
    findViewById<DRelativeLayout>(ViewIds.blockButton).setOnClickListener {
      findViewById<DRelativeLayout>(ViewIds.blockButton).isClickable = false
      findViewById<DTextView>(ViewIds.blockText).visibility = View.INVISIBLE
      findViewById<ProgressBar>(ViewIds.blockProgress).visibility = View.VISIBLE
      vm?.requestFollow()
    }

    findViewById<DRelativeLayout>(ViewIds.reportButton).setOnClickListener {
      findViewById<DRelativeLayout>(ViewIds.reportButton).isClickable = false
      findViewById<DTextView>(ViewIds.reportText).visibility = View.INVISIBLE
      findViewById<ProgressBar>(ViewIds.reportProgress).visibility = View.VISIBLE
      vm?.requestUnfollow()
    }

    findViewById<DRelativeLayout>(ViewIds.ignoreButton).setOnClickListener {
      findViewById<DRelativeLayout>(ViewIds.ignoreButton).isClickable = false
      findViewById<DTextView>(ViewIds.ignoreText).visibility = View.INVISIBLE
      findViewById<ProgressBar>(ViewIds.ignoreProgress).visibility = View.VISIBLE
      vm?.requestMessage()
    }

    findViewById<DRelativeLayout>(ViewIds.inviteButton).setOnClickListener {
      findViewById<DRelativeLayout>(ViewIds.inviteButton).isClickable = false
      findViewById<DTextView>(ViewIds.inviteText).visibility = View.INVISIBLE
      findViewById<ProgressBar>(ViewIds.inviteProgress).visibility = View.VISIBLE
      vm?.requestBlock()
    }

    // Unlike the other rows, this button stays clickable while its spinner shows. isFollowed,
    // taken from this emission, picks requestUnblock or requestAcceptFollow.
    findViewById<DRelativeLayout>(ViewIds.followButton).setOnClickListener {
      findViewById<DTextView>(ViewIds.followText).visibility = View.INVISIBLE
      findViewById<ProgressBar>(ViewIds.followProgress).visibility = View.VISIBLE
      if (account.isFollowed) {
        vm?.requestUnblock()
      } else {
        vm?.requestAcceptFollow()
      }
    }

    findViewById<DRelativeLayout>(ViewIds.sendMessageButton).setOnClickListener { vm?.requestInvite() }

    findViewById<DRelativeLayout>(ViewIds.sendMessageButton).visibility =
      if (account.isSendMessageVisible) View.VISIBLE else View.GONE

    // These run after the listeners are set, so every emission clears spinners left over from
    // earlier taps.
    bindBlockRow(account.isAcceptRequestVisible)
    bindReportRow(account.isAddFriendVisible)
    bindIgnoreRow(account.isCancelRequestVisible)
    bindInviteRow(account.isIgnoreRequestVisible)

    // When shown, the follow button is reset, with the spinner hidden and the label visible. Its
    // selected state and text follow isFollowed.
    val rowsVisible = account.isFollowVisible

    if (rowsVisible) {

      findViewById<DRelativeLayout>(ViewIds.followButton).visibility = View.VISIBLE
      findViewById<ProgressBar>(ViewIds.followProgress).visibility = View.GONE
      findViewById<DTextView>(ViewIds.followText).visibility = View.VISIBLE
      findViewById<DTextView>(ViewIds.followText).isSelected = account.isFollowed

      if (account.isFollowed) findViewById<DTextView>(ViewIds.followText).setText(R.string.profile_following) else findViewById<DTextView>(
        ViewIds.followText
      ).setText(R.string.profile_follow)

    } else {

      findViewById<DRelativeLayout>(ViewIds.followButton).visibility = View.GONE
      findViewById<DTextView>(ViewIds.followText).visibility = View.GONE
      findViewById<ProgressBar>(ViewIds.followProgress).visibility = View.GONE

    }
  }

  /**
   * Draws the bitmap circle-cropped with a crossfade into the same view ImageLoader fills.
   * Whichever load finishes last is what shows.
   */
  private fun setBitmap(bitmap: Bitmap) {
    Glide.with(context)
      .load(bitmap)
      .apply(h_2.circleCropTransform())
      .transition(c_2.withCrossFade())
      .into(findViewById<DImageView>(ViewIds.profileImage))
  }

  /**
   * Returns without doing anything when no model is bound, no account has been emitted yet, or no
   * FragmentActivity is found. The callback sends the entered reason together with the id of the
   * account that was current when the dialog opened.
   */
  fun reportUser() {
    val account = vm?.accountLiveData?.value ?: return

    val activity = findFragmentActivity() ?: return

    val title = resources.getString(R.string.report)
    val body = resources.getString(R.string.report_user, account.displayName)
    val hint = resources.getString(R.string.post_report_text_hint)

    DialogUtils.showInputDialog(activity, title, body, hint) { reason: String ->
      val request = ReportRequest(account.id, reason)
      vm?.reportAccount(request)
    }
  }

  /**
   * When visible, this restores the row's clickability and label and hides its spinner, undoing a
   * pending tap. When not visible, the row and label are GONE and the row takes no clicks.
   */
  fun bindBlockRow(visible: Boolean) {
    findViewById<DRelativeLayout>(ViewIds.blockButton).isClickable = visible
    findViewById<DRelativeLayout>(ViewIds.blockButton).visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<DTextView>(ViewIds.blockText).visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<ProgressBar>(ViewIds.blockProgress).visibility = View.GONE
  }

  /**
   * Same reset as bindBlockRow, applied to the report row.
   */
  fun bindReportRow(visible: Boolean) {
    findViewById<DRelativeLayout>(ViewIds.reportButton).isClickable = visible
    findViewById<DRelativeLayout>(ViewIds.reportButton).visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<DTextView>(ViewIds.reportText).visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<ProgressBar>(ViewIds.reportProgress).visibility = View.GONE
  }

  /**
   * Same reset as bindBlockRow, applied to the ignore row.
   */
  fun bindIgnoreRow(visible: Boolean) {
    findViewById<DRelativeLayout>(ViewIds.ignoreButton).isClickable = visible
    findViewById<DRelativeLayout>(ViewIds.ignoreButton).visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<DTextView>(ViewIds.ignoreText).visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<ProgressBar>(ViewIds.ignoreProgress).visibility = View.GONE
  }

  /**
   * Same reset as bindBlockRow, applied to the invite row.
   */
  fun bindInviteRow(visible: Boolean) {
    findViewById<DRelativeLayout>(ViewIds.inviteButton).isClickable = visible
    findViewById<DRelativeLayout>(ViewIds.inviteButton).visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<DTextView>(ViewIds.inviteText).visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<ProgressBar>(ViewIds.inviteProgress).visibility = View.GONE
  }

  @SuppressLint("InflateParams")
  fun showPopupMenu(menuButton: View, isIgnoreMessageVisible: Boolean) {
    // The view is inflated without a parent, hence the lint suppression. It is measured
    // unspecified so measuredWidth is known before showing, and that width sets both the window
    // width and the x offset below.
    val view = LayoutInflater.from(context).inflate(R.layout.popup_menu_friend, null)
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

    // The true argument makes the popup focusable. Together with the background set below, this
    // lets a touch outside dismiss it.
    val popupWindow = PopupWindow(
      view, view.measuredWidth,
      LinearLayout.LayoutParams.WRAP_CONTENT, true
    )

    val btnBlock: View = view.findViewById(uk.co.valroro.odins.R.id.btn_block)
    val btnReport: View = view.findViewById(uk.co.valroro.odins.R.id.btn_report)
    val btnIgnore: View = view.findViewById(uk.co.valroro.odins.R.id.btn_ignore)

    // Each entry runs its action first and then dismisses the popup.
    btnBlock.setOnClickListener {
      vm?.requestClearNotifications()
      popupWindow.dismiss()
    }
    btnReport.setOnClickListener {
      reportUser()
      popupWindow.dismiss()
    }
    btnIgnore.setOnClickListener {
      vm?.requestIgnore()
      popupWindow.dismiss()
    }

    // The ignore entry follows the flag captured when the three-dots listener was last set, not
    // the current account.
    btnIgnore.setGone(!isIgnoreMessageVisible)

    popupWindow.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    popupWindow.elevation = 20f

    // Opens to the left of the menu button
    popupWindow.showAsDropDown(menuButton, -view.measuredWidth, 0)
  }

  /**
   * Posting to the view's queue defers the animation until the current work on the UI thread
   * finishes. The duration is 1000 ms, and the animator returned by setAnimationDuration counts
   * from startValue to endValue.
   */
  fun animateCountTo(view: a_2, startValue: Int, endValue: Int) {
    view.post {
      val animator = view.setAnimationDuration(1000)
      animator.countAnimation(startValue, endValue)
    }
  }
}
