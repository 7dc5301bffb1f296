/*
 * Shows four rate switches and keeps the shared FilterHelper.savedOptions set holding the rate
 * keys of the checked ones. Construction inflates the layout, finds the switches, seeds
 * savedOptions from the price filter saved in AppSettings, attaches listeners, and then checks the
 * switches from that saved set. After that, each toggle adds or removes its key in savedOptions.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.belbetia.belbetia_app.R
import com.belbetia.belbetia_app.utils.FilterHelper
import com.belbetia.belbetia_service.system.AppSettings
import com.rey.material.widget.Switch

class FilterLocationByPriceView: FrameLayout {
    private var hourlyRateSwitch: Switch? = null
    private var dailyRateSwitch: Switch? = null
    private var weeklyRateSwitch: Switch? = null
    private var monthlyRateSwitch: Switch? = null
    /**
     * Holds the set last read from AppSettings by updateSwitchBtnSate, and setCheckRateSwitch
     * reads it, so it must be assigned before the switches are set.
     */
    private var priceFilterList: HashSet<String>? = HashSet()

    constructor(context: Context): super(context){ init() }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs){ init() }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle){ init() }

    /**
     * Inflates the layout with this view as its attached parent so that findViewById in bindViews
     * can reach the switches.
     */
    private fun init(){
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.filter_location_price_view,
            this, true)
        bindViews()
    }

    private fun bindViews(){
        hourlyRateSwitch = findViewById(R.id.hourly_rate_switch) as Switch?
        dailyRateSwitch = findViewById(R.id.daily_rate_switch) as Switch?
        weeklyRateSwitch= findViewById(R.id.weekly_rate_switch) as Switch?
        monthlyRateSwitch = findViewById(R.id.monthly_rate_switch) as Switch?
        reset()
        // Listeners are attached after reset, so savedOptions already holds the saved keys before
        // any toggle changes it.
        setRateSwitchListener()
        updateSwitchBtnSate()
    }

    private fun setRateSwitchListener(){
        hourlyRateSwitch!!.setOnCheckedChangeListener(onCheckRateSwitchListener())
        dailyRateSwitch!!.setOnCheckedChangeListener(onCheckRateSwitchListener())
        weeklyRateSwitch!!.setOnCheckedChangeListener(onCheckRateSwitchListener())
        monthlyRateSwitch!!.setOnCheckedChangeListener(onCheckRateSwitchListener())
    }

    // Keeps the shared filter options in sync with the switch states
    private fun onCheckRateSwitchListener(): Switch.OnCheckedChangeListener{
        // The listener holds no state of its own. It reads s.isChecked instead of the checked
        // argument and maps the switch to its key, so turning the weekly switch on adds
        // rate_weekly.
        val onCheck = object: Switch.OnCheckedChangeListener{
            override fun onCheckedChanged(s: Switch, checked: Boolean) {
                // Recreates the shared set if it is null so the add or remove below has a target.
                if (FilterHelper.savedOptions == null)   FilterHelper.savedOptions = HashSet()
                if (s.isChecked)
                    FilterHelper.savedOptions!!.add(getFilterPriceById(s))
                else {
                    FilterHelper.savedOptions!!.remove(getFilterPriceById(s))
                }
            }

        }
        return onCheck
    }

    // Maps a switch to its rate filter key by its resource name
    private fun getFilterPriceById(buttonView: Switch): String? {
        // The full resource name ends in, for example, id/monthly_rate_switch, so contains matches
        // on the entry name. None of the four entry names contains another, so the order of the
        // branches does not matter.
        val imageFilterId: String = buttonView.resources.getResourceName(buttonView.id)
        return if (imageFilterId.contains("hourly_rate_switch")) {
            "rate_hourly"
        }else if (imageFilterId.contains("daily_rate_switch")) {
            "rate_daily"
        } else if (imageFilterId.contains("weekly_rate_switch")) {
            "rate_weekly"
        } else if (imageFilterId.contains("monthly_rate_switch")) {
            "rate_monthly"
        } else {
            null
        }
    }

    /**
     * Redraws the switches from the saved settings, not from savedOptions, and a null or empty
     * saved set unchecks all four.
     */
    fun updateSwitchBtnSate(){
        priceFilterList = AppSettings.getInstance().savedFilterPrice
        if (priceFilterList != null && !priceFilterList!!.isEmpty()){
            setCheckRateSwitch(hourlyRateSwitch, "rate_hourly")
            setCheckRateSwitch(dailyRateSwitch, "rate_daily")
            setCheckRateSwitch(weeklyRateSwitch, "rate_weekly")
            setCheckRateSwitch(monthlyRateSwitch, "rate_monthly")
        }else resetPriceSwitchBtn()
    }

    private fun setCheckRateSwitch(buttonView: Switch?, filter: String){
        // A switch is checked only if the saved set holds its key, so a saved set of just
        // rate_daily leaves only the daily switch on.
        buttonView!!.setChecked(priceFilterList!!.contains(filter))
    }

    fun resetPriceSwitchBtn(){
        hourlyRateSwitch!!.setChecked(false)
        dailyRateSwitch!!.setChecked(false)
        weeklyRateSwitch!!.setChecked(false)
        monthlyRateSwitch!!.setChecked(false)
    }

    fun reset(){
        // Refills the existing shared set in place, so other holders of it see the saved keys;
        // when nothing is saved, a fresh empty set replaces it.
        val savedPrice = AppSettings.getInstance().savedFilterPrice
        if (savedPrice != null){
            FilterHelper.savedOptions!!.clear()
            FilterHelper.savedOptions!!.addAll(savedPrice)
        }else FilterHelper.savedOptions = HashSet()
    }
}
