/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.belnofen.ortho.intents;

public class ActivityNode {
	
}
