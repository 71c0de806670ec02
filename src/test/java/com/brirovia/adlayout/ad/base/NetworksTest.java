/*
 * Drives each third-party network through a slot by serving a list the test controls. A banner
 * list whose entries hand over to one another must show six distinct ad view classes in turn. Each
 * popup network must put up its own named interstitial dialog, and Flurry must show its takeover
 * in a fullscreen slot.
 */
package com.brirovia.adlayout.ad.base;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class NetworksTest extends SlotTestBase {

	@Test
	public void eachBannerNetworkShowsItsAdInTurn() throws Exception {
		serveList(AdType.BANNER, "admob", "admob>inmobi:1", "inmobi>admob:1", "mmedia>admob:1",
				"imobile>admob:1", "adlantis>admob:1", "mobfox>admob:1");
		final AdLayout banner = slot(AdType.BANNER);
		final Set<String> seen = new HashSet<String>();
		runUntil("every banner network", () -> {
			if (shown(banner) != null) {
				seen.add(shown(banner).getClass().getName());
			}
			// There is one view class per list entry, so reaching six means every entry has been
			// shown at least once.
			return seen.size() == 6;
		});
	}

	@Test
	public void popupNetworksShowTheirInterstitials() throws Exception {
		String[][] networks = { { "admob", "AdMob interstitial" }, { "inmobi", "InMobi interstitial" },
				{ "mmedia", "Millennial fullscreen" }, { "mopub", "MoPub interstitial" } };
		for (final String[] network : networks) {
			serveList(AdType.POPUP, "admob", network[0] + ">admob:0");
			AdLayout popup = slot(AdType.POPUP);
			runUntil(network[1], () -> network[1].equals(dialogText()));
			popup.destroyAd();
		}
	}

	@Test
	public void flurryShowsItsFullscreenTakeover() throws Exception {
		serveList(AdType.FULLSCREEN, "mopub", "flurry>mopub:0");
		slot(AdType.FULLSCREEN);
		runUntil("the Flurry takeover", () -> "Flurry takeover".equals(dialogText()));
	}
}
