/*
 * Lets the user choose which launcher entry the app shows by enabling one of six components (five
 * aliases plus the main splash activity) and disabling the other five through PackageManager. It
 * also saves the chosen label with SPStaticUtils under "icon_name". initView builds the component
 * names and then calls loadList. loadList reads the saved label, builds six IconBean tiles with
 * one of them marked as selected, and hands the list to ReplaceIconAdapter. When a tile is tapped,
 * the adapter calls onItemClick. That method picks the matching onChangeIconFor method by the
 * tile's label, then moves the selection mark and refreshes the grid.
 */
package com.le4.photovault.ui.setting

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPStaticUtils
import com.le4.photovault.R
import com.le4.photovault.bean.IconBean

class ReplaceIconActivity : AppCompatActivity(), View.OnClickListener,
    ReplaceIconAdapter.OnItemClickListener {
    /**
     * These six names stay null until initView sets them. Every onChangeIconFor method
     * dereferences all six with !!, so those methods must only run after initView.
     */
    private var mComponentNameCalculator: ComponentName? = null
    private var mComponentNameCalendar: ComponentName? = null
    private var mComponentNameCompass: ComponentName? = null
    private var mComponentNameNote: ComponentName? = null
    private var mComponentNameWeather: ComponentName? = null
    private var mComponentNameNormal: ComponentName? = null
    lateinit var toolBar: Toolbar
    lateinit var adapter: ReplaceIconAdapter
    /**
     * This same list object is passed to the adapter by setListData(iconList, false), so the
     * activity and the adapter share one list.
     */
    private var iconList = ArrayList<IconBean>()
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replace_icon)
        initView()
    }

    private fun initView() {
        toolBar = findViewById(R.id.icon_toolbar)
        recyclerView = findViewById(R.id.icon_list)

        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true) // 设置返回按钮
        supportActionBar?.setTitle(R.string.replace_icon)

        // The names are built by joining packageName with a class suffix, so they must match
        // components that this app declares for setComponentEnabledSetting to act on them.
        mComponentNameCalculator =
            ComponentName(this, "$packageName.SplashAliasCalculatorActivity")
        mComponentNameCalendar = ComponentName(this, "$packageName.SplashAliasCalendarActivity")
        mComponentNameCompass = ComponentName(this, "$packageName.SplashAliasCompassActivity")
        mComponentNameNote = ComponentName(this, "$packageName.SplashAliasNoteActivity")
        mComponentNameWeather = ComponentName(this, "$packageName.SplashAliasWeatherActivity")
        mComponentNameNormal = ComponentName(this, "$packageName.SplashActivity")

        loadList();
    }

    override fun onClick(v: View?) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> // 返回按钮关闭页面
                finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The chosen entry is enabled before the rest are disabled, so between calls at least one
     * launcher entry is always enabled.
     */
    private fun onChangeIconForCalculator() {
        // 启用计算器别名，禁用其余所有入口
        enableComponent(mComponentNameCalculator!!)
        disableComponent(mComponentNameCalendar!!)
        disableComponent(mComponentNameCompass!!)
        disableComponent(mComponentNameNote!!)
        disableComponent(mComponentNameWeather!!)
        disableComponent(mComponentNameNormal!!)

        // loadList compares against this saved text, which is a localized string. If it matches
        // none of the current labels, for example after a locale change, no tile is marked.
        SPStaticUtils.put("icon_name", getString(R.string.calculator));
    }

    private fun onChangeIconForCalendar() {
        enableComponent(mComponentNameCalendar!!)
        disableComponent(mComponentNameCalculator!!)
        disableComponent(mComponentNameCompass!!)
        disableComponent(mComponentNameNote!!)
        disableComponent(mComponentNameWeather!!)
        disableComponent(mComponentNameNormal!!)

        SPStaticUtils.put("icon_name", getString(R.string.calendar));
    }

    private fun onChangeIconForCompass() {
        enableComponent(mComponentNameCompass!!)
        disableComponent(mComponentNameCalculator!!)
        disableComponent(mComponentNameCalendar!!)
        disableComponent(mComponentNameNote!!)
        disableComponent(mComponentNameWeather!!)
        disableComponent(mComponentNameNormal!!)

        SPStaticUtils.put("icon_name", getString(R.string.compass));
    }

    private fun onChangeIconForNote() {
        enableComponent(mComponentNameNote!!)
        disableComponent(mComponentNameCalculator!!)
        disableComponent(mComponentNameCalendar!!)
        disableComponent(mComponentNameCompass!!)
        disableComponent(mComponentNameWeather!!)
        disableComponent(mComponentNameNormal!!)

        SPStaticUtils.put("icon_name", getString(R.string.note));
    }

    private fun onChangeIconForWeather() {
        enableComponent(mComponentNameWeather!!)
        disableComponent(mComponentNameCalculator!!)
        disableComponent(mComponentNameCalendar!!)
        disableComponent(mComponentNameCompass!!)
        disableComponent(mComponentNameNote!!)
        disableComponent(mComponentNameNormal!!)

        SPStaticUtils.put("icon_name", getString(R.string.weather));
    }

    private fun onChangeIconForNormal() {
        enableComponent(mComponentNameNormal!!)
        disableComponent(mComponentNameCalculator!!)
        disableComponent(mComponentNameCalendar!!)
        disableComponent(mComponentNameCompass!!)
        disableComponent(mComponentNameNote!!)
        disableComponent(mComponentNameWeather!!)

        SPStaticUtils.put("icon_name", getString(R.string.normal));
    }

    /**
     * DONT_KILL_APP asks the system to change the component state without stopping the app's
     * process, so this screen keeps running after the switch.
     */
    private fun enableComponent(componentName: ComponentName) {
        packageManager.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    private fun disableComponent(componentName: ComponentName) {
        packageManager.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * If nothing has been saved yet, the default is the "normal" label, so the standard entry
     * starts out marked.
     */
    private fun loadList() {
        val iconName = SPStaticUtils.getString("icon_name", getString(R.string.normal));

        val calculator = IconBean();
        calculator.iconId = R.mipmap.icon_calculator;
        calculator.name = getString(R.string.calculator);

        val calendar = IconBean();
        calendar.iconId = R.mipmap.icon_calendar;
        calendar.name = getString(R.string.calendar);

        val compass = IconBean();
        compass.iconId = R.mipmap.icon_compass;
        compass.name = getString(R.string.compass);

        val note = IconBean();
        note.iconId = R.mipmap.icon_note;
        note.name = getString(R.string.note);

        val weather = IconBean();
        weather.iconId = R.mipmap.icon_weather;
        weather.name = getString(R.string.weather);

        val normal = IconBean();
        normal.iconId = R.mipmap.xiaoji;
        normal.name = getString(R.string.normal);

        // At most one tile gets isSelect here. For example, if the saved text equals the compass
        // label, only the compass tile is framed as selected.
        if (iconName == getString(R.string.calculator)) {
            calculator.isSelect = true;
        } else if (iconName == getString(R.string.calendar)) {
            calendar.isSelect = true;
        } else if (iconName == getString(R.string.compass)) {
            compass.isSelect = true;
        } else if (iconName == getString(R.string.weather)) {
            weather.isSelect = true;
        } else if (iconName == getString(R.string.note)) {
            note.isSelect = true;
        } else if (iconName == getString(R.string.normal)) {
            normal.isSelect = true;
        }

        // The order of these adds sets each tile's grid position: normal is 0, calculator 1,
        // calendar 2, compass 3, note 4 and weather 5. With two columns this gives three rows.
        iconList.add(normal)
        iconList.add(calculator)
        iconList.add(calendar)
        iconList.add(compass)
        iconList.add(note)
        iconList.add(weather)

        adapter = ReplaceIconAdapter();
        recyclerView.adapter = adapter;
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.setHasFixedSize(true);
        adapter.setOnItemClickListener(this);

        // Passing false makes the adapter use iconList itself, not append to its own list.
        adapter.setListData(iconList, false);
    }

    /**
     * The handler picks an action by the tapped item's label, not by its position. For example, if
     * position 3 holds the compass label, onChangeIconForCompass runs, so reordering loadList does
     * not require changing this mapping.
     */
    override fun onItemClick(view: View, position: Int, iconList: List<IconBean>) {
        val iconName = iconList[position].name;
        if (iconName == getString(R.string.calculator)){
            onChangeIconForCalculator();
        }else if (iconName == getString(R.string.calendar)){
            onChangeIconForCalendar();
        }else if (iconName == getString(R.string.compass)){
            onChangeIconForCompass();
        }else if (iconName == getString(R.string.weather)){
            onChangeIconForWeather();
        }else if (iconName == getString(R.string.note)){
            onChangeIconForNote();
        }else if (iconName == getString(R.string.normal)){
            onChangeIconForNormal();
        }
        // 只框选刚选中的图标
        iconList.forEach { it.isSelect = false }
        iconList[position].isSelect = true
        // Every tile is rebound, so each frame background is redrawn from the updated isSelect
        // flags.
        adapter.notifyDataSetChanged()
    }
}
