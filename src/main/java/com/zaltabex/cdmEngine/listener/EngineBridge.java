/*
 * The display a CdlView screen gives the engine: AppModel.setListener makes it
 * Model's SoundDisplayInt, so Command's notifications reach the screen's EngineListener. The bars
 * reach their screen through it too (AppModel.getController).
 */
package com.zaltabex.cdmEngine.listener;

import android.graphics.Rect;

import com.zaltabex.cdmEngine.interfaces.SoundDisplayInt;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;

public class EngineBridge implements SoundDisplayInt {

	private final EngineListener listener;

	public EngineBridge(EngineListener listener) {
		this.listener = listener;
	}

	/** The screen redraws its controls. */
	public void refresh() {
		listener.onRedraw();
	}

	public void selectPattern(Pattern pattern, int step) {
		Command.getInstance().notifyPatternChanged(pattern);
	}

	public void onTrackChanged() {
		listener.onTracksChanged();
	}

	public void setNewSong() {
	}

	public void setPattern(Pattern pattern) {
		listener.onModelEvent(pattern, 0);
	}

	public void setNewDrumkit() {
		listener.onTracksChanged();
	}

	public void resize() {
		listener.onRedraw();
	}

	public void startPlaying() {
		listener.onStateChanged(1);
	}

	public void stopPlaying() {
		listener.onStateChanged(0);
	}

	public void setTick(int mTickStep) {
		listener.onPlayHeadChanged();
	}

	public void playingNote(Track tr, TickNote tn) {
	}

	public void doFlash(Rect rect) {
	}

	public void displayMessage(String msg) {
		listener.onMessage(msg);
	}
}
