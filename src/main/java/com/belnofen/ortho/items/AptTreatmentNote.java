/*
 * Read-only note tied to a treatment by aptTreatmentID; the constructor sets all four fields.
 */
package com.belnofen.ortho.items;

public class AptTreatmentNote {
    private int aptTreatmentNoteID = 0, aptTreatmentID = 0;
    private String name = "", content = "";

    public AptTreatmentNote(int aptTreatmentNoteID, int aptTreatmentID, String name, String content) {
        this.aptTreatmentNoteID = aptTreatmentNoteID;
        this.aptTreatmentID = aptTreatmentID;
        this.name = name;
        this.content = content;
    }

    public int getAptTreatmentNoteID() {
        return this.aptTreatmentNoteID;
    }

    public int getAptTreatmentID() {
        return this.aptTreatmentID;
    }

    public String getName() {
        return this.name;
    }

    public String getContent() {
        return this.content;
    }
}
