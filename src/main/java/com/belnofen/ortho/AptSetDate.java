/*
 * First step of setting an appointment, where the user chooses its date. The shared Calendar field
 * cal starts at the current moment or at the stored time of the appointment named by "aptID". The
 * DatePicker keeps it in step through dateListener, and continuing writes it to the database in
 * whole seconds. Continuing inserts a new appointment or updates the existing one and then opens
 * AptSetTime with didEditApt set; results that come back from later screens are forwarded up the
 * chain.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belnofen.ortho.data.AppointmentDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AptItem;

import java.util.Calendar;

public class AptSetDate extends MainActivity
{
	public final String LOG_TAG = AptSetDate.class.getName();
	
	/**
	 * Only year, month and day change here; the time of day already in cal is kept, and AptSetTime
	 * later starts from the saved value.
	 */
	public final DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener()
	{
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDateText();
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
			// Zero, the default when no aptID extra was passed, means a new appointment. addApt
			// returns the ID that is handed on to AptSetTime, and kept here so that coming back
			// and continuing again updates that appointment.
			if(aptID > 0)
			{
				// Milliseconds to whole seconds, e.g. 1,700,000,000,123 ms / 1000.0 cast to int
				// gives 1,700,000,000; an int holds values up to 2,147,483,647.
				adb.updateAptTime(aptID, (int)(cal.getTimeInMillis() / 1000.0));
			}
			else
			{
				aptID = adb.addApt(myAccount.getID(), (int)(cal.getTimeInMillis() / 1000.0));
				getIntent().putExtra("aptID", aptID);
			}
			adb.close();	
			
			Intent i = new Intent();
			i.setClassName(getApplicationContext().getPackageName(), AptSetTime.class.getName());
			
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("aptID", aptID);
			i.putExtra("didEditApt", true);
			
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}	
	};
	
	/**
	 * Created in onCreate; the listeners, updateDateText and the save and restore methods all read
	 * or change it, so they rely on onCreate having run first.
	 */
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
		// Only the date fields are saved; restore runs after onCreate, so it sets them back onto
		// the cal that onCreate has already built.
		outState.putInt("year", cal.get(Calendar.YEAR));
		outState.putInt("month", cal.get(Calendar.MONTH));
		outState.putInt("day", cal.get(Calendar.DATE));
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
		
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(LOG_TAG,"request code: " + requestCode);
		
		// FINISH_RESULT is forwarded for any request code, and MAIN_MENU_RESULT only for
		// MAIN_MENU_CODE requests; RETURN_TO_DATE_SCREEN falls through, so this screen stays open
		// for a new date.
		if(resultCode == App.FINISH_RESULT)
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
		setContentView(R.layout.apt_date_screen);
		
		super.onCreate(savedInstanceState);
		
		// get the passed in user ID
		int accountID = getIntent().getIntExtra("accountID", 0);
		
		refreshAccount(accountID);
		
		// Set button listeners
		Button aptButton = (Button)findViewById(R.id.btnDate);
		aptButton.setOnClickListener(continueListener);
		
		DatePicker dpicker = (DatePicker)findViewById(R.id.selectDate);
		cal = Calendar.getInstance();
		
		AppointmentDB adb = new AppointmentDB(AptSetDate.this);
		adb.open();
		AptItem item = adb.getApt(getIntent().getIntExtra("aptID", 0));
		adb.close();
		// A stored time of zero or less counts as unset, and cal keeps the current moment.
		if(item.getAptTime() > 0)
		{
			cal.setTimeInMillis((long)(item.getAptTime() * 1000.0));
		}
		
		// init sets the picker's starting date and registers dateListener in the same call.
		dpicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dateListener);
		updateDateText();
	}
	
	public void updateDateText()
	{
		TextView dayView = (TextView)findViewById(R.id.dayDisplay);
		// Calendar months start at 0 (January is 0), and that raw value is what getMonth receives.
		dayView.setText(Util.getWeekDay(cal.get(Calendar.DAY_OF_WEEK)));
		
		TextView dateView = (TextView)findViewById(R.id.dateDisplay);
		String dateStr = Util.getMonth(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.DAY_OF_MONTH);
		dateView.setText(dateStr);
	}
}
