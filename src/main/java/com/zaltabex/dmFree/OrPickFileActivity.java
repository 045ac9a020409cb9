/*
 * Drives one screen that loads or saves songs, patterns, drumkits and samples, exports songs, or
 * renames the current track from an instrument list. The mode is the operation code that
 * BarManager holds when the screen is created. onCreate reads that code, and initAll sets the
 * extension, start folder, titles and OK action for it; only then is the list adapter built from
 * the folder and extension it set. List clicks and text edits update the shared fileName,
 * currentDir and isSelection state, and each OK action joins currentDir and fileName into the
 * target file. The save and export OK actions hand that file and an export mode to
 * ExportFileActivity through BarManager, asking first when the file already exists.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltabex.cdmEngine.model.CdmUtils;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Instrument;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Sample;
import com.zaltabex.cdmEngine.model.exports.FileExport;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.dmlib.pickFile.OrListElement;
import com.zaltabex.dmlib.pickFile.OrListView;
import com.zaltabex.dmlib.pickFile.PickFileListAdapter;
import com.zaltabex.dmlib.pickFile.PickFileUtils;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.widgets.InstrumentsListAdapter;

import java.io.File;

/**
 * save song and other files
 */
public class OrPickFileActivity extends Activity  {

	/**
	 * Operation codes read from BarManager.getSdOpMode() in onCreate; initAll acts only on the
	 * codes it tests for, and any other code leaves the OK button without a listener.
	 */
	public static final int LOAD_PATTERN = 1;
	public static final int SAVE_PATTERN = 2;

	public static final int LOAD_SONG = 3;
	public static final int SAVE_SONG = 4;

	public static final int LOAD_DRUMKIT = 5;
	public static final int SAVE_DRUMKIT = 6;

	public static final int LOAD_SAMPLE = 7;
	public static final int RENAME_INSTRUMENT = 8;

	public static final int EXPORT_PATTERN_AS_WAV = 8;
	public static final int EXPORT_PATTERN_AS_MIDI = 9;
	public static final int EXPORT_SONG_AS_WAV = 10;
	public static final int EXPORT_SONG_AS_MIDI = 11;

	protected static final String TAG = "OrPickFileActivity";

	private Button btnOk;
	private Button btnCancel;
	private TextView txtBuy;
	private TextView subTitle;

	private String extension;
	/**
	 * Name of the chosen or typed file, without its folder; set by initTextView, the text watcher
	 * and file clicks, and completed with the extension by fixExtensionName before use.
	 */
	String fileName = new String("default");
	private String currentTitle;
	/**
	 * Folder for the list and for target paths; OK actions append fileName to it directly, so it
	 * must end with a separator, as the literal start folders and the list-navigation values do.
	 */
	private String currentDir = ".";
	private PickFileListAdapter pickFileListAdapter;
	private OrListView listView;
	private EditText editText;
	/**
	 * True only after a file, not a folder, is clicked in the list; while it is false the load
	 * actions just close the screen, so a default name alone never triggers a load.
	 */
	private boolean isSelection = false;

