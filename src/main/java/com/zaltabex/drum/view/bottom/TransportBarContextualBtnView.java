/*
 * A bottom-bar view that builds a fixed set of buttons, toggles, combo boxes and a selector grid
 * once, all hidden, and on every draw shows only the set that matches the screen name reported by
 * ScreenTracker. Every item shares one TransportBarClickListener, which forwards the clicked
 * button's label to handleClick. handleClick matches that label against localized string resources
 * and calls an EngineModel or AppModel operation on the current pattern or track, then asks the
 * controller to refresh. Reset actions first open a confirmation AlertDialog, and the dialog
 * listener classes at the end perform the reset. Combo indexes map to model values by fixed
 * offsets, and refreshCombos writes the model values back into the combos before each draw.
 */
package com.zaltabex.drum.view.bottom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.ui.ColorPalette;
import com.zaltabex.drum.ui.SelectorGrid;
import com.zaltabex.dmFree.CdmSettingsActivity;
import com.zaltabex.dmFree.PatternLibraryActivity;
import com.zaltabex.dmFree.R;
import com.zaltabex.dmFree.RenamePatternDialog;
import com.zaltabex.ui.CdlView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ActionButton;
import com.zaltabex.ui.buttons.ComboBox;
import com.zaltabex.ui.buttons.ToggleButton;
import com.zaltabex.ui.listener.ClickListener;

/**
 * Every item is added to group 0 of the CdlView container, which is the group onDraw hides and
 * then partly shows again.
 */
public class TransportBarContextualBtnView extends CdlView {
	private ActionButton clearBtn, fillBtn, altBtn, copyBtn, pasteBtn,
			libBtn, renameBtn,
			razBtn, rndPitchBtn, razSongBtn, razAutomationsBtn;
	private ActionButton pianoRollClearBtn, pianoRollFillBtn, pianoRollPitchRandomBtn, pianoRollRandomBtn,
			pianoRollAltBtn, pianoRollCopyBtn, pianoRollPasteBtn;
	private ActionButton autoRazAllBtn, autoRazTrackBtn;
	private ToggleButton variationBtn, varPitchBtn, autoFadeInBtn, autoFadeOutBtn,
			autoSlowFadeInBtn, autoSlowFadeOutBtn;
	private ComboBox timeSignCombo, measureCombo, zoomCombo, quantizeCombo;
	private SelectorGrid stepGrid;
	/**
	 * Used for string lookups, dialogs and intents. openSettings and openPatternLibrary cast it to
	 * Activity, so those two actions need an Activity context.
	 */
	private Context context;

	String logTag = "TransportBarContextualBtnView";

	public TransportBarContextualBtnView(Context context) {
		super(context);
		// The grid must exist before initContext runs, because createButtons configures it;
		// otherwise setGridSize would hit a null reference.
		stepGrid = new SelectorGrid("");
		initContext(context);
	}

