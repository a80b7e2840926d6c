/*
 * Read-only record of one account's values. The constructor sets every field once, and getters
 * read them back, with no setters and no validation.
 */
package com.belnofen.ortho.items;

public class AccountItem {
    private int accountID = 0;
    private String name;
    private String email;
    private String phone;
    private String key;
    private boolean agreement;
    private boolean locationSelected;
    private int ageType, locationID;

    /**
     * Stores all nine arguments as given, so the field's initial 0 for accountID never survives
     * construction. Null strings stay null.
     */
    public AccountItem(int accountID, String name, String email, String phone,
                       String key, boolean agreement, boolean locationSelected,
                       int ageType, int locationID) {
        this.accountID = accountID;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.key = key;
        this.agreement = agreement;
        this.locationSelected = locationSelected;
        this.ageType = ageType;
        this.locationID = locationID;
    }

    /**
     * Returns accountID, even though the getter is named getID.
     */
    public int getID() {
        return accountID;
    }

    public int getLocationID() {
        return locationID;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getKey() {
        return key;
    }

    public boolean getAgreement() {
        return agreement;
    }

    public boolean getLocationSelected() {
        return locationSelected;
    }

    public int getAgeType() {
        return ageType;
    }
}
