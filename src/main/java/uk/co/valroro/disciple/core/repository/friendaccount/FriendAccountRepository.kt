/*
 * Fetches one account through a Retrofit-built service and maps it to a Friend, completing empty
 * when the response holds no user.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import io.reactivex.Maybe
import io.reactivex.Single

import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit

import retrofit2.http.GET
import retrofit2.http.Path

import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class FriendAccountRepository(
        retrofit: Retrofit,
        private val friendAccountConverter: FriendAccountConverter
) {
    private val friendAccountService = retrofit.create(Api::class.java)

    fun getFriendAccount(userId: String): Maybe<Friend> {
        // Maybe.fromCallable completes without a value when the callable returns null, so a
        // missing user is not an error.
        return friendAccountService.getFriendAccount(userId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMapMaybe { Maybe.fromCallable { it.user?.let { friendAccountConverter.convertFriendAccount(it) } } }
    }

    interface Api {
        @GET("/api/v1/accounts/{id}")
        fun getFriendAccount(@Path("id") id: String): Single<FriendResponseDto>
    }
}
