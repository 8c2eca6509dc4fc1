package app.nav

import android.content.Context
import android.text.format.DateUtils
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.joda.time.DateTime
import uk.co.valroro.cvgnation.R

/**
 * Converts this nullable time into a relative time string, or an empty string when it is null.
 * The current time is taken from the provided [now] parameter, which defaults to the time of the call.
 *
 * @param context an Android context
 * @param now current DateTime
 */
fun DateTime?.relativeTimeString(context: Context, now: DateTime = DateTime.now()): CharSequence {
    // A null time gives an empty string rather than "now".
    val localTime = this ?: return ""
    // The absolute value makes times up to a minute in the future also show as "now".
    val difference = abs(localTime.millis - now.millis)
    return if (difference < TimeUnit.MINUTES.toMillis(1)) {
        context.getString(R.string.now)
    } else {
        // MINUTE_IN_MILLIS is the smallest unit shown, so seconds are never displayed.
        DateUtils.getRelativeTimeSpanString(
            localTime.millis,
            now.millis,
            DateUtils.MINUTE_IN_MILLIS
        )
    }
}
