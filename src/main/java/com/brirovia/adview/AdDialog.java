/*
 * Shows one ad bitmap in a borderless dialog with a transparent background, sized from the
 * screen's density and orientation. onCreate reads the display metrics into fields and works out
 * the pixel sizes. It then uses type to pick one of two content builders and the matching window
 * sizing. Each builder assigns the image and closeBtn fields, which onClick compares by identity
 * to tell a close tap from an ad tap. A type other than 1 or 2 sets no content view at all.
 */
package com.brirovia.adview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brirovia.adview.constants.Constant;
import com.brirovia.adview.util.Utils;

import java.io.InputStream;

/**
 * Dialog that shows one ad bitmap with a close button in the top-right corner. Tapping the image
 * posts handlerPopOnclick carrying the link to the handler and then opens the link; tapping the
 * close button only dismisses.
 */
public class AdDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Assigned by whichever content builder runs; onClick matches against this exact instance.
	 */
	private ImageView closeBtn;
	private final Handler handler;
	/**
	 * Holds 40 dp in pixels after onCreate; at density 2.0 it is (int)(80 + 0.5) = 80.
	 */
	private int closeSide = 1;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int popWidth = 0;
	private int popHeight = 0;
	/**
	 * The image box is inset from the popup box by fixed pixel counts, not dp; at density 1.5 in
	 * portrait the box is 390x600 and the image is 350x570.
	 */
	private int popImageWidth = 0;
	private int popImageHeigth = 0;
	private Context context = null;
	private DisplayMetrics dm = null;
	private Bitmap bitmap = null;
	private Window window = null;
	private String link_url = null;
	private ImageView image = null;
	private float mScale = 1.0f;
	/**
	 * 1 selects the full-size icon layout and 2 the fixed popup box; onCreate does nothing for any
	 * other value.
	 */
	private int type = 0;

	public AdDialog(Context context, Bitmap bitmap, String url, int type,
			Handler handler) {
		super(context);
		this.context = context;
		this.bitmap = bitmap;
		this.type = type;
		this.link_url = url;
		this.handler = handler;

	}

	/**
	 * requestFeature must run before setContentView, because the platform rejects window features
	 * once content has been added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dm = this.context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Adding 0.5f before the int cast below rounds each dp-to-pixel product to the nearest
		// pixel instead of truncating it.
		mScale = this.getContext().getResources().getDisplayMetrics().density;

		closeSide = (int) (40.0f * mScale + 0.5f);
		// A portrait screen gets a tall 260x400 dp box and any other gets a wide 400x240 dp box.
		if (isVertical_Horizontal()) {
			popWidth = (int) (260.0f * mScale + 0.5f);
			popHeight = (int) (400.0f * mScale + 0.5f);
			popImageWidth = popWidth - 40;
			popImageHeigth = popHeight - 30;
		} else {
			popWidth = (int) (400.0f * mScale + 0.5f);
			popHeight = (int) (240.0f * mScale + 0.5f);
			popImageWidth = popWidth - 30;
			popImageHeigth = popHeight - 20;
		}
		if (type == 1) {
			setContentView(getIconPopContentView());
			initIconPopView();
		} else if (type == 2) {
			setContentView(getPopupView());
			initPopView();
		}

	}

	/**
	 * Sizes the window to the bitmap scaled to screen width; with a 720 px screen and a 360x120
	 * bitmap the factor is 2, so the window becomes 720x240.
	 */
	private void initIconPopView() {
		int width = this.getMatrixBitmap(bitmap).getWidth();
		int height = this.getMatrixBitmap(bitmap).getHeight();
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.width = width;
		layout.height = height;
		layout.gravity = Gravity.CENTER;
		window.setAttributes(layout);
	}

	/**
	 * Matches the window to the popWidth x popHeight root that getPopupView builds.
	 */
	private void initPopView() {
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.width = popWidth;
		layout.height = popHeight;
		layout.gravity = Gravity.CENTER;
		window.setAttributes(layout);
	}

	/**
	 * The image is centred inside a root that is larger than it, which leaves a margin. The close
	 * button is pinned to the root's top-right corner and added after the image, so it draws above
	 * the image where they overlap.
	 */
	public View getPopupView() {
		RelativeLayout layout = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				popWidth, popHeight);

		layout.setLayoutParams(layoutParams);

		image = new ImageView(this.context);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				popImageWidth, popImageHeigth);
		imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		image.setLayoutParams(imageLayoutParams);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(this);
		layout.addView(image);

		closeBtn = new ImageView(this.context);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				closeSide, closeSide);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtn.setLayoutParams(closeLayoutParams);
		// The icon comes from a resource next to this class; if it cannot be decoded,
		// getImageFromAssetFile returns null.
		closeBtn.setImageBitmap(getImageFromAssetFile("close_btn.png"));
		closeBtn.setOnClickListener(this);
		layout.addView(closeBtn);
		return layout;
	}

	/**
	 * The root and the image both fill the window that initIconPopView sizes, and dialog_v_bg.png
	 * is drawn behind them.
	 */
	public View getIconPopContentView() {
		RelativeLayout layout = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		layout.setLayoutParams(layoutParams);
		layout.setBackgroundDrawable(new BitmapDrawable(
				getImageFromAssetFile("dialog_v_bg.png")));

		image = new ImageView(this.context);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		image.setLayoutParams(imageLayoutParams);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(this);
		layout.addView(image);

		closeBtn = new ImageView(this.context);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				closeSide, closeSide);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtn.setLayoutParams(closeLayoutParams);
		closeBtn.setImageBitmap(getImageFromAssetFile("close_btn.png"));
		closeBtn.setOnClickListener(this);
		layout.addView(closeBtn);
		return layout;
	}

	/**
	 * One factor, screenWidth divided by the bitmap width, scales both axes, so the aspect ratio
	 * is kept. Filtering is on for smoother resampling.
	 */
	public Bitmap getMatrixBitmap(Bitmap imageBitMap) {
		float scaleWidth = ((float) screenWidth) / imageBitMap.getWidth();
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleWidth);
		Bitmap resizedBitmap = Bitmap.createBitmap(imageBitMap, 0, 0,
				imageBitMap.getWidth(), imageBitMap.getHeight(), m, true);
		return resizedBitmap;
	}

	/**
	 * Returns true only when the screen is strictly taller than wide, so a square screen counts as
	 * landscape.
	 */
	protected boolean isVertical_Horizontal() {
		if (screenHeight > screenWidth) {
			return true;
		}
		return false;
	}

	/**
	 * A relative name resolves against this class's package. Any exception is printed and
	 * swallowed, so the caller gets null when decoding did not complete.
	 */
	private Bitmap getImageFromAssetFile(String fileName) {
		Bitmap image = null;
		try {
			InputStream is = this.getClass().getResourceAsStream(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public void onClick(View v) {
		if (v == closeBtn) {
			this.dismiss();
		} else if (v == image) {
			// The handler gets link_url as the message object before the page opens, and the
			// dialog stays open afterwards.
			this.handler.obtainMessage(Constant.handlerPopOnclick, link_url)
					.sendToTarget();
			Utils.enterPage(link_url, this.context);

		}

	}

}
