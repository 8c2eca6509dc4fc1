package uk.co.valroro.disciple.core.service.config

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import io.reactivex.subjects.BehaviorSubject
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto
import io.reactivex.Single

/**
 * This class communicates with api to fetch the app's configuration
 * also stores the latest configuration
 * and notifies subscribers of any changes to configuration
 */
class ConfigurationService(application: Application, bundledJsonFactory: BundledJsonFactory, retrofit: Retrofit) {

    /**
     * This reference allows dependent services to get the configuration
     * based on what's in json file: useful right out of the box before network call is made
     */
    val jsonConfig: JsonConfigurationDto by lazy { bundledJsonFactory.create() }

    /**
     * Emits the latest configuration
     *
     * Emits the configuration
     * on service start
     * on configuration network call
     */

    val latestConfiguration: BehaviorSubject<ConfigurationDto> = BehaviorSubject.create<ConfigurationDto>()

    /**
     * Must stay declared above the init block, because load() reads sprefs, which uses this
     * property, and Kotlin runs initializers in declaration order.
     */
    private val application = application

    /**
     * Provides api
     */
    private val api = retrofit.create(Api::class.java)

    /**
     * when initialising, emit the configuration saved in previous session regardless of
     * whether configuration call was made
     */
    init {
        // Uses the configuration saved in a previous session, if there is one. Nothing is done
        // with it on a first run.
        load()?.let { latestConfiguration.onNext(it) }
    }

    /**
     * The preferences file is named after ConfigurationDto's fully qualified class name. Renaming
     * or moving that class means a previously saved configuration is no longer found.
     */
    private val sprefs: SharedPreferences
        get() = application.getSharedPreferences(ConfigurationDto::class.java.name, Context.MODE_PRIVATE)

    private fun load(): ConfigurationDto? {
        val gson = Gson()
        // Gson returns null for a null string, so load() gives null when nothing has been saved
        // yet.
        return gson.fromJson(sprefs.getString(KEY, null), ConfigurationDto::class.java)
    }

    private fun save(dto: ConfigurationDto) {
        val gson = Gson()
        // apply() writes asynchronously, so a load() straight after this may still read from
        // memory rather than disk.
        sprefs.edit().putString(KEY, gson.toJson(dto)).apply()
    }

    /**
     * Gets configuration and notifies any observers
     */
    fun getConfiguration(): Single<ConfigurationDto> {
        // Each configuration fetched from the network is saved before it is passed on, so the next
        // start can use it.
        return api.getConfiguration().doOnSuccess {
            save(it)
            latestConfiguration.onNext(it)
        }
    }

    interface Api {
        @GET("/api/v1/configuration")
        fun getConfiguration(): Single<ConfigurationDto>
    }

    private companion object {
        /**
         * Still the key that save() and load() use. Changing its value orphans configurations
         * saved under the old key.
         */
        @Deprecated("")
        const val KEY = "JSON"
    }
}
