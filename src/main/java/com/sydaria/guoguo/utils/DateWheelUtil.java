/*
 * Static helpers that fill caller-supplied AbWheelView scroll wheels with numeric ranges for a
 * time, a time span or a date, and wire the dialog's OK and Cancel buttons. Each method first
 * optionally replaces the initial values with the current clock, then sets every wheel's adapter,
 * label and starting index. OK dismisses the dialog and writes the chosen values as text into the
 * target Button. In the span and date pickers, OK also calls doSomething() when the activity is a
 * MapActivity. The date picker keeps the day wheel's length in step with the chosen month and year
 * through change listeners on the year and month wheels.
 */
package com.sydaria.guoguo.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.ab.util.AbDateUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.sydaria.guoguo.ui.buydevice.MapActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Time和Date组合公用选择器
 *
 *
 */
public class DateWheelUtil extends AbWheelUtil {



	/**
	 * 时分选择器(服务时间 (24点) )
	 * @param activity 上下文
	 * @param dateTv 展示用的控件(Button 或 TextView)
	 * @param WheelViewHH 时WheelView
	 * @param WheelViewMM	分Wheel
	 * @param btnOk 确认按钮
	 * @param btnCancel	取消按钮
	 * @param initHH 初始小时
	 * @param initMM 初始分钟
	 * @param isDefalt 是否用当前时间做初始值
	 */
	public static  void initWheelTimePicker2(final Activity activity, final Button dateTv, final AbWheelView WheelViewHH, final AbWheelView WheelViewMM,
											 Button btnOk, Button btnCancel, int initHH, int initMM, boolean isDefalt){
		//当前的日期的日历控件
		Calendar curCal = Calendar.getInstance();
		// HOUR_OF_DAY gives 0–23, matching the 0–23 hour wheel built below, so the hour can be
		// used directly as a wheel index.
		int curHour = curCal.get(Calendar.HOUR_OF_DAY);
		int curMinuts = curCal.get(Calendar.MINUTE);
		if(isDefalt){
			initHH = curHour;
			initMM = curMinuts;
		}

		AbStrUtil.dateTimeFormat(initHH+":"+initMM);

		// 设置显示内容
		WheelViewHH.setAdapter(new AbNumericWheelAdapter(0, 23));
		WheelViewHH.setCyclic(true);
		WheelViewHH.setLabel("点");
		// Because the adapter starts at 0, the index equals the hour: initHH 14 selects 14. The
		// minute wheel below follows the same rule.
		WheelViewHH.setCurrentItem(initHH);
		WheelViewHH.setValueTextSize(35);
		WheelViewHH.setLabelTextSize(35);
		// ARGB colour: alpha 0x80 makes the label half-transparent black.
		WheelViewHH.setLabelTextColor(0x80000000);

		WheelViewMM.setAdapter(new AbNumericWheelAdapter(0, 59));
		WheelViewMM.setCyclic(true);
		WheelViewMM.setLabel("分");
		WheelViewMM.setCurrentItem(initMM);
		WheelViewMM.setValueTextSize(35);
		WheelViewMM.setLabelTextSize(35);
		WheelViewMM.setLabelTextColor(0x80000000);


		// The dialog is removed through the clicked view's context before the wheels are read. The
		// indices are the chosen hour and minute, joined as e.g. "9:5" and passed to
		// dateTimeFormat for display.
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				int currentHH = WheelViewHH.getCurrentItem();
				int currentMM = WheelViewMM.getCurrentItem();
				String currentTime = AbStrUtil.dateTimeFormat(currentHH+":"+currentMM);
				dateTv.setText(currentTime);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
			}

		});
	}
	/**
	 * 时分选择器(服务时间  (24点) 2个时间)
	 * @param activity 上下文
	 * @param dateTv 展示用的控件(Button 或 TextView)
	 * @param WheelViewHH 时WheelView
	 * @param WheelViewMM	分Wheel
	 * @param btnOk 确认按钮
	 * @param btnCancel	取消按钮
	 * @param initHH 初始小时
	 * @param initMM 初始分钟
	 * @param isDefalt 是否用当前时间做初始值
	 */
	public static  void initWheelTimePicker3(final Activity activity, final Button dateTv, final AbWheelView WheelViewHH, final AbWheelView WheelViewMM,
											 final AbWheelView EndmWheelViewHH, final AbWheelView EndmWheelViewMM,
											 Button btnOk, Button btnCancel,
											 int initHH, int initMM,int endHH, int endMM , boolean isDefalt){
		//当前的日期的日历控件
		Calendar curCal = Calendar.getInstance();
		int curHour = curCal.get(Calendar.HOUR_OF_DAY);
		int curMinuts = curCal.get(Calendar.MINUTE);
		// With isDefalt set, both the start and the end wheels open at the current time until the
		// user moves them.
		if(isDefalt){
			initHH = curHour;
			initMM = curMinuts;
			endHH  = curHour;
			endMM  = curMinuts;
		}

		AbStrUtil.dateTimeFormat(initHH+":"+initMM);

		// 设置显示内容
		WheelViewHH.setAdapter(new AbNumericWheelAdapter(0, 23));
		WheelViewHH.setCyclic(true);
		WheelViewHH.setLabel("点");
		WheelViewHH.setCurrentItem(initHH);
		WheelViewHH.setValueTextSize(35);
		WheelViewHH.setLabelTextSize(35);
		WheelViewHH.setLabelTextColor(0x80000000);

		WheelViewMM.setAdapter(new AbNumericWheelAdapter(0, 59));
		WheelViewMM.setCyclic(true);
		WheelViewMM.setLabel("分");
		WheelViewMM.setCurrentItem(initMM);
		WheelViewMM.setValueTextSize(35);
		WheelViewMM.setLabelTextSize(35);
		WheelViewMM.setLabelTextColor(0x80000000);

		EndmWheelViewHH.setAdapter(new AbNumericWheelAdapter(0, 23));
		EndmWheelViewHH.setCyclic(true);
		EndmWheelViewHH.setLabel("点");
		EndmWheelViewHH.setCurrentItem(endHH);
		EndmWheelViewHH.setValueTextSize(35);
		EndmWheelViewHH.setLabelTextSize(35);
		EndmWheelViewHH.setLabelTextColor(0x80000000);

		EndmWheelViewMM.setAdapter(new AbNumericWheelAdapter(0, 59));
		EndmWheelViewMM.setCyclic(true);
		EndmWheelViewMM.setLabel("分");
		EndmWheelViewMM.setCurrentItem(endMM);
		EndmWheelViewMM.setValueTextSize(35);
		EndmWheelViewMM.setLabelTextSize(35);
		EndmWheelViewMM.setLabelTextColor(0x80000000);


		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				int currentHH = WheelViewHH.getCurrentItem();
				int currentMM = WheelViewMM.getCurrentItem();
				String currentTime = AbStrUtil.dateTimeFormat(currentHH+":"+currentMM);

				int endHH = EndmWheelViewHH.getCurrentItem();
				int endMM = EndmWheelViewMM.getCurrentItem();
				String endtime = AbStrUtil.dateTimeFormat(endHH+":"+endMM);
				// The two formatted times are trimmed and joined with a single "-" and no spaces,
				// start first.
				dateTv.setText(currentTime.trim()+"-"+endtime.trim());
				//规划哪儿
				if(activity instanceof MapActivity){
					((MapActivity)activity).doSomething();

				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
			}

		});
	}
	/**
	 * 功能:设置日期
	 * @param activity 上下文
	 * @param dateTv 展示用的控件(Button 或 TextView)
	 * @param WheelViewY 年 WheelView
	 * @param WheelViewM 月 WheelView
	 * @param WheelViewD 日 WheelView
	 * @param btnOk 确认按钮
	 * @param btnCancel 取消按钮
	 * @param YearPos 初始年
	 * @param MonthPos 初始月
	 * @param DayPos 初始日
	 * @param startPos 起始年
	 * @param yearSpan 年份跨度
	 * @param isDefalt 是否用当前日期做初始值
	 */
	public static  void initWheelDatePicker(final Activity activity, final Button dateTv,
											final AbWheelView WheelViewY, final AbWheelView WheelViewM, final AbWheelView WheelViewD,
											Button btnOk, Button btnCancel,
											int YearPos, int MonthPos, int DayPos, final int startPos, int yearSpan, boolean isDefalt){
		// Months are kept as strings and matched with String.valueOf(month), so month numbers must
		// be 1-based. A month found in neither list is treated as February.
		final String BigMonth[] = { "1" , "3", "5", "7", "8", "10",  "12" };
		final String LittleMonth[] = { "4","6","9","11"};
		// Adapter bounds are inclusive, as the 0–23 hour wheel shows, so startPos 2000 with
		// yearSpan 30 offers 2000 through 2030.
		int endPos =  startPos + yearSpan;

		Calendar cal = Calendar.getInstance();
		int curYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so +1 makes it match the 1-based MonthPos and the month
		// lists.
		int curMonth = cal.get(Calendar.MONTH)+1;
		int curDay = cal.get(Calendar.DAY_OF_MONTH);
		if(isDefalt){
			YearPos = curYear;
			MonthPos = curMonth;
			DayPos = curDay;
		}

		final List<String> BigList = Arrays.asList(BigMonth);
		final List<String> LittleList =  Arrays.asList(LittleMonth);
		// 设置显示内容
		WheelViewY.setAdapter(new AbNumericWheelAdapter(startPos, endPos));
		WheelViewY.setCyclic(true);
		WheelViewY.setLabel("年");
		// Wheel indices are offsets from each adapter's first value: with startPos 2000, year 2024
		// is index 24; month 3 is index 2; day 15 is index 14.
		WheelViewY.setCurrentItem(YearPos-startPos);
		WheelViewY.setValueTextSize(35);
		WheelViewY.setLabelTextSize(35);
		WheelViewY.setLabelTextColor(0x80000000);

		WheelViewM.setAdapter(new AbNumericWheelAdapter(1, 12));
		WheelViewM.setCyclic(true);
		WheelViewM.setLabel("月");
		WheelViewM.setCurrentItem(MonthPos-1);
		WheelViewM.setValueTextSize(35);
		WheelViewM.setLabelTextSize(35);
		WheelViewM.setLabelTextColor(0x80000000);

		// The day count follows the initial month and year: month 2 gives 1–29 in leap year 2024
		// and 1–28 in 2023.
		if(BigList.contains(String.valueOf(MonthPos))){
			WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 31));
		}else if(LittleList.contains(String.valueOf(MonthPos))){
			WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 30));
		}else{
			if(AbDateUtil.isLeapYear(YearPos)){
				WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 29));
			}else{
				WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 28));
			}
		}
		WheelViewD.setCyclic(true);
		WheelViewD.setLabel("日");
		WheelViewD.setCurrentItem(DayPos-1);
		WheelViewD.setValueTextSize(35);
		WheelViewD.setLabelTextSize(35);
		WheelViewD.setLabelTextColor(0x80000000);


		// 年
		AbWheelView.AbOnWheelChangedListener wheelListener_year = new AbWheelView.AbOnWheelChangedListener(){
			public void onChanged(AbWheelView wheel, int oldValue,
								  int newValue) {
				int year_num = newValue+startPos;
				// This holds the day wheel's index. It is re-applied after the day adapter is
				// replaced, limited to the last day of the new list.
				int day=WheelViewD.getCurrentItem();
				// The month comes from the month wheel index + 1. The year comes from newValue +
				// startPos, e.g. index 24 with startPos 2000 is 2024.
				if(BigList.contains(String.valueOf(WheelViewM.getCurrentItem()+1))){
					WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 31));
				}else if(LittleList.contains(String.valueOf(WheelViewM.getCurrentItem()+1))){
					WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 30));
				}else{
					if(AbDateUtil.isLeapYear(year_num)){
						WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 29));
					}else{
						WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 28));
					}
				}
				// Example: 29 Feb 2024 is index 28. Switching to 2023 leaves 28 items, so min(28,
				// 27) selects index 27, the 28th.
				WheelViewD.setCurrentItem(Math.min(day, WheelViewD.getAdapter().getItemsCount()-1));
			}
		};

		//月
		AbWheelView.AbOnWheelChangedListener wheelListener_month = new AbWheelView.AbOnWheelChangedListener(){
			public void onChanged(AbWheelView wheel, int oldValue,
								  int newValue) {
				int month_num = newValue+1;
				//判断大小月及是否闰年,用来确定"日"的数据
				if(BigList.contains(String.valueOf(month_num))){
					WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 31));
				}else if(LittleList.contains(String.valueOf(month_num))){
					WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 30));
				}else{
					// The year index plus startPos recovers the actual year for the leap-year
					// test.
					if(AbDateUtil.isLeapYear(WheelViewY.getCurrentItem()+startPos)){
						WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 29));
					}else{
						WheelViewD.setAdapter(new AbNumericWheelAdapter(1, 28));
					}
				}
				// Unlike a year change, a month change always resets the day to the first of the
				// month.
				WheelViewD.setCurrentItem(0);
			}
		};

		// The listeners are attached only after every wheel has been positioned, so the setup
		// calls above run with no listener registered.
		WheelViewY.addChangingListener(wheelListener_year);
		WheelViewM.addChangingListener(wheelListener_month);

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
				int n_year = WheelViewY.getCurrentItem();
				// getItem returns the displayed value as text, so the year string comes from the
				// range itself rather than from the index.
				String year = WheelViewY.getAdapter().getItem(n_year);
				int n_month = WheelViewM.getCurrentItem();
				String month = WheelViewM.getAdapter().getItem(n_month);
				int n_day = WheelViewD.getCurrentItem();
				String day = WheelViewD.getAdapter().getItem(n_day);
				// The result reads like "2024年2月29日", with the year, month and day taken from the
				// three wheels.
				dateTv.setText(year+"年"+month+"月"+day+"日");

				//规划哪儿
				if(activity instanceof MapActivity){
					((MapActivity)activity).doSomething();

				}
			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
			}

		});

	}
	public interface  Invoke {
		void doSomething();
	}
}
