/*
 * Builds a type 1 Standard MIDI File from the current song: a header block that already holds a
 * tempo track, then one MTrk chunk per drumkit track in drumkit order. toSd stops the player and
 * writes only in song MIDI mode. toSdSong drives the track loop and reports progress and the
 * outcome to the optional fill-bar listener. createMidiTrack and writeNote share the cursor and
 * lastStep fields, which createMidiTrack resets for each track, so tracks are built one at a time.
 */
package com.zaltabex.cdmEngine.model.exports;

import android.util.Log;

import com.zaltabex.cdmEngine.interfaces.OrFillBarInt;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.LiveNote;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.TickNote;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MidiExport extends FileExport {

    private static final String TAG = "MidiExport";
    /** le fichier à écrire */
    private File file;
    /** le mode de sauvegarde */
    private int mode ;
    /** le fillBar renderer */
    private OrFillBarInt orFillBar;
    /** curseur */
    private int cursor ;
    /** le tick du dernier event */
    private int lastStep ;
    /**
     * Counts notes written across all tracks of one export; reset in toSdSong and only logged.
     */
    private int nbNotesWritten;

    public MidiExport(File file, int mode) {
        this.file = file ;
        this.mode = mode;
    }
    /**
     * Playback is stopped first; any mode other than EXPORT_SONG_MIDI writes nothing and sends no
     * callback.
     */
    public void toSd() {
        Player.getInstance().stop();   
        if (mode == FileExport.EXPORT_SONG_MIDI) {
            toSdSong(file);
        }   
    }


    /**
     * Writes the midi header then one chunk per track.
     * @param file the destination file
     */
    protected void toSdSong(File file) {
        int nbTracks = Model.getInstance().getDrumkit().getTracks().size();
       
        try {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            DataOutputStream dos = new DataOutputStream(bos);
            // The header block already holds the tempo track, so the track count it declares is
            // nbTracks + 1.
            byte[] midiHeader = createMidiHeader(nbTracks ,Model.getInstance().getSong().getTempo());
            dos.write(midiHeader, 0, midiHeader.length);
            int totalLength = midiHeader.length;
            nbNotesWritten = 0;
            // on ecrit les tracks
            for (Track track : Model.getInstance().getDrumkit().getTracks()) {
                // Track bytes go to bos, under dos; DataOutputStream adds no buffer of its own, so
                // they land after the header in order.
                byte[]  midiTrack = createMidiTrack(track);
                bos.write(midiTrack, 0, midiTrack.length);
                Log.v(TAG,"write " + track.getDisplayName() +  " lg=" + midiTrack.length);
                totalLength = totalLength + midiTrack.length;
                if (orFillBar != null) {
                    // Progress is the 1-based position of the track over the track count, e.g. 3
                    // of 8 after the third track.
                    orFillBar.updateFillBar(Model.getInstance().getDrumkit().getTracks().indexOf(track) + 1, nbTracks);
                }
            }
            // Closing dos flushes bos and closes fos; the success callback is sent only after this
            // returns.
            dos.close();
            Log.v(TAG," nb notes=" + nbNotesWritten +"lg=" + totalLength);                 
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
    private byte[] createMidiTrack(Track track){
        
        // Fixed 3200-byte buffer: the note loop stops once cursor reaches 3150, and one tick adds
        // at most 40 bytes (four notes of up to 10 bytes) plus 4 for end of track, so cursor stays
        // at or below 3193.
        byte[] dataTrack = new byte[3200];
        // init du curseur, puis debut de track + le lg
        cursor = 0;
        lastStep = 0;
        dataTrack[cursor++] = 'M';
        dataTrack[cursor++] = 'T';
        dataTrack[cursor++] = 'r';
        dataTrack[cursor++] = 'k';
        // Placeholder chunk length; the real length is patched into the trimmed copy once the data
        // size is known.
        dataTrack[cursor++] = (byte) (0xFF & ((long)3192 >> 24));
        dataTrack[cursor++] = (byte) (0xFF & ((long)3192 >> 16));
        dataTrack[cursor++] = (byte) (0xFF & ((long)3192 >> 8));
        dataTrack[cursor++] = (byte) (0xFF & ((long)3192 >> 0));
        
        // trackname
        dataTrack[cursor++] = (byte) 0x00; 
        // Track name meta event (FF 03) with a fixed length of 10: the instrument name is cut or
        // padded with spaces to exactly 10 bytes.
        dataTrack[cursor++] = (byte) 0xFF; 
        dataTrack[cursor++] = (byte) 0x03; 
        dataTrack[cursor++] = (byte) 0x0A; 
        for (int j = 0; j < 10 ; j++) {
            if ((byte) track.getInstrument().getDisplayName().length() > j) {
                dataTrack[cursor++] = track.getInstrument().getDisplayName().getBytes()[j];
            } else {
                dataTrack[cursor++] = (byte) 0x20;
            }
        }
        
        // chanel
        int midiChanel = track.getMidiChanel() - 1;
        if (midiChanel != 9) {
            int midiProgramChange = track.getMidiProgramm();
            dataTrack[cursor++] = (byte) 0x00; // delta time
            dataTrack[cursor++] = (byte) (0xC0 | (byte) midiChanel ); 
            dataTrack[cursor++] = (byte) midiProgramChange;             
            // Clearing the instrument's MIDI key makes writeNote compute the note from track and
            // note pitch; the -1 stays on the instrument after the export.
            track.getInstrument().setMidiKey(-1);
        }

        // recherche des notes
        for (int tickCursor = 0; tickCursor < track.getTickNotes().length && cursor < 3150 ; tickCursor++) {
            TickNote tickNote = track.getTickNotes()[tickCursor];           
            // Each TickNote has four note slots; a slot is written only when it has a start frame
            // and is a note-on.
            if (tickNote.getLiveNote1().getStartFrame() != -1 &&  tickNote.getLiveNote1().isNoteOn()) {
                writeNote(tickNote.getLiveNote1(), tickNote.getSongStep(), dataTrack, track) ;
            }
            if (tickNote.getLiveNote2().getStartFrame() != -1 &&  tickNote.getLiveNote2().isNoteOn()) {
                writeNote(tickNote.getLiveNote2(), tickNote.getSongStep(), dataTrack, track) ;
            }
            if (tickNote.getLiveNote3().getStartFrame() != -1 &&  tickNote.getLiveNote3().isNoteOn()) {
                writeNote(tickNote.getLiveNote3(), tickNote.getSongStep(), dataTrack, track) ;
            }
            if (tickNote.getLiveNote4().getStartFrame() != -1 &&  tickNote.getLiveNote4().isNoteOn()) {
                writeNote(tickNote.getLiveNote4(), tickNote.getSongStep(), dataTrack, track) ;
            }    
        }
        // write the end of track
        dataTrack[cursor++] = (byte) 0x00; // delta time
        // End of track meta event FF 2F 00, after a zero delta.
        dataTrack[cursor++] = (byte) 0xff; 
        dataTrack[cursor++] = (byte) 0x2f; 
        dataTrack[cursor++] = (byte) 0x00; 
        // formatage a la bonne taille
        byte[] trimmedTrack = new byte[cursor];
        for (int i = 0 ; i < cursor ; i++) {
            trimmedTrack[i] = dataTrack[i];
        }
        // ce maggouille le champ taille du header
        trimmedTrack[4] = (byte) (0xFF & ((((long)cursor- 8)) >> 24));
        trimmedTrack[5] = (byte) (0xFF & ((((long)cursor- 8)) >> 16));
        trimmedTrack[6] = (byte) (0xFF & ((((long)cursor- 8)) >> 8));
        trimmedTrack[7] = (byte) (0xFF & ((((long)cursor- 8)) >> 0)); 
        return trimmedTrack ;
    }
    /**
     * le delta time n'en est pas un, c'est le nombre de tick et c "freference les un les autres 
     * @param liveNote
     * @param songStep
     * @param dataTrack
     * @param track
     */
    private void writeNote(LiveNote liveNote, int songStep ,byte[] dataTrack, Track track) {
        // 60 ticks per step against the header's division of 240 ticks per quarter note, so one
        // step is a sixteenth note.
        int ppq = 60 ;
        // The velocity source is the sum of both channel volumes; a sum of 0 writes nothing and
        // leaves lastStep unchanged.
        float velo = liveNote.getVolumeLeft() + liveNote.getVolumeRight();
        // one note a step: the note-off written after a note moves the time to the next step, so another note of that step is left out
        if ( velo > 0 && songStep >= lastStep) {
           
            int midiNote = track.getInstrument().getMidiKey();
            // A key of -1 means no fixed key: the note is track pitch plus note pitch, raised by
            // 64 when below 64, e.g. 10 + 2 = 12 becomes 76.
            if (midiNote == -1) {
                midiNote = track.getPitch() + liveNote.getPitch() ;
                if (midiNote < 64) {
                    midiNote = midiNote + 64;
                }
            }
            // E.g. volumes 0.4 and 0.4 give 0.8 and velocity 101; sums of 1 or more clamp to 127.
            int midiVelocity = (int) (127 * velo) ; 
            if (midiVelocity >= 127) {
                midiVelocity = 127 ;
            }
//            velocite muette
            if (track.isMuted()) {
               midiVelocity = 0 ;  
            }
            // E.g. a note at step 5 after one at step 1 (lastStep 2) gives 60 * 3 = 180 ticks.
            int dt = ppq * (songStep - lastStep);
            Log.v(TAG,"track:" + track.getDisplayName()+ " step=" + songStep + " lastStep=" + lastStep + " dt" + dt  + " cursor=" + cursor + " <" + dataTrack.length 
            + "midich=" + track.getMidiChanel()  
            + " pitch:" + midiNote + " velo:" + midiVelocity);
            // Deltas above 127 use a MIDI variable-length quantity, 7 bits per byte, high groups
            // first with bit 7 set: 180 gives dt2 = 1 and dt1 = 52, written 0x81 0x34.
            if (dt > 127) {
                byte dt1Byte = (byte) (dt & 0x7F);
                int dt2 = dt >> 7;
                // Three bytes cover dt2 up to 16383, i.e. deltas of up to 21 bits.
                if (dt2 < 16384) {
                    if (dt2 > 127) {
                        dataTrack[cursor++] = (byte) (0x80 | (dt2 >> 7)); // three bytes: bits 14 to 20 first
                    }
                    byte dt2Byte = (byte) (dt2 & 0x7F);
                    dataTrack[cursor++] = (byte)(0x80 | dt2Byte); // mdelta time MSB bit 7 set
                    dataTrack[cursor++] = dt1Byte; 
                } else {
                    Log.v(TAG,"eeeeeeeeeeeeeeeeeeee alert ");
                }
            } else {
                dataTrack[cursor++] = (byte) dt; // delta time                 
            }
            // Note-on status is 0x90 plus the 0-based channel, e.g. 0x99 for channel 10.
            dataTrack[cursor++] = (byte) (((byte) (track.getMidiChanel()-1) ) + (byte) 0x90 ); 
            dataTrack[cursor++] = (byte) midiNote ;
            dataTrack[cursor++] = (byte) midiVelocity ;
         
            // The note-off comes 60 ticks later, so every note lasts exactly one step.
            dataTrack[cursor++] = (byte) ppq; // delta time = Ppq !!!
            dataTrack[cursor++] = (byte) (((byte) (track.getMidiChanel()-1) ) + (byte) 0x80 ); 
            dataTrack[cursor++] = (byte) midiNote ;          
            dataTrack[cursor++] = (byte) 0x00 ;
            // Saved as songStep + 1 so the next dt leaves out the step the note-off already
            // covered.
            lastStep = songStep + 1 ;
            nbNotesWritten++;
        }
    }
    private byte[] createMidiHeader(int trackNum, int tempo) {
        int i = 0; 
        // 41 bytes: the 14-byte MThd chunk, then the whole tempo track, 8 bytes of chunk header
        // and 19 of events (time signature 8, tempo 7, end of track 4).
        byte[] header = new byte[41];
        header[i++] = 'M';
        header[i++] = 'T';
        header[i++] = 'h';
        header[i++] = 'd';
        // taille data
        header[i++] = (byte) 0x00;
        header[i++] = (byte) 0x00;
        header[i++] = (byte) 0x00;
        header[i++] = (byte) 0x06;
        // format 1
        header[i++] = (byte) 0x00;
        // Format 1: several tracks played together, the first holding tempo and meter.
        header[i++] = (byte) 0x01;
        // nb de track (tempotrack + track de data, une par track)
        header[i++] = (byte) 0x00; header[i++] = (byte) (trackNum + 1);
        // DivisionDeTemps (se referre au tempo code a la suite)
        header[i++] = (byte) 0x00; header[i++] = (byte) 0xF0;
        
       
        // on ecrit le header de la Tempo Track   
        header[i++] = 'M';
        // The tempo track chunk follows straight after; the division just above, 0xF0, is 240
        // ticks per quarter note, matching four steps of 60 ticks.
        header[i++] = 'T';
        header[i++] = 'r';
        header[i++] = 'k';
        // taille data
        header[i++] =  (byte) (0xFF & ((long)19 >> 24));
        header[i++] = (byte) (0xFF & ((long)19 >> 16));
        header[i++] = (byte) (0xFF & ((long)19 >> 8));
        header[i++] = (byte) (0xFF & ((long)19 >> 0)); 
               
        // Time Sign 4/4
        header[i++] = (byte) 0x00; header[i++] = (byte) 0xFF; header[i++] = (byte) 0x58; header[i++] = (byte) 0x04;   
        // Time signature data: numerator 4, denominator 2^2, 24 MIDI clocks per metronome click, 8
        // thirty-second notes per quarter.
        header[i++] = (byte) 0x04; header[i++] = (byte) 0x02;   header[i++] = (byte)  0x18;  header[i++] = (byte) 0x08 ;
                
        // tempo (en microsecondes par noire)
        header[i++] = (byte) 0x00; header[i++] = (byte) 0xFF; header[i++] = (byte) 0x51; header[i++] = (byte) 0x03; 
        // Division binds before the shifts: tempo 120 gives 500000 microseconds per quarter,
        // 0x07A120, written 07 A1 20; a tempo of 0 throws ArithmeticException.
        header[i++] = (byte) (60000000 / tempo >> 16); header[i++] = (byte) (60000000 / tempo >> 8); header[i++] = (byte) (60000000 / tempo);
            
        // end of track
        header[i++] = 0x00; header[i++] = (byte) 0xFF; header[i++] = (byte) 0x2F ; header[i] = 0x00;
        
          
        // The last end-of-track byte is set at index 40 without advancing i, which fills the array
        // exactly.
        return header;
    }
	/**
	 * Optional; when null, toSdSong writes without progress or completion callbacks.
	 */
	public void setOrFillBar(OrFillBarInt orFillBar) {
		this.orFillBar = orFillBar;
		
	}
}
