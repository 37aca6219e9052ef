package ru.veltavan.greatpost

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Implementation of App Widget functionality.
 */
class EasterDayWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }


    companion object {

        /**
         * День года православной Пасхи в году [year]: юлианская пасхалия, переведённая в
         * григорианский календарь.
         */
        internal fun easterDayOfYear(year: Int): Int {
            val d = (19 * (year % 19) + 15) % 30
            val e = (2 * (year % 4) + 4 * (year % 7) + 34 - d) % 7
            val julian = GregorianCalendar().apply {
                gregorianChange = Date(Long.MAX_VALUE); clear(); set(year, Calendar.MARCH, 22 + d + e)
            }
            return Calendar.getInstance().apply { time = julian.time }[Calendar.DAY_OF_YEAR]
        }

        fun updateAppWidget(
            context: Context, appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {


            // Placeholders only; every branch below overwrites both values.
            var tvDayForEasterTitleText = "Дней до Пасхи:"
            var tvDayForEasterValueText = "50"


            //получаем текущую дату
            val c = Calendar.getInstance()
            val dayOfYear = c[Calendar.DAY_OF_YEAR]

            //проверка/получение остатка дней до Пасхи
            val differenceOfDays = easterDayOfYear(c[Calendar.YEAR]) - dayOfYear
            if (differenceOfDays > 0) {
                tvDayForEasterValueText = differenceOfDays.toString()
                tvDayForEasterTitleText = "Дней до Пасхи:"
            } else if (differenceOfDays == 0) {
                tvDayForEasterValueText = "ВОСКРЕСЕ!"
                tvDayForEasterTitleText = "ХРИСТОС"
            } else {
                tvDayForEasterValueText = (-differenceOfDays).toString()
                tvDayForEasterTitleText = "Дней после Пасхи:"
            }



            //передаем в интент настоящий день
            val i = Intent(context, ReadActivity::class.java)
            val bundle = Bundle()
            val myDataBase = MyDataBase(context)
            //открываем день на текущую дату
            bundle.putInt("day_number", myDataBase.getPosition(dayOfYear) - 1)
            i.putExtras(bundle)


            // The Intent targets the same ReadActivity with request code 0, and extras are ignored
            // when matching. Both widgets therefore share one PendingIntent, and
            // FLAG_UPDATE_CURRENT keeps the "day_number" of whichever widget updated last.
            val pIntent: PendingIntent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }else{
                    PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }



            // Construct the RemoteViews object
            val views = RemoteViews(context.packageName, R.layout.easter_day_widget)

            views.setTextViewText(R.id.tvDayForEasterTitle, tvDayForEasterTitleText)
            views.setTextViewText(R.id.tvDayForEasterValue, tvDayForEasterValueText)

            //устанавливаем нажатия на текст
            views.setOnClickPendingIntent(R.id.widget_day_for_easter_background_layout, pIntent)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
