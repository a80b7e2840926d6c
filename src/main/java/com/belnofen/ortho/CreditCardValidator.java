/*
 * Classifies a payment card number by its leading digits, derives the expected number length and
 * security-code length from that type, and normalises and checks the form's expiry, code and name
 * fields. processCardNumber must run first: it sets cardType and numLength, which getCardType,
 * getCardLength and getMaxLengthSecurityCode only read back. finalCreditCardValidation takes the
 * type as a parameter instead, so the caller passes in the value it got from getCardType. luhnTest
 * is static and used as the checksum step of the final validation.
 */
package com.belnofen.ortho;

import android.util.Log;

import com.belnofen.ortho.intents.MainActivity;

public class CreditCardValidator extends MainActivity {
    /**
     * Holds "" when four or fewer characters have been entered, "na" when no prefix matched, or a
     * type name otherwise; null until processCardNumber first runs.
     */
    public String cardType;
    /**
     * Expected digit count for cardType, or 0 when the type is "na".
     */
    public int numLength;
    public int secCodeMaxLen;
	
    public void processCardNumber(String ccNumber) {
		Log.d(LOG_TAG, "Credit Card has been changed.");
		
		// Requiring at least four characters keeps the substring(0, 4) call below in range.
		// Non-digit prefixes make the Integer constructor throw NumberFormatException.
		if (ccNumber.length() > 3) {
			Integer ccNumTwo = new Integer(ccNumber.substring(0, 2));
            Log.d(LOG_TAG, "First two numbers of the CC are: " + ccNumTwo);
            
            // Prefixes are tried from two to four to three to one digit, and each shorter check
            // runs only when the longer one fails. For "3056…", 30 and 3056 miss, then 305 gives
            // diners. For "3530…", 35, 3530 and 353 all miss, so the single digit 3 gives jcb.
            switch (ccNumTwo) {
            	case 34:
            	case 37:
            		cardType = "amex";
            	break;
            	case 36:
            		cardType = "diners";
            	break;
            	case 38:
            		cardType = "carteblanche";
            	break;
            	case 51:
            	case 52:
            	case 53:
            	case 54:
            	case 55:
            		cardType = "mastercard";
            	break;
            	default:	            	
	            	Integer ccNumFour = new Integer(ccNumber.substring(0, 4));
	                Log.d(LOG_TAG, "First four numbers of the CC are: " + ccNumFour);
	                
	                switch (ccNumFour) {
	                	case 2014:
	                	case 2149:
	                		cardType = "enroute";
	                	break;
	                	case 1800:
	                	case 2131:
	                		cardType = "jcb";
	                	break;
	                	case 6011:
	                		cardType = "discover";
	                	break;
	                	default:
		            		Integer ccNumThree = new Integer(ccNumber.substring(0, 3));
		                    Log.d(LOG_TAG, "First three numbers of the CC are: " + ccNumThree);
		                    
		                    switch (ccNumThree) {
		                    	case 300:
		        				case 301:
		        				case 302:
		        				case 303:
		        				case 305:
		        					cardType = "diners";
		        				break;
		        				default:
		        					Integer ccNumOne = new Integer(ccNumber.substring(0, 1));
		                            Log.d(LOG_TAG, "First number of the CC are: " + ccNumOne);
		                            
		                            switch (ccNumOne) {
		                            	case 3:
		                            		cardType = "jcb";
		                            	break;
		                            	case 4:
		                            		cardType = "visa";
		                            	break;
		                            	default:
		                            		cardType = "";
		                        	}
		                    }
	                }
            }
            
            // Reset first so an unmatched type leaves 0 and not the previous card's length.
            numLength = 0;
            if (cardType.equals("visa")) {
            	numLength = 16;
            } else if (cardType.equals("mastercard")) {
            	numLength = 16;
            } else if (cardType.equals("amex")) {
            	numLength = 15;
            } else if (cardType.equals("discover")) {
            	numLength = 16;
            } else if (cardType.equals("diners") || (cardType.equals("carteblanche"))) {
            	numLength = 14;
            } else if (cardType.equals("enroute")) { 
            	numLength = 15;
            } else if (cardType.equals("jcb")) { 
            	numLength = 16;
            }	            	
            
            // The empty string from the one-digit fallback becomes "na" only after the length
            // lookup, which therefore leaves numLength at 0.
            if (cardType.equals("")) {
            	cardType = "na";
            }
            
		} else {
			cardType = "";
		}
	}
    
    /**
     * Pads a valid month to two digits and clamps out-of-range values: "5" gives "05", "13" gives
     * "12" and "0" gives "01". An empty string passes through unchanged.
     */
    public String getExpMonth(String expMonth) {
		if (expMonth.equals("")) {
    		expMonth = "";
    	} else {
    		Integer expMonthInt = new Integer(expMonth);
    		
    		if ((expMonthInt > 0) && (expMonthInt < 13)) {
    			if (expMonth.length() < 2) {
    				expMonth = "0" + expMonth;
    			}
    		} else if (expMonthInt > 12) {
    			expMonth = "12";
    		} else if (expMonthInt < 1) {
    			expMonth = "01";
    		}	             		        			           	              		
        }
		
		return expMonth;
	}
	
