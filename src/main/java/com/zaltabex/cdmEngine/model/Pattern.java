/*
 * Holds a drum pattern as a grid of notes indexed [step][track], plus a loop point per track, and
 * edits, generates, reads and writes that grid. The grid is built empty by createNotes and then
 * filled from XML, by editing calls or by the random generators. Most editing methods end with
 * initLoopPoints, which marks every loop point stale so that getLoopPoint recomputes it lazily
 * from the loop-note flags. getNoteToPlay combines the two: a silent or loop-flagged step plays
 * the note at step modulo the track's loop point. setNbMeasures and setNbStepsPerMes rebuild the
 * grid and keep the notes in the rows that survive.
 */
package com.zaltabex.cdmEngine.model;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class Pattern extends OrObject {

	private static final String TAG = "Pattern";

	private static final String TRACK_TAG = "track";

	private static final String TRACKS_TAG = "tracks";

	private static final String STEPS_TAG = "steps";

	private static final String NB_STEPS_PER_MES_TAG = "nbStepsPerMes";

	private static final String DISPLAY_NAME_TAG = "displayName";

	private static final String XMLTAG_LOOP = "loop";

	private static final String XMLTAG_PITCH = "pitch";

	private static final String XMLTAG_VELO = "velo";

	private static final String XMLTAG_STEPNUM = "stepnum";

	private static final String XMLTAG_STEP = "step";

	private static final int NB_STEPS = 8;

	private static final int NB_TRACKS = 8;

	static Random random = new Random();

	/**
	 * createNotes and recomputeSteps fill every cell, so in-range lookups get a Note rather than
	 * null.
	 */
	Note[][] notes;

	int steps = NB_STEPS;

	int tracks = NB_TRACKS;

	/**
	 * Stays -1 only until a constructor sets it.
	 */
	private int nbStepsPerMeasure = -1;

	/**
	 * Read by setNbStepsPerMes, which multiplies it by the new steps per measure; getNbMeasures
	 * recomputes from steps instead.
	 */
	private int nbMeasures;

	/**
	 * Step count before the last resize, which tells recomputeSteps how many rows it can copy.
	 */
	private int oldSteps;

	private int selectedTrack;

	/**
	 * Loop length in steps for each track; zero or below means stale, and getLoopPoint then
	 * recomputes it.
	 */
	private int[] loopPoints;

	/**
	 * Constructeur
	 * 
	 * @param mSteps
	 *            numbre of steps
	 * @param mTracks
	 *            number of tracks
	 * @param mName
	 *            display name
	 */
	public Pattern(int mSteps, int mTracks, String mName) {
		Log.v(TAG, "new pattern: " + mName);
		steps = mSteps;
		tracks = mTracks;
		displayName = mName;
		createNotes(mSteps, mTracks);
		// Must be allocated before initLoopPoints, which writes into it.
		loopPoints = new int[tracks];
		nbStepsPerMeasure = 4;
		// For example, 16 steps at 4 per measure give 4 measures.
		nbMeasures = mSteps / nbStepsPerMeasure;
		initLoopPoints();
		// The id is the song's current pattern count, which is the index the pattern would get if
		// appended; it is 0 when no song exists yet.
		if (Model.getInstance().getSong() != null)
			setId(Model.getInstance().getSong().getPatterns().size());
		else
			setId(0);
	}

	/**
	 * create a pattern from an xml
	 * 
	 * @param pat
	 *            the PATTERN element
	 */
	public Pattern(Element pat) {
		// Negative counts from the file fall back to the defaults, as do missing or unparsable
		// attributes through getInteger.
		tracks = getInteger(pat, TRACKS_TAG, NB_TRACKS);
		if (tracks < 0)
			tracks = NB_TRACKS;
		steps = getInteger(pat, STEPS_TAG, 16);
		if (steps < 0)
			steps = 16;
		setDisplayName(CdmUtils.getInstance().fixName(
				getString(pat, DISPLAY_NAME_TAG, "noname")));
		nbStepsPerMeasure = getInteger(pat, NB_STEPS_PER_MES_TAG, 4);
		createNotes(steps, tracks);
		// parse tracks
		NodeList tracks_xml = pat.getElementsByTagName(TRACK_TAG);
		// Track elements are matched by document order, not by their id attribute, and any beyond
		// the track count are ignored.
		for (int i = 0; i < tracks_xml.getLength(); i++) {
			if (i >= tracks)
				break;
			Element track_xml = (Element) tracks_xml.item(i);
			NodeList steps_xml = track_xml.getElementsByTagName(XMLTAG_STEP);
			if (steps_xml.getLength() > 0) {
				// parse steps
				for (int j = 0; j < steps_xml.getLength(); j++) {
					Element step_xml = (Element) steps_xml.item(j);
					// The step index comes from stepnum and defaults to the element's position;
					// indices outside 0..steps-1 are logged and skipped.
					int istep = getInteger(step_xml, XMLTAG_STEPNUM, j);
					if (istep < 0 || istep >= steps) {
						Log.v(TAG, "no step " + istep + " on track:" + i);
						continue;
					}
					Note note = notes[istep][i];
					// A step element without attributes becomes a note of velocity 1 and pitch 0.
					int velo = getInteger(step_xml, XMLTAG_VELO, 1);
					int pitch = getInteger(step_xml, XMLTAG_PITCH, 0);
					boolean loopNote = getBoolean(step_xml, XMLTAG_LOOP, false);
					note.setLoopNote(loopNote);
					note.setVelo(velo);
					note.setPitch(pitch);
				}
			}
		}
		// Sized from the final track count, then marked stale.
		loopPoints = new int[tracks];
		initLoopPoints();
		nbMeasures = steps / nbStepsPerMeasure;
		if (Model.getInstance().getSong() != null)
			setId(Model.getInstance().getSong().getPatterns().size());
		else
			setId(0);
	}

	/**
	 * init a note matrix with empty notes
	 */
	private void createNotes(int steps, int tracks) {
		// Each cell gets its own Note(0, 0, false), so no two cells share an object.
		notes = new Note[steps][tracks];
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < tracks; j++)
				notes[i][j] = new Note(0, 0, false);
		}
	}

	/**
	 * parse a pattern from xml file and put it in place of the current
	 * pattern in the song
	 * 
	 * @param in
	 *            xml inputstream
	 */
	public Pattern parseXml(InputStream in) {
		// get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Returns the newly built pattern, not this one; any exception is printed and null is
		// returned.
		try {
			// refuse DTDs so that external entities are never resolved
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// If the parser lacks that feature, entity expansion is switched off instead.
				dbf.setExpandEntityReferences(false);
			}

			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();

			// parse using builder to get DOM representation of the XML file
			Document dom = db.parse(in);
			Element docEle = dom.getDocumentElement();

			// the <PATTERN> element: the root of a saved pattern, or the first one below it
			Element patternElement = "PATTERN".equals(docEle.getTagName()) ? docEle
					: (Element) docEle.getElementsByTagName("PATTERN").item(0);
			if (patternElement != null) {
				Pattern addedPattern = new Pattern(patternElement);

				Pattern toRemove = null;

				// The current pattern is found by identity; if the song does not hold it, the new
				// pattern is still returned but not inserted.
				for (Pattern item : Model.getInstance().getSong().getPatterns()) {
					if (item == Command.getInstance().getCurrentPattern()) {
						toRemove = item;
					}
				}
				if (toRemove != null) {
					int location = Model.getInstance().getSong().getPatterns()
							.indexOf(toRemove);
					// Removing and then adding at the same index keeps the list order, so the new
					// pattern takes the old one's slot.
					Model.getInstance().getSong().getPatterns()
							.remove(toRemove);
					Model.getInstance().getSong().getPatterns()
							.add(location, addedPattern);
				}

				// Renumbers ids 0, 1, 2, … by list position, which overrides the id the
				// constructor gave.
				setIdToPatterns();

				return addedPattern;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void setIdToPatterns() {
		int i = 0;
		for (Pattern item : Model.getInstance().getSong().getPatterns()) {
			item.setId(i++);
		}
	}

	public void toXml(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
		// Writes the layout the Element constructor reads: PATTERN attributes, then one track
		// element per track in index order.
		serializer.startTag("", "PATTERN");
		serializer.attribute("", DISPLAY_NAME_TAG, CdmUtils.getInstance().fixName(displayName));
		serializer.attribute("", TRACKS_TAG, String.valueOf(tracks));
		serializer.attribute("", STEPS_TAG, String.valueOf(steps));
		serializer.attribute("", NB_STEPS_PER_MES_TAG,
				String.valueOf(nbStepsPerMeasure));
		for (int trackId = 0; trackId < tracks; trackId++) {
			serializer.startTag("", "track");
			// The reader ignores this id and relies on element order.
			serializer.attribute("", "id", trackId + "");
			for (int stepId = 0; stepId < steps; stepId++) {
				// Only sounding or loop-flagged steps are written; the other steps come back empty
				// on reading because createNotes starts every cell empty.
				if (notes[stepId][trackId].isLoopNote()
						|| notes[stepId][trackId].getVelo() > 0) {
					serializer.startTag("", "step");
					serializer.attribute("", XMLTAG_STEPNUM, stepId + "");
					serializer.attribute("", XMLTAG_VELO, notes[stepId][trackId]
							.getVelo() + "");
					serializer.attribute("", XMLTAG_PITCH, notes[stepId][trackId]
							.getPitch() + "");
					serializer.attribute("", XMLTAG_LOOP, notes[stepId][trackId]
							.isLoopNote() + "");
					serializer.endTag("", "step");
				}
			}
			serializer.endTag("", "track");
		}
		serializer.endTag("", "PATTERN");
	}

	/**
	 * get the string xml
	 */
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			toXml(serializer);
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// Serializer failures are rethrown unchecked, so callers get either a string or an
			// exception, never null.
			throw new RuntimeException(e);
		}
	}

	/**
	 * note at the step, or the looped note when the step is a loop note or
	 * silent
	 * 
	 * @param step
	 * @param track
	 * @return the note to play
	 */
	public Note getNoteToPlay(int step, int track) {
		Note note = getNote(step, track);
		// Example: with a loop note at step 4, the loop point is 4, so a silent step 9 plays step
		// 9 % 4 = 1. The note found there is returned as is, even if it is silent too.
		if (note.isLoopNote() || note.getVelo() <= 0) {
			return getNoteLooped(step, track);
		} else
			return note;

	}

	private Note getNoteLooped(int step, int track) {
		// getLoopPoint resolves a stale value before the modulo is taken.
		return getNote(step % getLoopPoint(track), track);
	}

	/**
	 * note at step and track, or the first note when out of range
	 * 
	 * @param step
	 * @param track
	 * @return the note
	 */
	public synchronized Note getNote(int step, int track) {
		if (step >= 0 && track >= 0 && step < notes.length
				&& track < notes[step].length)
			return notes[step][track];
		else {
			Log.v(TAG, "error *** no note on track:" + track + " step:" + step);
			// Out-of-range indices return the note at step 0, track 0 instead of throwing, so a
			// caller that changes the result changes that cell.
			return notes[0][0];
		}

	}

	private void recomputeSteps() {
		// Rows are copied as the same Note objects, so notes keep their state. Shrinking from 16
		// to 12 steps drops rows 12 to 15.
		Note[][] tmpNotes = new Note[steps][tracks];
		for (int i = 0; i < tracks; i++) {
			for (int j = 0; j < Math.min(oldSteps, steps); j++) {
				tmpNotes[j][i] = notes[j][i];
			}
		}

		notes = tmpNotes;

		// Rows beyond the old length are still null after the copy and get fresh empty notes here.
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < tracks; j++) {
				if (notes[i][j] == null) {
					notes[i][j] = new Note(0, 0, false);
				}
			}
		}

		// Loop points are recomputed at once because the step count changed; loopPoints keeps its
		// length since the track count does not change.
		for (int i = 0; i < tracks; i++) {
			setLoopPoint(i);
		}

	}

	public int getNbSteps() {
		return steps;
	}

	public int getNbTracks() {
		return tracks;
	}

	public void setVeloToNote(int stepId, int trackId, int velo) {
		if (stepId < steps && trackId < tracks) {
			notes[stepId][trackId].setVelo(velo);
		}
		// Loop points are marked stale even when the indices were out of range.
		initLoopPoints();
	}

	public void setNote(int stepId, int trackId, Note note) {
		if (stepId < steps && trackId < tracks) {
			// Stores the given object itself, so later changes to it show in the pattern.
			notes[stepId][trackId] = note;
		}
		initLoopPoints();
	}

	public void autoGenerate(int track, boolean bassline) {
		// A random track and start step carry a four-note motif at offsets 0, 2, 4 (velocity 2)
		// and 5, wrapping at the end of the pattern.
		int randTrack = random.nextInt(tracks);
		int randStep = random.nextInt(steps);
		for (int i = 0; i < steps; i++) {
			// Track 0 sounds on steps 0, 4, 8, … and track 1 on steps 2, 6, 10, …
			if (i % 4 == 0) {
				notes[i % steps][0].setVelo(1);
			}
			if (i % 4 == 2) {
				notes[i % steps][1].setVelo(1);
			}
			// These writes repeat on every iteration with the same values, so the result is the
			// same as writing them once.
			notes[randStep][randTrack].setVelo(1);
			notes[(randStep + 2) % steps][randTrack % tracks].setVelo(1);
			notes[(randStep + 4) % steps][randTrack % tracks].setVelo(2);
			notes[(randStep + 5) % steps][randTrack % tracks].setVelo(1);
		}
		for (int i = steps / 2; i < steps; i++) {
			if (i % 2 == 0)
				notes[(i - steps / 2) * 2 % tracks][(track + 1) % tracks]
						.setVelo(1);
			// Every step in the second half sounds on the given track.
			notes[i % steps][track % tracks].setVelo(1);
		}

		// Half of the time, for a track from 3 upwards, step 2 sounds and step 3 becomes a loop
		// note, so that track's loop point is 3 and its silent steps replay steps 0 to 2.
		if (random.nextBoolean() && track > 2 && track < tracks && steps > 3) {
			notes[2][track].setVelo(1);
			notes[3][track].setLoopNote(true);
		}
		if (bassline)
			autoGenerateBass();
		initLoopPoints();
	}

	public void autoGenerateTrack(int track) {
		for (int i = steps / 2; i < steps; i++) {
			if (i % 2 == 0)
				notes[(i - steps / 2) * 2 % tracks][track % tracks]
						.setVelo(1);
			notes[i % steps][track].setVelo(1);
		}
		initLoopPoints();
	}

	public void autoGenerateBass() {
		if (tracks < 8) {
			return; // no bass tracks (6 and 7) in this pattern
		}
		// The arpeggio of drumkit track 6 is switched to random mode, and its pitches at positions
		// 0 to 3 go to the first four steps, spread over tracks 6 and 7.
		Track bassTrack = Model.getInstance().getDrumkit().getTracks().get(6);
		bassTrack.setArpegeMode(Track.ARPEGE_RAND);
		int pos = 0;
		notes[0][6].setVelo(1);
		notes[0][6].setPitch(bassTrack.getArpegePitch(pos++));
		notes[1 % steps][6].setVelo(2);
		notes[1 % steps][6].setPitch(bassTrack.getArpegePitch(pos++));
		notes[2 % steps][7].setVelo(1);
		notes[2 % steps][7].setPitch(bassTrack.getArpegePitch(pos++));
		notes[3 % steps][6].setVelo(1);
		notes[3 % steps][6].setPitch(bassTrack.getArpegePitch(pos++));
		if (steps > 4) { // the four steps loop, unless they are the whole pattern
			// Loop notes at step 4 give both tracks loop point 4, so later silent steps replay
			// steps 0 to 3.
			notes[4][6].setLoopNote(true);
			notes[4][7].setLoopNote(true);
		}
		initLoopPoints();
	}

	public void clearAll() {
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < tracks; j++) {
				notes[i][j].clear();
			}
		}
		initLoopPoints();
	}

	public void clearTrack(int track) {
		for (int i = 0; i < steps; i++) {
			notes[i][track].clear();
		}
		initLoopPoints();
	}

	public void alter() {
		// First pass, per cell: a one-in-eight chance silences the middle one of three consecutive
		// velocity-1 notes (wrapping at the end), and a separate one-in-eight chance fills a
		// silent step two before a velocity-1 note, with a pitch from -4 to 3.
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < tracks; j++) {
				int rand = random.nextInt(8);
				if (rand == 1 && notes[i][j].getVelo() == 1
						&& notes[(i + 1) % steps][j].getVelo() == 1
						&& notes[(i + 2) % steps][j].getVelo() == 1)
					notes[(i + 1) % steps][j].setVelo(0);
				rand = random.nextInt(8);
				if (rand == 1 && notes[i][j].getVelo() == 0
						&& notes[(i + 2) % steps][j].getVelo() == 1) {
					notes[i][j].setVelo(1);
					notes[i][j].setPitch(random.nextInt(8) - 4);
				}
			}
		}
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < tracks; j++) {
				int rand = random.nextInt(8);
				// Both tests use the same draw, so a note just raised from 1 to 2 cannot drop back
				// in the same iteration; each change has a one-in-eight chance.
				if (notes[i][j].getVelo() == 1 && rand == 2)
					notes[i][j].setVelo(2);
				if (notes[i][j].getVelo() == 2 && rand == 3)
					notes[i][j].setVelo(1);

			}
		}
		initLoopPoints();
	}

	public void alter(int track) {
		for (int i = 0; i < steps; i++) {
			// The same two passes as alter(), limited to one track.
			int j = track;
			int rand = random.nextInt(8);
			if (rand == 1 && notes[i][j].getVelo() == 1
					&& notes[(i + 1) % steps][j].getVelo() == 1
					&& notes[(i + 2) % steps][j].getVelo() == 1)
				notes[(i + 1) % steps][j].setVelo(0);
			rand = random.nextInt(8);
			if (rand == 1 && notes[i][j].getVelo() == 0
					&& notes[(i + 2) % steps][j].getVelo() == 1) {
				notes[i][j].setVelo(1);
				notes[i][j].setPitch(random.nextInt(8) - 4);
			}
		}
		for (int i = 0; i < steps; i++) {
			int j = track;
			int rand = random.nextInt(8);
			if (notes[i][j].getVelo() == 1 && rand == 2)
				notes[i][j].setVelo(2);
			if (notes[i][j].getVelo() == 2 && rand == 3)
				notes[i][j].setVelo(1);

		}
		initLoopPoints();
	}

	public int getSelectedTrack() {
		return selectedTrack;
	}

	public void setSelectedTrack(int selectedTrack) {
		this.selectedTrack = selectedTrack;
	}

	public int getNbMeasures() {
		// Computed from steps rather than the stored nbMeasures; for example, 12 steps at 4 per
		// measure give 3.
		return steps / nbStepsPerMeasure;
	}

	public void setNbMeasures(int m) {
		oldSteps = steps;
		nbMeasures = m;
		// For example, 4 steps per measure and m = 3 give 12 steps.
		steps = nbStepsPerMeasure * m;
		recomputeSteps();
	}

	public void setNbStepsPerMes(int stepsPerMes) {
		nbStepsPerMeasure = stepsPerMes;
		oldSteps = steps;
		// Uses the stored measure count; for example, 4 measures at 3 steps per measure give 12
		// steps.
		steps = nbMeasures * stepsPerMes;
		recomputeSteps();
	}

	public int getNbStepsPerMes() {
		return nbStepsPerMeasure;
	}

	public int getLoopPoint(int track) {
		// Zero or below is the stale mark set by initLoopPoints or reinitLoopPoints.
		if (loopPoints[track] <= 0) {
			setLoopPoint(track);
		}
		return loopPoints[track];
	}

	public void setLoopPoint(int track) {
		loopPoints[track] = getNbSteps();
		// The last loop-flagged step wins; loop notes at steps 3 and 6 give a loop point of 6.
		for (int i = 0; i < steps; i++) {
			Note note = notes[i][track];
			if (note != null && note.isLoopNote()) {
				loopPoints[track] = i;
			}
		}
		// A loop note only at step 0 gives 0 here, so the track falls back to looping over the
		// whole pattern.
		if (loopPoints[track] <= 0) {
			loopPoints[track] = getNbSteps();
		}
	}

	private void initLoopPoints() {
		for (int i = 0; i < tracks; i++) {
			// -1 makes getLoopPoint rescan each track on its next read instead of recomputing
			// every track now.
			loopPoints[i] = -1;
		}
	}

	public void compose(Track bassTrack) {
		int pos = 0;
		for (int i = 0; i < steps; i++) {
			// The track id is used as the column. Each sounding step takes the next arpeggio
			// position in step order, and loop points are not touched.
			if (notes[i][bassTrack.getId()].getVelo() > 0) {
				int pitch = bassTrack.getArpegePitch(pos++);
				notes[i][bassTrack.getId()].setPitch(pitch);
			}
		}
	}

	public void reinitLoopPoints(int track) {
		// Zero is treated as stale, the same as -1.
		loopPoints[track] = 0;
	}

	public void randTrack(int track) {
		for (int i = 0; i < steps; i++) {
			// Draws 0 to 3 leave the step unchanged, 4 to 6 set velocity 1 and 7 sets velocity 2;
			// existing notes are never silenced.
			int rand = random.nextInt(8);
			if (rand > 3) {
				if (rand > 6)
					notes[i][track].setVelo(2);
				else
					notes[i][track].setVelo(1);
			}
		}
	}

	public void pitchRandTrack(int track) {
		for (int i = 0; i < steps; i++) {
			// Pitches range from -12 to 11, and only sounding steps get one.
			int rand = random.nextInt(24) - 12;
			if (notes[i][track].getVelo() > 0)
				notes[i][track].setPitch(rand);
		}
	}

}
