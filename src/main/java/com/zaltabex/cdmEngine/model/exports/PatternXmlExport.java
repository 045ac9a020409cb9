/*
 * Writes the current pattern, taken as XML text from the Command singleton, to the file passed to
 * toSd, then reports progress 1 of 1 and success to the listener, or failure on an I/O error.
 */
package com.zaltabex.cdmEngine.model.exports;

import com.zaltabex.cdmEngine.interfaces.OrFillBarInt;
import com.zaltabex.cdmEngine.model.Command;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PatternXmlExport extends FileExport {

    private OrFillBarInt orFillBarInt;
    /**
     * The file argument is ignored; toSd takes the destination.
     */
    public PatternXmlExport(File file) {
        
    }
    /**
     * setOrFillBarInt must be called first, since the listener is used here without a null check.
     */
    public void toSd(File file) {
       try {
            FileOutputStream fos = new FileOutputStream(file);
            // OutputStreamWriter without a charset uses the platform default encoding.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));
            out.write(Command.getInstance().getCurrentPattern().toXml());
            out.flush();
            out.close();
            fos.close();
            orFillBarInt.updateFillBar(1, 1);
            orFillBarInt.endWritting(true, file.getName());
        } catch (IOException e) {
            e.printStackTrace();
            orFillBarInt.endWritting(false, file.getName());
        }
        
    }
    public void setOrFillBarInt(OrFillBarInt orFillBarInt) {
        this.orFillBarInt = orFillBarInt;
        
    }

}
