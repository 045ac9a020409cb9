/*
 * Static engine commands of the CdlView screens and bars, handed on to Command, Player and
 * LiveNotesManager. The variation-pitch mode is a flag only: the engine has no such playback.
 * The fade modes choose how AutomationControlView spreads a stepped value over the next steps.
 */
package com.zaltabex.cdmEngine.model;

import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.TickNote;

public class EngineModel {

	private static boolean variationPitchMode, fadeIn, fadeOut, slowFadeIn, slowFadeOut;

	private static Command command() {
		return Command.getInstance();
	}

	public static Pattern getCurrentPattern() {
		return command().getCurrentPattern();
	}

	public static void setCurrentPattern(Pattern pattern) {
		command().setCurrentPattern(pattern);
	}

	/** A pattern's id is its place in the song. */
	public static int getCurrentPatternIndex() {
		return getCurrentPattern().getId();
	}

	public static void emptyPattern(Pattern pattern) {
		command().clearPattern(pattern);
	}

	public static void autoFill(Pattern pattern, boolean fillBass) {
		command().fillPattern(pattern, fillBass);
	}

	public static void alterPattern(Pattern pattern) {
		command().alterPattern(pattern);
	}

	public static void copyToBuffer(Pattern pattern) {
		command().copyPattern(pattern);
	}

	public static boolean pasteFromBuffer() {
		return command().pastePattern();
	}

	public static void clearTrack(Pattern pattern, int track) {
		command().clearTrack(pattern, track);
	}

	public static void fillTrack(Pattern pattern, int track) {
		command().fillTrack(pattern, track);
	}

	public static void alterTrack(Pattern pattern, int track) {
		command().alterTrack(pattern, track);
	}

	public static void randomizeTrack(Pattern pattern, int track) {
		command().randTrack(pattern, track);
	}

	public static void randomizeTrackPitch(Pattern pattern, int track) {
		command().pitchRandTrack(pattern, track);
	}

	public static void copyTrack(Pattern pattern, Track track) {
		command().copyTrack(pattern, track);
	}

	public static boolean pasteTrack(Track track) {
		return command().pasteTrack(track);
	}

	public static void randomizeControls() {
		command().randomizeTrackPitch();
	}

	public static void resetTrackControls() {
		command().resetTrackControls();
	}

	/** Makes the song the current one, as loading a song from the picker does. */
	public static void loadSong(Song song) {
		Player.getInstance().stop();
		Model.getInstance().setSong(song);
		command().setSequenced(true);
		Player.getInstance().setTempo(song.getTempo());
		LiveNotesManager.getInstance().fill();
	}

	/** Empties every pattern of the song. */
	public static void resetSong() {
		for (Pattern pattern : Model.getInstance().getSong().getPatterns()) {
			pattern.clearAll();
		}
		LiveNotesManager.getInstance().fill();
	}

	/** Drops the controller events recorded on the track and empties its automation values. */
	public static void resetAutomation(Track track) {
		track.clearSteps();
		for (TickNote tickNote : track.getTickNotes()) {
			tickNote.setControler(0);
			tickNote.setValue(0);
		}
	}

	public static void setVariationMode(boolean b) {
		command().setVariation(b);
	}

	public static boolean isVariationMode() {
		return command().isVariation();
	}

	public static void setVariationPitchMode(boolean b) {
		variationPitchMode = b;
	}

	public static boolean isVariationPitchMode() {
		return variationPitchMode;
	}

	public static void setFadeIn(boolean b) {
		fadeIn = b;
	}

	public static boolean isFadeIn() {
		return fadeIn;
	}

	public static void setFadeOut(boolean b) {
		fadeOut = b;
	}

	public static boolean isFadeOut() {
		return fadeOut;
	}

	public static void setSlowFadeIn(boolean b) {
		slowFadeIn = b;
	}

	public static boolean isSlowFadeIn() {
		return slowFadeIn;
	}

	public static void setSlowFadeOut(boolean b) {
		slowFadeOut = b;
	}

	public static boolean isSlowFadeOut() {
		return slowFadeOut;
	}

	public static void showMessage(String message) {
		command().notifyMessage(message);
	}

	public static void play() {
		if (!Player.getInstance().isPlaying()) {
			command().togglePlayPause();
		}
	}

	public static void stop() {
		if (Player.getInstance().isPlaying()) {
			command().togglePlayPause();
		}
	}

	public static void setRecordEnabled(boolean b) {
		command().setRecording(b);
	}

	public static boolean isRecordEnabled() {
		return command().isRecording();
	}

	public static void setSongMode(boolean b) {
		command().setSequenced(b);
	}

	public static boolean isSongMode() {
		return Model.getInstance().getSong().isSequenced();
	}
}
