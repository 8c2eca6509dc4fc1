/*
 * Implements the hashtag repository by wrapping each HashtagsService call in an RxJava chain that
 * runs and delivers on the io scheduler. Successful results are converted, and any upstream error
 * becomes Left(BasicError()). Search and followed-tag lookups unwrap the service's Either, map
 * each DTO through HashtagsConverter and rewrap the result as Right. Follow and unfollow ignore
 * the service's payload and echo back the tag text.
 */
package uk.co.valroro.disciple.core.repository.hashtags

import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.disciple.core.service.hashtag.HashtagsService
import io.reactivex.Observable

class HashtagsRepositoryImpl(private val hashtagsService: HashtagsService) : HashtagsRepository {

    override fun searchHashtags(query: String): Observable<Either<BasicError, List<HashtagItem>>> {
        // If asRight() yields null, the !! throws, and onErrorReturn turns that into
        // Left(BasicError()), so any detail from the service's error is dropped.
        return hashtagsService
            .searchHashtags(query)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<Either<BasicError, List<HashtagItem>>> { Either.Right(it.asRight()!!.hashtags.map(HashtagsConverter::covnertHashtag)) }
            .onErrorReturn { Either.Left(BasicError()) }
    }

    override fun getFollowedHashtags(): Observable<Either<BasicError, List<HashtagItem>>> {
        // This is the same chain as searchHashtags, and an empty hashtags list yields Right of an
        // empty list.
        return hashtagsService
            .getFollowedHashtags()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<Either<BasicError, List<HashtagItem>>> { Either.Right(it.asRight()!!.hashtags.map(HashtagsConverter::covnertHashtag)) }
            .onErrorReturn { Either.Left(BasicError()) }
    }

    override fun followHashTag(text: String): Observable<Either<BasicError, String>> {
        // The emitted item is not inspected, so each emission becomes Right(text); success means
        // only that the service emitted without error.
        return hashtagsService
            .followHashTag(text)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { Either.Right(text) as Either<BasicError, String> }
            .onErrorReturn { Either.Left(BasicError()) }
    }

    override fun unfollowHashTag(text: String): Observable<Either<BasicError, String>> {
        // The cast widens Right(text) to Either<BasicError, String> so that onErrorReturn can
        // supply a Left.
        return hashtagsService
            .unfollowHashTag(text)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { Either.Right(text) as Either<BasicError, String> }
            .onErrorReturn { Either.Left(BasicError()) }
    }


}
