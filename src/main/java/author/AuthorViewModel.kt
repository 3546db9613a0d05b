/*
 * Holds an author's display state for a view. setAuthor pushes the avatar fields into a nested
 * AvatarWidgetViewModel and the full record into observable LiveData. Taps on the author or the
 * avatar go to an optional AuthorListener, with this view model as the argument.
 */
package author

import androidx.lifecycle.MutableLiveData
import app.glide.ImageLoader
import avatar.AvatarWidgetListener
import avatar.AvatarWidgetViewModel
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.value.Badge

class AuthorViewModel(
  private val listener: AuthorListener? = null
) {
  val data = MutableLiveData<AuthorData>()

  val avatarWidgetVm = AvatarWidgetViewModel(object : AvatarWidgetListener {
    // Avatar clicks report this AuthorViewModel, not the avatar widget, and do nothing when there
    // is no listener.
    override fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) = listener?.onAvatarClicked(this@AuthorViewModel) ?: Unit
  })

  fun setAuthor(
    authorId: String,
    name: String,
    placeHolderId: ImageLoader.AvatarType,
    avatar: String?,
    publishedAt: DateTime?,
    verified: Boolean,
    groupName: String?,
    sponsored: Boolean,
    badgesEnabled: Boolean,
    badges: List<Badge>
  ) {
    // The badge fields go in as null here, so badges reach only the AuthorData.
    avatarWidgetVm.update(
        userId = authorId,
        avatarUrl = avatar,
        badgeName = null,
        badgeImage = null,
        verified = verified,
        placeHolderId = placeHolderId
    )

    data.setValue(
        AuthorData(
            authorId = authorId,
            name = name,
            placeHolderId = placeHolderId,
            avatar = avatar,
            verified = verified,
            publishedAt = publishedAt,
            groupName = groupName,
            sponsored = sponsored,
            badgesEnabled = badgesEnabled,
            badges = badges
        )
    )
  }

  fun clear() {
    avatarWidgetVm.notifyListener()
  }

  /**
   * Empty string until setAuthor has stored a value.
   */
  val authorId get() = data.value?.authorId ?: ""

  fun onAuthorTapped() = listener?.onAuthorSelected(this) ?: Unit
}
