/*
 * Shows the app's sound and storage settings as six controls and writes each change to the default
 * SharedPreferences. One SettingsListener sends every tap to handleValueChanged, which stores the
 * new value, reloads the Model from the preferences and, for channels and quality, applies the
 * sound settings to the engine. Every onDraw first runs refreshSettings, which sets the controls
 * from the Model again, so what is shown always comes from stored state and not from the last tap.
 * Opening the dialog and showing the message need the view to sit in a CdmSettingsActivity.
 */
package com.zaltabex.drum.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.SampleLoader;
import com.zaltabex.dmFree.CdmSettingsActivity;
import com.zaltabex.dmFree.R;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.ui.ColorPalette;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ActionButton;
import com.zaltabex.ui.buttons.ComboBox;
import com.zaltabex.ui.buttons.ToggleButton;
import com.zaltabex.ui.listener.ClickListener;

/**
 * Settings screen in a six-column grid: channel count, sample rate, auto-refresh, messages,
 * default sample directory and data reset, all routed to one SettingsListener. The settings are
 * kept where CdmPreferences keeps them and read into the Model from there, so every screen sees
 * the same values.
 */
public class CdmSettingsView extends CdlMessageView {
	private Context context;
	
	private ComboBox channelsSelector;
	private ComboBox qualitySelector;
	private ToggleButton autoRefresh;
	private ToggleButton messagesToggle;
	private ActionButton defaultDir;
	private ActionButton resetDatas;
		
	
	public CdmSettingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public CdmSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CdmSettingsView(Context context) {
		super(context);
		initView(context);
	}
		
	
	private void initView(Context context){
		this.context = context ;

		setBackgroundColor(ColorPalette.getBackgroundPaint().getColor());
		setPadding(8);
		setGrid_nbCols(6);

		// A single listener serves all six controls, and handleValueChanged tells them apart by
		// getName(), so each name string below must match the one tested there exactly.
		SettingsListener listener = new SettingsListener(this,context);
		
		// The choice order is part of the contract: index 0 is MONO and index 1 is STEREO in both
		// refreshSettings and handleValueChanged.
		channelsSelector = new ComboBox("CHANNELS");
		channelsSelector.setCellSize(3, 1);
		channelsSelector.addChoice("MONO");
		channelsSelector.addChoice("STEREO");
		channelsSelector.setClickListener(listener);
		this.addItem(channelsSelector,0);

		qualitySelector = new ComboBox("QUALITY");
		qualitySelector.setCellSize(3, 1);
		// Index 0 is LOFI, 1 is MIFI and 2 is HIFI; refreshSettings and handleValueChanged both
		// map rates to and from these positions.
		qualitySelector.addChoice("LOFI");
		qualitySelector.addChoice("MIFI");
		qualitySelector.addChoice("HIFI");
		qualitySelector.setClickListener(listener);
		this.addItem(qualitySelector,0);
		
		autoRefresh = new ToggleButton("AUTO-REFRESH");
		autoRefresh.setClickListener(listener);
		autoRefresh.setCellSize(3, 1);
		this.addItem(autoRefresh,0);
	
		
		messagesToggle = new ToggleButton("MESSAGES");
		messagesToggle.setClickListener(listener);
		messagesToggle.setCellSize(3, 1);
		this.addItem(messagesToggle,0);

		defaultDir = new ActionButton("DEFAULT-DIR");
		defaultDir.setCellSize(3, 1);
		defaultDir.setClickListener(listener);
		this.addItem(defaultDir,0);

		resetDatas = new ActionButton("RESET-DATAS");
		resetDatas.setCellSize(3, 1);
		resetDatas.setClickListener(listener);
		this.addItem(resetDatas,0);
		
		// Styling is applied after all elements exist.
		channelsSelector.setStyle(ItemStyles.getStyle(3));
		qualitySelector.setStyle(ItemStyles.getStyle(3));
		autoRefresh.setStyle(ColorPalette.getToggleStyle());
		messagesToggle.setStyle(ColorPalette.getToggleStyle());
		defaultDir.setStyle(ItemStyles.getStyle(1));
		resetDatas.setStyle(ItemStyles.getStyle(2));

		channelsSelector.setFramed(false);
		qualitySelector.setFramed(false);
		autoRefresh.setFramed(false);
		messagesToggle.setFramed(false);
		defaultDir.setFramed(false);
		resetDatas.setFramed(false);
	}
	

	
	
	
	
	
	
	
	
