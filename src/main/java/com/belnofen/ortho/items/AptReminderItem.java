/*
 * Reminder record tied to an appointment, holding a count and a unit text for the lead time. It
 * also has a selected flag that select and unselect change and that is kept apart from the stored
 * values.
 */
package com.belnofen.ortho.items;

public class AptReminderItem {
    private int aptReminderID;
    private int aptID;
    private String name = ""; // description of what is happening before the appointment
    private int value = 2; // amount of time before
    private String dim = ""; // minutes hours days week
    private boolean selected = false;

    /**
     * Overwrites every default, so the initial value 2 and the empty strings never survive
     * construction. selected still starts false.
     */
    public AptReminderItem(int aptRemID, int aptID, String name, int val, String dim) {
        this.aptReminderID = aptRemID;
        this.aptID = aptID;
        this.name = name;
        this.value = val;
        this.dim = dim;
    }

    public int getAptReminderID() {
        return aptReminderID;
    }

    public int getAptID() {
        return aptID;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public String getDim() {
        return dim;
    }

    public void select() {
        selected = true;
    }

    public void unselect() {
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

}
