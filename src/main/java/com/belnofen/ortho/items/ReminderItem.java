package com.belnofen.ortho.items;

/**
 * Reminder option without IDs. The constructor replaces the default value of 2, and selection
 * starts false.
 */
public class ReminderItem {
	private String name = ""; // description of what is happening before the appointment
	private int value = 2; // amount of time before
	private String dim = ""; // minutes hours days week
	private boolean selected = false;
	
	public ReminderItem(String name, int val, String dim){
		this.name = name;
		this.value = val;
		this.dim = dim;	
	}
	
	public String getName(){
		return this.name;
	}

	public int getValue(){
		return this.value;
	}

	public String getDim(){
		return this.dim;
	}
	
	public void select(){
		this.selected = true;
	}
	
	public void unselect(){
		this.selected = false;
	}
	
	public boolean isSelected(){
		return this.selected;
	}

}
