/*
 * Holds one scheduled note inside a tick slot: its start and end frame, its integer pitch, its
 * playback rate, its left and right volume, and two flags. fill stores all of these at once and
 * derives the two volumes from the track's pan and the velocity. A start frame of -1 marks the
 * slot as free, and clear returns the slot to that state.
 */
package com.zaltabex.cdmEngine.player;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;

public class LiveNote {
	private final static String TAG = "LiveNote";
	
	private int startFrame=-1; // si == -1  => pas de note sur ce tick
	private float fpitch=0;// la freq au moment du début du tirage
	private int endFrame=-1;
	private float volumeLeft;
	private float volumeRight;
	private int pitch;
	private boolean ephemere;
	private boolean noteOn;
	
	public void fill(int startFrame,int endFrame,int pitch,float fpitch ,float fvelo,Track track,boolean ephemere,boolean noteOn){
		this.startFrame = startFrame;	
		this.endFrame = endFrame;	
		this.pitch = pitch;
		this.fpitch = fpitch;
		computeLeftRightVolumes(fvelo,track);
		this.ephemere=ephemere;
		this.noteOn=noteOn;
	}
	

	
	/**
	 * Maps pan to a left share with (pano+5)/10 and gives the rest to the right, then scales both
	 * by velocity; for example pano 0 and velocity 0.5 give 0.25 on each side.
	 */
	private void computeLeftRightVolumes(float velocity,Track track){
		volumeLeft = (track.getPano()+5)/10f;
		volumeRight = 1-volumeLeft;
		volumeLeft = volumeLeft*velocity;
		volumeRight = volumeRight*velocity;
		// For one channel, pan is ignored and the velocity is split evenly, so left plus right
		// still equals the velocity.
		if(Model.getInstance().getSong().getNbChanels()==1)
		{
			volumeLeft=velocity/2f;
			volumeRight=velocity/2f;
		}
		
	}

	/**
	 * Only the frames and volumes are reset; pitch and the two flags keep their old values until
	 * the next fill.
	 */
	public void clear(){
		
		startFrame=-1;
		endFrame=-1;
		fpitch=1;
		volumeLeft=0;
		volumeRight=0;
	}
	public String toString(){
		String result="";
		
		if(getStartFrame()!=-1){
			result=" sf:"+getStartFrame()
					+" ef:"+getEndFrame()
					+" velo:"+(getVolumeLeft()+getVolumeRight());
		}else{
			result="---";
		}
		return result;
		
	}
	public int getStartFrame() {
		return startFrame;
	}
	public void setStartFrame(int startFrame) {
		this.startFrame = startFrame;
	}
	public float getFpitch() {
		return fpitch;
	}
	public void setFpitch(float fpitch) {
		this.fpitch = fpitch;
	}
	
	public int getEndFrame() {
		return endFrame;
	}

	public void setEndFrame(int endFrame) {
		this.endFrame = endFrame;
	}

	public float getVolumeLeft() {
		return volumeLeft;
	}

	public float getVolumeRight() {
		return volumeRight;
	}
	public int getPitch() {
		return pitch;
	}

	public void setPitch(int pitch) {
		this.pitch = pitch;
	}

	public void setEphemere(boolean b) {
		this.ephemere =b;
		
	}
	public boolean isEphemere() {
		return ephemere;
	}
	/**
	 * Odd frames read the left volume and even frames the right, so frame 3 gives left and frame 4
	 * gives right.
	 */
	public float getVolume(int songFrame){
		if(songFrame%2==1){
			return getVolumeLeft();
		}else{
			return getVolumeRight();
		}
	}

	public boolean isNoteOn() {
		return noteOn;
	}

	
}
