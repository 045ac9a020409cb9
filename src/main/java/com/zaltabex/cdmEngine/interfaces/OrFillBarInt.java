/*
 * Callback that reports step progress while writing, then reports completion with the pattern or
 * song name.
 */
package com.zaltabex.cdmEngine.interfaces;

public interface OrFillBarInt {

	public void updateFillBar( int nbStepToDo , int lastStepDone); 
	
	public void endWritting(boolean actif , String patternOrSongName );
	
	
	
}
