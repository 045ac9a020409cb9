/*
 * Callbacks the display implements so model and player code can push events to it: a new song,
 * pattern or drumkit, resizing, start and stop, the current tick, the note being played, a region
 * to flash, and text messages.
 */
package com.zaltabex.cdmEngine.interfaces;

import android.graphics.Rect;

import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;

/*
 * To avoid having the Model class to know Display Class 
 * 
 *   and we need to alert display : on new song, new kit , etc 
 * 
 */
public interface SoundDisplayInt {
	

	public void setNewSong();
		
	public void setPattern(Pattern ca) ;
	
	public void setNewDrumkit();
			
	/**
	 * Model.incrZoom calls this right after changing the step and track sizes.
	 */
	public void resize();
	
	public void startPlaying() ;  
	
	public void stopPlaying() ;

	public void setTick(int mTickStep);
	
	public void playingNote( Track tr , TickNote tn );

	public void doFlash( Rect rect );
	
	public void displayMessage( String msg );
		
}
