/*
 * Maps a WallPost into the widget view models of one wall item. bindPost builds an ordered list of
 * WallComponent entries and binds each sub-model only when its section has data. It assigns that
 * list to getComponentsData only after the sub-models, social state and menu are bound. The
 * smaller extensions each turn one part of a post into a single bind call on one view model.
 */
package wall

import android.content.Context
import app.image.ImageLoader.AvatarPlaceholder
import button.ButtonWidgetVM
import app.link.CommentLinkData
import app.link.CommentLinkViewModel
import link.LinkData
import link.LinkViewModel
import app.nav.relativeTimeString
import app.poll.PollModel
import app.poll.QuestionModel
import app.social.LoadingState
import app.social.SocialState
import highlight.Highlight
import app.theme.ColorRole
import poll.PollViewModel
import uk.co.valroro.disciple.core.repository.posts.PostActionButton
import uk.co.valroro.disciple.core.repository.posts.PostExternalLink
import uk.co.valroro.disciple.core.repository.posts.PostMetadata
import uk.co.valroro.disciple.core.repository.posts.PostParagraph
import uk.co.valroro.disciple.core.repository.posts.PostPoll
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.widgets.paragraph.ParagraphWidgetVM

/**
 * Components are appended in display order: author, paragraph, media or processing, links, poll,
 * button, social actions or scheduled, then the no-comment notice.
 */
fun WallWidgetVM.bindPost(context: Context,
           post: WallPost,
           showGroupName: Boolean = false,
           interactive: Boolean = false,
           expanded: Boolean = false,
           showNoCommentAllowed: Boolean = false) {
    setPageTitle(post.metadata.groupKey)

    val wallComponents = ArrayList<WallComponent>()

    wallComponents.add(WallComponent.AUTHOR)
    val author = post.author
    val metadata = post.metadata
    val item = post

    // AUTHOR is always in the list, but a null author skips binding the author view model.
    if (author != null) {
        // The subtitle is the relative publish time. Without one, a post with scheduledAt shows a
        // scheduled label naming the group; otherwise the subtitle is null.
        getAuthorVM().setAuthor(
                author.id,
                author.displayName,
                AvatarPlaceholder.POST,
                author.avatar,
                (metadata.published_at?.let {
                    it.relativeTimeString(context)
                } ?: if (item.scheduledAt != null) "Scheduled in ${item.groupName}" else null),
                author.verified,
                if (showGroupName) metadata.groupName else null,
                metadata.sponsored,
                interactive,
                author.badges
        )
    }

    // Null or empty content hides the paragraph; whitespace-only text still shows it.
    if (!post.paragraph.content.isNullOrEmpty()) {
        wallComponents.add(WallComponent.PARAGRAPH)
        getParagraphVM().bindParagraph(post.paragraph, expanded, post.scheduledAt != null)
    }

    if (!post.media.isEmpty()) {
        // While loading, a processing placeholder replaces the media and the image list view model
        // is not bound.
        if (post.isLoading) {
            wallComponents.add(WallComponent.PROCESSING)
        } else {
            wallComponents.add(WallComponent.IMAGE_LIST)
            getImageListVM().setPostMedia(post)
        }
    }

    if (!post.links.isEmpty()) {
        wallComponents.add(WallComponent.LINKS)
        // Only the first link is shown, together with its description.
        getLinkVM().bindFirstLinkWithDescription(post.links)
    }

    post.poll?.let {
        wallComponents.add(WallComponent.POLL)
        // The post's subscriberOnly flag is passed as the poll's premium flag.
        getPollVM().bindPoll(it, post.subscriberOnly)
    }

    if (post.buttons.isNotEmpty()) {
        wallComponents.add(WallComponent.BUTTON)
        // Only the first button is bound, even when the post has several.
        getButtonVM().bindActionButton(post.buttons[0])
    }


    // Scheduled posts swap the social bar for a scheduled marker, but social state is still bound
    // below.
    if (post.scheduledAt == null) {
        wallComponents.add(WallComponent.SOCIAL_ACTIONS)
    } else {
        wallComponents.add(WallComponent.SCHEDULED)
    }
    getSocialVM().bindSocialActions(post.metadata)
    // Resets the social state with false while the post is loading.
    if (post.isLoading) {
        getSocialVM().resetState(false)
    }

    // The menu stays disabled until loading finishes.
    getMenuVM().setEnabled(!post.isLoading)

    // The notice needs all three conditions, e.g. commentable=false, showNoCommentAllowed=true and
    // comments_count=3.
    if (!post.metadata.commentable && showNoCommentAllowed && post.metadata.comments_count > 0) {
        wallComponents.add(WallComponent.NO_COMMENT_ALLOWED)
    }

    // The list is assigned once, after every bind above, rather than built up entry by entry.
    getComponentsData().value = wallComponents
    commentable = post.metadata.commentable
    setLoaded(!post.isLoading)
    setPost(post)
}

