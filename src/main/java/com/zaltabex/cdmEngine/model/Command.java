package com.zaltabex.cdmEngine.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Toast;

import com.zaltabex.cdmEngine.drumkit.Drumkit;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.cdmEngine.player.WaveRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * All actions manager...
 */
public class Command {

	private static final String TAG = "Command";

	private static Command instance = null;

	public static final String PATTERN_LIB_FILE_NAME = "/zaltabex/patternLib.xml";

	public static final String SAVE_SONG_FILE_NAME = "/zaltabex/lastSong.song.xml";

	public static final String SONG_TAG = "song";

	public static final String SEQUENCE_TAG = "SEQUENCE_ID";

	public static final String TRACK_TAG = "TRACK_ID";

	public static final String PATTERN_TAG = "PATTERN";

	public static final String SAVE_KIT_FILE_NAME = "/zaltabex/lastKit.kit.zip";

	private int sequencer;

	private Pattern currentPattern;

	// Liveloop !!
	private int patternDurationLoopSequence = 2;

	private boolean useAnimations;

	private boolean clipping = false;

	// Copy/paste memory, as long as the longest pattern (8 measures of 8/4)...
	private Pattern pasteBufferPattern = new Pattern(64, 8, "paste");
	private Pattern pasteBufferTrack = new Pattern(64, 1, "pasteTrack");

	// Variation mode (random track mutes)...
	private boolean variation = false;

	private Random rnd = new Random();

	private boolean recording = true;

	// Solo track...
	private Track soloTrack;

	static Random random = new Random();

	public boolean noSave = false;

	private Command() {
		// Nothing to do here...
	}

	public static Command getInstance() {
		if (null == instance) {
			instance = new Command();
		}
		return instance;
	}

	/**
	 * Called at startup, read all config files, or initialise drumkit/song.
	 * 
	 * @param activity
	 *            parent activity
	 * @param useSdCard
	 *            use an sdcard or internal storage
	 * 
	 */
	public void initSong(final Activity activity, final boolean useSdCard) {

		Log.v(TAG, "initSong");

		// Init dirs structure...
		// Original files will be copied here...
		CdmUtils.getInstance().createDirectorys(activity.getApplicationContext(), useSdCard);

		// Copy original kits to local dir files...
		CdmUtils.getInstance().createDrumkitLibrary(activity.getApplicationContext(), useSdCard);

		// Copy original samples to local dir files...
		CdmUtils.getInstance().createSamplesLibrary(activity.getApplicationContext(), useSdCard);

		if (Model.getInstance().isWriteError()) {
			// Something has gone really wrong...
			// Not enought space on sdcard ?
			CdmUtils.displayAlert(activity, "*** Error, can't create work files (not enought space on device ?)");

		} else {
			// Read drumkit (last used drumkit)...
			readDrumkit(activity, useSdCard);

			// Read pattern library...
			readPatternLib(activity, useSdCard);

			// Read song (last saved song)...
			readSong(activity, useSdCard);

			if (Model.getInstance().getDrumkit() != null) {
				Model.getInstance().getDrumkit().initSamples();
			} else {
				// drumkit file corrupted...
				String drumkitName = CdmUtils.getInstance().getRootDir(activity.getApplicationContext(), useSdCard) + SAVE_KIT_FILE_NAME;
				File drumkitFile = new File(drumkitName);
				String softMessage = "*** Error drumkit  corrupted: " + drumkitName;
				Log.v(TAG, softMessage);
				CdmUtils.displayAlert(activity, softMessage);
				Toast.makeText(activity.getApplicationContext(), softMessage, Toast.LENGTH_LONG).show();
				drumkitFile.delete();
				noSave = true;
			}

			if (Model.getInstance().getSong().getPatterns().size() <= 0) {
				// songfile corrupted...
				String softMessage = "*** Error songfile corrupted: ";
				Toast.makeText(activity.getApplicationContext(), softMessage, Toast.LENGTH_LONG).show();
				String songName = CdmUtils.getInstance().getRootDir(activity.getApplicationContext(), useSdCard) + SAVE_SONG_FILE_NAME;
				File songFile = new File(songName);
				songFile.delete();
				noSave = true;
			}

			// first load...
			Model.getInstance().getPreferences(activity.getApplicationContext());

			// Init sounds system...
			getInstance().doChangeSoundSettings();

		}

	}

