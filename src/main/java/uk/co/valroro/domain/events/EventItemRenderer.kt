/*
 * Renders one event's pieces into existing Android views: link styling for text, up to as many
 * custom buttons as there are views, the RSVP summary line with up to two friend avatars, and the
 * response button's label, icon and tint. bindRsvpSection is the entry point for RSVP display. It
 * calls bindRsvpSummary, which builds sentence fragments and wraps the result in buildIndentedText
 * so the first line starts to the right of the avatars. bindResponseButton is also reached from
 * bindRsvpSection. applyLinkStyle relies on Linkify creating URLSpans before applyBoldLinks
 * restyles them.
 */
package uk.co.valroro.domain.events

import android.graphics.Typeface
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.LeadingMarginSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import app.styling.appComponent
import app.util.TextStyler
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.repository.events.model.entity.Event2
import uk.co.valroro.disciple.core.repository.events.model.entity.EventRsvp
import uk.co.valroro.disciple.core.repository.events.model.value.EventDirection2

/**
 * Order matters here: the movement method makes spans clickable, Linkify then creates the
 * URLSpans, and only after that can applyBoldLinks find and restyle them.
 */
fun applyLinkStyle(view: TextView) {
    TextStyler.setLinkColor(view, ColorRole.POST_TINT.colorInt(view.context))
    view.movementMethod = LinkMovementMethod.getInstance()
    Linkify.addLinks(view, Linkify.ALL)

    applyBoldLinks(view)
}

/**
 * Shows button i only while event.buttons has an entry at i, and clears and hides the rest.
 * Buttons beyond the number of views are never shown.
 */
fun bindEventButtons(event: Event2, eventButtons: List<TextView>) {
    for (i in eventButtons.indices) {
        if (i < event.buttons.size) {
            eventButtons[i].text = event.buttons[i].title
            eventButtons[i].visibility = View.VISIBLE
        } else {
            eventButtons[i].text = ""
            eventButtons[i].visibility = View.GONE
        }
    }
}

/**
 * Builds a sentence from the going count, the viewer's own RSVP and up to two friends. Later
 * assignments to friendsAssistants.text replace earlier ones, so a friend-based sentence wins over
 * the count-only one.
 */
fun bindRsvpSummary(event: Event2, friendAvatar1: ImageView, friendAvatar2: ImageView, friendsAssistants: TextView) {
    friendsAssistants.visibility = View.VISIBLE
    friendAvatar1.visibility = View.GONE
    friendAvatar2.visibility = View.GONE

    // assistants counts the going users not named elsewhere in the sentence. The viewer is removed
    // here, and named friends are removed below.
    var assistants = event.rsvpGoingUsersCount
    if (event.userRsvpState == EventRsvp.going) {
        assistants--
    }

    var friend1: Account? = null
    var friend2: Account? = null

    if (event.rsvpGoingFriendsCount == 1) {
        assistants--
        friend1 = event.rsvpGoingFriends[0]
    }
    if (event.rsvpGoingFriendsCount > 1) {
        assistants -= 2
        friend1 = event.rsvpGoingFriends[0]
        friend2 = event.rsvpGoingFriends[1]
    }
    val plural = if (event.rsvpGoingUsersCount == 1) "is" else "are"
    var plural2 = if (event.rsvpGoingUsersCount == 1) "" else "s"
    var assistantsString = assistants.toString()
    var friendAnd = " and "
    var friendsSeparator = ", "
    var you = "you"
    var othersAnd = " and "
    var otherString = " other"

    // Example: with 4 going, the viewer going and 2 friends, assistants = 4-1-2 = 1, which gives
    // "A, B, you and 1 other are going". With 3 going, the viewer not going and 1 friend,
    // assistants = 2, which gives "A and 2 others are going".
    when (assistants) {
        0 -> {
            if (event.userRsvpState != EventRsvp.going) {
                you = ""
                friendsSeparator = " and "
                friendAnd = ""
            }
            otherString = ""
            plural2 = ""
            assistantsString = ""
            othersAnd = ""
        }
        1 -> {
            if (event.userRsvpState != EventRsvp.going) {
                friendAnd = ""
                you = ""
            } else {
                friendAnd = ", "
            }
            plural2 = ""
        }
        else -> {
            if (event.userRsvpState != EventRsvp.going) {
                you = ""
                friendAnd = ""
            } else {
                friendAnd = ", "
            }
        }
    }
    // These count-only sentences use a fixed 10px first-line indent because no avatar is shown
    // yet.
    if (event.userRsvpState == EventRsvp.going) {
        if (event.rsvpGoingUsersCount == 1) {
            friendsAssistants.text = buildIndentedText(friendAvatar1.context?.getString(R.string.you_are_going) ?: "", 10)
        }
        if (event.rsvpGoingUsersCount > 1) {
            friendsAssistants.text = buildIndentedText("You$othersAnd$assistantsString$otherString$plural2 $plural going", 10)
        }
    } else {
        if (event.rsvpGoingUsersCount == 0) {
            friendsAssistants.text = buildIndentedText(friendAvatar1.context?.getString(R.string.be_the_first_to_go) ?: "", 10)
        }
        if (event.rsvpGoingUsersCount >= 1) {
            friendsAssistants.text =
                    buildIndentedText("${event.rsvpGoingUsersCount} member$plural2 $plural going", 10)
        }
    }

    if (event.rsvpGoingFriends.isNotEmpty() && friend1 != null) {
        friendAvatar1.visibility = View.VISIBLE
        ImageLoader.loadApiImage(friend1.avatar, friendAvatar1)
        // The first-line indent clears the first avatar: its size plus 10px. With a 40px avatar
        // this is 50.
        val friendMargin = friendAvatar1.resources.getDimensionPixelSize(R.dimen.rsvp_friend_avatar_size) + 10
        friendsAssistants.text =
                buildIndentedText("${friend1.displayName}$friendAnd$you$othersAnd$assistantsString$otherString$plural2 $plural going", friendMargin)

        if (friend2 != null) {
            friendAvatar2.visibility = View.VISIBLE
            ImageLoader.loadApiImage(friend2.avatar, friendAvatar2)

            val textWidth2 = 18
            // The second avatar adds its size minus 18 to the first margin. With a 40px avatar
            // this gives 40-18+50 = 72.
            val friendMarginEnd = (friendAvatar2.resources.getDimensionPixelSize(R.dimen.rsvp_friend_avatar_size) - textWidth2) + friendMargin

            friendsAssistants.text = buildIndentedText("${friend1.displayName}$friendsSeparator${friend2.displayName}$friendAnd$you$othersAnd$assistantsString$otherString$plural2 $plural going", friendMarginEnd)
        }
    }
}

