/*
 * Shared constants for the screens: string keys for Intent extras and saved instance state, and
 * integer codes passed to startActivityForResult and setResult. Screens match these codes by
 * equality, so each request or result code must differ from any other code it is compared against.
 */
package com.belnofen.ortho;

public class App {

	/**
	 * Key for the account id. Screens put it on each screen they start and also store it in saved
	 * instance state, so the account can be restored after the activity is recreated.
	 */
	public static final String ACCOUNT_ID = "accountID";
	public static final String MENU_ID = "menuID";
	public static final String ORIGINAL_KEY = "originalKey";
	public static final String SELECTED_KEY = "selectedKey";
	public static final String CONTENT_ID = "contentID";
	public static final String TREATMENT_ID = "treatmentID";
	public static final String TREATMENT_NAME = "treatmentName";
	public static final String AGREEMENT_CHECKED = "agreementChecked";
	public static final String LEFT_ACTION = "leftAction";
	public static final String RIGHT_ACTION = "rightAction";
	public static final String LEFT_CONTENT = "leftContent";
	public static final String RIGHT_CONTENT = "rightContent";
	public static final String LEFT_TITLE = "leftTitle";
	public static final String RIGHT_TITLE = "rightTitle";
	public static final String TITLE_DISPLAY = "titleDisplay";
	public static final String SECURITY_CODE = "securityCode";
	public static final String CREDIT_CARD_NUMBER = "creditCardNumber";
	public static final String EXPIRATION_DATE = "expirationDate";
	public static final String DID_EDIT_APT = "didEditApt";
	public static final String REQUEST_APT_SCHEDULE = "requestAptSchedule";
	public static final String APPOINTMENT_ID = "aptID";
	public static final String APT_TREATMENT_ID = "aptTreatmentID";
	public static final String APT_TREATMENT_NOTE_ID = "aptTreatmentNoteID";
	public static final String PROCESSING = "processing";
	public static final String FILE_NAME = "fileName";
	public static final String FOLDER_NAME = "folderName";
	public static final String TABLE_NAME = "tableName";
	public static final String CHOICE_TITLES = "choiceTitles";
	public static final String CHOICE_INTENTS = "choiceIntents";
	public static final String CHOICE_HEADER = "choiceHeader";
	public static final String ACTIVITY_NAME = "activityName";
	public static final String EMAIL_SUBJECT = "emailSubject";
	public static final String EMAIL_BODY = "emailBody";
	public static final String HTML_CONTENT = "htmlContent";
	public static final String NEXT_INTENT = "nextIntent";
	public static final String SEND_SIGNUP_EMAIL = "sendSignupEmail";
	public static final String FOR_RESULT_CODE = "forResultCode";
	public static final String CONTENT_IS_URL = "contentIsUrl";
	public static final String IS_SETUP = "isSetup";
	public static final String IS_EMERGENCY = "isEmergency";
	public static final String INCLUDE_PAIN_SCALE = "includePainScale";
	public static final String INCLUDE_TEETH = "includeTeeth";
	public static final String EMERGENCY_SCALE = "emergencyScale";
	public static final String EMERGENCY_COMMENTS = "emergencyComments";
	public static final String EMERGENCY_SEND_VALUE = "emergencySendValue";
	public static final String EMERGENCY_SMS_INCLUDE = "emergencySmsInclude";
	public static final String TO_INTENT = "toIntent";
	public static final String SELECT_MEMBER = "selectMember";
	public static final String REFER_FIND = "referFind";
	public static final String DID_FIND_REFERRAL = "didFindReferral";
	public static final String REFER_NAME = "referName";
	public static final String REFER_PHONE = "referPhone";
	public static final String REFER_EMAIL = "referEmail";
	public static final String PROCESSING_TITLE = "processingTitle";
	public static final String TAKE_PICTURE_TITLE = "takePictureTitle";
	public static final String ORDER_BY_PRIORITY = "orderByPriority";
	public static final String VERSION = "version";
	public static final String SHOULD_SELECT_ACCOUNT = "shouldSelectAccount";
	public static final String SHOULD_UPDATE_DATA = "shouldUpdateData";
	public static final String DO_UPDATE = "doUpdate";
	public static final String FINISHED = "finished";
	public static final String CLIENT_ID = "clientID";
	public static final String DID_EDIT_REFERRAL = "didEditReferral";
	/**
	 * Set to true when the aligner list opens the settings screen.
	 */
	public static final String ALIGNER_LIST_OPEN = "alignerListOpen";
	/**
	 * Holds the database id of the aligner that a screen acts on; screens read it with a default
	 * of 0 when it is absent.
	 */
	public static final String ALIGNER_CURRENT = "alignerCurrent";
	/**
	 * Holds a second aligner id to handle after the current one. A value of 0, or no extra at all,
	 * means there is none, and the change screen then opens the aligner list.
	 */
	public static final String ALIGNER_NEXT = "alignerNext";
	public static final String ALIGNER_DO_CHANGE = "allignerDoChange";

	// finish values
	public static final int FINISH_EMAIL = 51;
	public static final int FINISH_REFERRAL = 52;
	public static final int FINISH_REQUEST_APT = 53;
	/**
	 * Default result of several screens. When a child returns it, the aligner list redraws itself,
	 * and the change screen closes with the same result.
	 */
	public static final int FINISH_RESULT = 55;
	/**
	 * Request code used when one screen starts another; onActivityResult checks it before acting
	 * on MAIN_MENU_RESULT.
	 */
	public static final int MAIN_MENU_CODE = 101;
	/**
	 * Result that makes each screen started with MAIN_MENU_CODE finish and return the same value,
	 * so the whole chain back to the first caller closes in turn.
	 */
	public static final int MAIN_MENU_RESULT = 102;
	public static final int FINISH_UPDATE = 200;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	public static final int SELECT_PICTURE = 3;
	public static final int SEND_CONFIRM = 89;
	public static final int NOTIFY_ID = 91;

	// Referral Codes and Values
	public static final int REFERRAL_SHOULD_FIND = 71;
	public static final int REFERRAL_SHOULD_CONFIRM = 72;
	public static final int REFERRAL_SHOULD_EDIT = 73;

	public static final int RETURN_TO_DATE_SCREEN = 60;
	
	public static final int SELECT_DENTIST = 201;
	public static final int SELECT_LOCATION = 202;
	public static final int SELECT_LOCATION_CODE = 140;
	
}
