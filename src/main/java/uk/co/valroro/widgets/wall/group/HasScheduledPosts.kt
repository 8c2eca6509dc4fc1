/*
 * Decides whether the current account has any scheduled posts. With no account, or no admin rights
 * in any group, it answers false at once. Otherwise it calls the scheduled-posts endpoint on the
 * io scheduler and reports whether the returned list holds at least one non-null item.
 */
package uk.co.valroro.widgets.wall.group

import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.repository.account.AccountRepository

class HasScheduledPosts(private val retrofit: Retrofit, private val accountRepository: AccountRepository) {

    fun checkScheduledPosts(): Single<Boolean> {
        val account = accountRepository.latestUserInstance()
        if (account == null) {
            return Single.just(false)
        }

        // only group admins can see scheduled posts
        if (account.isAdminInSomeGroup()) {

            return retrofit.create(Api::class.java)
                    .scheduledPosts()
                    .subscribeOn(Schedulers.io())
                    .map { (it.posts ?: emptyList()).filterNotNull() }
                    .map { it.isNotEmpty() }

        } else {
            // user is not admin in any group, no scheduled posts
            return Single.just(false)
        }
    }

    interface Api {
        @GET("/api/v2/account/scheduled_posts")
        fun scheduledPosts(): Single<ScheduledPostsDto>

        data class ScheduledPostsDto(@SerializedName("posts") val posts: List<Any>? = null)
    }

}
