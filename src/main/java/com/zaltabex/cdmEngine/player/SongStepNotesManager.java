/*
 * Builds the note schedule for playback. fillStepNotes checks the song, clears every track, sets
 * the player timing and clears the tick buckets. It then lays out pattern notes at player ticks,
 * repeats looped tracks up to the player stop tick and, when the mixer is synced, sends each
 * track's notes to the native mixer. Patterns are placed one after another, each offset by its
 * beat count times 256 times the tick ratio. Each note goes through addNoteToSlot, and rolls and
 * echoes add further notes to the same track. All state is static, so configureTiming must run
 * before fillPatterns reads the step ticks and tick ratio.
 */
package com.zaltabex.cdmEngine.player;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.FrequencyTable;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.NoteRef;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.PitchTable;
import com.zaltabex.cdmEngine.model.SequenceItem;
import com.zaltabex.cdmEngine.model.Track;

import java.util.List;
import java.util.Random;

public class SongStepNotesManager{
    /**
     * Sum of the step counts of the sequence's valid patterns, set by configureTiming and read
     * through getTotalSteps.
     */
    private static int       totalSteps;
    /**
     * Shared generator for the humanize offsets drawn in randomOffset.
     */
    private static Random    random = new Random();

    private static boolean   mReady = false;
    
    /**
     * Fixed table of 2000 buckets, each about 4096 player ticks wide; slots are created by the
     * first resetBuckets and reused after that, so ticks mapping past index 1999 are dropped.
     */
    private static TickBucket []tickBuckets= new TickBucket[2000];

    static {
        // The native mixer library must be loaded before jniFillSongStepNotesFunct is called, so
        // it is loaded when the class is initialised; if it is missing, class initialisation
        // fails.
        System.loadLibrary("mixer");
    }
    
    /**
     * For each tick, store the notes to play
     */
    public static void fillStepNotes() {
        // Each guard returns before any track is cleared, so the previous notes stay in the
        // tracks.
        if (AppModel.getSong() == null) {
            DebugLog.log("SongStepNotesManager", "*** FATAL fill  noSong");
            return;
        }
        if (AppModel.getSong().getPatterns().size() == 0) {
            DebugLog.log("SongStepNotesManager", "*** FATAL fill  noPatterns");
            return;
        }
        if (EngineModel.getCurrentPattern() == null) {
            DebugLog.log("SongStepNotesManager", "** FATAL fill no current pattern ");
            return;
        }
        // With patterns but no sequence, the first pattern is selected at step 0 and nothing is
        // filled; the fill code below reads sequence entry 0 and relies on this early return.
        if (AppModel.getSong().getSequence().size() == 0) {
            DebugLog.log("SongStepNotesManager", "** WARN fill no Sequence ");
            EngineModel.selectPattern((Pattern) AppModel.getSong().getPatterns().get(0), 0);
            return;
        }

        // Every track starts empty; addNoteToSlot clears the flag on a track as soon as one note
        // lands on it.
        for(Track t:AppModel.getSong().getTracks()){
        	t.clearNotes();
        	t.resetState();
        	
        	t.setEmpty(true);
        		
        }

    	// Each pattern refreshes its 16 steps before their notes are read.
    	for(Pattern pa:(List<Pattern>) AppModel.getSong().getPatterns()){
    		for(int step=0;step<16;step++)
    			pa.updateStep( step);
    	}
        // Timing comes first, because fillPatterns and loopTrack read the step ticks, tick ratio
        // and player range that configureTiming sets.
        configureTiming();
        
        resetBuckets();

        long time = System.currentTimeMillis();

        fillPatterns();

        for(Track t:AppModel.getSong().getTracks()){
        	// Looping runs on the notes just filled, and commitNotes follows so the native copy
        	// below sees the final list.
        	loopTrack(t);
        	
        	t.commitNotes();

	        if(Player.isMixerSync())
	        {
		        int n=0;
		        for(int i=0;i<t.getNotes().length;i++){
		        	FillNote note=t.getNotes()[i];
		
		            // Slots whose start tick is Integer.MAX_VALUE hold no note and are skipped;
		            // each sent note keeps its slot index i.
		            if (note.getStartTick() == Integer.MAX_VALUE) {
		                continue;
		            }
		            jniFillSongStepNotesFunct(t.getIndex(),note.getStartTick(), note.getStopTick(), note.getFrequency(), note.getLeftGain(), note.getRightGain(), i);
		            n++;
		        }
	
		        DebugLog.log("SongStepNotesManager", t.getName() + "  nb notes=" + n);
		
		        // mark the remaining slots as empty
		        for (; n < 499; n++) {
		        	jniFillSongStepNotesFunct( t.getIndex(),Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0, 0, n);
		        }
	        }
        } // next track

        time = System.currentTimeMillis() - time;
        DebugLog.log("SongStepNotesManager", time + " ms  <- fill");

    }

