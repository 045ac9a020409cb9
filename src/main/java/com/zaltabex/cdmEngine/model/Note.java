/*
 * One step cell holding a pitch, a velocity and a loop flag. A velocity of 0 with no loop counts
 * as empty. Velocity 1 is normal and 2 is an accent, which is also the maximum.
 */
package com.zaltabex.cdmEngine.model;

public class Note {
	
	public final static int ZERO_PITCH = 0;
	public final static int ZERO_VELO=0;
	
	public final static int MAX_VELO_FOR_NOTE = 2;
	
	public final static int NOTE_VELO_ACC = 2;
	public final static int NOTE_VELO_NORM = 1;
	
	private int pitch = Note.ZERO_PITCH;
	
	
	
	
	private int velo = ZERO_VELO;
	
	
	private boolean loopNote = false;
	
	public Note(int pitch ,  int velo, boolean loop)
	{
		
		this.pitch = pitch;
		this.velo = velo;
		this.loopNote = loop;
		
	}
	
	
	
	
	public int getPitch() {
		return pitch;
	}
	public void setPitch(int pitch) {
		this.pitch = pitch;
	}
	public int getVelo() {
		return velo;
	}
	public void setVelo(int velo) {
		this.velo = velo;
	}
	public boolean isLoopNote() {
		return loopNote;
	}
	/**
	 * Both setting and clearing the flag zero velo and pitch, so set the flag before assigning a
	 * new velocity or pitch.
	 */
	public void setLoopNote(boolean loopNote) {
		this.loopNote = loopNote;
		// for ALL, withdraw value velo and pitch
		velo = ZERO_VELO;
		pitch = ZERO_PITCH;
	}

	
	/**
	 * clear velo, pitch and loop flag
	 */
	public void clear(){
		
		velo = ZERO_VELO;
		pitch = ZERO_PITCH;
		loopNote = false;
		
	}

	
	
	/**
	 * An empty cell prints "---". A loop note prints in full even with velocity 0, as " p:0 v:0
	 * loop:true".
	 */
	public String toString(){
		
		return ( ( velo == ZERO_VELO ) && ( !loopNote ) ) ? "---" : " p:"+pitch+" v:"+velo+ " loop:"+loopNote ;
		
	}
	

}
