package com.zaltabex.cdmEngine.player.effect;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.player.Player;

public class DelayEffect {
	
	private boolean delay;
	private float delayFeedback;
	private int delayTime; 		//Tps entre 2 dl en dl  (2=1/4, 3=1/3, 4=1/2, 5=1, 6=2 dl)
	private float delayMix; 	//melange delay avec original
	private int delayNbFrames;   //frames entre 2 repetitions
	private int delayRepeat;

	public DelayEffect() {

	}
	
	private int getNbFramesFromDelayNbDl(int delayTime){
		int ff = 0;
		
		if ( delayTime<=1 ) ff=Player.getInstance().getStepFrameLength()/8;
		if ( delayTime==2 ) ff=Player.getInstance().getStepFrameLength()/4;
		if ( delayTime==3 ) ff=Player.getInstance().getStepFrameLength()/3;
		if ( delayTime==4 ) ff=Player.getInstance().getStepFrameLength()/2;
		if ( delayTime==5 ) ff=Player.getInstance().getStepFrameLength();
		if ( delayTime==6 ) ff=Player.getInstance().getStepFrameLength()*2;
		if ( delayTime==7 ) ff=Player.getInstance().getStepFrameLength()*3;
		if ( delayTime==8 ) ff=Player.getInstance().getStepFrameLength()*4;
		if ( delayTime==9 ) ff=Player.getInstance().getStepFrameLength()*5;
		if ( delayTime>=10 ) ff=Player.getInstance().getStepFrameLength()*6;
		ff=ff*4;
		return ff*Model.getInstance().getSong().getNbChanels();
	}
	

	public void computeDelayParameters(){
		if (Model.getInstance().getDrumkit()!=null) {
			delayMix=this.getDelayMix();
			delayRepeat=this.getDelayRepeat();
			delayNbFrames=getNbFramesFromDelayNbDl(this.getDelayTime());
		}
	}
	
	/**
	 * @return the delayFeedback
	 */
	public float getDelayFeedback() {
		return delayFeedback;
	}
	
	/**
	 * @param delayFeedback the delayFeedback to set
	 */
	public void setDelayFeedback(float delayFeedback) {
		this.delayFeedback = delayFeedback;
		computeDelayParameters();
	}

	/**
	 * @return the delay
	 */
	public boolean isDelay() {
		return delay;
	}

	/**
	 * @param delay the delay to set
	 */
	public void setDelay(boolean delay) {
		this.delay = delay;
		computeDelayParameters();
	}

	/**
	 * @return the delayTime
	 */
	public int getDelayTime() {
		return delayTime;
	}

	/**
	 * @param delayTime the delayTime to set
	 */
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		computeDelayParameters();
	}


	/**
	 * @return the delayMix
	 */
	public float getDelayMix() {
		return delayMix;
	}

	/**
	 * @param delayMix the delayMix to set
	 */
	public void setDelayMix(float delayMix) {
		this.delayMix = delayMix;
		computeDelayParameters();
	}

	/**
	 * @return the delayNbFrames
	 */
	public int getDelayNbFrames() {
		return delayNbFrames;
	}

	/**
	 * @return the delayRepeat
	 */
	public int getDelayRepeat() {
		return delayRepeat;
	}

	/**
	 * @param delayRepeat the delayRepeat to set
	 */
	public void setDelayRepeat(int delayRepeat) {
		this.delayRepeat = delayRepeat;
		computeDelayParameters();
	}

}
