/*
 * Shows the menu screen with three game buttons. A click stores the choice as "1", "2" or "3" and
 * opens MainActivity with that choice as the "myChoice" extra. onCreate sets up the analytics
 * trackers before anything else, because onStart sends a screen view through them. When a network
 * is active it also shows the popup banner and the splash banner. onStart and onStop pair
 * EasyTracker's activityStart and activityStop calls. The back key asks for confirmation before
 * the screen closes.
 */
package th.nw.emojiworden;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chud.datahandler.BaseActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.InterstitialAd;
import com.torsavia.splashbanner2.SplashBanner;
import com.dorvitor.bannerpopup.BannerPopup;

import java.util.EmptyStackException;

public class MenuActivity extends BaseActivity implements View.OnClickListener {

	public Button Game1;
	public Button Game2;
	public Button Game3;
	public String myChoice;

	public String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private LinearLayout AdView_menu;
	private InterstitialAd interstitial;

	private ProgressDialog progressDialog = null;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private Intent ANALYTICS_INTENT;
	private Uri ANALYTICS_URI;
	private final String APP_ID = "33";
	private final String GOOGLE_ANALYTICS_ID = "UA-XXXXXXXX-X";

	private Tracker mGaTrackerNarwhal;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		// mGaTracker and mGaTrackerNarwhal are only assigned in setAnalytics, and onStart uses
		// them right after onCreate, so this call has to stay first.
		setAnalytics();
		
		// Any banner failure is swallowed here so the menu still loads. This includes the
		// EmptyStackException thrown by setSplashBanner.
		try {
			if (isNetworkConnect()) {
				BannerPopup banner = new BannerPopup(this, "53");
				banner.StartBanner();
				setSplashBanner(false);
			}

		} catch (Exception ex) {

		}

		Game1 = (Button) findViewById(R.id.game_1);
		Game2 = (Button) findViewById(R.id.game_2);
		Game3 = (Button) findViewById(R.id.game_3);

		Game1.setOnClickListener(this);
		Game2.setOnClickListener(this);
		Game3.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // Both trackers come from the same GOOGLE_ANALYTICS_ID, so the class's simple name is sent
	    // once through each of them.
	    mGaTracker.sendView(this.getClass().getSimpleName());
	    mGaTrackerNarwhal.sendView(this.getClass().getSimpleName());
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.game_1:
			myChoice = "1";
			nextPage();

			break;

		case R.id.game_2:
			myChoice = "2";
			nextPage();

			break;

		case R.id.game_3:
			myChoice = "3";
			nextPage();

			break;

		}

	}

	/**
	 * finish() after startActivity takes the menu off the back stack, so backing out of
	 * MainActivity does not return here.
	 */
	public void nextPage() {

		Intent goIntent = new Intent(MenuActivity.this, MainActivity.class);
		goIntent.putExtra("myChoice", myChoice);

		startActivity(goIntent);
		 finish();
	}

	/**
	 * Only false shows the splash banner; true does nothing. A failure comes out as an unchecked
	 * EmptyStackException, which onCreate's catch absorbs.
	 */
	public void setSplashBanner(boolean start) {

		if (!start) {
			try {

				SplashBanner splash_img = SplashBanner.getInstance(APP_ID,
						"1", false);
				splash_img.start(this);
			} catch (Exception ex) {

				throw new EmptyStackException();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the default handling does not close the screen;
		// the dialog decides instead. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			showExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showExit() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		// "Yes" sits on the negative button and finishes the activity. "No" sits on the positive
		// button and only dismisses the dialog.
		build.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setTitle(R.string.app_name).setMessage("Do you want to exit?")
				.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface back, int id) {

						finish();
					}
				})
				.setPositiveButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface back, int id) {

						back.dismiss();

					}
				});

		AlertDialog alert = build.create();
		alert.show();

	}

	/**
	 * Any active NetworkInfo counts as connected; whether it is actually connected is not checked
	 * here.
	 */
	private boolean isNetworkConnect() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
			return true;
		} else {
			return false;
		}

	}
	
	
	public void setAnalytics()
	{
		EasyTracker.getInstance().setContext(this);
		if (ANALYTICS_INTENT != null) {
			EasyTracker.getTracker().setCampaign(ANALYTICS_URI.getPath());
		}

		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(GOOGLE_ANALYTICS_ID);
		mGaTrackerNarwhal = mGaInstance.getTracker(GOOGLE_ANALYTICS_ID);
	}

	
	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}

}
