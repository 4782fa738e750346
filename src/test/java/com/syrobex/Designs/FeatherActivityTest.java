/*
 * Robolectric tests for FeatherActivity, reached through Steps.feather, which cuts the blue ground
 * from an 800 x 600 photo. JUnit builds a new instance for each test, so every test starts with a
 * fresh photo and a fresh feather screen. softPixels moves the seek bar and counts the
 * half-transparent pixels in the shown result. saved() takes the ShareActivity intent a save
 * starts, checks its extras and the toast, and decodes the written file. The tests cover
 * feathering, PNG and JPG output at each size, a failed save and its retry dialog, sharing, and
 * saving over a picked background.
 */
package com.syrobex.Designs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeatherActivityTest {

	/**
	 * photo is declared before f because Steps.feather needs the file to exist.
	 */
	Uri photo = Steps.photo(800, 600);
	FeatherActivity f = Steps.feather(photo);

	/**
	 * Sums the absolute red, green and blue differences and ignores alpha, allowing for JPEG
	 * shifts: (250, 5, 0) against red gives 5 + 5 + 0 = 10, which counts as near.
	 */
	static boolean near(int c, int to) {
		return Math.abs(Color.red(c) - Color.red(to)) + Math.abs(Color.green(c) - Color.green(to))
				+ Math.abs(Color.blue(c) - Color.blue(to)) < 30;
	}

	int softPixels(float at) {
		View s = f.findViewById(R.id.seekbar);
		// Maps a fraction to a point on the track between the paddings: at = 0.2 on a 300 px bar
		// with 16 px paddings gives 16 + 0.2 * 268 = 69.6.
		float x = s.getPaddingLeft() + at * (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight());
		// A down and an up at the same point act as a tap, which sets the progress at x.
		Steps.touch(s, MotionEvent.ACTION_DOWN, x, s.getHeight() / 2);
		Steps.touch(s, MotionEvent.ACTION_UP, x, s.getHeight() / 2);
		Bitmap b = ((BitmapDrawable) ((ImageView) f.findViewById(R.id.main_img)).getDrawable()).getBitmap();
		int n = 0;
		// Only alpha strictly between 0 and 255 counts: 0 is fully cut and 255 is fully kept, so
		// the count measures the soft edge along the middle row.
		for (int x1 = 0; x1 < b.getWidth(); x1++) {
			int a = Color.alpha(b.getPixel(x1, b.getHeight() / 2));
			if (a > 0 && a < 255)
				n++;
		}
		return n;
	}

	Bitmap saved(Activity a, boolean png) {
		// getNextStartedActivity removes the intent it returns, so each save can be read only
		// once.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
		// The default !png makes a missing extra fail the check. showTbg is expected true only for
		// PNG.
		assertEquals(png, i.getBooleanExtra("showTbg", !png));
		assertEquals(a.getString(R.string.saved) + " " + i.getStringExtra("path"),
				ShadowToast.getTextOfLatestToast());
		return BitmapFactory.decodeFile(i.getStringExtra("path"));
	}

	@Test
	public void featherSoftensTheEdgeAndZeroMakesItSharpAgain() {
		assertTrue(softPixels(0.2f) > 0);
		assertEquals(0, softPixels(0));
		// Leaving a feather screen at zero keeps the cut-out that the editor still shows.
		Robolectric.buildActivity(FeatherActivity.class).setup().destroy();
		assertFalse(EraserActivity.bitmap.isRecycled());
	}

	@Test
	public void pngAtEachSizeIsTheCutOutOverTransparency() {
		// The size dialog reuses these button ids (max, 60 %, 40 %): 800 * 0.6 = 480 and 800 * 0.4
		// = 320.
		int[] sizes = { R.id.btn_add_bg, R.id.btn_save_png, R.id.btn_save_jpg }, sides = { 800, 480, 320 };
		for (int i = 0; i < 3; i++) {
			Steps.save(f, R.id.btn_save_png, sizes[i]);
			Bitmap b = saved(f, true);
			assertEquals(sides[i], b.getWidth());
			// The corner lies in the cut-away ground, so the PNG leaves it fully transparent.
			assertEquals(0, Color.alpha(b.getPixel(1, 1)));
			// PNG is lossless, so the kept centre must be exactly red.
			assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		}
	}

	@Test
	public void jpgIsWhiteWhereCutWithTheLogoBottomRight() {
		// The logo's width is read from the screen before saving and used to find the spot just
		// left of the logo.
		int lw = f.findViewById(R.id.logo_ll).getWidth();
		Steps.save(f, R.id.btn_save_jpg, R.id.btn_add_bg);
		Bitmap b = saved(f, false);
		int w = b.getWidth(), h = b.getHeight();
		// JPEG has no alpha, so the cut corner comes out white, and near() absorbs the compression
		// noise.
		assertTrue(near(b.getPixel(1, 1), Color.WHITE));
		assertTrue(near(b.getPixel(w / 2, h / 2), Color.RED));
		// The bottom-right corner is covered by the dark logo.
		assertTrue(near(b.getPixel(w - 2, h - 2), Color.BLACK));
		assertTrue(near(b.getPixel(w - lw - 2, h - 2), Color.WHITE));
	}

	@Test
	public void failedSaveShowsTheErrorAndOkOffersTheSizesLeft() {
		// With the source photo deleted, the save must fail: no activity starts, and an alert
		// shows rsolution_error_msg.
		new File(photo.getPath()).delete();
		Steps.save(f, R.id.btn_save_png, R.id.btn_add_bg);
		assertNull(shadowOf(f).getNextStartedActivity());
		AlertDialog err = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(f.getString(R.string.rsolution_error_msg), shadowOf(err).getMessage());
		err.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the size dialog reopened by OK appear before it is read.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		// The failed max size is greyed out, while the 60 % option keeps the active colour
		// 0xff3bc3f5.
		assertEquals(Color.GRAY, ((ColorDrawable) d.findViewById(R.id.btn_add_bg).getBackground()).getColor());
		assertEquals(0xff3bc3f5, ((ColorDrawable) d.findViewById(R.id.btn_save_png).getBackground()).getColor());
		// At 40% it retries ever smaller, then gives up with the same error.
		for (int format : new int[] { R.id.btn_save_png, R.id.btn_save_jpg }) {
			Steps.save(f, format, R.id.btn_save_jpg);
			// For both formats, a failed save at 40 % still ends with the error alert showing.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void shareSendsTheSavedFile() {
		Steps.save(f, R.id.btn_save_png, R.id.btn_save_jpg);
		Intent i = shadowOf(f).getNextStartedActivity();
		// ShareActivity is built from the very intent the save started, so it gets the same path.
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		s.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share carries the file's own file URI as EXTRA_STREAM with the PNG type.
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(new File(i.getStringExtra("path"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void addBackgroundSavesTheCutOutOverAPickedPhoto() throws Exception {
		f.findViewById(R.id.save_image_btn).performClick();
		// Choosing btn_add_bg in the first dialog starts AddBackgroundActivity instead of saving.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg).performClick();
		AddBackgroundActivity a = Robolectric.buildActivity(AddBackgroundActivity.class,
				shadowOf(f).getNextStartedActivity()).setup().get();
		// The new activity asks for a picture with GET_CONTENT straight away.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File bg = new File(a.getCacheDir(), "bg.png");
		// A plain green 40 x 30 PNG in the cache stands as the picked background.
		Bitmap g = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		g.eraseColor(Color.GREEN);
		g.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(bg));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bg)));
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.save_image_btn).performClick();
		// A save from here is expected as JPEG, so showTbg must be false.
		Bitmap b = saved(a, false);
		assertTrue(near(b.getPixel(1, 1), Color.GREEN));
		assertTrue(near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), Color.RED));

		// A fresh activity whose pick is cancelled must finish.
		AddBackgroundActivity c = Robolectric.buildActivity(AddBackgroundActivity.class).setup().get();
		shadowOf(c).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(c.isFinishing());
	}
}
