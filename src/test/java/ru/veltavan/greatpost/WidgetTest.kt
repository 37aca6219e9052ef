/*
 * Drives both home-screen widget providers through Robolectric's shadow AppWidgetManager and
 * checks their texts against the database for the real current date. update creates a widget, runs
 * onUpdate and returns the view built from its RemoteViews. tap clicks a view, checks that
 * ReadActivity was started and reads the title it shows.
 */
package ru.veltavan.greatpost

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read once from the clock, so the expected values change with the day the tests run.
     */
    private val dayOfYear = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
    private val db by lazy { MyDataBase(app) }
    /**
     * The same clamp as ReadActivity: on day 200, getPosition gives 141, minus 1 is 140, and that
     * is clamped to 53.
     */
    private val todayIndex get() = (db.getPosition(dayOfYear) - 1).coerceIn(0, 53)

    private fun update(provider: AppWidgetProvider, layout: Int): View {
        val manager = AppWidgetManager.getInstance(app)
        val id = shadowOf(manager).createWidget(provider.javaClass, layout)
        // onUpdate is called directly, not through a broadcast.
        provider.onUpdate(app, manager, intArrayOf(id))
        return shadowOf(manager).getViewFor(id)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the widget and returns the title that the opened ReadActivity shows. */
    private fun tap(widget: View, id: Int): String {
        widget.findViewById<View>(id).performClick()
        // The click fires the widget's pending intent, which the shadow application records.
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ReadActivity::class.java, intent).setup().use {
            it.get().window.decorView.text(R.id.tvDayTitle)
        }
    }

    @Test
    fun todayWidgetShowsAndOpensToday() {
        val widget = update(AppWidget(), R.layout.app_widget)
        assertEquals("${db.getDates()[todayIndex]} ${db.getMonths()[todayIndex]}", widget.text(R.id.tvDate))
        assertEquals(db.getTitles()[todayIndex], widget.text(R.id.tvDayTitle))
        assertEquals(db.getTitles()[todayIndex], tap(widget, R.id.widget_bg_layout))
    }

    @Test
    fun easterWidgetCountsToOrFromEaster() {
        val widget = update(EasterDayWidget(), R.layout.easter_day_widget)
        // Orthodox Easter: 24 April 2022, 5 May 2024, 12 April 2026.
        assertEquals(listOf(114, 126, 102), listOf(2022, 2024, 2026).map { EasterDayWidget.easterDayOfYear(it) })
        // Positive while Easter is ahead: Easter on day 102 and today on day 100 give 2 days to
        // go.
        val difference = EasterDayWidget.easterDayOfYear(Calendar.getInstance()[Calendar.YEAR]) - dayOfYear
        val expected = when {
            difference > 0 -> listOf("Дней до Пасхи:", "$difference")
            difference == 0 -> listOf("ХРИСТОС", "ВОСКРЕСЕ!")
            else -> listOf("Дней после Пасхи:", "${-difference}")
        }
        assertEquals(expected, listOf(widget.text(R.id.tvDayForEasterTitle), widget.text(R.id.tvDayForEasterValue)))
        // The Easter widget also opens today's day, clamped the same way as the other widget.
        assertEquals(db.getTitles()[todayIndex], tap(widget, R.id.widget_day_for_easter_background_layout))
    }
}
