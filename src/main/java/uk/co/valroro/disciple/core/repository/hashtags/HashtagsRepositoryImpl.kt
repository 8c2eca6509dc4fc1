package uk.co.valroro.disciple.core.repository.hashtags

import io.reactivex.Observable
import ff.a_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.disciple.core.service.hashtag.HashtagsService

class HashtagsRepositoryImpl(private val hashtagsService: HashtagsService) : HashtagsRepository {

    override fun searchHashtags(query: String): Observable<Either<BasicError, List<HashtagItem>>> {
        return hashtagsService
            .searchHashtags(query)
            .t0(a_2.c())
            .f0(a_2.c())
            .b0 { Either.Right(it.asRight()!!.hashtags.map(HashtagsConverter::covnertHashtag)) }
            .j0 { Either.Left(BasicError()) }
    }

    override fun getFollowedHashtags(): Observable<Either<BasicError, List<HashtagItem>>> {
        return hashtagsService
            .getFollowedHashtags()
            .t0(a_2.c())
            .f0(a_2.c())
            .b0 { Either.Right(it.asRight()!!.hashtags.map(HashtagsConverter::covnertHashtag)) }
            .j0 { Either.Left(BasicError()) }
    }

    override fun followHashTag(text: String): Observable<Either<BasicError, String>> {
        return hashtagsService
            .followHashTag(text)
            .t0(a_2.c())
            .f0(a_2.c())
            .b0 { Either.Right(text) as Either<BasicError, String> }
            .j0 { Either.Left(BasicError()) }
    }

    override fun unfollowHashTag(text: String): Observable<Either<BasicError, String>> {
        return hashtagsService
            .unfollowHashTag(text)
            .t0(a_2.c())
            .f0(a_2.c())
            .b0 { Either.Right(text) as Either<BasicError, String> }
            .j0 { Either.Left(BasicError()) }
    }


}
