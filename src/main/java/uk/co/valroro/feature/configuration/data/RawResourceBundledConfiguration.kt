/*
 * Supplies the bundled configuration by reading a raw resource named configuration, parsing its
 * JSON with Gson and caching the result in memory. A subscription that finds the cache empty reads
 * the resource on the IO scheduler and stores the value it builds, and later subscriptions reuse
 * that value. A missing resource or an absent JSON field gives false for that flag.
 */
package uk.co.valroro.feature.configuration.data

import android.app.Application
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import app.config.BundledConfiguration
import app.config.BundledConfigurationSource
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

class RawResourceBundledConfiguration(private val application: Application) : BundledConfigurationSource {
    private val cachedConfiguration = AtomicReference<BundledConfiguration>()

    override fun invoke(): Single<BundledConfiguration> {
        // fromCallable treats a null cache as empty, so the disk load runs only until a value has
        // been stored.
        return Maybe.fromCallable { cachedConfiguration.get() }
            .switchIfEmpty(loadConfiguration())
            .doOnSuccess { Timber.d(it.toString()) }
    }

    private fun loadConfiguration(): Single<BundledConfiguration> {
        return Single.fromCallable {
            val bundledConfig = readBundledJson()

            // Null fields default to false, so a resource without either key gives the same result
            // as a missing resource.
            BundledConfiguration(
                isFreeApplication = bundledConfig?.freeApplication ?: false,
                forcePremium = bundledConfig?.forcePremium ?: false
            )
        }
            .doOnSubscribe {
                Timber.d("Loading bundled configuration from the disk")
            }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { cachedConfiguration.set(it) }
    }

    private fun readBundledJson(): JsonConfigDto? {
        // use closes the stream after parsing, and a null stream skips parsing and returns null.
        return openBundledStream()?.use { bundledStream ->
            Gson().fromJson(
                JsonReader(bundledStream.reader()),
                JsonConfigDto::class.java
            )
        }
    }

    private fun openBundledStream(): InputStream? {
        // getIdentifier returns 0 when no resource exists.
        val id = application.resources.getIdentifier("configuration", "raw", application.packageName)

        return if (id != 0) {
            application.resources.openRawResource(id)
        } else {
            null
        }
    }

    private data class JsonConfigDto(
        @SerializedName("free_application") val freeApplication: Boolean?,
        @SerializedName("force_premium") val forcePremium: Boolean?
    )
}
