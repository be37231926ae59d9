/*
 * Shows a wheel-based date or date-time picker in a dialog and writes the chosen value, formatted
 * with sdf, into a given TextView when the confirm button is pressed. A constructor fixes the
 * range rule and whether hour and minute wheels appear. A dialog-building method then inflates the
 * layout, looks up the wheels, calls init to fill and position them, and wires the wheel
 * listeners. Each wheel change rebuilds a Calendar from all wheels and checks it against the
 * current moment under the range rule; if the check fails that wheel is put back, otherwise the
 * day count is refreshed where needed and the title updated. The DatePicker and TimePicker
 * callbacks take their own path through dateTime and the title.
 */
package com.solvotro.common.widget.datetime;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvilix.manager.R;
import com.solvotro.common.widget.wheel.OnWheelChangedListener;
import com.solvotro.common.widget.wheel.WheelView;
import com.solvotro.common.widget.wheel.adapters.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 	选择时间日期控件
 *
 */
public class DateTimePickerUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	/*
	 * 增加属性用于控制日期的选择范围控制
	 */
	public final static int	NO_REQUIRE	= 0;// 不管
	/**
	 * Under this rule the wheel listeners reject selections earlier than the current minute, and
	 * init starts the year range at the current year.
	 */
	public final static int	REQUIRE_AFTER	= 1;// 之后
	/**
	 * Under this rule selections later than the current moment are rejected, and init ends the
	 * year range at the current year.
	 */
	public final static int	REQUIRE_BEFORE	= 2;// 之前

	/**
	 * Looked up from the inflated layout by the dialog methods; until then they are null and init
	 * can't run.
	 */
	private WheelView		mYearWheelView;
	private WheelView		mMonthWheelView;
	private WheelView		mDayWheelView;
	private WheelView		mHourWheelView;
	private WheelView		mMinWheelView;

	/**
	 * Each adapter pairs with the wheel of the same unit, and getCurrentSelectedCalendar reads
	 * item text through it, so an adapter and its wheel must be replaced together.
	 */
	private NumericWheelAdapter	mYearAdapter;
	private NumericWheelAdapter	mMonthAdapter;
	private NumericWheelAdapter	mDayAdapter;
	private NumericWheelAdapter	mHourAdapter;
	private NumericWheelAdapter	mMinAdapter;

	/**
	 * Holds the last text formatted by onDateChanged, onTimeChanged or getDateTimeString.
	 */
	private String			dateTime	= "";
	/**
	 * One of the three constants above; read by init for the year range and by every validity
	 * check, and overwritten with REQUIRE_BEFORE by DateTimePickerUtilNoDay.
	 */
	private int         		mRequiredType = NO_REQUIRE;
	private boolean			mWithTime	= false;
	/**
	 * Kept as a field so the confirm and cancel handlers can dismiss the dialog built by the
	 * latest dialog method call.
	 */
	private Dialog			dialog;

	private String			initDateTime;

	private TextView mTitle;
	private LinearLayout mDateLayout;
	private LinearLayout mTimerLayout;


	private Activity		activity;

	/**
	 * Shared by the title and the confirm handler so both use one pattern; the no-day confirm
	 * handler replaces it with a year-month pattern, which then also applies to any later title on
	 * this instance.
	 */
	SimpleDateFormat sdf = null;

	DateObject dataObj = null;

	private Button mCancel,mConfirm;

	/**
	 *  不管选择的是什么日期
	 * @param activity
	 */
	public DateTimePickerUtil(Activity activity) {
		initConsutrctor(activity, NO_REQUIRE, false);
	}

	/**
	 * 设置选择的日期的限制
	 * @param activity
	 * @param requiredType   日期限制的类型
	 */
	public DateTimePickerUtil(Activity activity, int requiredType) {
		initConsutrctor(activity, requiredType, false);
	}

	/**
	 * 在时间选择时，增加分钟小时等
	 * @param activity
	 * @param requiredType
	 * @param withTime
	 */
	public DateTimePickerUtil(Activity activity, int requiredType, boolean withTime) {
		initConsutrctor(activity, requiredType, withTime);
	}

	/**
	 * Shared by all three constructors: stores the settings and picks the output pattern, with
	 * hours and minutes only when the time wheels are shown.
	 */
	private void initConsutrctor(Activity activity, int requiredType, boolean withTime) {
		this.activity = activity;
		mRequiredType = requiredType;
		mWithTime = withTime;
		if (withTime) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		// Reads the wheel and layout fields, so it only works after a dialog method has looked
		// them up from the inflated layout.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		dataObj = new DateObject(year, month, day, 1);
		// For current year Y the range is Y-20..Y+20, cut to Y..Y+20 under REQUIRE_AFTER or
		// Y-20..Y under REQUIRE_BEFORE.
		int minYearAdj = 20;
		int minYear = year - minYearAdj;
		int maxYearAdj = 20;
		int maxYear = year + maxYearAdj;
		//根据限制类型调整年份范围
		if(mRequiredType == REQUIRE_AFTER){
			minYear = year;
		}else if(mRequiredType == REQUIRE_BEFORE){
			maxYear = year;
		}
		mYearAdapter = new NumericWheelAdapter(activity, minYear, maxYear, "%4d");
		mMonthAdapter = new NumericWheelAdapter(activity, 1, 12, "%2d");
		// Starts with the current month's length; month changes rebuild it through
		// updateDayAdapter.
		mDayAdapter = new NumericWheelAdapter(activity, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%2d");

		mYearWheelView.setViewAdapter(mYearAdapter);
		mMonthWheelView.setViewAdapter(mMonthAdapter);
		mDayWheelView.setViewAdapter(mDayAdapter);

		// Wheel positions are indices from each range's start: year minus minYear, the 0-based
		// Calendar month, and day minus one.
		mYearWheelView.setCurrentItem(year - minYear);
		mMonthWheelView.setCurrentItem(calendar.get(Calendar.MONTH));
		mDayWheelView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		if (mWithTime) {
			mTimerLayout.setVisibility(View.VISIBLE);
			mHourAdapter = new NumericWheelAdapter(activity, 0, 23, "%2d");
			mMinAdapter = new NumericWheelAdapter(activity, 0, 59, "%2d");
			mHourWheelView.setViewAdapter(mHourAdapter);
			mMinWheelView.setViewAdapter(mMinAdapter);

			// Hour and minute ranges start at 0, so the values themselves are the indices.
			mHourWheelView.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
			mMinWheelView.setCurrentItem(calendar.get(Calendar.MINUTE));
		} else {
			mTimerLayout.setVisibility(View.GONE);
		}

		// Shows the starting selection in the title before any wheel moves.
		updateTitle();
	}

	private void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Builds and shows the picker dialog and writes the confirmed value into inputDate. The views
	 * must be looked up before init, and listeners are added after init, so the initial
	 * positioning never passes through the validity checks.
	 */
	public Dialog DateTimePickerUtil(final TextView inputDate){

		LinearLayout timepickerview = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);

		mDateLayout  = timepickerview.findViewById(R.id.date_layout);
		mYearWheelView = timepickerview.findViewById(R.id.date_year);
		mMonthWheelView = timepickerview.findViewById(R.id.date_month);
		mDayWheelView = timepickerview.findViewById(R.id.date_day);
		mTimerLayout = timepickerview.findViewById(R.id.timer_layout);
		mHourWheelView = timepickerview.findViewById(R.id.timer_hour);
		mMinWheelView = timepickerview.findViewById(R.id.timer_min);
		mTitle = timepickerview.findViewById(R.id.date_title);

		mConfirm = timepickerview.findViewById(R.id.btn_ok);
		mCancel = timepickerview.findViewById(R.id.btn_cancel);


		//时间的一些设置
		init();

		dialog = new Dialog(activity, R.style.AlertDialogStyle);
		dialog.setContentView(timepickerview);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Width is nine tenths of the display, dividing first in integers: a 1085-pixel display
		// gives 1085/10 = 108, times 9 = 972.
		layoutParams.width = window.getWindowManager().getDefaultDisplay().getWidth()/10*9;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is built from the wheels at click time, in the sdf pattern.
				inputDate.setText(getCurrentCalendarString());
				dialog.dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Each listener validates the whole selection, not only its own wheel, and puts the moved
		// wheel back at oldValue when the result breaks the range rule.
		mYearWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onYearValueChanged(oldValue, newValue);
			}
		});
		mMonthWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onMonthValueChanged(oldValue, newValue);
			}
		});
		mDayWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onDayValueChanged(oldValue, newValue);
			}
		});
		mHourWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Hour and minute share one handler, which receives the wheel so it can revert the
				// one that moved.
				onTimeValueChanged(wheel, oldValue);
			}
		});
		mMinWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onTimeValueChanged(wheel, oldValue);
			}
		});

		// onDateChanged acts only on a non-null DatePicker, so this call leaves the title as init
		// set it.
		onDateChanged(null, 0, 0, 0);
		dialog.show();

		return dialog;
	}

	/**
	 * Same dialog as the method above but for a year and month: the day wheel is hidden and the
	 * selection may not be later than now.
	 */
	public Dialog DateTimePickerUtilNoDay(final TextView inputDate){

		LinearLayout timepickerview = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);

		mDateLayout  = timepickerview.findViewById(R.id.date_layout);
		mYearWheelView = timepickerview.findViewById(R.id.date_year);
		mMonthWheelView = timepickerview.findViewById(R.id.date_month);
		mDayWheelView = timepickerview.findViewById(R.id.date_day);
		// The day wheel is hidden but still read when building the selected calendar, so its index
		// stays at today's day, or the month's last day where the month is shorter.
		mDayWheelView.setVisibility(View.GONE);
		mTimerLayout = timepickerview.findViewById(R.id.timer_layout);
		mHourWheelView = timepickerview.findViewById(R.id.timer_hour);
		mMinWheelView = timepickerview.findViewById(R.id.timer_min);
		mTitle = timepickerview.findViewById(R.id.date_title);

		mConfirm = timepickerview.findViewById(R.id.btn_ok);
		mCancel = timepickerview.findViewById(R.id.btn_cancel);


		//时间的一些设置
		init();

		dialog = new Dialog(activity, R.style.AlertDialogStyle);
		dialog.setContentView(timepickerview);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = window.getWindowManager().getDefaultDisplay().getWidth()/10*9;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		// Set after init, so the year range follows the constructor's rule while the listeners
		// check REQUIRE_BEFORE; built with NO_REQUIRE, the year wheel still reaches twenty years
		// ahead, but any future year is reverted.
		mRequiredType = REQUIRE_BEFORE;
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The year-month pattern is applied only on confirm, so the title keeps the
				// constructor's pattern while the dialog is open.
				sdf = new SimpleDateFormat("yyyy-MM");
				inputDate.setText(getCurrentCalendarString());
				dialog.dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mYearWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onYearValueChanged(oldValue, newValue);
			}
		});
		mMonthWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onMonthValueChanged(oldValue, newValue);
			}
		});
		mDayWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onDayValueChanged(oldValue, newValue);
			}
		});
		mHourWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onTimeValueChanged(wheel, oldValue);
			}
		});
		mMinWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onTimeValueChanged(wheel, oldValue);
			}
		});

		onDateChanged(null, 0, 0, 0);
		dialog.show();

		return dialog;
	}

	/**
	 * Under NO_REQUIRE returns true without reading the wheels; otherwise compares the full wheel
	 * selection with the current moment.
	 */
	private boolean isCurrentDateValid() {
		if (mRequiredType == NO_REQUIRE) {
			return true;
		}
		Calendar tempCalendar = getCurrentSelectedCalendar();
		if (mRequiredType == REQUIRE_BEFORE) {
			if (isDateAfter(tempCalendar)) {
				return false;
			}
		} else if (mRequiredType == REQUIRE_AFTER) {
			if (isDateBefore(tempCalendar)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An out-of-range day restores the previous index and leaves the title unchanged.
	 */
	private void onDayValueChanged(int oldValue, int newValue) {
		if (!isCurrentDateValid()) {
			mDayWheelView.setCurrentItem(oldValue);
			return;
		}
		updateTitle();
	}

	private void onTimeValueChanged(WheelView wheel, int oldValue) {
		if (!isCurrentDateValid()) {
			wheel.setCurrentItem(oldValue);
			return;
		}
		updateTitle();
	}

	private void onYearValueChanged(int oldValue, int newValue) {
		if (!isCurrentDateValid()) {
			mYearWheelView.setCurrentItem(oldValue);
			return;
		}

		// 二月的天数随年份变化
		if (mMonthWheelView.getCurrentItem() == 1) {
			// Only February's length depends on the year, so the day wheel is rebuilt here only
			// when the month index is 1.
			updateDayAdapter();
		}

		updateTitle();
	}

	/**
	 * Rebuilds the day wheel only when the month's length differs from the current item count, and
	 * keeps the same index, or the month's last day where the month is shorter.
	 */
	private void updateDayAdapter() {
		Calendar tempCalendar = getCurrentSelectedCalendar();
		// The length is read on the month's first day, so a later day can't roll into the next month.
		tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
		int days = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Equal counts skip the rebuild, e.g. moving from January to March, both 31 days.
		if (mDayAdapter.getItemsCount() != days) {
			int oldValue = mDayWheelView.getCurrentItem();
			mDayAdapter = new NumericWheelAdapter(activity, 1, days);
			mDayWheelView.setViewAdapter(mDayAdapter);
			mDayWheelView.setCurrentItem(oldValue);
		}
	}

	private void onMonthValueChanged(int oldValue, int newValue) {
		if (!isCurrentDateValid()) {
			mMonthWheelView.setCurrentItem(oldValue);
			return;
		}

		// Resizing comes before the title so the title is formatted from the day wheel's new
		// range.
		updateDayAdapter();
		updateTitle();
	}

	private void updateTitle() {
		setTitle(getCurrentCalendarString());
	}

	/**
	 * Used both for the title and for the text written on confirm.
	 */
	private String getCurrentCalendarString() {
		Calendar tempCalendar = getCurrentSelectedCalendar();
		return sdf.format(tempCalendar.getTime());
	}

	/**
	 * Reads each date wheel's displayed text rather than its index, so the year needs no minYear
	 * offset; padded formats such as %2d give text like " 5", hence the trim.
	 */
	private Calendar getCurrentSelectedCalendar() {
		Calendar tempCalendar = Calendar.getInstance();
		String year = mYearAdapter.getItemText(mYearWheelView.getCurrentItem()).toString();
		String month = mMonthAdapter.getItemText(mMonthWheelView.getCurrentItem()).toString();
		String day = mDayAdapter.getItemText(mDayWheelView.getCurrentItem()).toString();
		int iyear = Integer.parseInt(year.trim());
		int imonth = Integer.parseInt(month.trim());
		int iday = Integer.parseInt(day.trim());

		// Calendar is lenient by default, so a day past the month's end rolls forward: day 31 with
		// February in a 28-day year becomes March 3.
		if (mWithTime) {
			tempCalendar.set(iyear, imonth - 1, iday, mHourWheelView.getCurrentItem(), mMinWheelView.getCurrentItem());
		} else {
			// Without time wheels the hour, minute, second and millisecond stay those of the
			// moment getInstance was called.
			tempCalendar.set(iyear, imonth - 1, iday);
		}

		return tempCalendar;
	}

	private String getDateTimeString(Calendar calendar) {

		if (mWithTime) {
			calendar.set(mYearWheelView.getCurrentItem(), mMonthWheelView.getCurrentItem(), mDayWheelView.getCurrentItem(), mHourWheelView.getCurrentItem(), mMinWheelView.getCurrentItem());
		} else {
			calendar.set(mYearWheelView.getCurrentItem(), mMonthWheelView.getCurrentItem(), mDayWheelView.getCurrentItem());
		}
		return dateTime = sdf.format(calendar.getTime());
	}

	//时间改变事件
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Combines the date held in dataObj with the hour and minute wheels rather than this
		// callback's arguments, stores the text in dateTime and shows it as the title.
		Calendar calendar = Calendar.getInstance();
		calendar.set(dataObj.getYear(), dataObj.getMonth(), dataObj.getDay(), mHourWheelView.getCurrentItem(), mMinWheelView.getCurrentItem());
		setTitle(dateTime = sdf.format(calendar.getTime()));
	}

	// 日期改变事件
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		// Without a DatePicker nothing happens; each branch re-initialises the picker with this
		// object as its listener and puts the formatted result in dateTime and the title.
		if (view != null) {
			Calendar calendar = Calendar.getInstance();
			if (mRequiredType == REQUIRE_AFTER) {
				// 只接受晚于当前的日期，否则重置为今天
				if (isDateAfter(view)) {
					// The picked day is compared at its midnight, so only tomorrow or later counts
					// as after now; today or any earlier day resets the picker to today with the
					// wheel hour and minute.
					Log.e("DateTimePickerUtil", "after");
					view.init(view.getYear(), view.getMonth(), view.getDayOfMonth(), this);
					calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), mHourWheelView.getCurrentItem(), mMinWheelView.getCurrentItem());
					setTitle(dateTime = sdf.format(calendar.getTime()));
				} else {
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mHourWheelView.getCurrentItem(), mMinWheelView.getCurrentItem());
					view.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
					setTitle(dateTime = sdf.format(calendar.getTime()));
				}
			} else if (mRequiredType == REQUIRE_BEFORE) {
				// 只接受早于当前的日期，否则重置为两天前
				if (isDateBefore(view)) {
					// A picked day's midnight is before now for today and every earlier day, so
					// those are kept; a later day resets to two days before today, e.g. a pick of
					// the 12th on the 10th becomes the 8th.
					Log.e("DateTimePickerUtil", "before");
					view.init(view.getYear(), view.getMonth(), view.getDayOfMonth(), this);
					// Unlike the other branches, this one keeps the current time of day instead of
					// the wheel hour and minute.
					calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
					setTitle(dateTime = sdf.format(calendar.getTime()));
				} else {
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mHourWheelView.getCurrentItem(), mMinWheelView.getCurrentItem());
					calendar.add(calendar.DATE, -2);
					view.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
					setTitle(dateTime = sdf.format(calendar.getTime()));
				}
			} else {
				Log.e("DateTimePickerUtil", "no required");
				view.init(view.getYear(), view.getMonth(), view.getDayOfMonth(), this);
				calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), mHourWheelView.getCurrentItem(), mMinWheelView.getCurrentItem());
				setTitle(dateTime = sdf.format(calendar.getTime()));
			}
		}
	}

	/**
	 * 判断用户选择的日期是否晚于当前日期
	 * 
	 */
	private boolean isDateAfter(Calendar tempCalendar) {
		// Compared with the exact current moment; a date-only selection of today carries a time
		// taken just before this instance, so it counts as not after.
		Calendar nowCalendar = Calendar.getInstance();
		if (tempCalendar.after(nowCalendar)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断用户选择的日期是否早于当前日期
	 * 
	 */
	private boolean isDateBefore(Calendar tempCalendar) {
		Calendar nowCalendar = Calendar.getInstance();
		// The wheels go to the minute, so the minute of now itself is not earlier than now.
		nowCalendar.set(Calendar.SECOND, 0);
		nowCalendar.set(Calendar.MILLISECOND, 0);
		// With seconds kept from getCurrentSelectedCalendar: at 10:30:45 a pick of 10:29 gives
		// 10:29:45, before 10:30:00, and is rejected, while 10:30 gives 10:30:45 and passes.
		if (tempCalendar.before(nowCalendar)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断用户选择的日期是否晚于当前日期
	 * 
	 */
	private boolean isDateAfter(DatePicker tempView) {
		Calendar nowCalendar = Calendar.getInstance();
		Calendar tmpCaledar = Calendar.getInstance();
		// Seconds become 0 but milliseconds stay those of now, so the compared moment is a
		// fraction of a second past midnight.
		tmpCaledar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
		if (tmpCaledar.after(nowCalendar)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断用户选择的日期是否早于当前日期
	 * 
	 */
	private boolean isDateBefore(DatePicker tempView) {
		Calendar nowCalendar = Calendar.getInstance();
		Calendar tmpCaledar = Calendar.getInstance();

		Log.e("tmp",tempView.getYear()+"-"+tempView.getMonth()+"-"+tempView.getDayOfMonth());

		tmpCaledar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
		if (tmpCaledar.before(nowCalendar)) {
			return true;
		}
		return false;
	}

}