	@Override
	public void onDraw(Canvas canvas) {
		// Without a current model the controls are left as they are and nothing is drawn, since
		// refreshSettings reads AppModel.getSong().
		if(AppModel.getSong()==null)return;
		// The refresh runs before super.onDraw so the controls are painted with the Model's
		// current values; because it runs on every repaint, a selection always snaps back to what
		// the Model holds.
		refreshSettings();
		super.onDraw(canvas);
	}

	
	/*--- refreshSettings ---*/
	private void refreshSettings() {
		// update display according to current app model values
		
		if(AppModel.getSong().getNbChanels()==1){
			// Any channel count other than 1, for example 2, selects STEREO.
			channelsSelector.setSelectedIndex(0);
		}
		else{
			channelsSelector.setSelectedIndex(1);
		}
		// Only 44100, 22050 and 11025 choose an entry; any other rate leaves the previous
		// selection as it is.
		if(Model.getInstance().getRenderingFreq()==44100){
			qualitySelector.setSelectedIndex(2);
		}
		if(Model.getInstance().getRenderingFreq()==22050){
			qualitySelector.setSelectedIndex(1);
		}
		if(Model.getInstance().getRenderingFreq()==11025){
			qualitySelector.setSelectedIndex(0);
		}
		// Both toggles show the inverse of the Model's "off" flags, so isNotifyOff() returning
		// false shows AUTO-REFRESH as checked.
		if(!Model.getInstance().isNotifyOff()){
			autoRefresh.setChecked(true);
		}
		else{
			autoRefresh.setChecked(false);
		}
		if(!Model.getInstance().isMessagesRefreshOff()){
			messagesToggle.setChecked(true);
		}
		else{
			messagesToggle.setChecked(false);
		}
		// With no last directory the button keeps its current label, which is DEFAULT-DIR at
		// start.
		if(BarManager.getInstance().getLastDir()!=null){
			defaultDir.setLabel(BarManager.getInstance().getLastDir());
		}
	}
	
	/*--- handleValueChanged ---*/
	// called by SettingsListener when an element's value changes
	void handleValueChanged(Context context, Selectable sel) {
		// The keys and values are CdmPreferences' ("stereo" holds mono, LOFI is "8000"), and
		// Model.getPreferences reads them into the Model.
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// These are separate ifs rather than an else-if chain, but each control name matches at
		// most one block. DEFAULT-DIR and RESET-DATAS put no key, so for them the commit and Model
		// reload below run with nothing changed.
		if(sel.getName().equals("CHANNELS")){
			if(channelsSelector.getSelectedIndex()==0){
				prefs.putBoolean("stereo", true);
			}
			else{
				prefs.putBoolean("stereo", false);
			}
			// Invalidating the control's area asks for the redraw in which refreshSettings reads
			// the Model again.
			invalidate(channelsSelector.getBounds());
		}
		if(sel.getName().equals("QUALITY")){
			if(qualitySelector.getSelectedIndex()==0){
				prefs.putString("renderingquality", "8000");
			}
			if(qualitySelector.getSelectedIndex()==1){
				prefs.putString("renderingquality", "22050");
			}
			if(qualitySelector.getSelectedIndex()==2){
				prefs.putString("renderingquality", "44100");
			}
			invalidate(qualitySelector.getBounds());
		}

		if(sel.getName().equals("AUTO-REFRESH")){
			prefs.putBoolean("autorefresh", autoRefresh.isChecked());
		}

		if(sel.getName().equals("MESSAGES")){
			prefs.putBoolean("messagesrefresh", messagesToggle.isChecked());
		}
		// commit() writes synchronously, so Model.getPreferences on the next line reads the value
		// just stored.
		prefs.commit();
		Model.getInstance().getPreferences(context);
		if(sel.getName().equals("CHANNELS") || sel.getName().equals("QUALITY")){
			// The engine is told to change its sound settings only after the Model holds the new
			// channel count and rate.
			Command.getInstance().doChangeSoundSettings();
		}

		if(sel.getName().equals("DEFAULT-DIR")){
			// The sample picker starts there again.
			BarManager.getInstance().setLastDir(ScreenTracker.getDefaultDir());
			// The cast needs the listener's context to be an Activity. The message shows the
			// directory just stored, read back from BarManager.
			SampleLoader.showMessage(((Activity)context),context.getString(R.string.newSampleDefaultDir)+" "+BarManager.getInstance().getLastDir());
		}


		// The context must be a CdmSettingsActivity or this cast throws ClassCastException. Here
		// the tap only opens that activity's dialog.
		if(sel.getName().equals("RESET-DATAS")){
			((CdmSettingsActivity)context).showEraseDialog();
		}
		
	}

	
}

/**
 * Every setting's listener: a tap changed it.
 */
class SettingsListener implements ClickListener {
	/**
	 * The view that receives every click, and the context passed along with it, both fixed at
	 * construction.
	 */
	private final CdmSettingsView view;
	private final Context context;

	SettingsListener(CdmSettingsView view, Context context) {
		this.view = view;
		this.context = context;
	}

	public void onClick(Selectable s) {
		// The selectable is passed on unchanged and unfiltered; handleValueChanged decides what it
		// means from its name.
		view.handleValueChanged(context, s);
	}
}
