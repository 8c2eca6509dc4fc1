package uk.co.valroro.disciple.core.repository.posts

import app.billing.Paywall
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString
import uk.co.valroro.disciple.core.repository.posts.converters.PostsConverter
import uk.co.valroro.disciple.core.repository.posts.converters.WallPostConverter
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.disciple.core.service.posts.dto.VotesResponseDto
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener
import java.time.ZonedDateTime

class PostsRepository(
    private val discipleEventBus: DiscipleEventBus,
    private val postsService: PostsService,
    private val postsConverter: PostsConverter,
    private val postUploadedRepository: PostUploadedRepository,
    private val wallPostConverter: WallPostConverter,
    private val postUploadedRepositoryV2: PostUploadedRepositoryV2
){

    /**
     * The result is Left when the request builder cannot be created, when the service fails, or
     * with the service's own error; a Right carries the converted post.
     */
    fun sendPost(
        post: String,
        group: Group?,
        postRequestOptionsDto: PostRequestOptionsDto,
        mentions: List<Long>,
        externalUrl: String?,
        scheduledAt: ZonedDateTime?,
        uploadProgressListener: UploadProgressListener = object : UploadProgressListener {
            // The default listener ignores progress, so callers that do not track upload progress
            // can omit it.
            override fun onProgressChange(progress: Int) {}
        }
    ) = PostRequestBuilder.create(postRequestOptionsDto, uploadProgressListener)
        .flatMap { either: Either<BasicError, PostRequestBuilder> ->
            either.switch(
                ifLeft = { Observable.a0(Either.Left(it)) },
                ifRight = {
                    val dto = it.build(post, postRequestOptionsDto, mentions, externalUrl, scheduledAt)
                    postsService.sendPost(dto)
                }
            )
        }
        .flatMap { response ->
            getPaywallStatus(response).map { paywall: Paywall ->
                response.switch(
                    ifLeft = { Either.Left(it) },
                    ifRight = {
                        val convertedPost = postsConverter.convertPost(it.post, paywall)
                        val wallPost = wallPostConverter.convertRaw(it.post, paywall)
                        if (convertedPost.isLoading) {
                            // Only posts still loading are tracked; a post that comes back ready
                            // needs no upload-completion follow-up.
                            postUploadedRepository.savePost(convertedPost)
                            postUploadedRepository.registerForPostUploaded(convertedPost.id)
                            postUploadedRepositoryV2.savePost(wallPost)
                            // The wall key falls back to the request's wall when no group is
                            // given, matching the key used for the NewPost event.
                            postUploadedRepositoryV2.registerForPostUploaded(
                                convertedPost.id,
                                group?.key ?: postRequestOptionsDto.wall
                            )
                        }
                        discipleEventBus.postEvent(
                            InAppEvent.NewPost(it.post.id.toString(), group?.key ?: postRequestOptionsDto.wall)
                        )
                        Either.Right(convertedPost)
                    }
                )
            }
        }

    /**
     * Each call issues three service requests: the post, then likes and votes for it before
     * conversion.
     */
    fun getSinglePost(postId: PostId, tagColor: Int) =
        postsService.getSinglePost(postId)
            .flatMap {
                // getOrThrow throws when the response is Left; onErrorReturn below turns that into
                // Either.Left(BasicError()), so failure details from the service are not kept.
                getPaywallStatus(it).flatMap { paywall: Paywall ->
                    val post = it.getOrThrow().post
                    val posts = listOf(post)
                    // Question ids come from every poll question; an empty list is sent when the
                    // post has no poll.
                    val questionIds = buildQuestionsArray(posts)
                    val likeIds = buildLikesArray(posts)
                    val updateLikes = setLikes(likeIds, post)
                    val updateVotes = setVotes(questionIds, post)
                    // Likes are applied first, then votes, before the post is converted
                    updateLikes.n {
                        updateVotes.n {
                            postsConverter.convertSinglePost(post, paywall, tagColor)
                        }
                    }
                }
            }
            .map<Either<BasicError, Post>> { Either.Right(it) }
            .onErrorReturn { Either.Left(BasicError()) }

    /**
     * A service error passes through unchanged; only a successful report is converted.
     */
    fun reportPost(post: Post) =
        postsService.reportPost(post.id).map { errorOrReport ->
            errorOrReport.flatMap { Either.Right(postsConverter.convertReport(it.report)) }
        }

    /**
     * Clicks on mentions and hashtags inside the text are forwarded to the post's handlers, so the
     * spannable must be set up for this post before it is shown.
     */
    fun setupMentions(post: Post, spannableString: DiscipleSpannableString) {
        spannableString.setMentionClickListener(object : DiscipleSpannableString.MentionClickListener {
            override fun onClick(mention: Mention) {
                post.onMentionClick.d(mention)
            }
        })
        spannableString.setHashTagClickListener(object : DiscipleSpannableString.HashTagClickListener {
            override fun onClickHashtag(hashtag: Hashtag) {
                post.onHashtagClick.d(hashtag)
            }
        })
    }

    /**
     * Null polls contribute no ids.
     */
    private fun buildQuestionsArray(posts: List<PostDto>) =
        posts.flatMap { it.poll?.questions.orEmpty() }.map { it.id }

    /**
     * Likes are looked up by post id, one id per post.
     */
    private fun buildLikesArray(posts: List<PostDto>) = posts.map { it.id }

    private fun setLikes(likeIds: List<String>, post: PostDto) = run {
        // Marks the post as liked when its id is among the returned likeable ids
        val updateLikes = { likesResponse: LikesResponseDto ->
            if (likesResponse.likes.map { it.likeableId }.toHashSet().contains(post.id)) {
                // The flag is only ever set, never cleared, so an already liked post stays liked
                // even if the id is absent from the response.
                post.liked = true
            }
            post
        }
        postsService.getLikes(likeIds).map(updateLikes)
    }

    private fun setVotes(questionIds: List<String>, post: PostDto) =
        postsService.getVotes(questionIds).map { votesResponse: VotesResponseDto ->
            val votedQuestionIds = votesResponse.votes.map { it.questionId }.toHashSet()
            // A post without a poll has no questions, so the vote lookup changes nothing and the
            // post is returned as is.
            for (question in post.poll?.questions ?: emptyList()) {
                if (votedQuestionIds.contains(question.id)) {
                    question.voted = true
                }
            }
            post
        }

}
