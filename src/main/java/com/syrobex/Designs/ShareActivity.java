/*
 * Reads the file path and the showTbg flag from the launching intent. It shows a preview resampled
 * to the screen size, and the share button sends the file through a chooser with a MIME type
 * picked from its extension.
 */
package com.syrobex.Designs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a saved picture, over the tiled background when it is a PNG, and shares the file.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	private Uri uri;
	private boolean showTbg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);

		// getStringExtra gives null when "path" is absent, and new File(null) throws
		// NullPointerException, so every caller must put the path.
		uri = Uri.fromFile(new File(getIntent().getStringExtra("path")));
		showTbg = getIntent().getBooleanExtra("showTbg", false);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// 50 dp is kept free for the bar: at density 2 that is 100 px, so a 1080 x 1920 screen
		// leaves 1080 x 1820.
		int height = displaymetrics.heightPixels - ImageUtils.dpToPx(this, 50);

		if (showTbg)
			((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(ImageUtils
					.getTiledBitmap(this, R.drawable.tbg, width, height));
		try {
			((ImageView) findViewById(R.id.main_img)).setImageBitmap(ImageUtils
					.getResampleImageBitmap(uri, this, width > height ? width : height));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			Intent share = new Intent(Intent.ACTION_SEND);
			// The check is case-sensitive, and any path not ending in ".png" is shared as JPEG.
			share.setType(uri.getPath().endsWith(".png") ? "image/png"
					: "image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(share, getString(R.string.share_via)));
			break;
		}
	}

}
