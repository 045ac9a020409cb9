package com.zaltabex.cdmEngine.player;

import android.util.Log;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.effect.Compressor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Compute frames and store them in buffer
 *
 */
public class WaveRenderer {

	private static final String TAG = "WaveRenderer";
	private static WaveRenderer instance = null;
	private short buffer[];
	public Calendar mDate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));	
	private boolean overTime;
	private int totalOverTime = 0;
	
	private WaveRenderer() {
	}
	
	/**
	 * @return the singleton
	 */
	public static WaveRenderer getInstance() {
		if (instance == null) {
			instance = new WaveRenderer();
		}
		return instance;
	}
	
	public void initBuffer(int bufferSizeInFrame) {
		buffer = new short[bufferSizeInFrame];
	}
	
	public short[] getBuffer() {
		return buffer;
	}

	
	/**
	 * Compute frames and store them in buffer
	 */
	public void computeNewFrames(  final int leftLocFrame, final int tickCursor, final int nbFramesToWrite, final long startTime, final long maxTime ) {
		
		overTime = false;
		if (leftLocFrame == Player.getInstance().getLeftLocatorFrame() ) {
			Log.v(TAG, "play frame leftloc   perf="+totalOverTime);
			// on remet les notes jouees au debut
			totalOverTime = 0;
			for( Track trk : Model.getInstance().getDrumkit().getUsedTracks()){
					for (TickNote tickNote : trk.getTickNotes()) {
						if (tickNote.getLiveNote1().isEphemere()) {
							tickNote.getLiveNote1().setStartFrame(-1);
						}
						if (tickNote.getLiveNote2().isEphemere()) {
							tickNote.getLiveNote2().setStartFrame(-1);
						}
						if (tickNote.getLiveNote3().isEphemere()) {
							tickNote.getLiveNote3().setStartFrame(-1);
						}
						if (tickNote.getLiveNote4().isEphemere()) {
							tickNote.getLiveNote4().setStartFrame(-1);
						}
					}
			}
		}
		
		// sums all tracks values
		for (int i = 0; i < nbFramesToWrite; i++) {
			// computes value and make merging of layered tracks and tracks delayed
			short frameVal = 0;
			if (Command.getInstance().getSoloTrack()==null) {
				int sum = 0; // summed as int and clipped: loud tracks together saturate instead of wrapping
				for( Track trk : Model.getInstance().getDrumkit().getUsedTracks()){
					if (trk.isMuted() == false) {
						sum += computeVal(leftLocFrame, tickCursor, nbFramesToWrite, startTime, maxTime, i, trk);
				    }
				}
				frameVal = clip(sum);
			} else {
				Track trk = Command.getInstance().getSoloTrack();
				frameVal = computeVal(leftLocFrame, tickCursor, nbFramesToWrite, startTime, maxTime, i, trk);			
			}

			final float generalVolume = Command.getInstance().getMainVolume(); // volume ratio
			
			// audio effects
			if (Command.getInstance().isUseCompressor()) {
				frameVal = Compressor.getInstance().getCompressedVal (frameVal);
			}
			frameVal = (short) (frameVal * generalVolume) ;
			
			// put result in buffer
			if (i < buffer.length ) {
				buffer[i] = frameVal;
			}
		}
	}

		
	private short computeVal(final int leftLocFrame,
		final int tickCursor, final int nbFramesToWrite,
		final long startTime, final long maxTime, int i,
		Track trk) {
		// if over time limit, stop playing it
		// if too much overTime, remove track
		if ( i % 64 == 0 && overTime == false) {
			long lapTime = System.currentTimeMillis()-startTime;
			if ( lapTime >= maxTime) {
				overTime = true; // ne note plus rien pour le restant du quantum
				totalOverTime++;
				if (totalOverTime*8 > (Player.getInstance().getRightLocatorFrame()-Player.getInstance().getLeftLocatorFrame())/Player.getInstance().getOrFrameLatency()) {
					Model.getInstance().getDrumkit().getUsedTracks().remove(trk);
					totalOverTime = 0;
					Command.getInstance().notifyMessage("WARN: LOW CPU");
					Log.v(TAG, new StringBuilder()   
															.append(" computeNewFrames Time:*** ")
															.append(totalOverTime).append("==")
															.append(lapTime).append(" > ")
															.append(maxTime).append(" at ")
															.append(i*100/nbFramesToWrite )
															.append("%")
															.append(" ")
															.append(trk.getId())
															.append("/")
															.append(Model.getInstance().getDrumkit().getUsedTracks().size())
															.toString()) ;
				}
			}
		}

		if (Command.getInstance().playAutomation( trk, tickCursor)) {
			notifyAutomationCmd();
		}

		TickNote tn =  trk.getTickNotes()[tickCursor];
		short frameVal = getValWithEffects(leftLocFrame + i, trk, tn);
		
		////////delay
		if ( trk.getDelayEffect().isDelay()) {
			float fcoef = trk.getDelayEffect().getDelayFeedback();
			int rep = trk.getDelayEffect().getDelayRepeat();
			int dFrames=trk.getDelayEffect().getDelayNbFrames();			
			for( int echoRep=0; echoRep < rep; echoRep++) { 
				final int shift = leftLocFrame+i-(echoRep+1)*dFrames;
				fcoef *= trk.getDelayEffect().getDelayFeedback();
				int tick = shift / Player.getInstance().getOrFrameLatency();
				if (tick >= 0 && tick < trk.getTickNotes().length) {
					final TickNote tnShift = trk.getTickNotes()[tick];
					frameVal = clip(frameVal + getValWithEffects(shift, trk, tnShift) * fcoef);
				}
			}

		}
		// on applique le volume de la piste
		final float trackVol = trk.getVolume();
		frameVal = (short) (frameVal * trackVol) ;
		return frameVal;
	}

	/**
	 * Value of the track at the given frame, with filter and flanger applied
	 */
	private short getValWithEffects(final int frame, final Track trk, final TickNote tickNote) {
		short frameVal;
		frameVal = trk.getValForFrame(frame, tickNote);

		//filter fx
		if (frameVal != 0 && trk.getFilterEffect().isFilter()) {
			frameVal = trk.getFilterEffect().getFilteredVal(frameVal);
		} 
		
		if ( trk.getFlangerEffect().isFlanger()) {
			final float fcoef = trk.getFlangerEffect().getFlangerDepth();
			final int shift = trk.getFlangerEffect().getShift(frame);
			frameVal = clip(frameVal + trk.getValForFrame(shift, tickNote) * fcoef);
		}
		return frameVal;
	}

	/** The value as a short, held at the short's limits */
	public static short clip(float val) {
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, val));
	}

	//avertit activite auto ou engg
	private void notifyAutomationCmd() {
		Command.getInstance().notifyPatternChanged(Command.getInstance().getCurrentPattern());
	}
	
	public void clearBuffer() {
		Arrays.fill(buffer, (short) 0);
		
	}
	
	
}
