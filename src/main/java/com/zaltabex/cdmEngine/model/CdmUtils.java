/*
 * File helpers for the app's storage. getRootDir picks the root, either external storage or the
 * app's files directory. createDirectorys builds the zaltabex folder tree under that root, and it
 * should run before the library methods, which write into those folders. createSamplesLibrary
 * unpacks the bundled samples zip and createDrumkitLibrary copies the bundled drumkit zips. A
 * failed drumkit copy sets Model's writeError flag instead of throwing, while a failed sample
 * unzip is only printed.
 */
package com.zaltabex.cdmEngine.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.zaltabex.cdmEngine.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CdmUtils {
	
	public static final String DIR_ZALTABEX_DRUMKITS = "/zaltabex/drumkits";
	public static final String DIR_ZALTABEX_SONGS = "/zaltabex/songs";

	private static final String TAG = "CdmUtils" ;
	
	
	private static CdmUtils instance ;
	
	public static CdmUtils getInstance(){
		
		if (instance == null ){
			
			instance = new CdmUtils();
		}
		
		return instance;
		
	}
	
	
	
	private CdmUtils(){
		
		
	}
	
	/**
	 * Shows an alert titled "Alert " with the app icon and one OK button that simply dismisses it.
	 * A null activity shows nothing.
	 */
	public static void displayAlert( Activity act , String message ){
    	
    	if ( act != null ){
    	
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
	    	
	    	if ( alertDialog != null ){
	    	
		    	alertDialog.setTitle("Alert ");
		    	alertDialog.setMessage(message);
		    	alertDialog.setIcon(R.drawable.icon);
			   
		    	// add a button
		    	alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
						   // all ok we continue 
						  
				   		}
		    	});
	    	
			   // show alert
				   alertDialog.show();
	    	} 
    	}
    }
	
	
	
	
	
	/**
	 * The order matters because mkdir creates only the last path element. /zaltabex must exist
	 * before /zaltabex/export, and export before wav and midi. mkdir's result is ignored, so calling
	 * again when the folders exist does nothing harmful.
	 */
	public void createDirectorys( Context context , boolean externalStore_sdcard ){
		
		
		new File( this.getRootDir(context, externalStore_sdcard)+"/zaltabex").mkdir();
		
		new File( this.getRootDir(context, externalStore_sdcard)+"/zaltabex/export").mkdir();
		
		new File( this.getRootDir(context, externalStore_sdcard)+"/zaltabex/export/wav").mkdir();
		
		new File( this.getRootDir(context, externalStore_sdcard)+"/zaltabex/export/midi").mkdir();
		
		new File( this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_SONGS).mkdir();
		
		new File( this.getRootDir(context, externalStore_sdcard)+"/zaltabex/patterns").mkdir();
		
		new File( this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS).mkdir();
		
		new File( this.getRootDir(context, externalStore_sdcard)+"/zaltabex/samples").mkdir();
		
	}
	
	
	
	/**
	 * Each non-directory entry is written to root/zaltabex/<entry name>, so the folders named in the
	 * zip paths must already exist. Files already present are skipped, never overwritten. The
	 * method always returns 1.
	 */
	public int createSamplesLibrary( Context context , boolean externalStore_sdcard ){
		

		InputStream isIn = context.getResources().openRawResource(R.raw.samples);
	    ZipInputStream zin = new ZipInputStream( isIn );
	    ZipEntry entry;
	    byte[] buffer = new byte[  1024 * 250 ];
	    
	    
	    // Any exception stops extraction, so every remaining entry is skipped and any earlier
	    // entries stay written.
	    try {
		   
	    	// copy the zip to dir
	    	
		    BufferedInputStream bis = new BufferedInputStream(zin);
		    
		    
	    	while((entry = zin.getNextEntry())!=null){

	    		if ( ! entry.isDirectory() ){
	    			
		    		Log.v(TAG,"destFile="+this.getRootDir(context, externalStore_sdcard)+"/zaltabex/"+entry.getName());
		    		File destFile = new File( this.getRootDir(context, externalStore_sdcard)+"/zaltabex/"+entry.getName());
		    		
		    		// only create file not found
		    		if (!destFile.exists()){
		    		
			    		destFile.createNewFile();
			    		
			    		Log.v(TAG,"create new file destFile="+this.getRootDir(context, externalStore_sdcard)+"/zaltabex/"+entry.getName());
			
				    	FileInputStream fis = new FileInputStream(destFile);    					
				     	FileOutputStream fos = new FileOutputStream(destFile);
				     	
				     	int count;
				     	BufferedOutputStream bos = new BufferedOutputStream(fos);
				     	// ZipInputStream reports end of data at the end of the current entry, so
				     	// this loop copies exactly one entry before getNextEntry moves on.
				     	while((count = bis.read(buffer)) > 0 ){
				     	  bos.write(buffer, 0 , count );
				     	}
					    
				     	bos.flush();
				     	bos.close();
				     	fos.close();
				     	fis.close();
	    		
	    			}else{
	    				Log.v(TAG,"not create new file destFile="+this.getRootDir(context, externalStore_sdcard)+"/zaltabex/"+entry.getName());
	    				
	    			}
	    		
	    		}
		    	
	    	}
	    	
	    	bis.close();
	    			 
	    	
	    	
		}catch(Exception ex){
			 ex.printStackTrace();
		}
	    	return 1;
	    	
	    	
	}
	
	

	/**
	 * Each call overwrites the twelve kit files because they are copied with forceCreate true.
	 */
	public void createDrumkitLibrary( Context context , boolean externalStore_sdcard )
	{		
			
		createDrumkit( 
			context ,
			context.getResources().openRawResource(R.raw.accoustic),
			this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"accoustic.drumkit.zip",
			true);
		
		createDrumkit( 
				context ,
				context.getResources().openRawResource(R.raw.techno),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"techno.drumkit.zip",
				true);
		
		createDrumkit( 
				context ,
				context.getResources().openRawResource(R.raw.electro),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"electro.drumkit.zip",
				true);
		
		createDrumkit( 
				context ,
				context.getResources().openRawResource(R.raw.jungle),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"jungle.drumkit.zip",
				true);
		
		createDrumkit( 
				context ,
				context.getResources().openRawResource(R.raw.acid),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"acid.drumkit.zip",
				true);
		
		createDrumkit( 
				context ,
				context.getResources().openRawResource(R.raw.human),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"human.drumkit.zip",
				true);
		
		createDrumkit(context, context.getResources().openRawResource(R.raw.percus),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"percus.drumkit.zip", true);
		createDrumkit(context, context.getResources().openRawResource(R.raw.vintage),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"vintage.drumkit.zip", true);
		createDrumkit(context, context.getResources().openRawResource(R.raw.cdm8),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"cdm8.drumkit.zip", true);
		createDrumkit(context, context.getResources().openRawResource(R.raw.cdm9),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"cdm9.drumkit.zip", true);
		createDrumkit(context, context.getResources().openRawResource(R.raw.classic),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"classic.drumkit.zip", true);
		createDrumkit(context, context.getResources().openRawResource(R.raw.eightbits),
				this.getRootDir(context, externalStore_sdcard)+DIR_ZALTABEX_DRUMKITS+"/"+"eightbits.drumkit.zip", true);

		// default last kit is techno, only written if missing
		createDrumkit( context ,
						context.getResources().openRawResource(R.raw.techno),
						this.getRootDir(context, externalStore_sdcard)+"/zaltabex/lastKit.kit.zip",
						false);
		
		
				
	}
	
	
	/**
	 * Copies the source stream to fileName in chunks of 200000 bytes. If the file exists and
	 * forceCreate is false, nothing is written. Any exception sets Model's writeError flag.
	 */
	private void createDrumkit( Context context , InputStream fisSrc , String fileName , boolean forceCreate ){
				
			byte[] buffer = new byte[ 200000 ];
			int count;
				
			// only with overwrite mode
		    File destFile = new File( fileName );

		    try {
		    	
			    if ( destFile.exists() && (! forceCreate)  ){
			    	
			    	Log.v(TAG,"Not create new file "+fileName+" already exists");
			    	fisSrc.close();
					    	
			    }else{
			    	
			    	destFile.createNewFile();	    	
			
				    FileOutputStream fosDest = new FileOutputStream(destFile);
		     	
				    while((count = fisSrc.read(buffer)) > 0 ){
				    	
				      	fosDest.write(buffer, 0 , count );
				     	
					}
				    
					fosDest.flush();
				    fosDest.close();
			     	fisSrc.close();
			    	  
					Log.v(TAG," create drumkit on SD :"+fileName);
					     	
			    }
				    				  				    	
				    	
			}catch(Exception ex){
	    		Log.v(TAG,"*** Fatal cant create "+fileName);
	    		Model.getInstance().setWriteError(true);
	    		ex.printStackTrace();
	    	}
		
		
	}
	
	
	
	/**
	 * "my song #2.zip" becomes "my_song__2": spaces and '#' turn into '_', then everything from
	 * the first dot is dropped. A dot at index 0 is kept, so ".hidden" is returned unchanged.
	 */
	public String fixName( String fileName ){
		
		String ret = fileName.replace(" ", "_").replace("#","_");
		int cur = ret.indexOf('.');
		//test if extension
		if (cur>0){
			ret = ret.substring(0, cur);
		}
		return ret;
		
	}
	
	/**
	 * true gives the external storage root and false gives the app's private files directory.
	 * Every path in this class is built from this result.
	 */
	public String getRootDir( Context context , boolean externalStore_sdcard ){
		
		if ( externalStore_sdcard ){
			return Environment.getExternalStorageDirectory().getAbsolutePath();	
		}
		
		return context.getFilesDir().getAbsolutePath();
	
	}
	
	
}
