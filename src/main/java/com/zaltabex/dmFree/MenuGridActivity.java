/*
 * Main menu screen. onCreate sets up the song through Command, onResume registers the screen as
 * the Model's sound display, and onDestroy stops the Player. In the free build, onStart hides the
 * menu grid behind a buy text, a resume button and a banner ad until btnResumeClick shows the
 * grid. isResume remembers that choice for later starts of the same instance. Engine callbacks
 * that touch MenuGridView are posted to the UI thread, and menu items go to BarMenu, which is
 * built with this activity as its OrMenuActivityInt.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltabex.cdmEngine.interfaces.SoundDisplayInt;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.BarMenu;
import com.zaltabex.drum.OrMenuActivityInt;
import com.zaltabex.drum.view.MenuGridView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MenuGridActivity extends Activity implements  OrMenuActivityInt, SoundDisplayInt{
	// static member
	private static final String TAG = "MenuGridActivity";
	private static final float SHAKE_THRESHOLD = 500; 

	// contructor member
	private BarMenu barMenu = new BarMenu(this);

	// instance member
	private MenuGridView menuGridView;
	private TextView txtBuy;
	private Button btnResume;
	private AdView adView;
	private boolean isResume = false;
	private long lastUpdate;
	private float last_x, last_y, last_z;

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cdmmenu);
		// The song is set up once per instance, before onStart looks up any views.
		Command.getInstance().initSong(this, true); 

	}

	/**
	 * Runs only while isResume is false. It shows the buy text and resume button in place of the
	 * grid, and on the first start adds a banner to mainLayout and requests an ad.
	 */
	private void checkFreeVersion() {
		if (CdmDef.freeVersion){
			menuGridView.setVisibility(View.GONE);
			txtBuy.setVisibility(View.VISIBLE);
			btnResume.setVisibility(View.VISIBLE);
			// A later start keeps the banner the first start added
			if (adView != null){
				return;
			}
			// Create the adView
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			// Lookup the LinearLayout with id mainLayout
			LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
			// Add the adView to it
			layout.addView(adView);
			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());		}

	} 

	/**
	 * The parameter is the clicked view and shadows the field, so the view passed in is the one
	 * hidden. Setting isResume stops onStart from hiding the grid again.
	 */
	public void btnResumeClick(View btnResume){
		menuGridView.setVisibility(View.VISIBLE);
		txtBuy.setVisibility(View.GONE);
		btnResume.setVisibility(View.GONE);
		isResume = true;
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void onStart(){
		super.onStart();
		// The views are looked up on each start, because checkFreeVersion and btnResumeClick rely
		// on these fields being set.
		txtBuy = (TextView) findViewById(R.id.txtBuy);
		btnResume = (Button) findViewById(R.id.btnResume);
		menuGridView = (MenuGridView) findViewById(R.id.gridview);
		// A write error reported by the Model hides the grid, and onDestroy then skips stopping
		// the Player.
		if (Model.getInstance().isWriteError()){
			menuGridView.setVisibility(View.GONE);
		}
		// The tomarket string is read as HTML, and the movement method makes its links clickable.
		txtBuy.setText(Html.fromHtml(getString(R.string.tomarket)));
		txtBuy.setMovementMethod(LinkMovementMethod.getInstance());
		if (!isResume){
			checkFreeVersion();
		}
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	protected void onResume(){
		super.onResume();
		// Registered again on each resume, so engine callbacks reach this screen again after other
		// screens have been shown.
		Model.getInstance().setSoundDisplay(this);
	}

	/* Stop the player when the activity is destroyed */
	@Override
	protected void onDestroy() {
		// With a write error the Player is left alone.
		if (!Model.getInstance().isWriteError()){
			Player.getInstance().stop();
		}
		super.onDestroy();

	} 

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return barMenu.onCreateOptionsMenu(menu);
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return barMenu.onOptionsItemSelected(item);
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// manage preferences back when modified
		if (Model.getInstance().isPrefences()){
			Model.getInstance().getPreferences(getBaseContext());
			Command.getInstance().doChangeSoundSettings();
			Model.getInstance().setPrefences(false);
		}
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void launchHelpActivity(){
		// Opens the urlHelp address with ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getString(R.string.urlHelp)));
		startActivity(browserIntent);		
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void launchLoadDrumkit(){
		// The mode is set in BarManager before the picker starts, because the picker reads it from
		// there.
		BarManager.getInstance().setSdOpMode(OrPickFileActivity.LOAD_DRUMKIT);
		startActivityForResult(new Intent(this,
				OrPickFileActivity.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void launchSettingsActivity(){
		startActivityForResult(new Intent(this,
				CdmPreferences.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void launchExportActivity(){
		startActivityForResult(new Intent(this,
				ExportOperationsActivity.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void launchSdOpActivity(){
		startActivityForResult(new Intent(this,
				SdOperationsActivity.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void launchTempoActivity(){
		startActivityForResult(new Intent(this,
				TempoChangeActivity.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void setPattern(final Pattern pattern) {
		runOnUiThread(new Runnable(){
			public void run() {
				menuGridView.setPattern(pattern);
			}});
	}

	// ---------------------------------------------------------------------------------------------- 

	public void setSongFrame(final String s){
		// Same as displayMessage, but reaches the view through getMenuGridView.
		runOnUiThread(new Runnable(){
			public void run() {
				getMenuGridView().displayMessage(s);
			}});
	}

	// ---------------------------------------------------------------------------------------------- 

	public MenuGridView getMenuGridView() {
		return menuGridView;
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void displayMessage(final String s) {
		runOnUiThread(new Runnable(){
			public void run() {
				menuGridView.displayMessage(s);
			}});
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void setTick(int tick) {

	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void setNewDrumkit() {

	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void setNewSong() {

	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void startPlaying() {
		runOnUiThread(new Runnable(){
			public void run() {
				// Only the transport bar's rect is invalidated, so only that area is redrawn.
				menuGridView.getTransportBarView().setStartButton(true);
				menuGridView.invalidate(menuGridView.getTransportBarView().getRect());
			}});

	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void stopPlaying() {
		runOnUiThread(new Runnable(){
			public void run() {
				menuGridView.getTransportBarView().setStartButton(false);
				menuGridView.invalidate(menuGridView.getTransportBarView().getRect());
			}});
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void resize() {

	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void doFlash(Rect rect) {
		// Passed to the view directly on the caller's thread, not posted.
		menuGridView.doFlash(rect);
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void playingNote(Track track, TickNote note) {

	}

	// ---------------------------------------------------------------------------------------------- 

	public AdView getAdView() {
		return adView;
	}

	// ---------------------------------------------------------------------------------------------- 

}
