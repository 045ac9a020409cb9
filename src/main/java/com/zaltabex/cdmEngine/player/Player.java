/*
 * Streams rendered audio to an Android AudioTrack as a singleton. initAudioTrack sizes one render
 * chunk (orFrameLatency) from the rendering frequency and channel count; a chunk is also one tick
 * of the tick tables. run loops over playBuf, which has WaveRenderer render the chunk at the
 * current song frame, writes it, advances, and reads track 0's tick to drive pattern, measure and
 * tick notifications to Command. Playback wraps between the locators that LiveNotesManager sets,
 * and setTempo derives the step length and triggers a refill.
 */
package com.zaltabex.cdmEngine.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;

public class Player implements Runnable {

	private final static String TAG="Player";
	public final static int LOFI_FREQ = 11025;
	public final static int MIFI_FREQ = 22050;
	public final static int HIFI_FREQ = 44100;
	
	//OR= On Render
	private static final int OR_FRAME_LATENCY = 2048;
	
	
	/**
	 * volatile so that stop, called from another thread, ends the run loop after the current
	 * buffer.
	 */
	public volatile boolean isRunning;
	public int curFrame;	
	private float sampleRateCoef;
	private AudioTrack audioTrack;
	/**
	 * Samples per render chunk; song frame / orFrameLatency gives the tick index.
	 */
	private int orFrameLatency; //  Render portion latency
	private int stepFrameLength=0;
	private int leftLocatorFrame;
	private int rightLocatorFrame;
	private int curSongFrame;
	private int maxTime;
	private int tickCursor;
	private int patternId;
	private int tickNumInPattern;
	private int lastTickNumInPattern;
	private static Player instance;
	
	
	public static Player getInstance(){
		if(instance==null)
		{
			instance = new Player();
		}
		return instance;
	}
	
