/*
 * Builds one list row per aligner, showing which arch it is, the current aligner number, the next
 * change date, how many aligners remain and an estimated finish date. getView reads the
 * AlignerItem fields directly, treats nextChange and startDate as seconds since the epoch, and
 * turns them into dates with the adapter's single Calendar before passing year, month and day to
 * Util.formatDateShort.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.Util;
import com.belnofen.ortho.items.AlignerItem;

import java.util.ArrayList;
import java.util.Calendar;

public class AlignerItemAdapter extends ArrayAdapter<AlignerItem> {
	Activity context;
	/**
	 * Shared by every getView call; its time is set just before each read, so no value carries
	 * over between rows.
	 */
	Calendar cal;

	public AlignerItemAdapter(Activity context, ArrayList<AlignerItem> aligners) {
		super(context, R.layout.aligner_list_item, aligners);
		this.context = context;
		
		cal = Calendar.getInstance();
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		AlignerItem aligner = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		row = inflater.inflate(R.layout.aligner_list_item, null);
		
		TextView titleArch = (TextView) row.findViewById(R.id.titleArch);
		// Any arch value other than ALIGNER_LOWER is labeled as the upper aligner.
		if(aligner.arch == AlignerItem.ALIGNER_LOWER) {
			titleArch.setText("Lower Aligner");
		} else {
			titleArch.setText("Upper Aligner");
		}
		TextView valCurrent = (TextView) row.findViewById(R.id.valueCurrent);
		TextView valNext = (TextView) row.findViewById(R.id.valueNextChange);
		TextView valRemaining = (TextView) row.findViewById(R.id.valueRemaining);
		TextView valFinish = (TextView) row.findViewById(R.id.valueFinishDate);
		
		valCurrent.setText(String.valueOf(aligner.currentAligner));
		
		// Seconds are scaled by a long 1000L so the product is computed in long arithmetic.
		cal.setTimeInMillis(aligner.nextChange * 1000L);
		String tDate = Util.formatDateShort(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		valNext.setText(tDate);
		
		// With 20 aligners in total and aligner 5 current, this shows 15.
		valRemaining.setText(String.valueOf(aligner.totalAligners - aligner.currentAligner));
		
		// A day is 86,400,000 ms, so a 14-day interval gives 1,209,600,000 ms.
		long intInMillis = 86400000L * aligner.changeInterval;
		// Counts the remaining aligners plus the current one: with 20 total, 5 current and a
		// 14-day interval, 16 intervals give 224 days.
		long finishDate = (long) (aligner.totalAligners - aligner.currentAligner + 1) * intInMillis;
		
		// The offset is added to the start date, not to the next change date.
		cal.setTimeInMillis((aligner.startDate * 1000L) + finishDate);
		tDate = Util.formatDateShort(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		valFinish.setText(tDate);
		
		
		return row;
	}
		
}
