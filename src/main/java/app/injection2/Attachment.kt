/*
 * Contract for media that binds its thumbnail and reports an analytics type.
 */
package app.injection2

import android.view.ViewGroup
import ui.AnalyticsEvents

interface Attachment {
    fun bindThumb(mediaThumb: ViewGroup)
    val mediaType: AnalyticsEvents.MediaType2
}
