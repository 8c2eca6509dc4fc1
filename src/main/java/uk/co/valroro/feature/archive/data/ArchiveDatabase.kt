/*
 * Persists archive items as Gson JSON strings in the default SharedPreferences. A single item is
 * stored under KEY_ITEM plus its id, and a list under KEY_ITEMS plus a caller key. The Gson
 * instance registers adapters for the Joda date and time types, and every read passes its results
 * through correctRequiredPlansField. Writes use apply, so they are committed asynchronously.
 */
package uk.co.valroro.feature.archive.data

import android.app.Application
import androidx.preference.PreferenceManager
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import uk.co.valroro.lib.network.DateTimeInOut
import uk.co.valroro.disciple.core.kernel.serialization.LocalDateSerializer
import uk.co.valroro.disciple.core.kernel.serialization.LocalTimeSerializer
import uk.co.valroro.feature.archive.domain.ArchiveItem

/**
 * This class responsible for saving archive item in Preference
 */
class ArchiveDatabase(application: Application) {

    private companion object {
        const val KEY_ITEM = "ARCHIVE_ITEM"
        const val KEY_ITEMS = "ARCHIVE_ITEMS"
    }

    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    private val archiveGson = GsonBuilder()
        .registerTypeAdapter(LocalDate::class.java, LocalDateSerializer())
        .registerTypeAdapter(LocalTime::class.java, LocalTimeSerializer())
        .registerTypeAdapter(DateTime::class.java, DateTimeInOut)
        .create()

    /**
     * Items stored without a premium status are treated as free.
     */
    private fun ArchiveItem.correctRequiredPlansField(): ArchiveItem = when (premiumStatus) {
        null -> this.copy(premiumStatus = ArchiveItem.PremiumStatus.Free)
        else -> this
    }

    fun getItem(id: String): ArchiveItem? {
        // Returns null when no entry exists for this id; saveItem writes under the same prefix.
        val json = sharedPreferences.getString(KEY_ITEM + id, null) ?: return null
        return archiveGson.fromJson(json, ArchiveItem::class.java)
            .correctRequiredPlansField()
    }

    fun getItems(key: String): List<ArchiveItem> {
        // The "[]" default makes a missing key read as an empty list.
        val json = sharedPreferences.getString(KEY_ITEMS + key, "[]")
        // The TypeToken keeps the element type so Gson builds ArchiveItem objects rather than
        // maps.
        val listType = object : TypeToken<List<ArchiveItem>>() {}.type
        val archiveList = archiveGson.fromJson<Any>(json, listType) as List<ArchiveItem>
        return archiveList.map { it.correctRequiredPlansField() }
    }

    fun saveItem(archveItem: ArchiveItem, key: String?) {
        val json = archiveGson.toJson(archveItem)
        // Overwrites any item previously saved under the same key.
        sharedPreferences.edit().putString(KEY_ITEM + key, json).apply()
    }

    fun saveItems(archiveItems: List<ArchiveItem>, key: String) {
        val json = archiveGson.toJson(archiveItems)
        sharedPreferences.edit().putString(KEY_ITEMS + key, json).apply()
    }

}
