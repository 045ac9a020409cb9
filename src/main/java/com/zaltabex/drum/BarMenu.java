/*
 * Builds the options menu for a host implementing OrMenuActivityInt and routes each selected item
 * to the matching launch method on that host. Item ids are offsets from Menu.FIRST.
 * onCreateOptionsMenu adds five items, in the order tempo, settings, export, SD operations, help,
 * with labels read from string resources.
 */
package com.zaltabex.drum;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltabex.dmFree.R;

public class BarMenu {
	private static final String TAG = "BarMenu";

	private static final int MENU_HELP = Menu.FIRST;
	private static final int MENU_TEMPO = Menu.FIRST + 1;
	private static final int MENU_LOAD_KIT = Menu.FIRST + 4;
	private static final int MENU_SETTINGS = Menu.FIRST + 5;
	private static final int MENU_EXPORT = Menu.FIRST + 6;
	private static final int MENU_SDOP = Menu.FIRST + 7;

	OrMenuActivityInt menuActivity;

	public BarMenu(OrMenuActivityInt activity) {
		Log.v(TAG, "new BarMenu");

		this.menuActivity = activity;
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// Items are added in this order with no explicit ordering value, so this call sequence
		// sets their display order.
		menu.add(Menu.NONE, MENU_TEMPO, Menu.NONE,
				menuActivity.getString(R.string.menu_tempo));

		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE,
				menuActivity.getString(R.string.menu_settings));

		menu.add(Menu.NONE, MENU_EXPORT, Menu.NONE,
				menuActivity.getString(R.string.menu_export));

		menu.add(Menu.NONE, MENU_SDOP, Menu.NONE,
				menuActivity.getString(R.string.menu_sd_op));
	

		menu.add(Menu.NONE, MENU_HELP, Menu.NONE,
				menuActivity.getString(R.string.menu_help));
		return true;

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		// The switch matches on the ids defined above; any other id makes the method return false,
		// so the caller can pass the event on.
		switch (item.getItemId()) {
		case MENU_HELP:
			menuActivity.launchHelpActivity();
			break;

		case MENU_TEMPO:
			menuActivity.launchTempoActivity();
			break;


		case MENU_LOAD_KIT:
			menuActivity.launchLoadDrumkit();
			break;

		case MENU_SETTINGS:
			menuActivity.launchSettingsActivity();
			break;

		case MENU_SDOP:
			menuActivity.launchSdOpActivity();
			break;

		case MENU_EXPORT:
			menuActivity.launchExportActivity();
			break;

		default:
			res = false;
		}

		return res;
	}

}