    /**
     * Repeats the notes inside the track loop until the player stop tick
     */
	private static void loopTrack(Track t){
		DebugLog.log("SongStepNotesManager", "start loopTrack "+t);
		
		// When looping is on, every note starting in the loop's tick range is copied from the
		// player start tick onward, once per loop length, until the player stop tick; notes
		// outside the loop are dropped. Example: 7 step ticks and loop steps 4 to 8 give ticks 28
		// to 56, so a note at tick 35 is placed at playerStart+7, then +35, +63 and so on.
		if(t.isLoopEnabled() ){
			
			// get loop start/stop ticks
			int loopStartTick=(int)(t.getLoopStart()*Player.getStepTicks());
			int loopStopTick=(int)(t.getLoopEnd()*Player.getStepTicks());
			int tick;
			int nTotalNotes=0;

			// Copies go to a separate buffer because clearNotes below empties the track's own
			// list; copies past 500 are dropped while tick still advances.
			FillNote[] tempNotes=new FillNote[500];
			for(int i=0;i<tempNotes.length;i++){
				tempNotes[i]=new FillNote();
				tempNotes[i].reset();
			}
			
			// adjust note ticks to actual player ticks
			for(int i=0;i<t.getNotes().length;i++){
				FillNote note=t.getNotes()[i];

				if(note.getTrack()!=null && (note.getStartTick()>= loopStartTick)
				&& (note.getStartTick()<loopStopTick )) 
				{
					// The copy keeps its offset inside the loop as well as its duration, gain,
					// pitch and frequency.
					tick=Player.getPlayerStart() +(note.getStartTick()-loopStartTick);
					int duration=(note.getStopTick()-note.getStartTick());
					float gain=note.getGain();
					int pitch=note.getPitch();
					float hz=note.getFrequency();
					
					while(tick<Player.getPlayerStop()){
     				    if (nTotalNotes < 500) {
 	    					tempNotes[nTotalNotes++].set(tick, tick+duration, t, gain, pitch, hz);
 	    				}
					    tick += loopStopTick - loopStartTick;
					}
				} 
			} // next 
			
			// store back in track at right tick
			t.clearNotes();
			// tick is reused here as an index into the buffer.
			for(tick=0;tick<nTotalNotes;tick++){
				t.nextNote().set(tempNotes[tick].getStartTick(), tempNotes[tick].getStopTick(), t, tempNotes[tick].getGain(), 
						tempNotes[tick].getPitch(), tempNotes[tick].getFrequency());
				DebugLog.log("SongStepNotesManager", "loopTrack2 "+t.getName()+" start="+tempNotes[tick].getStartTick()+" pitch="+tempNotes[tick].getPitch());
			}
			t.commitNotes();
			DebugLog.log("SongStepNotesManager", "end loopTrack "+t);
		}
		
	}
	
