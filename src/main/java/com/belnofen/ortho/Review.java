/*
 * Shows a read-only HTML summary of a pending card payment and lets the user go on to
 * BillPaymentProcessing. The payee block comes from the stored client record. The payer, amount
 * and notes come from the stored billing record. Card number and expiry come from intent extras,
 * and the number is masked to its last four characters. Two buttons take their titles and contents
 * from extras, and a content mentioning "tel" is checked against the device's phone support.
 * Tapping Next resets the "finished" and "processing" settings and forwards the card extras and
 * account ID. A main-menu result from that screen closes this one as well.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnofen.ortho.data.BillingDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.BillingItem;
import com.belnofen.ortho.items.ClientItem;

import java.text.DecimalFormat;

public class Review extends MainActivity {
	public static final String LOG_TAG = Review.class.getSimpleName();

	@Override
	public void onSaveInstanceState(Bundle savedState) {
	    super.onSaveInstanceState(savedState);
	    savedState.putInt("accountID", myAccount.getID());
	}

	@Override
	public void onRestoreInstanceState(Bundle inState){
        super.onRestoreInstanceState(inState);
        int accountID = inState.getInt("accountID");
	    refreshAccount(accountID);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "request code: " + requestCode);
			if(requestCode == App.MAIN_MENU_CODE){
				if(resultCode == App.MAIN_MENU_RESULT){
		            setResult(App.MAIN_MENU_RESULT);
					Log.d(LOG_TAG, "Review being killed.");
		            finish();
				} 
					
			} 
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.review_screen);
		super.onCreate(savedInstanceState);
        // FINISH_RESULT stays the result unless onActivityResult replaces it with
        // MAIN_MENU_RESULT.
        setResult(App.FINISH_RESULT);
	    int accountID = getIntent().getIntExtra("accountID", 0);
	    refreshAccount(accountID);

	    Button btn;
	    btn = (Button)findViewById(R.id.btnLeft); 
	    btn.setOnClickListener( leftListener );
	    String leftTitle = getIntent().getStringExtra("leftTitle");
	    String leftContent= getIntent().getStringExtra("leftContent");
    	btn.setText("Next");
	    // indexOf matches "tel" anywhere in the text, e.g. "tel:" at the start or inside a longer
	    // word; only then is the phone check made.
	    if(leftContent != null && leftContent.indexOf("tel") > -1 ){
	        TelephonyManager tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		    boolean phone_available = true;
	        // PHONE_TYPE_NONE means the device has no telephony radio, so a call link could not be
	        // dialed.
	        int phone_type = tele.getPhoneType();  
	        if(phone_type == TelephonyManager.PHONE_TYPE_NONE) phone_available = false;
	    	if(!phone_available || leftContent.equals("")){
	    		btn.setVisibility(View.VISIBLE);
	    	}
	    }else if (leftTitle == null) {
	    	btn.setVisibility(View.VISIBLE);
	    }
	    
	    String rightTitle = getIntent().getStringExtra("rightTitle");
	    String rightContent = getIntent().getStringExtra("rightContent");
	    btn = (Button)findViewById(R.id.btnRight); 
	    btn.setOnClickListener( rightListener );
		// The label is the extra as given. The button is hidden when its content mentions "tel"
		// but the device has no phone, or when no title came and the content does not mention
		// "tel".
		btn.setText(rightTitle);
	    Log.d(LOG_TAG, "right title: " + rightTitle + ", right content: " + rightContent);
	    Log.d(LOG_TAG, "fall through: " + (rightContent != null && rightContent.indexOf("tel") > -1 ));
	    if(rightContent != null && rightContent.indexOf("tel") > -1 ){
	        TelephonyManager tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		    boolean phone_available = true;
	        int phone_type = tele.getPhoneType();  
	        if(phone_type == TelephonyManager.PHONE_TYPE_NONE) phone_available = false;
	    	if(!phone_available || rightContent.equals("")){
	    		btn.setVisibility(View.GONE );
	    	}
	    }else if (rightTitle == null) {
	    	btn.setVisibility(View.GONE );
	    }

        WebView web = (WebView)findViewById(R.id.billPayReview);
        String css = "body{font-family:Helvetica;font-size:16px;color:black;background-color:#ffffff;}"
           + ".newsImage{width: 100%;"
           + "text-align: center;}"
           + "img{max-width:300px;}"
           + "h2{color:#1462b5;}";

        ClientDB cdb = new ClientDB(getApplicationContext());
        cdb.open();
        ClientItem citem = cdb.getClient();
        // Payee block: the name in bold, then the street, then "city,state zip" on one line.
        String dentist = "<b>" + citem.getName() + "</b><br>" +
        citem.getAddress() + "<br>" + citem.getCity() + "," + citem.getState() + " " + citem.getZip();
        cdb.close();
        
        // Stays open while the HTML is built and is closed once contentBody is done.
        BillingDB bdb = new BillingDB(getApplicationContext());
        bdb.open();
        BillingItem bi = bdb.getBilling();
        Log.d(LOG_TAG, "Review Comments: " + bi.lastComments);

    	// The card details exist only in the intent extras; leftListener forwards the same three
    	// extras to the next screen.
    	String ccNumFromIntent = getIntent().getStringExtra("creditCardNumber");
    	String ccExpDateFromIntent = getIntent().getStringExtra("expirationDate");
    	String ccSecurityCodeFromIntent = getIntent().getStringExtra("securityCode");
        // Logs only whether the number is present, not the number itself.
        Log.d(LOG_TAG, "ccNumFromIntent " + (ccNumFromIntent == null ? "missing" : "present"));
        
        String comments = bi.lastComments;
        if(comments.equals("")) comments = "<i>No Notes</i>";
        // The amount goes through formatNumber and the card number through maskText keeping 4
        // characters, e.g. "1234567890123456" shows as twelve '*' followed by "3456".
        String contentBody = 
		        "<h2>Payment To</h2>" + 
		        dentist + 
		        "<h2>Payment From</h2>" +
		        "<b>" + bi.firstName + " " + bi.lastName + "</b><br>" +
		        bi.address + 
				"<p></p>" +
		        "<b>Zip Code:</b> " + bi.zip + "<br>" +
		        "<b>Email:</b> " + bi.email + "<br>" + 
		        "<b>Phone:</b> " + bi.phone +
				"<p></p>" +
		        "<h2>Credit Card</h2>" +
		        "<span style='color:#990000'>" +
		        "<b>Amount:</b> " + "$"+formatNumber(bi.lastAmount) + "</span><br>" +
		        "<b>Card Number:</b> " + maskText(ccNumFromIntent,4) + "<br>" +
		        "<b>Expiration Date:</b> " + ccExpDateFromIntent + 
			    "<p></p>" +
		        "<h2>Notes</h2>" + comments;

        
        bdb.close();
        
        String content = "<html><head><title>Dental Anywhere</title><style>" + css + "</style>";
        content += "<body>" + contentBody + "<br><br><br><br><br></body></html>";
        Log.d(LOG_TAG, "content length: " + content.length());

        // With a null MIME type WebView treats the data as text/html; the page is built wholly in
        // memory.
        web.loadDataWithBaseURL("", content, null, "UTF-8", null);

        LinearLayout btnMenu = (LinearLayout)findViewById(R.id.btnMenu);
        // The button bar's visibility is changed only when neither title extra was given.
        if(leftTitle == null && rightTitle == null){
        	btnMenu.setVisibility(View.VISIBLE);
        }

	}
    public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
    };

    public final View.OnClickListener leftListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(LOG_TAG, "LeftListner Clicked");
	    	InfoDB idb = new InfoDB(getApplicationContext());
	    	idb.open();
	    	idb.setSetting("finished", 0);
	    	idb.setSetting("processing", 0);
	    	idb.close();

			Intent intent = new Intent();
			String ns = getApplicationContext().getPackageName();
			// The target is named by a string under the app's package, so the compiler cannot
			// check that the class exists.
			intent.setClassName(ns, ns + "." + "BillPaymentProcessing");
			intent.putExtra("creditCardNumber", getIntent().getStringExtra("creditCardNumber"));
			intent.putExtra("expirationDate", getIntent().getStringExtra("expirationDate"));
			intent.putExtra("securityCode", getIntent().getStringExtra("securityCode"));
			intent.putExtra("accountID", myAccount.getID());
			// Started with MAIN_MENU_CODE so that onActivityResult can pass a main-menu result up.
			startActivityForResult(intent, App.MAIN_MENU_CODE);
		}
    };
	
    public final View.OnClickListener rightListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(LOG_TAG, "RightListner Clicked");
		}
    };
    
    /**
     * Keeps only digits and dots, then formats positive values with grouping and exactly two
     * decimals, e.g. "$1,234.5" becomes "1234.5" and then "1,234.50". A minus sign is stripped, so
     * "-5" comes out as "5.00". Zero gives "0.00", as do null, empty or unparseable input such as
     * "1.2.3", through the catch. Because the pattern has no required integer digit, 0.5 comes out
     * as ".50".
     */
    public String formatNumber(String currencyAmount) {
        String formattedAmount;
        try {
        	formattedAmount = currencyAmount.replaceAll("[^\\.0123456789]","");
        	double curAmount = Double.parseDouble(formattedAmount);
            if(curAmount>0){
            	String pattern = "###,###.00";
            	DecimalFormat myFormatter = new DecimalFormat(pattern);
            	formattedAmount = myFormatter.format(curAmount);
            } else {
                formattedAmount = "0.00";
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Error: Currency Amount is null");
            formattedAmount = "0.00";
        }
        return formattedAmount;
    }
	
	
    // Replaces all but the last "end" characters with '*'; a missing text gives ""
    private String maskText(String txt, int end){
    	String mask = "";
    	Log.d(LOG_TAG, "Txt length " + (txt == null ? 0 : txt.length()));
    	if(txt == null) return mask;
    	// When end exceeds the length, toIndex is negative and nothing is masked, e.g. "12" with
    	// end 4 stays "12".
    	int toIndex = txt.length() - end;
    	for(int i=0;i<txt.length();i++){
    		if(i < toIndex)
    			mask += "*";
    		else
        		mask += txt.charAt(i);
    	}
    	return mask;
    }
}
