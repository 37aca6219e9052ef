/*
 * Builds and reads an SQLite table of fast days. onCreate runs on the first open of the database
 * and inserts one row per entry of the day_titles array, moving a calendar on one day per row. The
 * read methods return whole columns ordered by _id, so index k of every list is the row with _id
 * k+1, and getDates, getMonths and getTitles line up index by index.
 */
package ru.veltavan.greatpost

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.Calendar

/**
 * The days of the fast, one row a day in date order with ids from 1. onCreate fills the table
 * from the arrays in res/values/strings.xml, counting the dates on from 1 March 2022.
 */
class MyDataBase(private val context: Context) : SQLiteOpenHelper(context, "days.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE days (_id INTEGER PRIMARY KEY, title TEXT UNIQUE, date TEXT, month TEXT," +
                    " day_of_year INTEGER, holiday INTEGER)"
        )
        val months = context.resources.getStringArray(R.array.months_genitive)
        val holidayIds = context.resources.getIntArray(R.array.holiday_ids)
        val c = Calendar.getInstance()
        // Only the date fields are set, so the time of day comes from getInstance. The first row's
        // day_of_year is 60, since 2022 is not a leap year.
        c.set(2022, Calendar.MARCH, 1)
        context.resources.getStringArray(R.array.day_titles).forEachIndexed { i, title ->
            val values = ContentValues()
            values.put("_id", i + 1)
            values.put("title", title)
            values.put("date", c[Calendar.DAY_OF_MONTH].toString())
            // Calendar.MONTH counts from 0, so months_genitive is indexed January-first.
            values.put("month", months[c[Calendar.MONTH]])
            values.put("day_of_year", c[Calendar.DAY_OF_YEAR])
            values.put("holiday", holidayIds.contains(i + 1))
            // title is UNIQUE, so a repeated title makes insertOrThrow throw and onCreate fail.
            db.insertOrThrow("days", null, values)
            c.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    private fun column(name: String): List<String> =
        readableDatabase.rawQuery("SELECT $name FROM days ORDER BY _id", null).use { cursor ->
            List(cursor.count) { cursor.moveToNext(); cursor.getString(0) }
        }

    fun getTitles() = column("title")

    fun getDates() = column("date")

    fun getMonths() = column("month")

    fun getDatabaseSize() = DatabaseUtils.queryNumEntries(readableDatabase, "days").toInt()

    /** 1-based position of that day of the year: below 1 before the first day, above the size after the last. */
    fun getPosition(dayOfYear: Int) = dayOfYear + 1 -
            DatabaseUtils.longForQuery(readableDatabase, "SELECT MIN(day_of_year) FROM days", null).toInt()

    fun getIdFromTitle(title: String) =
        DatabaseUtils.longForQuery(readableDatabase, "SELECT _id FROM days WHERE title = ?", arrayOf(title)).toInt()

    fun isHoliday(id: Int) =
        DatabaseUtils.longForQuery(readableDatabase, "SELECT holiday FROM days WHERE _id = ?", arrayOf(id.toString())) == 1L
}
