/*
 * Exercises POPUP and FULLSCREEN slots. It covers the house interstitial with its picture and
 * close button, and a popup held back while the app's process is in the background. It also covers
 * falling back to a default network when no session can be made or the listed network has no
 * fullscreen ad, and the back key closing a Chartboost interstitial.
 */
package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PopupSlotTest extends SlotTestBase {

	@Test
	public void popupShowsTheHouseInterstitialWhoseCloseButtonClosesIt() throws Exception {
		serveList(AdType.POPUP, "inmobi", "adlayout>admob:0");
		slot(AdType.POPUP);

		runUntil("the house popup dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		ImageView picture = (ImageView) frame.getChildAt(0);
		ImageView close = (ImageView) frame.getChildAt(1);
		assertEquals(260, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertNotNull("the close button has its art", ((BitmapDrawable) close.getDrawable()).getBitmap());

		close.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void popupWaitsWhileTheAppIsNotInFront() throws Exception {
		// Listing only this package's process, at background importance, makes the app look not in
		// front; the popup must still fetch its list yet show nothing.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				activity.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		serveList(AdType.POPUP, "inmobi", "admob>inmobi:0");
		slot(AdType.POPUP);
		runUntil("the popup list", () -> server.received("getPlatform.do").size() == 1);
		// Two more seconds give a held-back popup the chance to appear wrongly before the check.
		run(2000);
		assertEquals(null, dialogText());
	}

	@Test
	public void aPopupWhoseSessionFailsShowsItsDefaultInterstitial() throws Exception {
		// With the server stopped before the slot exists, the session cannot be created, so
		// whatever the slot shows must come from its configured default, InMobi.
		server.stop();
		slot(AdType.POPUP);
		runUntil("the configured default InMobi", () -> "InMobi interstitial".equals(dialogText()));
	}

	@Test
	public void fullscreenFallsBackToItsOwnDefaultNetwork() throws Exception {
		// Mobfox and Adlantis make banners only, so neither gives a fullscreen ad.
		serveList(AdType.FULLSCREEN, "mopub", "mobfox>adlantis:0");
		slot(AdType.FULLSCREEN);

		runUntil("the MoPub interstitial", () -> "MoPub interstitial".equals(dialogText()));
	}

	@Test
	public void backKeyClosesAChartboostInterstitial() throws Exception {
		serveList(AdType.POPUP, "inmobi", "chartboost>admob:0");
		AdLayout popup = slot(AdType.POPUP);
		runUntil("the Chartboost interstitial", () -> "Chartboost interstitial".equals(dialogText()));
		run(200);

		// The first back press must be consumed by closing the dialog; the second finds nothing
		// open and must return false.
		assertTrue(popup.onBackClick());
		assertEquals(null, dialogText());
		assertFalse("nothing left to close", popup.onBackClick());
	}
}
