/*
 * Checks the user session. One session creation carrying the device facts must be shared by later
 * slots, and a slot must renew an expired session and keep rotating. An HttpTask whose fetch
 * yields false must report SERVER_RESP_ERROR, and SessionResult must grade a session by how much
 * of its lifetime is left.
 */
package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.SessionResult;
import com.brirovia.adlayout.ad.bean.SessionResult.SessionStatus;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adview.MenueBannerView;

import java.util.List;

import org.junit.Test;

public class SessionTest extends SlotTestBase {

	@Test
	public void aSessionIsCreatedWithTheDeviceFactsAndReusedByTheNextSlot() throws Exception {
		slot(AdType.POPUP);
		runUntil("the popup list", () -> server.received("getPlatform.do").size() == 1);
		slot(AdType.ICON);
		runUntil("the icon list", () -> server.received("getPlatform.do").size() == 2);

		List<String> created = server.received("user/createUserSession.do");
		assertEquals(1, created.size());
		// Each fact is matched as a literal JSON pair in the single creation body, so a change of
		// key name, quoting or number format fails the test.
		for (String fact : new String[] { "\"packageName\":\"com.brirovia.example\"", "\"appID\":1024",
				"\"sdkKey\":\"example-sdk-key\"", "\"clientVersion\":\"1.0\"", "\"osName\":\"android\"",
				"\"screenSize\":\"320x470\"", "\"carrierID\":\"00000\"" }) {
			assertTrue(fact, created.get(0).contains(fact));
		}
		for (String list : server.received("getPlatform.do")) {
			assertTrue(list, list.contains("\"sessionId\":\"session-1\""));
		}
	}

	@Test
	public void aSlotRenewsItsExpiredSessionAndGoesOnRotating() throws Exception {
		serveList(AdType.BANNER, "admob", "admob>inmobi:2", "adlayout>admob:2");
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the AdMob banner", () -> shown(banner) instanceof com.google.ads.AdView);
		// After the server forgets its sessions, the slot must create session-2 and carry on to
		// its house banner using it.
		server.forgetSessions();

		runUntil("the house banner in the renewed session", () -> shown(banner) instanceof MenueBannerView
				&& shown(banner).getVisibility() == View.VISIBLE);
		assertEquals(2, server.received("user/createUserSession.do").size());
		List<String> houseLists = server.received("getAdvertsingsBanner.do");
		assertTrue(houseLists.get(houseLists.size() - 1).contains("session-2"));
	}

	@Test
	public void aServerFetchThatReturnsFalseIsReportedAsAFailure() {
		final Object[] reported = new Object[1];
		// The one-element array lets the anonymous listener record what it was told; run() is
		// called directly on the test thread and must have reported before it returns.
		new HttpTask("http://api.example/", new HttpTask.HttpListener() {
			@Override
			public void onReceiveData(Object obj) {
				reported[0] = "data " + obj;
			}

			@Override
			public void onFailToReceiveData(ErrorCode errCode) {
				reported[0] = errCode;
			}
		}).run();
		assertEquals(ErrorCode.SERVER_RESP_ERROR, reported[0]);
	}

	@Test
	public void aSessionIsNormalUntilItsLastHourThenAboutToExpireThenExpired() {
		SessionResult session = new SessionResult();
		// Expiry is set in seconds (7200) and creation time in milliseconds. At 0 minutes old the
		// session is NORMAL; at 90 minutes it is inside its last hour, so PENDING_EXPIRED; at 180
		// minutes it is past 120, so EXPIRED.
		session.setExpireTime(2 * 60 * 60);
		long now = System.currentTimeMillis();
		session.setCreatedTime(now);
		assertEquals(SessionStatus.NORMAL, session.getSessionStatus());
		session.setCreatedTime(now - 90 * 60 * 1000L);
		assertEquals(SessionStatus.PENDING_EXPIRED, session.getSessionStatus());
		session.setCreatedTime(now - 3 * 60 * 60 * 1000L);
		assertEquals(SessionStatus.EXPIRED, session.getSessionStatus());
	}
}
