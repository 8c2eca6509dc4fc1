/*
 * Implements the mentions repository over HTTP. A Retrofit-generated Api sends GET requests, and
 * each response's DTO list is converted into repository models. Hashtags go through
 * MentionsConverter and users through AccountConverter.
 */
package uk.co.valroro.disciple.core.repository.mentions

import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.account.converters.AccountConverter
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.disciple.core.service.mentions.dto.SearchHashtagsResponseDto
import uk.co.valroro.disciple.core.service.mentions.dto.SearchUsersResponseDto

class MentionsRepositoryImpl(private val retrofit: Retrofit) : MentionsRepository {
    /**
     * Lazy, so the Retrofit proxy is built on the first search and then reused.
     */
    private val api: Api by lazy { retrofit.create(Api::class.java) }

    override fun searchHashtags(text: String): Single<List<HashtagSearchItem>> {
        // The request and the mapping both run on the IO scheduler, so subscribers get the list
        // off the main thread. An empty hashtags array gives an empty list.
        return api.searchHashtags(text)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { response ->
                    response.hashtags.map { MentionsConverter.covnertHashtag(it) }
                }
    }

    override fun searchUsers(displayName: String, postId: String): Single<List<Friend>> {
        // There is no observeOn here, so the mapping runs on whatever thread the response arrives
        // on.
        return api.searchUsers(displayName, postId)
                .subscribeOn(Schedulers.io())
                .map { response ->
                    response.users.map { AccountConverter.convertFriend(it) }
                }
    }

    interface Api {
        @GET("/api/v2/hashtags")
        fun searchHashtags(
                @Query("text") text: String
        ): Single<SearchHashtagsResponseDto>

        @GET("/api/v2/users/mentionables")
        fun searchUsers(
                @Query("display_name") displayName: String,
                @Query("post_id") postId: String
        ): Single<SearchUsersResponseDto>
    }
}
