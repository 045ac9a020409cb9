/*
 * Dialog for renaming the current pattern. OK gives the typed name to the current pattern,
 * reports it and closes the dialog; Cancel only closes it.
 */
package com.zaltabex.dmFree;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Pattern;

/**
 * Wires the renamepattern layout to the pattern that Command holds as current when the dialog is
 * built; OK renames that captured pattern even if another becomes current later.
 */
public class RenamePatternDialog extends Dialog {

	private EditText editPatternName;
	private Button btnOk;
	private Button btnCancel;

	public RenamePatternDialog(Context context) {
		super(context);
		setContentView(R.layout.renamepattern);
		final Pattern pattern = Command.getInstance().getCurrentPattern();
		// With no current pattern, no listener, title or text is set, so the dialog shows only the
		// bare layout.
		if (pattern != null) {
			btnOk = (Button) findViewById(R.id.btnOk);
			btnCancel = (Button) findViewById(R.id.btnCancel);
			editPatternName = (EditText) findViewById(R.id.editTextPatternName);

			btnCancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismiss();
				}
			});

			btnOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The name is set before both notifications so the message and the listeners
					// see the new name.
					pattern.setDisplayName(editPatternName.getText().toString());
					Command.getInstance().notifyMessage("pattern : " + pattern.getDisplayName());
					Command.getInstance().notifyPatternChanged(pattern);
					dismiss();
				}
			});

			setTitle("Rename pattern : " + pattern.getDisplayName());
			editPatternName.setText(pattern.getDisplayName());
		}
	}
}
