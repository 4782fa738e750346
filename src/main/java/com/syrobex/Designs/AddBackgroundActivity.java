/*
 * Shows the cut-out held in FeatherActivity's static bitmap in a view that can be moved, scaled
 * and rotated, and opens the system picker at once for a background. onActivityResult either fills
 * bg_img or closes the screen. The save button draws main_rel as it looks into a JPG under DCIM,
 * has the media scanner index it, and opens ShareActivity with showTbg false, since a JPEG carries
 * no transparency to show over the tiled ground.
 */
package com.syrobex.Designs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Puts the cut-out from FeatherActivity over a background photo the user picks, and saves the
 * two as one JPG.
 */
public class AddBackgroundActivity extends Activity implements View.OnClickListener {

	private static final int PICK_BG = 1;
	private RelativeLayout main_rel;
	private ImageView bg_img, main_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_add_background);

		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		bg_img = (ImageView) findViewById(R.id.bg_img);
		main_img = (ImageView) findViewById(R.id.main_img);
		// FeatherActivity.bitmap is static and read here, so it must be set before this screen
		// starts.
		main_img.setImageBitmap(FeatherActivity.bitmap);
		main_img.setOnTouchListener(new MultiTouchListener().enableRotation(true));

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_BG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, such as backing out of the picker, closes the screen, as there
		// is no background to place the cut-out over; requestCode is not checked, and PICK_BG is
		// the only request started here.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		try {
			// The screen height becomes the longer side: a 4000 x 3000 photo on a 1920 px tall
			// screen decodes with sample 2 to 2000 x 1500, then scales by 0.96 to 1920 x 1440.
			bg_img.setImageBitmap(ImageUtils.getResampleImageBitmap(
					data.getData(), this, displaymetrics.heightPixels));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.import_error),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.save_image_btn:
			saveImage();
			break;
		}
	}

	// The picture is saved as shown: main_rel with the background and the placed cut-out.
	private void saveImage() {
		// The output takes main_rel's on-screen size, not the background photo's resolution.
		Bitmap b = Bitmap.createBitmap(main_rel.getWidth(),
				main_rel.getHeight(), Bitmap.Config.ARGB_8888);
		main_rel.draw(new Canvas(b));
		File pictureFileDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"/Change Photo Background");
		// mkdirs returns false when the folder already exists, so its result is not checked; if
		// the folder cannot be made, the FileOutputStream below throws and the catch reports the
		// error.
		pictureFileDir.mkdirs();
		// The millisecond timestamp gives each save its own file name.
		File pictureFile = new File(pictureFileDir, "Photo_"
				+ System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream ostream = new FileOutputStream(pictureFile);
			b.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
			ostream.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.save_error),
					Toast.LENGTH_SHORT).show();
			return;
		} finally {
			// The composite is recycled on both the success and the error path, after compress has
			// finished writing it.
			b.recycle();
		}
		// The broadcast asks the media scanner to index the new file so it shows in the gallery.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(pictureFile)));
		Toast.makeText(this, getString(R.string.saved) + " " + pictureFile.getPath(),
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("path", pictureFile.getPath());
		intent.putExtra("showTbg", false);
		startActivity(intent);
	}

}
