package com.belnofen.ortho.items;

/**
 *  Holds menu item, which is used generically to define multiple navigation options.
 *
 */
public class MenuItem {
	// menu name
	private String name,
	// resource value or content value to be displayed
  // name of image that is used to correspond to this menu item
	value, 
	// the file extension of the image
	fileExt,
	// the content assoicated with the menu item
	content;
	/**
	 * Identifier passed in by the caller; this class does not check it for uniqueness.
	 */
	private int menuID;
	//** draw priority */
	private int priority;
	
	/**
	 * Stores every argument as given, with no null or range checks.
	 */
	public MenuItem(String name, String value, String fileExt, String content, int menuID, int priority) {
		super();
		this.name = name;
		this.value = value;
		this.fileExt = fileExt;
		this.content = content;
		this.menuID = menuID;
		this.priority = priority;
	}
	
	public String getValue(){
		return this.value;
	}
	
	 // menu name
	public String getName(){
		return this.name;
	}
	// the file extension of the image
	public String getFileExt(){
		return this.fileExt;
	}
	// the content assoicated with the menu item
	public String getContent(){
		return this.content;
	}
	
	public int getMenuID(){
	  return this.menuID;
	}
	
	public int getPriority(){
	  return this.priority;
	}

}
