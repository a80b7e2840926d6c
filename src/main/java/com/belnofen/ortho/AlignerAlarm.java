/*
 * Shows the aligner change notification when an alarm broadcast arrives. The intent's data string
 * carries an aligner ID and a reminder number separated by "-". Both must be positive and the
 * aligner must exist in AlignerDB. The text depends on the arch and the reminder number, or
 * announces completion once the current aligner is the last. Tapping the notification opens
 * MobileDentist with the same data and the target screen name.
 */
package com.belnofen.ortho;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.items.AlignerItem;

import java.util.Calendar;

public class AlignerAlarm extends BroadcastReceiver {
	public final String LOG_TAG = AlignerAlarm.class.getSimpleName();
	
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String dataString = intent.getDataString();
		
		if (dataString != null && !dataString.equals("")) {
			// E.g. "12-2" gives aligner 12 and alert 2, the second reminder.
			String[] dataParts = dataString.split("-");
			int alignerID = Integer.valueOf(dataParts[0]);
			int alert = Integer.valueOf(dataParts[1]);
			
			if (alignerID > 0 && alert > 0) {
				AlignerDB adb = new AlignerDB(context);
				adb.open();
				AlignerItem item = adb.selectAlignerWithID(alignerID);
				adb.close();
				
				if (item != null) {
					Calendar cal = Calendar.getInstance();
					// nextChange is in seconds; multiplying by 1000L gives milliseconds in long
					// arithmetic, so large values do not overflow int.
					cal.setTimeInMillis(item.nextChange * 1000L);
					
					Util.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 
							cal.get(Calendar.DAY_OF_WEEK));
					
					// Any arch value other than ALIGNER_LOWER is shown as the upper arch.
					String archText = "upper arch";
					if (item.arch == AlignerItem.ALIGNER_LOWER) {
						archText = "lower arch";
					}
					
					String display = "It is time to change your " + archText + " aligner. Would you like to do that now?";
					// Alert 1, or any value above 3, keeps the first-reminder text.
					if (alert == 2)
						display = "Second reminder to change your " + archText + " aligner. Would you like to do that now?";
					else if (alert == 3)
						display = "Third reminder to change your " + archText + " aligner. Would you like to do that now?";
					
					String notifTitle = "Change Aligner";
					String intentName = "AlignerChange";
					
					Log.d(LOG_TAG, "current: " + item.currentAligner + ", total: " + item.totalAligners);
					// Finished once no aligner follows the current one: current 20 of total 20
					// gives 21 > 20.
					if ((item.currentAligner + 1) > item.totalAligners) {
						notifTitle = "Aligner Timer Finished";
						display = "You have finished all of your aligners!";
						intentName = "AlignerFinish";
					}
					
					Notification n = new Notification();
		    	    
		    	    RemoteViews nView = new RemoteViews(AlignerAlarm.class.getPackage().getName(), R.layout.aligner_notify_view);
		    	    
		    	    nView.setImageViewResource(R.id.notifyIcon, R.drawable.timer);
		    	    nView.setTextViewText(R.id.notifyTitle, notifTitle);
		    	    nView.setTextViewText(R.id.notifyText, display);
		    	    
	    	        n.contentView = nView;
	    	        
	    	    	final Intent nIntent = new Intent();
				    
					nIntent.setClassName(MobileDentist.class.getPackage().getName(), MobileDentist.class.getName());
					nIntent.setData(Uri.parse(intent.getData().toString()));
					nIntent.putExtra("toIntent", intentName);
							
					// The data URI is part of the intent's identity, so alarms for different
					// aligners get separate pending intents even with request code 0.
					n.contentIntent = PendingIntent.getActivity(context, 0, nIntent, 0);
			    	n.defaults |= Notification.DEFAULT_LIGHTS;
			    	n.defaults |= Notification.DEFAULT_SOUND;
			    	n.flags |= Notification.FLAG_AUTO_CANCEL;
			    	n.when = System.currentTimeMillis();
			    	n.icon = R.drawable.timer;
			    	
			    	n.tickerText = notifTitle;
					
					// Every alarm posts under the same App.NOTIFY_ID, so a newer notification
					// replaces an earlier one still showing.
					nm.notify(App.NOTIFY_ID, n);
				}
			}
		}
	}
}
