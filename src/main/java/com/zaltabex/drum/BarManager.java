/*
 * Holds app-wide state in a singleton created on first use. The state includes the current track,
 * the export file and mode, the last directory, a TrackControlActivity reference, the SD operation
 * mode and item number, and the display size. The display size is read from the default display on
 * first request and reused once it is positive. getCurrentTrack falls back to the first track of
 * the model's drumkit when none has been set.
 */
package com.zaltabex.drum;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.dmFree.TrackControlActivity;

import java.io.File;

public class BarManager {
	
	private static final String TAG = "BarManager";

	private static BarManager instance;


	private int sdOpMode;
	private int sdOpItemNum;

	private File fileToExport;
	private int exportMode;
	private int displayHeight;
	private int displayWidth;
	private Track currentTrack;

	private String lastDir;

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static BarManager getInstance() {
		if (instance == null) {
			instance = new BarManager();
		}
		return instance;
	}

	private TrackControlActivity trackControlActivity;

	private BarManager() {

	}

	public void setSdOpMode(int sdOpMode) {
		this.sdOpMode = sdOpMode;
	}

	public int getSdOpMode() {
		return sdOpMode;
	}

	public int getDisplayHeight(Context context) {

		Display disp;
		// A value of 0 means the height has not been read yet, so only a positive cached value
		// skips the display query.
		if (this.displayHeight > 0) {
			return this.displayHeight;
		}



		disp = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.displayHeight = disp.getHeight();
		if (this.displayHeight > 0) {
			return this.displayHeight;
		}

		// A non-positive reading leaves the field non-positive, so the next call queries the
		// display again; until then 240 is returned.
		return 240;
	}

	public int getDisplayWidth(Context context) {

		Display disp;

		if (this.displayWidth > 0) {
			return this.displayWidth;
		}

		disp = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.displayWidth = disp.getWidth();
		if (this.displayWidth > 0) {
			return this.displayWidth;
		}

		// Same rule as the height: 320 is returned and the display is queried again on the next
		// call.
		return 320;
	}

	public int getExportMode() {
		return exportMode;
	}

	public File getFileToExport() {
		return fileToExport;
	}

	public void setExportMode(int exportMode) {
		this.exportMode = exportMode;
	}

	public void setFileToExport(File fileToExport) {
		this.fileToExport = fileToExport;
	}

	public void setCurrentTrack(Track track) {
		this.currentTrack = track;
	}

	public Track getCurrentTrack() {
		// Defaults to the first track of the current drumkit on first access; it stays null while
		// there is no drumkit, and it needs at least one track.
		if (currentTrack == null) {
			if (Model.getInstance().getDrumkit() != null) {
				currentTrack = Model.getInstance().getDrumkit().getTracks()
						.get(0);
			}
		}

		return currentTrack;
	}

	public String getLastDir() {
		return lastDir;
	}

	public void setLastDir(String lastDir) {
		this.lastDir = lastDir;
	}

	public TrackControlActivity getTrackControlActivity() {
		return trackControlActivity;
	}

	public void setTrackControlActivity(
			TrackControlActivity trackControlActivity) {
		this.trackControlActivity = trackControlActivity;
	}

	public void setSdOpItemNum(int sdOpItemNum) {
		this.sdOpItemNum = sdOpItemNum;
	}

	public int getSdOpItemNum() {
		return sdOpItemNum;
	}

}
