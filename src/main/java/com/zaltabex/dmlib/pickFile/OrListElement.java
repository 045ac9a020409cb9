/*
 * Holds one picker entry: a display title with known file extensions removed, an abstract string,
 * the underlying object (usually a File) and a selection flag.
 */
package com.zaltabex.dmlib.pickFile;

import java.io.File;

public class OrListElement {
	private String TAG="OrListElement";
	String titleString;
	String abstractString;
	Object file;
	private boolean selected;
	
	/**
	 * Only the first matching suffix in this chain is handled, so 'rock.pattern.xml' becomes
	 * 'rock' and 'notes.txt' stays as it is.
	 */
	public OrListElement(String title,String abstr,Object file){		
		// remove useless extention
		if (title.endsWith(".pattern.xml"))
			this.titleString = title.replace(".pattern.xml","");
		else if(title.endsWith(".song.xml"))
				this.titleString = title.replace(".song.xml","");
		else if(title.endsWith(".drumkit.zip"))
				this.titleString = title.replace(".drumkit.zip","");
		else if(title.endsWith(".pattern.wav"))
				this.titleString = title.replace(".pattern.wav","");
		else if(title.endsWith(".song.wav"))
			this.titleString = title.replace(".song.wav","");	
		else if(title.endsWith(".pattern.mid"))
			this.titleString = title.replace(".pattern.mid","");
		else if(title.endsWith(".song.mid"))
				this.titleString = title.replace(".song.mid","");
		else
			this.titleString = title;
		
		this.abstractString = abstr;	
		this.file=file;
	}

	public File getFile(){
		File ret=null;
		// If the stored object is not a File, the cast exception is printed and null is returned;
		// getElement returns the object without a cast.
		try {
			ret=(File)file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	public Object getElement(){
		return file;
	}
	public String getTitleString() {
		return titleString;
	}
	public String getAbstractString() {
		return abstractString;
	}
	
	public void setSelected(boolean selected) {
		this.selected=selected;
	}
	public boolean isSelected() {
		return selected;
	}
	
}
