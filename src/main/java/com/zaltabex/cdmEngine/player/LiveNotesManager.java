/*
 * Builds every drumkit track's tick table on a low-priority background thread. fill stops any
 * earlier fill thread and waits for it, then starts a new one that walks the tracks in order. For
 * each track it sets the Player loop range, stamps each tick with its pattern index,
 * tick-in-pattern and song step, and then writes each playable note into the four-slot TickNotes
 * it spans. Sequenced songs are laid out from the sequence list; otherwise the current pattern is
 * repeated four times.
 */
package com.zaltabex.cdmEngine.player;

import android.util.Log;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Sequence;
import com.zaltabex.cdmEngine.model.Track;

import java.util.Random;

public class LiveNotesManager {
	private final static String TAG = "LiveNotesManager";
	
	private static LiveNotesManager instance;
	/**
	 * Set by fill to ask a running fill thread to stop; it is checked after each track and after
	 * each pattern, so a stop takes effect only at those points.
	 */
	private boolean mustStop;
	private Random random = new Random();
	private Thread fillThread;

	private LiveNotesManager(){
		
	}
	
	public static LiveNotesManager getInstance(){
		if(instance==null){
			instance=new LiveNotesManager();
		}
		return instance;
	}
	
	public void fill(){
		Log.v(TAG,"fill");
		if(Model.getInstance().getDrumkit()!=null){
			// Cleared here because addNote2 adds each track again as it places that track's notes.
			Model.getInstance().getDrumkit().getUsedTracks().clear();
			
			if(fillThread!=null){// le fillTracks est peut-etre en cours
				mustStop=true;
				try {
					// Waiting for the previous thread keeps two fill threads from writing the tick
					// tables at the same time.
					fillThread.join();
				} catch (InterruptedException e) {
					Log.v(TAG,"wait stop interrupted");
				}
			}
			fillTread();
		}
	}
	
	private void fillTread(){
		Thread thread = new Thread(
			new Runnable() {
				@Override
				public void run() {
					// Reset inside the new thread, after the old one has been joined, so the new
					// fill is not stopped at once.
					mustStop=false;
					fillTracks();
				}
			});
		
		// Low priority lets the audio rendering thread run ahead of this refill.
		thread.setPriority(Thread.MIN_PRIORITY);
		fillThread=thread;
		thread.start();
	}

	private void fillTracks(){
		for(Track track : Model.getInstance().getDrumkit().getTracks()){
			fillTrack(track);
			if(mustStop){
				break;
			}
		}
	}

	private void fillTrack(Track track){
		// step accumulates across patterns, so each pattern starts right after the steps of the
		// one before it.
		int step=0;
		track.clearTickNotes();
		if(Model.getInstance().getSong().isSequenced())
		{
			// The loop ends after all song steps; for example 32 steps × 1000 frames × 2 channels
			// gives a right locator of 64000.
			Player.getInstance().setLocators(0,
					computeNbSongSteps()
					*Player.getInstance().getStepFrameLength()
					*Model.getInstance().getSong().getNbChanels());
			for(Sequence sequence : Model.getInstance().getSong().getSequences()){
				Pattern pattern = Model.getInstance().getSong().getPatterns().get(sequence.getPatternId());
				step=fillFromPattern(pattern,track,step);
				if(mustStop){
					break;
				}
			}		
		}else{
			// Without sequencing, the current pattern is written four times in a row and the loop
			// spans those four copies.
			int nb=4;
			Player.getInstance().setLocators(0,
					Command.getInstance().getCurrentPattern().getNbSteps()
					*nb *Player.getInstance().getStepFrameLength()
					*Model.getInstance().getSong().getNbChanels());
			
			for(int ii=0;ii<nb;ii++ ){
				Pattern pattern = Command.getInstance().getCurrentPattern();
				step=fillFromPattern(pattern,track,step);
				if(mustStop){
					break;
				}
			}
		}
	}

	/**
	 * Sums the step counts of the pattern behind each sequence entry; with no sequences it returns
	 * 0.
	 */
	public int computeNbSongSteps(){
		int step =0;
		for(Sequence sequence : Model.getInstance().getSong().getSequences()){
			Pattern pattern = Model.getInstance().getSong().getPatterns().get(sequence.getPatternId());
			step += pattern.getNbSteps(); 
		}
		return step;
	}

	/**
	 * Makes two passes over the pattern, first the position stamps and then the notes, and returns
	 * the song step that follows the pattern.
	 */
	private int fillFromPattern(Pattern pattern,Track track, int step){
		int arpegeCursor =0;
		
		// tick note
		for(int ii=0;ii<pattern.getNbSteps();ii++){
			// laisse la main aux autres threads
			Thread.yield();
			
			// du pattern
			int startFramePat=(Player.getInstance().getStepFrameLength()*ii)*Model.getInstance().getSong().getNbChanels();
			// Ticks are render chunks, so tick index = frame / latency; with 1000-frame steps, 2
			// channels and latency 2048, step 3 starts at frame 6000, which is tick 2.
			int tickNumPat=startFramePat/Player.getInstance().getOrFrameLatency();
			// de la song
			int startFrame=(Player.getInstance().getStepFrameLength()*(ii+step))*Model.getInstance().getSong().getNbChanels();
			int tickNum=startFrame/Player.getInstance().getOrFrameLatency();
			// Ticks per step, rounded down; because jj runs up to nbTicks inclusive, one extra
			// tick is stamped and the next step overwrites any overlap (2000/2048 = 0 still stamps
			// one tick).
			int nbTicks=((Player.getInstance().getStepFrameLength()*Model.getInstance().getSong().getNbChanels())/Player.getInstance().getOrFrameLatency());
			for(int jj=0;jj<=nbTicks;jj++){
				TickNote tickNote = track.getTickNotes()[tickNum+jj];
				tickNote.setPatternID(Model.getInstance().getSong().getPatterns().indexOf(pattern));
				tickNote.setTickNumInPattern(tickNumPat+jj);
				tickNote.setSongStep(ii + step);
			
			}
		}
		
		// live notes
		for(int ii=0;ii<pattern.getNbSteps();ii++){
			// arpegeCursor advances only for notes actually added, so the arpeggio moves one
			// position per played note rather than per step.
			int trackId =track.getId();
			Note note = pattern.getNoteToPlay(ii,trackId);
			if(!note.isLoopNote() && note.getVelo()>0){
				int startFrame=(Player.getInstance().getStepFrameLength()*(ii+step))*Model.getInstance().getSong().getNbChanels();
				// human
				if(track.getHuman()>0){
					// Humanize delays the note by a random 0 to max-1 frames; it never moves a
					// note earlier.
					startFrame=startFrame+getHumanShift(track);
				}
				addNote(pattern, track,step, arpegeCursor,startFrame,note);
				arpegeCursor++;
			}
		}
		return pattern.getNbSteps() + step;
	}

	
	
	
	
