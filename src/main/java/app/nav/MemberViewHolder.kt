/*
 * Passes the ShareLink url to ShareHelper with the author's name as the title, or the post content
 * when the name is empty.
 */
package app.nav

import android.app.Activity
import nav.ShareHelper
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink

/**
 * Shares a post's link through the system chooser, with the author's name as its title.
 */
class MemberViewHolder(private val shareHelper: ShareHelper = ShareHelper()) {

    fun share(authorName: String, content: String, activity: Activity, link: ShareLink) {
        shareHelper.share(link.url, authorName.ifEmpty { content }, activity)
    }
}
