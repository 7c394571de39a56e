/*
 * Launch screen that checks for a network connection, then runs either a one-time setup or an
 * optional launch ad before opening NatMain. With no active network it shows a dialog whose button
 * closes the activity. On first launch a language dialog leads to initSettings, which saves the
 * preferences, requests a GCM id and shows a final dialog that opens NatMain. Otherwise initCari
 * fetches remote config. If the ad is enabled and the current time falls inside its window, imgDl
 * shows the image with a skip countdown; if not, skipToMain opens NatMain after 1.2 seconds.
 */
package cari.com.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SplashActivity extends Activity {

	/**
	 * Set only in the connected branch of onCreate; initSettings relies on it already being
	 * assigned.
	 */
	SharedPreferences prefs = null;
	/**
	 * Ensures getGcmId is requested at most once for this activity instance.
	 */
	private boolean asyncRunning = false;
	/**
	 * Saved as prefLang; 0 when the Malay radio button is checked, otherwise 1, which the search
	 * screen maps to "c".
	 */
	int firstLang = 0;
	/**
	 * notiOnOff starts true and is saved as the notification setting during first-launch setup.
	 */
	boolean noti830, noti1330, noti1830, notiOnOff = true;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The remote value in seconds multiplied by 1000; it sets the length of the skip countdown.
	 */
	long adsDuration; //is in milliseconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the app stops at the
		// dialog.
		if (netInfo == null) {
			Resources res = getResources();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
			alertDialogBuilder.setTitle("Info");
			alertDialogBuilder.setMessage(res.getString(R.string.err_conn)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashActivity.this.finish();
				} //end click
			});//end dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}// end no connection
		else {
			boolean firstlaunch = true;
			prefs = getSharedPreferences("cari.com.my", 0);
			// "first" defaults to true, so a fresh install runs the setup; initSettings later
			// stores false.
			if (!prefs.getBoolean("first", true))
				firstlaunch = false;

			Log.e("firstlauch?", " " + firstlaunch);
			if (firstlaunch) {
				showFirstLaunch();
			} else {
				initCari();
			}
		}//end else
	}

	/**
	 * Fetches the launch ad settings from remote config, then shows the ad or moves on to the main screen
	 */
	private void initCari() {
		FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		long cacheExpiration = 180;
		// Values fetched within the last 180 seconds are served from the cache instead of being
		// fetched again.
		mFirebaseRemoteConfig.fetch(cacheExpiration)
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.e("fb", "3");
						if (task.isSuccessful()) {
							// Activation makes the fetched values visible to the getters below;
							// after a failed fetch, the previously active or default values are
							// read.
							mFirebaseRemoteConfig.activateFetched();
						}//end if success fetch from firebase

						String adsImg = mFirebaseRemoteConfig.getString("launch_ads_img");
						String adsLink = mFirebaseRemoteConfig.getString("launch_ads_link");
						String adsEnable = mFirebaseRemoteConfig.getString("launch_ads_enable");
						// For example, a remote value of 5 gives 5000 ms.
						adsDuration = mFirebaseRemoteConfig.getLong("launch_ads_duration") * 1000;
						Long adsStart = mFirebaseRemoteConfig.getLong("launch_ads_starttime");
						Long adsEnd = mFirebaseRemoteConfig.getLong("launch_ads_endtime");
						// An unset end time of 0 becomes a far-future value, so the ad has no end.
						if (adsEnd == 0) {
							adsEnd = 9999999999999L;
						}

						// Converted to seconds so it can be compared with the start and end times.
						Long tsLong = System.currentTimeMillis() / 1000;

						ImageView imgAdsDl = (ImageView)findViewById(R.id.imgadsdl);

						try {
							// For example, enable "true", start 0 and an unset end shows the ad;
							// any enable text other than "true" in any case goes to the main
							// screen after 1200 ms.
							if (adsEnable.toUpperCase().equals("TRUE") && tsLong >= adsStart && tsLong <= adsEnd) {
								imageLoader = ImageLoader.getInstance();
								imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

								BitmapFactory.Options opsResize = new BitmapFactory.Options();
								opsResize.inSampleSize = 16;
								opsResize.inScaled = true;
								final DisplayImageOptions options = new DisplayImageOptions.Builder()
										.resetViewBeforeLoading(true)
										.imageScaleType(ImageScaleType.EXACTLY)
										.cacheOnDisk(true)
										.cacheInMemory(false)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();

								// imgDl does no background work; its onPostExecute shows the image
								// and starts the countdown on the main thread.
								new imgDl(adsImg, imgAdsDl, options).execute();
								imgAdsDl.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping the ad opens its link with a view intent, and
										// the splash screen stays in place.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adsLink)));
									}
								});
							} else //adsEnable is false, not in adstime schedule
							{
								skipToMain(1200);
							}
						} catch (Exception e) {
							// Any exception while setting up the ad falls back to the main screen.
							skipToMain(1200);
						}
					}
				});
	}

	/**
	 * Posts a delayed start of NatMain and then finishes the splash screen; the timeout is in
	 * milliseconds, and 0 runs it on the next loop pass.
	 */
	public void skipToMain(int timeout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(SplashActivity.this, NatMain.class);
				startActivity(i);
				finish();
			}
		}, timeout);
	}

	/**
	 * Custom dialog box for first time launch check condition
	 */
	private void showFirstLaunch() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.firstlaunch1);
		dialog.setTitle("Hello!");
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed, so pressing the button is the only way forward.
		dialog.setCancelable(false);
		final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radGpLang);
		final RadioButton radMa = (RadioButton) dialog.findViewById(R.id.radioLangM);

		Button btn = (Button) dialog.findViewById(R.id.btnfirstlaunch1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//get radio button
				firstLang = radMa.isChecked() ? 0 : 1;
				Log.e("firstlang:", " " + firstLang);
				dialog.dismiss();

				initSettings();
			}
		});
		dialog.show();
	}//end showFirstLaunch()

	/**
	 * enter preference value for first luanch
	 */
	private void initSettings() {
		Toast.makeText(this, "Initializing settings...", Toast.LENGTH_LONG).show();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("prefLang", firstLang);
		editor.putBoolean("notiOnOff", notiOnOff);
		editor.putBoolean("first", false);
		// commit writes synchronously, so "first" is already false while the final dialog is
		// showing, and a relaunch skips the setup.
		editor.commit();
		Toast.makeText(this, getResources().getString(R.string.notiDone), Toast.LENGTH_SHORT).show();

		//generate google GCM id
		Gcmid g = new Gcmid();
		if (!asyncRunning) {
			asyncRunning = true;
			g.getGcmId(this);
		}

		//initiate final alert if run is first time
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.finalalert);
		dialog.setTitle(null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Button btn = (Button) dialog.findViewById(R.id.btnfinal);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SplashActivity.this, NatMain.class);
				startActivity(i);
				Log.e("Settings", "inited! Opening Nexa");
				SplashActivity.this.finish();
			}
		});

		dialog.show();
	}

	//launch ad image loader
	class imgDl extends AsyncTask<String, Void, Bitmap> {
		String imagePath;
		ImageView imageView;
		DisplayImageOptions displayOptions;

		public imgDl(String imagePath, ImageView imageView, DisplayImageOptions displayOptions) {
			this.imagePath = imagePath;
			this.imageView = imageView;
			this.displayOptions = displayOptions;
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				imageLoader.displayImage(imagePath, imageView, displayOptions);

				//runthe skip button countdown
				final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rladsdl);
				final Button btSkip = (Button)findViewById(R.id.btSkip);
				btSkip.bringToFront();
				btSkip.setVisibility(View.VISIBLE);
				// Runs for adsDuration plus one second and ticks once a second. With 5000 ms the
				// label counts "Skip 5" down to "Skip 0", then onFinish shows "Skip" and enables
				// the button. The ad screen stays until the button is pressed.
				new CountDownTimer(adsDuration+1000, 1000) {
					long secondsLeft = adsDuration/1000;

					public void onTick(long millisUntilFinished) {
						btSkip.setText("Skip "+secondsLeft);
						--secondsLeft;
					}

					public void onFinish() {
						btSkip.setText("Skip");
						btSkip.setEnabled(true);
					}
				}.start();
				btSkip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						skipToMain(0);
					}
				});
			} catch (Exception e) {
				Log.e("e", e.toString());
			}
		}
	}//end img loader
}
