/*
 * Reads the bundled samples zip (raw "samples", the one CdmUtils.createSamplesLibrary unpacks): the
 * list of its WAVs, one WAV onto the current track (as the track controls' IMPORT does), and the default song.
 */
package com.zaltabex.cdmEngine.model;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zaltabex.cdmEngine.R;
import com.zaltabex.drum.BarManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SampleLoader {

	/** The names of the zip's WAV entries, in zip order. */
	public static List<String> readSampleList(InputStream zip) throws IOException {
		List<String> names = new ArrayList<String>();
		ZipInputStream zis = new ZipInputStream(zip);
		for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
			if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".wav")) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	/** Reads the named WAV entry of the zip and puts it on the current track. */
	public static void importSample(InputStream zip, String name) throws IOException {
		ZipInputStream zis = openEntry(zip, name);
		if (zis != null) {
			Sample sample = new Sample(CdmUtils.getInstance().fixName(new File(name).getName()));
			sample.readFromFile(new byte[128000], new BufferedInputStream(zis));
			Command.getInstance().addSampleToTrack(BarManager.getInstance().getCurrentTrack(), sample);
		}
	}

	/** The zip, read from the start of its named entry, or null when it has no such entry. */
	private static ZipInputStream openEntry(InputStream zip, String name) throws IOException {
		ZipInputStream zis = new ZipInputStream(zip);
		for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
			if (entry.getName().equals(name)) {
				return zis;
			}
		}
		return null;
	}

	/** The zip's lastSong.song.xml, the song the first start loads, read into a new song. */
	public static Song loadDefault(Context context) {
		File file = new File(context.getCacheDir(), "lastSong.song.xml");
		try {
			ZipInputStream zis = openEntry(context.getResources().openRawResource(R.raw.samples), "lastSong.song.xml");
			if (zis != null) {
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				for (int count; (count = zis.read(buffer)) > 0;) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				zis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Song song = new Song();
		song.read(file);
		return song;
	}

	public static void showMessage(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
