/*
 * Shows the preference screen from the cdmpreferences XML and raises the Model's preferences flag,
 * so the launching activity reloads its settings when it returns.
 */
package com.zaltabex.dmFree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zaltabex.cdmEngine.model.Model;

public class CdmPreferences extends PreferenceActivity {
    private static final String TAG = "CdmPreferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          addPreferencesFromResource(R.xml.cdmpreferences);
          Model.getInstance().setPrefences(true);
         } 
}
