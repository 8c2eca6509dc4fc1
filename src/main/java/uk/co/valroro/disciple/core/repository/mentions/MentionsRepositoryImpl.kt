package uk.co.valroro.disciple.core.repository.mentions

import ff.a_2
import retrofit2.Retrofit
import uh.f_2
import uh.t_2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.account.converters.AccountConverter
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.disciple.core.service.mentions.dto.SearchHashtagsResponseDto
import uk.co.valroro.disciple.core.service.mentions.dto.SearchUsersResponseDto

class MentionsRepositoryImpl(private val retrofit: Retrofit) : MentionsRepository {
    /**
     * The Api instance is built once, on first search, and reused for every later call.
     */
    private val api: Api by lazy { retrofit.b(Api::class.java) }

    override fun searchHashtags(text: String): fe.u_2<List<HashtagSearchItem>> {
        // Each response's hashtags are mapped one by one, so an empty list stays empty and order
        // is kept.
        return api.searchHashtags(text)
                .B(a_2.c())
                .v(a_2.c())
                .u { response ->
                    response.hashtags.map { MentionsConverter.covnertHashtag(it) }
                }
    }

    override fun searchUsers(displayName: String, postId: String): fe.u_2<List<Friend>> {
        // Users keep their response order and are turned into Friend entities by AccountConverter.
        return api.searchUsers(displayName, postId)
                .B(a_2.c())
                .u { response ->
                    response.users.map { AccountConverter.convertFriend(it) }
                }
    }

    /**
     * The paths are fixed, and each argument is sent under the name given in its annotation.
     */
    interface Api {
        @f_2("/api/v2/hashtags")
        fun searchHashtags(
                @t_2("text") text: String
        ): fe.u_2<SearchHashtagsResponseDto>

        @f_2("/api/v2/users/mentionables")
        fun searchUsers(
                @t_2("display_name") displayName: String,
                @t_2("post_id") postId: String
        ): fe.u_2<SearchUsersResponseDto>
    }
}
