/*
 * Checks the ICON slot end to end. Once the house icon view is visible, tapping it must open an
 * AdDialog that has background art. Tapping the dialog's picture must then start a VIEW intent for
 * the app's market page and send exactly one click log to the test server.
 */
package com.brirovia.adlayout.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adview.AdDialog;
import com.brirovia.adview.MenueIconView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IconSlotTest extends SlotTestBase {

	@Test
	public void iconTapOpensTheDialogWhosePictureOpensTheLink() throws Exception {
		final AdLayout icon = slot(AdType.ICON);
		runUntil("the house icon", () -> shown(icon) instanceof MenueIconView
				&& shown(icon).getVisibility() == View.VISIBLE);

		shown(icon).performClick();
		AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// The content root wraps a single frame: the frame's background carries the dialog art,
		// and its first child is the tappable picture.
		ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull("the dialog has its background art", ((BitmapDrawable) frame.getBackground()).getBitmap());
		frame.getChildAt(0).performClick();

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.example.icon", opened.getDataString());
		runUntil("the click counted", () -> server.received("log/ClickHost.do").size() == 1);
	}
}
