/*
 * Edits the reminder settings of one aligner arch and schedules its change alarms. The screen
 * loads the aligner whose ID arrives in the "alignerCurrent" extra and fills the spinners and date
 * button from it. Each spinner choice goes through selectValue, which reloads the row, changes one
 * field, recomputes the next change date when it can and saves at once; the date picker saves the
 * start date the same way. Saving only validates the stored row, then opens the next aligner's
 * screen, reschedules every alarm of the account or hands off to AlignerBegin. Result codes pass
 * back through onActivityResult, so a stack of these screens closes together, and the static
 * helpers compute dates and manage three alarms per aligner, told apart by the data URI
 * "<alignerID>-1" to "-3".
 */
package com.belnofen.ortho;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AlignerItem;

import java.util.ArrayList;
import java.util.Calendar;

public class AlignerSettings extends MainActivity {
	public static final String LOG_TAG = AlignerSettings.class.getSimpleName();
	/**
	 * selectListener parses each spinner's tag as an integer and compares it with these numbers,
	 * so every spinner's tag in the layout must hold one of them.
	 */
	public final int LIST_TOTAL = 1, LIST_INTERVAL = 2, LIST_ALERT = 3, LIST_CURRENT = 4, LIST_START = 5;
	private boolean isNewAligner = true;
	
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Keeps the account across recreation; onRestoreInstanceState reloads it with
		// refreshAccount.
		outState.putInt( "accountID", this.myAccount.getID() );
	}
	
	@Override
	public void onRestoreInstanceState( Bundle inState ) {
		super.onRestoreInstanceState( inState );
		int accountID = inState.getInt( "accountID" );
		this.refreshAccount( accountID );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		Log.d( LOG_TAG, "request code: " + requestCode );
		// FINISH_RESULT from any child screen is passed on, so the whole chain of settings screens
		// closes. MAIN_MENU_RESULT is passed on only for requests made with MAIN_MENU_CODE, which
		// every startActivityForResult in this class uses.
		if( resultCode == App.FINISH_RESULT ) {
			this.setResult( App.FINISH_RESULT );
			this.finish();
		} else if( requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT ) {
			this.setResult( App.MAIN_MENU_RESULT );
			this.finish();
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		this.setContentView( R.layout.aligner_settings_screen );
		super.onCreate( savedInstanceState );
		
		// Default result if the user leaves with Back, so a caller that is also this screen
		// finishes in turn through onActivityResult.
		this.setResult( App.FINISH_RESULT );
		
		int accountID = this.getIntent().getIntExtra( "accountID", 0 );
		this.refreshAccount( accountID );
		
		Intent intent = this.getIntent();
		int currentID = intent.getIntExtra( "alignerCurrent", 0 );
		intent.getIntExtra( "alignerNext", 0 );
		// otherArch starts as upper and flips to lower when the current aligner is upper, so it
		// always names the arch not being edited.
		int otherArch = AlignerItem.ALIGNER_UPPER;
		
		AlignerDB adb = new AlignerDB( this );
		adb.open();
		AlignerItem currentAligner = adb.selectAlignerWithID( currentID );
		if( currentAligner.arch == AlignerItem.ALIGNER_UPPER )
			otherArch = AlignerItem.ALIGNER_LOWER;
		// A null result means the account has no aligner for the other arch yet, which decides
		// whether the add button is shown below.
		AlignerItem otherAligner = adb.selectAlignerWithAccountID( this.myAccount.getID(), otherArch );
		adb.close();
		
		TextView alignerTitle = (TextView) this.findViewById( R.id.titleAligner );
		if( currentAligner.arch == AlignerItem.ALIGNER_UPPER )
			alignerTitle.setText( "Upper Arch Settings" );
		else
			alignerTitle.setText( "Lower Arch Settings" );
			
		// The range resource holds two comma-separated bounds, both inclusive; the same bounds
		// feed the total and the current-aligner spinners.
		String[] alignerRange = this.getContent( R.string.KEY_ALIGNER_RANGE, R.string.ALIGNER_RANGE ).split( "," );
		// -1 stands for unset; with positive bounds no item matches it, so the selection stays on
		// the prompt at index 0.
		String conTotal = "-1";
		if( currentAligner.totalAligners > 0 )
			conTotal = String.valueOf( currentAligner.totalAligners );
		Log.d( "AlignerSettings", "Total Aligners: " + conTotal );
		Spinner listTotal = (Spinner) this.findViewById( R.id.btnTotal );
		ArrayAdapter<CharSequence> dataTotal = new ArrayAdapter<CharSequence>( this, android.R.layout.simple_spinner_item );
		// counter starts at 1 because index 0 is the prompt. For a range of 1,30 and a stored
		// total of 12, the item "12" sits at position 12 and becomes the selection.
		int selectPos = 0, counter = 1;
		dataTotal.add( "Select Total Aligners" );
		for( int i = Integer.parseInt( alignerRange[0] ); i <= Integer.parseInt( alignerRange[1] ); i++ ) {
			dataTotal.add( String.valueOf( i ) );
			if( i == Integer.parseInt( conTotal ) )
				selectPos = counter;
			
			counter++;
		}
		dataTotal.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		listTotal.setAdapter( dataTotal );
		// The selection is set before the listener is attached, but a spinner still reports its
		// selection after layout, so onItemSelected runs once per spinner when the screen opens
		// and saves the shown value again.
		listTotal.setSelection( selectPos );
		listTotal.setOnItemSelectedListener( selectListener );
		
		
		// Intervals come as a comma-separated list of day counts. Each item is shown as a
		// sentence, so selectListener maps the chosen position back into this list rather than
		// reading the label.
		String[] alignerInterval = this.getContent( R.string.KEY_ALIGNER_INTERVAL, R.string.ALIGNER_INTERVAL ).split( "," );
		String conInterval = "-1";
		if( currentAligner.changeInterval > 0 )
			conInterval = String.valueOf( currentAligner.changeInterval );
		Spinner listInterval = (Spinner) this.findViewById( R.id.btnInterval );
		ArrayAdapter<CharSequence> dataInterval = new ArrayAdapter<CharSequence>( this, android.R.layout.simple_spinner_item );
		selectPos = 0;
		counter = 1;
		dataInterval.add( "Select Change Interval" );
		for( int i = 0; i < alignerInterval.length; i++ ) {
			dataInterval.add( "Every " + alignerInterval[i] + " days" );
			// Matching is by string, so the stored interval is preselected only if it appears in
			// the list exactly as written there, such as "14" for a stored 14.
			if( conInterval.equals( alignerInterval[i] ) )
				selectPos = counter;
			
			counter++;
		}
		dataInterval.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		listInterval.setAdapter( dataInterval );
		Log.d( LOG_TAG, "index selected: " + selectPos );
		listInterval.setSelection( selectPos );
		listInterval.setOnItemSelectedListener( selectListener );
		
		
		
		String conAligner = "-1";
		if( currentAligner.currentAligner > 0 )
			conAligner = String.valueOf( currentAligner.currentAligner );
		
		Spinner listCurrent = (Spinner) findViewById( R.id.btnCurrent );
		ArrayAdapter<CharSequence> dataCurrent = new ArrayAdapter<CharSequence>( this, android.R.layout.simple_spinner_item );
		selectPos = 0;
		counter = 1;
		TextView valueTitle = (TextView) this.findViewById( R.id.titleCurrent );	
		boolean isAlignerValid = true;
		// An incomplete row is treated as a new timer: the prompts ask for a starting aligner, and
		// the delete button is hidden further down.
		if( !alignerIsValid( currentAligner ).equals( "" ) ) {
			dataCurrent.add( "Select Starting Aligner" );
			valueTitle.setText( "Which aligner number are you starting with?" );
			isAlignerValid = false;
		} else {
			dataCurrent.add( "Select Current Aligner" );
			valueTitle.setText( "Which aligner are you currently wearing?" );
		}
		Log.d( LOG_TAG, "selected value - current aligner: " + conAligner );
		for( int i = Integer.parseInt( alignerRange[0] ); i <= Integer.parseInt( alignerRange[1] ); i++ ) {
			dataCurrent.add( String.valueOf( i ) );
			if( i == Integer.parseInt( conAligner ) )
				selectPos = counter;
			
			counter++;
		}
		dataCurrent.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		listCurrent.setAdapter( dataCurrent );
		listCurrent.setSelection( selectPos );
		listCurrent.setOnItemSelectedListener( this.selectListener );
		
		String conAlert = "-1";
		Log.d( LOG_TAG, "alert time: " + currentAligner.alertTime );
		if( currentAligner.alertTime > 0 )
			conAlert = String.valueOf( currentAligner.alertTime );
		Spinner listAlert = (Spinner) findViewById( R.id.btnAlert );
		ArrayAdapter<CharSequence> dataAlert = new ArrayAdapter<CharSequence>( this, android.R.layout.simple_spinner_item );
		selectPos = 0;
		dataAlert.add( "Select Alert Time" );
		dataAlert.add( "Morning ( 8:00 AM )" );
		dataAlert.add( "Noon ( 12:00 PM )" );
		dataAlert.add( "Evening ( 7:00 PM )" );
		// alertTime 1 to 3 is used directly as the position, since Morning, Noon and Evening sit
		// at positions 1 to 3 after the prompt.
		if( Integer.parseInt( conAlert ) > 0 )
			selectPos = Integer.parseInt( conAlert );
		
		Log.d( LOG_TAG, "selected index - alert time: " + selectPos );
		
		dataAlert.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		listAlert.setAdapter( dataAlert );
		listAlert.setSelection( selectPos );
		listAlert.setOnItemSelectedListener( this.selectListener );
		
		// date input
		Button btnDate = (Button) this.findViewById( R.id.btnStart );
		valueTitle = (TextView) this.findViewById( R.id.titleStart );
		// startDate is stored in seconds; the cast to long comes before the multiply, so the
		// milliseconds do not overflow an int.
		if( currentAligner.startDate > 0 ) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis( (long) currentAligner.startDate * 1000 );
			
			btnDate.setText( Util.formatDate( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ), cal.get( Calendar.DAY_OF_WEEK ) ) );
			valueTitle.setText( "When did you change to current aligner?" );
		} else {
			btnDate.setText( "Select Start Date" );
			valueTitle.setText( "When would you like this timer to start?" );
		}
		btnDate.setOnClickListener( this.dateListener );
		
		Button btnDelete = (Button) this.findViewById( R.id.btnDelete );
		btnDelete.setOnClickListener( this.deleteListener );
		if( !isAlignerValid )
			btnDelete.setVisibility( View.GONE );
		
		Button btnAdd = (Button) this.findViewById( R.id.btnAdd );
		btnAdd.setOnClickListener( this.addListener );
		// Offers to create the missing arch; when both arches exist, the button is removed from
		// the layout.
		if( otherAligner == null ) {
			if( otherArch == AlignerItem.ALIGNER_UPPER )
				btnAdd.setText( "Add Upper Arch" );
			else
				btnAdd.setText( "Add Lower Arch" );
		} else {
			btnAdd.setVisibility( View.GONE );
		}
		
		final Button btnSave = (Button) findViewById( R.id.btnSave );
		btnSave.setOnClickListener( this.saveListener );
	}
	
	/**
	 * Each call reloads the aligner by the intent's ID, so every change starts from the last saved
	 * values, and then updates the one field that listID picks. A value of "-1" clears the field
	 * to 0, the unset marker that alignerIsValid checks. The value must be numeric, since each
	 * branch runs Integer.parseInt on it.
	 */
	public void selectValue( String value, int listID ) {
		AlignerDB adb = new AlignerDB( this );
		adb.open();
		int alignerID = this.getIntent().getIntExtra( "alignerCurrent", 0 );
		AlignerItem currentAligner = adb.selectAlignerWithID( alignerID );
		
		Log.d( "AlignerSettings", "listID: " + listID );

		if( listID == LIST_TOTAL ) {
			if( Integer.parseInt( value ) == -1 )
				currentAligner.totalAligners = 0;
			else
				currentAligner.totalAligners = Integer.parseInt( value );
			
			Log.d( "AlignerSettings", "Real aligner total: " + currentAligner.totalAligners );
		} else if( listID == LIST_CURRENT ) {
			if( Integer.parseInt( value ) == -1 )
				currentAligner.currentAligner = 0;
			else
				currentAligner.currentAligner = Integer.parseInt( value );
		} else if( listID == LIST_INTERVAL ) {
			if( Integer.parseInt( value ) == -1 )
				currentAligner.changeInterval = 0;
			else
				currentAligner.changeInterval = Integer.parseInt( value );
		} else if( listID == LIST_ALERT ) {
			if( Integer.parseInt( value ) == -1 ) 
				currentAligner.alertTime = 0;
			else
				currentAligner.alertTime = Integer.parseInt( value );
		} else if( listID == LIST_START ) {
			if( Integer.parseInt( value ) == -1 )
				currentAligner.startDate = 0;
			else
				currentAligner.startDate = Integer.parseInt( value );
		}
		
		// nextChange depends on all three of these fields, so it is recomputed only once each is
		// set; until then it keeps its stored value.
		if( currentAligner.changeInterval > 0 && currentAligner.startDate > 0 && currentAligner.currentAligner > 0 ) {
			AlignerSettings.updateNextChangeDate( currentAligner );
		}
		
		Log.d( LOG_TAG, "change: " + currentAligner.changeInterval + ", start: " + currentAligner.startDate + ", current: " + currentAligner.currentAligner );
		
		// Every selection is written at once; the save button only validates what is already
		// stored.
		adb.saveAlignerSettings( currentAligner );
		adb.close();
		
		this.updateAligner();
	}
	
	// called after a value has been saved; nothing to refresh on this screen
	public void updateAligner() {
	}
	
	/**
	 * Adds changeInterval days to startDate, which is in seconds, and keeps only the calendar date
	 * of the result. For a start at 15:30 on the 1st and an interval of 14, the result is 00:00 on
	 * the 15th, local time, written back into nextChange as seconds.
	 */
	public static void updateNextChangeDate( AlignerItem current ) {
		int intervalMillis = current.changeInterval * 24 * 60 * 60 * 1000;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( (long) current.startDate * 1000 );

		cal.add( Calendar.MILLISECOND, intervalMillis );
		// The change day starts at midnight, so that setAlignerTimer's alert hour is the time of day.
		cal.set( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ), 0, 0, 0 );
		
		// The six-argument set leaves the millisecond field as it was; dividing by 1000 and
		// casting to int drops it for dates after the epoch.
		current.nextChange = (int) ( cal.getTimeInMillis() / 1000.0 );
	}
	
	/**
	 * Checks fields in a fixed order and returns the message for the first field that is missing
	 * or out of range, or an empty string when the aligner is complete; callers test for the empty
	 * string. For a total of 20 and a current aligner of 22, the third check fails and no later
	 * field is looked at.
	 */
	public static String alignerIsValid( AlignerItem current ) {
		String msg = "";
		
		if( current.totalAligners == 0 ) {
			msg = "Please select the number of aligners for this arch.";
		} else if( current.currentAligner == 0 ) {
			msg = "Please select the aligner you will start with.";
		} else if( current.currentAligner > current.totalAligners ) {
			msg = "Your current aligner cannot be greater than the total number of aligners.";
		} else if( current.changeInterval == 0 ) {
			msg = "Please select how often you will change your aligners.";
		} else if( current.alertTime == 0 ) {
			msg = "Please select the time of day you would like to be reminded to change your aligner.";
		} else if( current.startDate == 0 ) {
			msg = "Please select when you would like to start this Aligner Timer.";
		} else if( current.nextChange == 0 ) {
			msg = "Please select when you would like to start this Aligner Timer.";
		}
	
		return msg;
	}
	
	/**
	 * Builds the same three intents that setAlignerTimer uses and cancels each one. All three
	 * share the request code alignerID, so the data URI suffix is what makes them separate
	 * PendingIntents. AlarmManager matches alarms by intent equality, which includes the data but
	 * not the extras.
	 */
	public static void cancelAlignerTimer( Context ctx, AlignerItem current ) {
		AlarmManager am = (AlarmManager) ctx.getSystemService( Context.ALARM_SERVICE );
		
		// alarm 1
		Intent iA1 = new Intent();
		iA1.setClassName( AlignerAlarm.class.getPackage().getName(), AlignerAlarm.class.getName() );
		iA1.setData( Uri.parse( String.valueOf( current.alignerID ) + "-1" ) );
		PendingIntent pending = PendingIntent.getBroadcast( ctx, current.alignerID, iA1, PendingIntent.FLAG_CANCEL_CURRENT );
		Log.d( LOG_TAG, "cancel alarm 1: " + pending );
		am.cancel( pending );

		// alarm 2
		Intent iA2 = new Intent();
		iA2.setClassName( AlignerAlarm.class.getPackage().getName(), AlignerAlarm.class.getName() );
		iA2.setData( Uri.parse( String.valueOf( current.alignerID ) + "-2" ) );
		pending = PendingIntent.getBroadcast( ctx, current.alignerID, iA2, PendingIntent.FLAG_CANCEL_CURRENT );
		Log.d( LOG_TAG, "cancel alarm 2: " + pending );
		am.cancel( pending );
		
		// alarm 3 
		Intent iA3 = new Intent();
		iA3.setClassName( AlignerAlarm.class.getPackage().getName(), AlignerAlarm.class.getName() );
		iA3.setData( Uri.parse( String.valueOf( current.alignerID ) + "-3" ) );
		pending = PendingIntent.getBroadcast( ctx, current.alignerID, iA3, PendingIntent.FLAG_CANCEL_CURRENT );
		Log.d( LOG_TAG, "cancel alarm 3: " + pending );
		am.cancel( pending );
	}
	
	/**
	 * Looks only at the first alarm's PendingIntent. FLAG_NO_CREATE returns null instead of
	 * creating one, so a non-null result means a matching PendingIntent still exists.
	 */
	public static boolean alignerTimerIsSet( Context ctx, AlignerItem current ) {
		Intent iAlarm = new Intent();
		iAlarm.setClassName( AlignerAlarm.class.getPackage().getName(), AlignerAlarm.class.getName() );
		iAlarm.setData( Uri.parse( String.valueOf( current.alignerID ) + "-1" ) );
		PendingIntent pAlarm = PendingIntent.getBroadcast( ctx, current.alignerID, iAlarm, PendingIntent.FLAG_NO_CREATE );
		Log.d( LOG_TAG, "P ALARM IS SET: " + pAlarm );
		if( pAlarm != null )
			return true;
		else
			return false;

	}
	
	/**
	 * Schedules three wake-up broadcasts: at nextChange plus the alert hour, then one and two days
	 * later. For alertTime 3 and a nextChange at midnight on the 15th, they fire at 19:00 on the
	 * 15th, 16th and 17th. Any other alertTime adds no hours, so the first alarm goes off at
	 * midnight.
	 */
	public static void setAlignerTimer( Context ctx, AlignerItem currentAligner ) {
		Calendar cal = Calendar.getInstance();
		
		// nextChange is in seconds and already falls at midnight, so the hour offset below gives
		// the time of day.
		cal.setTimeInMillis( (long) currentAligner.nextChange * 1000 );

		int timeToAdd = 0;
		int hour = 60 * 60 * 1000;
		if( currentAligner.alertTime == 1 ) {
			timeToAdd = hour * 8; // 8am
		} else if( currentAligner.alertTime == 2 ) {
			timeToAdd = hour * 12; // 12pm
		} else if( currentAligner.alertTime == 3 ) {
			timeToAdd = hour * 19; // 7pm
		}
		
		cal.add( Calendar.MILLISECOND, timeToAdd ); // set the time of day.	
		
		AlarmManager am = (AlarmManager) ctx.getSystemService( Context.ALARM_SERVICE );
		// alarm 1
		Intent iA1 = new Intent();
		iA1.setClassName( AlignerAlarm.class.getPackage().getName(), AlignerAlarm.class.getName() );
		iA1.setData( Uri.parse( String.valueOf( currentAligner.alignerID ) + "-1" ) );
		// Flag 0 returns an existing matching PendingIntent if there is one; saveListener cancels
		// the old alarms before it calls this method.
		PendingIntent pA1 = PendingIntent.getBroadcast( ctx, currentAligner.alignerID, iA1, 0 );
		Log.d( LOG_TAG, "alarm 1: " + pA1 );
		am.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pA1 );

		// alarm 2
		Intent iA2 = new Intent();
		iA2.setClassName( AlignerAlarm.class.getPackage().getName(), AlignerAlarm.class.getName() );
		iA2.setData( Uri.parse( String.valueOf( currentAligner.alignerID ) + "-2" ) );
		PendingIntent pA2 = PendingIntent.getBroadcast( ctx, currentAligner.alignerID, iA2, 0 );
		
		// add one day ( in milliseconds )
		cal.add( Calendar.MILLISECOND, 24 * 60 * 60 * 1000 );
		Log.d( LOG_TAG, "alarm 2: " + pA2 );
		am.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pA2 );
			
		// alarm 3 
		Intent iA3 = new Intent();
		iA3.setClassName( AlignerAlarm.class.getPackage().getName(), AlignerAlarm.class.getName() );
		iA3.setData( Uri.parse( String.valueOf( currentAligner.alignerID ) + "-3" ) );
		PendingIntent pA3 = PendingIntent.getBroadcast( ctx, currentAligner.alignerID, iA3, 0 );
		
		// add one day ( in milliseconds )
		cal.add( Calendar.MILLISECOND, 24 * 60 * 60 * 1000 );
		Log.d( LOG_TAG, "alarm 3: " + pA3 );
		am.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pA3 );
	}

	/**
	 * Validates the row as stored rather than the widgets, because each selection is saved as soon
	 * as it is made.
	 */
	public final View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick( final View v ) {
			AlignerDB adb = new AlignerDB( AlignerSettings.this );
			adb.open();
			int alignerID = AlignerSettings.this.getIntent().getIntExtra( "alignerCurrent", 0 );
			AlignerItem curAligner = adb.selectAlignerWithID( alignerID );
			adb.close();
			
			String validMsg = AlignerSettings.alignerIsValid( curAligner );
			if( !validMsg.equals( "" ) ) {
				AlignerSettings.this.showAlert( validMsg );
			} else {
				int nextID = AlignerSettings.this.getIntent().getIntExtra( "alignerNext", 0 );
				Intent i = new Intent();
				// A next aligner ID means another arch still needs its settings, so that screen
				// opens; its result comes back through onActivityResult.
				if( nextID > 0 ) {
					i.setClassName( AlignerSettings.class.getPackage().getName(),
						AlignerSettings.class.getName() );
					i.putExtra( "alignerCurrent", nextID );
					i.putExtra( "accountID", AlignerSettings.this.myAccount.getID() );
					AlignerSettings.this.startActivityForResult( i, App.MAIN_MENU_CODE );
				} else {
					// check to see if all aligners are set before proceding.
					boolean allSet = true;
					// The aligners count as set only when each one still has the PendingIntent of
					// its first alarm.
					AlignerDB adbGetSet = new AlignerDB( AlignerSettings.this );
					adbGetSet.open();
					ArrayList<AlignerItem> aligners = adbGetSet.selectAlignersForAccount( 
						AlignerSettings.this.myAccount.getID()
					);
					adbGetSet.close();
					
					for( int a = 0; a < aligners.size(); a++ ) {
						if( AlignerSettings.alignerTimerIsSet( AlignerSettings.this, aligners.get( a ) ) )
							allSet = allSet;
						else
							allSet = false;
					}
					
					Log.d( LOG_TAG, "all aligners set: " + allSet );
					
					// Recomputes each aligner's nextChange from its stored fields and replaces its
					// alarms. The new dates are used for the alarms and are not saved in this
					// loop.
					if( allSet ) {
						for( int a = 0; a < aligners.size(); a++ ) {
                        	AlignerSettings.updateNextChangeDate( aligners.get( a ) );
                    		AlignerSettings.cancelAlignerTimer( AlignerSettings.this, aligners.get( a ) );
							AlignerSettings.setAlignerTimer( AlignerSettings.this, aligners.get( a ) );
						}
						
						// FINISH_RESULT makes any settings screen below this one close as well.
						AlignerSettings.this.setResult( App.FINISH_RESULT );
						AlignerSettings.this.finish();
					} else {
						// At least one aligner has no alarm yet, so control passes to AlignerBegin
						// with the account and the list-open flag this screen was started with.
						i.setClassName( AlignerBegin.class.getPackage().getName(), AlignerBegin.class.getName() );
						i.putExtra( "accountID", AlignerSettings.this.myAccount.getID() );
						i.putExtra( "alignerListOpen", AlignerSettings.this.getIntent().getBooleanExtra( "alignerListOpen", false ) );
						AlignerSettings.this.startActivityForResult( i, App.MAIN_MENU_CODE );
					}
					
				}
			}
		}
	};

	/**
	 * Creates a row for the arch opposite the one being edited and opens settings for it. The new
	 * screen gets no alignerNext extra, so its save goes to the all-aligners check.
	 */
	public final View.OnClickListener addListener = new View.OnClickListener() {
		public void onClick( final View v ) {
			int alignerID = AlignerSettings.this.getIntent().getIntExtra( "alignerCurrent", 0 );
			int newID = 0;
			AlignerDB adb = new AlignerDB( AlignerSettings.this );
			adb.open();
			if( adb.selectAlignerWithID( alignerID ).arch == AlignerItem.ALIGNER_LOWER )
				newID = adb.addAligner( AlignerSettings.this.myAccount.getID(), AlignerItem.ALIGNER_UPPER );
			else
				newID = adb.addAligner( AlignerSettings.this.myAccount.getID(), AlignerItem.ALIGNER_LOWER );
			adb.close();
			
			Intent i = new Intent();
			i.setClassName( AlignerSettings.class.getPackage().getName(),
				AlignerSettings.class.getName() );
			i.putExtra( "accountID", AlignerSettings.this.myAccount.getID() );
			i.putExtra( "alignerCurrent", newID );
			AlignerSettings.this.startActivityForResult( i, App.MAIN_MENU_CODE );
		}
	};

	/**
	 * Removes the aligner and its three alarms, then moves to the next aligner or closes. A
	 * settings screen that opened this one passes MAIN_MENU_RESULT on, since it used
	 * MAIN_MENU_CODE.
	 */
	public final View.OnClickListener deleteListener = new View.OnClickListener() {
		public void onClick( final View v ) {
			AlignerDB adb = new AlignerDB( AlignerSettings.this );
			adb.open();
			AlignerItem currentAligner = adb.selectAlignerWithID( AlignerSettings.this.getIntent().getIntExtra( "alignerCurrent", 0 ) );
			
			// cancel the alarms of this aligner before deleting it
			AlignerSettings.cancelAlignerTimer( AlignerSettings.this, currentAligner );
			adb.deleteAlignerWithID( currentAligner.alignerID );
			adb.close();
			
			int nextID = AlignerSettings.this.getIntent().getIntExtra( "alignerNext", 0 );
			if( nextID > 0 ) {
				// get new aligner and activate it
				Intent i = new Intent();
				i.setClassName( AlignerSettings.class.getPackage().getName(), AlignerSettings.class.getName() );
				i.putExtra( "accountID", AlignerSettings.this.myAccount.getID() );
				i.putExtra( "alignerCurrent", nextID );
				AlignerSettings.this.startActivityForResult( i, App.MAIN_MENU_CODE );
			} else {
				// go back since there are no more aligners for this account.
				AlignerSettings.this.setResult( App.MAIN_MENU_RESULT );
				AlignerSettings.this.finish();
				
			}
		}
	};

	/**
	 * Opens the picker on the stored start date, or on today when none is set.
	 */
	public final View.OnClickListener dateListener = new View.OnClickListener() {
		public void onClick( final View v ) {
			Calendar cal = Calendar.getInstance();
			AlignerDB adb = new AlignerDB( getApplicationContext() );
			adb.open();
			AlignerItem currentAligner = adb.selectAlignerWithID( AlignerSettings.this.getIntent().getIntExtra( "alignerCurrent", 0 ) );
			adb.close();
			
			if( currentAligner.startDate > 0 ) {
				cal.setTimeInMillis( (long) currentAligner.startDate * 1000 );
			}
			
			final DatePickerDialog dpicker = new DatePickerDialog( AlignerSettings.this, dateChangeListener, cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ) );
			dpicker.show();
		}
	};
	
	public final DatePickerDialog.OnDateSetListener dateChangeListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet( final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth ) {
			AlignerDB adb = new AlignerDB( getApplicationContext() );
			adb.open();
			AlignerItem currentAligner = adb.selectAlignerWithID( AlignerSettings.this.getIntent().getIntExtra( "alignerCurrent", 0 ) );
			
			// Only the date is replaced; updateNextChangeDate puts the change day at midnight.
			Calendar cal = Calendar.getInstance();
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, monthOfYear );
			cal.set( Calendar.DAY_OF_MONTH, dayOfMonth );
			
			// startDate keeps seconds to match how it is read back elsewhere with a multiply by
			// 1000.
			currentAligner.startDate = (int) ( cal.getTimeInMillis() / 1000.0 );
			if( currentAligner.changeInterval > 0 && currentAligner.startDate > 0 && currentAligner.currentAligner > 0 ) {
				AlignerSettings.updateNextChangeDate( currentAligner );
			}
			adb.saveAlignerSettings( currentAligner );
			adb.close();
			
			Button btn = (Button) AlignerSettings.this.findViewById( R.id.btnStart );
			// The button shows the picked date from cal, not a value reloaded from the database.
			btn.setText( Util.formatDate( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ), cal.get( Calendar.DAY_OF_WEEK ) ) );
		}
	};

	/**
	 * Maps a spinner choice to the value selectValue expects. Position 0 is each spinner's prompt
	 * and clears the field with "-1".
	 */
	public final AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener()  {
        public void onItemSelected( AdapterView<?> adapter, View v, int position, long id ) {
        	// The item view's parent is the spinner, and its tag says which field this is.
        	Spinner parent = (Spinner) v.getParent();
        	int listID = Integer.parseInt( parent.getTag().toString() );
        	Log.d( LOG_TAG, "position: " + position + ", id: " + id );
        	if( parent != null && position > 0 ) {
            	String value = adapter.getItemAtPosition( position ).toString();
            	Log.d( LOG_TAG, "value: " + value + ", listID: " + listID );
      			if( listID == LIST_ALERT ) {
      				// Alert labels are text, so the position itself, 1 to 3, is stored as
      				// alertTime.
      				value = String.valueOf( position );
      			} else if( listID == LIST_INTERVAL ) {
                	String[] intervals = AlignerSettings.this.getContent( R.string.KEY_ALIGNER_INTERVAL, R.string.ALIGNER_INTERVAL ).split( "," );
                	// Position minus one skips the prompt; for a list of 7,14, position 2 gives
                	// "14".
                	value = intervals[ position - 1 ];
            	}

            	AlignerSettings.this.selectValue( value, listID );
            } else if( parent == null || position <= 0 ){
            	AlignerSettings.this.selectValue( "-1", listID );
            }
        }

        // Nothing is saved when the selection disappears; only onItemSelected writes values.
        public void onNothingSelected( AdapterView<?> adapter ) {

        }
    };

	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick( final View v ) {


		}
	};

}
