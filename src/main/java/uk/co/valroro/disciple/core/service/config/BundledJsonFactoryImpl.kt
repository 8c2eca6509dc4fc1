/*
 * Builds the bundled configuration: it looks up a raw resource named "configuration" in the app's
 * own package, opens it as a stream and lets Gson map its UTF-8 JSON onto JsonConfigurationDto;
 * Module is a separate contract that hands this implementation back as the interface.
 */
package uk.co.valroro.disciple.core.service.config

import android.annotation.SuppressLint
import android.app.Application
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.InputStream
import java.io.InputStreamReader
import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto

/**
 * This class creates an instance of JsonConfiguration which holds initial configuration
 * of the app based on what's in the raw JSON file
 */
class BundledJsonFactoryImpl(
    private val application: Application,
    private val gson: Gson
) : BundledJsonFactory {

    @SuppressLint("DiscouragedApi")
    private fun getRawConfiguration(): InputStream? {
        val resourceId = application.resources.getIdentifier("configuration", "raw", application.packageName)
        // getIdentifier yields 0 for a missing resource, which is turned into null here.
        return if (resourceId == 0) null else application.resources.openRawResource(resourceId)
    }

    override fun create(): JsonConfigurationDto {
        // If the resource is missing, requireNotNull throws IllegalArgumentException instead of
        // handing Gson a null stream.
        val stream = requireNotNull(getRawConfiguration())
        val jsonReader = JsonReader(InputStreamReader(stream, "UTF-8"))
        return gson.fromJson(jsonReader, JsonConfigurationDto::class.java)
    }

    interface Module {
        fun getInstance(impl: BundledJsonFactoryImpl): BundledJsonFactory
    }
}
