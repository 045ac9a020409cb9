/*
 * Builds a four-column bar of play, command, play-mode and menu buttons, and wires each button to
 * a small listener class that calls back into the view. Clicks change engine and app state through
 * static EngineModel and AppModel calls, then ask the app controller to refresh. The view keeps no
 * transport state of its own. On each draw, updateButtonStates reads that state back from Player,
 * EngineModel, AppModel and ScreenTracker to set checked flags, labels and the selected mode, so
 * the buttons follow changes made anywhere.
 */
package com.zaltabex.drum.view.bottom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.ui.ColorPalette;
import com.zaltabex.dmFree.R;
import com.zaltabex.ui.CdlView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ActionButton;
import com.zaltabex.ui.buttons.ComboBox;
import com.zaltabex.ui.buttons.ToggleButton;
import com.zaltabex.ui.listener.ClickListener;

/**
 * perform record/play
 */


public class TransportBarFixedBtbView extends CdlView {

	private ToggleButton playButton;
	private ToggleButton cmdButton;
	private ComboBox modeButton;
	private ActionButton menuButton;
	
	/**
	 * Stored by initView so createButtons and updateButtonStates can resolve string resources.
	 */
	private Context context;
	
	public TransportBarFixedBtbView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TransportBarFixedBtbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TransportBarFixedBtbView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Each constructor calls this after super, and the context is stored before createButtons
	 * because the button labels need it.
	 */
	public void initView(Context c_) {
		
		context=c_;
		
		this.setBackgroundColor((ColorPalette.getBackgroundPaint().getColor()));
		
		createButtons();		

	}
	
	@Override
	public void onDraw(Canvas c){
		// States are refreshed before super.onDraw so the buttons paint with the current engine
		// state; the null check skips this until createButtons has set the buttons.
		if(modeButton != null)
			updateButtonStates();
		
		super.onDraw(c);
	}
	

	
/**
 * buttons creation
 */
	private void createButtons() {
		setCdlLayoutType(1);
		setPadding(8);
		setGrid_nbCols(4);

		DebugLog.log("TransportBarFixedBtbView", "createButtonsTransportBar id=" +  this.getId());		
		
		
		String BtnLabel = context.getString(R.string.tbLabelPlay);
		playButton = new ToggleButton(BtnLabel);
		// With auto-toggle off, a tap does not flip the checked state; it comes only from the
		// player's running flag in updateButtonStates.
		playButton.setAutoToggle(false);
		addItem(playButton,0);
		
		PlayClickListener buttonListener = new PlayClickListener(this);
		playButton.setClickListener(buttonListener);
		// A long press on the same button starts recording, while a short press toggles playback.
		PlayLongPressListener buttonListenerLong = new PlayLongPressListener(this);
		playButton.setLongPressListener(buttonListenerLong);
		
		//cmd btn
		BtnLabel = context.getString(R.string.tbLabelCmd);
		cmdButton = new ToggleButton(BtnLabel);
		addItem(cmdButton, 0);
		CmdClickListener buttonListenerCmd = new CmdClickListener(this);
		cmdButton.setClickListener(buttonListenerCmd);
		
		
		//PLAY MODE BTN		
		modeButton = new ComboBox(context.getString(R.string.tbLabelPlayMode));
		// Choice order matters: index 0 is pattern mode and index 1 is song mode, matching
		// playMode in updateButtonStates.
		modeButton.addChoice(context.getString(R.string.tbLabelPMPat));
		modeButton.addChoice(context.getString(R.string.tbLabelPMSng));
		addItem(modeButton, 0);		
		PlayModeClickListener buttonListenerMode = new PlayModeClickListener(this);
		modeButton.setClickListener(buttonListenerMode);
		

	 	BtnLabel = context.getString(R.string.tbLabelMenu);
	 	
	 	//no controller ==> exit label
	 	if(AppModel.getController() == null)
	 		BtnLabel="EXIT";
	 	
	 	
		menuButton = new ActionButton(BtnLabel);
		MenuClickListener buttonListenerMenu = new MenuClickListener(this);
		menuButton.setClickListener(buttonListenerMenu);
		addItem(menuButton, 0);


		
		//styling
		playButton.setStyle(ItemStyles.playButtonStyle());
		cmdButton.setStyle(ColorPalette.commandButtonStyle());
		modeButton.setStyle(ItemStyles.getStyle(4));
		menuButton.setStyle(ItemStyles.getStyle(5));
		
		
		playButton.setFramed(false);
		cmdButton.setFramed(false);
		modeButton.setFramed(false);
		menuButton.setFramed(false);
		
		
		
	}
		