    /**
     * Fills the notes of the whole sequence (song mode) or of the current pattern played four times,
     * then the pattern that follows the end of the loop
     */
     private static void fillPatterns(){
        int sequenceTick=0;
        // In song mode each sequence entry, in order, marks its steps in the buckets at the
        // current offset and then fills its notes; the returned offset is where the next entry
        // starts.
        if (AppModel.getSong().isSongMode()) {
            Pattern p = null;
            int barNumber = 0;
            for (; (barNumber < AppModel.getSong().getSequence().size()); barNumber++) {
            	
                if (AppModel.getSong().getPatterns().size() > 0) {
                	
                    SequenceItem item = (SequenceItem) AppModel.getSong().getSequence().get(barNumber);
                    
                    p = (Pattern) AppModel.getSong().getPatterns().get(item.getPatternIndex());
                    
                    storeNotesInBuckets(p, barNumber, sequenceTick);
                    
                    sequenceTick = fillPatternNotes(p, sequenceTick,barNumber);

                }
            }

            Pattern lastPattern=null;
  
        	// Reading sequence entry 0 relies on fillStepNotes having already returned for an
        	// empty sequence.
        	lastPattern=(Pattern) AppModel.getSong().getPatterns().get(((SequenceItem) AppModel.getSong().getSequence().get(0)).getPatternIndex());

            // One extra pattern is filled past the end. It is sequence entry 2's pattern when
            // pre-roll is on and the sequence has one, otherwise entry 0's. Its index argument is 0.
            fillPatternNotes(Player.isPreRoll() && AppModel.getSong().getSequence().size() > 2?(Pattern) AppModel.getSong().getPatterns().get(((SequenceItem) AppModel.getSong().getSequence().get(2)).getPatternIndex()):lastPattern,sequenceTick,0);
            return;
        } else {
        	int patternIndex=0;
            // Outside song mode the current pattern is filled four times in a row, matching the
            // four pattern lengths configureTiming sets as the player end; pass numbers 0 to 3 are
            // stored as the bar in the buckets.
            while (patternIndex<4) {
                Pattern p = EngineModel.getCurrentPattern();
                if (p == null) {
                    return;
                }
                storeNotesInBuckets(p, patternIndex, sequenceTick);
                sequenceTick = fillPatternNotes(p, sequenceTick,patternIndex);
                
                patternIndex++;
            }
            Pattern lastPattern=null;
          	lastPattern = (Pattern) AppModel.getSong().getPatterns().get(((SequenceItem) AppModel.getSong().getSequence().get(0)).getPatternIndex());
            // The extra pattern starts at the offset reached after the four passes.
            fillPatternNotes(Player.isPreRoll() && AppModel.getSong().getSequence().size() > 2?(Pattern) AppModel.getSong().getPatterns().get(((SequenceItem) AppModel.getSong().getSequence().get(2)).getPatternIndex()):lastPattern,sequenceTick,0);
        }

    }

    /**
     * Pattern notes use pattern ticks, 256 per beat. The length passed down is in those units, and
     * the returned offset converts it to player ticks. Example: 4 beats is 1024 pattern ticks, so
     * with a tick ratio of 450 and offset 0 the next pattern starts at 460800. Extra notes are
     * filled the same way as regular notes.
     */
    private static int fillPatternNotes(Pattern p, int patternOffset,int patternIndexInSequence) {
        int beatStep = 256;
        int patternLength = (int) (p.getBeats() * beatStep);
        for (NoteRef gainNote : (List<NoteRef>) p.getNotes()) {
            fillNote(p, patternOffset, patternLength, gainNote);
        }

        for (NoteRef gainNote : (List<NoteRef>) p.getExtraNotes()) {
            fillNote(p, patternOffset, patternLength, gainNote);
        }
        
        return (int) (Player.getTickRatio() * patternLength + patternOffset);
    }

