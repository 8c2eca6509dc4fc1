/*
 * Declares the hashtag operations: searching by query, listing followed tags, and following or
 * unfollowing one tag by its text, each returned as an Observable.
 */
package uk.co.valroro.disciple.core.repository.hashtags

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import io.reactivex.Observable

interface HashtagsRepository {

    /**
     * Each method reports failure through the Left side of Either, typed as BasicError, and
     * success through the Right side.
     */
    fun searchHashtags(query: String): Observable<Either<BasicError, List<HashtagItem>>>
    fun getFollowedHashtags(): Observable<Either<BasicError, List<HashtagItem>>>
    fun followHashTag(text: String): Observable<Either<BasicError, String>>
    fun unfollowHashTag(text: String): Observable<Either<BasicError, String>>

}
