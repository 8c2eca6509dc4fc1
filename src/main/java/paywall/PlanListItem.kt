/*
 * Builds unchecked list rows for plans, each with a styled title and subtitle made from
 * SpannableStringBuilder spans. Both texts pick a year or month string resource by whether the
 * period's years field is at least one. The subtitle shows the plan price followed by a period
 * label, and the title is the label alone.
 */
package paywall

import android.app.Application
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import app.billing.Paywall.Plan
import app.theme.ColorRole
import app.ui.StringIds

data class PlanListItem(
    val title: CharSequence,
    val subtitle: CharSequence,
    val isChecked: Boolean,
    val plan: Plan
) {

    class PlanListItemFactory(
        private val application: Application
    ) {


        fun createItem(
            plan: Plan
        ): PlanListItem {
            return PlanListItem(
                buildTitle(plan),
                buildSubtitle(plan),
                false,
                plan
            )
        }

        private fun buildSubtitle(
            plan: Plan
        ): CharSequence {

            // Period does not normalize, so a period of 12 months has years 0 and takes the month
            // string.
            val resId = if (plan.subscriptionPeriod.years >= 1) {
                StringIds.subtitlePeriodYear
            } else {
                StringIds.subtitlePeriodMonth
            }

            // Layout: the price in 18 sp bold text color, an unstyled space, then the period label
            // in 14 sp detail color.
            val text = SpannableStringBuilder()

            val boldStyle = StyleSpan(Typeface.BOLD)

            val sizeStart = text.length
            val boldStart = sizeStart

            // AbsoluteSizeSpan with an int is measured in pixels, so 18.toSp() is used as a pixel
            // size.
            val sizeSpan = AbsoluteSizeSpan(18.toSp().toInt())
            val boldSpan = boldStyle

            val colorInt = ColorRole.POST_TEXT.colorInt(application)
            val colorSpan = ForegroundColorSpan(colorInt)
            val colorStart = text.length

            val period = plan.price
            text.append(period)

            // Spans are set after appending so they end at the new length; INCLUSIVE_EXCLUSIVE
            // means text inserted at the start would take the style, but text appended later does
            // not.
            text.setSpan(colorSpan, colorStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(sizeSpan, sizeStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(boldSpan, boldStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // The space stays unstyled because the first spans end before it and the second spans
            // start after it.
            text.append(" ")

            // Start offsets are recorded before appending the label, so the second spans cover
            // only the label.
            val sizeStart2 = text.length
            val sizeSpan2 = AbsoluteSizeSpan(14.toSp().toInt())

            val colorInt2 = ColorRole.POST_DETAIL.colorInt(application)
            val colorSpan2 = ForegroundColorSpan(colorInt2)
            val colorStart2 = text.length

            text.append(application.resources.getString(resId))

            text.setSpan(colorSpan2, colorStart2, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(sizeSpan2, sizeStart2, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return text
        }

        private fun buildTitle(
            plan: Plan
        ): CharSequence {
            // Same year test as the subtitle, so title and subtitle always agree on year or month.
            val resId = if (plan.subscriptionPeriod.years >= 1) {
                StringIds.titleYear
            } else {
                StringIds.titleMonth
            }
            val text = SpannableStringBuilder()

            val boldStyle = StyleSpan(Typeface.BOLD)

            val sizeStart = text.length
            val boldStart = sizeStart

            // The title is 16 sp and bold, with no color span, so it keeps the TextView's own
            // color.
            val sizeSpan = AbsoluteSizeSpan(16.toSp().toInt())
            val boldSpan = boldStyle

            text.append(
                application.resources.getString(resId)
            )

            text.setSpan(sizeSpan, sizeStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            text.setSpan(boldSpan, boldStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            return text
        }
    }
}
