/*
 * Immutable snapshot of one author's display details, including avatar, publish time, group,
 * sponsorship and badge settings, that AuthorViewModel publishes.
 */
package author

import app.glide.ImageLoader
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.value.Badge

data class AuthorData(
  val authorId: String,
  val name: String,
  val placeHolderId: ImageLoader.AvatarType,
  val avatar: String?,
  val verified: Boolean,
  val publishedAt: DateTime?,
  val groupName: String?,
  val sponsored: Boolean?,
  val badgesEnabled: Boolean,
  val badges: List<Badge>
)
