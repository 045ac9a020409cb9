package com.zaltabex.drum.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.SampleLoader;
import com.zaltabex.dmFree.CdmSettingsActivity;
import com.zaltabex.dmFree.R;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.gui.ColorPalette;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ActionButton;
import com.zaltabex.ui.buttons.ComboBox;
import com.zaltabex.ui.buttons.ToggleButton;

/**
 * Settings screen in a six-column grid: channel count, sample rate, auto-refresh, messages,
 * default sample directory and data reset, all routed to one SettingsListener.
 */
public class CdmSettingsView extends CdlMessageView {
	private Context context;
	
	private ComboBox channelsSelector;
	private ComboBox qualitySelector;
	private ToggleButton autoRefresh;
	private ToggleButton messagesToggle;
	private ToggleButton liveWaveToggle;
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

		// One listener serves every control; handleValueChanged tells them apart by the name
		// passed to each constructor, so labels and the compared strings must stay identical.
		SettingsListener listener = new SettingsListener(this,context);
		
		// Index order matters: 0 maps to one channel and 1 to two, in both refreshSettings and
		// handleValueChanged.
		channelsSelector = new ComboBox("CHANNELS");
		channelsSelector.setCellSize(3, 1);
		channelsSelector.addItem("MONO");
		channelsSelector.addItem("STEREO");
		channelsSelector.setValueListener(listener);
		this.add(channelsSelector,0);

		// Index order matters: 0, 1, 2 map to 11025, 22050 and 44100 Hz in both directions.
		qualitySelector = new ComboBox("QUALITY");
		qualitySelector.setCellSize(3, 1);
		qualitySelector.addItem("LOFI");
		qualitySelector.addItem("MIFI");
		qualitySelector.addItem("HIFI");
		qualitySelector.setValueListener(listener);
		this.add(qualitySelector,0);
		
		autoRefresh = new ToggleButton("AUTO-REFRESH");
		autoRefresh.setValueListener(listener);
		autoRefresh.setCellSize(3, 1);
		this.add(autoRefresh,0);
	
		
		messagesToggle = new ToggleButton("MESSAGES");
		messagesToggle.setValueListener(listener);
		messagesToggle.setCellSize(3, 1);
		this.add(messagesToggle,0);

		// created and styled but not added to the view
		liveWaveToggle = new ToggleButton("LIVE-WAVE");
		liveWaveToggle.setValueListener(listener);
		liveWaveToggle.setCellSize(2, 1);
		
		defaultDir = new ActionButton("DEFAULT-DIR");
		defaultDir.setCellSize(3, 1);
		defaultDir.setValueListener(listener);
		this.add(defaultDir,0);

		resetDatas = new ActionButton("RESET-DATAS");
		resetDatas.setCellSize(3, 1);
		resetDatas.setValueListener(listener);
		this.add(resetDatas,0);
		
		// Styling is applied after all elements exist, liveWaveToggle included even though it is
		// never added.
		channelsSelector.setPaint(ItemStyles.getPaint(3));
		qualitySelector.setPaint(ItemStyles.getPaint(3));
		autoRefresh.setPaint(ItemStyles.getTogglePaint());
		messagesToggle.setPaint(ItemStyles.getTogglePaint());
		liveWaveToggle.setPaint(ItemStyles.getTogglePaint());
		defaultDir.setPaint(ItemStyles.getPaint(1));
		resetDatas.setPaint(ItemStyles.getPaint(2));

		channelsSelector.setFramed(false);
		qualitySelector.setFramed(false);
		autoRefresh.setFramed(false);
		messagesToggle.setFramed(false);
		liveWaveToggle.setFramed(false);
		defaultDir.setFramed(false);
		resetDatas.setFramed(false);
	}
	

	
	
	
	
	
	
	
	
	@Override
	public void onDraw(Canvas canvas) {
		// Without a current model the controls are left as they are and nothing is drawn, since
		// refreshSettings reads AppModel.getCurrent().
		if(AppModel.getCurrent()==null)return;
		// Controls are resynced from the model on every draw, so a value changed elsewhere shows
		// up on the next repaint.
		refreshSettings();
		super.onDraw(canvas);
	}

	
	/*--- refreshSettings ---*/
	private void refreshSettings() {
		// update display according to current app model values
		
		if(AppModel.getCurrent().getNbChannels()==1){
			channelsSelector.setSelectedIndex(0);
		}
		else{
			channelsSelector.setSelectedIndex(1);
		}
		// A rate other than 11025, 22050 or 44100 leaves the quality index unchanged.
		if(AppModel.getSampleRate()==44100){
			qualitySelector.setSelectedIndex(2);
		}
		if(AppModel.getSampleRate()==22050){
			qualitySelector.setSelectedIndex(1);
		}
		if(AppModel.getSampleRate()==11025){
			qualitySelector.setSelectedIndex(0);
		}
		if(AppModel.isAutoRefresh()){
			autoRefresh.setChecked(true);
		}
		else{
			autoRefresh.setChecked(false);
		}
		if(AppModel.isMessagesEnabled()){
			messagesToggle.setChecked(true);
		}
		else{
			messagesToggle.setChecked(false);
		}
		if(AppModel.isLiveWave()){
			liveWaveToggle.setChecked(true);
		}
		else{
			liveWaveToggle.setChecked(false);
		}
		// A null default directory keeps the button's previous label.
		if(AppModel.getDefaultDir()!=null){
			defaultDir.setLabel(AppModel.getDefaultDir());
		}
	}
	
	/*--- handleValueChanged ---*/
	// called by SettingsListener when an element's value changes
	void handleValueChanged(Context context, Selectable sel) {
		if(sel.getName().equals("CHANNELS")){
			if(channelsSelector.getSelectedIndex()==0){
				AppModel.getCurrent().setNbChannels(1);
			}
			else{
				AppModel.getCurrent().setNbChannels(2);
			}
			// Channel count and sample rate both need the audio engine restarted to take effect;
			// only the changed control is repainted.
			invalidate(channelsSelector.getBounds());
			EngineModel.restartAudio();
			
		}
		if(sel.getName().equals("QUALITY")){
			if(qualitySelector.getSelectedIndex()==0){
				AppModel.setSampleRate(11025);
			}
			if(qualitySelector.getSelectedIndex()==1){
				AppModel.setSampleRate(22050);
			}
			if(qualitySelector.getSelectedIndex()==2){
				AppModel.setSampleRate(44100);
			}
			invalidate(qualitySelector.getBounds());
			EngineModel.restartAudio();
		}

		if(sel.getName().equals("AUTO-REFRESH")){
			AppModel.setAutoRefresh(autoRefresh.isChecked());
		}

		if(sel.getName().equals("MESSAGES")){
			AppModel.setMessagesEnabled(messagesToggle.isChecked());
		}
		
		if(sel.getName().equals("LIVE WAVE")){
			AppModel.setLiveWave(liveWaveToggle.isChecked());
			}

		if(sel.getName().equals("DEFAULT-DIR")){
			AppModel.setDefaultDir(ScreenTracker.getDefaultDir());
			// context is cast to Activity here and to CdmSettingsActivity for reset, so this view
			// must be hosted by that activity.
			SampleLoader.showMessage(((Activity)context),context.getString(R.string.newSampleDefaultDir)+" "+AppModel.getDefaultDir());
		}


		if(sel.getName().equals("RESET-DATAS")){
			((CdmSettingsActivity)context).resetDatas();
		}
		
	}

	
}
