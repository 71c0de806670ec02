package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adview.MenueBannerView;
import com.brirovia.adview.db.AdViewDB;
import com.brirovia.adview.manager.MenueHandler;
import com.brirovia.adview.util.MenueHttpUtil;
import com.brirovia.adview.util.Utils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class HouseAdTest extends SlotTestBase {

	private AdLayout houseBanner() throws Exception {
		// The house entry jumps to InMobi, which the hand-over tests expect to see.
		serveList(AdType.BANNER, "admob", "adlayout>inmobi:60");
		return slot(AdType.BANNER);
	}

	@Test
	public void houseBannersAreDrawnAndAClickedAdIsLeftOutOfTheNextList() throws Exception {
		final AdLayout banner = houseBanner();
		runUntil("the banner picture", () -> shown(banner) instanceof MenueBannerView
				&& ((MenueBannerView) shown(banner)).getChildCount() == 1);
		ImageView picture = (ImageView) ((MenueBannerView) shown(banner)).getChildAt(0);
		assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// The same view later rebuilds itself with three children: an icon, a text and a download
		// mark.
		runUntil("the banner icon with text", () -> ((MenueBannerView) shown(banner)).getChildCount() == 3);
		MenueBannerView view = (MenueBannerView) shown(banner);
		assertEquals("Try the example game", ((TextView) view.getChildAt(1)).getText().toString());
		assertNotNull("the download mark has its art",
				((BitmapDrawable) ((ImageView) view.getChildAt(2)).getDrawable()).getBitmap());

		view.performClick();
		// Robolectric records the started intent, so the click must have opened the ad's store
		// link.
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
		runUntil("the next list", () -> server.received("getAdvertsingsBanner.do").size() == 2);
		// "b2" is the clicked ad's id in the served data. The second list request must leave it
		// out by sending it as adinfo_ids.
		assertTrue(server.received("getAdvertsingsBanner.do").get(1).contains("\"adinfo_ids\":\"b2\""));
	}

	@Test
	public void aHouseListWithStatusTwoHandsOverToTheJumpNetwork() throws Exception {
		// Status 2 must stop house ads after a single request and go straight to the jump network.
		server.data.getJSONObject("adverts").put("Banner", new JSONObject().put("status", 2).put("message", "paused"));
		final AdLayout banner = houseBanner();
		runUntil("the jump network InMobi", () -> shown(banner) instanceof com.inmobi.androidsdk.IMAdView);
		assertEquals(1, server.received("getAdvertsingsBanner.do").size());
	}

	@Test
	public void anEmptyHouseListIsAskedForAgainBeforeNoFill() throws Exception {
		server.data.getJSONObject("adverts").getJSONObject("Banner").put("list", new org.json.JSONArray());
		final AdLayout banner = houseBanner();
		runUntil("the jump network InMobi", () -> shown(banner) instanceof com.inmobi.androidsdk.IMAdView);
		// An empty list is asked for four times in all, the first request and three repeats,
		// before the jump network takes over.
		assertEquals(4, server.received("getAdvertsingsBanner.do").size());
	}

	@Test
	public void anImageServedWithoutAContentLengthIsShown() throws Exception {
		server.imagesWithoutLength = true;
		final AdLayout banner = houseBanner();
		runUntil("the banner picture", () -> shown(banner) instanceof MenueBannerView
				&& ((MenueBannerView) shown(banner)).getChildCount() == 1);
		assertEquals(1, server.received("images/banner_pic.png").size());
		assertTrue(MenueHttpUtil.getFile(activity, "banner_pic.png").exists());
	}

	@Test
	public void aStalledImageDownloadGivesUpAndLeavesNoFile() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// A backlog of 1 with no accept call: the OS completes the connection but nothing ever
		// answers, so the download must time out by itself.
		ServerSocket stalled = new ServerSocket(0, 1, loopback);
		final String url = "http://" + loopback.getHostAddress() + ":" + stalled.getLocalPort() + "/stalled.png";
		final MenueHandler handler = new MenueHandler();
		Future<Bitmap> download = Executors.newSingleThreadExecutor().submit(
				() -> MenueHttpUtil.loadImageFromUrl(activity, url, handler));
		try {
			// The 20 s bound only stops the test from hanging. The download must return null and
			// must not leave a partial file behind.
			assertNull(download.get(20, TimeUnit.SECONDS));
			assertFalse(MenueHttpUtil.getFile(activity, "stalled.png").exists());
		} finally {
			stalled.close();
		}
	}

	@Test
	public void clickedAdsAreLeftOutOnlyWithinTheRefreshWindow() {
		MenueHandler handler = new MenueHandler();
		AdViewDB db = new AdViewDB(activity);
		Date now = Utils.getTime();
		// Two banner clicks (type 1), two hours ago and now, and an icon click (type 3) now.
		db.insert(handler, "com.example.old", "old", "1", 1, Utils.getStringTime(new Date(now.getTime() - 2 * 3600 * 1000L)));
		db.insert(handler, "com.example.new", "new", "2", 1, Utils.getStringTime(now));
		db.insert(handler, "com.example.icon", "icon", "3", 3, Utils.getStringTime(now));

		// A one-hour window keeps only the recent banner click. Three hours take in both banner
		// ids joined by '|', and the type-3 row never appears in a type-1 query.
		assertEquals("new", db.queryAdinfoIds(handler, 3600 * 1000, 1));
		assertEquals("old|new", db.queryAdinfoIds(handler, 3 * 3600 * 1000, 1));
	}
}
