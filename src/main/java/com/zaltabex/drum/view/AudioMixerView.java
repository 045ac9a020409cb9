/*
 * Draws a mixer of one strip per drumkit track, a main strip in the ninth column and a transport
 * bar along the bottom, and routes gestures to them. onDraw builds the strips from the model's
 * drumkit when the list does not hold eight, lays them out on the first sized draw, then draws
 * them. Taps and scrolls are mapped to a track column by dividing x by a ninth of the width. The
 * touched control's value goes through Command, which sets the track and records an event. A
 * message is then shown and only that control's rect is redrawn. playingNote flashes the upper
 * part of a track's mute button while a note is live.
 */
package com.zaltabex.drum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.audioMixer.MainTrancheView;
import com.zaltabex.drum.view.audioMixer.OrTranche;
import com.zaltabex.drum.view.bottom.TransportBarView;

import java.util.ArrayList;
import java.util.List;

public class AudioMixerView extends OrMessageView {
	private String TAG = "AudioMixerView";
	/**
	 * Width in pixels of the left margin where track handling is skipped: x=4.9 is ignored, while
	 * x=5.0 maps to track 0.
	 */
	public static final int TRANCHE_MARGIN = 5;
	private static final int TRANCHE_TOP = 5;

	private Context context;

	private Pattern pattern;
	/**
	 * One strip per drumkit track, in the same order as getTracks(), so a track's index picks its
	 * strip.
	 */
	private List<OrTranche> trancheViews;
	/**
	 * Written only by onScroll; onSingleTapUp uses its own local of the same name.
	 */
	private int idTrack;
	private MainTrancheView mainTrancheView;

	/**
	 * Reused for every flash so playingNote does not allocate a Rect per note.
	 */
	private Rect ledTrackRect = new Rect();

	/**
	 * Every constructor creates the strip list and main strip before initPaint, since onDraw and
	 * the gesture handlers read both.
	 */
	public AudioMixerView(Context context) {
		super(context);
		this.trancheViews = new ArrayList<OrTranche>();
		this.mainTrancheView = new MainTrancheView();
		initPaint(context);
	}

