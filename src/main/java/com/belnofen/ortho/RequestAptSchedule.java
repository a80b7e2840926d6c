/*
 * Collects preferred appointment days and times. onCreate reads a comma-separated day list from
 * the WEEK content and keeps one int[5] per day in schedule. Slot 0 is 1 when the day is picked;
 * slots 1 to 4 stand for Anytime, Morning, Afternoon and Evening, and the chosen one is set to 1.
 * Row clicks and radio changes, keyed by view tags, update those arrays. The Continue button turns
 * them into one text line per picked day and passes it, with the account ID, to
 * RequestAptTreatment.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnofen.ortho.adapters.ScheduleItemAdapter;
import com.belnofen.ortho.intents.MainActivity;

import java.util.ArrayList;

public class RequestAptSchedule extends MainActivity {

    public final static String LOG_TAG = RequestAptSchedule.class.getSimpleName();
    /**
     * Indexed in the same order as the split WEEK list; the listeners' tags and the save and
     * restore keys rely on that order.
     */
    public ArrayList<int[]> schedule = new ArrayList<int[]>();

    public final View.OnClickListener continueListener = new View.OnClickListener() {

        public void onClick(View v) {
            String txtNoNet = getContent(getResources().getString(R.string.KEY_ERROR_NETWORK), getResources().getString(R.string.ERROR_NETWORK));
            // The schedule text is built only when isConnected is true; otherwise the network
            // error content is shown and nothing is started.
            if(isConnected()) {
                String week = getContent(getResources().getString(R.string.KEY_WEEK), getResources().getString(R.string.WEEK));
                String[] weeksplit = week.split(",");
                StringBuilder sbuilder = new StringBuilder();
                String dayName;
                int day;
                int count = 0;
                for(int i = 0; i < schedule.size(); i++) {
                    day = schedule.get(i)[0];
                    Log.d(LOG_TAG, "day: " + day);
                    // Worked example: with "mon" first and schedule.get(0) = {1,0,1,0,0}, this
                    // appends "Monday: Morning \n", while an unpicked day adds nothing.
                    if(day > 0) {
                        // The name comes from the WEEK list at the same index, so it must be one
                        // of FullDay's abbreviations, or the line starts with just ": ".
                        dayName = weeksplit[i];
                        dayName = FullDay(dayName);
                        sbuilder.append(dayName + ": ");
                        count = 1;
                        // Every slot above zero is printed, but radioListener keeps only one set,
                        // so normally a single time follows each day.
                        while(count < schedule.get(i).length) {
                            Log.d(LOG_TAG, "time: " + schedule.get(i)[count]);
                            if(schedule.get(i)[count] > 0) {
                                sbuilder.append(getTime(count) + " ");
                                Log.d(LOG_TAG, "GET TIME CALLED");
                            }
                            count++;
                        }
                        sbuilder.append("\n");
                    }
                }
                Log.d(LOG_TAG, "TIMEZ1: " + schedule.get(0)[1]);
                Log.d(LOG_TAG, "TIMEZ2: " + schedule.get(0)[2]);
                Log.d(LOG_TAG, "TIMEZ3: " + schedule.get(0)[3]);

                Intent i = new Intent();
                Log.d(LOG_TAG, sbuilder.toString());
                String ns = getApplicationContext().getPackageName();
                i.setClassName(ns, RequestAptTreatment.class.getName());
                i.putExtra("requestAptSchedule", sbuilder.toString());
                i.putExtra("accountID", myAccount.getID());
                startActivityForResult(i, App.MAIN_MENU_CODE);
            }
            else
                showAlert(txtNoNet);
        }
    };

    public final View.OnClickListener dayOfWeekListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The row's tag holds the day index as text; a tag that does not parse as an integer
            // throws NumberFormatException.
            int index = Integer.valueOf(v.getTag().toString());
            TextView tv = (TextView) v.findViewById(R.id.dayOfWeek);
            CheckBox chk = (CheckBox) v.findViewById(R.id.chk);
            RadioGroup rg = (RadioGroup) v.findViewById(R.id.timeOfDay);
            ListView lv = (ListView) findViewById(R.id.scheduleList);
            // The checkbox is toggled here rather than by its own click, and the time group is
            // shown only for a picked day, kept in step with slot 0.
            if (chk.isChecked()) {
                chk.setChecked(false);
                rg.setVisibility(View.GONE);
                schedule.get(index)[0] = 0;
            }
            else {
                chk.setChecked(true);
                rg.setVisibility(View.VISIBLE);
                schedule.get(index)[0] = 1;
            }
        }

    };

    public final RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The group's tag is the day index, and each button's tag is its slot from 1 to 4,
            // matching getTime.
            int index = Integer.valueOf(group.getTag().toString());
            RadioButton btn = (RadioButton) group.findViewById(checkedId);
            Log.d(LOG_TAG, "CHECKEDID: " + checkedId);
            // A checkedId that finds no button, such as -1 after the group is cleared, leaves the
            // day's slots unchanged.
            if(btn !=null) {
                int childIndex = Integer.valueOf(btn.getTag().toString());
                Log.d(LOG_TAG, "BUTTON INDEX: " + index);
                // Clears slots 1 onward before setting the chosen one, so each day keeps exactly
                // one time; choosing Afternoon turns {1,1,0,0,0} into {1,0,0,1,0}.
                for(int i = 1; i < schedule.get(index).length; i++)
                    schedule.get(index)[i] = 0;
                schedule.get(index)[childIndex] = 1;
                Log.d(LOG_TAG, "CHILDINDEX " + childIndex);
            }
            else
                Log.d(LOG_TAG, "ANYTIME BUTTON IS NULL INDEX");
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
        String week = getContent(getResources().getString(R.string.KEY_WEEK), getResources().getString(R.string.WEEK));
        String[] weeksplit = week.split(",");
        for(int i = 0; i < schedule.size(); i++) {
            // Each day's array is stored under its abbreviation from WEEK, so two equal
            // abbreviations would share one key.
            savedInstanceState.putIntArray(weeksplit[i], schedule.get(i));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        int accountID = savedState.getInt("accountID");
        refreshAccount(accountID);
        String week = getContent(getResources().getString(R.string.KEY_WEEK), getResources().getString(R.string.WEEK));
        String[] weeksplit = week.split(",");
        // Loops over the current size, so it relies on onCreate, which runs first, having already
        // filled schedule with one array per day.
        for(int i = 0; i < schedule.size(); i++) {
            schedule.set(i,savedState.getIntArray(weeksplit[i]));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either finishing code closes this screen and is passed on to its caller.
        if (resultCode == App.FINISH_REQUEST_APT) {
            setResult(App.FINISH_REQUEST_APT);
            finish();
        } else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.request_apt_schedule_screen);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int accountID = intent.getIntExtra("accountID", 0);
        refreshAccount(accountID);
        String week = getContent(getResources().getString(R.string.KEY_WEEK), getResources().getString(R.string.WEEK));
        Log.d(LOG_TAG, "WEEKS " + week);
        String[] weeksplit = week.split(",");
        for(int i = 0; i < weeksplit.length; i++) {
            // Java zero-fills new arrays, so each day starts as {0,0,0,0,0} before the loop below
            // marks Anytime.
            schedule.add(i, new int[5]);
        }
        for(int y = 0; y < schedule.size(); y++) {
            for(int z = 0; z < 4; z++) {
                schedule.get(y)[z] = 0;
            }
            // Each day starts unpicked with Anytime selected, {0,1,0,0,0}, so a day picked without
            // touching the radios reads as Anytime.
            schedule.get(y)[1] = 1;
        }
        Log.d(LOG_TAG, "First Schedule: Num of items in first of first: " + schedule.get(0).length + " " + schedule.get(0)[0] + " " + schedule.get(0)[1] + " " + schedule.get(0)[2] + " " + schedule.get(0)[3] + " " + schedule.get(0)[4]);

        ListView lv = (ListView) findViewById(R.id.scheduleList);
        lv.addHeaderView(getLayoutView(R.layout.request_schedule_header), null, false);
        // The header row is added as not selectable, before the adapter is set.
        lv.setAdapter(new ScheduleItemAdapter(this, weeksplit));
        Button requestContinue = (Button) findViewById(R.id.requestContinue);
        requestContinue.setOnClickListener(continueListener);
        // FINISH_REQUEST_APT is the result returned if the user leaves with Back.
        setResult(App.FINISH_REQUEST_APT);
    }

    // Maps a three-letter day abbreviation to the full day name; unknown input gives ""
    public static String FullDay(String day) {
        String dayname="";
        if       (day.equals("mon")) dayname = "Monday";
            else if (day.equals("tue")) dayname = "Tuesday";
            else if (day.equals("wed")) dayname = "Wednesday";
            else if (day.equals("thu")) dayname = "Thursday";
            else if (day.equals("fri")) dayname = "Friday";
            else if (day.equals("sat")) dayname = "Saturday";
            else if (day.equals("sun")) dayname = "Sunday";
        return dayname;
    }

    /**
     * Turns a schedule slot number into its label for the text built in continueListener; any
     * other value falls back to Anytime.
     */
    public String getTime(int value) {
        String time;
        switch(value) {
            case 1:
                time = "Anytime";
                break;
            case 2:
                time = "Morning";
                break;
            case 3:
                time = "Afternoon";
                break;
            case 4:
                time = "Evening";
                break;
            default:
                time = "Anytime";
        }
        Log.d(LOG_TAG, "Value1: " + value);
        Log.d(LOG_TAG, "Time1: " + time);
        return time;
    }

}
