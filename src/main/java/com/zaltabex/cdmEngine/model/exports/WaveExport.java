/*
 * Renders the current song offline into a 16-bit PCM WAV file. toSd stops playback and, in song
 * WAV mode only, calls toSdSong. toSdSong writes a 44-byte RIFF header sized from the right
 * locator frame, then asks the WaveRenderer singleton for one chunk at a time, turns each sample
 * into little-endian bytes and writes the part still needed. Progress and the final result go to
 * the optional fill-bar listener.
 */
package com.zaltabex.cdmEngine.model.exports;

import android.util.Log;

import com.zaltabex.cdmEngine.interfaces.OrFillBarInt;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.WaveRenderer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveExport extends FileExport {

    private static final String TAG = "WaveExport";
    /** le fichier à écrire */
    private File file;
    /** le mode de sauvegarde */
    private int mode ;
    /** le fillBar renderer */
    OrFillBarInt orFillBar;
   
    public WaveExport(File file, int mode) {
        this.file = file ;
        this.mode = mode;
    }
    public void toSd() {
        Log.v(TAG,"saving " + file.getName());
        Player.getInstance().stop();    
        
        if (mode == FileExport.EXPORT_SONG_WAV) {
            int totalStep = LiveNotesManager.getInstance().computeNbSongSteps();
            toSdSong(file, totalStep);
        } 
    }

    private void toSdSongDebug(File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream dos = new DataOutputStream(bos );            
           
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    private void toSdSong(File file, int totalStep) {
        // The right locator frame sets the file length in frames; frameLatency is the number of
        // frames written per renderer call.
        int totalFrames = Player.getInstance().getRightLocatorFrame();
        int frameLatency = Player.getInstance().getOrFrameLatency();
        // Two bytes per renderer sample; the loop writes frameLatency * 2 bytes from it, so the
        // renderer buffer must hold at least frameLatency samples.
        byte[] buffer  = new byte[WaveRenderer.getInstance().getBuffer().length * 2];
        try {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            DataOutputStream dos = new DataOutputStream(bos);
            boolean isStereo = false;
            // Only a channel count of exactly 2 marks the file stereo; any other value gives a
            // mono header.
            if (Model.getInstance().getSong().getNbChanels() == 2) {
                isStereo = true;
            }

            byte[] waveHeader = makeHeader(isStereo, totalFrames, Model.getInstance().getRenderingFreq());
            dos.write(waveHeader, 0, waveHeader.length);         
            boolean end  = false;
            int written = 0;
            int tickCursor = 0;
            while (! end) {
                // Rendering is driven by the frame count written so far and the chunk index
                // tickCursor, both advanced after each full chunk.
                WaveRenderer.getInstance().computeNewFrames(written, tickCursor, frameLatency, System.currentTimeMillis(), 1000L);
                for (int i = 0 ; i < WaveRenderer.getInstance().getBuffer().length ; i++) {
                    // WAV PCM is little-endian: the low byte of each sample goes first, then bits
                    // 8 to 15.
                    buffer [i * 2 + 0 ] = (byte) (WaveRenderer.getInstance().getBuffer()[i] >>> 0 & 0xFF) ;
                    buffer[i * 2 + 1 ] = (byte) (WaveRenderer.getInstance().getBuffer()[i] >>> 8 & 0xFF) ;                      
                }
                // Full chunks are written while more than one chunk remains, and the last pass
                // writes only the remainder, e.g. totalFrames 25000 and frameLatency 10000 write
                // 10000, 10000, then 5000 frames.
                if (written < totalFrames - frameLatency) {
                    bos.write(buffer, 0, frameLatency * 2);
                    written = written + frameLatency;
                    tickCursor++;
                    if (orFillBar != null) {
                    	// Progress is in units of 10000 frames; below 10000 total frames both
                    	// values are 0.
                    	orFillBar.updateFillBar(written /10000, totalFrames / 10000);
                    }
                } else {
                    bos.write(buffer, 0, (totalFrames - written) * 2);
                    end = true;
                }
            }
            // Closing dos flushes the buffered data; success is reported only after it returns.
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (orFillBar != null) {
                orFillBar.endWritting(false, file.getName());
            }
            return;
        }
        if (orFillBar != null) {
            orFillBar.endWritting(true, file.getName());
        }
    }

    private byte[] makeHeader(boolean isStereo, long length, int freq) throws IOException {
        // Canonical 44-byte header: RIFF chunk, 16-byte fmt chunk, then the data chunk header,
        // with all numbers little-endian.
        byte[] waveHeader = new byte[44] ;
        waveHeader[0] = (byte) 'R';
        waveHeader[1] = (byte) 'I';
        waveHeader[2] = (byte) 'F';
        waveHeader[3] = (byte) 'F';
        // The RIFF size is the data size, length * 2, plus the 36 header bytes that follow this
        // field.
        waveHeader[4] = (byte) (0xFF & ((length * 2 + 36) >> 0));
        waveHeader[5] = (byte) (0xFF & ((length * 2 + 36) >> 8));
        waveHeader[6] = (byte) (0xFF & ((length * 2 + 36) >> 16));
        waveHeader[7] = (byte) (0xFF & ((length * 2 + 36) >> 24));
        waveHeader[8] = (byte) 'W';
        waveHeader[9] = (byte) 'A';
        waveHeader[10] = (byte) 'V';
        waveHeader[11] = (byte) 'E';
        waveHeader[12] = (byte) 'f';
        waveHeader[13] = (byte) 'm';
        waveHeader[14] = (byte) 't';
        waveHeader[15] = (byte) ' ';
        waveHeader[16] = (byte) 16;
        waveHeader[17] = (byte) 0;
        waveHeader[18] = (byte) 0;
        waveHeader[19] = (byte) 0;
        // Audio format 1 is uncompressed PCM.
        waveHeader[20] = (byte) 1;
        waveHeader[21] = (byte) 0;
//        nb channels
        if (isStereo) {
            waveHeader[22] = (byte) 2;
        } else {
            waveHeader[22] = (byte) 1;
        }
        waveHeader[23] = (byte) 0;

//        frequence
        waveHeader[24] = (byte) (0xFF & ((long)freq >> 0));
        waveHeader[25] = (byte) (0xFF & ((long)freq >> 8));
        waveHeader[26] = (byte) (0xFF & ((long)freq >> 16));
        waveHeader[27] = (byte) (0xFF & ((long)freq >> 24));        
//      byte rate = freq * 2 bytes per sample (* 2 in stereo)
        int bytePerSample = 2;
        if (isStereo) {
            bytePerSample = bytePerSample * 2;
        }

        // Byte rate = freq * block align, e.g. 44100 Hz gives 88200 in mono and 176400 in stereo.
        waveHeader[28] = (byte) (0xFF & ((long)(freq * bytePerSample) >> 0));
        waveHeader[29] = (byte) (0xFF & ((long)(freq * bytePerSample)  >> 8));
        waveHeader[30] = (byte) (0xFF & ((long)(freq * bytePerSample)  >> 16));
        waveHeader[31] = (byte) (0xFF & ((long)(freq * bytePerSample) >> 24));
       
        bytePerSample = 2;

        if (isStereo) {
            bytePerSample = bytePerSample * 2;
        }

        // Block align is 2 bytes per frame in mono and 4 in stereo; the next field sets 16 bits
        // per sample.
        waveHeader[32] = (byte) bytePerSample;
        waveHeader[33] = (byte) 0;
        waveHeader[34] = (byte) 16;
        waveHeader[35] = (byte) 0;
        waveHeader[36] = (byte) 'd';
        waveHeader[37] = (byte) 'a';
        waveHeader[38] = (byte) 't';
        waveHeader[39] = (byte) 'a';

        // Data chunk size in bytes, two per counted frame.
        waveHeader[40] = (byte) (0xFF & (length * 2 >> 0));
        waveHeader[41] = (byte) (0xFF & (length * 2 >> 8));
        waveHeader[42] = (byte) (0xFF & (length * 2 >> 16));
        waveHeader[43] = (byte) (0xFF & (length * 2 >> 24));
        return waveHeader;
    }
	/**
	 * Optional; when null, toSdSong writes without progress or completion callbacks.
	 */
	public void setOrFillBar(OrFillBarInt orFillBar) {
		this.orFillBar = orFillBar;
		
	}
}
