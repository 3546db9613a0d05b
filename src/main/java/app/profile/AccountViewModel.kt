/*
 * Turns header actions into calls on an optional listener, passing itself so the listener can tell
 * which account acted. Each request method calls exactly one listener method and does nothing when
 * listener is null. It also holds the two LiveData streams the header view observes.
 */
package app.profile

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import model.Identifiable
import friendrequest.ReportUserRequest as ReportRequest
import app.profile.AuthorWidgetListener as AccountWidgetListener

class AccountViewModel(
  override val id: String,
  private val listener: AccountWidgetListener?
) : Identifiable {

  fun requestFollow() {
    listener?.onMoreClicked(this)
  }

  fun requestUnfollow() {
    listener?.onSendMessageClicked(this)
  }

  fun requestAvatarView() {
    listener?.onCancelRequestClicked(this)
  }

  fun requestMessage() {
    listener?.onIgnoreRequestClicked(this)
  }

  fun requestAcceptFollow() {
    listener?.onAvatarClicked(this)
  }

  fun requestFollowers() {
    listener?.onAcceptRequestClicked(this)
  }

  fun requestPosts() {
    listener?.onFollowClicked(this)
  }

  fun requestBlock() {
    listener?.onAddFriendClicked(this)
  }

  fun requestClearNotifications() {
    listener?.onNameClicked(this)
  }

  fun requestIgnore() {
    listener?.onMessageClicked(this)
  }

  /**
   * Unlike the other forwards, this passes the report request rather than the model.
   */
  fun reportAccount(report: ReportRequest) {
    listener?.onFriendRequest(report)
  }

  fun requestInvite() {
    listener?.onSideInfoClicked(this)
  }

  /**
   * LiveData.setValue must be called on the main thread; the call fails on any other thread.
   */
  fun setBitmap(bitmap: Bitmap) {
    bitmapLiveData.setValue(bitmap)
  }

  val accountLiveData = MutableLiveData<AccountData>()
  val bitmapLiveData = MutableLiveData<Bitmap>()

    fun requestUnblock() { listener?.onUnfollowClicked(this) }

}
