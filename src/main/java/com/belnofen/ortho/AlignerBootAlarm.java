/*
 * On any broadcast it receives, re-arms the timer of every stored aligner that passes
 * AlignerSettings' validity check, cancelling each timer before setting it again.
 */
package com.belnofen.ortho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.items.AlignerItem;

import java.util.ArrayList;

public class AlignerBootAlarm extends BroadcastReceiver {
	public final String LOG_TAG = AlignerBootAlarm.class.getSimpleName();
	
	public void onReceive(Context context, Intent intent) {
		AlignerDB adb = new AlignerDB(context);
		adb.open();
		ArrayList<AlignerItem> items = adb.selectAllAligners();
		for (int i=0; i < items.size(); i++) {
			// An empty string from alignerIsValid means the aligner passed; any other text skips
			// it.
			if (AlignerSettings.alignerIsValid(items.get(i)).equals("")) {
				AlignerSettings.cancelAlignerTimer(context, items.get(i));
				AlignerSettings.setAlignerTimer(context, items.get(i));
			}
		}
		adb.close();
	}
}
