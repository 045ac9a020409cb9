/*
 * Named list of semitone offsets; getIntervales returns the list itself, which is how
 * ScalesManager fills each scale.
 */
package com.zaltabex.cdmEngine.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scale {
	private String displayName="nonmae";
	private List<Integer>intervales = new CopyOnWriteArrayList<Integer>();
	
	public Scale(String name) {
		displayName = name;
		
	}

	public List<Integer> getIntervales() {
		return intervales;
	}

	

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
}
