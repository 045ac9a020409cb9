/*
 * Progress screen that runs one export, chosen by the mode and target file stored in the
 * BarManager singleton, and then finishes itself. It acts as the OrFillBarInt for the exporter or
 * model object it starts, so their progress calls move the OrSlider through a Handler bound to the
 * UI thread. Wave export runs on its own thread. The other exports run inside onCreate, before the
 * screen is shown, and finish there.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.zaltabex.cdmEngine.interfaces.OrFillBarInt;
import com.zaltabex.cdmEngine.model.CdmUtils;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.exports.FileExport;
import com.zaltabex.cdmEngine.model.exports.MidiExport;
import com.zaltabex.cdmEngine.model.exports.PatternXmlExport;
import com.zaltabex.cdmEngine.model.exports.WaveExport;
import com.zaltabex.dmlib.widget.OrSlider;
import com.zaltabex.drum.BarManager;

import java.io.File;

public class ExportFileActivity extends Activity implements  OrFillBarInt{
	// static member ------------------------------------------------------------------------------

	protected static final String TAG = "ExportFileActivity";

	// instance member ----------------------------------------------------------------------------

	private boolean isEnd;
	private OrSlider orSlider;
	/**
	 * Created with the activity on the main thread, so Runnables posted from the wave-export
	 * thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private TextView textviewTitle;
	private TextView textviewFileName;
	private int mode;

	private File file;

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exporting);
		orSlider = (OrSlider) findViewById(R.id.sliderFileProgress);
		orSlider.setUnit("");
		textviewFileName = (TextView) findViewById(R.id.TextViewFileName);
		textviewTitle = (TextView) findViewById(R.id.TextViewTitle);

		// A null file is shown as LastSong; mode 80 writes to fixed paths and never reads this
		// file.
		file = BarManager.getInstance().getFileToExport(); // if in sdCardMode, to export get this name
		mode = BarManager.getInstance().getExportMode();
		if (file != null) {
			textviewFileName.setText(file.getAbsolutePath());
		}else{
			textviewFileName.setText("LastSong");
		}
		Log.v(TAG, "onCreate mode=" + mode);

		// Titles are set before any export starts, because modes 70, 80 and 60 finish within
		// onCreate.
		if (mode == FileExport.EXPORT_SONG_WAV){
			textviewTitle.setText(R.string.itemExportSongWave);
		}
		if (mode == FileExport.EXPORT_SONG_MIDI){
			textviewTitle.setText(R.string.itemExportSongMidi);
		}
		if (mode == FileExport.EXPORT_PATTERN_XML){
			textviewTitle.setText(R.string.itemSavePattern);	    	
		}

		if (mode == FileExport.EXPORT_DRUMKIT){
			textviewTitle.setText(R.string.itemSaveDrumkit);	    	
			doDrumkitExport();
		}

		if (mode == FileExport.EXPORT_SONG_XML_AND_DRUMKIT){
			textviewTitle.setText(R.string.itemSaveDrumkit);	    	
			doSongAndDrumkitExport();
		}

		// Kept apart from the title check above so the title is set first; the exporter receives
		// the file both in its constructor and in toSd.
		if (mode == FileExport.EXPORT_PATTERN_XML){
			PatternXmlExport patternXmlExport = new PatternXmlExport(file);
			patternXmlExport.setOrFillBarInt(this);
			patternXmlExport.toSd(file);
			finish();
		}
		// save
		if (mode == FileExport.EXPORT_SONG_XML){
			doSongXmlExport();
		}
		// wave export
		if (mode == FileExport.EXPORT_SONG_WAV){
			// Wave export is the only one started on a background thread, so onCreate returns and
			// the screen shows progress while it runs.
			doSongWaveExport();
		}

		// midi export
		if (mode == FileExport.EXPORT_SONG_MIDI) {
			// Runs on the UI thread inside onCreate, like the XML and drumkit saves.
			doSongMidiExport();	    	
		}
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void onStart() {
		super.onStart();
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void onResume() {
		super.onResume();
	}

	// ---------------------------------------------------------------------------------------------- 

	private void doSongAndDrumkitExport() {
		doDoSongAndDrumkitExport();
	}

	// ---------------------------------------------------------------------------------------------- 

	private void doDoSongAndDrumkitExport() {
		// export song
		Model.getInstance().getSong().setOrFillBar(this);
		// Song and kit are saved with fixed names under the root directory from CdmUtils, so each
		// such export overwrites the previous lastSong and lastKit files.
		File songFile = new File(
				CdmUtils.getInstance().getRootDir(getApplicationContext(),true) + 
				"/zaltabex/lastSong.song.xml");
		// The song is saved before the kit, and both report progress to this activity.
		Model.getInstance().getSong().save(songFile);

		//and its drumkit
		Model.getInstance().getDrumkit().setOrFillBar(this);
		File kitFile = new File(
				CdmUtils.getInstance().getRootDir(getApplicationContext(),true) + 
				"/zaltabex/lastKit.kit.zip");
		Model.getInstance().getDrumkit().save(kitFile);
		finish();
	}

	// ---------------------------------------------------------------------------------------------- 

	private void doDrumkitExport() {
		doDoDrumkitExport();
	}

	// ---------------------------------------------------------------------------------------------- 

	private void doDoDrumkitExport() {
		// Requires a non-null file from BarManager, because its name is shown before saving.
		textviewFileName.setText(file.getName());
		Model.getInstance().getDrumkit().setOrFillBar(this);
		displayFilename(file.getName()); // display file
		Model.getInstance().getDrumkit().save(file);
		finish();
	}


	// ---------------------------------------------------------------------------------------------- 

	private void doSongXmlExport() {
		doDoSongXmlExport();
	}


	// ---------------------------------------------------------------------------------------------- 

	private void doDoSongXmlExport() {
		textviewFileName.setText(file.getName());
		Model.getInstance().getSong().setOrFillBar(this);
		displayFilename(file.getName());
		Model.getInstance().getSong().save(file);
		finish();
	}
	// ---------------------------------------------------------------------------------------------- 

	private void doSongWaveExport() {
		// The thread is not kept; the export ends when doDoSongWaveExport calls finish.
		Thread t = new Thread(new Runnable() { 
			public void run() { 
				doDoSongWaveExport();
			} 
		}); 
		t.start();
	}
	// ---------------------------------------------------------------------------------------------- 

	private void doSongMidiExport() {
		doDoSongMidiExport();
	}

	// ---------------------------------------------------------------------------------------------- 

	private void doDoSongWaveExport() {
		Log.v(TAG, "start thread writting");
		WaveExport waveExport = new WaveExport(file, mode);
		waveExport.setOrFillBar(this);
		waveExport.toSd();
		Log.v(TAG, "end writting");
		// finish is called from the worker thread once toSd returns.
		finish();
	}

	// ---------------------------------------------------------------------------------------------- 

	private void doDoSongMidiExport() {
		Log.v(TAG, "start thread writting");
		MidiExport midiExport = new MidiExport(file, mode);
		midiExport.setOrFillBar(this);
		midiExport.toSd();
		Log.v(TAG, "end writting");
		finish();
	}

	// ---------------------------------------------------------------------------------------------- 

	public Handler getHandler() {return mHandler;}

	// ---------------------------------------------------------------------------------------------- 

	public OrSlider getOrSlider(){return orSlider;}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void endWritting(boolean actif, String name) {
		// Only marks the end; actif and name are not used.
		isEnd = true;
	}


	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void updateFillBar(final int val, final int max) {
		isEnd = false;
		// The percentage uses integer math on the caller's thread: val 30 and max 120 give 25. max
		// must not be zero.
		final int progressStatus = (val*100)/max;
		// Update the progress bar
		getHandler().post(new Runnable() {
			public void run() {
				getOrSlider().setProgress(progressStatus);
			}
		});	
	}

	// ---------------------------------------------------------------------------------------------- 

	public void displayFilename(String name) {
		textviewFileName.setText(name);
	}

	// ---------------------------------------------------------------------------------------------- 

	public File getFile() {
		return file;
	}
}
