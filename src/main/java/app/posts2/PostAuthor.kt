/*
 * Describes a post's author under an Identifiable id; badges is mutable and starts empty.
 */
package app.posts2

import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.value.Badge

data class PostAuthor(
  override val id: String,
  val displayName: String,
  val verified: Boolean,
  val avatar: String?,
  var badges : List<Badge> = listOf()
) : Identifiable
