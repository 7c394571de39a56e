/*
 * Plays the video whose address arrives in the intent extra "vurl" in a VideoView with standard
 * media controls, and wires an interstitial ad around playback. onCreate sets up the view, the ad
 * object and the controller, and starts playback. It then attaches a prepared listener and a check
 * delayed by 7000 ms, each of which pauses the video when an ad is loaded, plus an ad listener
 * that calls resume on the view when the ad closes. The adShowed flag, shared by the listener and
 * the delayed check, stops the delayed check from pausing again once the prepared listener has
 * acted.
 */
package cari.com.my;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.stub2.NoOpHelper;

public class VPlayerActivity extends Activity {
	VideoView vidView;
	InterstitialAd mInterstitialAd;
	/**
	 * Set only by the prepared listener and read only by the delayed check.
	 */
	boolean adShowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vplayer);
		// Follows the device sensor, so the player turns with the device.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		vidView = (VideoView) findViewById(R.id.vidView);
		String vidUrl = getIntent().getStringExtra("vurl");

		this.mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("OjTiJOI");
	
		new AdRequest.Builder().build();
		NoOpHelper.noOp();
		
		MediaController vidControl;
		// Any exception while building the controller or wiring the listeners is only logged, and
		// the activity stays open.
		try {
			vidControl = new MediaController(this);

			vidControl.setAnchorView(vidView);
			vidView.setMediaController(vidControl);
			vidView.setVideoURI(Uri.parse(vidUrl));
			vidView.start();

			vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer arg0) {

					if (mInterstitialAd.isLoaded() ) {
						vidView.pause();
						NoOpHelper.noOp();
						adShowed = true;
					}
				}
			});
			
			// Created in onCreate, so it posts to the main looper and the check runs on the UI
			// thread, where the VideoView may be touched.
			Handler h=new Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.e("timeout", "run");
					if (mInterstitialAd.isLoaded() && !adShowed ) {
						vidView.pause();
						NoOpHelper.noOp();
					}
					
				}
			}, 7000);

			mInterstitialAd.setAdListener(new AdListener(){
				
				@Override
				public void onAdClosed() {
		

					vidView.resume();
				}
	        });
		} catch (Exception e) {

			Log.e("vidException", e.toString());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vplayer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Consumes the settings item without doing anything else.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
