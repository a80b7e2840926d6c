/*
 * Shows the splash layout for 1.5 seconds, then closes and opens Setup when the stored account has
 * not accepted the agreement, or the MobileDentist screen when it has. onCreate starts a thread
 * that schedules a one-shot Timer task, and that task posts splashFinish to a Handler made with
 * the activity, so the database read and activity start run on the main thread.
 */
package com.belnofen.ortho;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.items.AccountItem;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity
{
	public static final String LOG_TAG = SplashScreen.class.getSimpleName();
	@Override
    public void onStart()
    {
    	super.onStart();
    }


	@Override
	public void onResume() 
	{
	    super.onResume();
	}
	@Override
    public void onStop()
    {
    	super.onStop();
    }
	@Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
	

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
		super.onSaveInstanceState(savedInstanceState);
   }

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
		super.onRestoreInstanceState(savedInstanceState);

    }
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
    // Closes the splash and opens setup or the main screen depending on the agreement
    private final Runnable splashFinish = new Runnable() 
    {
        @Override
        public void run()
        {
            // The user left the splash before the delay ran out.
            if (isFinishing()) return;
            SplashScreen.this.finish();
            AccountDB acdb = new AccountDB(getApplicationContext());
			acdb.open();
		
			// The account from the no-argument getAccount call decides the target: its agreement
			// flag picks Setup or MobileDentist.
			AccountItem ai = acdb.getAccount();
			acdb.close();
			if ( !ai.getAgreement() )
			{
				String pn = getApplicationContext().getPackageName();
				
				Intent intent = new Intent();
			 	intent.setClassName(pn, pn + ".Setup");
			 	startActivity(intent);
				

			}
			else 
			{
				
				String pn = getApplicationContext().getPackageName();
				
				Intent intent = new Intent();
			 	intent.setClassName(pn, pn + ".MobileDentist");
			 	startActivity(intent);
			 	
				
			}
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view);
        Thread t = new Thread()
        {
            @Override
            public void run() {
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(splashFinish);                    
                        // Cancelling the timer after its single run ends the timer's background
                        // thread.
                        t.cancel();
                    }
                }, 1500);
                }
        };

        t.start();
    }
}
