/*
 * Read-only note whose constructor sets the note, treatment and note-type IDs along with the name
 * and content; each getter returns the stored value unchanged.
 */
package com.belnofen.ortho.items;

/**
 *  A note in the notes table. One treatment can have multiple notes.
 *
 */
public class TreatmentNote{
	private int noteID = 0, treatmentID = 0, noteTypeID = 0;
	private String name = "", content = "";
	
	public TreatmentNote(int noteID, int treatmentID, int noteTypeID, String name, String content){
		this.noteID = noteID;
		this.treatmentID = treatmentID;
		this.noteTypeID = noteTypeID;
		this.name = name;
		this.content = content;
	}
	
	public int getNoteID(){
		return this.noteID;
	}
	
	public int getTreatmentID(){
		return this.treatmentID;
	}
	
	public int getNoteTypeID(){
		return this.noteTypeID;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getContent(){
		return this.content;
	}

}
