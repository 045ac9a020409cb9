/*
 * Dialog for typing a tempo. A text watcher keeps a clamped integer in tempo as the text changes.
 * OK passes that value to the Player, reports the song's tempo, refills the live notes and closes
 * the dialog. The field and buttons are wired only when Command has a current pattern.
 */
package com.zaltabex.dmFree;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltabex.cdmEngine.model.CdmUtils;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;

public class EnterTempoDialog extends Dialog {
	
	private EditText editTempo;
	private Button btnOk;
	private View btnCancel;

	private int tempo;
	private String newTempo = "120";
	
	public EnterTempoDialog(Context context) {
		super(context);
		setContentView(R.layout.enter_tempo);
		// Without a current pattern the dialog shows the layout with no listeners attached.
		if (Command.getInstance().getCurrentPattern()!= null){
			btnOk = (Button) findViewById(R.id.btnOk);
			btnCancel = (Button) findViewById(R.id.btnCancel);
			editTempo = (EditText) findViewById(R.id.enterTempo);
	
			editTempo.addTextChangedListener(new TextWatcher() {  
	
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	 	
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		        	// Each change parses the whole text again. Typing 180 gives 50 after "1" and
		        	// after "18", then 180 at the end. "300" gives 250, and text that fails to
		        	// parse gives 120.
		        	try 
		            {
		        		// parse the current text, clamped to 50..250
		        		tempo = (new Integer(CdmUtils.getInstance().fixName(s.toString()))).intValue();
		        		if (tempo < 50){
		        			tempo = 50;
		        		}
		        		if (tempo > 250){
		        			tempo = 250;
		        		}
		            }
		            catch (Exception ee) {
		            	tempo = 120;
		            }
		        }  
	
		        public void afterTextChanged(Editable s) {  
		            newTempo = CdmUtils.getInstance().fixName(s.toString());
		        }  
			}); 
		
			
			btnCancel.setOnClickListener (new View.OnClickListener() {
	
				public void onClick(View v) {
					dismiss();
					}
				});
			
			btnOk.setOnClickListener (new View.OnClickListener() {
	
				public void onClick(View v) {
					// tempo holds the last clamped value, not the raw text.
					Player.getInstance().setTempo(tempo);
					Command.getInstance().notifyMessage("tempo : " + Model.getInstance().getSong().getTempo());
					// The live notes are refilled only after the new tempo is set.
					LiveNotesManager.getInstance().fill();
					dismiss();
					}
				});
	
			setTitle("Enter tempo with keyboard : "+ (Model.getInstance().getSong() != null ? Model.getInstance().getSong().getTempo() : newTempo));
			if (Model.getInstance().getSong() != null){
				// The watcher is attached before this call, so setting the text already fills
				// tempo with the song's tempo; pressing OK without typing keeps that tempo.
				editTempo.setText("" + Model.getInstance().getSong().getTempo());
			}else{
				editTempo.setText("120");
			}
		}

	}
}
