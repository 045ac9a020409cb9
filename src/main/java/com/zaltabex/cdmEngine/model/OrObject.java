/*
 * Base of the named engine objects (Pattern, Track, Instrument, Drumkit): a display name, an id
 * (the index in the song's pattern list, or the track number) and a selected flag. It extends
 * ReadXml so that the objects read from the song XML can use its attribute helpers.
 */
package com.zaltabex.cdmEngine.model;

public class OrObject extends ReadXml {

	protected String displayName;

	private int id;

	private boolean selected;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
