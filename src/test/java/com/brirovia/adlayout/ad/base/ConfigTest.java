/*
 * Tests how the SDK reacts to its bundled configuration. useConfig takes the app's
 * default_sdk.txt, changes one key, zips it as assets/default_sdk.txt in a temporary APK, and
 * creates RefreshedSessionManager with a context whose assets come from that APK, so the manager
 * reads the altered file. One test expects no ad and no request when the host or default network
 * is unusable; the other checks that the configured network list survives Java serialization.
 */
package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.ad.bean.ConfiguredSdkListWrapper;
import com.brirovia.adlayout.ad.util.HttpUtil;
import com.brirovia.adlayout.constants.AdType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;

public class ConfigTest extends SlotTestBase {

	/** The app's default_sdk.txt with one value changed, as the assets the SDK reads. */
	private void useConfig(String key, int value) throws Exception {
		JSONObject config = new JSONObject(HttpUtil.readString(activity.getAssets().open("default_sdk.txt")));
		config.put(key, value);
		File apk = File.createTempFile("config", ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/default_sdk.txt"));
		zip.write(config.toString().getBytes("UTF-8"));
		zip.close();
		// The public constructor and addAssetPath are reached by reflection, and the new manager
		// reads its assets from the temporary APK.
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		// This has to run before slot() builds an AdLayout, so that the manager created here, with
		// its altered assets, is the one the slot finds.
		RefreshedSessionManager.getInstance(new ContextWrapper(activity) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
	}

	@Test
	public void aConfigWithoutTheHostOrADefaultNetworkGivesNoAd() throws Exception {
		for (String key : new String[] { "host_sdk", "default_icon_sdk" }) {
			// 99 is the value the test expects to match no configured network, for each key in
			// turn.
			useConfig(key, 99);
			AdLayout banner = slot(AdType.BANNER);
			run(2000);
			assertEquals(key, 0, banner.getChildCount());
			assertEquals(key, 0, server.received("").size());
			// Per-key teardown: destroy the slot, exit the SDK and clear the singleton so that the
			// next useConfig builds a fresh manager from its own file.
			banner.destroyAd();
			AdLayout.exit();
			RefreshedSessionManager.instance = null;
		}
	}

	@Test
	public void theConfiguredNetworksSerializeWithTheirEntries() throws Exception {
		slot(AdType.BANNER);
		final RefreshedSessionManager manager = RefreshedSessionManager.getInstance();
		// The configuration is read asynchronously, so the test waits for it before serializing.
		runUntil("the configuration read", () -> manager.getConfiguredSdkListWrapper() != null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The round trip fails unless the wrapper and every entry in it are Serializable. The copy
		// must still name "adlayout" as host and hold the bundled file's ten networks.
		new ObjectOutputStream(bytes).writeObject(manager.getConfiguredSdkListWrapper());
		ConfiguredSdkListWrapper copy = (ConfiguredSdkListWrapper) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("adlayout", copy.getHostSdk().getSdkString());
		assertEquals(10, copy.getSdklist().size());
	}
}
