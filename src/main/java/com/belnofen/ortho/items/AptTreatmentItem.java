/*
 * Record linking one treatment to an appointment and account, with a list of notes. Only the notes
 * list can change after construction, through the public field or the list that getNotes returns.
 */
package com.belnofen.ortho.items;

import java.util.ArrayList;

public class AptTreatmentItem {
    // appointment is a foreign key, just like treatmnt note
    private int accountID = 0;
    private int aptTreatmentID = 0;
    private int aptID = 0;
    private int aptTime = 0;
    private String name = "";
    public ArrayList<AptTreatmentNote> notes;

    public AptTreatmentItem(int aptTreatmentID, int aptID, int aptTime, String name, int accountID) {
        this.accountID = accountID;
        this.aptTreatmentID = aptTreatmentID;
        this.aptID = aptID;
        this.aptTime = aptTime;
        this.name = name;
        // Each item gets its own empty list, so callers can add notes without a null check.
        this.notes = new ArrayList<AptTreatmentNote>();
    }

    /**
     * Keeps the caller's list rather than copying it, so changes through either reference are
     * shared. A null argument leaves notes null.
     */
    public AptTreatmentItem(int aptTreatmentID, int aptID, int aptTime, String name, ArrayList<AptTreatmentNote> notes, int accountID) {
        this.accountID = accountID;
        this.aptTreatmentID = aptTreatmentID;
        this.aptID = aptID;
        this.aptTime = aptTime;
        this.name = name;
        this.notes = notes;
    }

    public int getAccountID() {
        return accountID;
    }

    public int getAptTreatmentID() {
        return aptTreatmentID;
    }

    public int getAptID() {
        return aptID;
    }

    public int getAptTime() {
        return aptTime;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AptTreatmentNote> getNotes() {
        return notes;
    }
}
