/*
 * Gives layout view ids names by role, so callers use the role and each generated R.id value is
 * kept in one place. @JvmField makes each one a plain static field for Java callers, with no
 * getter.
 */
package resources

import uk.co.valroro.cvgnation.R

/**
 * The toolbar views of layout/view_action_bar that ActionBarPresenter looks up by role, and the
 * views of the link preview cards.
 */
object ResourceIds {
    @JvmField val toolbar = R.id.tb
    @JvmField val toolbarLayout = R.id.toolbar_layout
    @JvmField val toolbarIcon = R.id.toolbar_image
    @JvmField val toolbarTitle = R.id.toolbar_text
    /**
     * The role name and the layout id differ here: the logo role is three_dots_user_profile.
     */
    @JvmField val toolbarLogo = R.id.three_dots_user_profile
    @JvmField val titleText = R.id.title_text
    @JvmField val titleContainer = R.id.title_container
    /**
     * The action icon role is search_indicator, and the loading animation below is eq_indicator.
     */
    @JvmField val actionIcon = R.id.search_indicator
    @JvmField val loadingAnimation = R.id.eq_indicator
    @JvmField val searchView = R.id.search_view
    @JvmField val searchContainer = R.id.search_container

    // The link preview cards of the comment composer and of a comment
    @JvmField val linkPreviewImage = R.id.link_preview_image
    @JvmField val linkPreviewTitle = R.id.link_preview_title
    @JvmField val linkPreviewSubtitle = R.id.link_preview_subtitle
    @JvmField val linkPreviewCloseButton = R.id.link_preview_close_button
    /**
     * commentLinkImage is the comment card's image; the ids above belong to the composer's card.
     */
    @JvmField val commentLinkImage = R.id.commentLinkImage
}