	private Player(){
		initAudioTrack();
	}
	public void initAudioTrack(){
		sampleRateCoef=0;
		 int nbChannelsConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		orFrameLatency = OR_FRAME_LATENCY; 
		if(Model.getInstance().getSong()!=null){
			if(Model.getInstance().getSong().getNbChanels()==2){
				nbChannelsConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			}
			// Scales the chunk to the frequency and channel count: 22050 Hz stereo gives
			// 22050×2048×2/44100 = 2048, and 11025 Hz mono gives 512.
			orFrameLatency=Model.getInstance().getRenderingFreq()*OR_FRAME_LATENCY*Model.getInstance().getSong().getNbChanels()/HIFI_FREQ;
		}
		
		int audiotrackBuf=AudioTrack.getMinBufferSize(Model.getInstance().getRenderingFreq(),
				nbChannelsConfig,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				Model.getInstance().getRenderingFreq(),
				nbChannelsConfig,
				AudioFormat.ENCODING_PCM_16BIT,
				audiotrackBuf,
				AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
		// The renderer buffer matches one chunk, so playBuf writes the whole buffer each time.
		WaveRenderer.getInstance().initBuffer(orFrameLatency);
		if(Model.getInstance().getSong()!=null){
			// Duration of one chunk in milliseconds: 2048×1000/(22050×2) = 46.
			maxTime=(int)(((float)(orFrameLatency*1000))/(Model.getInstance().getRenderingFreq()*Model.getInstance().getSong().getNbChanels()));
		}
	}
	
	@Override
	public void run(){
		// Calling run while it is already running clears the flag, which stops the loop that is
		// active.
		if ( isRunning){
			Log.v(TAG,"already running   <- --------------------------------------------------------------");
			isRunning=false;
		}else{
			Log.v(TAG,"start : lat="+orFrameLatency);
			Command.getInstance().notifyStartChanged(true);
			isRunning=true;
			curFrame=0;
			// Per-frame rate scale: 22050/frequency/channels, so 44100 Hz stereo gives 0.25.
			sampleRateCoef=(((float)MIFI_FREQ/Model.getInstance().getRenderingFreq()))/
					Model.getInstance().getSong().getNbChanels();
			if(audioTrack.getState()==AudioTrack.STATE_INITIALIZED){
				audioTrack.play();
			}
			
		
			while (isRunning){
				playBuf();
				// Once the song frame passes the right locator, playback jumps back to the left
				// locator.
				if (curSongFrame>rightLocatorFrame){
					rewind();
				}
	
			}
		}
	}

	public void rewind(){
		curSongFrame =leftLocatorFrame;
		// The tick cursor must follow the frame so that the rendering and the tick lookup stay
		// aligned.
		tickCursor = curSongFrame/getOrFrameLatency();
	}
	
	public void stop(){
		curFrame=leftLocatorFrame;
		isRunning=false;
		Command.getInstance().notifyStartChanged(false);
		if (audioTrack!=null && audioTrack.getState()==AudioTrack.STATE_INITIALIZED){
			audioTrack.stop();
		}
	}
	
	public void playBuf(){
		long curTime1 = System.currentTimeMillis();
		WaveRenderer.getInstance().computeNewFrames(curSongFrame,tickCursor,orFrameLatency,curTime1,maxTime);
		// In stream mode, write blocks until the track has room, which paces this loop to
		// real-time playback.
		audioTrack.write(WaveRenderer.getInstance().getBuffer(), 0, orFrameLatency);
		curSongFrame=curSongFrame + orFrameLatency;
		tickCursor++;
		
		
		// The display position comes from track 0's tick at the new cursor, so tracks other than
		// the first do not affect notifications.
		TickNote tickNote = Model.getInstance().getDrumkit().getTracks().get(0).getTickNotes()[tickCursor];
		patternId = tickNote.getPatternID();
		tickNumInPattern = tickNote.getTickNumInPattern();
		notifyFrameChange();
	}
	
	private void notifyFrameChange(){
		if(!Model.getInstance().isNotifyOff()){
			
			// The current pattern is switched only in sequenced songs and only when the tick's
			// pattern index is valid and differs.
			if(patternId>=0 
					&& patternId< Model.getInstance().getSong().getPatterns().size()
					&& Model.getInstance().getSong().getPatterns().get(patternId)!=Command.getInstance().getCurrentPattern()
					&& Model.getInstance().getSong().isSequenced()){
				notifyPatternChange();
			}
	
			// A tick number lower than the previous one means playback has wrapped to the start of
			// a pattern.
			if (tickNumInPattern<lastTickNumInPattern){
				notifyStartMeasure();
			}
		
			lastTickNumInPattern=tickNumInPattern;
	
			Command.getInstance().notifyTickChange(tickNumInPattern);
		}
	}

	private void notifyStartMeasure(){
		Command.getInstance().doVariation();
		Command.getInstance().notifyPatternChanged(Command.getInstance().getCurrentPattern());
	}
	
	private void notifyPatternChange(){
		Command.getInstance().setCurrentPattern(Model.getInstance().getSong().getPatterns().get(patternId));
		Command.getInstance().notifyPatternChanged(Command.getInstance().getCurrentPattern());
		
	}
	
	
	public int getStepFrameLength() {
		return stepFrameLength;
	}

	
	
	public boolean isPlaying() {
		return audioTrack!=null && audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING;
	}
	
	public void setTempo(int tempo){
		// durée d'un step en frames
		stepFrameLength =Model.getInstance().getRenderingFreq()*16/tempo;
		
		if(Model.getInstance().getSong()!=null){
			Model.getInstance().getSong().setTempo(tempo);
			// Note frames depend on the step length, so every tick table is rebuilt.
			LiveNotesManager.getInstance().fill();
		}
	}

	public void setLocators(int leftLocator ,int rightLocator) {
		leftLocatorFrame = leftLocator;
		rightLocatorFrame = rightLocator;
		// si curSongFrame est > a la fin ou < au debut, on revient au debut
		if(curSongFrame>rightLocator || curSongFrame<leftLocator){
			curSongFrame=leftLocator;
			tickCursor = curSongFrame/getOrFrameLatency();
		}
	}	
	
	public void setCursorPos(int patternID, int tickNumInPattern){
		this.patternId=  patternID;
		this.tickNumInPattern = tickNumInPattern;
	}
	
	public int getRightLocatorFrame() {
		return rightLocatorFrame;
	}

	public int getOrFrameLatency() {
		return orFrameLatency;
	}

	public int getCurSongFrame() {
		return curSongFrame;
	}

	public int getTickCursor() {
		return tickCursor;
	}

	public void setTickCursor(int c) {
		this.tickCursor = c;
	}
	
	public float getSampleRateCoef() {
		// Computed on first use when run has not yet set it, so LiveNotesManager can measure note
		// lengths before playback starts.
		if (sampleRateCoef==0){
			sampleRateCoef=(((float)MIFI_FREQ/Model.getInstance().getRenderingFreq()))/Model.getInstance().getSong().getNbChanels();
		}
		return sampleRateCoef;
	}

	public int getLeftLocatorFrame() {
		return leftLocatorFrame;
	}
	
}