	/**
	 * Read last used drumkit.
	 * 
	 * @param activity
	 *            parent activity
	 * @param useSdCard
	 *            use an sdcard or internal storage
	 */
	private void readDrumkit(final Activity activity, final boolean useSdCard) {
		Drumkit drumkit = new Drumkit();
		String drumkitName = CdmUtils.getInstance().getRootDir(activity.getApplicationContext(), useSdCard) + SAVE_KIT_FILE_NAME;
		File drumkitFile = new File(drumkitName);
		if (drumkitFile.exists()) {
			// Save found...
			int nb = drumkit.read(drumkitFile);
			if (nb > 0) {
				// if load return a big enough, drumkit should not be
				// corrupted...
				Log.v(TAG, "Drumkitfound... loaded with sounds = " + nb + " :" + drumkitName);
				Model.getInstance().setDrumkit(drumkit);

				// Init sounds samples...
				Model.getInstance().getDrumkit().initSamples();
			} else {
				// drumkit file corrupted...
				String softMessage = "*** error drumkit  corrupted: " + drumkitName;
				Log.v(TAG, softMessage);
				CdmUtils.displayAlert(activity, softMessage);
				noSave = true;

			}
		} else {
			// no drumkit save found...
			String softMessage = "*** error drumkit not found " + drumkitName;
			Log.v(TAG, softMessage);
			Toast.makeText(activity.getApplicationContext(), softMessage, Toast.LENGTH_LONG).show();
			noSave = true;
		}
	}

	private void readPatternLib(final Activity activity, final boolean useSdCard) {
		Song patternLibSong = new Song();
		String patternLibSongName = CdmUtils.getInstance().getRootDir(activity.getApplicationContext(), useSdCard) + PATTERN_LIB_FILE_NAME;
		File patternLibFile = new File(patternLibSongName);
		if (patternLibFile.exists()) {
			// Pattern lib found...
			int nb = patternLibSong.read(patternLibFile);
			if (nb > 0) {
				Log.v(TAG, "Pattern Library found... loaded with patterns = " + nb + " :" + patternLibSongName);
				Model.getInstance().setPatternLib(patternLibSong);
			} else {
				// file corrupted...
				String softMessage = "*** error pattern lib  corrupted: " + patternLibSongName;
				Log.v(TAG, softMessage);
				CdmUtils.displayAlert(activity, softMessage);
				Toast.makeText(activity.getApplicationContext(), softMessage, Toast.LENGTH_LONG).show();

				// Kill it...
				patternLibFile.delete();
				noSave = true;
			}

		} else {
			// File not found...
			String softMessage = "*** error pattern lib not found " + patternLibSongName;
			Log.v(TAG, softMessage);
			Toast.makeText(activity.getApplicationContext(), softMessage, Toast.LENGTH_LONG).show();
			noSave = true;
		}
	}

	/**
	 * Read the last used song.
	 * 
	 * @param activity
	 *            parent activity
	 * @param useSdCard
	 *            use an sdcard or internal storage
	 */
	private void readSong(final Activity activity, final boolean useSdCard) {
		Song song = new Song();
		Model.getInstance().setSong(song);

		String songName = CdmUtils.getInstance().getRootDir(activity.getApplicationContext(), useSdCard) + SAVE_SONG_FILE_NAME;
		File songFile = new File(songName);
		if (songFile.exists()) {
			// Save found...
			int nb = song.read(songFile);
			if (nb > 0) {
				// if load return a big enough, patterns should not be
				// corrupted...
				Log.v(TAG, "Save Song found... loaded with patterns = " + nb + " :" + songName);

				if (!songName.contains("lastSong")) {
					// Update current name...
					Model.getInstance().getSong().setDisplayName(CdmUtils.getInstance().fixName(songFile.getName()));
				}

				Player.getInstance().setTempo(Model.getInstance().getSong().getTempo());
				LiveNotesManager.getInstance().fill();
			} else {
				// file corrupted...
				String softMessage = "*** error save song corrupted: " + songName;
				Log.v(TAG, softMessage);
				Toast.makeText(activity.getApplicationContext(), softMessage, Toast.LENGTH_SHORT).show();
				CdmUtils.displayAlert(activity, softMessage);

				// Kill it...
				songFile.delete();
				noSave = true;

			}
		} else {
			// no save found...
			String softMessage = "*** error save song not found " + songName;
			Log.v(TAG, softMessage);
			Toast.makeText(activity.getApplicationContext(), softMessage, Toast.LENGTH_SHORT).show();
			noSave = true;
		}
	}

