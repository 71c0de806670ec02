package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adview.MenueBannerView;
import com.brirovia.example.ExampleActivity;
import com.brirovia.example.R;

import org.junit.Test;

public class BannerSlotTest extends SlotTestBase {

	@Test
	public void bannerBuiltInCodeShowsAnAdThenTheNextAfterItsPlayTime() throws Exception {
		serveList(AdType.BANNER, "admob", "admob>inmobi:2", "inmobi>admob:2");
		final AdLayout banner = slot(AdType.BANNER);

		runUntil("the AdMob banner", () -> shown(banner) instanceof com.google.ads.AdView);
		// A run shorter than the entry's play time must leave AdMob in place.
		run(1000);
		assertTrue("still AdMob within its play time", shown(banner) instanceof com.google.ads.AdView);
		runUntil("the InMobi banner", () -> shown(banner) instanceof com.inmobi.androidsdk.IMAdView);
		// The next ad replaces the old view instead of being stacked beside it.
		assertEquals(1, banner.getChildCount());
	}

	@Test
	public void bannerDeclaredInLayoutXmlShowsTheHouseAd() throws Exception {
		final AdLayout banner = (AdLayout) launch(ExampleActivity.class).get().findViewById(R.id.banner);

		runUntil("the house banner drawn", () -> shown(banner) instanceof MenueBannerView
				&& shown(banner).getVisibility() == View.VISIBLE);
		// The label comes from the layout XML, so "example_banner" must show up in the logged
		// request body.
		runUntil("the request counted under the layout's label", () -> server.received("log/PlatformRequest.do")
				.stream().anyMatch(s -> s.contains("\"label\":\"example_banner\"")));
	}
}
