/*
 * Immutable badge value: a required name with an optional icon URL and description.
 */
package app.profile

data class BadgeData(
  val name: String,
  val iconUrl: String?,
  val description: String?
)