	public TransportBarContextualBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stepGrid = new SelectorGrid("");
		initContext(context);
	}

	public TransportBarContextualBtnView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		stepGrid = new SelectorGrid("");
		initContext(context);
	}

	/**
	 * The context is stored first because createButtons reads every label through it. Each call
	 * adds a full new set of items to group 0, so it is meant to run once per instance.
	 */
	public void initContext(Context c) {
		this.context = c;
		setBackgroundColor(ColorPalette.getBackgroundPaint().getColor());
		createStepSeqButtons();
	}

	/**
	 * All group 0 items are hidden first so that controls from the previous screen do not stay on
	 * screen. Any screen name other than the three checked gets the song controls. The combos are
	 * refreshed before super.onDraw so they paint the current model values.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		for (Selectable bv : getItems(0)) {
			bv.setVisible(false);
		}
		if (ScreenTracker.getCurrentScreen().equals("StepSeq")) {
			showStepSeqControls();
		} else if (ScreenTracker.getCurrentScreen().equals("PianoRoll")) {
			showPianoRollControls();
		} else if (ScreenTracker.getCurrentScreen().equals("Automation")) {
			showAutomationControls();
		} else {
			showSongControls();
		}
		refreshCombos();
		super.onDraw(canvas);
	}

	private void createStepSeqButtons() {
		// Layout settings for the container that lays out the items added below.
		this.setCdlLayoutType(1);
		this.setPadding(8);
		this.setGrid_nbCols(5);
		DebugLog.log(logTag, "createButtonsStepSeq id="+this.getId());
		// One listener serves every item and dispatches only by label text, so each button's label
		// doubles as its command key.
		ClickListener bcl = new TransportBarClickListener(this);
		createButtons(bcl);
	}

	private void createButtons(ClickListener bcl) {
		// The third argument picks an ItemStyles style, but the setStyle calls that follow replace
		// it with a ColorPalette style, which is what these buttons end up with.
		pianoRollClearBtn = createActionButton(context.getString(R.string.tbcPianoRollClear), bcl, 1);
		pianoRollFillBtn = createActionButton(context.getString(R.string.tbcPianoRollFill), bcl, 3);
		pianoRollPitchRandomBtn = createActionButton(context.getString(R.string.tbcPianoRollPitchRnd), bcl, 2);
		pianoRollRandomBtn = createActionButton(context.getString(R.string.tbcPianoRollRnd), bcl, 2);
		pianoRollAltBtn = createActionButton(context.getString(R.string.tbcPianoRollAlt), bcl, 2);
		pianoRollCopyBtn = createActionButton(context.getString(R.string.tbcPianoRollCopy), bcl, 4);
		pianoRollPasteBtn = createActionButton(context.getString(R.string.tbcPianoRollPaste), bcl, 4);
		pianoRollClearBtn.setStyle(ColorPalette.getResetStyle());
		pianoRollFillBtn.setStyle(ColorPalette.getActionStyle());
		pianoRollPitchRandomBtn.setStyle(ColorPalette.getActionStyle());
		pianoRollRandomBtn.setStyle(ColorPalette.getActionStyle());
		pianoRollAltBtn.setStyle(ColorPalette.getActionStyle());
		pianoRollCopyBtn.setStyle(ColorPalette.getActionStyle());
		pianoRollPasteBtn.setStyle(ColorPalette.getActionStyle());
		pianoRollClearBtn.setHighlighted(false);
		pianoRollFillBtn.setHighlighted(false);
		pianoRollPitchRandomBtn.setHighlighted(false);
		pianoRollRandomBtn.setHighlighted(false);
		pianoRollAltBtn.setHighlighted(false);
		pianoRollCopyBtn.setHighlighted(false);
		pianoRollPasteBtn.setHighlighted(false);

		// Automation screen items: the two reset buttons get the reset style, and the four fade
		// toggles keep the toggle style set in createToggleButton.
		autoRazAllBtn = createActionButton(context.getString(R.string.tbcAutoRazAll), bcl, 1);
		autoRazTrackBtn = createActionButton(context.getString(R.string.tbcAutoRazTrack), bcl, 1);
		autoFadeInBtn = createToggleButton(context.getString(R.string.tbcAutoFadeIn), bcl, 2);
		autoFadeOutBtn = createToggleButton(context.getString(R.string.tbcAutoFadeOut), bcl, 2);
		autoSlowFadeInBtn = createToggleButton(context.getString(R.string.tbcAutoSlowFadeIn), bcl, 2);
		autoSlowFadeOutBtn = createToggleButton(context.getString(R.string.tbcAutoSlowFadeOut), bcl, 2);
		autoRazAllBtn.setHighlighted(false);
		autoRazTrackBtn.setHighlighted(false);
		autoRazAllBtn.setStyle(ColorPalette.getResetStyle());
		autoRazTrackBtn.setStyle(ColorPalette.getResetStyle());

		razBtn = createActionButton(context.getString(R.string.tbcRaz), bcl, 1);
		razAutomationsBtn = createActionButton(context.getString(R.string.tbcRazAutomations), bcl, 1);
		razSongBtn = createActionButton(context.getString(R.string.tbcRazSong), bcl, 1);
		rndPitchBtn = createActionButton(context.getString(R.string.tbcRndPitch), bcl, 2);
		variationBtn = createToggleButton(context.getString(R.string.tbcVariation), bcl, 2);
		varPitchBtn = createToggleButton(context.getString(R.string.tbcVarPitch), bcl, 2);
		// The grid is 2 by 1 and keeps ItemStyles style 3 from configureSelector. Only the song
		// screen shows it.
		stepGrid.setGridSize(2, 1);
		configureSelector(stepGrid, bcl, 3);
		razBtn.setStyle(ColorPalette.getResetStyle());
		razAutomationsBtn.setStyle(ColorPalette.getResetStyle());
		razSongBtn.setStyle(ColorPalette.getResetStyle());
		rndPitchBtn.setStyle(ColorPalette.getActionStyle());
		variationBtn.setStyle(ColorPalette.getActionStyle());
		varPitchBtn.setStyle(ColorPalette.getActionStyle());
		razBtn.setHighlighted(false);
		razAutomationsBtn.setHighlighted(false);
		razSongBtn.setHighlighted(false);
		rndPitchBtn.setHighlighted(false);
		variationBtn.setHighlighted(false);
		varPitchBtn.setHighlighted(false);

		clearBtn = createActionButton(context.getString(R.string.tbcClear), bcl, 1);
		fillBtn = createActionButton(context.getString(R.string.tbcFill), bcl, 2);
		altBtn = createActionButton(context.getString(R.string.tbcAlt), bcl, 2);
		copyBtn = createActionButton(context.getString(R.string.tbcCopy), bcl, 4);
		pasteBtn = createActionButton(context.getString(R.string.tbcPaste), bcl, 4);
		libBtn = createActionButton(context.getString(R.string.tbcLib), bcl, 3);
		renameBtn = createActionButton(context.getString(R.string.tbcRename), bcl, 3);
		clearBtn.setStyle(ColorPalette.getResetStyle());
		fillBtn.setStyle(ColorPalette.getActionStyle());
		altBtn.setStyle(ColorPalette.getActionStyle());
		copyBtn.setStyle(ColorPalette.getActionStyle());
		pasteBtn.setStyle(ColorPalette.getActionStyle());
		libBtn.setStyle(ColorPalette.getActionStyle());
		renameBtn.setStyle(ColorPalette.getActionStyle());
		clearBtn.setHighlighted(false);
		fillBtn.setHighlighted(false);
		altBtn.setHighlighted(false);
		copyBtn.setHighlighted(false);
		pasteBtn.setHighlighted(false);
		libBtn.setHighlighted(false);
		renameBtn.setHighlighted(false);

		// Choices "1" to "8" map by index plus one. For example, index 3 gives 4 measures in
		// setMeasures, and refreshCombos maps 4 measures back to index 3.
		measureCombo = new ComboBox(context.getString(R.string.tbcMeasure));
		measureCombo.addChoice("1");
		measureCombo.addChoice("2");
		measureCombo.addChoice("3");
		measureCombo.addChoice("4");
		measureCombo.addChoice("5");
		measureCombo.addChoice("6");
		measureCombo.addChoice("7");
		measureCombo.addChoice("8");
		this.addItem(measureCombo, 0);
		measureCombo.setClickListener(bcl);
		measureCombo.setVisible(false);
		// Choices "2/4" to "8/4" map by index plus two. For example, "4/4" is index 2, which
		// becomes 4 steps per measure in setTimeSignature.
		timeSignCombo = new ComboBox(context.getString(R.string.tbcTimeSign));
		timeSignCombo.addChoice("2/4");
		timeSignCombo.addChoice("3/4");
		timeSignCombo.addChoice("4/4");
		timeSignCombo.addChoice("5/4");
		timeSignCombo.addChoice("6/4");
		timeSignCombo.addChoice("7/4");
		timeSignCombo.addChoice("8/4");
		this.addItem(timeSignCombo, 0);
		timeSignCombo.setClickListener(bcl);
		timeSignCombo.setVisible(false);
		measureCombo.setStyle(ItemStyles.getStyle(1));
		timeSignCombo.setStyle(ItemStyles.getStyle(1));
		measureCombo.setHighlighted(false);
		timeSignCombo.setHighlighted(false);

		// Both combos are shared between screens. quantize appears on the step sequencer and piano
		// roll screens, and zoom also appears on the automation screen.
		createQuantizeCombo(bcl);
		createZoomCombo(bcl);
	}

	/**
	 * Piano roll screen: the seven track-level actions plus the quantize and zoom combos.
	 */
	private void showPianoRollControls() {
		pianoRollClearBtn.setVisible(true);
		pianoRollFillBtn.setVisible(true);
		pianoRollPitchRandomBtn.setVisible(true);
		pianoRollRandomBtn.setVisible(true);
		pianoRollAltBtn.setVisible(true);
		pianoRollCopyBtn.setVisible(true);
		pianoRollPasteBtn.setVisible(true);

		quantizeCombo.setVisible(true);
		zoomCombo.setVisible(true);
	}

	/**
	 * razSongBtn is also shown on the song screen. The toggle states are re-read from the model so
	 * they stay in step with changes made elsewhere.
	 */
	private void showAutomationControls() {
		autoRazAllBtn.setVisible(true);
		razSongBtn.setVisible(true);
		autoRazTrackBtn.setVisible(true);
		autoFadeInBtn.setVisible(true);
		autoFadeOutBtn.setVisible(true);
		autoSlowFadeInBtn.setVisible(true);
		autoSlowFadeOutBtn.setVisible(true);

		zoomCombo.setVisible(true);
		updateAutomationCheckStates();
	}

	/**
	 * Song screen: the resets, pitch randomizing, the two variation toggles and the step grid. The
	 * toggles are synced from the model as on the automation screen.
	 */
	private void showSongControls() {
		razBtn.setVisible(true);
		razSongBtn.setVisible(true);
		razAutomationsBtn.setVisible(true);
		rndPitchBtn.setVisible(true);
		variationBtn.setVisible(true);
		varPitchBtn.setVisible(true);
		stepGrid.setVisible(true);

		updateVariationCheckStates();
	}

	/**
	 * Step sequencer screen: this is the only screen that shows the measure and time signature
	 * combos.
	 */
	private void showStepSeqControls() {
		clearBtn.setVisible(true);
		fillBtn.setVisible(true);
		altBtn.setVisible(true);
		copyBtn.setVisible(true);
		pasteBtn.setVisible(true);
		libBtn.setVisible(true);
		renameBtn.setVisible(true);

		measureCombo.setVisible(true);
		timeSignCombo.setVisible(true);

		quantizeCombo.setVisible(true);
		zoomCombo.setVisible(true);
	}

	/**
	 * Five choices. setZoom stores index plus one, and refreshCombos writes the zoom level minus
	 * one back as the index.
	 */
	private void createZoomCombo(ClickListener l) {
		zoomCombo = new ComboBox(context.getString(R.string.tbcZoom));
		zoomCombo.addChoice("1");
		zoomCombo.addChoice("2");
		zoomCombo.addChoice("3");
		zoomCombo.addChoice("4");
		zoomCombo.addChoice("5");
		this.addItem(zoomCombo, 0);
		zoomCombo.setClickListener(l);
		zoomCombo.setStyle(ItemStyles.getStyle(2));
		zoomCombo.setVisible(false);
	}

	/**
	 * Four choices. quantizePattern accepts indexes 0 to 3 and stores index plus one.
	 */
	private void createQuantizeCombo(ClickListener l) {
		quantizeCombo = new ComboBox(context.getString(R.string.tbcQuantize));
		quantizeCombo.addChoice("1");
		quantizeCombo.addChoice("2");
		quantizeCombo.addChoice("3");
		quantizeCombo.addChoice("4");
		this.addItem(quantizeCombo, 0);
		quantizeCombo.setClickListener(l);
		quantizeCombo.setStyle(ItemStyles.getStyle(2));
		quantizeCombo.setVisible(false);
	}

	/**
	 * Nothing runs while there is no current pattern, including actions that do not use it, such
	 * as zoom or the piano roll track actions. Each test is a separate if rather than else-if, so
	 * a label equal to several resource strings runs every matching action. Labels are compared
	 * with the same resource strings the buttons were built from, so matching holds in any locale.
	 */
	void handleClick(String label) {
		DebugLog.log(logTag, "click " + label);
		Pattern currentPattern = EngineModel.getCurrentPattern();
		if (currentPattern != null) {
			if (label.equals(context.getString(R.string.tbcClear))) {
				clearPattern(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcFill))) {
				autoFillPattern(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcAlt))) {
				patternModified(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcBass))) {
				newBassLine(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcLib))) {
				openPatternLibrary();
			}
			if (label.equals(context.getString(R.string.tbcCopy))) {
				copyPattern(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcPaste))) {
				pastePattern(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcTimeSign))) {
				setTimeSignature(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcMeasure))) {
				setMeasures(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcQuantize))) {
				quantizePattern(currentPattern);
			}
			if (label.equals(context.getString(R.string.tbcZoom))) {
				setZoom();
			}
			if (label.equals(context.getString(R.string.tbcRename))) {
				showRenameDialog();
			}
			if (label.equals(context.getString(R.string.tbcRndPitch))) {
				randomizeTrackControls();
			}
			// The reset confirmations only open a dialog here. The reset happens later in the
			// dialog listener, which does its own refresh, so the refresh at the end of this
			// method runs before the user answers.
			if (label.equals(context.getString(R.string.tbcRaz))) {
				confirmRazTrackControls();
			}
			if (label.equals(context.getString(R.string.tbcRazSong))) {
				confirmRazSong();
			}
			if (label.equals(context.getString(R.string.tbcRazAutomations))) {
				confirmRazAutomations();
			}
			if (label.equals(context.getString(R.string.tbcTap))) {
				// no action for tap
			}
			if (label.equals(context.getString(R.string.tbcVariation))) {
				toggleVariation();
			}
			if (label.equals(context.getString(R.string.tbcVarPitch))) {
				toggleVariationPitch();
			}
			if (label.equals(context.getString(R.string.tbcSettings))) {
				openSettings();
			}

			// Uses the same all-tracks confirmation as the tbcRazAutomations label.
			if (label.equals(context.getString(R.string.tbcAutoRazAll))) {
				confirmRazAutomations();
			}

			if (label.equals(context.getString(R.string.tbcAutoRazTrack))) {
				confirmRazTrackAutomation();
			}
			if (label.equals(context.getString(R.string.tbcAutoFadeIn))) {
				toggleFadeIn();
			}
			if (label.equals(context.getString(R.string.tbcAutoFadeOut))) {
				toggleFadeOut();
			}
			if (label.equals(context.getString(R.string.tbcAutoSlowFadeIn))) {
				toggleSlowFadeIn();
			}
			if (label.equals(context.getString(R.string.tbcAutoSlowFadeOut))) {
				toggleSlowFadeOut();
			}

			if (label.equals(context.getString(R.string.tbcPianoRollClear))) {
				clearPianoRollTrack();
			}
			if (label.equals(context.getString(R.string.tbcPianoRollFill))) {
				fillPianoRollTrack();
			}
			if (label.equals(context.getString(R.string.tbcPianoRollPitchRnd))) {
				randomizePianoRollPitch();
			}
			if (label.equals(context.getString(R.string.tbcPianoRollRnd))) {
				randomizePianoRollTrack();
			}
			if (label.equals(context.getString(R.string.tbcPianoRollAlt))) {
				alterPianoRollTrack();
			}
			if (label.equals(context.getString(R.string.tbcPianoRollCopy))) {
				copyPianoRollTrack();
			}
			if (label.equals(context.getString(R.string.tbcPianoRollPaste))) {
				pastePianoRollTrack();
			}

			// refresh
			if (AppModel.getController() != null)
				AppModel.getController().refresh();
		}
	}

	/**
	 * pasteTrack reports success as a boolean. false shows the "nothing to paste" message and
	 * leaves the track as it was.
	 */
	private void pastePianoRollTrack() {
		if (EngineModel.pasteTrack(AppModel.getCurrentTrack())) {
			EngineModel.showMessage("Paste track ");
		} else {
			EngineModel.showMessage("Sorry, nothing to paste");
		}
	}

	/**
	 * Copies the current track of the current pattern into the buffer that pastePianoRollTrack
	 * reads. The message shows the pattern's display name.
	 */
	private void copyPianoRollTrack() {
		EngineModel.copyTrack(EngineModel.getCurrentPattern(), AppModel.getCurrentTrack());
		EngineModel.showMessage("Track "+EngineModel.getCurrentPattern().getDisplayName()+" in buffer");
	}

	/**
	 * This and the next four methods act on the current track only, identified by its id within
	 * the current pattern, and then show a short message.
	 */
	private void alterPianoRollTrack() {
		EngineModel.alterTrack(EngineModel.getCurrentPattern(), AppModel.getCurrentTrack().getId());
		EngineModel.showMessage("track modified");
	}

	private void randomizePianoRollTrack() {
		EngineModel.randomizeTrack(EngineModel.getCurrentPattern(), AppModel.getCurrentTrack().getId());
		EngineModel.showMessage("track randomized");
	}

	private void randomizePianoRollPitch() {
		EngineModel.randomizeTrackPitch(EngineModel.getCurrentPattern(), AppModel.getCurrentTrack().getId());
		EngineModel.showMessage("Pitch randomized");
	}

	private void fillPianoRollTrack() {
		EngineModel.fillTrack(EngineModel.getCurrentPattern(), AppModel.getCurrentTrack().getId());
		EngineModel.showMessage("Track fill");
	}

	private void clearPianoRollTrack() {
		EngineModel.clearTrack(EngineModel.getCurrentPattern(), AppModel.getCurrentTrack().getId());
		EngineModel.showMessage("empty track");
	}

	/**
	 * All four toggles are cleared and then set from the model, so the buttons mirror the model
	 * flags exactly and do not keep a stale checked state.
	 */
	private void updateAutomationCheckStates() {
		autoFadeInBtn.setChecked(false);
		autoFadeOutBtn.setChecked(false);
		autoSlowFadeInBtn.setChecked(false);
		autoSlowFadeOutBtn.setChecked(false);

		if (EngineModel.isFadeIn()) {
			autoFadeInBtn.setChecked(true);
		}

		if (EngineModel.isFadeOut()) {
			autoFadeOutBtn.setChecked(true);
		}

		if (EngineModel.isSlowFadeIn()) {
			autoSlowFadeInBtn.setChecked(true);
		}

		if (EngineModel.isSlowFadeOut()) {
			autoSlowFadeOutBtn.setChecked(true);
		}

	}

	/**
	 * Same clear-then-set sync as the automation toggles, covering the two variation flags.
	 */
	private void updateVariationCheckStates() {
		variationBtn.setChecked(false);
		if (EngineModel.isVariationMode()) {
			variationBtn.setChecked(true);
		}
		varPitchBtn.setChecked(false);
		if (EngineModel.isVariationPitchMode()) {
			varPitchBtn.setChecked(true);
		}

	}

	/**
	 * The chosen flag is flipped and the other three are forced off, so at most one fade mode is
	 * on after any toggle. For example, with fade in on, toggling slow fade out leaves only slow
	 * fade out on. Toggling an active mode turns every fade mode off.
	 */
	private void toggleSlowFadeOut() {
		EngineModel.setSlowFadeOut(!EngineModel.isSlowFadeOut());
		EngineModel.setFadeOut(false);
		EngineModel.setFadeIn(false);
		EngineModel.setSlowFadeIn(false);
		updateAutomationCheckStates();
		AppModel.getController().refresh();
	}

	private void toggleSlowFadeIn() {
		EngineModel.setSlowFadeIn(!EngineModel.isSlowFadeIn());
		EngineModel.setFadeOut(false);
		EngineModel.setFadeIn(false);
		EngineModel.setSlowFadeOut(false);
		updateAutomationCheckStates();
		AppModel.getController().refresh();
	}

	private void toggleFadeOut() {
		EngineModel.setFadeOut(!EngineModel.isFadeOut());
		EngineModel.setFadeIn(false);
		EngineModel.setSlowFadeIn(false);
		EngineModel.setSlowFadeOut(false);
		updateAutomationCheckStates();
		AppModel.getController().refresh();
	}

	private void toggleFadeIn() {
		EngineModel.setFadeIn(!EngineModel.isFadeIn());
		EngineModel.setFadeOut(false);
		EngineModel.setSlowFadeIn(false);
		EngineModel.setSlowFadeOut(false);
		updateAutomationCheckStates();
		AppModel.getController().refresh();
	}

	/**
	 * Randomizes the track controls through the engine model, then shows a confirmation message.
	 */
	private void randomizeTrackControls() {
		EngineModel.randomizeControls();
		EngineModel.showMessage("Track Controls randmonized");
	}

	private void clearPattern(Pattern pattern) {
		EngineModel.emptyPattern(pattern);
		EngineModel.showMessage("empty pattern");
	}

	/**
	 * The negative button has no listener, so "no" only closes the dialog. The positive listener
	 * holds the actual reset.
	 */
	private void confirmRazTrackControls() {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm_raz_title)
				.setMessage(context.getString(R.string.confirm_raz_trackControls))
				.setPositiveButton(R.string.yes, new RazTrackListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	private void confirmRazSong() {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm_raz_title)
				.setMessage(context.getString(R.string.confirm_raz_song))
				.setPositiveButton(R.string.yes, new RazSongListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	private void confirmRazTrackAutomation() {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm_raz_title)
				.setMessage(context.getString(R.string.confirm_raz_automation_for_track))
				.setPositiveButton(R.string.yes, new RazTrackAutomationListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	private void confirmRazAutomations() {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm_raz_title)
				.setMessage(context.getString(R.string.confirm_raz_automation))
				.setPositiveButton(R.string.yes, new RazAutomationsListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	/**
	 * The message reads the mode back from the model after the flip, so it reports the state the
	 * model actually holds.
	 */
	private void toggleVariation() {
		EngineModel.setVariationMode(!EngineModel.isVariationMode());
		EngineModel.showMessage("Variation Mode is " + (EngineModel.isVariationMode() ? "ON" : "OFF"));

	}

	private void toggleVariationPitch() {
		EngineModel.setVariationPitchMode(!EngineModel.isVariationPitchMode());
		EngineModel.showMessage("Variation Mode Pitch is " + (EngineModel.isVariationPitchMode() ? "ON" : "OFF"));

	}

	/**
	 * Request code 0. Any result goes to the hosting Activity, not to this view.
	 */
	private void openSettings() {
		((Activity) context).startActivityForResult(new Intent(context,
				CdmSettingsActivity.class), 0);
	}

	/**
	 * The range check skips the update when no valid choice is selected. Example: index 2 stores
	 * quantize 3, re-fills the live notes so they follow the new grid, and shows "quantize:3",
	 * parsed from the choice text that equals index plus one.
	 */
	private void quantizePattern(Pattern currentPattern) {
		if (quantizeCombo.getSelectedIndex() >= 0 && quantizeCombo.getSelectedIndex() < 4) {
			AppModel.setQuantize(quantizeCombo.getSelectedIndex() + 1);
			LiveNotesManager.getInstance().fill();
			EngineModel.showMessage("quantize:"+Integer.parseInt(quantizeCombo.getSelectedItem()));
		}
	}

	/**
	 * Index plus one gives zoom levels 1 to 5. The refresh redraws the screens with the new zoom.
	 */
	private void setZoom() {
        AppModel.setZoomLevel(zoomCombo.getSelectedIndex() + 1);
		AppModel.getController().refresh();
	}

	private void showRenameDialog() {
		new RenamePatternDialog(context).show();
	}

	/**
	 * Indexes 0 to 6 cover the seven choices. For example, index 5 ("7/4") sets 7 steps per
	 * measure, and the live notes are re-filled to match the new length.
	 */
	private void setTimeSignature(Pattern currentPattern) {

		if (timeSignCombo.getSelectedIndex() >= 0 && timeSignCombo.getSelectedIndex() < 7) {
			currentPattern.setNbStepsPerMes(timeSignCombo.getSelectedIndex() + 2);
			LiveNotesManager.getInstance().fill();
            EngineModel.showMessage("Set Time Signature to " + ((timeSignCombo.getSelectedIndex()+2))+" steps/mes");
		}
	}

	/**
	 * Indexes 0 to 7 give 1 to 8 measures. Example: index 1 sets 2 measures and shows "Set 2
	 * measures".
	 */
	private void setMeasures(Pattern currentPattern) {
		if (measureCombo.getSelectedIndex() >= 0 && measureCombo.getSelectedIndex() < 8) {
			currentPattern.setNbMeasures(measureCombo.getSelectedIndex() + 1);
			LiveNotesManager.getInstance().fill();
			EngineModel.showMessage("Set " + (measureCombo.getSelectedIndex() + 1) + " measures");
		}
	}

	/**
	 * pasteFromBuffer does not take the pattern as an argument. The pattern here is used only to
	 * name it in the success message.
	 */
	private void pastePattern(Pattern currentPattern) {
		if (EngineModel.pasteFromBuffer()) {
			EngineModel.showMessage("Paste from " + currentPattern.getDisplayName());
		} else {
            EngineModel.showMessage("Sorry, nothing to paste");
		}
	}

	/**
	 * Stores the pattern in the buffer that pastePattern reads.
	 */
	private void copyPattern(Pattern currentPattern) {
		EngineModel.copyToBuffer(currentPattern);
        EngineModel.showMessage("Pattern "+EngineModel.getCurrentPattern().getDisplayName()+" in buffer");

	}

	private void openPatternLibrary() {
		((Activity) context).startActivityForResult(new Intent(context,
				PatternLibraryActivity.class), 0);
	}

	/**
	 * The bass fill goes through the Command singleton rather than through EngineModel.
	 */
	private void newBassLine(Pattern currentPattern) {
		Command.getInstance().fillPatternBass(currentPattern);
        EngineModel.showMessage("new bass line");
	}

	/**
	 * Alters the whole pattern through EngineModel, unlike alterPianoRollTrack, which changes a
	 * single track.
	 */
	private void patternModified(Pattern currentPattern) {
		EngineModel.alterPattern(currentPattern);
        EngineModel.showMessage("pattern modified");
	}

	private void autoFillPattern(Pattern currentPattern) {
		EngineModel.autoFill(currentPattern, false);
        EngineModel.showMessage("auto fill pattern");
	}

	/**
	 * Does the same setup for the SelectorGrid as createActionButton does for buttons: it joins
	 * group 0 so onDraw controls its visibility, starts hidden and is momentary.
	 */
	private void configureSelector(SelectorGrid b, ClickListener l, int style) {
		this.addItem(b, 0);
		b.setClickListener(l);
		b.setStyle(ItemStyles.getStyle(style));
		b.setVisible(false);
		b.setMomentary(true);
	}

	/**
	 * Each button joins group 0 hidden, so it only appears when a show method makes it visible.
	 * Momentary mode is set for action buttons only. The button is returned so callers can restyle
	 * it.
	 */
	private ActionButton createActionButton(String label, ClickListener l,
			int style) {
		ActionButton b = new ActionButton(label);
		this.addItem(b, 0);
		b.setClickListener(l);
		b.setStyle(ItemStyles.getStyle(style));
		b.setVisible(false);
		b.setMomentary(true);
		return b;
	}

	/**
	 * Toggle buttons are not set momentary, so they hold their checked state, and they always take
	 * the palette's toggle style.
	 */
	private ToggleButton createToggleButton(String label, ClickListener l,
			int style) {
		ToggleButton b = new ToggleButton(label);
		this.addItem(b, 0);
		b.setClickListener(l);
		b.setStyle(ColorPalette.getToggleStyle());
		b.setVisible(false);
		return b;
	}

	/**
	 * Applies the inverse of the click-side mappings. Example: 4 steps per measure gives index 2,
	 * which is "4/4", and 3 measures gives index 2. The pattern combos are only updated when a
	 * pattern exists, while zoom and quantize always are.
	 */
	private void refreshCombos() {
		if (EngineModel.getCurrentPattern() != null) {
			if (measureCombo != null) {
				measureCombo.setSelectedIndex(EngineModel.getCurrentPattern().getNbMeasures() - 1);
			}
			if (timeSignCombo != null) {
				timeSignCombo.setSelectedIndex(EngineModel.getCurrentPattern().getNbStepsPerMes() - 2);
			}
		}
		if (zoomCombo != null) {
			zoomCombo.setSelectedIndex((int) ((AppModel.getZoomLevel() - 1)));
		}
		if (quantizeCombo != null) {
			quantizeCombo.setSelectedIndex((AppModel.getQuantize() - 1));
		}
	}
}

/**
 * Forwards only ActionButton items that have a non-empty label. Any other Selectable type is
 * ignored by this listener.
 */
class TransportBarClickListener implements ClickListener {
	private final TransportBarContextualBtnView view;

	TransportBarClickListener(TransportBarContextualBtnView view) {
		this.view = view;
	}

	@Override
	public void onClick(Selectable s) {
		if (s instanceof ActionButton) {
			ActionButton b = (ActionButton) s;
			if (b.getLabel() != null && !b.getLabel().equals("")) {
				view.handleClick(b.getLabel());
			}
		}
	}
}

/**
 * Runs only when the user confirms. It resets the track controls, shows a message and refreshes
 * the controller.
 */
class RazTrackListener implements OnClickListener {
	private final TransportBarContextualBtnView view;

	RazTrackListener(TransportBarContextualBtnView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		EngineModel.resetTrackControls();
        EngineModel.showMessage("All Mute/Solo Raz");
		AppModel.getController().refresh();
	}
}

/**
 * Runs on confirmation. It resets the whole song through EngineModel and then refreshes the
 * controller.
 */
class RazSongListener implements OnClickListener {
	private final TransportBarContextualBtnView view;

	RazSongListener(TransportBarContextualBtnView view) {
		this.view = view;
	}
	public void onClick(DialogInterface dialog, int which) {
		EngineModel.resetSong();
		EngineModel.showMessage("Song Raz");
		AppModel.getController().refresh();
	}
}

/**
 * Clears automation for the current track only. No controller refresh is requested here.
 */
class RazTrackAutomationListener implements OnClickListener {
	private final TransportBarContextualBtnView view;

	RazTrackAutomationListener(TransportBarContextualBtnView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		EngineModel.resetAutomation(AppModel.getCurrentTrack());
		EngineModel.showMessage("Song automation Raz");
	}
}

/**
 * Clears automation on every track of the current drum kit, one track at a time, then refreshes
 * the controller once.
 */
class RazAutomationsListener implements OnClickListener {
	private final TransportBarContextualBtnView view;

	RazAutomationsListener(TransportBarContextualBtnView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		for (Track track : AppModel.getDrumkit().getTracks()) {
			EngineModel.resetAutomation(track);
		}
        EngineModel.showMessage("Song automation Raz");
		AppModel.getController().refresh();
	}
}
