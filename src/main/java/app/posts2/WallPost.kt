/*
 * Gathers one wall post's text, author, buttons, links, media, optional poll, loading flag and
 * required subscription plans under an Identifiable id. hasRequiredPlans is true when at least one
 * plan is listed.
 */
package app.posts2

import model.Identifiable
import billing5.SubscriptionPlan
import app.poll.PollModel as Poll2

data class WallPost(
  override val id: String,
  val metadata : PostHighlight,
  val paragraph: Paragraph,
  val author: PostAuthor,
  val buttons: List<PostActionButton>,
  val links: List<PostExternalLink>,
  val imageLink: PostImageLink,
  val media: List<PostMedia>,
  val poll: Poll2?,
  val isLoading : Boolean,
  val requiredPlans:List<SubscriptionPlan>
) : Identifiable {
  fun hasRequiredPlans() = requiredPlans.isNotEmpty()
}
