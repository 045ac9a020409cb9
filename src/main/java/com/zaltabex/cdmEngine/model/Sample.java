/*
 * Holds one mono 16-bit sound as two short arrays: rawMusicOriginal keeps the samples as loaded
 * and rawMusic is the working copy used for playback and per-frame lookups. A readFromFile variant
 * fills a caller's byte buffer with a WAV file, and fillBuffer parses rate and channel count from
 * its 44-byte header. It then keeps one value per integer step derived from those two numbers.
 * normalize and crop rebuild rawMusic from rawMusicOriginal, while noiseGate trims only rawMusic,
 * so the original stays available for saving and re-processing. saveAsWave writes the original
 * back out with a freshly built header, and playForTest streams a pitch-shifted copy through
 * AudioTrack on its own thread.
 */
package com.zaltabex.cdmEngine.model;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Sample {
	private static final String TAG = "Sample";
	private String fileName = "noname";
	/**
	 * Samples as loaded or cropped; normalize reads only this array, so repeated normalizing never
	 * compounds.
	 */
	short[] rawMusicOriginal;
	/**
	 * Working copy, possibly shorter than the original after noiseGate; playback, getMs,
	 * getMaxSample and getValForRelativeFrame read this array.
	 */
	short[] rawMusic;
	        	
	/**
	 * Gate amplitude at 100 percent; eNormalize scales it by the same percentage as the normalize
	 * target.
	 */
	public static final short GATEVAL= 32;


	private int volumeCoef;
	/**
	 * Shared by every Sample: playForTest playbacks in progress, raised before play and lowered
	 * after release; it is only logged.
	 */
	private static int nbSoundPlayed;

	public static final float NORMALIZEVAL = 0.3f;
	
	public Sample(String filename) {
		volumeCoef = 1;
		fileName=filename;
	}

	/**
	 * Allocates a silent working buffer of lgr samples; rawMusicOriginal is left as is, so
	 * normalize and crop still use the old original.
	 */
	public void init(int lgr) {
		rawMusic = new short[lgr];
	}

	/**
	 * Any index outside rawMusic yields 0 (silence) instead of throwing.
	 */
	public short getRawMusic(int frame) {

		if(frame<rawMusic.length && frame>=0){
			return rawMusic[frame];
		}
		return 0;

	}

	/**
	 * @return Lgr # of frames
	 */
	public int getSizeInFrames() {
		return rawMusic.length;
	}

	public String toString() {
		return " (" + fileName + " lgr=" + getRawMusic().length+") "+getInfos();
	}

	/**
	 * Cuts the quiet tail of rawMusic by scanning backward for the last sample whose magnitude
	 * reaches gate; rawMusicOriginal keeps its full length.
	 */
	private void noiseGate(short gate) {
		int lgr = rawMusic.length;

		// check buffer len
		if (lgr < 2) {
			Log.v(TAG, "*** noiseGate error sample" + getFileName());
			return;
		}

		// locate the last sample above the gate; the loop index keeps its final value
		boolean found = false;
		// The for-update runs once more after the hit, so i ends one below the hit index: with 10
		// samples and the last loud one at index 7, i becomes 6 and rawMusic keeps indices 0 to 5.
		int i;
		for (i = lgr - 1; i > 0 && !found; i--) {
			if (i < 0 || i > rawMusic.length) {
				//error
				return;
			}
			int val = Math.abs(rawMusic[i]);
			if (val >= gate) {
				found = true;
			}
		}

		// i stays 0 when nothing reaches the gate or the hit is at index 1, leaving rawMusic
		// untouched.
		if (i > 0) {
			short[] buffer = new short[i];
			for (int cur = 0; cur < i; cur++) {
				if (cur < buffer.length && cur < rawMusic.length) {
					buffer[cur] = rawMusic[cur];
				}
			}
			// update music buffers
			rawMusic = buffer;
		}

	}

	/**
	 * Rescales so the original's peak lands at norm of full scale: with norm 0.3 and a peak at
	 * half scale, coef is about 0.6 and that peak maps to about 9830.
	 */
	public void normalize(float norm) {
		float coef;
		float max;
		max = computeMaxSample(rawMusicOriginal);

		// An all-zero original makes max 0 and coef infinite or NaN; each product is then NaN,
		// which casts to 0, so the result stays silent.
		coef = norm / max;
		// Only the current rawMusic length is rewritten, so a tail cut by an earlier noiseGate
		// stays cut.
		for (int cur = 0; cur < rawMusic.length; cur++) {

			rawMusic[cur] = (short) (rawMusicOriginal[cur] * coef);

		}
	}

	/**
	 * Peak magnitude as a fraction of Short.MAX_VALUE: 0 for an empty array, and slightly above 1
	 * for a -32768 sample.
	 */
	private float computeMaxSample(short[] samples) {
		float max;
		max = 0;
		for (int cur = 0; cur < samples.length; cur++) {

			if (Math.abs(samples[cur]) > max) {
				max = Math.abs(samples[cur]);
			}

		}
		return max / Short.MAX_VALUE;
	}

	/**
	 * Writes the original samples as a mono 22050 Hz wav file.
	 * 
	 * @param out
	 */
	public void saveAsWave(BufferedOutputStream out) {
		// Normalization and gating are not saved. An IOException is printed, not rethrown, and the
		// stream is flushed but left open for the caller.
		DataOutputStream dos = new DataOutputStream(out);
		try {
			byte[] header = makeHeader(false, getRawMusicOriginal().length, 22050);
			byte[] buffer = new byte[getRawMusicOriginal().length * 2];
			fillByteBuffer(buffer, getRawMusicOriginal());
			dos.write(header, 0, header.length);
			dos.write(buffer, 0, buffer.length);
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Packs each sample little-endian, low byte first, as WAV requires, so buffer must hold twice
	 * as many bytes as there are samples.
	 */
	private void fillByteBuffer(byte[] buffer, short[] rawMusic) {
		int cur = 0;
		for (int i = 0; i < rawMusic.length; i++) {
			buffer[cur++] = (byte) rawMusic[i];
			buffer[cur++] = (byte) (rawMusic[i] >>> 8);

		}
	}

	/**
	 * Formats one byte as two uppercase hex digits plus a space, using ASCII offsets 0x30 for
	 * digits and 0x41 for A-F; -1 gives "FF ".
	 */
	private String hexDump(int b) {
		String ret = "";

		int bb = (b & 0xFF) >>> 4;
		char c;
		if (bb < 10) {
			c = (char) (bb + 0x30);
		}

		else {
			c = (char) (bb - 10 + 0x41);
		}

		ret += c;

		bb = (b & 0x0F);
		if (bb < 10) {
			c = (char) (bb + 0x30);
		}

		else {
			c = (char) (bb - 10 + 0x41);
		}

		ret += c;

		ret += ' ';
		return ret;
	}

	/**
	 * For Mono ( 1 Channel ) wav file
	 * 
	 * @param Stereo
	 *            this should always be false :P
	 * @param DataSize
	 *            this is the number of 16 bit samples in the audio data
	 * @param SampleRate
	 *            this is the rate at which each sample should be played... eg:
	 *            44100 ( CD Quality )
	 * @throws IOException
	 * 
	 */
	private byte[] makeHeader(boolean Stereo, long DataSize, int SampleRate) throws IOException {

		// Every multi-byte field is little-endian. With DataSize 1000 the data chunk is 2000 bytes
		// and the RIFF size 2036; mono 22050 Hz gives byte rate 44100 and block align 2.
		byte FinalHeader[] = new byte[44];
		// Offset 0 ChunkID Contains the letters "RIFF" in ASCII form (0x52494646 big-endian form)

		FinalHeader[0] = 'R';
		FinalHeader[1] = 'I';
		FinalHeader[2] = 'F';
		FinalHeader[3] = 'F';
		// Offset 4 This is the size of the rest of the chunk following this number
		int fileLenth = (int) (2 * DataSize + 36);
		FinalHeader[4] = (byte) ((0x000000ffL & fileLenth) >> 0);
		FinalHeader[5] = (byte) ((0x00000000ff00L & fileLenth) >> 8);
		FinalHeader[6] = (byte) ((0x000000ff0000L & fileLenth) >> 16);
		FinalHeader[7] = (byte) ((0x0000ff000000L & fileLenth) >> 24);
		// Offset 8 The format of the file 
		FinalHeader[8] = 'W';
		FinalHeader[9] = 'A';
		FinalHeader[10] = 'V';
		FinalHeader[11] = 'E';
		// Offset 12 Contains the letters "fmt " 
		FinalHeader[12] = 'f';
		FinalHeader[13] = 'm';
		FinalHeader[14] = 't';
		FinalHeader[15] = 0x20;

		// Offset 16 This is the size of the rest of the Subchunk which follows this number.
		FinalHeader[16] = (byte) 0x10;
		FinalHeader[17] = 0;
		FinalHeader[18] = 0;
		FinalHeader[19] = 0;

		// Offset 20 PCM = 1
		FinalHeader[20] = 1;
		FinalHeader[21] = 0;

		// Offset 22 Mono = 1, Stereo = 2, etc.
		if (Stereo)
			FinalHeader[22] = 2;
		else
			FinalHeader[22] = 1;
		FinalHeader[23] = 0;

		// Offset 24 Sample Rate -
		// 8000, 44100, etc.
		FinalHeader[24] = (byte) ((0x000000ffL & SampleRate) >> 0);
		FinalHeader[25] = (byte) ((0x00000000ff00L & SampleRate) >> 8);
		FinalHeader[26] = (byte) ((0x000000ff0000L & SampleRate) >> 16);
		FinalHeader[27] = (byte) ((0x0000ff000000L & SampleRate) >> 24);

		// Offset 28 Byte rate
		int SRC = ((Stereo ? 2 : 1) * SampleRate * (2));
		FinalHeader[28] = (byte) ((0x000000ffL & SRC) >> 0);
		FinalHeader[29] = (byte) ((0x00000000ff00L & SRC) >> 8);
		FinalHeader[30] = (byte) ((0x000000ff0000L & SRC) >> 16);
		FinalHeader[31] = (byte) ((0x0000ff000000L & SRC) >> 24);

		// Offset 32 Block Align
		FinalHeader[32] = (byte) (2 * (Stereo ? 2 : 1));
		FinalHeader[33] = 0;

		// Offset 34 Bits Per Sample
		FinalHeader[34] = 16;
		FinalHeader[35] = 0;

		// Offset 36 Contains the letters "data"
		FinalHeader[36] = 'd';
		FinalHeader[37] = 'a';
		FinalHeader[38] = 't';
		FinalHeader[39] = 'a';

		// Offset 40 This is the size of the rest of the Subchunk which follows this number.
		FinalHeader[40] = (byte) ((0x000000ff & (DataSize * 2)) >> 0);
		FinalHeader[41] = (byte) ((0x000000ff00 & (DataSize * 2)) >> 8);
		FinalHeader[42] = (byte) ((0x000000ff0000 & (DataSize * 2)) >> 16);
		FinalHeader[43] = (byte) ((0x000000ff000000 & (DataSize * 2)) >> 24);

		return FinalHeader;

	}

	/**
	 * Reads up to 8 bytes at a time until the buffer is full, when a zero-length read returns 0,
	 * or the stream ends; the stream is not closed here.
	 */
	public void readFromFile(byte[] readfileBuffer, BufferedInputStream bis) throws IOException {
		int lgr = 0;
		int len;

		while ((len = bis.read(readfileBuffer, lgr, Math.min(8, readfileBuffer.length - lgr))) > 0) {
			lgr = lgr + len;
		}

		fillBuffer(readfileBuffer, lgr);
	}

	public void readFromFile(byte[] readfileBuffer, String newFilename) throws IOException {
		int lgr = 0;
		int len;

		FileInputStream fis = new FileInputStream(newFilename);
		// Stops at a full buffer or end of file, so a file longer than readfileBuffer is
		// truncated.
		while (lgr < readfileBuffer.length && (len = fis.read(readfileBuffer, lgr, readfileBuffer.length - lgr)) != -1) {
			lgr = lgr + len;
		}
		fis.close();
		fillBuffer(readfileBuffer, lgr);
	}

	public static int unsignedByteToInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * Takes the sample rate from bytes 24 to 27 (little-endian) and the channel count from byte
	 * 22, then keeps one 16-bit value out of every channelFactor.
	 */
	private void fillBuffer(byte[] readfileBuffer, int lgr) {
		int cur;
		int freq;
		short val;

		freq = unsignedByteToInt(readfileBuffer[24]) << 0
				| unsignedByteToInt(readfileBuffer[25]) << 8 | unsignedByteToInt(readfileBuffer[26]) << 16
				| unsignedByteToInt(readfileBuffer[27]) << 24;
		int nbChannels = readfileBuffer[22];

		// At most 64000 bytes, header included, are converted.
		if (lgr > 64000) {
			lgr = 64000;
		}
		if (freq <= 0) {
			freq = 22050;
		}
		if (nbChannels <= 0) {
			nbChannels = 1;
		}

		int channelFactor = nbChannels;
		// Integer division: 44100 Hz gives factor 2, but 32000 Hz gives 1 and keeps its own rate.
		int rateFactor = freq / 22050;
		if (rateFactor < 1) {
			rateFactor = 1;
		}
		channelFactor *= rateFactor;
		int dataLgr = lgr - 44;
		if (dataLgr < 0) {
			dataLgr = 0;
		}
		// -----------------------------Kludge sur 22050
		rawMusic = new short[dataLgr / 2/channelFactor];
		rawMusicOriginal = new short[dataLgr / 2/channelFactor];

		for (int i = 0; i <= lgr - 46; i += 2) {
			if ((i + 45) >= readfileBuffer.length) {
				return;
			}

			// Each slot is written channelFactor times and keeps the last value: for stereo 22050
			// Hz, bytes 44-45 and 46-47 both map to cur 0, so the second channel wins.
			val = (short) ((readfileBuffer[i + 44] & 0xFF) + ((readfileBuffer[i + 45] & 0xFF) << 8));
			// read stereo
			
			cur = i / (2*channelFactor);

			if (cur < rawMusic.length) {
				rawMusicOriginal[cur] = val;
				rawMusic[cur] = val;
			} else {
				Log.v(TAG, "eadFromFile:fillBuffer" + " cur=" + cur);

			}
		}
	}

	/**
	 * Debug aid for the first 100 bytes: logs the two bytes at i next to the bytes rebuilt from
	 * val, with a marker line when they differ.
	 */
	private void dumpHex(byte[] readfileBuffer, int i, short val) {

		if (i < 100) {

			byte msb = (byte) (val >>> 8);
			byte lsb = (byte) val;
			if (readfileBuffer[i] != lsb || readfileBuffer[i + 1] != msb) {
				Log.v("eeeee", "*****************");

			}
			Log.v(fileName, i + " lsb:"+hexDump(readfileBuffer[i])+" msb:"+hexDump(readfileBuffer[i + 1])+ " v="+val+" tmsb:"+hexDump(msb)+" tlsb:"+hexDump(lsb));

		}

	}

	/**
	 * normalizeVal is a percentage: 50 normalizes to 0.5 of full scale, then gates at 16. Gating
	 * second means the threshold is compared with the rescaled samples.
	 */
	public void eNormalize(int normalizeVal) {
		normalize((float) normalizeVal / 100);
		noiseGate((short) (GATEVAL * ((float) normalizeVal / 100)));

	}

	/**
	 * Duration of rawMusic at 22.05 samples per millisecond: 22050 samples give 1000 ms.
	 */
	public int getMs() {
		return (int) ((float) getSizeInFrames() / ((float) 22050 / 1000));

	}

	public short[] getRawMusic() {
		return rawMusic;
	}

	public short[] getRawMusicOriginal() {
		return rawMusicOriginal;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * return max sample 0-100
	 * 
	 * @return
	 */
	public int getMaxSample() {
		return (int) (computeMaxSample(rawMusic) * 100);
	}

	public int getVolumeCoef() {
		return volumeCoef;
	}

	/**
	 * Steps 1, 2, 4, 8, 16, while incrVolumeCoef halves back down to 1; setVolumeCoef bypasses
	 * both bounds.
	 */
	public void decrVolumeCoef() {
		if (volumeCoef < 16) {
			volumeCoef *= 2;
		}

	}

	public void incrVolumeCoef() {
		if (volumeCoef > 1) {
			volumeCoef /= 2;
		}

	}

	public void setVolumeCoef(int volumeCoef) {
		this.volumeCoef = volumeCoef;
	}

	/**
	 * Runs on a new thread so the caller does not block; fPitch is the read step through rawMusic,
	 * so 2 plays every second sample at 22050 Hz.
	 */
	public void playForTest(final float fPitch) {
		Log.v(TAG, "playForTest :" + getFileName() + " nb" + nbSoundPlayed + " fpitch=" + fPitch);

		Thread t = new Thread(new Runnable() {
			public void run() {
				final int audiotrackBuf = AudioTrack.getMinBufferSize(22050,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

				int datalen = (int) (rawMusic.length / fPitch);
				// Short results are padded with zeros up to the AudioTrack minimum buffer plus 48
				// samples.
				if (datalen < audiotrackBuf) {
					datalen = audiotrackBuf + 48;
				}

				if (datalen > 8) {

					short[] d = new short[datalen];
					for (int i = 0; i < d.length; i++) {
						// Indexes past the end leave zeros, which fills any padding.
						if (((int) (i * fPitch)) < rawMusic.length) {
							d[i] = rawMusic[(int) (i * fPitch)];
						}

					}

					AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
							AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, audiotrackBuf,
							AudioTrack.MODE_STREAM);

					if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
						nbSoundPlayed++;
						audioTrack.play();
						// In stream mode write blocks until all of d is queued; only then is the
						// track stopped, flushed and released.
						audioTrack.write(d, 0, d.length);
						audioTrack.stop();
						audioTrack.flush();
						audioTrack.release();
						nbSoundPlayed--;
					}
				}

			}
		});

		t.start();
	};

	public String getInfos() {
		String s = "";
		s += getMs() + " ms - ";
		// Adds 1 to the coefficient, so coefficient 1 prints "gain= 1/2".
		s += "gain= 1/" + (getVolumeCoef() + 1);
		s += " ";
		return s;
	}



	/**
	 * -1 for either frame means no selection; reversed frames are swapped. crop(300, 100) keeps
	 * original samples 100 to 299, and both arrays are rebuilt from the original, discarding prior
	 * normalization.
	 */
	public void crop( int frame1, int frame2) {
		if(frame1==-1 || frame2==-1){
			return;
		}
		if(frame2<frame1){
			int tmp = frame2;
			frame2=frame1;
			frame1=tmp;
		}
		
		/*
		 * cut rawMusicOriginal, from frame1 to frame2
		 */
		short[] buf = new short[frame2-frame1];
		for (int i = 0; i < buf.length; i++) {
			// Positions outside the original stay 0, so a range past the end is zero-padded; equal
			// frames give empty arrays.
			if(i+frame1>=0 && i+frame1<rawMusicOriginal.length){
				buf[i] =rawMusicOriginal[i+frame1];
			}
		}
		rawMusicOriginal = new short[buf.length];
		rawMusic = new short[buf.length];
		for (int i = 0; i < buf.length; i++) {
			rawMusicOriginal[i] =buf[i];
			rawMusic[i] =buf[i];

		}
		
		

		
	}

	/**
	 * Nearest-lower resampling: cursor 10 at pitch 1.5 reads rawMusic[15], scales it by vol and
	 * truncates to short; indexes past the end give 0.
	 */
	public short getValForRelativeFrame( float fPitchTotal,float vol,int sampleCursor) {
		short val=0;
		int i = (int) (sampleCursor * fPitchTotal);
		if(i<getRawMusic().length){
			val = (short) (this.getRawMusic()[i]  * vol);
			}
			return val;
	}
}
