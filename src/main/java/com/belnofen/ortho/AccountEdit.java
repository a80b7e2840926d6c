package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.UpdateDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.VersionItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Creates or edits an account. The main account during setup gets the welcome, registration and
 * agreement flow; any other case is a family member form.
 */
public class AccountEdit extends MainActivity {
    /** Tag for logging purposes */
    public final static String LOG_TAG = AccountEdit.class.getSimpleName();

    /** Selected values */
    private String selectedKey = "";
    private String originalKey = "";
    /**
     * Age type is 1 (Teenager) or 2 (Child), and it is set by selectAgeListener from the spinner
     * position.
     */
    private int selectedAge = 1;

    /** When the view has been created */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set content before calling parent setup
        setContentView(R.layout.account_edit_screen);

        super.onCreate(savedInstanceState);

        //
        // Get current account ID
        //
        int accountID = this.getIntent().getIntExtra("accountID", 0);

        // Get account reference from database
        refreshAccount(accountID); // refresh current account

        // Get main account from database
        AccountDB adb = new AccountDB(this);
        adb.open();
        // With no ID, getAccount returns the main account, which is used to tell main and family
        // accounts apart.
        AccountItem mainAccount = adb.getAccount(); // retrieve main account
        adb.close();

        // Get client info from database
        ClientDB cdb = new ClientDB(this);
        cdb.open();
        ClientItem clientInfo = cdb.getClient(); // retrieve client information
        cdb.close();

        // Get boolean for whether family or main account is being selected
        boolean isMainAccount = (this.myAccount.getID() == mainAccount.getID());

        // Get value for whether update is needed (setup)
        boolean shouldUpdate = this.getIntent().getBooleanExtra("shouldUpdateData", false);

        //
        // Display proper account data
        //
        LinearLayout locHolder = (LinearLayout)this.findViewById(R.id.selectLocationHolder);
        LinearLayout regHolder = (LinearLayout)this.findViewById(R.id.registerHolder);
        LinearLayout keyHolder = (LinearLayout)this.findViewById(R.id.keyHolder);
        final LinearLayout ageHolder = (LinearLayout)this.findViewById(R.id.selectAgeHolder);

        // Get values for text
        final Button btnDelete = (Button)this.findViewById(R.id.btnAccountDelete);
        final Button btnSave = (Button)this.findViewById(R.id.btnAccountSave);
        final EditText txtName = (EditText)this.findViewById(R.id.inpName);
        final EditText txtEmail = (EditText)this.findViewById(R.id.inpEmail);
        final EditText txtPhone = (EditText)this.findViewById(R.id.inpPhone);
        final TextView lblWelcome = (TextView)this.findViewById(R.id.lblWelcome);
        final TextView lblTitle = (TextView)this.findViewById(R.id.lblTitle);
        final Spinner selectAge = (Spinner)this.findViewById(R.id.selectAge);

        // Setup spinner
        final ArrayAdapter<CharSequence> ageAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        // Order matters: selectAgeListener maps position 0 to age type 2 and any other position to
        // 1.
        ageAdapter.add("Child");
        ageAdapter.add("Teenager");
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectAge.setAdapter(ageAdapter);
        selectAge.setOnItemSelectedListener(selectAgeListener);

        // Set age to current
        this.selectedAge = this.myAccount.getAgeType();
        Log.d(LOG_TAG, "age type: " + this.myAccount.getAgeType());


        // Set selected age to spinner
        if (this.myAccount.getAgeType() == 1) {
            // Only age type 1 shows Teenager; any other stored value shows Child. Once the spinner
            // reports that item, the value is saved as 2.
            selectAge.setSelection(1);
        } else {
            selectAge.setSelection(0);
        }

        // Get default key
        String key = this.myAccount.getKey();

        // Get values for logged in account
        txtName.setText(this.myAccount.getName());
        txtEmail.setText(this.myAccount.getEmail());
        txtPhone.setText(this.myAccount.getPhone());

