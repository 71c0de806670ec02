package com.brirovia.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;

/**
 * The example app's screen: a banner slot from the layout, a popup and an icon slot added in code.
 */
public class ExampleActivity extends Activity {
	private AdLayout popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ViewGroup slots = (ViewGroup) findViewById(R.id.slots);
		popup = new AdLayout(this, AdType.POPUP, "example_popup", true);
		slots.addView(popup);
		slots.addView(new AdLayout(this, AdType.ICON, "example_icon", true));
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs only when the popup's onBackClick() returns false, so a
		// true result keeps the activity open.
		if (!popup.onBackClick()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Called on every destroy of this screen, before the activity's own teardown.
		AdLayout.exit();
		super.onDestroy();
	}
}