	// specific code for rename instrument
	private InstrumentsListAdapter instrumentsListAdapter;
	/**
	 * Instrument last clicked in RENAME_INSTRUMENT mode; stays null until a click, in which case
	 * OK only closes.
	 */
	protected Instrument choosenInstrument;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pickfile);
		// The mode comes from shared BarManager state, so the caller must set it before starting
		// this screen.
		int type = BarManager.getInstance().getSdOpMode();

		txtBuy = (TextView) findViewById(R.id.TextViewBuy);
		txtBuy.setText(Html.fromHtml(getString(R.string.tomarket)));
		txtBuy.setMovementMethod(LinkMovementMethod.getInstance());
		txtBuy.setVisibility(View.GONE);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		listView = (OrListView) findViewById(R.id.ListView01);
		subTitle = (TextView) findViewById(R.id.TextView01);
		editText = (EditText) findViewById(R.id.EditText01);
		// Must run before the adapter is built below, since it sets the currentDir and extension
		// the adapter lists with.
		initAll(type);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Every change replaces fileName so OK uses the latest text; setText calls made by
				// this class also pass through here.
				fileName = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Rename mode lists instruments instead of files and keeps no file state.
		if (type == RENAME_INSTRUMENT){
			instrumentsListAdapter = new InstrumentsListAdapter(getApplicationContext());

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int itemNum, long id) {

					// The clicked element wraps an Instrument; all selection flags are reset so
					// only that row is highlighted once invalidateViews redraws.
					OrListElement ansEl = instrumentsListAdapter.getOrListElements().get(itemNum);
					choosenInstrument = (Instrument) ansEl.getElement();

					for (OrListElement ole : instrumentsListAdapter.getOrListElements()) {
						ole.setSelected(false);
					}
					instrumentsListAdapter.getOrListElements().get(itemNum).setSelected(true);
					listView.invalidateViews();

				}
			});

			listView.setListAdapter(instrumentsListAdapter);
		}else{
			pickFileListAdapter = new PickFileListAdapter(getApplicationContext(), new File(currentDir), extension);
			
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int itemNum, long id) {
					OrListElement ansEl = pickFileListAdapter.getOrListElements().get(itemNum);
					File file = ansEl.getFile();
					fileName = file.getName();

					// choice: file / folder
					if (!file.isDirectory()) {
						// A plain file becomes the selection: its name goes into the text field,
						// and through the watcher into fileName, and isSelection lets the load
						// actions run.
						editText.setText(fileName);
						for (OrListElement ole : pickFileListAdapter.getOrListElements()) {
							ole.setSelected(false);
						}
						pickFileListAdapter.getOrListElements().get(itemNum).setSelected(true);
						isSelection = true;
						// change colors for choice
						for (OrListElement el : pickFileListAdapter.getOrListElements()) {
							el.setSelected(false);
						}
						pickFileListAdapter.getOrListElements().get(itemNum).setSelected(true);

						// refresh their color
						listView.invalidateViews();
					} else {
						// Opening a folder clears the selection, so OK after navigating without
						// clicking a file does not load.
						isSelection = false;
						// A row whose title starts with .. moves up to the folder given by
						// PickFileUtils.getUpDir, and any other folder is entered; either way a
						// new adapter replaces the old one and currentDir gets a trailing slash
						// for later concatenation with fileName.
						if (pickFileListAdapter.getOrListElements().get(itemNum).getTitleString().startsWith("..")) {
							String upDir = PickFileUtils.getUpDir(file.getAbsoluteFile());
							File f = new File(upDir);
							pickFileListAdapter = new PickFileListAdapter(getApplicationContext(), f, extension);
							currentDir = upDir + "/";
						} else {
							pickFileListAdapter = new PickFileListAdapter(getApplicationContext(), file, extension);
							currentDir = file.getAbsolutePath() + "/";
						}

						listView.setListAdapter(pickFileListAdapter);
						// Title shows mode, filter and folder, e.g. title Load, extension .wav and
						// folder /a/b/ give Load  (*.wav) - /a/b/.
						setTitle(currentTitle + "  (*" + extension + ") - " + currentDir);
					}
				}

			});
			listView.setListAdapter(pickFileListAdapter);
		} // if RENAME_INSTRUMENT
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Configures title, extension, start folder and OK action for one mode. Each handled mode
	 * calls initTextView, which overwrites the extension, folder and fileName the rest of the
	 * screen reads; the drumkit loader does this only when a drumkit exists.
	 */
	private void initAll(int type) {
		if (type == LOAD_SONG) {
			// title
			initTextView(".song.xml", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/songs" + "/", getString(R.string.itemLoadSong),
					getString(R.string.itemLoadSongTxt) + " " + Model.getInstance().getSong().getDisplayName(), Model.getInstance().getSong().getDisplayName(), false);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isSelection){
						fixExtensionName();
						// Playback is stopped before the song is replaced.
						Player.getInstance().stop();
						Toast.makeText(getApplicationContext(), "Loading " + fileName + "...", Toast.LENGTH_SHORT).show();

						// read returns a count, and only a positive count counts as success;
						// sequencing is then switched on, the player tempo is taken from the
						// loaded song and the live notes are refilled.
						int nb = Model.getInstance().getSong().read(new File(currentDir + fileName));
						if ( nb > 0) {
							Log.v(TAG, "song read " + fileName + " nb=" + nb);
							Command.getInstance().setSequenced(true);
							Player.getInstance().setTempo(Model.getInstance().getSong().getTempo());

							LiveNotesManager.getInstance().fill();
							Toast.makeText(getApplicationContext(), fileName + " loaded ", Toast.LENGTH_SHORT).show();
						} else {

							Toast.makeText(getApplicationContext(), fileName + "error read problem ", Toast.LENGTH_SHORT).show();
						}
					} // is selection -> else no choice in list so just exit
					// Closes in every case, including a failed read or no selection.
					finish();
				}
			});

		} else if (type == SAVE_SONG) {
			// Save modes hide the OK button, list, name field and subtitle and show only the store
			// link, so the OK action set below has no visible button.
			checkFreeVersion();
			initTextView(".song.xml", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/songs" + "/", getString(R.string.itemSaveSong),
					getString(R.string.itemSaveSongTxt) + " " + Model.getInstance().getSong().getDisplayName(), Model.getInstance().getSong().getDisplayName(), true);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					exportSong(FileExport.EXPORT_SONG_XML);
				}

			});
		} else if (type == LOAD_PATTERN) {

			// title
			initTextView(".pattern.xml", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/patterns/", getString(R.string.itemLoadPattern), "Pattern "
					+ Command.getInstance().getCurrentPattern().getDisplayName() + " " + getString(R.string.itemLoadPatternTxt), Command.getInstance().getCurrentPattern().getDisplayName(), false);
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(isSelection){
						fixExtensionName();
						Log.v(TAG, "try to find pattern :" + currentDir + fileName);
						// On a null result the current pattern is left as it was.
						Pattern readedPattern = Command.getInstance().readPatternFromSave(currentDir + fileName);
						if (readedPattern != null) {
							Log.v(TAG, "Pattern found... loaded ");

							Command.getInstance().setCurrentPattern(readedPattern);
						}
					}
					OrPickFileActivity.this.finish();
				}
			});
		} else if (type == SAVE_PATTERN) {
			checkFreeVersion();
			initTextView(".pattern.xml", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/patterns/", getString(R.string.itemSavePattern), "Pattern "
					+ Command.getInstance().getCurrentPattern().getDisplayName() + " " + getString(R.string.itemSavePatternTxt), Command.getInstance().getCurrentPattern().getDisplayName(), true);

			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// save current pattern
					exportSong(FileExport.EXPORT_PATTERN_XML);
				}
			});
		} else if (type == LOAD_DRUMKIT) {
			// Without a drumkit no OK action is set, so OK does nothing while Cancel still closes.
			if (Model.getInstance().getDrumkit() != null) {
				String dkName = "noname";
				if (Model.getInstance().getDrumkit() != null && Model.getInstance().getDrumkit().getDisplayName() != null) {
					dkName = Model.getInstance().getDrumkit().getDisplayName();
				}
				// title
				initTextView(".drumkit.zip", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/drumkits" + File.separatorChar , getString(R.string.itemLoadDrumkit), dkName + " " + getString(R.string.itemLoadDrumkitTxt), dkName, false);
				btnOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(isSelection){
							Log.v(TAG, "try to find drumkit :" + currentDir + fileName);
							fixExtensionName();
							// Playback state is remembered so it can resume with the new kit.
							boolean reStart = false;
							if (Player.getInstance().isPlaying()) {
								reStart = true;
							}

							Player.getInstance().stop();
							try {
								// Pauses 300 ms on the calling thread after stopping, before the
								// kit is replaced.
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							int nbSamples = Model.getInstance().getDrumkit().read(new File(currentDir + fileName));

							// Only a positive sample count initialises the samples, renames the
							// kit after the file through fixName and notifies listeners. The live
							// notes are refilled and playback resumed even when the read fails.
							if (nbSamples > 0) {
								Model.getInstance().getDrumkit().initSamples();
								Model.getInstance().getDrumkit().setDisplayName(CdmUtils.getInstance().fixName(fileName));
								Command.getInstance().notifyDrumkitChanged();
								Log.v(TAG, "Drumkit found... read :" + Model.getInstance().getDrumkit().getDisplayName());
							}
							LiveNotesManager.getInstance().fill();
							if (reStart) {
								Command.getInstance().togglePlayPause();
							}
						}
						OrPickFileActivity.this.finish();
					}

				});
			}
		} else if (type == SAVE_DRUMKIT) {
			checkFreeVersion();
			// title
			initTextView(".drumkit.zip", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/drumkits" + "/", getString(R.string.itemSaveDrumkit), Model
					.getInstance().getDrumkit().getDisplayName()
					+ " "  + getString(R.string.itemSaveDrumkitTxt), Model.getInstance().getDrumkit().getDisplayName(), true);

			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exportSong(FileExport.EXPORT_DRUMKIT);
				}
			});
		} else if (type == LOAD_SAMPLE) {
			// Samples open in the last folder a sample was loaded from, if BarManager has one,
			// else in the default samples folder.
			String startDir =  CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/samples/";
			if (BarManager.getInstance().getLastDir() != null){
				startDir = BarManager.getInstance().getLastDir();
			}
		
			initTextView(".wav", startDir, getString(R.string.itemLoadSample), getString(R.string.itemLoadSampleTxt),
					BarManager.getInstance().getCurrentTrack().getDisplayName(), false);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isSelection){
						fixExtensionName();
						Log.v(TAG, "try to find sample :" + currentDir + fileName);
						Sample readedSample = Command.getInstance().readSampleFromSave(currentDir + fileName);
						if (readedSample != null) {
							Command.getInstance().addSampleToTrack(BarManager.getInstance().getCurrentTrack(), readedSample);
							// Storing currentDir here makes the next sample pick start in this
							// folder.
							BarManager.getInstance().setLastDir(currentDir);
						}
					}
					OrPickFileActivity.this.finish();
				}
			});
		} else if (type == EXPORT_SONG_AS_MIDI) {
			checkFreeVersion();
			initTextView(".song.mid", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/export/midi/", getString(R.string.itemExportSongMidi),
					getString(R.string.itemExportMidiTxt), Model.getInstance().getSong().getDisplayName(), true);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					exportSong(FileExport.EXPORT_SONG_MIDI);
				}
			});
		} else if (type == EXPORT_SONG_AS_WAV) {
			checkFreeVersion();
			initTextView(".song.wav", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/export/wav/", getString(R.string.itemExportSongWave),
					getString(R.string.itemExportSongWaveTxt), Model.getInstance().getSong().getDisplayName(), true);
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exportSong(FileExport.EXPORT_SONG_WAV);

				}
			});
		} else if (type == RENAME_INSTRUMENT) {
			initTextView(".song.mid", CdmUtils.getInstance().getRootDir(getApplicationContext(), true) + "/zaltabex/export/midi/","ren", "rename ", Model.getInstance().getSong().getDisplayName(), true);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// nothing chosen in the list -> just exit
					if (choosenInstrument != null) {
						// The current track takes the chosen instrument's display name.
						BarManager.getInstance().getCurrentTrack().setDisplayName(choosenInstrument.getDisplayName());
					}
					OrPickFileActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Hides the OK button, name field, list and subtitle and shows only the store link text,
	 * leaving Cancel as the only action.
	 */
	private void checkFreeVersion() {
		btnOk.setVisibility(View.GONE);
		editText.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		subTitle.setVisibility(View.GONE);

		txtBuy.setVisibility(View.VISIBLE);

	}

	/**
	 * Sets the mode's filter, folder, title and default name; fileName is set directly as well as
	 * through the text field, and the field is then hidden.
	 */
	private void initTextView(String newExtension, String newDir, String newTitle, String newSubTitle, String filename, boolean editable) {
		extension = newExtension;
		currentDir = newDir;
		currentTitle = newTitle;
		setTitle(currentTitle + "  (*" + extension + ") -" + currentDir);
		subTitle.setText(newSubTitle);
		editText.setText(filename);
		fileName = filename;
		editText.setVisibility(View.GONE);
	}

	/**
	 * Makes fileName end with extension. For example, demo with .song.xml becomes demo.song.xml,
	 * and demo.song.xml stays as it is. A null name becomes noname plus the extension, and a null
	 * extension becomes empty, so the name is left as is.
	 */
	protected void fixExtensionName() {
		if (fileName == null) {
			fileName = "noname";
		}
		if (extension == null) {
			extension = "";
		}
		if (!fileName.endsWith(extension)) {
			fileName += extension;
		}
	}

	/**
	 * The target is currentDir plus the completed name; an existing file is only overwritten after
	 * the user confirms, otherwise the export starts at once and this screen closes.
	 */
	private void exportSong(int exportMode) {
		fixExtensionName();
		final File f = new File(currentDir + fileName);
		Log.v(TAG, " file exists: " + f.getAbsolutePath());

		if (f.exists()) {
			displayConfirmDialog(f, exportMode);
		} else {
			launchExportActivity(f, exportMode);
			OrPickFileActivity.this.finish();
		}

	}

	protected void displayConfirmDialog(final File f, int exportMode) {
		final int emd = exportMode;

		// Choosing no just dismisses the dialog and leaves this screen open.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirm_erase_file_title)
				.setMessage(getString(R.string.confirm_erase_file) + " " + f.getName())
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						launchExportActivity(f, emd);
						OrPickFileActivity.this.finish();
					}

				}).setNegativeButton(R.string.no, null).show();
	}

	protected void launchExportActivity(File f, int emd) {

		// The file and mode reach ExportFileActivity through shared BarManager state, not the
		// intent, so they must be set before it starts.
		BarManager.getInstance().setFileToExport(f);
		BarManager.getInstance().setExportMode(emd);
		Intent sdOpIntent = new Intent(OrPickFileActivity.this, ExportFileActivity.class);
		startActivityForResult(sdOpIntent, 0);

	}

}
