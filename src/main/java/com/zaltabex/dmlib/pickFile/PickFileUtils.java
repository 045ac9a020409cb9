/*
 * Returns the path before the last '/', so '/sdcard/drums' gives '/sdcard'.
 */
package com.zaltabex.dmlib.pickFile;

import java.io.File;

public class PickFileUtils {
	public static String getUpDir(File currentDir){
		String current = currentDir.getAbsolutePath();
		int i = current.lastIndexOf("/");
		return current.substring(0, i);
	}

}
