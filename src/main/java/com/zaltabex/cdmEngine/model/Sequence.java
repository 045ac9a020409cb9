/*
 * One song step: pattern patternId played repeat times, under an id. toXml writes a SEQUENCE_ID
 * element with id, patternId and repeat attributes, which the Element constructor parses back.
 */
package com.zaltabex.cdmEngine.model;

import android.util.Log;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class Sequence {
	private static final String TAG = "Sequence";

	int patternId;
	int repeat;
	int id;

	/**
	 * id is left at 0 by this constructor.
	 */
	public Sequence( int patternId,int repeat) {
		Log.v(TAG,"newSequence"+patternId);
		this.patternId = patternId;
		this.repeat = repeat;
	
		
	}

	public void toXml(XmlSerializer serializer) throws IllegalArgumentException,
	IllegalStateException, IOException {
		serializer.startTag("", "SEQUENCE_ID");
		serializer.attribute("", "id", ""+ id);
		serializer.attribute("", "patternId", ""+ patternId);
		serializer.attribute("", "repeat", ""+ repeat);
		serializer.endTag("", "SEQUENCE_ID");
		
	}

	public Sequence(Element sequenceElement) {
		// Each attribute must parse as an integer, or NumberFormatException is thrown.
		id = new Integer(sequenceElement.getAttribute("id"));
		patternId = new Integer(sequenceElement.getAttribute("patternId"));
		repeat= new Integer(sequenceElement.getAttribute("repeat"));
		
		
	}

	public int getPatternId() {
		return patternId;
	}

	public void setPatternId(int patternId) {
		this.patternId = patternId;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	
	
}
