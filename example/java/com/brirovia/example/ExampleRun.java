package com.brirovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.brirovia.standin.AdServerStandIn;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app as its host would (mvn -Pexample test): the ad server stand-in on
 * loopback, the manifest's permissions granted, the activity launched, focused and run for about
 * twenty seconds, twice, since a fresh install's first AdLayout stays empty. It prints the SDK's
 * log and what the stand-in received, and writes screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

	@Test
	public void runExample() throws Exception {
		// Sends Log output, including the SDK's, to standard output so the run prints it.
		ShadowLog.stream = System.out;
		AdServerStandIn server = AdServerStandIn.start();
		// Granted before the first launch so both launches see the same permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		try {
			for (int launch = 1; launch <= 2; launch++) {
				Log.i("ExampleRun", "launch " + launch);
				ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class)
						.setup().windowFocusChanged(true);
				run(20);
				// Only the second launch is captured, because the first leaves its AdLayout empty.
				if (launch == 2) {
					screenshot(controller.get().getWindow().getDecorView(), "target/example-activity.png");
					Dialog dialog = ShadowDialog.getLatestDialog();
					if (dialog != null) {
						screenshot(dialog.getWindow().getDecorView(), "target/example-dialog.png");
					}
				}
				// Torn down in lifecycle order, then run one more second so work posted during
				// destroy finishes before the next launch or the server stop.
				controller.pause().stop().destroy();
				run(1);
			}
		} finally {
			server.stop();
			System.out.println("== the ad server stand-in received ==");
			System.out.print(server.log());
		}
	}

	/** Runs the main loop for the given seconds of real time and of Robolectric's clock alike. */
	private static void run(int seconds) throws InterruptedException {
		// Steps of 100 ms: run(20) makes 200 steps. The real sleep lets network threads progress
		// while the looper's clock advances by the same amount.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	private static void screenshot(View view, String file) throws IOException {
		// createBitmap rejects a zero width or height, so a view never laid out still gives a 1x1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file + " " + view.getWidth() + "x" + view.getHeight());
	}
}
