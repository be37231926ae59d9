package com.calvilix.manager

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.calvilix.manager.uis.dialogs.LocationSelectDialog
import com.google.gson.JsonParser
import com.solvotro.common.nxinterface.IDataBack
import com.solvotro.common.nxinterface.IDataBackTwo
import com.solvotro.common.widget.TwoLoopSelectionDialog
import com.solvotro.common.widget.datetime.DateTimePickerUtil
import com.solvotro.common.widget.loopview.LoopView
import com.solvotro.common.widget.wheel.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class PickersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun Dialog.pick(id: Int, item: String) =
        findViewById<LoopView>(id).run { currentPosition = items.indexOf(item) }

    @Test
    fun twoWheelDialogHandsBackThePickedPair() {
        val data = hashMapOf<String, List<String>>("挖掘机" to listOf("20吨", "30吨"), "装载机" to listOf("3吨", "5吨"))
        var got: Pair<String, String>? = null
        val dialog = TwoLoopSelectionDialog(activity, "类型", data, IDataBackTwo { a, b -> got = a to b })
        dialog.show()
        dialog.pick(R.id.main_loop, "装载机")
        assertEquals(listOf("3吨", "5吨"), dialog.findViewById<LoopView>(R.id.sub_loop).items)
        dialog.pick(R.id.sub_loop, "5吨")
        dialog.findViewById<TextView>(R.id.confirm_btn).performClick()
        assertEquals("装载机" to "5吨", got)
    }

    @Test
    fun datePickerWritesThePickedDateTimeInItsFormat() {
        val input = TextView(activity)
        val dialog = DateTimePickerUtil(activity, DateTimePickerUtil.NO_REQUIRE, true).DateTimePickerUtil(input)
        val year = dialog.findViewById<WheelView>(R.id.date_year)
        year.currentItem = year.currentItem + 1
        dialog.findViewById<WheelView>(R.id.date_month).currentItem = 2
        dialog.findViewById<WheelView>(R.id.date_day).currentItem = 14
        dialog.findViewById<WheelView>(R.id.timer_hour).currentItem = 8
        dialog.findViewById<WheelView>(R.id.timer_min).currentItem = 5
        dialog.findViewById<TextView>(R.id.btn_ok).performClick()
        assertEquals("${Calendar.getInstance().get(Calendar.YEAR) + 1}-03-15 08:05", input.text.toString())
    }

    @Test
    fun dayWheelKeepsToTheMonthSoJanuary31MovedToFebruaryStaysInFebruary() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        fun Dialog.wheel(id: Int) = findViewById<WheelView>(id)
        fun Dialog.monthsEnd(yearIndex: Int) {
            wheel(R.id.date_year).currentItem = yearIndex
            wheel(R.id.date_month).currentItem = 0
            wheel(R.id.date_day).currentItem = 30
            wheel(R.id.date_month).currentItem = 1
            findViewById<TextView>(R.id.btn_ok).performClick()
        }
        val date = TextView(activity)
        val dialog = DateTimePickerUtil(activity).DateTimePickerUtil(date)
        dialog.monthsEnd(21)
        val february = GregorianCalendar(year + 1, 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        assertEquals("${year + 1}-02-$february", dialog.findViewById<TextView>(R.id.date_title).text.toString())
        assertEquals("${year + 1}-02-$february", date.text.toString())
        // the year-month picker's hidden day is today's, up to the 31st
        val month = TextView(activity)
        DateTimePickerUtil(activity).DateTimePickerUtilNoDay(month).monthsEnd(19)
        assertEquals("${year - 1}-02", month.text.toString())
    }

    @Test
    fun beforeLimitKeepsTheTimeWheelsAtNowOrEarlier() {
        val input = TextView(activity)
        val dialog = DateTimePickerUtil(activity, DateTimePickerUtil.REQUIRE_BEFORE, true).DateTimePickerUtil(input)
        dialog.findViewById<WheelView>(R.id.timer_hour).currentItem = 23
        dialog.findViewById<WheelView>(R.id.timer_min).currentItem = 59
        dialog.findViewById<TextView>(R.id.btn_ok).performClick()
        assertFalse(SimpleDateFormat("yyyy-MM-dd HH:mm").parse(input.text.toString())!!.after(Date()))
    }

    @Test
    fun cityDialogOffersTheCitiesOfTheAssetAndHandsBackThePick() {
        val cities = JsonParser.parseReader(activity.assets.open("cityInfo.json").reader())
            .asJsonObject.getAsJsonArray("maincities").map { it.asString }
        var got: String? = null
        LocationSelectDialog.showCityDialog(activity, IDataBack { got = it })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(cities, dialog.findViewById<LoopView>(R.id.main_loop).items)
        dialog.pick(R.id.main_loop, "广东省")
        dialog.pick(R.id.sub_loop, "深圳市")
        dialog.findViewById<TextView>(R.id.confirm_btn).performClick()
        assertEquals("深圳市", got)
    }
}
