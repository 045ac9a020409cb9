/*
 * Callbacks BarMenu needs from its host: looking up a label by resource id and one launch method
 * per menu action.
 */
package com.zaltabex.drum;

import android.content.Context;

public interface OrMenuActivityInt {
	public CharSequence getString(int id);
	public void launchHelpActivity();
	public void launchLoadDrumkit();
	public void launchSettingsActivity();
	public void launchTempoActivity();
	public void launchExportActivity();
	public void launchSdOpActivity();
	public Context getApplicationContext();

}
