/*
 * Shows five property switches and keeps a private set of the property keys of the checked ones,
 * which getFilterPropList hands out. Construction inflates the layout, finds the switches, loads
 * the set from the property filter saved in AppSettings, checks the switches from it, and only
 * then attaches listeners. After that, each toggle adds or removes its key. updateBackgroundButton
 * reloads from AppSettings and redraws, which discards toggles made since the last load.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.belbetia.belbetia_app.R
import com.belbetia.belbetia_service.system.AppSettings
import com.rey.material.widget.Switch

class FilterLocationByPropertiesView: FrameLayout {
    /**
     * Starts empty and is refilled by reset, which replaces it with a new set when AppSettings
     * holds none.
     */
    private var savedPropOptions: HashSet<String>? = HashSet()
    var  guardedSwitch: Switch? = null
    var disabledSwitch: Switch? = null
    var barrierSwitch: Switch? = null
    var longtermSwitch: Switch? = null
    var extralenghtSwitch: Switch? = null

    constructor(context: Context): super(context){ init() }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs){ init() }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle){ init() }

    fun resetPropButton(){
        guardedSwitch!!.setChecked(false)
        disabledSwitch!!.setChecked(false)
        barrierSwitch!!.setChecked(false)
        longtermSwitch!!.setChecked(false)
        extralenghtSwitch!!.setChecked(false)
    }

    fun updateBackgroundButton(){
        // Reloading first means the switches show the saved settings, not toggles made since the
        // last load.
        reset()
        if (savedPropOptions != null && !savedPropOptions!!.isEmpty()){
            setFilterStatus(guardedSwitch, savedPropOptions!!, "surveillance")
            setFilterStatus(disabledSwitch, savedPropOptions!!, "disabled")
            setFilterStatus(barrierSwitch, savedPropOptions!!, "barrier")
            setFilterStatus(longtermSwitch, savedPropOptions!!, "long_term_booking")
            setFilterStatus(extralenghtSwitch, savedPropOptions!!, "excess_length")
        }else resetPropButton()
    }

    fun reset(){
        val saveFilterProp = AppSettings.getInstance().savedFilterProp
        if (saveFilterProp != null){
            // Refilled in place, so a set already returned by getFilterPropList follows the
            // reload.
            savedPropOptions!!.clear()
            savedPropOptions!!.addAll(saveFilterProp)
        }else savedPropOptions = HashSet()
    }

    fun getFilterPropList(): HashSet<String>{
        // Returns the live set, not a copy, so later toggles show in it; when the field is null,
        // it returns a new empty set that is not stored.
        return if (savedPropOptions != null) savedPropOptions!! else HashSet()
    }

    private fun setFilterStatus(view: Switch?, filterList: HashSet<String>, filter: String) {
        view!!.setChecked(filterList.contains(filter))
    }

    private fun init(){
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.filter_location_by_properties_view,
            this, true)
        bindViews()
        // reset runs here and again inside updateBackgroundButton, and both calls load the same
        // saved value.
        reset()
        updateBackgroundButton()
        // Listeners are attached last, so the initial setChecked calls in updateBackgroundButton
        // do not reach them.
        setFilterButtonOnClickListener()
    }

    private fun bindViews(){
        guardedSwitch = findViewById(R.id.guarded_switch) as Switch?
        disabledSwitch = findViewById(R.id.disabled_switch) as Switch?
        barrierSwitch = findViewById(R.id.barrier_switch) as Switch?
        longtermSwitch = findViewById(R.id.longterm_switch) as Switch?
        extralenghtSwitch = findViewById(R.id.extralength_switch) as Switch?
    }

    private fun setFilterButtonOnClickListener(){
        guardedSwitch!!.setOnCheckedChangeListener(onFilterLocationByProperty())
        disabledSwitch!!.setOnCheckedChangeListener(onFilterLocationByProperty())
        barrierSwitch!!.setOnCheckedChangeListener(onFilterLocationByProperty())
        longtermSwitch!!.setOnCheckedChangeListener(onFilterLocationByProperty())
        extralenghtSwitch!!.setOnCheckedChangeListener(onFilterLocationByProperty())
    }

    // Keeps the selected property options in sync with the switch states
    private fun onFilterLocationByProperty() : Switch.OnCheckedChangeListener{
        val onCheck = object : Switch.OnCheckedChangeListener{
            override fun onCheckedChanged(s: Switch, checked: Boolean) {
                // Recreates the set if it is null; for example, turning barrierSwitch on adds
                // barrier.
                if (savedPropOptions == null)   savedPropOptions = HashSet()
                if (s.isChecked)    savedPropOptions!!.add(getLocationPropByImageId(s))
                else savedPropOptions!!.remove(getLocationPropByImageId(s))
            }
        }
        return onCheck
    }

    private fun getLocationPropByImageId(view: View): String {
        // Matches the view against the bound switch fields, so any other view gives the literal
        // string null.
        return when (view) {
            guardedSwitch -> "surveillance"
            disabledSwitch -> "disabled"
            barrierSwitch -> "barrier"
            longtermSwitch -> "long_term_booking"
            extralenghtSwitch -> "excess_length"
            else -> "null"
        }
    }


}