	public void addNote(Pattern pattern, Track track, int startStep, int arpegeCursor, int startFrame, Note note) {
		// Converts the start frame to the tick that contains it.
		int tickNum=startFrame/Player.getInstance().getOrFrameLatency();
		addNote2(pattern, track, tickNum, arpegeCursor, startFrame,note,false);
		
	}
	
	public void addNote2(Pattern pattern, Track track, int tickNum, int arpegeCursor,
			int startFrame,Note note,boolean ephemere) {
		// Velocity is halved before it is stored as the note's volume.
		float fvelo=note.getVelo()/2f;
		// calcule le pitch en fonction du arpege
		int iPitch=0;
		
		// arpege
		iPitch=iPitch+track.getArpegePitch(arpegeCursor);
		
		// note
		iPitch=iPitch+note.getPitch();
		
		// fpitch is the rate stored in the note; fpitch2 also adds the track pitch and is used
		// only to measure the note's length.
		float fpitch=convertIPitchtoFPitch(iPitch);

		// pitch de la note augmenté du pitch de la track
		float fpitch2=convertIPitchtoFPitch(track.getPitch()+iPitch);
		
		
		// on mesure la longueur réelle de la note (avec le pitch de la track)
		// il faut calculer la frame de fin
		int endFrame=startFrame;
		// End frame = start + source length × fpitch2 / sampleRateCoef; for example 1000 frames at
		// rate 1 with coefficient 0.25 end 4000 frames later.
		if(track.isGenerated()){
			endFrame=endFrame+(int)((track.getToneGenerator().getLgr()*fpitch2/Player.getInstance().getSampleRateCoef()));
		}else{
			endFrame=endFrame+(int)((track.getSample().getSizeInFrames()*fpitch2/Player.getInstance().getSampleRateCoef()));
		}
		
		// on recherche dans les tickNotes correspondants s'il reste une place
		// s'il n'y a plus de place (plus de 4 notes sur le ticknote),
		// on écrase la première
		// s'il y a plusieurs slices, on les écrit toutes.
	
		for(int ii=0;(tickNum+ii)*Player.getInstance().getOrFrameLatency()<=(endFrame+1)&& ii<100 ; ii++){						
			TickNote tickNote=track.getTickNotes()[tickNum+ii];
			boolean noteOn=false;
			if (ii==0){
				noteOn=true;
			}
			
			// Takes the first free slot of the four; when all four are taken, slot 1 is
			// overwritten.
			if(tickNote.getLiveNote1().getStartFrame()==-1){
				tickNote.getLiveNote1().fill(startFrame,endFrame,iPitch,fpitch,fvelo,track,ephemere,noteOn);
			}else if(tickNote.getLiveNote2().getStartFrame()==-1){
				tickNote.getLiveNote2().fill(startFrame,endFrame,iPitch,fpitch,fvelo,track,ephemere,noteOn);
			}else if (tickNote.getLiveNote3().getStartFrame()==-1){
				tickNote.getLiveNote3().fill(startFrame,endFrame,iPitch,fpitch,fvelo,track,ephemere,noteOn);
			}else if (tickNote.getLiveNote4().getStartFrame()==-1){
				tickNote.getLiveNote4().fill(startFrame,endFrame,iPitch,fpitch,fvelo,track,ephemere,noteOn);
			}else{
				Log.v(TAG,"pas assez de notes "+pattern.getDisplayName()+":"+track.getDisplayName()+ " tck:" +tickNum);
				tickNote.getLiveNote1().fill(startFrame,endFrame,iPitch,fpitch,fvelo,track,ephemere,noteOn);
			}
		}
		// Each track is recorded once in the used-tracks list, however many notes it adds.
		if(!Model.getInstance().getDrumkit().getUsedTracks().contains(track)){
			Model.getInstance().getDrumkit().getUsedTracks().add(track);
		}
	}
	


/**
 * Twelve semitones per doubling: 12 gives 2.0, -12 gives 0.5 and 0 gives 1.0.
 */
private float convertIPitchtoFPitch(int iPitch) {
	return (float)Math.pow(2,(iPitch/12f));
}

private int getHumanShift(Track track){
	// For example human 2 with 1000-frame steps gives max 100; the fallback of 4 keeps nextInt's
	// bound positive.
	int max = track.getHuman()*Player.getInstance().getStepFrameLength()/20;
	if(max<=0){
		max=4;
	}
	return random.nextInt(max) ;
}



}
