/*
 * Covers the start and end of a slot's life. After destroyAd, a banner must keep the view it shows
 * and send no more logs for three seconds, and AdLayout.exit must clear the shared session result.
 * On a fresh install, the first AdLayout must stay empty and never contact the server, while the
 * next one creates a session.
 */
package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;

import org.junit.Test;

public class LifecycleTest extends SlotTestBase {

	@Test
	public void destroyAdStopsTheSlotAndExitReleasesTheSession() throws Exception {
		serveList(AdType.BANNER, "admob", "admob>inmobi:1", "inmobi>admob:1");
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the AdMob impression", () -> server.received("log/ShowPolymerize.do").size() == 1);

		banner.destroyAd();
		View last = shown(banner);
		int requests = server.received("log/").size();
		run(3000);
		assertSame("no rotation after destroyAd", last, shown(banner));
		assertEquals(requests, server.received("log/").size());

		AdLayout.exit();
		assertNull(RefreshedSessionManager.getInstance().getSessionResult());
	}

	@Test
	public void aFreshInstallsFirstAdLayoutStaysEmpty() throws Exception {
		// Clearing these preferences makes the next AdLayout count as a fresh install's first
		// again, even though setup already built one.
		activity.getSharedPreferences("check_user", Context.MODE_PRIVATE).edit().clear().commit();
		AdLayout first = slot(AdType.BANNER);
		run(2000);
		assertEquals(0, first.getChildCount());
		assertEquals(0, server.received("").size());

		slot(AdType.BANNER);
		runUntil("the second one's session", () -> server.received("createUserSession.do").size() == 1);
	}
}
