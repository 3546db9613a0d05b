package uk.co.valroro.analytics

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import app.logging2.LogHub

class AnalyticsDbHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(SQL_CREATE_ENTRIES)
    }

    /**
     * Upgrade drops the table and recreates it, so any unsent events are lost on a version bump.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL(SQL_DELETE_ENTRIES)
        onCreate(db)
    }

    /**
     * Stores the whole event as JSON with sent = 0. The id is the primary key, so a duplicate id
     * fails to insert and gives -1.
     */
    fun addEvent(event: AnalyticsEvent): Long? {
        val values = ContentValues()
        values.put("id", event.id)
        values.put("event", Gson().toJson(event))
        values.put("sent", 0)
        val newRowId = writableDatabase?.insert("entry", null, values)
        LogHub.instance.logWarning("AnalyticsDbHelper", "AnalyticsService DB: rows with $newRowId id added.")
        return newRowId
    }

    /**
     * Flags the rows of the given events as sent; rows added after the upload was built stay pending.
     */
    fun markAllEventsAsSent(events: List<AnalyticsEvent>) {
        writableDatabase.use {

            val values = ContentValues()
            values.put("sent", 1)

            events.forEach { event -> writableDatabase.update("entry", values, "id = ?", arrayOf(event.id)) }
        }
    }

    /**
     * Removes only rows already marked sent; pending rows stay.
     */
    fun cleanSentEvents() {
        writableDatabase.use {
            writableDatabase.delete("entry", "sent = 1", null)
        }
    }

    /**
     * Returns every unsent event in no set order; an empty table gives an empty list.
     */
    fun getPendingEvents(): List<AnalyticsEvent> {
        val db = readableDatabase

        val projection = arrayOf("event")
        val selection = "sent = 0"

        val cursor = db.query(
            "entry",   // The table to query
            projection,            // The array of columns to return (pass null to get all)
            selection,              // The columns for the WHERE clause
            null,          // The values for the WHERE clause
            null,                   // don't group the rows
            null,                   // don't filter by row groups
            null               // The sort order
        )

        val eventList = mutableListOf<AnalyticsEvent>()
        try {
            while (cursor.moveToNext()) {
                val event = Gson().fromJson(cursor.getString(0), AnalyticsEvent::class.java)
                eventList.add(event)
            }
        } finally {
            cursor.close()
        }
        return eventList
    }

    companion object {

        private const val SQL_CREATE_ENTRIES =
            "CREATE TABLE entry ( id TEXT PRIMARY KEY, event TEXT, sent INTEGER)"

        private const val SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS entry"

        // If you change the database schema, you must increment the database version.
        private const val DATABASE_VERSION = 1
        /**
         * The name is stored on disk as written; changing it starts a new, empty database.
         */
        private const val DATABASE_NAME = "AnalitycsDB"
    }
}
