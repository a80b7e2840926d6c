/*
 * Renders one row per day name for the RequestAptSchedule activity, to which the context is cast,
 * each with a checkbox and a time-of-day radio group. State comes from the activity's schedule
 * list: for row p, a value above zero in schedule.get(p)[0] marks the day as chosen and shows the
 * radio group, and each later index i above zero selects the radio button whose id is time<i>. The
 * row and its radio group both carry the position as a tag so the activity's shared listeners know
 * which day changed.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.RequestAptSchedule;

public class ScheduleItemAdapter extends ArrayAdapter<String> {
	public static final String LOG_TAG = ScheduleItemAdapter.class.getSimpleName();
	
	Activity context;
	
	public ScheduleItemAdapter(Activity context, String[] dayList) {
		super(context, R.layout.request_schedule_item, dayList);
		this.context = context;
		
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		String packageName = context.getPackageName();
		RequestAptSchedule rapt = (RequestAptSchedule) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.request_schedule_item, null);
		
		row.setOnClickListener(rapt.dayOfWeekListener);
		// dayOfWeekListener reads this tag to find the day that was tapped.
		row.setTag(position);

		ListView list = (ListView) parent;
		
		String dayname = getItem(position);

		TextView txt = (TextView) row.findViewById(R.id.dayOfWeek);
		// The stored entry is a day name; FullDay gives the text that is shown.
		txt.setText(RequestAptSchedule.FullDay(dayname));
		
		CheckBox cb = (CheckBox) row.findViewById(R.id.chk);
		RadioGroup rg = (RadioGroup) row.findViewById(R.id.timeOfDay);
		Log.d(LOG_TAG, "SIA INDEX: " + position);
		rg.setTag(position);
		// Attached before the check calls below, so restoring a saved time slot also goes through
		// radioListener.
		rg.setOnCheckedChangeListener(rapt.radioListener);
		
		// Only slot 0 decides whether the day is on; an off day hides the group but still gets its
		// buttons checked below.
		if(rapt.schedule.get(position)[0] > 0) {
			cb.setChecked(true);
			rg.setVisibility(View.VISIBLE);
		} else {
			cb.setChecked(false);
			rg.setVisibility(View.GONE);
		}
		
		// Select the radio button whose id is "time<i>" for each set slot
		for(int i = 1; i < rapt.schedule.get(position).length; i++) {
			
			// A radio group holds one selection, so with several set slots the last one wins:
			// [1,1,0,1] ends with time3 selected.
			if(rapt.schedule.get(position)[i] > 0) {
				int rid = context.getResources().getIdentifier("time" + i, "id", packageName);
				rg.check(rid);
			}

		}
		
		return row;
	}
}
