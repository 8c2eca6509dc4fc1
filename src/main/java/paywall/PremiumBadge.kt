/*
 * Shows a plan's badge. A blank icon URL shows a lock drawable, and a blank title falls back to
 * the premium string.
 */
package paywall

import android.content.Context
import android.widget.ImageView
import app.billing.SubscriptionPlan
import com.bumptech.glide.Glide
import uk.co.valroro.cvgnation.R

fun SubscriptionPlan.loadIcon(imageView: ImageView) {
    if (iconUrl.isNullOrBlank()) {
        imageView.setImageResource(R.drawable.icon_lock)
    } else {
        Glide.with(imageView.context)
            .load(iconUrl)
            .placeholder(R.drawable.icon_lock)
            .into(imageView)
    }
}

fun SubscriptionPlan.premiumLabel(context: Context): CharSequence {
    val defaultLabel = context.getString(R.string.premium_user)
    // The local copy lets the blank check smart-cast the title to non-null.
    val title = title
    return if (title.isNullOrBlank()) {
        defaultLabel
    } else {
        title
    }
}
