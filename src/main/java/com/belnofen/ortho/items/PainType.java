/*
 * Pain entry with an ID, name and content fixed at construction, plus a selected flag that starts
 * false and is set by select and cleared by unselect.
 */
package com.belnofen.ortho.items;

public class PainType{
	private int painID = 0;
	private String name = "", content = "";
	private boolean selected = false;
	
	public PainType(int painID, String name, String content){
		this.painID = painID;
		this.name = name;
		this.content = content;
	}
	
	public int getPainID(){
		return this.painID;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getContent(){
		return this.content;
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
