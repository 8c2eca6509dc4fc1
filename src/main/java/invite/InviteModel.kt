/*
 * Holds the invite title and link as an immutable pair; withShareText and withUrl each return a
 * new model with one field replaced.
 */
package invite

import android.content.Context
import uk.co.valroro.cvgnation.R

data class InviteModel(
    val title: String = "",
    val link: String = ""
) {
    companion object {
        fun shareText(context: Context): String {
            return context.getString(R.string.invite_friends_share_text)
        }
    }

    fun withShareText(context: Context): InviteModel = InviteModel(shareText(context), link)
    fun withUrl(url: String): InviteModel = InviteModel(title, url)
}
