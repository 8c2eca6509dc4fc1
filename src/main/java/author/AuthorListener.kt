package author

/**
 * Callbacks from AuthorViewModel for an avatar tap and for author changes.
 */
interface AuthorListener {
    fun onAvatarUpdated(viewModel: AuthorViewModel)
    fun onAuthorChanged(viewModel: AuthorViewModel)
}