fun bindRsvpSection(event: Event2, itemEventRsvp: ViewGroup, friendAvatar1: ImageView, friendAvatar2: ImageView,
                    friendsAssistants: TextView, textResponse: TextView, iconResponse: ImageView, itemEventRsvpButtons: ViewGroup) {

    // Only RSVP-able events whose direction is FUTURE show the RSVP block; in every other case
    // both the block and its buttons are hidden.
    if (event.rsvpable && event.eventDirection == EventDirection2.FUTURE) {
        itemEventRsvp.visibility = View.VISIBLE

        bindRsvpSummary(event, friendAvatar1, friendAvatar2, friendsAssistants)
        bindResponseButton(textResponse, iconResponse, event)
    } else {
        itemEventRsvp.visibility = View.GONE
        itemEventRsvpButtons.visibility = View.GONE
    }
}

/**
 * Starts from the "respond" label, icon and the "post_detail" colour. Only the going, not_going
 * and interested states switch to their own label and icon with the "post_tint" colour. Any other
 * state keeps the defaults.
 */
fun bindResponseButton(textResponse: TextView, iconResponse: ImageView, event: Event2) {
    var iconColor = textResponse.appComponent().color("post_detail")
    textResponse.text = textResponse.context.getString(R.string.respond)
    iconResponse.setImageResource(R.drawable.ic_event_response)
    when (event.userRsvpState) {
        EventRsvp.going -> {
            iconColor = textResponse.appComponent().color("post_tint")
            textResponse.text = textResponse.context.getString(R.string.going_button)
            iconResponse.setImageResource(R.drawable.ic_event_going)
        }
        EventRsvp.not_going -> {
            iconColor = textResponse.appComponent().color("post_tint")
            textResponse.text = textResponse.context.getString(R.string.not_going_button)
            iconResponse.setImageResource(R.drawable.ic_event_not_going)
        }
        EventRsvp.interested -> {
            iconColor = textResponse.appComponent().color("post_tint")
            textResponse.text = textResponse.context.getString(R.string.interested_button)
            iconResponse.setImageResource(R.drawable.ic_event_interested)
        }
        else -> {
        }
    }
    // The tint is applied once at the end, so each branch only needs to pick the colour.
    iconResponse.setColorFilter(iconColor)
}

/**
 * LeadingMarginSpan.Standard(margin, 0) indents only the first line by margin pixels. Wrapped
 * lines start at the left edge, under the avatars.
 */
fun buildIndentedText(input: String, margin: Int): SpannableString {
    val spannableText = SpannableString(input)

    spannableText.setSpan(
            LeadingMarginSpan.Standard(margin, 0),
            0,
            spannableText.length,
            0
    )

    return spannableText
}

/**
 * Re-reads the view's text and adds, over each existing URLSpan's range, a span with the same URL
 * that draws bold without underline. It finds nothing unless links were already created.
 */
fun applyBoldLinks(view: TextView) {
    val spannable = SpannableString(view.text)
    val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

    for (span in spans) {
        val url = span.url
        spannable.setSpan(
                object : URLSpan(url) {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                        ds.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    }
                },
                spannable.getSpanStart(span),
                spannable.getSpanEnd(span),
                0
        )
    }
    view.text = spannable
}