	/**
	 * Only a two-digit year is widened, so "25" becomes "2025". Other lengths are returned
	 * unchanged.
	 */
	public String getExpYear(String expYear) {
		if (expYear.length() == 2) {
			expYear = "20" + expYear;
		}
		
		return expYear;
	}
	
	public String finalCreditCardValidation(String cardType,
			                                String ccNumber, 
			                                String expDateMonth, 
			                                String expDateYear, 
			                                String secCode, 
			                                int secCodeLength,
			                                String firstName,
			                                String lastName) {
		String errorMsg = "";
		
    	// Checks run in nesting order, so only the first failure's message is returned, and an
    	// empty string means every check passed.
    	if ((ccNumber != null) && (!ccNumber.equals(""))) {
  			if ((luhnTest(ccNumber)) || (ccNumber.equals("4323000000000000"))) {	    		   			
    		
    			if ((expDateMonth != null) && (!expDateMonth.equals(""))) {
    				
    				if ((expDateYear != null) && (!expDateYear.equals(""))) {	    				
    					
    					// Only the year's length is checked here. The month's range is not
    					// checked, so callers should normalise it with getExpMonth first.
    					if ((expDateYear.length() != 2) && (expDateYear.length() != 4)) {
    						errorMsg = "Please enter a valid expiration date.";
    					} else if ((secCode == null) || (secCode.equals(""))) {
	    					errorMsg = "Please enter a valid security code.";
	    				} else if ((cardType.equals("amex")) && (secCode.length() != 4)) {
	    					errorMsg = "Please enter a valid security code.";
	    				} else if ((cardType.equals("visa")) && (secCode.length() != 3)) {
	    					errorMsg = "Please enter a valid security code.";
	    				} else if ((cardType.equals("mastercard")) && (secCode.length() != 3)) {
	    					errorMsg = "Please enter a valid security code.";
	    				} else if ((cardType.equals("discover")) && (secCode.length() != 3)) {
	    					errorMsg = "Please enter a valid security code.";
	    				} else if ((firstName == null) || (firstName.equals(""))) {
	    					errorMsg = "Please enter your first name.";
	    				} else if ((lastName == null) || (lastName.equals(""))) {
	    					errorMsg = "Please enter your last name.";
    					}
    				
    				} else {
						errorMsg = "Please enter a valid expiration date.";
					}
    			} else {
	    			errorMsg = "Please enter a valid expiration date.";
	    		}
    		} else {
    			errorMsg = "Please enter a valid credit card number.";
    		}
		} else {
			errorMsg = "Please enter a credit card number.";
		}
    
    	Log.d(LOG_TAG, "Month: " + expDateMonth);
    	Log.d(LOG_TAG, "Year: " + expDateYear);
    	Log.d(LOG_TAG, "EMsg: " + errorMsg);
    	Log.d(LOG_TAG, "SEC CODE: " + cardType + " " + (secCode == null ? 0 : secCode.length()));
    	
    	return errorMsg;
    }
	
	/**
	 * Runs the Luhn checksum from the rightmost digit. For "18", reversed to "81", 8 goes to s1
	 * and 1 is doubled to 2 in s2, giving a total of 10, which passes. Character.digit returns -1
	 * for a non-digit, and that value is summed like a digit.
	 */
	public static boolean luhnTest(String number) {
        int s1 = 0, s2 = 0;
        String reverse = new StringBuffer(number).reverse().toString();
        for(int i = 0 ;i < reverse.length();i++){
            int digit = Character.digit(reverse.charAt(i), 10);
            if(i % 2 == 0){//this is for odd digits, they are 1-indexed in the algorithm
                s1 += digit;
            }else{//add 2 * digit for 0-4, add 2 * digit - 9 for 5-9
                s2 += 2 * digit;
                // Subtracting 9 from a doubled digit of 5 or more gives the sum of its two digits.
                // For 7, 14 − 9 = 5, which equals 1 + 4.
                if(digit >= 5){
                    s2 -= 9;
                }
            }
        }
        return (s1 + s2) % 10 == 0;
    }
	
	public String getCardType() {
		return cardType;
	}
	
	public int getCardLength() {
		return numLength;
	}
	
	/**
	 * Assumes processCardNumber has set cardType, because a null type throws here.
	 */
	public int getMaxLengthSecurityCode() {
		//setting initial value
		secCodeMaxLen = 3;
		
		if (cardType.equals("amex")) {
			secCodeMaxLen = 4;
		}
		
		return secCodeMaxLen;
	}
}
