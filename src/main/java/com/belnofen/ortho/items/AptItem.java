/*
 * Read-only appointment record that pairs an appointment with its treatment and account IDs. The
 * constructor sets every field, and getters return them unchanged.
 */
package com.belnofen.ortho.items;

/**
 * Holds information for a single appointment.
 *
 */
public class AptItem {
    private int aptID;
    private int aptTime;
    private String notes;
    private int aptTreatmentID;
    private String treatmentName;
    //** Account ID */
    private int accountID;

    /**
     * The argument order differs from the field order, with accountID last and treatmentName
     * before aptTreatmentID, so callers must pass values in this order.
     */
    public AptItem(int aptID, int aptTime, String notes, String treatmentName, int aptTreatmentID, int accountID) {
        this.accountID = accountID;
        this.aptID = aptID;
        this.aptTime = aptTime;
        this.notes = notes;
        this.treatmentName = treatmentName;
        this.aptTreatmentID = aptTreatmentID;
    }

    public int getAccountID() {
        return accountID;
    }

    public int getAptID() {
        return aptID;
    }

    public int getAptTime() {
        return aptTime;
    }

    public String getNotes() {
        return notes;
    }

    public String getTreatmentName() {
        return treatmentName;
    }

    public int getAptTreatmentID() {
        return aptTreatmentID;
    }

}