        // If main account during setup
        if (isMainAccount && shouldUpdate) {
            ageHolder.setVisibility(View.GONE);

            // Update text for title based on account information
            // Get text
            String welcomeTitle = this.getContent(this.getResources().getString(R.string.KEY_WELCOME_TITLE), this.getResources().getString(R.string.WELCOME_TITLE));
            String startTitle = this.getContent(this.getResources().getString(R.string.KEY_GET_STARTED_TITLE), this.getResources().getString(R.string.GET_STARTED_TITLE));
            lblWelcome.setText(welcomeTitle.replace("{dentist_name}", clientInfo.getDisplayName()));
            lblTitle.setText(startTitle);
            btnDelete.setVisibility(View.GONE);

            // Get locations
            String[] keys = this.getResources().getStringArray(R.array.location_key);

            // If exists more than one location
            if (keys.length > 1) {
                // location and location_key are read by the same index, so both arrays need the
                // same length and order.
                String[] names = this.getResources().getStringArray(R.array.location);
                ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
                int selectPosition = 0;

                for (int i = 0; i < names.length; i++) {
                    spinnerAdapter.add(names[i]);
                    // onCreate runs before onRestoreInstanceState, so selectedKey still holds its
                    // initial "" here and selectPosition only moves off 0 for an empty key.
                    if (this.selectedKey.equals(keys[i])) {
                        selectPosition = i;
                    }
                }

                // Get elements
                Spinner selectLocation = (Spinner)this.findViewById(R.id.selectLocation);

                // Add location keys as spinner
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                selectLocation.setAdapter(spinnerAdapter);

                // Make sure click listeners have been bound
                selectLocation.setOnItemSelectedListener(selectLocationListener);

                // Select current location
                selectLocation.setSelection(selectPosition);

                //Title
                TextView locationTitle = (TextView)this.findViewById(R.id.locationSelectTitle);

                // Get location selection title
                String title = this.getContent(this.getResources().getString(R.string.KEY_SELECT_LOCATION_TITLE), this.getResources().getString(R.string.SELECT_LOCATION_TITLE));
                locationTitle.setText(title);
            } else {
                // Set default key
                this.selectedKey = keys[0];
                locHolder.setVisibility(View.GONE);

                // If does not exist or is default key
                if (key.equals("#") || key.equals("")) {
                    // Default to use
                    key = keys[0];
                }

                // Save key
                this.selectedKey = key;
            }

            // Hide necessary UI elements
            locHolder.setVisibility(View.GONE);
            // The location and key fields are hidden on every path, so the key saved is whatever
            // txtKey is given below.
            keyHolder.setVisibility(View.GONE);
            // The registration checkbox is shown only until the agreement has been accepted.
            if (this.myAccount.getAgreement()) {
                regHolder.setVisibility(View.GONE);
            }

            // Get register elements
            final CheckBox chk = (CheckBox)this.findViewById(R.id.chkRegister);

            String registerTitle = this.getContent(this.getResources().getString(R.string.KEY_REGISTER_TITLE), this.getResources().getString(R.string.REGISTER_TITLE));

            // Replace title with client information
            chk.setText(registerTitle.replace("{dentist_name}", clientInfo.getDisplayName()));
            // When the box is hidden because the agreement was accepted, it is also unchecked, so
            // sendSignupEmail is sent as false.
            chk.setChecked(!this.myAccount.getAgreement());
        } else {
            // Display appropriate text
            lblWelcome.setText("Family Member");
            locHolder.setVisibility(View.GONE);
            regHolder.setVisibility(View.GONE);
            keyHolder.setVisibility(View.GONE);

            // If client type allows age selection for family members
            if (clientInfo.getTypeID() == 3 && isMainAccount == false) {
                // Show age selection
                ageHolder.setVisibility(View.VISIBLE);
            } else {
                // Don't show age selection
                ageHolder.setVisibility(View.GONE);
            }

            // If new account or main account
            if (this.myAccount.getID() == 0 || isMainAccount) {
                // ID 0 marks an unsaved account (see refreshAccount). New members get the main
                // account's email and phone pre-filled, and neither new nor main accounts can be
                // deleted.
                btnDelete.setVisibility(View.GONE);
                txtEmail.setText(mainAccount.getEmail());
                txtPhone.setText(mainAccount.getPhone());
            }
        }

        // Get values for user key
        final EditText txtKey = (EditText)this.findViewById(R.id.inpKey);
        // In the multi-location branch this is the account's stored key, even if it is "#" or "".
        txtKey.setText(key);

