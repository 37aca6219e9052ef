/*
 * Shows the list of days in a scrollable list and opens the chosen day in ReadActivity. Titles,
 * dates and months come from MyDataBase as parallel lists indexed by list position. onCreate first
 * applies the saved theme from the "AppSettingsPrefs" preferences, then builds the list and
 * scrolls it to today's entry. The options menu toggles night mode through switchNightMode, which
 * saves the choice and recreates the activity. The inner adapter inflates every row itself and
 * colours today's row and holiday rows.
 */
package ru.veltavan.greatpost

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import java.util.Calendar

class CatalogActivity : AppCompatActivity() {
    private var lvTitles: ListView? = null
    private val titles = "title"
    private val day = "day"
    private val month = "month"
    /**
     * One map per day, keyed by the titles, day and month constants; getView fills rows from its
     * own database lists, so these maps mainly set the adapter's row count.
     */
    private var myList: ArrayList<HashMap<String, Any>>? = null
    lateinit var adapter: MySimpleAdapter
    var dayOfMonth = 0
    /**
     * Read by the adapter's getView to find today's row; it stays 0 until onCreate assigns it,
     * which happens before the list first lays out its rows.
     */
    var dayOfYear = 0
    var menu: Menu? = null
    lateinit var appSettingsPrefs: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog)


        //получаем настройки темы
        appSettingsPrefs = getSharedPreferences("AppSettingsPrefs", MODE_PRIVATE)
        val isNightModeOn = appSettingsPrefs.getBoolean("NightMode", false)
        // FirstStart stays true until switchNightMode first writes false, so the system theme is
        // followed only until the user toggles the theme once.
        val isFirstStart = appSettingsPrefs.getBoolean("FirstStart", true)



        //включаем приложению выбранную тему
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isFirstStart) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else if (isNightModeOn) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        val myDataBase = MyDataBase(this)

        //показываем стрелку назад
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // находим список
        lvTitles = findViewById<ListView>(R.id.listView)


        // создаем лист с картами (день-дата-месяц), которое загружаем в адаптер
        // создаем адаптер, передаем в него данные


        myList = ArrayList()
        val titlesFromResources = myDataBase.getTitles()
        val dates = myDataBase.getDates()
        val months = myDataBase.getMonths()
        // загружаем данные в адаптер
        for (i in 0 until myDataBase.getDatabaseSize()) {
            val m = HashMap<String, Any>()
            m[titles] = titlesFromResources[i]
            m[day] = dates[i]
            m[month] = months[i]
            myList!!.add(m)
        }

        // массив имен атрибутов, из которых будут читаться данные
        val from = arrayOf(titles, day, month)
        // массив ID View-компонентов, в которые                    будут вставлять данные
        val to = intArrayOf(R.id.title, R.id.date, R.id.month)
        // создаем адаптер
        adapter = MySimpleAdapter(this, myList!!, R.layout.list_item_day, from, to)
        // определяем список и присваиваем ему адаптер
        lvTitles!!.adapter = adapter


        //открываем день на текущую дату
        val c = Calendar.getInstance()
        dayOfMonth = c[Calendar.DAY_OF_MONTH]
        dayOfYear = c[Calendar.DAY_OF_YEAR]

        // Subtracting one turns the position returned by getPosition into the list index, the same
        // conversion getView uses to highlight today; no range clamping is applied here.
        val dayNumber = myDataBase.getPosition(dayOfYear) - 1

        lvTitles!!.setSelection(dayNumber)

        // The row position indexes the titles captured above, but the extra sent is the record's
        // id found by title minus one, so ReadActivity gets the stored id rather than the raw row
        // position.
        lvTitles!!.setOnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
            val title = titlesFromResources[position]
            val i = Intent(this, ReadActivity::class.java)
            val bundle = Bundle()
            //Сохраняем в бандл номер дня
            bundle.putInt("day_number", myDataBase.getIdFromTitle(title) - 1)
            i.putExtras(bundle)
            startActivity(i)
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs before the menu is shown and again after invalidateOptionsMenu, so the check mark
     * always reflects the stored NightMode flag.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        //отмечаем пункт ночной темы и скрываем пункт поддержки
        val item = menu.findItem(R.id.action_night_mode)
        val supportItem = menu.findItem(R.id.action_support)
        supportItem.isVisible = false
        item.isChecked = appSettingsPrefs.getBoolean("NightMode", false)
        return true
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu)
        this.menu = menu
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        //если нажали кнопку "стрелка назад"
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }




        // One ACTION_VIEW intent serves both store links; only its data Uri differs between the
        // two branches.
        val intent = Intent(Intent.ACTION_VIEW)

        //В зависимости от нажатия выполняем действие
        when (id) {
            // switchNightMode ends in recreate(), so the invalidate and notify calls that follow
            // act on the instance being replaced.
            R.id.action_night_mode -> {
                switchNightMode()
                invalidateOptionsMenu()
                lvTitles!!.invalidate()
                adapter.notifyDataSetChanged()
                return true
            }
            R.id.action_other_program -> {
                intent.data = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")
                startActivity(intent)
                return true
            }
            R.id.action_review -> {
                intent.data =
                    Uri.parse("https://play.google.com/store/apps/details?id=ru.veltavan.greatpost")
                startActivity(intent)
                return true
            }
            R.id.action_share -> {
                val share = Intent()
                share.action = Intent.ACTION_SEND
                share.putExtra(
                    Intent.EXTRA_TEXT, resources.getString(R.string.app_name) +
                            ". https://play.google.com/store/apps/details?id=ru.veltavan.greatpost"
                )
                share.type = "text/plain"
                startActivity(share)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Flips the stored NightMode flag and applies the matching mode, e.g. stored true gives
     * MODE_NIGHT_NO and stores false. Writing FirstStart false makes later onCreate calls use the
     * stored choice instead of the system theme. apply() saves asynchronously, and recreate()
     * rebuilds the activity so the new theme takes effect.
     */
    private fun switchNightMode() {
        val isNightModeOn = appSettingsPrefs.getBoolean("NightMode", false)
        val sharedPrefsEdit = appSettingsPrefs.edit()
        if (isNightModeOn) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            sharedPrefsEdit.putBoolean("FirstStart", false)
            sharedPrefsEdit.putBoolean("NightMode", false)
            sharedPrefsEdit.apply()
            recreate()
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            sharedPrefsEdit.putBoolean("FirstStart", false)
            sharedPrefsEdit.putBoolean("NightMode", true)
            sharedPrefsEdit.apply()
            recreate()
        }
    }

    /**
     * Declared inner so getView can read the activity's dayOfYear and resources.
     */
    inner class MySimpleAdapter(
        private val context: Context,
        data: List<Map<String, *>>,
        resource: Int,
        from: Array<String>,
        to: IntArray
    ) : SimpleAdapter(context, data, resource, from, to) {
        private val mDatabase: MyDataBase
        var titlesFromResources: List<String>
        var daysFromResources: List<String>
        var monthsFromResources: List<String>
        /**
         * Ignores convertView and inflates a fresh row on every call, so no colours carry over
         * from a previously shown day. Today's row is coloured first and the holiday check runs
         * afterwards.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val mInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = mInflater.inflate(R.layout.list_item_day, parent, false)
            val relative = view.findViewById<RelativeLayout>(R.id.relative)
            val date = view.findViewById<TextView>(R.id.date)
            val title = view.findViewById<TextView>(R.id.title)
            val month = view.findViewById<TextView>(R.id.month)
            date.text = daysFromResources[position]
            title.text = titlesFromResources[position]
            month.text = monthsFromResources[position]

            //изменяем фон и текст кнопок в зависимости от выбранной темы
            if (position == mDatabase.getPosition(dayOfYear) - 1) { //если день сегодняшний, то окрашиваем его в определенный цвет
                relative.setBackgroundColor(resources.getColor(R.color.background_color_today))
                date.setTextColor(resources.getColor(R.color.text_color_night))
                title.setTextColor(resources.getColor(R.color.text_color_night))
                month.setTextColor(resources.getColor(R.color.text_color_night))
            } else {
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    relative.setBackgroundColor(resources.getColor(R.color.background_color))
                    date.setTextColor(resources.getColor(R.color.text_color))
                    title.setTextColor(resources.getColor(R.color.text_color))
                    month.setTextColor(resources.getColor(R.color.text_color))
                } else {
                    relative.setBackgroundColor(resources.getColor(R.color.background_color))
                    date.setTextColor(resources.getColor(R.color.text_color))
                    title.setTextColor(resources.getColor(R.color.text_color))
                    month.setTextColor(resources.getColor(R.color.text_color))
                }
            }


            //если день является праздником, то тексты кнопок окрашиваются в красный цвет
            if (mDatabase.isHoliday(position + 1)) {
                date.setTextColor(resources.getColor(R.color.red))
                title.setTextColor(resources.getColor(R.color.red))
                month.setTextColor(resources.getColor(R.color.red))
            }
            return view
        }

        /**
         * Uses a separate MyDataBase instance to load the lists that getView reads by row
         * position.
         */
        init {
            mDatabase = MyDataBase(context)
            titlesFromResources = mDatabase.getTitles()
            daysFromResources = mDatabase.getDates()
            monthsFromResources = mDatabase.getMonths()
        }
    }
}