	/**
	 * Does nothing without a loaded song. Otherwise it flips song mode, refills the live notes for
	 * the new mode and refreshes the controller. The clicked button is not read.
	 */
	protected static void toggleSongMode(Selectable btn){

		if(AppModel.getSong() == null)
			return ;
		

		
		
		EngineModel.setSongMode( ! EngineModel.isSongMode());
		
		LiveNotesManager.getInstance().fill();
		AppModel.getController().refresh();
		
	}
	

	
	/**
	 * Stops the player if it is running, else starts it. Record is cleared in both cases, so a tap
	 * during recording stops playback and the label returns to Play on the next draw.
	 */
	final void togglePlayback (){
		if(Player.getInstance().isRunning)
			EngineModel.stop();
		else
			EngineModel.play();
		
		EngineModel.setRecordEnabled(false);
		
		AppModel.getController().refresh();
	}
	
	final void startRecording (){
		// The record flag is set before play so playback starts already recording.
		EngineModel.setRecordEnabled(true);
		EngineModel.play();
		AppModel.getController().refresh();
	}
	
	protected void onMenuClick() {
		
		toggleSpeedMode();
		
		
	}	

	void toggleSpeedMode(){
		// A mode of 10 gives 20 and any other mode gives 10; mode 20 is what checks the command
		// button in updateButtonStates.
		int fast = (AppModel.getMode() == 10) ? 20 : 10;
		AppModel.setSpeedMode(fast);
		AppModel.getController().refresh();
		
	}
	
	
	//while transport bar is showing
	private void updateButtonStates() {

		//refresh buttons states
		DebugLog.log("TransportBarFixedBtbView", "setBtnState: run=" + Player.getInstance().isRunning + " rec=" + EngineModel.isRecordEnabled());

		playButton.setChecked(Player.getInstance().isRunning);
		
		if(EngineModel.isRecordEnabled())
			playButton.setLabel(context.getString(R.string.tbLabelRecord));
		else
			playButton.setLabel(context.getString(R.string.tbLabelPlay));
		

		// Pattern mode (0) whenever no song is loaded, even if the song-mode flag is set;
		// otherwise 1 for song mode.
		int playMode = (AppModel.getSong() != null) ? ( EngineModel.isSongMode() ? 1 : 0) : 0;
		
		modeButton.setSelectedIndex(playMode);
		
		// Cleared first and checked only in mode 20, so any other mode leaves it unchecked.
		cmdButton.setChecked(false);
		if(AppModel.getMode() == 20 ) 
			cmdButton.setChecked(true);


		
		menuButton.setLabel(context.getString(R.string.tbLabelMenu));
		// The main menu screen shows the exit label; every other screen shows the menu label.
		if(ScreenTracker.getCurrentScreen().equals("MainMenu"))
			menuButton.setLabel(context.getString(R.string.tbLabelExit));
		
		
	}
}

/**
 * Each listener holds the view and forwards the click to one package-private action;
 * PlayModeClickListener calls the static toggleSongMode instead.
 */
class PlayClickListener implements ClickListener {
	private final TransportBarFixedBtbView view;

	PlayClickListener(TransportBarFixedBtbView view) {
		this.view = view;
	}

	public void onClick(Selectable s) {
		view.togglePlayback();
	}
}

class PlayLongPressListener implements ClickListener {
	private final TransportBarFixedBtbView view;

	PlayLongPressListener(TransportBarFixedBtbView view) {
		this.view = view;
	}

	public void onClick(Selectable s) {
		view.startRecording();
	}
}

class CmdClickListener implements ClickListener {
	private final TransportBarFixedBtbView view;

	CmdClickListener(TransportBarFixedBtbView view) {
		this.view = view;
	}

	public void onClick(Selectable s) {
		view.toggleSpeedMode();
	}
}

class PlayModeClickListener implements ClickListener {
	private final TransportBarFixedBtbView view;

	PlayModeClickListener(TransportBarFixedBtbView view) {
		this.view = view;
	}

	public void onClick(Selectable s) {
		TransportBarFixedBtbView.toggleSongMode(s);
	}
}

class MenuClickListener implements ClickListener {
	private final TransportBarFixedBtbView view;

	MenuClickListener(TransportBarFixedBtbView view) {
		this.view = view;
	}

	public void onClick(Selectable s) {
		view.onMenuClick();
	}
}
