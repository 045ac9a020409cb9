/*
 * Draws a track's waveform inside its rect: sample data, or tone generator output for a generated
 * track. It also holds a two-frame crop selection set by successive taps. setTrack must be called
 * before drawing or cropping, because it loads the frame count, raw data and name that drawWave
 * and the x/frame conversions use.
 */
package com.zaltabex.drum.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Sample;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.dmlib.widget.OrView;

public class WaveView extends OrView {
	private static final String TAG = "WaveView";

	private Sample sample;
	private Track track;

	private int zoom = 1;
	private int start = 0;

	private double yzoom = 1;

	/**
	 * Crop positions in frames; -1 means not set.
	 */
	private int cropx1;
	private int cropx2;
	private String sampleName = "not initialized";
	private boolean isGenerated;
	private int nbFrames;
	private short[] rawMusic;

	public WaveView() {
		initPaint();
	}

	private void initPaint() {

		this.cropx1 = -1;
		this.cropx2 = -1;
	}

	protected void draw(Canvas canvas) {
		if (isVisible()) {
			if (sample == null) {
				drawTopText(canvas, sampleName, getWavePaint());
			} else {
				drawWave(canvas);
			}
			canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom,
					OrView.getBorderPaint());

		}
	}

	private void setSample(Sample sample) {
		this.sample = sample;
		// Relies on track having been assigned first, as setTrack does.
		isGenerated = track.isGenerated();
		if (sample == null) {
			// With no sample, draw shows only this name text.
			nbFrames = Player.getInstance().getOrFrameLatency();
			sampleName = Command.getInstance().getCurrentPattern()
					.getDisplayName();
		} else {
			sampleName = sample.getFileName();
			nbFrames = sample.getSizeInFrames();
			rawMusic = sample.getRawMusic();
		}
		// A generated track's length and samples come from its tone generator instead of raw data.
		if (isGenerated) {
			sampleName = "GEN:" + sampleName;
			nbFrames = track.getToneGenerator().getLgr();
		}
	}

	private void drawWave(Canvas canvas) {
		int h = this.getHeight();
		int w = this.getWidth();
		int left = rect.left;
		int top = rect.top;

		canvas.drawLine(left, h / 2 + top, left + w, h / 2 + top,
				OrView.getBorderPaint());

		int lastX = left;
		int lastY = top + h / 2;
		for (int x = 0; x < w; x++) {
			// Maps a pixel column to a frame. With zoom 1, start 0, w=400 and 44100 frames, x=100
			// gives frame 11025.
			int frameNum = (int) ( ((float) ((x / zoom + start)*nbFrames)) / w);
			if(frameNum<nbFrames){
				double val;
				if (isGenerated) {
					val = track.getToneGenerator().getValForRelativeFrame(1.0f, 1.0f, frameNum);
				} else {
					val = rawMusic[frameNum];
				}
				int newX = x + left;
				// Full scale (32767) reaches half the height above the centre line when yzoom is
				// 1.
				int newY = h / 2 + top - (int) (yzoom * val * h / 65534.);
				if (lastX - newX < 10) {
					canvas.drawLine(lastX, lastY, newX, newY, OrView.getWavePaint());
					lastX = newX;
					lastY = newY;
				}
			}
		}
		if (cropx1 != -1)
			canvas.drawLine(getXFromFrame(cropx1), getTop(),
					getXFromFrame(cropx1), getBottom(), OrView
							.getPaintFrameBar());
		if (cropx2 != -1)
			canvas.drawLine(getXFromFrame(cropx2), getTop(),
					getXFromFrame(cropx2), getBottom(), OrView
							.getPaintFrameBar());
		// Reached only with a non-null sample, since draw falls back to the name text otherwise.
		drawTopTextIn(canvas, sample.getInfos() + " pitch="
				+ track.getPitch(), OrView.getBigTxtPaint());
	}

	/**
	 * Taps cycle through three steps: the first sets cropx1, the second sets cropx2, and a third
	 * clears both.
	 */
	public boolean touchEvent(MotionEvent event) {
		if (cropx1 == -1) {
			cropx1 = getFrameFromX(event.getX());
		} else if (cropx2 == -1) {
			cropx2 = getFrameFromX(event.getX());
		} else {
			cropx1 = -1;
			cropx2 = -1;
		}
		return true;
	}

	private int getFrameFromX(float x) {
		// Ignores zoom and start. An offset of 200 in a 400-pixel width with 44100 frames gives
		// frame 22050.
		return (int) (nbFrames * (x - rect.left) / this.getWidth());
	}

	private float getXFromFrame(int frame) {
		// Returns the left edge when there are no frames, so it never divides by zero.
		return rect.left + (nbFrames == 0 ? 0 : ((getWidth() * frame) / nbFrames));
	}

	public void setTrack(Track track) {
		this.track = track;
		setSample(track.getSample());
	}

	public int getCropx1() {
		return this.cropx1;
	}

	public int getCropx2() {
		return cropx2;
	}

	public void resetCrop() {
		cropx1 = -1;
		cropx2 = -1;

	}

}
