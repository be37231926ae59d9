/*
 * Builds LoopSelectionDialog pickers that report the chosen value through IDataBack: a location
 * picker fed from a bundled JSON asset, grouped into main cities and their children, and a fixed
 * work-area list.
 */
package com.calvilix.manager.uis.dialogs

import android.app.Activity
import android.content.Context

import com.google.gson.Gson
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.utils.getFromAssets
import com.solvotro.common.widget.LoopSelectionDialog

/**
 * 选择省市
 */
object LocationSelectDialog {
    fun showCityDialog(context: Activity, result: IDataBack<String>) {
        val json = context.getFromAssets("cityInfo.json");
        val selectionData = Gson().fromJson<MainSelectionData>(json, MainSelectionData::class.java);
        val cities = selectionData.maincities
        val dataMap: HashMap<String, List<String>> = hashMapOf()
        for (city in cities) {
            // Every main city must have a matching entry among the subcities
            val mainCity = selectionData.subcities.first { it.regname == city }
            mainCity.let {
                // Children are the sub-entries whose parid equals the main city's regid.
                val subCities = selectionData.subcities.filter { it.parid == mainCity.regid }
                    .map { it.regname }
                // A city without children maps to a list holding just itself, so the second column
                // is never empty.
                if (subCities.isEmpty()) {
                    dataMap[city] = listOf(city)
                } else {
                    dataMap[city] = subCities
                }
            }
        }
        LoopSelectionDialog(
            context, "所在地",
            cities, result,
            dataMap
        ).show();
    }


    /**
     * Property names mirror the JSON keys that Gson fills them from.
     */
    data class Subcity(
        val ageid: String,
        val parid: String,
        val regid: String,
        val regname: String,
        val regtype: String
    )

    data class MainSelectionData(
        val maincities: List<String>,
        val subcities: List<Subcity>
    )

    fun showWorkAreaSelection(context: Activity, result: IDataBack<String>) {
        val list = listOf("只在所在地市内工作", "只在所在地省内工作", "可以去外省工作")
        LoopSelectionDialog(
            context, "施工区域", list, result
        ).show()
    }
}
