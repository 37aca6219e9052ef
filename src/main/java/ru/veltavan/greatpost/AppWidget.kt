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

/**
 * Home-screen widget showing today's date, month and title from MyDataBase. Tapping it opens that
 * day.
 */
class AppWidget : AppWidgetProvider() {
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


        fun updateAppWidget(
            context: Context, appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {

            //получение текущего дня
            val c = Calendar.getInstance()
            // DAY_OF_YEAR is 1-based and uses the device's default time zone.
            var day = c[Calendar.DAY_OF_YEAR]



            val myDataBase = MyDataBase(context)
            val dates = myDataBase.getDates()
            val months = myDataBase.getMonths()
            val titlesFromResources = myDataBase.getTitles()



            // getPosition is treated as 1-based. Subtracting 1 gives the 0-based index used for
            // the lists below and for "day_number".
            day = myDataBase.getPosition(day) - 1

            // Clamping to 0..53 keeps dates[day], months[day] and titlesFromResources[day] within
            // that index range.
            if(day < 0){
                day = 0
            }else if(day > 53){
                day = 53
            }




            val i = Intent(context, ReadActivity::class.java)
            val bundle = Bundle()
            //открываем день на текущую дату
            bundle.putInt("day_number", day)
            i.putExtras(bundle)
            // Android 12 and later require a mutability flag, otherwise creating the PendingIntent
            // throws. With request code 0 and FLAG_UPDATE_CURRENT, every update reuses one
            // PendingIntent and replaces its extras.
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
            val views = RemoteViews(context.packageName, R.layout.app_widget)
            views.setTextViewText(R.id.tvDate, "${dates[day]} ${months[day]}")
            views.setTextViewText(R.id.tvDayTitle, titlesFromResources[day])
            views.setImageViewResource(R.id.imageView,R.mipmap.ic_launcher)

            //Здесь мы делаем привязку Intent к RemoteView
            views.setOnClickPendingIntent(R.id.widget_bg_layout,pIntent)


            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
