/*
 * One slot of a track's tick table, which has one slot per render chunk. LiveNotesManager stamps
 * it with the pattern index, tick-in-pattern and song step that Player reads for its
 * notifications, and fills its four LiveNote slots in order. It also holds a controller code and a
 * float value.
 */
package com.zaltabex.cdmEngine.player;

public class TickNote {
	private final static String TAG = "TickNote";
	
	
	// le controller
	public static final int CMD_MUTE = 10;
	public static final int CMD_TRACKVOL = 11;
	public static final int CMD_TRACKPITCH = 12;
	public static final int CMD_TRACKPAN = 13;
	
	// la valeur
	public static final int CMD_DELAY =140;
	public static final int CMD_DELAY_FBACK =141;
	public static final int CMD_DELAY_TIME =142;
	public static final int CMD_DELAY_REP =143;
	
	public static final int CMD_MOD =130;
	public static final int CMD_MOD_PHASE =131;
	public static final int CMD_MOD_DEPTH =132;
	public static final int CMD_MOD_LEN =133;	
	
	public static final int CMD_FILTER =120;
	public static final int CMD_FILTER_CUTOFF =121;
	public static final int CMD_FILTER_REZ =122;

	public static final int CMD_ECHO =110;
	public static final int CMD_ECHO_FBACK =111;
	public static final int CMD_ECHO_TIME =112;	
	
	private int songStep;
	
	/**
	 * Index into the song's pattern list, as set by fillFromPattern; Player checks that it is in
	 * range before using it.
	 */
	private int patternID;
	private int tickNumInPattern;
	
	private int controler;
	private float value; 
	
	
	/**
	 * Four fixed note slots per tick; addNote2 treats a start frame of -1 as free and overwrites
	 * slot 1 when all four are taken.
	 */
	private LiveNote liveNote1 = new LiveNote();
	private LiveNote liveNote2 = new LiveNote();
	private LiveNote liveNote3 = new LiveNote();
	private LiveNote liveNote4 = new LiveNote();
	
	/**
	 * Every slot is marked empty explicitly, so a new tick plays nothing until notes are added.
	 */
	public TickNote(int songStep){
		this.songStep = songStep;
		liveNote1.setStartFrame(-1);
		liveNote2.setStartFrame(-1);
		liveNote3.setStartFrame(-1);
		liveNote4.setStartFrame(-1);
	}
	
	public int getPatternID() {
		return patternID;
	}

	public void setPatternID(int patternID) {
		this.patternID = patternID;
	}

	public int getTickNumInPattern() {
		return tickNumInPattern;
	}

	public void setTickNumInPattern(int tickNumInPattern) {
		this.tickNumInPattern = tickNumInPattern;
	}
	

	public String toString(){
		return " tck: "+getTickNumInPattern()+" sst:"+getSongStep()
				+" ln1:"+liveNote1
				+" ln2:"+liveNote2
				+" ln3:"+liveNote3
				+" ln4:"+liveNote4
				+" pat:"+getPatternID()
				+" ctr:"+getControler()
				+" val:"+getValue(); 
	}

	public int getSongStep() {
		return songStep;
	}

	public void setSongStep(int songStep) {
		this.songStep = songStep;
	}
	
	public int getControler() {
		return controler;
	}

	public void setControler(int controler) {
		this.controler = controler;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public LiveNote getLiveNote1() {
		return liveNote1;
	}

	public LiveNote getLiveNote2() {
		return liveNote2;
	}

	public LiveNote getLiveNote3() {
		return liveNote3;
	}

	public LiveNote getLiveNote4() {
		return liveNote4;
	}

	
}
