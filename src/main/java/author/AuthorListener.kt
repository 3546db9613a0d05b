package author

/**
 * Both callbacks pass the author view model so the receiver can read its current data.
 */
interface AuthorListener {
  fun onAuthorSelected(authorVm: AuthorViewModel)

  // Called when the avatar is clicked
  fun onAvatarClicked(viewModel: AuthorViewModel)
}