    private static void fillNote(Pattern pattern,  float patternoffset, int patternSize, NoteRef gainNote) {
    	// Hints the scheduler to let other threads run between notes, since a fill makes one call
    	// per note.
    	Thread.yield();
        int trackIndex = gainNote.getTrackIndex();
        
        // An out-of-range track index gives null, and the note is skipped with a log line.
        Track t=(trackIndex >= 0 && trackIndex < AppModel.getSong().getTracks().length) ? AppModel.getSong().getTracks()[trackIndex] : null;
        
        
        if (t == null) {
            DebugLog.log("SongStepNotesManager", "track null");
            return;
        }
        // repeat marker: repeats the earlier notes of the same track until the pattern end
        if (gainNote.getNote().isRepeatMarker()) {
            for (NoteRef repeated : (List<NoteRef>) pattern.getNotes()) {
                if (repeated.getTrackIndex() == trackIndex) {
                    // Positions are in pattern ticks: beat times 256 plus tick.
                    int startTick = repeated.getBeat() * 256 + repeated.getTick(); 
                    int stopTick = gainNote.getBeat() * 256 + gainNote.getTick();

                    // Only notes of the same track placed before the marker are repeated; the
                    // marker itself has equal ticks and is skipped.
                    if(startTick<stopTick){

		                    // Copies start one marker distance after the original and repeat every
		                    // marker distance up to the pattern length. Example: a note at tick 64
		                    // and a marker at 256 give copies at 320, 576 and 832 in a 1024-tick
		                    // pattern.
		                    for(int y=startTick+stopTick;y<=patternSize;y+=stopTick){

		                        // Each copy is split back into beat and tick so fillTrackNote can
		                        // place it like a normal note.
		                        NoteRef note=new NoteRef(trackIndex,y/256,y%256,repeated.getNote());
		                    	fillTrackNote(pattern, patternoffset, note, t);

		                    }
                    }
                }
            }
        } else {
            fillTrackNote(pattern, patternoffset, gainNote, t);
        }

    }

    private static void fillTrackNote(Pattern pattern, float patternOffset, NoteRef gainNote, Track t) {

        FillNote note = t.nextNote();
        addNoteToSlot(pattern, t, note, gainNote, patternOffset);

        // roll: six extra notes, 18 ticks apart
        if (gainNote.getNote().isRoll()) {
            float gain = gainNote.getNote().getGain();
            // Roll notes get a gain of i/9 times the note gain plus 0.4 and sit 18 pattern ticks
            // apart. With a gain of 0.9 they rise from 0.5 at +18 to 1.0 at +108.
            for (int i = 1; i < 7; i ++) {
                note = t.nextNote();
                Note newGainNote = new Note(gainNote.getNote().getPitch(), i / 9f * gain + 0.4f, false, false, 0, false);
                NoteRef repeatNote = new NoteRef(t.getIndex(), gainNote.getBeat(), gainNote.getTick() + i * 18, newGainNote);
                addNoteToSlot(pattern, t, note, repeatNote, patternOffset);
            }
        }
        // echoes
        if (t.getEcho().isEnabled()) {
        	addEchoes( patternOffset, note, gainNote.getNote(),t,pattern);
        }

    }


    /**
     * Sets start/stop ticks, gain, pitch and frequency of the note
     */
    public static void addNoteToSlot( Pattern pattern,Track t,FillNote note, NoteRef gainNote, float patternOffset) {
  
        t.setEmpty(false);
        int cdlPitch = 0;
        // Scale notes take their pitch from the track scale and the note's degree; other notes are
        // offsets from the track's base pitch.
        if (gainNote.getNote().isScaleNote()) {
        	cdlPitch = PitchTable.getInstance().getPitch(t.getScale(), gainNote.getNote().getDegree());
        } else {
        	cdlPitch = t.getBasePitch() + gainNote.getNote().getPitch();
        }
        float hz = FrequencyTable.getFrequency(cdlPitch);
        // The offset is already in player ticks; only the note's own position is scaled by the
        // tick ratio in getNoteTick.
        int startTick = (int) (patternOffset + getNoteTick(gainNote,pattern));
        if (t.getHumanize() > 0) {
            startTick += randomOffset(t);
        }
        // Without a sample the note has zero length; with one, its length in ticks is the sample
        // length times the frequency over the sample rate.
        int stopTick = startTick;
        if (t.getSample() != null) {
            stopTick += (int) (t.getSample().getLength() * hz / Player.getSampleRate());
        }
        note.set(startTick, stopTick, t, gainNote.getNote().getGain(), cdlPitch, hz);

    }
    

