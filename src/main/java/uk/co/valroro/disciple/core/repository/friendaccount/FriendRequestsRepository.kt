/*
 * Wraps the friend, follow, ignore and report HTTP endpoints as RxJava streams, using a
 * Retrofit-generated Api. All calls except reportUser subscribe and observe on the io scheduler.
 * sendFriendRequest, cancelFriendship and ignoreUser also pass failures through
 * processSendRequestError, and sendFriendRequest turns the reply into a Friend with the converter.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

class FriendRequestsRepository(
  retrofit: Retrofit,
  private val friendRequestsConverter: FriendRequestsConverter,
  private val sendRequestErrorFactory: SendRequestError.Factory
) {

  private val api: Api = retrofit.create(Api::class.java)

  fun unfriend(userId: String) =
    api.unFriendUser(userId)
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())

  /**
   * The empty string is sent as the PUT body because the Api signature requires one; accept,
   * ignore and ignoreUser do the same.
   */
  fun followUser(userId: String) =
    api.followUser(userId, "")
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())

  fun unfollowUser(userId: String) =
    api.unfollowUser(userId)
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())

  fun sendFriendRequest(id: Long): Maybe<Friend> =
      api.sendFriendRequest(friendRequestsConverter.convertLongToSendRequestParam(id))
              .observeOn(Schedulers.io())
              .subscribeOn(Schedulers.io())
              .onErrorResumeNext { e -> Single.error(processSendRequestError(e)) }
              .flatMapMaybe { response ->
                  Maybe.fromCallable {
                      friendRequestsConverter.convertResponse(response)
                  }
              }


  fun cancelFriendship(id: Long) =
      api.cancelFriendRequest(id)
              .observeOn(Schedulers.io())
              .subscribeOn(Schedulers.io())
              .onErrorResumeNext { e -> Completable.error(processSendRequestError(e)) }

  fun acceptFriendsRequest(id: Long) =
      api.acceptFriendRequest(id, "")
              .observeOn(Schedulers.io())
              .subscribeOn(Schedulers.io())

  fun ignoreFriendsRequest(id: Long) =
      api.ignoreFriendRequest(id, "")
              .observeOn(Schedulers.io())
              .subscribeOn(Schedulers.io())


  fun ignoreUser(userId: String) =
      api.ignoreUser(userId, "")
              .observeOn(Schedulers.io())
              .subscribeOn(Schedulers.io())
              .onErrorResumeNext { e -> Completable.error(processSendRequestError(e)) }


  fun reportUser(request: ReportUserRequest): Completable {
      // Only userId (as the path) and reason (as the body) are sent, and no schedulers are applied
      // here, unlike the other calls.
      return api.reportUser(request.userId, request.reason)
  }

  /**
   * An HttpException becomes the factory's error. If the factory returns null, or e is any other
   * throwable, e itself is returned, so the result is never null.
   */
  private fun processSendRequestError(e: Throwable): Throwable? {
    var errorToReturn: Throwable? = null

    if (e is HttpException) {
      errorToReturn = sendRequestErrorFactory.create(e)
    }
    if (errorToReturn == null) {
      errorToReturn = e
    }
    return errorToReturn
  }

  /**
   * The paths are absolute, so they resolve against the host of the Retrofit base URL.
   * Friend-request paths take numeric ids, while account, friendship and follow paths take string
   * ids.
   */
  interface Api {

    @POST("/api/v1/friend_requests")
    fun sendFriendRequest(@Body params: SendRequestParamsDto): Single<RequestResponseDto>

    @POST("/api/v1/friend_requests/{id}/accept")
    fun acceptFriendRequest(@Path("id") id: Long, @Body params: Any): Completable

    @POST("/api/v1/friend_requests/{id}/ignore")
    fun ignoreFriendRequest(@Path("id") id: Long, @Body params: Any): Completable

    @POST("/api/v1/accounts/{user_id}/ignore")
    fun ignoreUser(@Path("user_id") id: String, @Body params: Any): Completable

    @POST("/api/v1/accounts/{user_id}/reports")
    fun reportUser(@Path("user_id") id: String, @Body params: Any): Completable

    @DELETE("/api/v1/friendships/{id}")
    fun unFriendUser(@Path("id") id: String): Completable

    @DELETE("/api/v1/friend_requests/{id}")
    fun cancelFriendRequest(@Path("id") id: Long): Completable

    @PUT("/api/v2/followed_users/{user_id}")
    fun followUser(@Path("user_id") userId: String, @Body params: Any): Completable

    @DELETE("/api/v2/followed_users/{user_id}")
    fun unfollowUser(@Path("user_id") userId: String): Completable
  }

}
