package com.calvilix.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.calvilix.manager.uis.dialogs.LocationSelectDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.solvotro.common.widget.TwoLoopSelectionDialog;
import com.solvotro.common.widget.datetime.DateTimePickerUtil;
import com.solvotro.common.widget.loopview.LoopView;
import com.solvotro.common.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void pick(Dialog d, int id, String item) {
        LoopView loop = d.findViewById(id);
        loop.setCurrentPosition(loop.getItems().indexOf(item));
    }

    @Test
    public void twoLoopDialogHandsBackThePickedPair() {
        HashMap<String, List<String>> data = new HashMap<>();
        data.put("挖掘机", Arrays.asList("20吨", "30吨"));
        data.put("装载机", Arrays.asList("3吨", "5吨"));
        String[] got = new String[2];
        TwoLoopSelectionDialog d = new TwoLoopSelectionDialog(activity, "类型", data, (a, b) -> { got[0] = a; got[1] = b; });
        d.show();
        pick(d, R.id.main_loop, "装载机");
        assertEquals(Arrays.asList("3吨", "5吨"), ((LoopView) d.findViewById(R.id.sub_loop)).getItems());
        pick(d, R.id.sub_loop, "5吨");
        d.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Arrays.asList("装载机", "5吨"), Arrays.asList(got));
    }

    @Test
    public void datePickerWritesThePickedDateTime() {
        TextView input = new TextView(activity);
        Dialog d = new DateTimePickerUtil(activity, DateTimePickerUtil.NO_REQUIRE, true).DateTimePickerUtil(input);
        WheelView year = d.findViewById(R.id.date_year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        ((WheelView) d.findViewById(R.id.date_month)).setCurrentItem(2);
        ((WheelView) d.findViewById(R.id.date_day)).setCurrentItem(14);
        ((WheelView) d.findViewById(R.id.timer_hour)).setCurrentItem(8);
        ((WheelView) d.findViewById(R.id.timer_min)).setCurrentItem(5);
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-03-15 08:05", input.getText().toString());
    }

    @Test
    public void cityDialogOffersTheCitiesOfTheAssetAndHandsBackThePick() throws Exception {
        JsonArray mains = JsonParser.parseReader(new InputStreamReader(activity.getAssets().open("cityInfo.json"), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("maincities");
        List<String> cities = new ArrayList<>();
        mains.forEach(e -> cities.add(e.getAsString()));
        String[] got = new String[1];
        LocationSelectDialog.INSTANCE.showCityDialog(activity, c -> got[0] = c);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(cities, ((LoopView) d.findViewById(R.id.main_loop)).getItems());
        pick(d, R.id.main_loop, "广东省");
        pick(d, R.id.sub_loop, "深圳市");
        d.findViewById(R.id.confirm_btn).performClick();
        assertEquals("深圳市", got[0]);
    }
}