    private static void addEchoes(float patternOffset, FillNote fillNote, Note gainNote, Track track,Pattern p) {
        int loops = 0;
        float gain = track.getEcho().getFeedback();
        // The echo count is 5 times the amount plus 1, truncated: an amount of 0.5 gives 3 echoes.
        loops = (int) (5 * track.getEcho().getAmount() + 1);

        int delaySteps = track.getEcho().getDelay();
        
        for (int i = 0; i < loops; i++) {
            // Each echo is shifted by one more delay in ticks, start and stop together.
            int offset = (i + 1) * delaySteps;
            // The gain is multiplied before use, so the first echo already carries feedback
            // squared. With feedback 0.5, the echoes get 0.25, 0.125 and 0.0625 of the note gain.
            gain *= track.getEcho().getFeedback();
            FillNote note = track.nextNote();
            note.set(fillNote.getStartTick() + offset, fillNote.getStopTick() + offset, fillNote.getTrack(), gainNote.getGain() * gain, fillNote.getPitch(), fillNote.getFrequency());
        }
    }
    
    public static int getNoteTick(NoteRef gainNote,Pattern pattern) {
        // Beat times 256 plus tick gives the pattern tick, which the tick ratio turns into player
        // ticks; the result is truncated.
        return (int) (((float)gainNote.getBeat() * 256 + gainNote.getTick()) * Player.getTickRatio());
    }

    private static void resetBuckets() {
		// Slots are created once and cleared on every fill, so bucket data from an earlier fill
		// never carries over.
		for(int b=0;b<2000;b++){
	  		if(tickBuckets[b]==null)
	  			tickBuckets[b]=new TickBucket();
	  		tickBuckets[b].clear();
		}

    }
   
	private static void configureTiming(){
    	if (EngineModel.getCurrentPattern() == null) {
            Player.setPlayerRange(0, 1024);
        } else {	
            float tempoStretch = AppModel.getSong().getBeatsPerMinute() * AppModel.getMasterTempo();
            // Example: 120 beats per minute, master tempo 1 and 4 steps per beat give
            // 120*120/(512*4), about 7.03 step ticks. The tick ratio scales that by 256 over the
            // pattern resolution.
            float ticks = tempoStretch * 120f / (512f * AppModel.getSong().getStepsPerBeat());
       	
            Player.setStepTicks(ticks);
            Player.setTickRatio(ticks * 256f / EngineModel.getCurrentPattern().getResolution());

            totalSteps = sumPatternSizes();

            // The end tick is the total beats times 256 times the tick ratio. In song mode that
            // counts all sequence patterns; otherwise it counts four passes of the current
            // pattern, matching fillPatterns.
            int ticksEnd = (int) ((AppModel.getSong().isSongMode() ? sumPatternBeats() : (EngineModel.getCurrentPattern().getBeats() * 4)) * Player.getTickRatio() * 256f);
            // With pre-roll the player starts after two lengths of the current pattern; otherwise
            // it starts at tick 0.
            Player.setPlayerRange(Player.isPreRoll() ? (int) ((EngineModel.getCurrentPattern().getBeats() * 2) * Player.getTickRatio() * 256f) : 0, ticksEnd);

            
        }

    }
    
    private static int sumPatternSizes() {
        int sum = 0;
        
        int number=0;
        for(SequenceItem seqItem:(List<SequenceItem>) AppModel.getSong().getSequence()){
        	int index=seqItem.getPatternIndex();
            // This counts only sequence entries whose index is in the pattern list.
            if (index >= 0 && index < AppModel.getSong().getPatterns().size()) {
                Pattern p = (Pattern) AppModel.getSong().getPatterns().get(index);
                sum += p.getStepCount();
                
                number ++;
            }
        }
        return sum;
    } 

    private static int sumPatternBeats() {
        int sum = 0;
        for(SequenceItem seqItem:(List<SequenceItem>) AppModel.getSong().getSequence()){
        	int index=seqItem.getPatternIndex();
            // Entries whose pattern index is outside the pattern list are skipped, as in
            // sumPatternSizes.
            if (index >= 0 && index < AppModel.getSong().getPatterns().size()) {
                Pattern p = (Pattern) AppModel.getSong().getPatterns().get(index);
                sum += p.getBeats();
            }
        }
        return sum;
    }

