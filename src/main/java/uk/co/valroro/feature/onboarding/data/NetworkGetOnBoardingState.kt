/*
 * Builds the onboarding state by combining the startup endpoint response with the configuration.
 * Singles.zip waits for both and fails if either one fails. Missing flags default to false, except
 * that walkthrough completion is forced to true when the walkthrough is not enabled.
 */
package uk.co.valroro.feature.onboarding.data

import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import onboarding.OnBoardingState
import onboarding.OnBoardingStateSource
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.feature.configuration.data.GetConfiguration

class NetworkGetOnBoardingState(retrofit: Retrofit, private val getConfiguration: GetConfiguration) : OnBoardingStateSource {

    private val api = retrofit.create(Api::class.java)

    override operator fun invoke(): Single<OnBoardingState> {
        // subscribeOn only moves the startup request onto the io scheduler; the configuration
        // Single keeps whatever scheduling getConfiguration gives it.
        val startup = api.getStartup().subscribeOn(Schedulers.io())

        val config = getConfiguration()
        // For example, if enabled is true and walkthroughCompleted is null, completion is false.
        // If enabled is null, completion is true and walkthroughEnabled is false.
        return Singles.zip(startup, config) { startupDto, configDto ->
            OnBoardingState(
                    accountOnBoardingCompleted = startupDto.user?.onBoardingCompleted ?: false,
                    // A disabled walkthrough counts as completed
                    walkthroughOnBoardingCompleted = if (configDto.walkthrough?.enabled == true) startupDto.walkthroughCompleted
                            ?: false else true,
                    walkthroughEnabled = configDto.walkthrough?.enabled ?: false
            )
        }
    }

    interface Api {
        @GET("/api/v1/startup")
        fun getStartup(): Single<StartupDto>
    }

    /**
     * Every field is nullable with a null default, so a response without "user" yields
     * accountOnBoardingCompleted false.
     */
    class StartupDto(
            @SerializedName("user")
            val user: User? = null,

            @SerializedName("walkthrough_completed")
            val walkthroughCompleted: Boolean? = null

    ) {
        class User(@SerializedName("onboarding_completed") val onBoardingCompleted: Boolean? = null)
    }
}
