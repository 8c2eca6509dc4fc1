/*
 * Builds the Gson, OkHttp and Retrofit objects the network layer uses. Main API calls go through
 * the client from AuthenticatedClientFactory, while token refresh gets its own Retrofit over a
 * plain BaseClientFactory client.
 */
package session.network

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.DateTypeAdapter
import java.util.Date
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import uk.co.valroro.lib.network.DateTimeInOut
import uk.co.valroro.lib.network.SessionsApi

object NetworkModule {

    private val gsonBuilder
        get() = GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date::class.java, DateTypeAdapter())
                .registerTypeAdapter(
                        DateTime::class.java,
                        DateTimeInOut)
                .addDeserializationExclusionStrategy(GsonExclude.ExclusionStrategy)
                .addSerializationExclusionStrategy(GsonExclude.ExclusionStrategy)

    fun provideOkHttpClient(okHttpClientFactory: AuthenticatedClientFactory): OkHttpClient {
        return okHttpClientFactory.buildClient()
    }

    fun provideGsonBuilder(): GsonBuilder = gsonBuilder

    /**
     * Builds the refresh repository on a client without the auth interceptor.
     */
    fun provideSessionsApi(serverUrl: String, gsonBuilder: GsonBuilder): RefreshTokenRepository {
        val gson = gsonBuilder.create()
        // Without AuthInterceptor here, a 403 from the refresh endpoint is not itself answered
        // with another refresh.
        val okHttpClient = BaseClientFactory().createClientBuilder().build()

        val sessionsApi = Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(SessionsApi::class.java)

        return RefreshTokenRepository(sessionsApi)
    }

    fun provideRetrofit(serverUrl: String, okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        // Retrofit asks call adapter factories in the order added, so the RxJava2 factory is tried
        // first for each return type.
        return Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(ApiCallAdapterFactory())
                .client(okHttpClient)
                .build()
    }
}
