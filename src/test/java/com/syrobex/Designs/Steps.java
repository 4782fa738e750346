/*
 * Static helpers shared by the activity tests: photo() writes the test image, open() and feather()
 * bring up the editor screens, and touch(), until() and save() drive them. Each helper idles
 * Robolectric's main looper after acting, so posted work runs before the caller checks the
 * screens.
 */
package com.syrobex.Designs;

import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** photo() is a blue ground with a red rectangle over its middle half. */
public class Steps {

	/**
	 * Always writes p.png in the cache, so each call overwrites the last photo. For 800 x 600 the
	 * red part is x 200 to 600 and y 150 to 450. With integer division, 8 x 6 gives x 2 to 6 and y
	 * 1 to 4.
	 */
	public static Uri photo(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		Paint p = new Paint();
		p.setColor(Color.RED);
		new Canvas(b).drawRect(w / 4, h / 4, w * 3 / 4, h * 3 / 4, p);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return Uri.fromFile(f);
	}

	public static EraserActivity open(Uri data, boolean tutorial) {
		// A server address set earlier, for example by StartApp.serve, is kept.
		if (System.getProperty("ads.server") == null)
			System.setProperty("ads.server", "http://127.0.0.1:1");
		// Stores needForTut as false in MyPrefs. With tutorial true the stored value is left as it
		// is.
		if (!tutorial)
			RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
					.putBoolean("needForTut", false).commit();
		EraserActivity a = Robolectric.buildActivity(EraserActivity.class,
				new Intent(null, data)).setup().get();
		// Advancing 1001 ms of looper time runs work posted with delays of up to one second.
		ShadowLooper.idleMainLooper(1001, MILLISECONDS);
		ViewGroup main = a.findViewById(R.id.main_rel);
		// Returns once the import has failed (finishing) or has added a view to main_rel.
		until(() -> a.isFinishing() || main.getChildCount() > 0);
		return a;
	}

	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time equals the event time and the meta state is 0, enough for a single tap or
		// release.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		ShadowLooper.idleMainLooper();
	}

	public static void until(BooleanSupplier done) {
		// The deadline is in real time. Each round advances the looper 10 ms and sleeps 10 ms, so
		// work on other threads can finish, and the assertion fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(10, MILLISECONDS);
			LockSupport.parkNanos(10000000);
		}
	}

	/** open() on photo, auto takes the ground away, then FeatherActivity from save_image_btn. */
	public static FeatherActivity feather(Uri photo) {
		EraserActivity e = open(photo, false);
		e.findViewById(R.id.auto_btn).performClick();
		View dv = ((ViewGroup) e.findViewById(R.id.main_rel)).getChildAt(1);
		// A tap near the left edge of the drawing view, where the photo is blue.
		touch(dv, MotionEvent.ACTION_DOWN, 2, 80);
		touch(dv, MotionEvent.ACTION_UP, 2, 80);
		e.findViewById(R.id.save_image_btn).performClick();
		// The feather screen is built from the intent the editor started, as the app would be.
		FeatherActivity f = Robolectric.buildActivity(FeatherActivity.class,
				Shadows.shadowOf(e).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return f;
	}

	/** Saves in format (btn_save_png/jpg) at size (btn_add_bg max, btn_save_png 60%, btn_save_jpg 40%). */
	public static void save(FeatherActivity f, int format, int size) {
		f.findViewById(R.id.save_image_btn).performClick();
		// The first dialog picks the format. The size dialog that follows is looked up again.
		ShadowDialog.getLatestDialog().findViewById(format).performClick();
		ShadowDialog.getLatestDialog().findViewById(size).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		// The dialog that is latest after the size click is awaited until it closes, before the
		// result is checked.
		until(() -> !p.isShowing());
		ShadowLooper.idleMainLooper();
	}
}
