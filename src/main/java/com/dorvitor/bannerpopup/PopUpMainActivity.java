/*
 * Sets the layout, then starts the banner flow with app id "50" when the activity is created.
 */
package com.dorvitor.bannerpopup;

import android.app.Activity;
import android.os.Bundle;

public class PopUpMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_up_main);
		BannerPopup bp = new BannerPopup (this, "50");
		bp.StartBanner();
	}

}
