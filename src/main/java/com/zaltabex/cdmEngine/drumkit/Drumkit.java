/*
 * The drumkit: one Track per sound. A kit file is a zip holding one 16-bit WAV per track, in track
 * order; the entry name without ".wav" is the instrument's name (InstrumentManager). read loads
 * such a zip, save writes the tracks back in the same layout.
 */
package com.zaltabex.cdmEngine.drumkit;

import android.util.Log;

import com.zaltabex.cdmEngine.interfaces.OrFillBarInt;
import com.zaltabex.cdmEngine.model.CdmUtils;
import com.zaltabex.cdmEngine.model.OrObject;
import com.zaltabex.cdmEngine.model.Sample;
import com.zaltabex.cdmEngine.model.Track;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Drumkit extends OrObject {

	private static final String TAG = "Drumkit";

	private static final String WAV_EXT = ".wav";

	private List<Track> tracks = new ArrayList<Track>();

	// changed by the fill thread and the audio thread while they iterate it
	private List<Track> usedTracks = new CopyOnWriteArrayList<Track>();

	private OrFillBarInt orFillBar;

	/**
	 * Loads a kit zip and replaces the tracks.
	 * 
	 * @return the number of sounds read, 0 or less when the file is not a kit
	 */
	public int read(File kitFile) {
		List<Track> newTracks = new ArrayList<Track>();
		try {
			ZipFile zip = new ZipFile(kitFile);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String name = new File(entry.getName()).getName();
					if (entry.isDirectory() || !name.toLowerCase().endsWith(WAV_EXT)) {
						continue;
					}
					Sample sample = new Sample(name);
					BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry));
					sample.readFromFile(new byte[(int) entry.getSize() + 8], bis);
					bis.close();
					Track track = new Track(sample, newTracks.size());
					track.setInstrument(InstrumentManager.getInstance().getInstrumentFromName(CdmUtils.getInstance().fixName(name)));
					newTracks.add(track);
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Log.v(TAG, "*** can't read drumkit " + kitFile + " : " + e);
			return -1;
		}
		if (newTracks.size() > 0) {
			tracks = newTracks;
			usedTracks.clear();
		}
		return newTracks.size();
	}

	/**
	 * Init sounds samples: each sample is normalized as the gain "0 db" does.
	 */
	public void initSamples() {
		for (Track track : tracks) {
			track.getSample().eNormalize(80);
		}
	}

	public int save(File file) {
		int val = 1;
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
			BufferedOutputStream out = new BufferedOutputStream(zos);
			for (int i = 0; i < tracks.size(); i++) {
				Track track = tracks.get(i);
				zos.putNextEntry(new ZipEntry(track.getDisplayName() + WAV_EXT));
				track.getSample().saveAsWave(out);
				zos.closeEntry();
				if (orFillBar != null) {
					orFillBar.updateFillBar(i + 1, tracks.size());
				}
			}
			zos.close();
		} catch (IOException e) {
			Log.v(TAG, "*** can't save drumkit " + file + " : " + e);
			val = -1;
		}
		if (orFillBar != null) {
			orFillBar.endWritting(val > 0, file.getName());
		}
		return val;
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public List<Track> getUsedTracks() {
		return usedTracks;
	}

	public void setOrFillBar(OrFillBarInt orFillBar) {
		this.orFillBar = orFillBar;
	}

}
