/*
 * Robolectric tests for CatalogActivity: the day list and its colours, opening a day in
 * ReadActivity, the night-mode menu item and its saved setting, and the share, store and back
 * actions. Each test runs inside start, which sets the activity up and closes its controller when
 * the block ends. Menu taps are checked through the intent that the shadow application records as
 * the next started activity. Rows are built fresh through the adapter after dayOfYear is set, so
 * highlighting does not depend on the day the tests run.
 */
package ru.veltavan.greatpost

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CatalogActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The default night mode is static for the whole process, so it is reset after every test to
     * keep one test's theme out of the next.
     */
    @After
    fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)

    private fun start(test: (ActivityController<CatalogActivity>) -> Unit) =
        Robolectric.buildActivity(CatalogActivity::class.java).setup().use(test)

    private fun menu(activity: CatalogActivity) = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu

    /**
     * Returns null when the action starts no activity. nextStartedActivity also removes the intent
     * it returns.
     */
    private fun tap(controller: ActivityController<CatalogActivity>, id: Int): Intent? {
        menu(controller.get()).performIdentifierAction(id, 0)
        return shadowOf(app).nextStartedActivity
    }

    /**
     * A null convertView makes the adapter inflate a new row, so each call reflects the current
     * dayOfYear.
     */
    private fun row(activity: CatalogActivity, position: Int) =
        activity.adapter.getView(position, null, activity.findViewById(R.id.listView))

    private fun View.text(id: Int) = findViewById<TextView>(id)
    private fun View.background() = (findViewById<View>(R.id.relative).background as ColorDrawable).color

    @Test
    fun listsEveryStoredDayWithHolidaysInRed() = start { controller ->
        val activity = controller.get()
        activity.dayOfYear = 1
        assertEquals(54, activity.findViewById<ListView>(R.id.listView).adapter.count)
        val first = row(activity, 0)
        assertEquals(listOf("Сырная седмица, вторник", "1", "марта"),
            listOf(R.id.title, R.id.date, R.id.month).map { first.text(it).text.toString() })
        assertEquals(activity.getColor(R.color.text_color), first.text(R.id.title).currentTextColor)
        // Row 5 is _id 6, one of the holiday ids.
        assertEquals(activity.getColor(R.color.red), row(activity, 5).text(R.id.title).currentTextColor)
    }

    @Test
    fun highlightsTodayOnlyWhenItIsAStoredDay() = start { controller ->
        val activity = controller.get()
        val today = activity.getColor(R.color.background_color_today)
        activity.dayOfYear = 99 // 9 April, the 40th stored day
        // getPosition(99) is 99 + 1 - 60 = 40, and rows are indexed from 0, hence row 39.
        assertEquals(today, row(activity, 39).background())
        assertEquals(activity.getColor(R.color.text_color_night), row(activity, 39).text(R.id.date).currentTextColor)
        assertEquals(activity.getColor(R.color.background_color), row(activity, 38).background())
        // Day 200 lies after the last stored day (113), so no row is highlighted.
        activity.dayOfYear = 200
        assertTrue((0 until 54).none { row(activity, it).background() == today })
    }

    @Test
    fun openingADayShowsItsDateAndTitle() = start { controller ->
        val activity = controller.get()
        // List position 37 is passed on as day_number 37, which ReadActivity reads as the row with
        // _id 38.
        activity.findViewById<ListView>(R.id.listView).performItemClick(row(activity, 37), 37, 37)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(37, intent.getIntExtra("day_number", -1))
        Robolectric.buildActivity(ReadActivity::class.java, intent).setup().use {
            assertEquals("7 апреля", it.get().findViewById<TextView>(R.id.tvDate).text.toString())
            assertEquals("Благовещение Пресвятой Богородицы", it.get().findViewById<TextView>(R.id.tvDayTitle).text.toString())
        }
    }

    @Test
    fun readOutsideTheStoredDaysOpensTheNearest() {
        fun title(index: Int) = Robolectric.buildActivity(ReadActivity::class.java,
            Intent(app, ReadActivity::class.java).putExtra("day_number", index)).setup().use {
            it.get().findViewById<TextView>(R.id.tvDayTitle).text.toString()
        }
        // -5 is clamped to index 0 and 60 to index 53, the first and last stored days.
        assertEquals("Сырная седмица, вторник", title(-5))
        assertEquals("Великая суббота", title(60))
    }

    @Test
    fun firstStartFollowsTheSystemTheme() = start {
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun nightModeSwitchesThemeAndHoldsAtTheNextStart() {
        start { controller ->
            controller.get().dayOfYear = 1
            val dayBackground = row(controller.get(), 1).background()
            tap(controller, R.id.action_night_mode)
            // Idling the main looper lets the theme change run before the activity is read again
            // and dayOfYear is set anew for the checks.
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            activity.dayOfYear = 1
            assertTrue(app.getSharedPreferences("AppSettingsPrefs", 0).getBoolean("NightMode", false))
            assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            assertNotEquals(dayBackground, row(activity, 1).background())
            assertTrue(menu(activity).findItem(R.id.action_night_mode).isChecked)
        }
        // Resetting the static mode makes the next start read it back from the saved NightMode
        // preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        start { assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode()) }
    }

    @Test
    fun storeLinksOpenTheirAddresses() = start { controller ->
        for ((id, address) in mapOf(
            R.id.action_other_program to "https://play.google.com/store/apps/developer?id=ExampleDeveloper",
            R.id.action_review to "https://play.google.com/store/apps/details?id=ru.veltavan.greatpost")) {
            // !! fails the test when the item starts no activity.
            val intent = tap(controller, id)!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(address, intent.dataString)
        }
    }

    @Test
    fun shareSendsNameAndAddress() = start { controller ->
        val intent = tap(controller, R.id.action_share)!!
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        assertEquals("Великий пост. https://play.google.com/store/apps/details?id=ru.veltavan.greatpost",
            intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backArrowClosesTheScreen() = start { controller ->
        shadowOf(controller.get()).clickMenuItem(android.R.id.home)
        assertTrue(controller.get().isFinishing)
    }
}
