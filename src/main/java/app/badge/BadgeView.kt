/*
 * Appends a badge span for each badge to a TextView's text and later upgrades the spans whose
 * icons finish loading. Sizes are first converted from dp and sp into pixels. Every badge then
 * gets a span without an icon, keyed by a random id, and the text is set right away. Each icon
 * load's callback looks up its id's range, swaps in a span that carries the picture and sets the
 * text again.
 */
package app.badge

import android.graphics.Picture
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.widget.TextView
import app.image.loadPictureCallback
import app.theme.ColorRole
import java.util.UUID

fun TextView.applyBadges(badges: List<Badge>, size: Float, padding: Float) {
    val tint = ColorRole.POST_TINT.colorInt(context)
    val textColor = ColorRole.POST_BACKGROUND.colorInt(context)
    val defaultTextSize = size
    val defaultIconSize = size
    val defaultPadding = padding

    val dp = { dimen: Float ->
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimen, context.resources.displayMetrics)
    }
    val sp = { dimen: Float ->
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dimen, context.resources.displayMetrics)
    }

    val defaultIconSizeDp = dp(defaultIconSize)
    val defaultTextSizeSp = sp(defaultTextSize)
    val defaultPaddingDp = dp(defaultPadding)

    // Each badge gets a random key; a blank name is shown as a single space.
    val badgeResources: Map<String, Pair<String, String?>> = badges.associate {
        // Random keys keep badges with equal names or URLs as separate entries in the map.
        UUID.randomUUID().toString() to (when {
            it.name.isNullOrBlank() -> " "
            else -> it.name
        } to it.iconUrl)
    }

    // Add a span without an icon for every badge first.
    val spannableBuilder = SpannableStringBuilder(text)
    val indexedSpans = badgeResources.entries.associate {
        val name = it.value.first
        val span = BadgeSpan(defaultIconSizeDp, defaultTextSizeSp, tint, defaultPaddingDp, textColor)
        // The space separates each badge from the text before it and lies outside the span.
        spannableBuilder.append(" ")
        val start = spannableBuilder.length
        spannableBuilder.append(name)
        val end = spannableBuilder.length
        spannableBuilder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        it.key to SpanIndex(start, end, span)
    }
    text = spannableBuilder

    // Every callback edits the same builder, so spans swapped earlier are kept when the text is
    // set again. A null picture gives a span drawn without an icon.
    val listener: (Picture?, String) -> Unit = { picture, uid ->
        val span = BadgeSpan(defaultIconSizeDp, defaultTextSizeSp, tint, defaultPaddingDp, textColor, picture)
        val spanIndex = indexedSpans[uid] ?: throw IllegalArgumentException("Missing span index for $uid")
        spannableBuilder.removeSpan(spanIndex.span)
        spannableBuilder.setSpan(span, spanIndex.start, spanIndex.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text = spannableBuilder
    }

    // Load each badge icon and swap in a span that draws it once the picture arrives.
    badgeResources.forEach {
        val iconUrl = it.value.second
        // Badges without an icon URL keep their plain span.
        if (!iconUrl.isNullOrBlank()) {
            iconUrl.loadPictureCallback(context, textColor) { picture -> listener(picture, it.key) }
        }
    }
}