        //
        // Set click listeners
        //
        btnDelete.setOnClickListener(deleteListener);
        btnSave.setOnClickListener(saveListener);
    }

    /** Save current state */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save account ID
        savedInstanceState.putInt("accountID", this.myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
        savedInstanceState.putString("selectedKey", this.selectedKey);
        savedInstanceState.putString("originalKey", this.originalKey);
    }

    /** Retrieve saved instance */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the restored selectedKey replaces the value chosen there.
        super.onRestoreInstanceState(savedInstanceState);

        // Retrieve saved account ID
        int accountID = savedInstanceState.getInt("accountID");

        // Refresh account
        refreshAccount(accountID);

        // Reselect options
        this.selectedKey = savedInstanceState.getString("selectedKey");
        this.originalKey = savedInstanceState.getString("originalKey");
    }

    /** Handle the result of a started activity */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here RESULT_OK from processing means the key matched no dentist, so the screen stays
        // open for correction.
        if (resultCode == RESULT_OK) {
            // Display key invalid warning
            this.showAlert("Your dentist could not be found. Please make sure your information is correct.");
        } else {
            // If version has been updated
            if (resultCode == App.FINISH_RESULT) {
                // Return that activity received updated version data
                setResult(App.FINISH_RESULT);

                // Finish activity
                finish();
            } else {
                if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
                    // Return result to parent activity
                    setResult(App.MAIN_MENU_RESULT);

                    // Finish activity
                    finish();
                }
            }
        }
    }

    /** Recall from database and reset current account */
    @Override
    protected void refreshAccount(int accountID) {
        AccountDB adb = new AccountDB(this);
        adb.open();

        // Get default account
        AccountItem defaultAccount = adb.getAccount();

        // Get current account
        if (accountID > 0) {
            // accountID must exist in the database; a value of 0 or below builds a new account
            // instead.
            this.myAccount = adb.getAccount(accountID);
        } else {
            // A new account has ID 0 and empty name, email and phone, and copies key, agreement,
            // location and age type from the main account.
            this.myAccount = new AccountItem(0, "", "", "", defaultAccount.getKey(), defaultAccount.getAgreement(), defaultAccount.getLocationSelected(), defaultAccount.getAgeType(), defaultAccount.getLocationID());
        }

        // Store number of accounts
        // accounts is refreshed on every call, so it matches the database after each add or
        // delete.
        this.accounts = adb.count();

        adb.close();
    }

    /** Static function to clear versions */
    public static void clearVersions(Context c) {
        ClientDB cdb = new ClientDB(c);
        cdb.open();
        ArrayList<VersionItem> versions = cdb.getVersions();
        cdb.close();

        // Update version item in database
        JSONObject jVersions = new JSONObject();

        // For each client version
        try {
            // Each version name is written with an empty string; an empty list still sends an
            // empty object to updateVersions.
            for (int i = 0; i < versions.size(); i++) {
                // Set listing name and empty version string
                jVersions.put(versions.get(i).getName(), "");
            }
        } catch (Exception ex) {
            // A failing put stops the loop, and the names added before it are still written below.
            Log.d(LOG_TAG, "error: " + ex.getMessage());
        }
        UpdateDB udb = new UpdateDB(c);
        udb.open();
        udb.updateVersions(jVersions);
        udb.close();
    }

    /** Listener for selecting locations from spinner */
    public final AdapterView.OnItemSelectedListener selectLocationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // Get element
            Spinner spinner = (Spinner)AccountEdit.this.findViewById(R.id.selectLocation);

            // Get location keys
            String[] keys = AccountEdit.this.getResources().getStringArray(R.array.location_key);

            // Set selected key to proper item assuming same order as R.array.location_key in res/values
            AccountEdit.this.selectedKey = keys[(int)id];
            Log.d(LOG_TAG, "position: " + position + " selected key: " + AccountEdit.this.selectedKey);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Do nothing
        }
    };

    /** Listener for selecting age from spinner */
    public final AdapterView.OnItemSelectedListener selectAgeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // Get element
            Spinner spinner = (Spinner)AccountEdit.this.findViewById(R.id.selectLocation);

            // First item ("Child") maps to age type 2, otherwise age type 1
            if (id == 0) {
                AccountEdit.this.selectedAge = 2;
            } else {
                AccountEdit.this.selectedAge = 1;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Do nothing
        }
    };

    /** Listener for btnSave button click */
    public final View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Get name
            EditText nameInput = (EditText)AccountEdit.this.findViewById(R.id.inpName);
            String name = nameInput.getText().toString();

            // Get email
            EditText emailInput = (EditText)AccountEdit.this.findViewById(R.id.inpEmail);
            String email = emailInput.getText().toString();

            // Get phone
            EditText phoneInput = (EditText)AccountEdit.this.findViewById(R.id.inpPhone);
            String phone = phoneInput.getText().toString();

            // Get key
            EditText keyInput = (EditText)AccountEdit.this.findViewById(R.id.inpKey);
            // The key field always overwrites any key set by the location spinner.
            AccountEdit.this.selectedKey = keyInput.getText().toString();

            // If no key is given, show error
            if (AccountEdit.this.selectedKey.equals("") || AccountEdit.this.selectedKey.equals("#")) {
                AccountEdit.this.showAlert("Please provide a valid dentist key. If you do not have a valid dentist key, you can use 'demo'.");
                // Reset key to default
                String[] keys = AccountEdit.this.getResources().getStringArray(R.array.location_key);
                AccountEdit.this.selectedKey = keys[0];
                keyInput.setText(AccountEdit.this.selectedKey);
            } else if (name.equals("")) {
                // If no name is given, show error
                AccountEdit.this.showAlert("Please enter a name for this account.");
            } else if (email.equals("")) {
                // If no email is given, show error
                AccountEdit.this.showAlert("Please enter an email address for this account.");
            } else if (phone.equals("")) {
                // If no phone number is given, show error
                AccountEdit.this.showAlert("Please enter a phone number for this account.");
            } else {
                // Reset processing settings
                InfoDB idb = new InfoDB(AccountEdit.this.getApplicationContext());
                idb.open();
                // The processing flags are cleared before saving so the next processing run starts
                // over.
                idb.setSetting("processing", 0);
                idb.setSetting("finished", 0);
                idb.close();

                //
                // Store values in item and save
                //
                AccountEdit.this.myAccount = new AccountItem(AccountEdit.this.myAccount.getID(), name, email, phone, AccountEdit.this.selectedKey, AccountEdit.this.myAccount.getAgreement(), AccountEdit.this.myAccount.getLocationSelected(), AccountEdit.this.selectedAge, AccountEdit.this.myAccount.getLocationID());

                // Save to database
                AccountDB adb = new AccountDB(AccountEdit.this.getApplicationContext());
                adb.open();
                // updateAccount returns the stored ID, which for a new account (ID 0) is the one
                // the database assigned; the account is reloaded by that ID.
                int newID = adb.updateAccount(AccountEdit.this.myAccount);

                // Reload saved account and get main account
                AccountEdit.this.myAccount = adb.getAccount(newID);
                // The main account is read after the save so an edit to it is compared against its
                // stored ID.
                AccountItem mainAccount = adb.getAccount();

                // Get refresh value (update flag)
                boolean shouldUpdate = AccountEdit.this.getIntent().getBooleanExtra("shouldUpdateData", false);

                // If edited main account during setup
                if (mainAccount.getID() == AccountEdit.this.myAccount.getID() && shouldUpdate) {
                    // Reset location ID
                    adb.updateLocationID(0);
                    // The database is closed before clearVersions, which opens its own
                    // connections.
                    adb.close();

                    // Remove versions to clear previous account info
                    AccountEdit.clearVersions(AccountEdit.this.getApplicationContext());

                    // Get register checkbox
                    CheckBox chk = (CheckBox)AccountEdit.this.findViewById(R.id.chkRegister);

                    // Build next screen intent
                    Intent i = new Intent();
                    i.putExtra("sendSignupEmail", chk.isChecked());
                    i.putExtra("accountID", AccountEdit.this.myAccount.getID());

                    // If account agreement already confirmed
                    if (AccountEdit.this.myAccount.getAgreement()) {
                        i.setClassName(AccountEdit.this.getApplicationContext().getPackageName(), AccountProcessing.class.getName());
                    } else {
                        // Show agreement screen on set up
                        i.setClassName(AccountEdit.this.getApplicationContext().getPackageName(), AccountAgreement.class.getName());
                    }
                    // Request code 101 brings a 102 result back to onActivityResult, which passes
                    // it up.
                    AccountEdit.this.startActivityForResult(i, App.MAIN_MENU_CODE);
                } else {
                    // Close account database
                    adb.close();

                    // Finish activity
                    AccountEdit.this.finish();
                }
            }
        }
    };

    /** Listener for btnDelete button click */
    public final View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete member from database
            AccountDB adb = new AccountDB(AccountEdit.this.getApplicationContext());
            adb.open();
            // Only reachable for saved family members, because the delete button is hidden for new
            // and main accounts.
            adb.deleteMember(AccountEdit.this.myAccount.getID());
            adb.close();

            AccountEdit.this.finish();
        }
    };
}
