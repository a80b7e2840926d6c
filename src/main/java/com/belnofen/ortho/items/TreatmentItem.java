/*
 * Treatment with an ID, a name and a list of notes; the list is public, and getNotes returns that
 * same object.
 */
package com.belnofen.ortho.items;

import java.util.ArrayList;

public class TreatmentItem {
	// AptTreatment has a TreatmentItem, foreign key relationship
	private int treatmentID = 0;
	private String name = "";
	public ArrayList<TreatmentNote> notes;
	/**
	 * Starts with a new empty list, so notes is never null after this constructor.
	 */
	public TreatmentItem(int treatmentID, String name){
		this.treatmentID = treatmentID;
		this.name = name;
		this.notes = new ArrayList<TreatmentNote>();
	}
	
	/**
	 * Stores the given list by reference, so later changes by the caller show up here; a null list
	 * stays null.
	 */
	public TreatmentItem(int treatmentID, String name, ArrayList<TreatmentNote> notes){
		this.treatmentID = treatmentID;
		this.name = name;
		this.notes = notes;
	}
	
	public int getTreatmentID(){
		return this.treatmentID;
	}
	
	public String getName(){
		return this.name;
	}
	
	public ArrayList<TreatmentNote> getNotes(){
		return this.notes;
	}
}