	/**
	 * Set a note in the given pattern.
	 * 
	 * @param pattern
	 *            pattern to modify
	 */
	public void addNote(Pattern pattern, int tick, int selectedTrackId, Note newNote) {
		if (tick < pattern.getNbSteps() && selectedTrackId < pattern.getNbTracks()) {
			pattern.setNote(tick, selectedTrackId, newNote);

			LiveNotesManager.getInstance().fill();
		}
	}

	/**
	 * Clear a note in the given pattern.
	 * 
	 * @param pattern
	 *            pattern to modify
	 */
	public void removeNote(Pattern pattern, int tick, int selectedTrackId) {
		if (tick < pattern.getNbSteps() && selectedTrackId < pattern.getNbTracks()) {
			pattern.getNote(tick, selectedTrackId).clear();

			// if it was a loop point, verify and change...
			pattern.reinitLoopPoints(selectedTrackId);

			LiveNotesManager.getInstance().fill();
		}
	}

	/**
	 * Add sample to track...
	 * 
	 * @param track
	 *            track to add to
	 * @param sample
	 *            sample to add
	 */
	public void addSampleToTrack(Track track, Sample sample) {
		track.setSample(sample);

	}

	/**
	 * Remove sequence.
	 * 
	 * @param selectedSequence
	 *            the sequence to remove
	 */
	public void removeSequence(Sequence selectedSequence) {
		Model.getInstance().getSong().getSequences().remove(selectedSequence);

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Add a sequence at given position, idSequence is clamped to the bounds of
	 * the sequence list...
	 * 
	 * @param selectedPattern
	 *            pattern played by the new sequence
	 * @param idSequence
	 *            index to add sequence
	 */
	public void addSequence(Pattern selectedPattern, int idSequence) {
		if (idSequence > Model.getInstance().getSong().getSequences().size()) {
			idSequence = Model.getInstance().getSong().getSequences().size();
		}

		if (idSequence <= 0) {
			idSequence = 0;
		}

		Sequence sequence = new Sequence(Model.getInstance().getSong().getPatterns().indexOf(selectedPattern), 1);
		Model.getInstance().getSong().getSequences().add(idSequence, sequence);

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Stop, reinit audio and start again if it was playing.
	 */
	public void doChangeSoundSettings() {
		boolean reStart = false;
		if (Player.getInstance().isPlaying()) {
			reStart = true;
		}
		Player.getInstance().stop();

		Player.getInstance().rewind();

		Player.getInstance().initAudioTrack();

		// Control the tempo change...
		Player.getInstance().setTempo(Model.getInstance().getSong().getTempo());

		LiveNotesManager.getInstance().fill();

		// Computes delay parameters (no drumkit when its file was missing or corrupt at start)...
		if (Model.getInstance().getDrumkit() != null) {
			for (Track iTrack : Model.getInstance().getDrumkit().getTracks()) {
				iTrack.getDelayEffect().computeDelayParameters();
			}
		}

		if (reStart) {
			getInstance().togglePlayPause();
		}
	}

	/**
	 * Toggle Play/Stop
	 */
	public void togglePlayPause() {
		if (Player.getInstance().isPlaying()) {
			Player.getInstance().stop();

			// Clear delays...
			for (Track iTrack : Model.getInstance().getDrumkit().getTracks()) {
				iTrack.getEchoEffect().clearEchoBuffer();
			}
			WaveRenderer.getInstance().clearBuffer();
		} else {
			Thread t = new Thread(Player.getInstance());

			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		}
	}

	/**
	 * Move to next pattern in playlist
	 */
	public void updateSequencer() {
		sequencer = getNextSequence();
		// Cap it if sequencer > sequence size...
		if (Model.getInstance().getSong().isSequenced() && sequencer < Model.getInstance().getSong().getSequences().size()) {
			Pattern newPattern = Model.getInstance().getSong().getPatterns().get(Model.getInstance().getSong().getSequences().get(sequencer).getPatternId());
			setCurrentPattern(newPattern);
		}
	}

	/**
	 * Compute some variation in the loop...
	 */
	public void doVariation() {
		if (isVariation()) {
			for (Track iTrack : Model.getInstance().getDrumkit().getTracks()) {
				iTrack.setMuted(false);
				if (random.nextInt(4) == 0) {
					iTrack.setMuted(true);
				}
			}
		}
	}

	/**
	 * Helper to get next sequence id to play, use by tick computation and
	 * updateSequencer.
	 * 
	 * @return next sequence id, wrapped to 0 if too big
	 */
	private int getNextSequence() {
		// Loop at end
		int nextSequence = sequencer + 1;

		if (nextSequence >= Model.getInstance().getSong().getSequences().size()) {
			nextSequence = 0;
		}

		return nextSequence;
	}

	/**
	 * Compute and returns next pattern.
	 * 
	 * @return next pattern to play
	 */
	public Pattern getNextPattern() {
		int pattId = 0;
		// Loop at end
		int seqId = getNextSequence();

		if (seqId < Model.getInstance().getSong().getSequences().size()) {
			pattId = Model.getInstance().getSong().getSequences().get(seqId).getPatternId();

			if (pattId >= Model.getInstance().getSong().getPatterns().size()) {
				pattId = 0;
			}
		}
		return Model.getInstance().getSong().getPatterns().get(pattId);
	}

	public Pattern getCurrentPattern() {
		if (null == currentPattern) {
			// First init here !!!
			currentPattern = Model.getInstance().getSong().getPatterns().get(0);
		}
		return currentPattern;
	}

	/**
	 * Set next pattern to play (or currently playing).
	 * 
	 * @param currentPattern
	 */
	public void setCurrentPattern(Pattern currentPattern) {
		this.currentPattern = currentPattern;
	}

	public Pattern getPasteBufferPattern() {
		return pasteBufferPattern;
	}

	/**
	 * Clean all data of current pattern
	 */
	public void clearPattern() {
		clearPattern(getCurrentPattern());
	}

	/**
	 * Clean all data of pattern
	 * 
	 * @param pattern
	 *            pattern to clear
	 */
	public void clearPattern(Pattern pattern) {
		pattern.clearAll();

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Clean all data of track
	 * 
	 * @param pattern
	 *            pattern to clear
	 * @param selectedTrack
	 *            track to clear
	 */
	public void clearTrack(Pattern pattern, int selectedTrack) {
		pattern.clearTrack(selectedTrack);

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Fill current selected track...
	 * 
	 * @param selectedTrack
	 *            id of track to fill
	 */
	public void fillTrack(Pattern pattern, int selectedTrack) {
		pattern.clearTrack(selectedTrack);
		pattern.autoGenerateTrack(selectedTrack);

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Fill all !
	 */
	public void fillPattern(boolean fillBass) {
		fillPattern(getCurrentPattern(), fillBass);
	}

	/**
	 * Fill all !
	 */
	public void fillPattern(Pattern pattern, boolean fillBass) {
		pattern.clearAll();
		pattern.autoGenerate(pattern.getId(), fillBass);

		LiveNotesManager.getInstance().fill();
	}

	public void fillPatternBass(Pattern pattern) {
		pattern.autoGenerateBass();

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Return to main screen...
	 */
	public void doBack(Context context) {
		((Activity) context).finish();
	}

	/**
	 * Alter on all pattern
	 */
	public void alterPattern() {
		alterPattern(getCurrentPattern());
	}

	/**
	 * Alter on all pattern
	 */
	public void alterPattern(Pattern pattern) {
		pattern.alter();

		LiveNotesManager.getInstance().fill();

	}

	/**
	 * Do an alter random darty thing on pattern...
	 * 
	 * @param iTrack
	 */
	public void alterTrack(Pattern pattern, int iTrack) {
		pattern.alter(iTrack);

		LiveNotesManager.getInstance().fill();

	}

	/**
	 * Clear a track and fill it with random notes.
	 */
	public void randTrack(Pattern pattern, int iTrack) {
		pattern.clearTrack(iTrack);

		pattern.randTrack(iTrack);

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * playing with pitch
	 */
	public void pitchRandTrack(Pattern pattern, int iTrack) {
		pattern.pitchRandTrack(iTrack);

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Generate 32 patterns and 16 sequences in the song...
	 * 
	 * @param nbSteps
	 *            number of steps for patterns to generate
	 */
	public void generatePatterns(Song song, int nbSteps) {
		song.getPatterns().clear();
		song.getSequences().clear();
		int i;
		for (i = 0; i < 32; i++) {
			Pattern newPattern = new Pattern(nbSteps, 8, "ptrn" + (i + 1));

			newPattern.autoGenerate(i, true);

			newPattern.alter();
			newPattern.alter();
			song.getPatterns().add(newPattern);
		}
		for (i = 0; i < 16; i++) {
			Sequence sequence = new Sequence(i / 2, 1);
			song.getSequences().add(sequence);
		}

		LiveNotesManager.getInstance().fill();

	}

	/**
	 * Set a random pattern to play.
	 */
	public void setRandomPattern() {
		int nb = rnd.nextInt(24);
		setSequenced(false);
		setCurrentPattern(Model.getInstance().getSong().getPatterns().get(nb));

		LiveNotesManager.getInstance().fill();
	}

	public void selectTrack(Track selectedTrack) {
		// Remove previous selected...
		for (Track iTrack : Model.getInstance().getDrumkit().getTracks()) {
			iTrack.setSelected(false);
		}

		selectedTrack.setSelected(true);
	}

	/**
	 * Modify pitch of a track sample.
	 * 
	 * @param track
	 *            track to modify pitch
	 * @param pitch
	 *            pitch value
	 */
	public void setPitch(Track track, int pitch) {
		track.setPitch(pitch);
	}

	/**
	 * Modify pano of a track...
	 * 
	 * @param selectedTrack
	 *            track to modify pano
	 * @param pan
	 *            new pan value
	 */
	public void setPano(Track selectedTrack, int pan) {
		selectedTrack.setPano(pan);

		LiveNotesManager.getInstance().fill();

	}

	public void setHuman(Track selectedTrack, int val) {
		selectedTrack.setHuman(val);

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Modify volume of a track sample.
	 * 
	 * @param track
	 *            track to modify volume
	 * @param volume
	 *            new volume value
	 */
	public void setVolume(Track track, float volume) {
		if (volume < 0) {
			volume = 0;
		}
		if (volume > 1.0f) {
			volume = 1.0f;
		}
		track.setVolume(volume);
	}

	/**
	 * Switch track in/out play.
	 */
	public void toggleMute(Track selectedTrack) {
		selectedTrack.setMuted(!selectedTrack.isMuted());
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Switch track in solo mode
	 */
	public void toggleSolo(Track selectedTrack) {
		setSoloTrack(null);

		// Remove solo from any track...
		for (Track iTrack : Model.getInstance().getDrumkit().getTracks()) {
			if (!iTrack.equals(selectedTrack)) {
				iTrack.setSolo(false);
			}
		}

		selectedTrack.setSolo(!selectedTrack.isSolo());

		if (selectedTrack.isSolo()) {
			selectedTrack.setMuted(false);

			setSoloTrack(selectedTrack);
		}
	}

	private void setSoloTrack(Track soloTrack) {
		this.soloTrack = soloTrack;
	}

	/**
	 * Toggle filter effect in/out.
	 */
	public void toggleFilter(Track selectedTrack) {
		selectedTrack.getFilterEffect().setFilter(!selectedTrack.getFilterEffect().isFilter());

		recordEvent(selectedTrack, TickNote.CMD_FILTER, selectedTrack.getFilterEffect().isFilter());

	}

	/**
	 * Toggle echo effect in/out.
	 */
	public void toggleEcho(Track selectedTrack) {
		selectedTrack.getEchoEffect().setEcho(!selectedTrack.getEchoEffect().isEcho());

		recordEvent(selectedTrack, TickNote.CMD_ECHO, selectedTrack.getEchoEffect().isEcho());
	}

	/**
	 * Toggle delay effect in/out.
	 */
	public void toggleDelay(Track selectedTrack) {
		selectedTrack.getDelayEffect().setDelay(!selectedTrack.getDelayEffect().isDelay());

		recordEvent(selectedTrack, TickNote.CMD_DELAY, selectedTrack.getDelayEffect().isDelay());
	}

	/**
	 * Toggle flanger effect in/out.
	 */
	public void toggleFlanger(Track selectedTrack) {
		selectedTrack.getFlangerEffect().setFlanger(!selectedTrack.getFlangerEffect().isFlanger());

		recordEvent(selectedTrack, TickNote.CMD_MOD, selectedTrack.getFlangerEffect().isFlanger());
	}

	/**
	 * Reset the controls of tracks...
	 */
	public void resetTrackControls() {
		for (Track iTrack : Model.getInstance().getDrumkit().getTracks()) {
			iTrack.setPitch(0);
			iTrack.setVolume(0.8f);
			iTrack.setMuted(false);

			iTrack.setArpegeMode(Track.ARPEGE_NONE);

			iTrack.setPano(iTrack.getInstrument().getDefaultPan());

			iTrack.getEchoEffect().setEcho(false);
			iTrack.getDelayEffect().setDelay(false);
			iTrack.getFilterEffect().setFilter(false);
			iTrack.getFlangerEffect().setFlanger(false);
			iTrack.setArpegeMode(Track.ARPEGE_NONE);
		}
		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Apply some random pitch on some drum tracks...
	 */
	public void randomizeTrackPitch() {

		for (Track iTrack : Model.getInstance().getDrumkit().getTracks()) {
			iTrack.setPitch(random.nextInt(24) - 12);

			if (random.nextInt(4) == 3) {
				iTrack.setArpegeMode(Track.ARPEGE_RAND);
			}

			if (iTrack.getId() > 5) {
				iTrack.setArpegeMode(Track.ARPEGE_RAND);
			}
		}

		LiveNotesManager.getInstance().fill();
	}

	/**
	 * Normalize samples of all tracks, normalizeVal is limited to 5..100.
	 * 
	 * @param normalizeVal
	 */
	public void normalizeAllSamples(int normalizeVal) {
		if (normalizeVal < 5) {
			normalizeVal = 5;
		}

		if (normalizeVal > 100) {
			normalizeVal = 100;
		}

		for (Track track : Model.getInstance().getDrumkit().getTracks()) {
			if (track.getSample() != null) {
				track.getSample().eNormalize(normalizeVal / track.getSample().getVolumeCoef());
			}
		}
	}

	public void setUseAnimations(boolean b) {
		this.useAnimations = b;
	}

	public boolean isUseAnimations() {
		return useAnimations;
	}

	public int getPatternDurationLoopSequence() {
		return patternDurationLoopSequence;
	}

	public void setPatternDurationLoopSequence(int patternDurationLoopSequence) {
		this.patternDurationLoopSequence = patternDurationLoopSequence;
	}

	public Pattern readPatternFromSave(String fileName) {

		File file = new File(fileName);
		if (file.exists()) {

			try {
				InputStream fis = new FileInputStream(file);

				Pattern pattern = new Pattern(32, 8, "toread").parseXml(fis);
				if (pattern == null) {
					return null;
				}

				pattern.setDisplayName(CdmUtils.getInstance().fixName(file.getName()));

				setCurrentPattern(pattern);

				LiveNotesManager.getInstance().fill();
				Model.getInstance().getSong().setSequenced(false);

				return pattern;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Log.v(TAG, "readPatternFromSave file not found:" + fileName);
		return null;
	}

	public Sample readSampleFromSave(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {

			final int READFILEBUFFERSIZE = 128000;

			try {
				byte[] readfileBuffer = new byte[READFILEBUFFERSIZE];

				Sample sample = new Sample(CdmUtils.getInstance().fixName(file.getName()));

				sample.readFromFile(readfileBuffer, fileName);

				return sample;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.v(TAG, "readSampleFromSave file not found:" + file.getAbsolutePath());
		return null;
	}

	/**
	 * decrease all volume while clipping...
	 */
	public void decreaseAllVolumes() {

		for (Track iTrack : Model.getInstance().getDrumkit().getTracks()) {
			float v = iTrack.getVolume();

			if (v > 0.2) {
				v -= 0.2;
				iTrack.setVolume(v);
			}
		}
		setClipping(false);

	}

	/**
	 * Clipping !
	 * 
	 * @param clipping
	 */
	public void setClipping(boolean clipping) {
		this.clipping = clipping;
	}

	public boolean isClipping() {
		return clipping;
	}

	public void copyPattern(Pattern pattern) {

		// Will do the work !
		for (int iiTrack = 0; iiTrack < pasteBufferPattern.tracks; iiTrack++) {
			for (int iiStep = 0; iiStep < pasteBufferPattern.steps; iiStep++) {

				// Have to test overrides here !
				if (iiTrack < pasteBufferPattern.tracks && iiStep < pattern.steps) {
					Note note = new Note(pattern.notes[iiStep][iiTrack].getPitch(), pattern.notes[iiStep][iiTrack].getVelo(), pattern.notes[iiStep][iiTrack].isLoopNote());

					pasteBufferPattern.notes[iiStep][iiTrack] = note;
				}
			}
		}

		pasteBufferPattern.setDisplayName(pattern.getDisplayName());
	}

	public void copyTrack(Pattern pattern, Track track) {
		// Will do the work !
		final int iiTrack = track.getId();

		for (int iiStep = 0; iiStep < pasteBufferPattern.steps; iiStep++) {

			// Have to test overrides here !
			if (iiTrack < pasteBufferPattern.tracks && iiStep < pattern.steps) {
				Note note = new Note(pattern.notes[iiStep][iiTrack].getPitch(), pattern.notes[iiStep][iiTrack].getVelo(), pattern.notes[iiStep][iiTrack].isLoopNote());

				pasteBufferTrack.notes[iiStep][0] = note;
			}
		}
		pasteBufferTrack.setDisplayName(pattern.getDisplayName() + ":" + track.getDisplayName());
	}

	public boolean pastePattern() {
		boolean ok = false;

		if (pasteBufferPattern != null) {
			ok = true;

			copyPatternFrom(pasteBufferPattern);

			LiveNotesManager.getInstance().fill();

			// Notify view of pattern change...
			Command.getInstance().notifyPatternChanged(getCurrentPattern());

		}
		return ok;
	}

	public boolean pasteTrack(Track track) {
		boolean ok = false;

		if (pasteBufferTrack != null) {
			ok = true;

			copyTrackFrom(pasteBufferTrack, track);

			LiveNotesManager.getInstance().fill();

			// Notify view of pattern change...
			Command.getInstance().notifyPatternChanged(getCurrentPattern());

		}
		return ok;
	}

	public void copyPatternFrom(Pattern pattern) {
		// Will do the work !
		for (int iiTrack = 0; iiTrack < currentPattern.tracks; iiTrack++) {
			for (int iiStep = 0; iiStep < currentPattern.steps; iiStep++) {

				// Have to test overrides here !
				if (iiTrack < pattern.tracks && iiStep < pattern.steps) {
					Note note = new Note(pattern.notes[iiStep][iiTrack].getPitch(), pattern.notes[iiStep][iiTrack].getVelo(), pattern.notes[iiStep][iiTrack].isLoopNote());

					currentPattern.notes[iiStep][iiTrack] = note;
				}
			}
		}

		currentPattern.setDisplayName(pattern.getDisplayName());
	}

	/**
	 * Copy the first track of the given pattern into a track of the current
	 * pattern.
	 */
	public void copyTrackFrom(Pattern pattern, Track track) {

		for (int iiStep = 0; iiStep < currentPattern.steps; iiStep++) {

			Note note = new Note(pattern.notes[iiStep][0].getPitch(), pattern.notes[iiStep][0].getVelo(), pattern.notes[iiStep][0].isLoopNote());

			currentPattern.notes[iiStep][track.getId()] = note;
		}
		currentPattern.setDisplayName(pattern.getDisplayName());
	}

	public void setVariation(boolean b) {
		this.variation = b;

		if (!b) {
			for (Track track : Model.getInstance().getDrumkit().getTracks()) {
				track.setMuted(false);
			}
		}
	}

	public boolean isVariation() {
		return variation;
	}

	public void playForTest(Track selectedTrack) {
		Sample sample = selectedTrack.getSample();
		if (sample != null) {
			// Play it like changing track sample...
			sample.playForTest(selectedTrack.getfPitch());
		}
	}

	public void setSequenced(boolean sequenced) {
		Model.getInstance().getSong().setSequenced(sequenced);
	}

	public Track getSoloTrack() {
		return soloTrack;
	}

	public void setMainVolume(float val) {
		Model.getInstance().getSong().setMainVolume(val);
	}

	public float getMainVolume() {
		return Model.getInstance().getSong().getMainVolume();
	}

	public void setUseCompressor(boolean b) {
		Model.getInstance().getSong().setUseCompressor(b);
	}

	public boolean isUseCompressor() {
		return Model.getInstance().getSong().isUseCompressor();
	}

	public void recordEvent(Track track, int controller, float value) {
		if (Player.getInstance().isPlaying() && isRecording()) {
			int tickNum = Player.getInstance().getTickCursor();

			track.getTickNotes()[tickNum].setControler(controller);
			track.getTickNotes()[tickNum].setValue(value);
		}
	}

	public void recordEvent(Track track, int controller, boolean value) {
		if (Player.getInstance().isPlaying() && isRecording()) {
			if (value) {
				recordEvent(track, controller, 1.0f);
			} else {
				recordEvent(track, controller, 0.0f);
			}
		}
	}

	public void setRecording(boolean onOff) {
		recording = onOff;
	}

	/**
	 * Play automation on each tick...
	 * 
	 * @param track
	 *            track to play automation
	 * @return true if automation played
	 */
	public boolean playAutomation(Track track, int tickCursor) {
		boolean automated = false;
		if (!Model.getInstance().isNotifyOff()) {
			boolean tickFree = track.isTickFree(tickCursor);
			if (tickFree) {
				TickNote tickNote = track.getTickNotes()[tickCursor];
				if (tickNote.getLiveNote1().getStartFrame() != -1) {
					Model.getInstance().getSoundDisplay().playingNote(track, tickNote);
				}
			}
			if (Model.getInstance().getSong().isSequenced() && tickFree) {
				TickNote tickNote = track.getTickNotes()[tickCursor];
				if (tickNote.getControler() != 0) {
					// Control and play it !
					if (tickNote.getControler() == TickNote.CMD_MUTE) {
						if (tickNote.getValue() == 0) {
							track.setMuted(false);
						} else {
							track.setMuted(true);
						}
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_TRACKVOL) {
						track.setVolume(tickNote.getValue());
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_TRACKPITCH) {
						track.setPitch((int) tickNote.getValue());
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_TRACKPAN) {
						track.setPano((int) tickNote.getValue());
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_ECHO) {
						if (tickNote.getValue() == 0) {
							track.getEchoEffect().setEcho(false);
						} else {
							track.getEchoEffect().setEcho(true);
							track.getEchoEffect().computeEchoParameters();
						}
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_ECHO_TIME) {
						track.getEchoEffect().setEchoTime((int) tickNote.getValue());
						track.getEchoEffect().computeEchoParameters();
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_ECHO_FBACK) {
						track.getEchoEffect().setEchoFeedback(tickNote.getValue());
						track.getEchoEffect().computeEchoParameters();
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_DELAY) {
						if (tickNote.getValue() == 0) {
							track.getDelayEffect().setDelay(false);
						} else {
							track.getDelayEffect().setDelay(true);
							track.getDelayEffect().computeDelayParameters();
						}
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_DELAY_TIME) {
						track.getDelayEffect().setDelayTime((int) tickNote.getValue());
						track.getDelayEffect().computeDelayParameters();
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_DELAY_FBACK) {
						track.getDelayEffect().setDelayFeedback(tickNote.getValue());
						track.getDelayEffect().computeDelayParameters();
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_DELAY_REP) {
						track.getDelayEffect().setDelayRepeat((int) tickNote.getValue());
						track.getDelayEffect().computeDelayParameters();
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_FILTER) {
						if (tickNote.getValue() == 0) {
							track.getFilterEffect().setFilter(false);
						} else {
							track.getFilterEffect().setFilter(true);
						}
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_FILTER_CUTOFF) {
						track.getFilterEffect().setCutoff(tickNote.getValue());
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_FILTER_REZ) {
						track.getFilterEffect().setRez(tickNote.getValue());
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_MOD) {
						if (tickNote.getValue() == 0) {
							track.getFlangerEffect().setFlanger(false);
						} else {
							track.getFlangerEffect().setFlanger(true);
						}
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_MOD_DEPTH) {
						track.getFlangerEffect().setFlangerDepth(tickNote.getValue());
						automated = true;
					} else if (tickNote.getControler() == TickNote.CMD_MOD_PHASE) {
						track.getFlangerEffect().setFlangerPhase(tickNote.getValue());
						automated = true;
					}
				}
			}
		}
		return automated;
	}

	/**
	 * Send a short message to the display...
	 * 
	 * @param message
	 *            string to display
	 */
	public void notifyMessage(String message) {
		if (Model.getInstance().getSoundDisplay() != null) {
			Model.getInstance().getSoundDisplay().displayMessage(message);
		}
	}

	/**
	 * Send a flash message...
	 * 
	 */
	public void doFlash(Rect rect) {
		if (Model.getInstance().getSoundDisplay() != null) {
			Model.getInstance().getSoundDisplay().doFlash(rect);
		}
	}

	/**
	 * Let the view know that pattern changed...
	 */
	public void notifyPatternChanged(Pattern pattern) {
		if (Model.getInstance().getSoundDisplay() != null) {
			Model.getInstance().getSoundDisplay().setPattern(pattern);
		}
	}

	/**
	 * Let the view know that tick changed...
	 */
	public void notifyTickChange(int tickNumInPattern) {
		if (Model.getInstance().getSoundDisplay() != null) {
			Model.getInstance().getSoundDisplay().setTick(tickNumInPattern);
		}
	}

	/**
	 * Let the view know that drumkit changed...
	 */
	public void notifyDrumkitChanged() {
		if (Model.getInstance().getSoundDisplay() != null) {
			Model.getInstance().getSoundDisplay().setNewDrumkit();
		}
	}

	/**
	 * Let the view know that play is start/stop...
	 */
	public void notifyStartChanged(boolean start) {
		if (Model.getInstance().getSoundDisplay() != null) {
			if (start) {
				Model.getInstance().getSoundDisplay().startPlaying();
			} else {
				Model.getInstance().getSoundDisplay().stopPlaying();
			}
		}
	}

}
