/*
 * Shows the cut-out image handed over through EraserActivity's static fields on a tiled
 * background, lets the user feather its edges with a seek bar, and saves the result as PNG or JPG.
 * A save goes from the save-option dialog to the resolution dialog, then to saveBitmap, which
 * writes the file on a worker thread through savePNGImage or saveJPGImage. The worker dismisses a
 * progress dialog, and its dismiss listener reads the shared saved flag. On success it opens
 * ShareActivity; on failure it shows an error that leads back to the resolution dialog. The static
 * bitmap holds the image being shown; a save replaces it, and each save method rebuilds it
 * afterwards.
 */
package com.syrobex.Designs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belsaNo.adslibrary.Ads_init;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FeatherActivity extends Activity implements OnClickListener {

	Typeface ttf;
	private SeekBar seekBar;
	/**
	 * The resampled source photo. Feathering scales it to the cut-out's size and reassigns it on
	 * each call.
	 */
	private Bitmap orgBit;
	private int height, width;
	/**
	 * The image currently shown, either EraserActivity.bitmap itself or a feathered copy of it.
	 */
	public static Bitmap bitmap = null;
	/**
	 * Snapshot of logo_ll, taken only when JPG is chosen, and stamped onto JPG output.
	 */
	private Bitmap logo = null;
	/**
	 * Each rflag enables one resolution option. It is cleared once that option is used, and every
	 * opening of the save-option dialog resets all three to true. inPNG picks the output format.
	 */
	private boolean rflag1, rflag2, rflag3,inPNG=true;
	/**
	 * Longest side requested by the last save. It starts as the screen width.
	 */
	public static int dimension;
	LinearLayout logo_ll;
	private String filename;
	/**
	 * Set by the save methods only after a file is written. Read by the dismiss listener and by
	 * the retry check.
	 */
	private boolean saved = false;
	private ImageView tbg_img, main_img;
	private RelativeLayout main_rel;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_feather);
		
		mInterstitialAd = new InterstitialAd(FeatherActivity.this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
		requestNewInterstitial();
		
		ttf = Typeface.createFromAsset(getAssets(), "DejaVuSans.ttf");
		tbg_img = (ImageView) findViewById(R.id.tbg_img);
		main_img = (ImageView) findViewById(R.id.main_img);
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		logo_ll = (LinearLayout) findViewById(R.id.logo_ll);

		try {
			// Loads the source photo resampled to the cut-out's width, so feathering can draw its
			// pixels through the blurred mask.
			orgBit = ImageUtils.getResampleImageBitmap(
					EraserActivity.selectedImageUri, FeatherActivity.this,
					EraserActivity.bitmap.getWidth());
			bitmap = EraserActivity.bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		// The tiled background covers the screen width by the screen height less 105 dp.
		height = displaymetrics.heightPixels - ImageUtils.dpToPx(FeatherActivity.this, 105);
		dimension = width;

		// Background types 1 to 6 map to tbg to tbg5. Any other value falls back to tbg.
		int drawableId = R.drawable.tbg;
		if (EraserActivity.curBgType == 1)
			drawableId = R.drawable.tbg;
		else if (EraserActivity.curBgType == 2)
			drawableId = R.drawable.tbg1;
		else if (EraserActivity.curBgType == 3)
			drawableId = R.drawable.tbg2;
		else if (EraserActivity.curBgType == 4)
			drawableId = R.drawable.tbg3;
		else if (EraserActivity.curBgType == 5)
			drawableId = R.drawable.tbg4;
		else if (EraserActivity.curBgType == 6)
			drawableId = R.drawable.tbg5;

		final int finalDrawableId = drawableId;
		// Posted to the view's queue, so the images are set after onCreate has returned.
		main_rel.post(new Runnable() {

			@Override
			public void run() {
				tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(
						FeatherActivity.this, finalDrawableId, width, height));
				main_img.setImageBitmap(bitmap);
			}
		});

		main_img.setOnTouchListener(new MultiTouchListener().enableRotation(true));
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Feathering is applied only when the drag ends, and always from
				// EraserActivity.bitmap, so blurs never stack. Progress 0 restores the unfeathered
				// image.
				if (seekBar.getProgress() == 0)
					main_img.setImageBitmap(bitmap = EraserActivity.bitmap);
				else
					main_img.setImageBitmap(bitmap = processingBitmap_Blur(
							EraserActivity.bitmap, seekBar.getProgress()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		((TextView) findViewById(R.id.headertext)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_smooth)).setTypeface(ttf);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.save_image_btn:
			showSaveOptDialog();
			break;
		}
	}

	private void showSaveOptDialog() {
		// All three resolution options become available again each time a new save starts.
		rflag1 = true;
		rflag2 = true;
		rflag3 = true;
		final Dialog saveOptDialog = new Dialog(FeatherActivity.this);
		saveOptDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		saveOptDialog.setContentView(R.layout.layout_save);

		TextView btn_add_bg = (TextView) saveOptDialog
				.findViewById(R.id.btn_add_bg);
		btn_add_bg.setTypeface(ttf);
		btn_add_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveOptDialog.dismiss();
				Intent addBgIntent = new Intent(FeatherActivity.this,
						AddBackgroundActivity.class);
				startActivity(addBgIntent);
			}
		});

		TextView btn_save_png = (TextView) saveOptDialog
				.findViewById(R.id.btn_save_png);
		btn_save_png.setTypeface(ttf);
		btn_save_png.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOptDialog.dismiss();
				showResolutionOptDialog();
				// Setting the format after opening the resolution dialog is enough, because
				// saveBitmap only runs once a resolution button is tapped.
				inPNG=true;//png
			}
		});

		TextView btn_save_jpg = (TextView) saveOptDialog
				.findViewById(R.id.btn_save_jpg);
		btn_save_jpg.setTypeface(ttf);
		btn_save_jpg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logo row is made visible only long enough for its drawing cache to be
				// copied, then hidden again.
				logo_ll.setVisibility(View.VISIBLE);
				logo_ll.setDrawingCacheEnabled(true);
				logo = Bitmap.createBitmap(logo_ll.getDrawingCache());
				logo_ll.setDrawingCacheEnabled(false);
				logo_ll.setVisibility(View.INVISIBLE);
				saveOptDialog.dismiss();
				showResolutionOptDialog();
				inPNG=false;//jpg
			}
		});
		
		saveOptDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		saveOptDialog.show();
	}

	/**
	 * Offers the full source size, 60% and 40% of it, and passes the longer side to saveBitmap.
	 * For a 4000 x 3000 photo these are 4000, 2400 (2400 x 1800) and 1600 (1600 x 1200).
	 */
	private void showResolutionOptDialog() {

		Options bitmapDimsMax = ImageUtils.getBitmapDims(
				EraserActivity.selectedImageUri, FeatherActivity.this);
		int maxWidth = bitmapDimsMax.outWidth;
		int maxHeight = bitmapDimsMax.outHeight;

		int highWidth = (int) (bitmapDimsMax.outWidth * 0.6f);
		int highHeight = (int) (bitmapDimsMax.outHeight * 0.6f);

		int normalWidth = (int) (bitmapDimsMax.outWidth * 0.4f);
		int normalHeight = (int) (bitmapDimsMax.outHeight * 0.4f);

		final Dialog resolOptDialog = new Dialog(FeatherActivity.this);
		resolOptDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		resolOptDialog.setContentView(R.layout.layout_save);

		// Reuses the save-option layout, so the three buttons there are relabelled as max, high
		// and normal.
		TextView btn_max_resol = (TextView) resolOptDialog
				.findViewById(R.id.btn_add_bg);
		btn_max_resol.setText(getResources().getString(R.string.max_resol) + "\n"
				+ maxWidth + " x " + maxHeight);
		btn_max_resol.setTypeface(ttf);
		if (rflag1) {
			btn_max_resol.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resolOptDialog.dismiss();
					saveBitmap(maxWidth > maxHeight ? maxWidth : maxHeight);
					rflag1 = false;
				}
			});
			btn_max_resol.setBackgroundColor(Color.parseColor("#3bc3f5"));
			btn_max_resol.setTextColor(Color.BLACK);
		} else {
			// An option already used in this save session gets no click listener and is shown
			// greyed out.
			btn_max_resol.setBackgroundColor(Color.GRAY);
			btn_max_resol.setTextColor(Color.parseColor("#3c000000"));
		}

		TextView btn_high_resol = (TextView) resolOptDialog
				.findViewById(R.id.btn_save_png);
		btn_high_resol.setText(getResources().getString(R.string.high_resol)
				+ "\n" + highWidth + " x " + highHeight);
		btn_high_resol.setTypeface(ttf);
		if (rflag2) {
			btn_high_resol.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resolOptDialog.dismiss();
					saveBitmap(highWidth > highHeight ? highWidth : highHeight);
					rflag2 = false;
				}
			});
			btn_high_resol.setBackgroundColor(Color.parseColor("#3bc3f5"));
			btn_high_resol.setTextColor(Color.BLACK);
		} else {
			btn_high_resol.setBackgroundColor(Color.GRAY);
			btn_high_resol.setTextColor(Color.parseColor("#3c000000"));
		}

		TextView btn_normal_resol = (TextView) resolOptDialog
				.findViewById(R.id.btn_save_jpg);
		// Unlike the other two, the normal option's label carries no dimensions.
		btn_normal_resol.setText(getResources().getString(R.string.normal_resol));
		btn_normal_resol.setTypeface(ttf);
		if (rflag3) {
			btn_normal_resol.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resolOptDialog.dismiss();
					saveBitmap(normalWidth > normalHeight ? normalWidth : normalHeight);
					rflag3 = false;
				}
			});
			btn_normal_resol.setBackgroundColor(Color.parseColor("#3bc3f5"));
			btn_normal_resol.setTextColor(Color.BLACK);
		} else {
			btn_normal_resol.setBackgroundColor(Color.GRAY);
			btn_normal_resol.setTextColor(Color.parseColor("#3c000000"));
		}
		
		resolOptDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		resolOptDialog.show();
	}

	/**
	 * Stores dimen in the static dimension field. It then writes the file off the UI thread while
	 * a non-cancelable progress dialog is shown, and reports the outcome when that dialog is
	 * dismissed.
	 */
	private void saveBitmap(final int dimen) {
		dimension = dimen;

		// Cleared first so that a result from an earlier save cannot count as success.
		saved = false;
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				FeatherActivity.this, "", getString(R.string.save_image_),
				true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File sdDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					final File pictureFileDir = new File(sdDir,
							"/Change Photo Background");
					// Files go into a folder under the public DCIM directory. If that folder can't
					// be created, the user is told and nothing is written.
					if (!pictureFileDir.exists()
							&& !pictureFileDir.mkdirs()) {
						Log.d("", "Can't create directory to save image.");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Can't create directory to save image.",
										Toast.LENGTH_LONG).show();
							}
						});
						ringProgressDialog.dismiss();
						return;
					}
					
					// The timestamp in the name makes each save a new file, for example
					// Photo_<millis>.png.
					String photoFile = "Photo_" + System.currentTimeMillis();
					if(inPNG)
						photoFile += ".png";
					else 
						photoFile += ".jpg";
					
					filename = pictureFileDir.getPath() + File.separator
							+ photoFile;
					File pictureFile = new File(filename);
					if (inPNG) {
						savePNGImage(pictureFile, dimen);
						ringProgressDialog.dismiss();
					} else {
						saveJPGImage(pictureFile, dimen);
						ringProgressDialog.dismiss();
					}

					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ringProgressDialog.dismiss();
			}
		}).start();

		// This is the only place the outcome is acted on. It checks saved because exceptions in
		// the worker are caught and only printed.
		ringProgressDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (saved) {

					Toast.makeText(
							getApplicationContext(),
							getString(R.string.saved) + " "
									+ filename, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(FeatherActivity.this,
							ShareActivity.class);
					intent.putExtra("path", filename);
					// Tells ShareActivity whether the file is a PNG.
					intent.putExtra("showTbg", inPNG);
					startActivity(intent);

					// Shows the loaded AdMob interstitial if there is one. Otherwise it falls back
					// to Ads_init's interstitial, and if that isn't loaded either, it starts
					// loading one.
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						if (Ads_init.isLoaded()) {
							Ads_init.showInterstitialAd(getApplicationContext());
						} else {
							new Ads_init().loadInterstitialAds(getPackageName());
						}
					}

				} else {

					// Picks the device-default dialog theme on API 14 and above, and the older
					// dialog theme below that.
					int style = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						style = android.R.style.Theme_DeviceDefault_Dialog;
					} else
						style = android.R.style.Theme_Dialog;

					Builder alert = new Builder(FeatherActivity.this, style);
					alert.setTitle(getResources().getString(
							R.string.resolution_error_title));
					alert.setMessage(getResources().getString(
							R.string.rsolution_error_msg));
					alert.setCancelable(false);
					alert.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								@TargetApi(Build.VERSION_CODES.M)
								public void onClick(DialogInterface dialog,
										int which) {
									// Going back to the resolution dialog lets the user pick
									// another size. Options already tried stay greyed out.
									showResolutionOptDialog();
								}
							});
					
					AlertDialog errDialog = alert.create();
					errDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
					errDialog.show();
				}
			}
		});
	}

	// /Save as png image on SD card
	private void savePNGImage(File pictureFile, int dimen) throws IOException {
		// Scales the shown image to the resampled photo's size and combines the two through
		// ImageUtils.bitmapmasking, then writes the result as a full-quality PNG. Out-of-memory
		// errors are caught, so failure shows only as saved staying false.
		Log.i("texting", "In savePNGImage " + dimen);
		Bitmap b = null;
		try {
			b = ImageUtils.getResampleImageBitmap(
					EraserActivity.selectedImageUri, FeatherActivity.this,
					dimen);

			// Both bitmaps must share the resampled photo's size before they are combined.
			bitmap = Bitmap.createScaledBitmap(bitmap, b.getWidth(),
					b.getHeight(), true);
			bitmap = ImageUtils.bitmapmasking(b, bitmap);
			b.recycle();

			if (!pictureFile.exists()) {
				pictureFile.createNewFile();
			}
			FileOutputStream ostream = new FileOutputStream(pictureFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			ostream.flush();
			ostream.close();
			saved = true;

			// Asks the media scanner to index the new file so it appears in galleries.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(pictureFile)));

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.i("texting", "In OutOfMemoryError " + e.getMessage());

		} finally {
			try {
				Log.i("texting", "In Finally");
				if (b != null)
					b.recycle();
				// The save replaced the shared bitmap with a full-size composite, so the on-screen
				// version is rebuilt from the current seek bar value.
				if (seekBar.getProgress() == 0)
					bitmap = EraserActivity.bitmap;
				else
					bitmap = processingBitmap_Blur(EraserActivity.bitmap,
							seekBar.getProgress());

				// Once the 40% option has been used and the save still failed, it retries at 90%
				// of the size each time: 1600, then 1440, then 1296, and so on until a write
				// succeeds or the size is down to 1.
				if (!rflag3 && !saved && dimen > 1) {
					savePNGImage(pictureFile, (int) (dimen * 0.9f));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// /Save as jpg image on SD card
	private void saveJPGImage(File pictureFile, int dimen) throws IOException {
		// Like the PNG path, but the output is composited onto white with the logo in the
		// bottom-right corner and written as a full-quality JPEG. It reads logo, so a logo must
		// have been captured first.
		Log.i("texting", "In saveJPGImage " + dimen);
		Bitmap b = null;
		try {
			b = ImageUtils.getResampleImageBitmap(
					EraserActivity.selectedImageUri, FeatherActivity.this,
					dimen);
			float wr = b.getWidth();
			float hr = b.getHeight();

			float wd = logo.getWidth();
			float he = logo.getHeight();
			float rat1 = wd / he;
			float rat2 = he / wd;

			bitmap = Bitmap.createScaledBitmap(bitmap, b.getWidth(),
					b.getHeight(), true);
			bitmap = ImageUtils.bitmapmasking(b, bitmap);
			b.recycle();

			// Shrinks the logo to fit the image while keeping its aspect ratio. Only width is
			// checked when the logo is too wide. For example, a 2000 x 500 logo on a 1600-wide
			// image becomes 1600 x 400.
			if (wd > wr) {
				wd = wr;
				he = wd * rat2;
				logo = Bitmap.createScaledBitmap(logo, (int) (wd), (int) (he),
						false);
			} else if (he > hr) {
				he = hr;
				wd = he * rat1;
				logo = Bitmap.createScaledBitmap(logo, (int) (wd), (int) (he),
						false);
			}

			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), bitmap.getConfig());
			final Canvas canvas = new Canvas(newBitmap);
			// JPEG has no alpha, so transparent areas become white instead of black.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0f, 0f, null);
			// Aligns the logo's bottom-right corner with the image's. A 400 x 100 logo on 1600 x
			// 1200 goes at (1200, 1100).
			canvas.drawBitmap(logo, wr - logo.getWidth(), hr - logo.getHeight(),
					null);

			if (!pictureFile.exists()) {
				pictureFile.createNewFile();
			}

			FileOutputStream ostream = new FileOutputStream(pictureFile);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
			ostream.flush();
			ostream.close();
			newBitmap.recycle();
			logo.recycle();

			saved = true;

			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(pictureFile)));

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.i("texting", "In OutOfMemoryError " + e.getMessage());

		} finally {
			try {
				Log.i("texting", "In Finally");
				if (b != null)
					b.recycle();
				if (seekBar.getProgress() == 0)
					bitmap = EraserActivity.bitmap;
				else
					bitmap = processingBitmap_Blur(EraserActivity.bitmap,
							seekBar.getProgress());

				// Same shrinking retry as the PNG path.
				if (!rflag3 && !saved && dimen > 1) {
					saveJPGImage(pictureFile, (int) (dimen * 0.9f));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Feathers by drawing the source photo through a blurred, inset copy of the cut-out's alpha.
	 * With SRC_IN, the photo's pixels survive only where the mask has coverage, weighted by how
	 * strong it is.
	 */
	Bitmap processingBitmap_Blur(Bitmap bit, int br) {
		Bitmap resultingImage = Bitmap.createBitmap(bit.getWidth(),
				bit.getHeight(), bit.getConfig());

		// The photo is resized to the cut-out so that pixel positions line up under the mask.
		orgBit = Bitmap.createScaledBitmap(orgBit, bit.getWidth(),
				bit.getHeight(), false);

		Bitmap alpha = getBlurAlpha(bit, br);

		Canvas canvas = new Canvas();
		canvas.setBitmap(resultingImage);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(alpha, 0, 0, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(orgBit, 0, 0, paint);

		alpha.recycle();
		return resultingImage;
	}

	/**
	 * Blurs the alpha channel of bit with radius br, then insets the blurred mask by br on each
	 * side.
	 */
	public Bitmap getBlurAlpha(Bitmap bit, int br) {

		Bitmap resultingImage = Bitmap.createBitmap(bit.getWidth(),
				bit.getHeight(), bit.getConfig());
		Bitmap alpha = bit.extractAlpha();

		Canvas canvas = new Canvas();
		canvas.setBitmap(resultingImage);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// BlurMaskFilter spreads the mask edge roughly br pixels both inward and outward from the
		// original outline.
		paint.setMaskFilter(new BlurMaskFilter(br, BlurMaskFilter.Blur.NORMAL));
		canvas.drawBitmap(alpha, 0, 0, paint);
		return getresizedAlpha(resultingImage, br);
	}

	/**
	 * Scales the mask down by 2 x br on each axis and centres it, so the blur stays within the
	 * original outline. For a 600 x 800 mask and br 20, it is drawn at 560 x 760 from (20, 20). br
	 * must be below half of each side, or the scaled size is not positive.
	 */
	public Bitmap getresizedAlpha(Bitmap alpha, int br) {
		Bitmap resultingImage = Bitmap.createBitmap(alpha.getWidth(),
				alpha.getHeight(), alpha.getConfig());

		Bitmap bitmap = Bitmap.createScaledBitmap(alpha,
				alpha.getWidth() - br * 2, alpha.getHeight() - br * 2, true);
		Canvas canvas = new Canvas();
		canvas.setBitmap(resultingImage);
		canvas.drawBitmap(bitmap, br, br, null);

		return resultingImage;
	}
	
	/**
	 * Starts loading the interstitial so it may be ready by the time a save succeeds.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// Frees the bitmaps this activity owns and clears the static reference so the image isn't
		// held after the screen closes.
		if (orgBit != null) {
			orgBit.recycle();
			orgBit = null;
		}
		if (logo != null) {
			logo.recycle();
			logo = null;
		}
		if (bitmap != null) {
			// At zero feather this is EraserActivity.bitmap, which the editor still shows.
			if (bitmap != EraserActivity.bitmap)
				bitmap.recycle();
			bitmap = null;
		}

		super.onDestroy();
	}

}
