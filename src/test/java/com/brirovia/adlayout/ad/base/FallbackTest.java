package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.AdWrapper;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class FallbackTest extends SlotTestBase {

	/** Reads default_sdk.txt and opens the session, so that keys set afterwards stay. */
	private void loadConfig() throws Exception {
		final RefreshedSessionManager manager = RefreshedSessionManager.getInstance(activity);
		RefreshedSessionManager.SessionConfiguration config = manager.getDefaultSessionConfiguration();
		config.adType = AdType.ICON;
		config.needToObtainSdklist = false;
		// The proxy answers every listener call with null, so session callbacks do nothing here.
		config.sessionListener = (RefreshedSessionManager.SessionListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { RefreshedSessionManager.SessionListener.class },
				(proxy, method, args) -> null);
		manager.createSession(config);
		// createSession works asynchronously; the keys may be changed only once the session result
		// exists.
		runUntil("the session", () -> manager.getSessionResult() != null);
	}

	@Test
	public void aFailingNetworkHandsOverToItsJumpNetworkThenToTheDefault() throws Exception {
		loadConfig();
		SdkEnum.MOBFOX.setKeys(new String[] { "" });
		SdkEnum.ADLANTIS.setKeys(new String[] { "" });
		serveList(AdType.BANNER, "admob", "mobfox>inmobi:30");
		final AdLayout jumped = slot(AdType.BANNER);
		runUntil("the jump network InMobi", () -> shown(jumped) instanceof com.inmobi.androidsdk.IMAdView);
		// The first slot is destroyed before the second list is served, so only one slot asks for
		// ads.
		jumped.destroyAd();

		// Same failing MobFox, but its jump network Adlantis had its keys overwritten too, so both
		// fail and the default AdMob must follow.
		serveList(AdType.BANNER, "admob", "mobfox>adlantis:30");
		final AdLayout defaulted = slot(AdType.BANNER);
		runUntil("the default network AdMob", () -> shown(defaulted) instanceof com.google.ads.AdView);
	}

	@Test
	public void aFailedJumpResumesTheListBeforeTheDefault() throws Exception {
		loadConfig();
		SdkEnum.MOBFOX.setKeys(new String[] { "" });
		SdkEnum.ADLANTIS.setKeys(new String[] { "" });
		// After the MobFox to Adlantis jump fails, the next listed entry, MMedia, is tried before
		// any default.
		serveList(AdType.BANNER, "admob", "mobfox>adlantis:30", "mmedia>admob:30");
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the next listed network", () -> shown(banner) instanceof com.millennialmedia.android.MMAdView);
	}

	@Test
	public void aFailedJumpWithNoListLeftTakesTheDefault() throws Exception {
		loadConfig();
		AdWrapper jumped = new AdWrapper(new Ad(null, SdkEnum.ADMOB.getSdkCode(), AdType.ICON));
		jumped.setAdState(AdWrapper.AdState.JUMP);
		// A fresh ViewAdapter for ICON, handed an AdMob ad in JUMP state, must return a DEFAULT ad
		// with the ADLAYOUT code, the default that loadConfig's configuration gives for icons.
		AdWrapper next = new ViewAdapter(activity, AdType.ICON, false).getNextAd(jumped);
		assertEquals(AdWrapper.AdState.DEFAULT, next.getAdState());
		assertEquals(SdkEnum.ADLAYOUT.getSdkCode(), next.getAd().getSdkCode());
	}

	@Test
	public void aListWhoseDefaultIsNotConfiguredKeepsTheConfiguredDefault() throws Exception {
		loadConfig();
		SdkEnum.MOBFOX.setKeys(new String[] { "" });
		SdkEnum.ADLANTIS.setKeys(new String[] { "" });
		// The list names an unknown default, so the default from the bundled configuration, AdMob,
		// must be used.
		serveList(AdType.BANNER, "unknown_network", "mobfox>adlantis:30");
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the configured default AdMob", () -> shown(banner) instanceof com.google.ads.AdView);
	}

	@Test
	public void eachNewAdOfAFactoryGetsOneTimeoutOfItsOwn() throws Exception {
		final int[] timeouts = new int[1];
		// The subclass counts requestTimeout calls and returns a fixed AdMob ad, so nothing but
		// the timers is under test.
		BaseAdFactory factory = new BaseAdFactory(activity, AdType.BANNER) {
			@Override
			protected Ad generateBannerAd() {
				return new Ad(null, SdkEnum.ADMOB.getSdkCode(), AdType.BANNER);
			}

			@Override
			protected void requestTimeout() {
				timeouts[0]++;
			}
		};
		factory.generateAd();
		factory.cancleTimer();
		factory.generateAd();
		factory.generateAd();
		// After one cancelled timer and two more generateAd calls, a 10.5 s real-time wait must
		// see exactly one timeout.
		Thread.sleep(10500);
		assertEquals(1, timeouts[0]);
	}

	@Test
	public void theChainStopsAfterTooManyDefaultFailures() throws Exception {
		loadConfig();
		SdkEnum.MOBFOX.setKeys(new String[] { "" });
		SdkEnum.ADLANTIS.setKeys(new String[] { "" });
		SdkEnum.ADMOB.setKeys(new String[] { "", "" });
		serveList(AdType.BANNER, "admob", "mobfox>adlantis:30");
		slot(AdType.BANNER);

		// The list is asked for once at the start and again after each default failure, until the
		// failures exceed the limit. With a limit of 3, that makes 4 list requests.
		int lists = SdkEnum.ADMOB.getMaxFaildCount() + 1;
		runUntil("a list per default failure", () -> server.received("getPlatform.do").size() >= lists);
		// The extra run checks that no further list request comes after the limit is passed.
		run(3000);
		assertEquals("the list asked for again after each default failure until they exceed the limit",
				lists, server.received("getPlatform.do").size());
		assertEquals(lists, SdkEnum.ADMOB.getFailedTimes(AdType.BANNER));
	}

	@Test
	public void aListNamingAnUnconfiguredNetworkIsRefusedForTheDefault() throws Exception {
		serveList(AdType.BANNER, "admob", "unknown_network>inmobi:30");
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the default network AdMob", () -> shown(banner) instanceof com.google.ads.AdView);
		// A list that names an unconfigured network is not kept as the shared list for banners.
		assertTrue(RefreshedSessionManager.getInstance().getSharedSdks(AdType.BANNER) == null);
	}

	@Test
	public void anEntryWithoutAKnownJumpNetworkJumpsToTheDefault() throws Exception {
		loadConfig();
		SdkEnum.MOBFOX.setKeys(new String[] { "" });
		serveList(AdType.BANNER, "admob", "mobfox>unknown_network:30");
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the default network AdMob", () -> shown(banner) instanceof com.google.ads.AdView);
	}

	@Test
	public void theAdServerUnreachableGivesTheDefaultAd() throws Exception {
		server.stop();
		final AdLayout banner = slot(AdType.BANNER);
		runUntil("the configured default AdMob", () -> shown(banner) instanceof com.google.ads.AdView);
	}
}
