/*
 * Checks that stats logs reach their endpoints. For AdMob, a platform request and an impression
 * labelled with the slot's name must arrive; once rotation moves to the house banner, a house
 * impression and a house click must follow. A touch on the AdMob banner must count as a click only
 * when it does not leave the view between down and up.
 */
package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adview.MenueBannerView;

import org.junit.Test;

public class StatisticsTest extends SlotTestBase {

	@Test
	public void requestImpressionAndClickEventsReachTheStatsEndpoints() throws Exception {
		serveList(AdType.BANNER, "admob", "admob>inmobi:4", "adlayout>admob:30");
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the AdMob impression", () -> server.received("log/ShowPolymerize.do").size() == 1);
		assertTrue(server.received("log/PlatformRequest.do").get(0).contains("\"plmKey\":\"admob\""));
		assertTrue(server.received("log/ShowPolymerize.do").get(0).contains("\"label\":\"test_banner\""));

		runUntil("the house banner", () -> shown(banner) instanceof MenueBannerView
				&& shown(banner).getVisibility() == View.VISIBLE);
		runUntil("the house impression", () -> server.received("log/ShowHost.do").stream()
				.anyMatch(s -> s.contains("\"retCode\":0")));
		shown(banner).performClick();
		runUntil("the house click", () -> server.received("log/ClickHost.do").size() == 1);
	}

	@Test
	public void aTapThatStaysOnTheAdCountsAClickAndADragAwayDoesNot() throws Exception {
		serveList(AdType.BANNER, "admob", "admob>inmobi:30");
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the AdMob banner", () -> shown(banner) instanceof com.google.ads.AdView);

		touch(banner, MotionEvent.ACTION_DOWN, 5);
		// The move to x = -300 leaves the view's bounds, so no click may be logged even though the
		// finger returns to 5 before lifting.
		touch(banner, MotionEvent.ACTION_MOVE, -300);
		touch(banner, MotionEvent.ACTION_MOVE, 5);
		touch(banner, MotionEvent.ACTION_UP, 5);
		run(1000);
		assertEquals(0, server.received("log/ClickPolymerize.do").size());

		touch(banner, MotionEvent.ACTION_DOWN, 5);
		touch(banner, MotionEvent.ACTION_UP, 6);
		runUntil("the click", () -> server.received("log/ClickPolymerize.do").size() == 1);
		assertTrue(server.received("log/ClickPolymerize.do").get(0).contains("\"plmKey\":\"admob\""));
	}

	/**
	 * Builds one MotionEvent at the current uptime with y fixed at 5, sends it through the
	 * layout's own dispatch so its touch handling sees it, then recycles it.
	 */
	private static void touch(AdLayout layout, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 5, 0);
		layout.dispatchTouchEvent(event);
		event.recycle();
	}
}
