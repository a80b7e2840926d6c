/*
 * Shows one stored appointment, picked by the "aptID" extra, as its treatment name with a
 * formatted date and time, and offers four buttons that act on it. The email and calendar handlers
 * each reload the client, account and appointment through their DB helpers, opening and closing
 * each helper around one read, and then build an intent from the results. The appointment time is
 * stored in seconds and multiplied by 1000 to get Calendar milliseconds. Result codes set by the
 * buttons or returned by child screens are passed up with setResult and finish, so a chain of
 * appointment screens closes together.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.AppointmentDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AptItem;
import com.belnofen.ortho.items.ClientItem;

import java.sql.Date;
import java.util.Calendar;

public class AptInformation extends MainActivity
{
	public final String LOG_TAG = AptInformation.class.getName();
	
	/**
	 * Reports FINISH_RESULT so that each parent screen that forwards that code in onActivityResult
	 * also finishes, unwinding the whole appointment flow.
	 */
	public final OnClickListener continueListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{	
			setResult(App.FINISH_RESULT);
			finish();
		}	
	};
	
	public final OnClickListener editListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{	
			// AptSetTime sets didEditApt when it opens this screen after saving, so AptSetDate is
			// already below it on the back stack; returning RETURN_TO_DATE_SCREEN makes AptSetTime
			// finish too, which shows that date screen again instead of stacking a new one.
			boolean didEdit = getIntent().getBooleanExtra("didEditApt", false);
			
			if(didEdit)
			{	
				setResult(App.RETURN_TO_DATE_SCREEN);
				finish();
			}
			else
			{
				// Otherwise this screen starts the date screen itself; passing the aptID (0 when
				// the extra is missing) lets AptSetDate load the stored time and update that
				// record rather than insert one.
				Intent i = new Intent();
				i.setClassName(getApplicationContext().getPackageName(), AptSetDate.class.getName());
				
				i.putExtra("accountID", myAccount.getID());
				i.putExtra("aptID", getIntent().getIntExtra("aptID", 0));
				
				startActivityForResult(i, App.MAIN_MENU_CODE);
			}
		}	
	};
	
	public final OnClickListener emailListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{	
			ClientDB cdb = new ClientDB(getApplicationContext());
			cdb.open();
			ClientItem client = cdb.getClient();
			cdb.close();
			
			int aptID = getIntent().getIntExtra("aptID", 0);
			
			AccountDB adb = new AccountDB(getApplicationContext());
			adb.open();
			adb.getAccount();
			adb.close();
			
			AppointmentDB apdb = new AppointmentDB(getApplicationContext());
			apdb.open();
			AptItem item = apdb.getApt(aptID);
			apdb.close();
			
			Calendar cal = Calendar.getInstance();
			
			// Seconds to milliseconds, e.g. a stored 1,700,000,000 becomes 1,700,000,000,000 ms;
			// the multiply is done in double and then cast to long.
			cal.setTimeInMillis((long)(item.getAptTime() * 1000.0));
			
			String dateStr = Util.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK));
			// Calendar.HOUR is the 12-hour value (0–11) and AM_PM gives the half of the day, so
			// 14:30 reaches formatTime as hour 2, minute 30 and PM.
			String timeStr = Util.formatTime(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
			String aptType = Util.getPracticeName(client.getTypeID());
			
			String subject = aptType + " Appointment for " + myAccount.getName() + " at " + timeStr + " on " + dateStr; 
			
			// ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app that
			// handles it; the recipient is the account's own email address.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { myAccount.getEmail() });
			i.putExtra(Intent.EXTRA_SUBJECT, subject); 
			String body = "Your appointment with " + client.getName();
			body += "\n\nTreatment: " + item.getTreatmentName();
			body += "\n\nDate: " + dateStr;
			body += "\n\nTime: " + timeStr;
			body += "\n\nLocation: " + client.getAddress() + ", " + client.getCity() + ", " + client.getState() + " " + client.getZip();
			i.putExtra(Intent.EXTRA_TEXT, body); 
			startActivity(Intent.createChooser(i, "Select an app to email with"));
		}	
	};
	
	public final OnClickListener calListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{	
			ClientDB cdb = new ClientDB(getApplicationContext());
			cdb.open();
			ClientItem client = cdb.getClient();
			cdb.close();
			
			int aptID = getIntent().getIntExtra("aptID", 0);
			
			AccountDB adb = new AccountDB(getApplicationContext());
			adb.open();
			adb.getAccount();
			adb.close();
			
			AppointmentDB apdb = new AppointmentDB(getApplicationContext());
			apdb.open();
			AptItem item = apdb.getApt(aptID);
			apdb.close();
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis((long)(item.getAptTime() * 1000.0));
			
			String dateStr = Util.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK));
			String timeStr = Util.formatTime(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
			String aptType = Util.getPracticeName(client.getTypeID());
			
			// The calendar-event intent is sent only on API level 9 (Gingerbread) or higher; lower
			// versions get an alert instead.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				Intent i = new Intent(Intent.ACTION_EDIT);
				i.setType("vnd.android.cursor.item/event");
				// beginTime is rebuilt by parsing the formatted date and time text with
				// Date.parse, which gives epoch milliseconds; endTime adds 1000 * 60 * 60 =
				// 3,600,000 ms, so the event lasts one hour.
				i.putExtra("beginTime", Date.parse(dateStr + " " + timeStr));
				i.putExtra("allDay", false);
				i.putExtra("endTime", Date.parse(dateStr + " " + timeStr) + 1000 * 60 * 60);
				i.putExtra("title", aptType + " Appointment for " + myAccount.getName());
				i.putExtra("eventLocation", client.getAddress() + ", " + client.getCity() + ", " + client.getState() + " " + client.getZip());
				i.putExtra("description", item.getTreatmentName());
				startActivity(i);
			}
			else
			{
				showAlert("The verion of android you are using does not support this feature.");
			}
		}	
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// Only the account ID is kept, and restore reloads the account from it; the appointment is
		// read again from the intent extras in onCreate.
		outState.putInt("accountID", myAccount.getID());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(LOG_TAG,"request code: " + requestCode);
		
		// FINISH_RESULT is forwarded whatever the request code so it keeps climbing the chain;
		// MAIN_MENU_RESULT is forwarded only for MAIN_MENU_CODE requests, and any other result
		// leaves this screen open.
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
		setContentView(R.layout.apt_information_screen);
		
		super.onCreate(savedInstanceState);
		
		// get the passed in user ID
		int accountID = getIntent().getIntExtra("accountID", 0);
		
		refreshAccount(accountID);
		
		// Set button listeners
		Button mainMenuButton = (Button)findViewById(R.id.btnMainMenu);
		mainMenuButton.setOnClickListener(continueListener);
		
		Button syncCalendarButton = (Button)findViewById(R.id.btnSyncCalendar);
		syncCalendarButton.setOnClickListener(calListener);
		
		Button sendEmailButton = (Button)findViewById(R.id.btnSendEmail);
		sendEmailButton.setOnClickListener(emailListener);
		
		Button editButton = (Button)findViewById(R.id.btnEdit);
		editButton.setOnClickListener(editListener);
		
		// The appointment is read once here to fill the text views; the email and calendar
		// handlers read it again when tapped.
		int aptID = getIntent().getIntExtra("aptID", 0);
		
		AppointmentDB adb = new AppointmentDB(this.getApplicationContext());
		adb.open();
		
		AptItem item = adb.getApt(aptID);
		
		adb.close();
		
		Calendar cal = Calendar.getInstance();
		
		cal.setTimeInMillis((long)(item.getAptTime() * 1000.0));
		String dateStr = Util.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK)); 
		String timeStr = Util.formatTime(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
		
		TextView treatmentNameView = (TextView)findViewById(R.id.treatmentName);
		treatmentNameView.setText(item.getTreatmentName());
		
		TextView displayTimeView = (TextView)findViewById(R.id.displayTime);
		displayTimeView.setText(dateStr + "\n" + timeStr);
	}
}
