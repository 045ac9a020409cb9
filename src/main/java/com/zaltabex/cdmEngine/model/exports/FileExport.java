package com.zaltabex.cdmEngine.model.exports;

/**
 * @describe file export wave midi xml...
 */
public class FileExport {

    protected static final String TAG = "FileExport";
    
    /** le mode de sauvegarde wave de la chanson courante */
    public static final int EXPORT_SONG_WAV = 10 ;
    
    /** le mode de sauvegarde wave de la chanson courante pour debug (tout le buffer circulaire ) */
    public static final int EXPORT_DEBUG_WAV = 11 ;
    
    /** le mode de sauvegarde midi de la chanson courante */
    public static final int EXPORT_SONG_MIDI = 30 ;
    
    /** le mode de sauvegarde xml de la chanson courante */
    public static final int EXPORT_SONG_XML = 50 ;
    
    /** le mode de sauvegarde xml du pattern courant  */
    public static final int EXPORT_PATTERN_XML = 60 ;
    
    /** le mode de sauvegarde du drumKit  */
    public static final int EXPORT_DRUMKIT = 70 ;
    
    /** le mode de sauvegarde du drumKit + chanson courante et des patterns miniatures  */
    public static final int EXPORT_SONG_XML_AND_DRUMKIT = 80 ;
   
   
}
