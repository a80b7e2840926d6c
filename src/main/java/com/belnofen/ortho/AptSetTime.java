/*
 * Second step of setting an appointment, where the user chooses the time of day. The shared
 * Calendar field cal is loaded from the stored time, so the date picked on the previous screen is
 * kept, and the TimePicker changes only its hour and minute. Continuing writes cal back in whole
 * seconds and opens AptInformation with didEditApt set. Result codes from that screen are
 * forwarded, RETURN_TO_DATE_SCREEN included, so the flow can step back to the date screen or close
 * entirely.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belnofen.ortho.data.AppointmentDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AptItem;

import java.util.Calendar;

public class AptSetTime extends MainActivity
{
	public final String LOG_TAG = AptSetTime.class.getName();
	
	public final TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener()
	{
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
		{
			// The picker gives a 24-hour hour, so it goes into HOUR_OF_DAY; e.g. 14:05 reads back
			// through HOUR and AM_PM as 2:05 PM in updateTimeText.
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			updateTimeText();
		}
	};
	
	public final OnClickListener continueListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			AppointmentDB adb = new AppointmentDB(getApplicationContext());
			adb.open();
			
			int aptID = getIntent().getIntExtra("aptID", 0);
			// This screen never inserts: it updates only an aptID above 0, which AptSetDate passes
			// after creating or updating the record.
			if(aptID > 0)
			{
				adb.updateAptTime(aptID, (int)(cal.getTimeInMillis() / 1000.0));
			}
			adb.close();	
			
			Intent i = new Intent();
			i.setClassName(getApplicationContext().getPackageName(), AptInformation.class.getName());
			
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("aptID", aptID);
			i.putExtra("didEditApt", true);
			
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}	
	};
	
	Calendar cal;
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("year", cal.get(Calendar.YEAR));
		outState.putInt("month", cal.get(Calendar.MONTH));
		outState.putInt("day", cal.get(Calendar.DATE));
		// The hour is saved as the 12-hour HOUR plus AM_PM; restore sets the same pair, and
		// together they give the hour of the day.
		outState.putInt("hour", cal.get(Calendar.HOUR));
		outState.putInt("minute", cal.get(Calendar.MINUTE));
		outState.putInt("ampm", cal.get(Calendar.AM_PM));
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		refreshAccount(accountID);
		
		int year = inState.getInt("year");
		int month = inState.getInt("month");
		int day = inState.getInt("day");
		int hour = inState.getInt("hour");
		int minute = inState.getInt("minute");
		int ampm = inState.getInt("ampm");
		
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.AM_PM, ampm);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(LOG_TAG,"request code: " + requestCode);
		
		// Checked first: AptInformation returns this code to go back to editing the date, and
		// finishing here shows the AptSetDate below this screen.
		if(resultCode == App.RETURN_TO_DATE_SCREEN)
		{
			setResult(App.RETURN_TO_DATE_SCREEN);
			finish();
		}
		else if(resultCode == App.FINISH_RESULT)
		{
			setResult(App.FINISH_RESULT);
			finish();
		}
		else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
		{
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.apt_time_screen);
		
		super.onCreate(savedInstanceState);
		
		// get the passed in user ID
		int accountID = getIntent().getIntExtra("accountID", 0);
		
		refreshAccount(accountID);
		
		// Set button listeners
		Button aptButton = (Button)findViewById(R.id.btnTime);
		aptButton.setOnClickListener(continueListener);
		
		cal = Calendar.getInstance();
		
		AppointmentDB adb = new AppointmentDB(AptSetTime.this);
		adb.open();
		AptItem item = adb.getApt(getIntent().getIntExtra("aptID", 0));
		adb.close();
		if(item.getAptTime() > 0)
		{
			cal.setTimeInMillis((long)(item.getAptTime() * 1000.0));
		}

		TimePicker tpicker = (TimePicker)findViewById(R.id.selectTime);
		// The starting values are set before timeListener is registered, so filling them in does
		// not run the listener.
		tpicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		tpicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		tpicker.setOnTimeChangedListener(timeListener);
		
		updateTimeText();
	}

	public void updateTimeText()
	{
		TextView txt = (TextView)findViewById(R.id.timeDisplay);
		txt.setText(Util.formatTime(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM)));
	}
}
