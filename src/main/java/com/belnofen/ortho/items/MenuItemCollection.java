package com.belnofen.ortho.items;

import java.util.ArrayList;

/**
 *  Array that stores a collection of MenuItems. The purpose for this is to add flexibility to the 
 *  underlying structure of the navigation configuration, in the case in which additional information
 *  is required for multiple menu items to be drawn.
 *
 */
public class MenuItemCollection {
	
	/**
	 * Items keep their insertion order, so the two-item constructor preserves item1 before item2.
	 */
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	
	public MenuItemCollection(){}
	
	public MenuItemCollection(MenuItem item){
		items.add(item);
	}
	
	public MenuItemCollection(MenuItem item1, MenuItem item2){
		items.add(item1);
		items.add(item2);
	}
	
	/**
	 * Returns the live list, so additions by callers change this collection.
	 */
	public ArrayList<MenuItem> getItems(){
		return this.items;
	}

}
