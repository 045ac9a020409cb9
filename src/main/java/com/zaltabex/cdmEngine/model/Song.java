/*
 * Holds a song's settings, patterns and sequences and moves them between memory and an XML file.
 * read clears both lists and parses the file with a DOM parser into song attributes, Pattern
 * objects and Sequence objects, then pads the pattern list up to 32. save builds the whole
 * document in memory with an XmlSerializer through toXml before it opens the file, so a
 * serialization failure leaves the file untouched. Both paths share the Command singleton's
 * current pattern: toXml stores its index and parseSong restores it. An optional OrFillBarInt
 * receives progress while patterns are written.
 */
package com.zaltabex.cdmEngine.model;

import android.util.Log;
import android.util.Xml;

import com.zaltabex.cdmEngine.interfaces.OrFillBarInt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class Song extends ReadXml  {
    private static final String SEQUENCED_TAG = "sequenced";
    private static final String TEMPO_TAG = "tempo";
    private static final String NBCHANNELS_TAG = "nbchannels";
    private static final String MAINGAIN_TAG = "maingain";
    private static final String MAINVOLUME_TAG = "mainvolume";
    private static final String USECOMPRESSOR_TAG = "usecompressor";
    private static final String CURRENTPATTERNID_TAG = "currentpatternid";
	private List<Pattern> patterns=new ArrayList<Pattern>();
	private List<Sequence> sequences=new ArrayList<Sequence>();
    private int tempo=140;
    private int nbChanels=1;
    private String displayName="defaultName" ;
    private boolean sequenced;
    private String TAG="Song";
    /**
     * Set by read to the file's absolute path and shown in parse log messages.
     */
    private String fileName= "nofilename";
    
	static Random random = new Random();
	
    /**
     * These three are filled from the file, with defaults of 0.4, 1.0 and true when an attribute
     * is absent.
     */
    private float mainGain;
    private float mainVolume;
    private boolean useCompressor;
    /**
     * May be null, in which case toXml reports no progress.
     */
    private OrFillBarInt orFillBar;

	/**
	 * Returns the whole song as an XML string declared as UTF-8, or null if any step throws. Song
	 * fields become attributes of the root song element. Each Pattern and then each Sequence
	 * writes its own child elements into the same serializer, with all patterns before any
	 * sequence.
	 */
	private String toXml() {
		 XmlSerializer serializer = Xml.newSerializer();
         StringWriter writer= new StringWriter();
        int i = 0;
		try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "song");

            serializer.attribute("", "name", ""+getDisplayName());
            serializer.attribute("", "tempo", ""+getTempo());
            serializer.attribute("", "maingain", ""+getMainGain());
            serializer.attribute("", "sequenced", ""+isSequenced());
            serializer.attribute("", "nbchannels", ""+getNbChanels());
            serializer.attribute("", "mainvolume", ""+getMainVolume());
            serializer.attribute("", "usecompressor", ""+isUseCompressor());
            // indexOf gives -1 when the current pattern is not in this song's list; parseSong
            // ignores such an out-of-range id when reading.
            serializer.attribute("", "currentpatternid", ""+patterns.indexOf(Command.getInstance().getCurrentPattern()));
            Log.v(TAG, "writesong g="+mainGain+" v="+mainVolume +"comp="+useCompressor);

			for (Pattern pattern : patterns) {
				 pattern.toXml(serializer);
				 if(orFillBar!=null){
					 // Reports progress after each pattern: with 4 patterns the calls are (0,4),
					 // (1,4), (2,4) and (3,4).
					 orFillBar.updateFillBar(i, patterns.size());
				 }
				 i++;
			}
			
			for (Sequence sequence : sequences) {
				 sequence.toXml(serializer);
			}
           
            serializer.endTag("", "song");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
        	 e.printStackTrace();
             return null;
        }
	}	
	
	/**
	 * Replaces this song's content with the file's and returns the pattern count. It returns 0
	 * when the file could not be opened or parsed or its root has no children, and no padding
	 * happens then. Lists are cleared first, so after a failure the song is empty or only partly
	 * filled.
	 */
	public int read(File file) {
		int val=0;
		fileName= file.getAbsolutePath();
		patterns.clear();
		sequences.clear();
		try {
          FileInputStream fis = new FileInputStream(file);
          val=parseSong(file,fis);
          fis.close();
          if (val>0) {
        	  if(val< 32 ){
     				// si moins de 32 patterns, fill the gaps
        		  while(getPatterns().size()<32){
        			  // Padding example: a file with 5 patterns gets defaults named default_5 to
        			  // default_31, with ids equal to their positions, and read returns 32. Files
        			  // with 32 or more patterns are kept as they are.
        			  Pattern pattern = new Pattern(16,8,"default_"+getPatterns().size());
        			  pattern.setId(getPatterns().size());
        			  getPatterns().add(pattern);
        		  }
        	  }
        	  val=patterns.size();
          }
          
        } catch (IOException e) {
            e.printStackTrace();
        }
		return val;
	}

	  /**
	   * Reads root settings through ReadXml helpers, each with a default when absent. It then
	   * collects PATTERN and SEQUENCE_ID elements at any depth, in document order. Returns the
	   * number of patterns added, or 0 on any exception.
	   */
	  private int parseSong(File file, InputStream songStream){
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    // refuse DTDs where the parser supports it, so no external entities get resolved
		    try {
		    	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    } catch (ParserConfigurationException e) {
		    	// feature not supported by this parser
		    }

		    DocumentBuilder builder;
		    int val=0;
			try {
			      builder = factory.newDocumentBuilder();
			      Document dom =  builder.parse(songStream);
			      Element root = dom.getDocumentElement();

			      if (root.hasChildNodes()){
			    	  tempo=getInteger(root,TEMPO_TAG, 120);
			    	  sequenced=getBoolean(root,SEQUENCED_TAG, false);
			    	  nbChanels=getInteger(root,NBCHANNELS_TAG, 1);
			    	  
			    	  mainGain=getFloat(root,MAINGAIN_TAG, 0.4f);
			    	  mainVolume=getFloat(root,MAINVOLUME_TAG, 1.0f);
			    	  useCompressor=getBoolean(root,USECOMPRESSOR_TAG, true);
			    	  int currentId=getInteger(root,CURRENTPATTERNID_TAG, 0);
			    	  
			          Log.v(TAG, "readsong:"+fileName+" g="+mainGain+" v="+mainVolume +"comp="+useCompressor);

			    	  // parse patterns
			    	  NodeList patNodes = root.getElementsByTagName("PATTERN");
			    	  for (int i = 0 ; i < patNodes.getLength(); i++) {
			    	    Element element = (Element) patNodes.item(i);
			    	    Pattern pattern=new Pattern(element);
		    	        getPatterns().add(pattern);
		    	        // Ids follow document order from 0 upward, so each matches the pattern's
		    	        // position in the list.
		    	        pattern.setId(i);
		    	   }
			    	  
			    	  // parse sequences
			    	  NodeList sequenceNodes = root.getElementsByTagName("SEQUENCE_ID");
			    	  for (int i = 0 ; i < sequenceNodes.getLength(); i++) {
			    	    Element element = (Element) sequenceNodes.item(i);
			    	    Sequence sequence=new Sequence(element);
		    	        getSequences().add(sequence);
		    	   }
			    	  
			    	  // Only a valid index moves the global current pattern; otherwise the pattern
			    	  // selected before reading stays current.
			    	  if(currentId>=0 && currentId< patterns.size()){
			    		  Command.getInstance().setCurrentPattern(getPatterns().get(currentId));
			    	  }

			    	  val=getPatterns().size();
			    	  
			      }else{
			    	  Log.v(TAG, "*** error parseSong size=0 :"+file.getAbsolutePath());
			      }
			} catch (Exception e) {
		    	  Log.v(TAG, "*** error parseSong :"+file.getAbsolutePath());
				e.printStackTrace();
			}
			
			return val;
		  }

	public List<Pattern> getPatterns() {
		return patterns;
	}

	public List<Sequence> getSequences() {
		return sequences;
	}

	public int getTempo() {
		return tempo;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	public void setSequenced(boolean sequenced) {
		this.sequenced = sequenced;
	}
	
	

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isSequenced() {
		return sequenced;
	}

	/**
	 * Returns 1 when the text was written and -1 when serialization or writing failed.
	 */
	public int save(File file) {
		int val=1;
		String xml = toXml();
		if (xml == null) {
			// serialization failed: the file is left as it was
			return -1;
		}
		try {
			// FileOutputStream truncates an existing file as soon as it is opened.
			FileOutputStream osw = new FileOutputStream(file);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(osw));
			out.write(xml);
			out.flush();
			out.close();
			osw.close();

		} catch (IOException e) {
			e.printStackTrace();
			val= -1;
		}
		
		return val;
	}

	public int getNbChanels() {
		return nbChanels;
	}

	public void setNbChanels(int nbChanels) {
		this.nbChanels = nbChanels;
	}

	public void setMainVolume(float val) {
		this.mainVolume=val;
		
	}
	
	public float getMainVolume() {
		return mainVolume;
	}

	public void setMainGain(float val) {
        this.mainGain=val;
	}

	public float getMainGain() {
		return mainGain;
	}

	public void setUseCompressor(boolean b) {
		useCompressor=b;
	}

	public boolean isUseCompressor(){
		return useCompressor;
	}

	public void setOrFillBar(OrFillBarInt orFillBar) {
		this.orFillBar=orFillBar;
	}
}
