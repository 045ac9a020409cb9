/*
 * Reads typed attributes from DOM elements and returns the caller's default, logging the fallback,
 * when a value is missing or does not parse.
 */
package com.zaltabex.cdmEngine.model;

import android.util.Log;

import org.w3c.dom.Element;

public class ReadXml {

	private static final String TAG = "ReadXml";

	protected int getInteger(Element elem, String attr, int def) {
		int val = def;
		try {
			// A missing attribute reads as an empty string, which fails to parse and leaves the
			// default.
			val = new Integer(elem.getAttribute(attr));
		} catch (Exception e) {
			Log.v(TAG, " no tag: " + attr + " val set to " + val);
		}
		return val;
	}

	protected float getFloat(Element elem, String attr, float def) {
		float val = def;
		try {
			val = new Float(elem.getAttribute(attr));
		} catch (Exception e) {
			Log.v(TAG, " no tag: " + attr + " val set to " + val);
		}
		return val;
	}

	protected boolean getBoolean(Element elem, String attr, boolean def) {
		boolean val = def;
		try {
			if (elem.hasAttribute(attr)) {
				// Present text equal to "true", ignoring case, gives true; any other present text
				// gives false.
				val = new Boolean(elem.getAttribute(attr));
			}
		} catch (Exception e) {
			Log.v(TAG, " no tag: " + attr + " val set to " + val);
		}
		return val;
	}

	protected String getString(Element elem, String attr, String def) {
		String val = def;
		try {
			val = new String(elem.getAttribute(attr));
			// An empty attribute counts as missing.
			if (val.equals("")) {
				val = def;
			}
		} catch (Exception e) {
			Log.v(TAG, " no tag: " + attr + " val set to " + val);
		}
		return val;
	}

}
