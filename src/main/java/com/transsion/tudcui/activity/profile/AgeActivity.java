/*
 * Shows a bottom-docked, full-width dialog with year, month and day wheels for picking a birth
 * date. It hands the date back as a "birthdate" extra in yyyy-MM-dd form. onCreate parses any
 * incoming "birthdate" extra into the three birth fields before building the wheels, which start
 * at those values. Each finished scroll resizes the day wheel, pulls an overflowing day back and
 * rewrites the birthdate string, which the return button hands back with RESULT_OK.
 */
package com.transsion.tudcui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fentero.datepicker.NumericWheelAdapter;
import com.fentero.datepicker.OnWheelScrollListener;
import com.fentero.datepicker.WheelView;
import com.transsion.tudcui.R;
import com.transsion.tudcui.utils.TudcAppUtils;

import java.util.Calendar;

public class AgeActivity extends Activity implements View.OnClickListener
{
	/**
	 * Default birth date used when no usable "birthdate" extra arrives; onCreate can overwrite all
	 * three before the wheels read them.
	 */
	private int		birthYear	= 1990;
	private int		birthMonth	= 1;
	private int		birthDay	= 1;
	LinearLayout	views;
	private Intent	intent;
	private LayoutInflater inflater = null;  
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	
    /**
     * Wheel positions are zero-based offsets: year item 0 is 1950, month item 0 is January and day
     * item 0 is the 1st, so 1990-01-01 maps to items 40, 0, 0. inflater must be set before this
     * runs.
     */
    private View createPickerView() {  
        int year = Calendar.getInstance().get(Calendar.YEAR);  
      
        final View contentView = inflater.inflate(R.layout.time_picker, null);  
        yearWheel = contentView.findViewById(R.id.year);  
        yearWheel.setAdapter(new NumericWheelAdapter(1950, year,"%04d"));// 设置"年"的显示数据  
        yearWheel.addScrollingListener(wheelListener); // 对"年"的滚动状态进行监听  
      
        // 月  
        monthWheel = contentView.findViewById(R.id.month);  
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12,"%02d"));  
        monthWheel.addScrollingListener(wheelListener); // 对"月"的滚动状态进行监听  
      
        // 日（天数根据月变化）  
        dayWheel = contentView.findViewById(R.id.day);  
        // dayWheel must be looked up first, because refreshDays replaces its adapter with one
        // sized for the birth month.
        refreshDays(birthYear, birthMonth);
        dayWheel.addScrollingListener(wheelListener); // 对"日"的滚动状态进行监听  
      
        // 将视图中的WheelView设置为出生日期  
        yearWheel.setCurrentItem(birthYear-1950);
        monthWheel.setCurrentItem(birthMonth-1);
        dayWheel.setCurrentItem(birthDay-1);
        return contentView;  
    }  
	// 滚动状态监听
    OnWheelScrollListener wheelListener = new OnWheelScrollListener() {  

		@Override
		public void onScrollingStarted(WheelView v) {
			
		}

		@Override
		public void onScrollingFinished(WheelView v) {

			// Must match the 1950 start of the year adapter, or item indexes map to the wrong
			// years.
			int yearBegin = 1950;  
		    int year = yearWheel.getCurrentItem()+yearBegin;  
		    int month = monthWheel.getCurrentItem()+1;
		    // The day adapter is rebuilt first, so the checks below only adjust the selected
		    // index, not the item count.
		    refreshDays(year, month);
		    boolean leap;  
		    // Gregorian rule: 2000 is leap (divisible by 400), 1900 is not (divisible by 100
		    // only), 2024 is leap.
		    if(year % 400 == 0 || (year % 100 != 0 && year % 4 == 0) ){  
		        leap = true;  
		    }else{  
		        leap = false;  
		    }  
		    // 当前日超出新月份的天数时，退回到该月最后一天
		    int curr = dayWheel.getCurrentItem();  
		    // Month items are zero-based, so 1 is February and 3, 5, 8, 10 are April, June,
		    // September and November. Example: day item 30 (the 31st) in February 2001 drops to
		    // item 27, giving 2001-02-28.
		    if(curr==30){  
		        if(!leap && monthWheel.getCurrentItem()==1){  
		            dayWheel.setCurrentItem(27);  
		        }else if(leap && monthWheel.getCurrentItem()==1){  
		            dayWheel.setCurrentItem(28);  
		        }else if(monthWheel.getCurrentItem()==3 || monthWheel.getCurrentItem()==5 || monthWheel.getCurrentItem()==8 || monthWheel.getCurrentItem()==10){  
		            dayWheel.setCurrentItem(29);  
		        }  
		    }else if(curr==29){  
		        if(!leap && monthWheel.getCurrentItem()==1){  
		            dayWheel.setCurrentItem(27);  
		        }else if(leap && monthWheel.getCurrentItem()==1){  
		            dayWheel.setCurrentItem(28);  
		        }  
		    }else if(curr==28){  
		        if(!leap && monthWheel.getCurrentItem()==1){  
		            dayWheel.setCurrentItem(27);  
		        }  
		    }
			// Zero-pads month and day by hand; month item 2 and day item 4 in 1990 give
			// 1990-03-05.
			if(monthWheel.getCurrentItem()+1<10)
			{
				if(dayWheel.getCurrentItem()+1<10)
					birthdate=year+"-0"+(monthWheel.getCurrentItem()+1)+"-0"+(dayWheel.getCurrentItem()+1);
				else
					birthdate=year+"-0"+(monthWheel.getCurrentItem()+1)+"-"+(dayWheel.getCurrentItem()+1);
			}
			else
			{
				if(dayWheel.getCurrentItem()+1<10)
					birthdate=year+"-"+(monthWheel.getCurrentItem()+1)+"-0"+(dayWheel.getCurrentItem()+1);
				else
					birthdate=year+"-"+(monthWheel.getCurrentItem()+1)+"-"+(dayWheel.getCurrentItem()+1);
			}
		}  
    };  
  
    /**
     * Returns 31, 30, or 28/29 for February by the same leap rule as the scroll listener; any
     * month outside 1-12 falls into the 30-day default.
     */
    private int daysInMonth(int year, int month) {  
        int result = -1;  
        switch (month) {  
        case 1:  
        case 3:  
        case 5:  
        case 7:  
        case 8:  
        case 10:  
        case 12:  
            result = 31;  
            break;  
        case 2:  
               if(year % 400 == 0 || (year % 100 != 0 && year % 4 == 0) ){  
                   result = 29;  
               }else{  
                   result = 28;  
               }  
               break;  
           default:  
               result = 30;  
        }  
      
        return result;  
    }  
      
    private void refreshDays(int year, int month) {  
    	Log.e("AgePicker", "init day ! ");
    	// Swapping the adapter is how the day count changes; both callers set or check the
    	// selected day after this.
    	int days = daysInMonth(year,month);  
    	dayWheel.setAdapter(new NumericWheelAdapter(1, days,"%02d"));   
    }  
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		TudcAppUtils.applyDialogTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.age_layout);
		Window mWindow = this.getWindow();
		// Docks the window to the bottom at full width and content height.
		mWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = mWindow.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(params);
		returnButton = findViewById(R.id.age_return);
		returnButton.setOnClickListener(this);
		
		
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// The extra is expected as year-month-day numbers joined by "-"; without one the
		// 1990-01-01 defaults stay.
		String s = getIntent().getStringExtra("birthdate");
		if (s!=null&& s.contains("-")) {
			Log.e("AgePicker","s is "+s);
			 String[] split = s.split("-");
		     birthYear = Integer.parseInt(split[0]);
		     birthMonth =  Integer.parseInt(split[1]);
			 birthDay =  Integer.parseInt(split[2]);
		}
				      
		// Built only after the extra is parsed, since the wheels take their start positions from
		// the birth fields.
		views = findViewById(R.id.ll);  
		views.addView(createPickerView());  
	}
	private View returnButton;
	private String birthdate;
	/**
	 * Only the return button is registered. It returns the current birthdate string with
	 * RESULT_OK; with no wheel scrolled, that is the date the wheels show.
	 */
	@Override
	public void onClick(View v)
	{
		// birthdate stays null until a scroll finishes; calling the listener fills it from the
		// wheel positions, and the view passed in is not read.
		if (birthdate == null) wheelListener.onScrollingFinished(dayWheel);
		intent = new Intent();
		intent.putExtra("birthdate", birthdate);
		setResult(RESULT_OK, intent);
		finish();
	}

}
