package com.zaltabex.dmFree;

public final class R {
    public static final class array {
        public static final int pref_quality_rendering_strings=0x7f060000;
        public static final int pref_quality_rendering_values=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int cdmborder=0x7f020000;
        public static final int cdmbtn=0x7f020001;
        public static final int cdmbtnborder=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icon_free=0x7f020005;
    }
    public static final class id {
        public static final int EditText01=0x7f080014;
        public static final int ListView01=0x7f080015;
        public static final int TextView01=0x7f080013;
        public static final int TextViewBuy=0x7f080016;
        public static final int TextViewExportSongAsMidi=0x7f080009;
        public static final int TextViewExportSongAsWav=0x7f080008;
        public static final int TextViewFileName=0x7f08000d;
        public static final int TextViewLoadPattern=0x7f080018;
        public static final int TextViewLoadSong=0x7f08001a;
        public static final int TextViewSaveDrumkit=0x7f08001c;
        public static final int TextViewSavePattern=0x7f080019;
        public static final int TextViewSaveSong=0x7f08001b;
        public static final int TextViewTitle=0x7f08000c;
        public static final int audiomixer=0x7f080000;
        public static final int btnCancel=0x7f080007;
        public static final int btnOk=0x7f080006;
        public static final int btnResume=0x7f080003;
        public static final int editTextPatternName=0x7f080017;
        public static final int enterTempo=0x7f080005;
        public static final int gridview=0x7f080004;
        public static final int lbv_patternLib=0x7f08000f;
        public static final int mainLayout=0x7f080001;
        public static final int patternsequencer=0x7f080011;
        public static final int pianoroll=0x7f080012;
        public static final int sliderFileProgress=0x7f08000e;
        public static final int splash=0x7f08000b;
        public static final int step_sequencer=0x7f080010;
        public static final int tempo=0x7f08001d;
        public static final int trackcontrol=0x7f08001e;
        public static final int transportCapsule=0x7f08000a;
        public static final int txtBuy=0x7f080002;
    }
    public static final class layout {
        public static final int audio_mixer=0x7f030000;
        public static final int cdmmenu=0x7f030001;
        public static final int enter_tempo=0x7f030002;
        public static final int export_operations=0x7f030003;
        public static final int exporting=0x7f030004;
        public static final int main=0x7f030005;
        public static final int pattern_library=0x7f030006;
        public static final int pattern_sequencer=0x7f030007;
        public static final int piano_roll=0x7f030008;
        public static final int pickfile=0x7f030009;
        public static final int renamepattern=0x7f03000a;
        public static final int sd_operations=0x7f03000b;
        public static final int step_sequencer=0x7f03000c;
        public static final int tempo_change=0x7f03000d;
        public static final int track_control=0x7f03000e;
    }
    public static final class raw {
        public static final int accoustic=0x7f050000;
        public static final int acid=0x7f050001;
        public static final int electro=0x7f050002;
        public static final int human=0x7f050003;
        public static final int jungle=0x7f050004;
        public static final int samples=0x7f050005;
        public static final int techno=0x7f050006;
    }
    public static final class string {
        public static final int app_drumkit_name=0x7f070019;
        public static final int app_expop_name=0x7f070021;
        public static final int app_export_name=0x7f070022;
        public static final int app_exporting_name=0x7f070026;
        public static final int app_help_name=0x7f07001a;
        public static final int app_mixtable_name=0x7f070024;
        public static final int app_name=0x7f070000;
        public static final int app_name_free=0x7f070018;
        public static final int app_pattern_ctrl_name=0x7f07001c;
        public static final int app_pattern_lib_name=0x7f070027;
        public static final int app_pickfile_name=0x7f070023;
        public static final int app_sdop_name=0x7f070020;
        public static final int app_settings_name=0x7f07001e;
        public static final int app_song_assemble_name=0x7f07001f;
        public static final int app_tempo_change_name=0x7f07001d;
        public static final int app_track_ctrl_name=0x7f07001b;
        public static final int app_zoom_name=0x7f070025;
        public static final int autoChangePattern=0x7f07002e;
        public static final int autoChangePatternOff=0x7f070031;
        public static final int autoChangePatternOn=0x7f070030;
        public static final int btnLbl_alter_pattern=0x7f070010;
        public static final int btnLbl_clear_pattern=0x7f07000e;
        public static final int btnLbl_fill_pattern=0x7f07000f;
        public static final int btnLbl_randp_pattern=0x7f070011;
        public static final int btnLbl_toggle_zoom_cmd=0x7f070012;
        public static final int btnMsg_alter_pattern=0x7f070015;
        public static final int btnMsg_clear_pattern=0x7f070013;
        public static final int btnMsg_fill_pattern=0x7f070014;
        public static final int btnMsg_randp_pattern=0x7f070016;
        public static final int btnMsg_toggle_zoom_cmd=0x7f070017;
        public static final int cdmVersion=0x7f070002;
        public static final int confirm_erase_file=0x7f07005a;
        public static final int confirm_erase_file_title=0x7f07005b;
        public static final int exportSong=0x7f07003a;
        public static final int instrumentName1=0x7f07003b;
        public static final int instrumentName2=0x7f07003c;
        public static final int instrumentName3=0x7f07003d;
        public static final int instrumentName4=0x7f07003e;
        public static final int instrumentName5=0x7f07003f;
        public static final int instrumentName6=0x7f070040;
        public static final int instrumentName7=0x7f070041;
        public static final int instrumentName8=0x7f070042;
        public static final int itemCancel=0x7f07004e;
        public static final int itemExportMidiTxt=0x7f070055;
        public static final int itemExportPatternMidi=0x7f07004a;
        public static final int itemExportPatternWave=0x7f07004b;
        public static final int itemExportPatternWaveTxt=0x7f070057;
        public static final int itemExportSongMidi=0x7f07004c;
        public static final int itemExportSongWave=0x7f07004d;
        public static final int itemExportSongWaveTxt=0x7f070056;
        public static final int itemLoadDrumkit=0x7f070048;
        public static final int itemLoadDrumkitTxt=0x7f070059;
        public static final int itemLoadPattern=0x7f070046;
        public static final int itemLoadPatternTxt=0x7f070054;
        public static final int itemLoadSample=0x7f070049;
        public static final int itemLoadSampleTxt=0x7f070050;
        public static final int itemLoadSong=0x7f070044;
        public static final int itemLoadSongTxt=0x7f070052;
        public static final int itemOk=0x7f07004f;
        public static final int itemSaveDrumkit=0x7f070047;
        public static final int itemSaveDrumkitTxt=0x7f070058;
        public static final int itemSavePattern=0x7f070045;
        public static final int itemSavePatternTxt=0x7f070053;
        public static final int itemSaveSong=0x7f070043;
        public static final int itemSaveSongTxt=0x7f070051;
        public static final int menu_copy_pat=0x7f07005e;
        public static final int menu_drumkit=0x7f070006;
        public static final int menu_export=0x7f070008;
        public static final int menu_help=0x7f070003;
        public static final int menu_load_drumkit=0x7f07000b;
        public static final int menu_params=0x7f070005;
        public static final int menu_paste_pat=0x7f07005f;
        public static final int menu_pattern_lib=0x7f07000a;
        public static final int menu_play=0x7f070028;
        public static final int menu_quit=0x7f070004;
        public static final int menu_sd_op=0x7f070009;
        public static final int menu_settings=0x7f07000d;
        public static final int menu_song_assemble=0x7f070007;
        public static final int menu_tempo=0x7f07000c;
        public static final int menu_toggle_pattern_cmd=0x7f070038;
        public static final int muteTrack=0x7f070039;
        public static final int no=0x7f07005d;
        public static final int option_08steps=0x7f070029;
        public static final int option_12steps=0x7f07002a;
        public static final int option_16steps=0x7f07002b;
        public static final int randomizeTrackPitch=0x7f07002d;
        public static final int resetTrackPitch=0x7f07002c;
        public static final int saveSong=0x7f070034;
        public static final int selectPitch=0x7f070035;
        public static final int setPatternsTo=0x7f070033;
        public static final int songSaved=0x7f070037;
        public static final int tomarket=0x7f070001;
        public static final int urlHelp=0x7f070036;
        public static final int useAnimations=0x7f07002f;
        public static final int useAnimationsOn=0x7f070032;
        public static final int yes=0x7f07005c;
    }
    public static final class xml {
        public static final int cdmpreferences=0x7f040000;
    }
}
