/*
 * Opens the day database and fills the date and title views from the same index of its column
 * lists.
 */
package ru.veltavan.greatpost

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Shows the stored day at index "day_number": its date with its month, and its title. */
class ReadActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read)
        val myDataBase = MyDataBase(this)
        // EasterDayWidget passes the index unclamped: open the nearest stored day, as AppWidget does.
        val day = intent.getIntExtra("day_number", 0).coerceIn(0, myDataBase.getDatabaseSize() - 1)
        findViewById<TextView>(R.id.tvDate).text = "${myDataBase.getDates()[day]} ${myDataBase.getMonths()[day]}"
        findViewById<TextView>(R.id.tvDayTitle).text = myDataBase.getTitles()[day]
    }
}