/**
 * A null button text falls back to the literal "Action".
 */
fun ButtonWidgetVM.bindActionButton(button: PostActionButton) {
    bind(
            button.id,
            button.text ?: "Action",
            button.url,
            button.secret,
            button.productName)
}

/**
 * An empty list makes no bind call.
 */
fun CommentLinkViewModel.bindFirstLink(links: List<PostExternalLink>) {
    if (links.isNotEmpty()) {
        // The url fills both the second and the last field of CommentLinkData.
        bind(CommentLinkData(links[0].title, links[0].url, links[0].imageUrl, links[0].url))
    }
}

fun LinkViewModel.bindFirstLinkWithDescription(links: List<PostExternalLink>) {
    if (links.isNotEmpty()) {
        bind(LinkData(links[0].title, links[0].description, links[0].imageUrl, links[0].url))
    }
}

fun ParagraphWidgetVM.bindParagraph(paragraph: PostParagraph,
                   expanded: Boolean = false,
                   scheduled: Boolean = false) {
    val color = ColorRole.POST_TEXT.colorInt(application)
    // Only entries with both a start and an end index become spans
    val hashtagSpans = ArrayList<Highlight>(paragraph.hashtag.filter { x -> (x.indices?.size ?: 0) > 1 }.map {
        // Only the first two indices are used, and the end gets +1: indices [4, 9] become a span
        // from 4 to 10.
        Highlight.Text(it.indices!![0], it.indices!![1] + 1, color, it.text)
    })
    val mentionedSpans = ArrayList<Highlight>(paragraph.mentions.filter { x -> (x.indices?.size ?: 0) > 1 }.map {
        Highlight.Link(it.indices!![0], it.indices!![1] + 1, color, it.userId)
    })

    // Hashtag spans come before mention spans in the combined list.
    val paragraphSpans = ArrayList<Highlight>()
    paragraphSpans.addAll(hashtagSpans)
    paragraphSpans.addAll(mentionedSpans)

    // Null content becomes an empty string, and a null edited flag becomes false.
    updateContent(
            paragraph.content ?: "",
            paragraph.edited ?: false,
            paragraphSpans,
            expanded,
            scheduled
    )
}

/**
 * The premium flag is applied to the poll and to each question.
 */
fun PollViewModel.bindPoll(poll: PostPoll, premium: Boolean) {
    setPoll(PollModel(poll.id, poll.endAt, poll.resultsHiddenUntilFinished, poll.resultsHiddenUntilVoted, premium,
            poll.questions.map { x -> QuestionModel(x.id, x.content, x.voted, x.votesCount, premium) }))
}

fun LoadingState.bindSocialActions(metadata: PostMetadata) {
    // The first flag is true when commenting is open or comments exist, e.g. commentable=false
    // with comments_count=2 gives true while the second flag stays false. Counts are widened to
    // Long.
    setState(SocialState(
            metadata.commentable || metadata.comments_count > 0,
            metadata.commentable,
            metadata.comments_count.toLong(),
            shareEnabled = metadata.shareable,
            likeEnabled = metadata.likeable,
            liked = metadata.liked,
            likeCount = metadata.liked_count.toLong()))
}
