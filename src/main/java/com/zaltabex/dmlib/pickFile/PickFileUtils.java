/*
 * Returns the path before the last '/', so '/sdcard/drums' gives '/sdcard'.
 */
package com.zaltabex.dmlib.pickFile;

import java.io.File;

public class PickFileUtils {
	public static String getUpDir(File currentDir){
		String ret;
		String current = currentDir.getAbsolutePath();
		int i = current.lastIndexOf("/");
		ret=current.substring(0, i);	
		return ret;		
	}

}
