/*
 * Keeps a circular history of samples for one echo. setEcho allocates or drops the buffer,
 * addToBufferEcho writes at the cursor and wraps it, and getValFromEchoBuffer reads the sample
 * echoNbFrames behind the cursor, scaled by echoMix. echoMix and echoNbFrames come only from
 * computeEchoParameters, which does nothing while the model has no drumkit. setEchoFeedback calls
 * it but setEchoTime does not, so a new time takes effect only on the next call.
 */
package com.zaltabex.cdmEngine.player.effect;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.player.Player;

import java.util.Arrays;

public class EchoEffect {

	private boolean echo;				//echo activated
	private float echoFeedback;			//pondération des échos
	private int echoTime; 				//tps entre 2 echos, 1dl=1/4 ...
	private short echoBuffer[];
	private static final int ECHO_BUFFER_LENGTH = Player.HIFI_FREQ*16/50*10; // 10 steps at 50 bpm, the longest echo time
	private int echoBufferCursor;		//curseur du buffer d'écho
	private int echoNbFrames;   		//frames num. d'échos
	private float echoMix; 				//melange echo avec original
	
	public void setEchoFeedback(float value) {
		echoFeedback=value;
		computeEchoParameters();
	}

	public float getEchoFeedback() {
		  return echoFeedback;
	}

	public boolean isEcho() {
		return echo;
	}

	public void setEcho(boolean mode) {
		echo=mode;
		if (echo) {
			// Each enabling allocates a new zeroed buffer, while the cursor keeps its old
			// position. If allocation fails, the echo is left off.
			try {
				echoBuffer = new short[ECHO_BUFFER_LENGTH];
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				echo = false;
				echoBuffer = null;
			}
		} else {
			echoBuffer=null;
		}
	}
	
	public void setEchoTime(int value) {
		echoTime=value;
	}

	public int getEchoTime() {
		return echoTime;
	}
	
	public void addToBufferEcho(short val){
		if (echoBuffer != null) {
			//ajout au buffer d'echo
			echoBuffer[echoBufferCursor++]=val;
			if (echoBufferCursor >= echoBuffer.length) echoBufferCursor=0;
		}
	}
	
	public void computeEchoParameters(){
		if (Model.getInstance().getDrumkit()!=null){
			echoMix=this.getEchoFeedback();
			echoNbFrames=getNbFramesFromEchoNbDl(this.getEchoTime());
		}
	}

	public String toString() {
		return " e="+this.isEcho()+" t="+this.getEchoTime()+" fb="+this.getEchoFeedback();
	}
	
	/**
	 * A time of 1 or less gives one step, 2 to 9 give that many steps, and 10 or more gives ten. A
	 * result longer than the buffer becomes 10 frames.
	 */
	private int getNbFramesFromEchoNbDl(int echoTime){
		int ff = 1000;
		if ( echoTime<=1 ) ff=Player.getInstance().getStepFrameLength();
		if ( echoTime==2 ) ff=Player.getInstance().getStepFrameLength()*2;
		if ( echoTime==3 ) ff=Player.getInstance().getStepFrameLength()*3;
		if ( echoTime==4 ) ff=Player.getInstance().getStepFrameLength()*4;
		if ( echoTime==5 ) ff=Player.getInstance().getStepFrameLength()*5;
		if ( echoTime==6 ) ff=Player.getInstance().getStepFrameLength()*6;
		if ( echoTime==7 ) ff=Player.getInstance().getStepFrameLength()*7;
		if ( echoTime==8 ) ff=Player.getInstance().getStepFrameLength()*8;
		if ( echoTime==9 ) ff=Player.getInstance().getStepFrameLength()*9;
		if ( echoTime>=10 ) ff=Player.getInstance().getStepFrameLength()*10;
		while (ff > ECHO_BUFFER_LENGTH) ff=10; // bigger then ECHO_BUFFER_LENGTH not possible
		return ff;
	}
	

	// buffer circulaire: pour les echos
	public synchronized short getValFromEchoBuffer( int i) {

		if ( echoBuffer == null) {
			return 0;
		}

		//Buffer d'echo: partie de prolongement
		int posEcho= echoBufferCursor+i-echoNbFrames;
		// Example: cursor 5, i 0, 100 echo frames and a 1000-entry buffer give -95, which wraps to
		// 905. A position past the end is not wrapped and reads as silence.
		while( posEcho<0) {
			posEcho+=echoBuffer.length;
		}
		
		float val = 0;		//silence ?
		if(posEcho >= 0 && posEcho < echoBuffer.length)
			val= echoBuffer[posEcho];

		return  (short) (echoMix*val);
	}
	
	public void clearEchoBuffer() {
		if (echoBuffer != null) {
			Arrays.fill(echoBuffer, (short)0);
		}
	}
	
}
