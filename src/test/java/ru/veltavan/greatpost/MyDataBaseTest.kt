/*
 * Checks MyDataBase against the stored fast days: position arithmetic, lookup by title, holiday
 * flags, and that the column lists match the row count.
 */
package ru.veltavan.greatpost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyDataBaseTest {
    /**
     * lazy defers opening the database until a test touches it, when the Robolectric application
     * exists.
     */
    private val db by lazy { MyDataBase(RuntimeEnvironment.getApplication()) }

    @Test
    fun positionCountsFromTheFirstStoredDay() {
        // 59 + 1 - 60 = 0, so a day before the first row gives a position below 1.
        assertEquals(0, db.getPosition(59)) // 28 February
        assertEquals(1, db.getPosition(60)) // 1 March
        assertEquals(54, db.getPosition(113)) // 23 April
        assertEquals(55, db.getPosition(114)) // Easter
    }

    @Test
    fun daysAreFoundByTitleAndHolidaysAreMarked() {
        assertEquals(38, db.getIdFromTitle("Благовещение Пресвятой Богородицы"))
        assertTrue(db.isHoliday(38))
        assertTrue(db.isHoliday(6))
        assertFalse(db.isHoliday(7))
    }

    @Test
    fun listsAgreeWithTheSize() {
        assertEquals(54, db.getDatabaseSize())
        assertEquals(listOf(54, 54), listOf(db.getDates().size, db.getMonths().size))
        // 54 distinct titles, as the UNIQUE column requires.
        assertEquals(54, db.getTitles().toSet().size)
        assertEquals("23 апреля", "${db.getDates().last()} ${db.getMonths().last()}")
    }
}
