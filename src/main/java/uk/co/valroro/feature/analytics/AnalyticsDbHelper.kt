/*
 * Persists analytics events as JSON rows in one SQLite table, each with a sent flag that starts at
 * 0. Callers add events, read the pending ones, mark them sent, then delete the sent rows, in that
 * order; a row leaves the table only after it has been marked.
 */
package uk.co.valroro.feature.analytics

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import timber.log.Timber

class AnalyticsDbHelper(context: Application) : SQLiteOpenHelper(context, "AnalitycsDB", null, 1) {

    companion object {
        private const val TABLE_NAME = "entry"
    }

    fun addEvent(event: AnalyticsEvent): Long? {
        val contentValues = ContentValues().apply {
            put("id", event.id)
            put("event", Gson().toJson(event))
            put("sent", 0)
        }
        // insert returns the new row id, or -1 when the row fails, such as on a duplicate id.
        return writableDatabase?.insert(TABLE_NAME, null, contentValues).also {
            Timber.d("DB: rows with $it id added.")
        }
    }

    /** Marks the events as sent, so that cleanSentEvents removes them. */
    fun markSent(events: List<AnalyticsEvent>) = events.forEach {
        writableDatabase.update(TABLE_NAME, ContentValues().apply { put("sent", 1) }, "id = ?", arrayOf(it.id))
    }

    fun cleanSentEvents() =
        writableDatabase.let {
            val rows = writableDatabase.delete(TABLE_NAME, "sent = 1", null)
            Timber.d("DB: Deleted $rows events.")
        }

    fun getPendingEvents(): List<AnalyticsEvent> {
        // Only the event JSON column is read, so column index 0 below is that JSON.
        readableDatabase.query(TABLE_NAME, Array(1) { "event" }, "sent = 0", null, null, null, null).run {
            val entries = ArrayList<AnalyticsEvent>()
            try {
                while (moveToNext()) {
                    val event = Gson().fromJson(getString(0), AnalyticsEvent::class.java)
                    entries.add(event)
                }
            } finally {
                close()
            }
            return entries
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE $TABLE_NAME ( id TEXT PRIMARY KEY, event TEXT, sent INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Dropping the table on a version change discards every stored event, sent or pending.
        db?.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }
}
