package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.ad.util.DBAdapter;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.standin.AdServerStandIn;
import com.chartboost.sdk.Chartboost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Slots in a screen of the example app, talking to the ad server stand-in on loopback. Each test
 * starts behind the first-AdLayout rule: a fresh install's first AdLayout is built and left empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SlotTestBase {
	protected AdServerStandIn server;
	protected ActivityController<Activity> screen;
	protected Activity activity;
	/**
	 * Every activity started by launch, closed again in exitApp.
	 */
	private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	@Before
	public void startApp() throws Exception {
		server = AdServerStandIn.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		screen = launch(Activity.class);
		activity = screen.get();
		// This spends the first-AdLayout rule: a fresh install's first AdLayout stays empty, so
		// only layouts from slot() load ads.
		new AdLayout(activity, AdType.BANNER, "first_of_install", false);
	}

	/** Launches an activity of the example app, focused; it is closed after the test. */
	protected <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
		// setup() runs create, start and resume; focus is then given, as a visible screen has it.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup().windowFocusChanged(true);
		launched.add(controller);
		return controller;
	}

	@After
	public void exitApp() throws Exception {
		for (ActivityController<?> controller : launched) {
			// Controllers are driven through pause, stop and destroy in that order, as Android
			// does.
			controller.pause().stop().destroy();
		}
		AdLayout.exit();
		// The process ends with the app; here the next test gets a fresh one.
		RefreshedSessionManager.instance = null;
		// DBAdapter keeps a private static instance; clearing it by reflection keeps the next test
		// from reusing this one.
		Field db = DBAdapter.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		// The shared Chartboost is static and outlives the test, so any interstitial it still
		// shows is closed here.
		Chartboost.sharedChartboost().onBackPressed();
		server.stop();
	}

	/** An AdLayout built in code and put on the screen, which then has window focus. */
	protected AdLayout slot(AdType adType) {
		// The label is "test_" plus the lowercased type, e.g. BANNER gives "test_banner", which
		// StatisticsTest looks for.
		AdLayout layout = new AdLayout(activity, adType, "test_" + adType.name().toLowerCase(), true);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(layout);
		// Focus is sent again after the slot is attached, so the new slot sees a focused window.
		screen.windowFocusChanged(true);
		return layout;
	}

	/** The network list the stand-in serves for an ad type: entries of "plm_id>skip_plm_id:runtime". */
	protected void serveList(AdType adType, String defaultId, String... entries) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < entries.length; i++) {
			// Splits on '>' and ':'. For example, "admob>inmobi:1" gives admob, inmobi and 1. An
			// entry without both separators throws ArrayIndexOutOfBoundsException, and a runtime
			// that is not a number throws NumberFormatException.
			String[] e = entries[i].split("[>:]");
			// Ids run from 900 upward in list order.
			list.put(new JSONObject().put("id", 900 + i).put("name", e[0] + "_task").put("plm_id", e[0])
					.put("skip_plm_id", e[1]).put("runtime", Integer.parseInt(e[2])));
		}
		// Keyed by the type's code as a string, so a later call for the same type replaces the
		// earlier list.
		server.data.getJSONObject("platforms").put(String.valueOf(adType.getCode()),
				new JSONObject().put("defaultPlatformId", defaultId).put("list", list));
	}

	/** Runs the main loop, real time and Robolectric's clock together. */
	protected static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the main loop until the condition holds, 30 seconds at most. */
	protected static void runUntil(String what, Callable<Boolean> condition) throws Exception {
		// Checks at most 600 times. The final assert checks once more, so a condition that turns
		// true in the last step still passes; otherwise the failure names what was awaited.
		for (int t = 0; t < 30000; t += 50) {
			if (condition.call()) {
				return;
			}
			run(50);
		}
		assertTrue("timed out waiting for: " + what, condition.call());
	}

	/** The ad view the slot shows now, or null. */
	protected static View shown(AdLayout layout) {
		// Only the first child counts as the shown ad.
		return layout.getChildCount() == 0 ? null : layout.getChildAt(0);
	}

	/** The text of the dialog on screen last, if it shows one with a text, else null. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		View content = dialog.findViewById(android.R.id.content);
		// Only a dialog whose first content child is a TextView gives text; house dialogs built on
		// a frame give null.
		View first = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
				? ((ViewGroup) content).getChildAt(0) : null;
		return first instanceof TextView ? ((TextView) first).getText().toString() : null;
	}
}
