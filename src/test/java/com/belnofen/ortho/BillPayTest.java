/*
 * Runs the bill payment screens from the main menu tile to the result page. The registered
 * PracticeServer records each payment and declines it unless setApprove(true) is called. The
 * helpers type into fields, press each screen's button and fetch the next screen with Host.next,
 * so a test can stop at the card screen or go all the way through.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belnofen.ortho.stubs.PracticeServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Pay a bill from the main menu through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillPayTest {

	private PracticeServer server;

	@Before
	public void setUp() throws Exception {
		// Every test starts from a registered account, whose name supplies the payment's first and
		// last name.
		server = Host.registered();
	}

	/** Opens the main menu, picks its payment tile, continues past the splash and enters the amount. */
	private CreditCard toCard(String amount) throws Exception {
		MobileDentist menu = Host.menu();
		Host.tile(menu, "payment").performClick();
		BillPaySplash splash = Host.next(menu);
		splash.findViewById(R.id.btnLeft).performClick();
		HowMuch howMuch = Host.next(splash);
		Host.type(howMuch, R.id.inp_how_Much, amount);
		howMuch.findViewById(R.id.btn_How_Much).performClick();
		return Host.next(howMuch);
	}

	/** Walks the whole payment path on good input and returns the page BillPayComplete shows. */
	private String pay() throws Exception {
		// Every value here passes the screens' checks, so each button press starts the next
		// screen.
		CreditCard card = toCard("25.50");
		Host.type(card, R.id.inp_Credit_Card_Number, "4111111111111111");
		Host.type(card, R.id.inp_Exp_Date_Month, "12");
		Host.type(card, R.id.inp_Exp_Date_Year, "30");
		Host.type(card, R.id.inp_Security_Code, "123");
		card.findViewById(R.id.btn_CC_Save).performClick();
		Billing billing = Host.next(card);
		Host.type(billing, R.id.inp_Address, "1 Main St");
		Host.type(billing, R.id.inp_Zip_Code, "12345");
		Host.type(billing, R.id.inp_email, "ann@example.com");
		Host.type(billing, R.id.inp_Contact_Phone_Number, "555-0100");
		Host.type(billing, R.id.inp_Payment_Notes, "June visit");
		billing.findViewById(R.id.btn_Billing_Next).performClick();
		Review review = Host.next(billing);
		// Review's log lines must not contain the expiry "12/30", which is built from the month
		// and year, or the e-mail address.
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(Review.LOG_TAG)) {
			assertFalse(line.msg, line.msg.contains("12/30") || line.msg.contains("ann@example.com"));
		}
		review.findViewById(R.id.btnLeft).performClick();
		// The payment ends before the wait screen's bind connects; the screen still moves on.
		BillPaymentProcessing processing = Host.nextServedFirst(review);
		// One started service runs, and it sends the payment to the server.
		assertEquals(1, Host.runStartedServices());
		BillPayComplete complete = Host.next(processing);
		WebView page = (WebView) complete.findViewById(R.id.billPayComplete);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void paymentIsSentAndDeclinedByDefault() throws Exception {
		assertTrue(pay().contains("There was a problem processing your payment"));
		// The first payment the server received holds every typed value.
		JSONObject sent = server.payments().get(0);
		assertEquals("25.50", sent.getString("Amount"));
		assertEquals("4111111111111111", sent.getString("CardNumber"));
		// Month "12" and year "30" are sent joined as "12/30".
		assertEquals("12/30", sent.getString("ExpDate"));
		assertEquals("123", sent.getString("CardCode"));
		// Neither name was typed. Both come from the registered account's name, split in two.
		assertEquals("Ann", sent.getString("FirstName"));
		assertEquals("Lee", sent.getString("LastName"));
		assertEquals("1 Main St", sent.getString("Address"));
		assertEquals("12345", sent.getString("Zip"));
		assertEquals("ann@example.com", sent.getString("Email"));
		assertEquals("555-0100", sent.getString("Phone"));
		assertEquals("June visit", sent.getString("Comments"));
	}

	@Test
	public void approvedPaymentShowsSuccess() throws Exception {
		// Switches the server to approving, so the same path ends on the success page.
		PracticeServer.setApprove(true);
		assertTrue(pay().contains("Payment Successful"));
	}

	@Test
	public void cardNumberFailingTheCheckIsRefused() throws Exception {
		CreditCard card = toCard("25.50");
		// Differs from the number used in pay() only in its last digit, and that is enough for it
		// to be refused.
		Host.type(card, R.id.inp_Credit_Card_Number, "4111111111111112");
		Host.type(card, R.id.inp_Exp_Date_Month, "12");
		Host.type(card, R.id.inp_Exp_Date_Year, "30");
		Host.type(card, R.id.inp_Security_Code, "123");
		card.findViewById(R.id.btn_CC_Save).performClick();
		assertEquals("Please enter a valid credit card number.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal starts no screen.
		assertNull(shadowOf(card).getNextStartedActivity());
		// Closed with Back, the next alert shows its own message.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Lets the dialog's cancel finish before the next save opens a new alert.
		shadowOf(Looper.getMainLooper()).idle();
		Host.type(card, R.id.inp_Credit_Card_Number, "4111111111111111");
		// A valid number with an empty security code fails the next check.
		Host.type(card, R.id.inp_Security_Code, "");
		card.findViewById(R.id.btn_CC_Save).performClick();
		assertEquals("Please enter a valid security code.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void reviewWithoutACardNumberStillOpens() throws Exception {
		// Opened directly with only an account id, so no card number reaches Review.
		Review review = Robolectric.buildActivity(Review.class, new Intent().putExtra("accountID", 1)).setup().get();
		WebView page = (WebView) review.findViewById(R.id.billPayReview);
		// The card number line shows empty instead of failing.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<b>Card Number:</b> <br>"));
	}
}