    private static int randomOffset(Track track) {
        // The range grows with humanize and step length, and the offset drawn is in [0, range).
        // Example: humanize 10 and 7 step ticks give 3.5, so offsets run from 0 to 2.
        float offset = (track.getHumanize() * Player.getStepTicks()) / 20;
        // A range under one tick falls back to a range of 4 ticks.
        if (offset < 1) {
            offset = 4;
        }
        return random.nextInt((int) offset);
    }


    
    public static int getTotalSteps() {
        return totalSteps;
    }

 
  /**
   * The bar is the sequence entry or pass number of the pattern.
   */
  private static void storeNotesInBuckets(Pattern pattern, int bar, int offset) {
	  	
     	// Each step's start tick is rounded to its nearest bucket and overwrites what that bucket
     	// held, so when several steps fall in one bucket the last one is kept.
     	for(int i=0;i<pattern.getStepCount();i++){
     		int tick= (int)(offset+(Player.getStepTicks()*i));
     		int bucket=tickToBucket(tick);

     		// -1 and the last bucket index are both skipped.
     		if(bucket==-1 || bucket+1>= tickBuckets.length){
     			continue;
     		}
     		
       		tickBuckets[bucket].setStartTick(tick);
       		tickBuckets[bucket].setBar(bar);
       		tickBuckets[bucket].setPattern(pattern.getIndex());
       		tickBuckets[bucket].setStep(i);

     	}
	  } 
  
  /**
   * Returns the value stored at the given index of a bucket
   */
   public static short getBucketValue(int bucket,int index) {
	   if(bucket==-1 || bucket>=tickBuckets.length){
	   		return 0;
		} 
        return tickBuckets[bucket].getValue(index);
    }
   public static void setBucketValue(int bucket,int index,short patternIndex) {
	   if(bucket==-1 || bucket>=tickBuckets.length){
	   		return ;
		}    
       tickBuckets[bucket].setValue(patternIndex, index);
    }
 
    public static void addValueToMax(int bucket,short gain) {    
       // Unlike the getters, this rejects any negative bucket and logs it.
       if(bucket<0 || bucket>=tickBuckets.length){
    	   DebugLog.log("SongStepNotesManager", "WARN addValToMax tick="+bucket+" < "+tickBuckets.length);
    	   return;
       }
       tickBuckets[bucket].addToMax(gain); 
    }

    public static int tickToBucket(int tick) {
    	// Buckets are 4096 ticks wide, and a remainder above 2048 rounds up. Example: tick 6000
    	// has remainder 1904 and maps to 1, while tick 7000 has remainder 2904 and maps to 2.
    	int bucket=tick/4096;
    	// round to the nearest bucket
    	if((tick%4096)>2048)
    		bucket++;
    	
    	// Indexes outside the table give -1, which the bucket getters answer with 0.
    	if(bucket>=tickBuckets.length||bucket<0){
    		return -1;
    	}
    	        
    	return bucket;
   }
    /**
     * These getters take a bucket index. -1 and indexes past the end return 0.
     */
    public static int getBucketNoteCount(int bucket) {  
    	if(bucket==-1 || bucket>=tickBuckets.length){
    		return 0;
		}
        return tickBuckets[bucket].getNoteCount();
    }

    public static int getBucketTick(int bucket) {
    	if(bucket==-1 || bucket>=tickBuckets.length){
    		return 0;
		}
        return tickBuckets[bucket].getTick();
    }
    
	public static int getBucketMax(int bucket) {
    	if(bucket==-1 || bucket>=tickBuckets.length){
    		return 0;
		}
        return tickBuckets[bucket].getMax();
	}

    /**
     * Implemented in the native mixer library; fillStepNotes calls it once per sent slot for each
     * track.
     */
    private static native void jniFillSongStepNotesFunct(int trackNum,int startTick,int stopTick,float frequency,float leftGain,float rightGain,int index);
    
}
