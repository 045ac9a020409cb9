/*
 * Constant build flags; freeVersion makes the menu screen show ads first.
 */
package com.zaltabex.dmFree;

public class CdmDef {
		
	public static final boolean sdCardMode = true; // read drumkits & songs card
	public static final boolean freeVersion = true;
}
