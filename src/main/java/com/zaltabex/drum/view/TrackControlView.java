/*
 * Drives a single-track editing screen: a track browser, a test keyboard, import, rename, gain,
 * crop, pitch, generate and Fx controls, a waveform or effect panel, and a transport bar. The
 * widgets are plain drawable objects. They are laid out once, on the first onDraw that has a
 * track, then drawn each frame and hit-tested in onSingleTapUp and onScroll. The current track
 * comes from BarManager and is pushed into the wave view, effect view, pitch knob and gain button
 * by setTrack. Browser selections come back through onListBrowserIdSelectedChanged and are written
 * to BarManager.
 */
package com.zaltabex.drum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Sample;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.dmFree.OrPickFileActivity;
import com.zaltabex.dmlib.widget.ListBrowserView;
import com.zaltabex.dmlib.widget.ListBrowserViewInt;
import com.zaltabex.dmlib.widget.OrButton;
import com.zaltabex.dmlib.widget.OrKnob;
import com.zaltabex.dmlib.widget.OrMultiStateBtn;
import com.zaltabex.dmlib.widget.OrTwoStateButtonView;
import com.zaltabex.dmlib.widget.OrTwoStateButtonViewOneLabel;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.bottom.TransportBarView;
import com.zaltabex.drum.view.effect.EffectView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackControlView extends OrMessageView implements
		ListBrowserViewInt {
	private String TAG = "TrackControlView";

	private WaveView waveView = new WaveView();
	private Track track;
	private ListBrowserView lbvTracks;

	private OrButton loadButton;
	private OrButton cropButton;
	private OrButton renameButton;
	private EffectView effectView;
	private OrMultiStateBtn gainButton;
	private OrKnob pitchKnob;
	private OrKeyboard testKeyboard;
	private OrTwoStateButtonView generateButton;
	private OrTwoStateButtonViewOneLabel fxButton;

	/**
	 * Set after the first layout and never cleared here, so widget positions keep the view size
	 * seen on that first draw.
	 */
	private boolean isSized = false;

	public TrackControlView(Context context) {
		super(context);
		initPaint(context);
	}

	public TrackControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	public TrackControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void initPaint(Context context) {
		testKeyboard = new OrKeyboard();
		loadButton = new OrButton("IMPORT");
		pitchKnob = new OrKnob("PITCH");
		cropButton = new OrButton("CROP");
		renameButton = new OrButton("RENAME");

		fxButton = new OrTwoStateButtonViewOneLabel("Fx");

		generateButton = new OrTwoStateButtonView("gen", "gen", "spl");
		generateButton.setVisible(false);
		effectView = new EffectView();
		effectView.setVisible(false);
		// Each label's index (0 to 4) becomes the gain button state, which doGain uses as the
		// volume coefficient.
		List<String> vals = new CopyOnWriteArrayList<String>();
		vals.add("0 db");
		vals.add("-3 db");
		vals.add("-6 db");
		vals.add("-12 db");
		vals.add("-24 db");
		gainButton = new OrMultiStateBtn("GAIN", vals);
		// setTrack reads the track's sample and pitch, so it runs only once a drumkit exists;
		// otherwise track stays null and onDraw draws nothing.
		if (Model.getInstance().getDrumkit() != null)
			setTrack(BarManager.getInstance().getCurrentTrack());
		transportBarView = new TransportBarView(context, TransportBarView.MODE_MIXER);
		lbvTracks = new ListBrowserView();
		if (Model.getInstance().getDrumkit() != null) {
			lbvTracks.setList(Model.getInstance().getDrumkit().getTracks());
			lbvTracks.setIdSelected(BarManager.getInstance().getCurrentTrack()
					.getId());
		}
		// Selections made in the browser are reported to onListBrowserIdSelectedChanged on this
		// view.
		lbvTracks.setListBrowserV(this);
	}

	/**
	 * Reused by playingNote for every flash instead of allocating a rectangle per note.
	 */
	private Rect flashRect = new Rect();

	@Override
	public void onDraw(Canvas canvas) {
		if (track != null) {
			if (!this.isSized) {
				setSize();
				this.isSized = true;
			}
			// Re-synced every frame so the button follows generate toggles made anywhere on the
			// track.
			this.generateButton.setState(track.isGenerated());

			this.waveView.draw(canvas);
			this.effectView.draw(canvas);
			this.testKeyboard.draw(canvas);
			this.loadButton.draw(canvas);
			this.gainButton.draw(canvas);
			this.pitchKnob.draw(canvas);
			this.cropButton.draw(canvas);
			this.renameButton.draw(canvas);
			this.generateButton.draw(canvas);
			this.fxButton.draw(canvas);

			// Re-read from BarManager each frame so the browser highlight follows track changes
			// made outside this view.
			lbvTracks.setIdSelected(BarManager.getInstance().getCurrentTrack().getId());
			lbvTracks.draw(canvas);

			super.onDraw(canvas);
		}
	}

	/**
	 * Lays out a grid of eighths of the view. For example, 800x480 gives cellW=100 and cellH=60, a
	 * keyboard 80 tall and a wave or effect panel 240 tall. Load, rename, gain and Fx are stacked
	 * in the left column. The pitch knob (two cells minus 4), generate and crop sit in the second
	 * column. The wave and effect views share the same area to its right.
	 */
	private void setSize() {
		int h = this.getHeight();
		int w = this.getWidth();
		final int cellW = w / 8;
		final int cellH = h / 8;
		this.lbvTracks.setSize(0, 2, w, h / 8);
		this.testKeyboard.setSize(0, this.lbvTracks.getBottom() + 2, getWidth(), h / 6);
		this.loadButton.setSize(0, testKeyboard.getBottom() + 2, cellW, cellH);
		this.renameButton.setSize(0, this.loadButton.getBottom() + 2, cellW, cellH);
		this.gainButton.setSize(0, this.renameButton.getBottom() + 2, cellW, cellH);
		this.cropButton.setSize(loadButton.getRight() + 2,
				gainButton.getBottom() + 2, cellW, cellH);
		this.pitchKnob.setSize(loadButton.getRight() + 2,
				testKeyboard.getBottom() + 2, cellW, cellH*2-4);
		this.generateButton.setSize(this.loadButton.getRight() + 2,
				pitchKnob.getBottom() + 2, cellW, cellH);
		this.fxButton.setSize(0, gainButton.getBottom()+2, cellW, cellH);
		this.waveView.setSize(pitchKnob.getRight() + 2,
				testKeyboard.getBottom() + 4, getWidth()
						- pitchKnob.getRight() - 4, cellH * 4);
		this.effectView.setSize(pitchKnob.getRight()+2,
				testKeyboard.getBottom() + 2, getWidth()
						- pitchKnob.getRight() - 4, cellH * 4);
		// The transport bar takes the bottom sixth of the height, 20 pixels narrower than the
		// view.
		this.transportBarView.setSize(0, h-h/6, w-20, h/6);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Hits are tested in priority order: transport bar, keyboard, then the remaining controls.
		// The handler always returns false.
		if (transportBarView.isXYInControl(event.getX(), event.getY())) {
			transportBarView.singleTapUp(event);
			invalidate(transportBarView.getRect());
		} else if (testKeyboard.isXYInControl(event.getX(), event.getY())) {
			int pitch = testKeyboard.singleTapUp(event);
			doTest(pitch);
			invalidate(testKeyboard.getRect());
		} else {
			// Tested on its own, outside the else-if chain below, so a tap here still goes on to
			// test crop and the rest.
			if (loadButton.isXYInControl(event.getX(), event.getY())) {
				launchFilePicker(OrPickFileActivity.LOAD_SAMPLE);
			}
			if (cropButton.isXYInControl(event.getX(), event.getY())) {
				doCrop();
				invalidate(0, 0, getWidth(), getHeight());
			} else if (gainButton.isXYInControl(event.getX(), event.getY())) {
				// click() advances the state first, so doGain reads the newly chosen gain step.
				gainButton.click();
				doGain();
				invalidate(gainButton.getRect());
			} else if (generateButton.isXYInControl(event.getX(), event.getY())) {
				doGenerate();
				invalidate(0, 0, getWidth(), getHeight());
			} else if (effectView.isXYInControl(event.getX(), event.getY())) {
				effectView.singleTapUp(event);
				invalidate(0, 0, getWidth(), getHeight());
			} else if (waveView.isXYInControl(event.getX(), event.getY())) {
				waveView.touchEvent(event);
				invalidate(0, 0, getWidth(), getHeight());
			} else if (fxButton.isXYInControl(event.getX(), event.getY())) {
				// A true state shows the waveform and crop button. A false state shows the effect
				// panel instead and hides crop.
				fxButton.toggleState();
				if (fxButton.isState()){
					effectView.setVisible(false);
					waveView.setVisible(true);
					cropButton.setVisible(true);
				}
				else{
					effectView.setVisible(true);
					waveView.setVisible(false);
					cropButton.setVisible(false);
				}
				invalidate(0, 0, getWidth(), getHeight());
			} else {
				// Rename and the track browser are tested only when none of the controls above
				// matched.
				if (renameButton.isXYInControl(event.getX(), event.getY())) {
					launchFilePicker(OrPickFileActivity.RENAME_INSTRUMENT);
				}
				if (lbvTracks.isXYInControl(event.getX(), event.getY())) {
					lbvTracks.singleTapUp(event);
					invalidate(0, 0, this.getWidth(), getHeight());
				}
			}
		}
		return false;
	}

	private void doGenerate() {
		this.track.toggleGenerated();
		// Gain is applied again after the toggle so both the sample and the tone generator carry
		// the current gain step.
		doGain();
		waveView.setTrack(track);
		// The live notes are rebuilt after the track's sound source changes.
		LiveNotesManager.getInstance().fill();
	}

	/**
	 * The state index sets three things: the sample's volume coefficient, a normalize target of
	 * 80/(val+1), and a generator gain of val+1. Integer division gives targets of 80, 40, 26, 20
	 * and 16 for states 0 to 4.
	 */
	private void doGain() {
		int val = gainButton.getState();
		Sample sample = track.getSample();
		sample.setVolumeCoef(val);
		sample.eNormalize((80 / (val + 1)));
		track.getToneGenerator().setGain(val+1);
		waveView.setTrack(track);
	}

	private void doCrop() {
		// Cuts the sample between the two crop frames picked by taps on the wave view. The marks
		// are then cleared, and the wave view reloads the track's new length.
		track.getSample().crop(waveView.getCropx1(), waveView.getCropx2());
		waveView.resetCrop();
		waveView.setTrack(track);
	}

	private void doTest(int pitch) {
		if (Player.getInstance().isPlaying()) {
			// play in pattern
			Pattern pattern = Command.getInstance().getCurrentPattern();
			Note note = new Note(pitch, Note.MAX_VELO_FOR_NOTE, false);
			int startFrame = Player.getInstance().getCurSongFrame();
			// Maps the song position to a tick index. For example, frame 4410 with a latency of
			// 441 frames gives tick 10.
			int tickNum = startFrame / Player.getInstance().getOrFrameLatency();
			LiveNotesManager.getInstance().addNote2(pattern, track,  tickNum, 0, startFrame, note,
					true);
			if (Command.getInstance().isRecording()) {
				// Converts the note's tick within the pattern into a step. For example, tick 20
				// with latency 441, step length 2205 and 2 channels gives 20*441/(2205*2) = 2.
				int step = track.getTickNotes()[tickNum].getTickNumInPattern() * Player.getInstance().getOrFrameLatency() / (Player.getInstance().getStepFrameLength() * Model.getInstance().getSong().getNbChanels());
				Command.getInstance().addNote(pattern, step, Model
						.getInstance().getDrumkit().getTracks().indexOf(
								track), note);
			}

		} else {
			// playForTest keyboard test
			track.getSample().playForTest(
					convertIPitchtoFPitch(track.getPitch() + pitch));
		}

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The start point e1 decides the target, so a drag that begins on the transport bar stays
		// with it.
		if (transportBarView.isXYInControl(e1.getX(), e1.getY())) {
			transportBarView.scroll(e1, e2, distanceX, distanceY);
			invalidate(transportBarView.getRect());
		} else {
			// The larger of the two axis distances drives the knob, so horizontal and vertical
			// drags both turn it.
			int d = (int) distanceY;
			if (Math.abs((int) distanceX) > Math.abs((int) distanceY)) {
				d = (int) distanceX;
			}
			if (pitchKnob.isXYInControl(e1.getX(), e1.getY())) {
				float val = pitchKnob.getValueControler().getValueFromDistance(
						d,pitchKnob.getWidth());
				int pitch = (int) (val);
				Command.getInstance().setPitch(track, pitch);
				// Called again so the knob range and value are reset from the track's new pitch.
				setTrack(track);
			}
			if (effectView.isXYInControl(e1.getX(), e1.getY())) {
				effectView.scroll(e1, e2, distanceX, distanceY);
			}
			invalidate(0, 0, getWidth(), getHeight());
		}
		return false;
	}

	/**
	 * Turns semitones into a playback ratio of 2^(n/12): 12 gives 2.0, -12 gives 0.5 and 7 gives
	 * about 1.498.
	 */
	private float convertIPitchtoFPitch(int iPitch) {
		return (float) Math.pow(2, ((float) iPitch) / 12);
	}

	public void setTrack(Track track) {
		this.track = track;
		waveView.setTrack(track);
		effectView.setTrack(track);
		// Pitch is limited to one octave either side. The gain state is read back from the
		// coefficient that doGain writes.
		this.pitchKnob.getValueControler().setValues(-12, 12, track.getPitch());
		this.gainButton.setState(this.track.getSample().getVolumeCoef());
		invalidate(0, 0, getWidth(), getHeight());
	}

	@Override
	public void onListBrowserIdSelectedChanged(int newId) {
		// newId is used directly as an index into the drumkit's track list.
		Track track = Model.getInstance().getDrumkit().getTracks().get(newId);
		BarManager.getInstance().setCurrentTrack(track);
		this.setTrack(track);
		if(BarManager.getInstance().getTrackControlActivity()!=null)BarManager.getInstance().getTrackControlActivity().setTrack(track);
	}

	public void setPattern(Pattern pattern) {
		// Only redraws; the pattern passed in is not stored.
		invalidate(0,0,getWidth(), getHeight());	}

	public void playingNote(Track playedTrack, TickNote tickNote) {
		if(playedTrack.equals(track)){
			// Flashes the middle third of the track browser while the shown track plays.
			flashRect.set(lbvTracks.getLeft()+lbvTracks.getWidth()/3, lbvTracks.getRect().top, lbvTracks.getRect().right-lbvTracks.getWidth()/3, lbvTracks.getBottom());
			doFlash(flashRect);
		}
	}

	public void launchFilePicker(int mode) {
		// The mode is stored in BarManager because the intent carries no extras. The cast requires
		// this view to live in an Activity.
		BarManager.getInstance().setSdOpMode(mode);
		((Activity) this.getContext()).startActivityForResult(new Intent(this
				.getContext(), OrPickFileActivity.class), 0);
	}

}