	public AudioMixerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.trancheViews = new ArrayList<OrTranche>();
		this.mainTrancheView = new MainTrancheView();
		initPaint(context);
	}

	public AudioMixerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.trancheViews = new ArrayList<OrTranche>();
		this.mainTrancheView = new MainTrancheView();
		initPaint(context);
	}

	private void initPaint(Context context) {
		this.context = context;
		// transportBarView is inherited; setSize and each gesture handler dereference it, so every
		// constructor path must reach this line.
		transportBarView = new TransportBarView(context, TransportBarView.MODE_MIXER);
	}

	/**
	 * Needs a non-null drumkit, which it dereferences; onDraw checks this before calling it. Old
	 * strips are dropped and new ones are made in track order.
	 */
	public void drumkitChanged() {
		trancheViews.clear();
		for (Track track : Model.getInstance().getDrumkit().getTracks()) {
			OrTranche trancheView = new OrTranche();
			trancheView.setTrack(track);
			trancheViews.add(trancheView);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (Model.getInstance().getDrumkit() != null) {
			// The layout gives eight strips plus the main strip a ninth of the width each, so a
			// list of any other size is rebuilt from the model before drawing.
			if (trancheViews.size()!= 8) {
				drumkitChanged();
			}
			// With no tracks, neither the strips nor the superclass drawing run.
			if (trancheViews.size() != 0) {
				if (!isSized) {
					setSize();
				}
				for (OrTranche trancheView : trancheViews) {
					trancheView.reInitVal();
					trancheView.draw(canvas);
				}
				mainTrancheView.draw(canvas);
				// Runs after the strips, so whatever the superclass draws lies on top of them.
				super.onDraw(canvas);
			}
		}
	}

	/**
	 * Example with width 900 and height 600: wt=100, so strip i sits at x=100i+16 with width 84
	 * and height 500. After eight strips i=8, which puts the main strip at x=816. The transport
	 * bar starts at the main strip's bottom and is 100 tall and 876 wide.
	 */
	private void setSize() {
		int i = 0;
		int h = this.getHeight();
		int w = this.getWidth();
		int wt = w/9;
		int w_margin = 16;
		for (OrTranche trancheView : trancheViews) {
			trancheView.setSize(i * wt+w_margin, 0, wt-w_margin, h-(h/6));
			i++;
		}
		int x =	i * wt+w_margin;
		mainTrancheView.setSize(x, 0, wt-w_margin, h-(h/6));
		transportBarView.setSize(0, mainTrancheView.getBottom(), getWidth()-24, h/6);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		getTrackIdFromX(e.getX());
		// The long press goes to the transport bar wherever it lands.
		transportBarView.longPress(e);
		invalidate(transportBarView.getRect());
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Order of precedence is main strip, then transport bar, then track columns; a tap taken
		// by one is not passed on.
		if (mainTrancheView.isXYInControl(event.getX(), event.getY())) {
			mainTrancheView.singleTapUp(event);
			invalidate(mainTrancheView.getRect());
		} else {
			if (transportBarView.isXYInControl(event.getX(), event.getY())) {
				transportBarView.singleTapUp(event);
				invalidate(transportBarView.getRect().left,transportBarView.getRect().top-4,transportBarView.getRect().right,transportBarView.getRect().bottom);
			} else {
				// for track control, taps in the left margin are ignored
				if (!(event.getX() < TRANCHE_MARGIN) && Model.getInstance().getDrumkit() != null) {
					// With width 900, x=250 gives 250/100 = track 2, while x=850 gives 8, the main
					// strip's column, which the range check below rejects for an eight-track kit.
					int idTrack = getTrackIdFromX(event.getX());
					if (idTrack < Model.getInstance().getDrumkit().getTracks().size() && idTrack >= 0) {
						Track track = Model.getInstance().getDrumkit().getTracks().get(idTrack);
						// The tapped track becomes current even when the tap hits none of its
						// controls.
						BarManager.getInstance().setCurrentTrack(track);
						// The fader is given the touch y relative to its strip's top, not the
						// view's.
						int top = trancheViews.get(idTrack).getRect().top;

						// Volume
						if (trancheViews.get(idTrack).getVolumeFader().isXYInControl(event.getX(), event.getY())) {
							float val = trancheViews.get(idTrack).getVolumeFader().touchEvent((int) event.getY() - top);
							Command.getInstance().setVolume(track, val);
							// The recorded value is read back from the track after setVolume, so
							// the event holds what Command stored.
							Command.getInstance().recordEvent(track, TickNote.CMD_TRACKVOL, track.getVolume());
							// The value is truncated to a percentage, so 0.756 shows as 75.
							displayMessage("vol " + track.getDisplayName() + " : " + (int)(val * 100));
							invalidate(trancheViews.get(idTrack).getVolumeFader().getRect());
						}
						// Mute action
						if (trancheViews.get(idTrack).getMuteButton().isXYInControl(event.getX(), event.getY())) {
							trancheViews.get(idTrack).getMuteButton().singleTapUp(event);

							// The button's shown state is reset from the track, so the drawing
							// matches the model whatever singleTapUp changed.
							trancheViews.get(idTrack).getMuteButton().setMuted(track.isMuted());
							Command.getInstance().recordEvent(track, TickNote.CMD_MUTE, track.isMuted());
							displayMessage("mute " + track.getDisplayName() + " : " + track.isMuted());
							invalidate(trancheViews.get(idTrack).getMuteButton().getRect());

						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		// Unlike taps, these checks are not exclusive: the main strip, transport bar and track
		// controls are each tested against the start point e1.
		if (mainTrancheView.isXYInControl(e1.getX(), e1.getY())) {
			String msg = mainTrancheView.scroll(e1, e2, distanceX, distanceY);
			if (msg != null) {
				displayMessage(msg);
			}
			invalidate(mainTrancheView.getRect());
		}
		if (transportBarView.isXYInControl(e1.getX(), e1.getY())) {
			transportBarView.scroll(e1, e2, distanceX, distanceY);
			invalidate(transportBarView.getRect());
		}
		// for track control, scrolls starting in the left margin are ignored
		if (!(e1.getX() < TRANCHE_MARGIN) && Model.getInstance().getDrumkit() != null) {
			// The column comes from the drag's start point, so a drag stays bound to the control
			// it began on even after it leaves it.
			idTrack = getTrackIdFromX(e1.getX());
			if (idTrack < Model.getInstance().getDrumkit().getTracks().size() && idTrack >= 0) {
				BarManager.getInstance().setCurrentTrack(Model.getInstance().getDrumkit().getTracks().get(idTrack));
				if (idTrack >= 0 && idTrack < trancheViews.size()) {
					Track track = Model.getInstance().getDrumkit().getTracks().get(idTrack);
					// Knobs take the larger axis after truncation: distanceX=-6.7 and
					// distanceY=3.2 give d=-6.
					int d = (int) distanceY;
					if (Math.abs((int) distanceX) > Math.abs((int) distanceY)) {
						d = (int) distanceX;
					}
					// fader
					if (trancheViews.get(idTrack).getVolumeFader().isXYInControl(e1.getX(), e1.getY())) {
						// The fader takes only the vertical distance.
						float val = trancheViews.get(idTrack).getVolumeFader().setValueFromDistance((int) distanceY);
						Command.getInstance().setVolume(track, val);
						Command.getInstance().recordEvent(track, TickNote.CMD_TRACKVOL, track.getVolume());
						displayMessage("vol " + track.getDisplayName() + " : " + (int)(val * 100));
						invalidate(trancheViews.get(idTrack).getVolumeFader().getRect());
					}
					if (trancheViews.get(idTrack).getPitchKnob().isXYInControl(e1.getX(), e1.getY())) {
						float val = trancheViews.get(idTrack).getPitchKnob().getValueControler().getValueFromDistance(d, trancheViews.get(idTrack).getPitchKnob().getWidth());
						// The pitch is truncated to an int before it is set and shown.
						Command.getInstance().setPitch(track, (int) val);
						Command.getInstance().recordEvent(track, TickNote.CMD_TRACKPITCH, track.getPitch());
						displayMessage("pitch " + track.getDisplayName() + " : " + (int) val);
						invalidate(trancheViews.get(idTrack).getPitchKnob().getRect());
					}
					if (trancheViews.get(idTrack).getPanKnob().isXYInControl(e1.getX(), e1.getY())) {
						float val = trancheViews.get(idTrack).getPanKnob().getValueControler().getValueFromDistance(d, trancheViews.get(idTrack).getPitchKnob().getWidth());
						Command.getInstance().setPano(track, (int) val);
						Command.getInstance().recordEvent(track, TickNote.CMD_TRACKPAN, track.getPano());
						displayMessage("pan " + track.getDisplayName() + " : " + (int) val);
						invalidate(trancheViews.get(idTrack).getPanKnob().getRect());
					}
				}
			}
		}
		return false;
	}

	private int getTrackIdFromX(float x) {
		// Uses the same ninth-of-width columns as setSize. The division is done in float, so x=399
		// with wt=100 gives 3.99, which truncates to 3.
		int wt = this.getWidth()/9;
		return (int) (x / wt);
	}

	public void setPattern(Pattern pattern) {
		// The name is shown only when a different object arrives, compared by reference, but the
		// redraw runs every time; pattern must not be null.
		if (this.pattern != pattern) {
			displayMessage(pattern.getDisplayName());
			this.pattern = pattern;
		}
		// Redraws the top eighth of the view.
		invalidate(0,0,getWidth(),getHeight()/8);
		transportBarView.setPattern(pattern.getId());
		invalidate(getTransportBarView().getPatternListView().getRect());
	}

	public TransportBarView getTransportBar() {
		return transportBarView;
	}

	public void playingNote(Track track, TickNote note) {
		// A flash happens when any of the four live notes has a start frame other than -1.
		if (note.getLiveNote1().getStartFrame() != -1 ||
			note.getLiveNote2().getStartFrame() != -1 ||
			note.getLiveNote3().getStartFrame() != -1 ||
			note.getLiveNote4().getStartFrame() != -1 ) {
			int idTrack = track.getId();
			// The LED needs the eighth strip to exist, so nothing flashes until the strips are
			// built.
			if (trancheViews.size() > 7) {
				if (idTrack < Model.getInstance().getDrumkit().getTracks().size() && idTrack >= 0) {
					// The LED area is the mute button's rect with its bottom coordinate halved.
					ledTrackRect.set(	trancheViews.get(idTrack).getMuteButton().getRect().left,
										trancheViews.get(idTrack).getMuteButton().getRect().top,
										trancheViews.get(idTrack).getMuteButton().getRect().right,
										trancheViews.get(idTrack).getMuteButton().getRect().bottom / 2);
					doFlash(ledTrackRect);
				}
			}
		}

	}
}
