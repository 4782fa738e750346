/*
 * Robolectric tests that drive DrawingView through EraserActivity's buttons and synthetic touch
 * events, then read pixels from getFinalBitmap, where 0 means a cleared pixel. Steps.open starts
 * the screen, and the view is taken as main_rel's second child. stroke adds the offset to each
 * target's y, because the view edits offset / scale above the finger.
 */
package com.syrobex.Designs;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The photo is fitted to 320 x 240: blue ground, red rectangle over 80..240 x 60..180. */
@RunWith(RobolectricTestRunner.class)
public class DrawingViewTest {

	EraserActivity a;
	DrawingView dv;
	// Offset bar 225: the target is 75 px above the finger.
	float offset = 75;

	private void open(Uri photo, boolean tutorial) {
		a = Steps.open(photo, tutorial);
		// Depends on the layout order inside main_rel: index 1 must be the DrawingView.
		dv = (DrawingView) ((ViewGroup) a.findViewById(R.id.main_rel)).getChildAt(1);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/** A stroke through the given targets. */
	private void stroke(float... xy) {
		for (int i = 0; i < xy.length; i += 2)
			Steps.touch(dv, i == 0 ? ACTION_DOWN : ACTION_MOVE, xy[i], xy[i + 1] + offset);
		Steps.touch(dv, ACTION_UP, xy[xy.length - 2], xy[xy.length - 1] + offset);
	}

	private int px(int x, int y) {
		// getFinalBitmap returns a fresh copy on each call, so each read sees the current state.
		return dv.getFinalBitmap().getPixel(x, y);
	}

	@Test
	public void autoTakesTheGroundAndMoreWithAHigherThreshold() throws Exception {
		// A darker blue strip along the top: 55 off the ground's blue.
		Uri photo = Steps.photo(800, 600);
		// A decoded bitmap is immutable; the mutable copy is what the strip is drawn onto.
		Bitmap b = BitmapFactory.decodeFile(photo.getPath()).copy(Bitmap.Config.ARGB_8888, true);
		Paint p = new Paint();
		p.setColor(Color.rgb(0, 0, 200));
		// After fitting 800 to 320 (factor 0.4), the 50 px strip is 20 px tall, so y 5 lies inside
		// it.
		new Canvas(b).drawRect(0, 0, 800, 50, p);
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo.getPath()));
		open(photo, false);
		click(R.id.auto_btn);
		// The target is on the blue ground outside the rectangle; the fill clears the connected
		// ground and stops at the red and at the strip, whose blue is 55 below the ground's.
		stroke(300, 220);
		assertEquals(0, px(10, 100));
		assertEquals(0, px(310, 230));
		assertEquals(Color.RED, px(160, 120));
		assertEquals(Color.rgb(0, 0, 200), px(160, 5));
		View bar = a.findViewById(R.id.threshold_seekbar);
		// A touch at the bar's far end sets the highest threshold, and updateThreshHold reruns the
		// stored stroke on the picture from before it, which now also takes the strip.
		Steps.touch(bar, ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2);
		Steps.touch(bar, ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2);
		assertEquals(0, px(160, 5));
		assertEquals(0, px(10, 100));
		// Red still survives, so even the highest threshold stays below red's 255 difference from
		// blue in the red and blue channels.
		assertEquals(Color.RED, px(160, 120));
	}

	@Test
	public void eraseClearsACircleAndRestoreBringsItBack() {
		open(Steps.photo(800, 600), false);
		click(R.id.erase_btn);
		stroke(160, 120);
		assertEquals(0, px(160, 120));
		assertEquals(0, px(178, 120));
		// With scale 1 the brush radius comes out at about 20 px: x 178 is 18 px from the centre
		// and cleared, x 183 is 23 px away and kept.
		assertEquals(Color.RED, px(183, 120));
		click(R.id.restore_btn);
		// Restore paints with a shader over the original copy, so cleared pixels get their
		// original red back.
		stroke(160, 120, 170, 120);
		assertEquals(Color.RED, px(160, 120));
		assertEquals(Color.RED, px(178, 120));
	}

	@Test
	public void lassoCutsInsideThenOutsideAndNothingWithoutAPath() {
		open(Steps.photo(800, 600), false);
		click(R.id.lasso_btn);
		// The lasso rectangle 100..220 x 80..160 lies inside the red rectangle.
		stroke(100, 80, 220, 80, 220, 160, 100, 160);
		click(R.id.inside_cut_lay);
		assertEquals(0, px(160, 120));
		// x 90 is red but outside the lasso, so the inside cut leaves it.
		assertEquals(Color.RED, px(90, 120));
		assertEquals(Color.BLUE, px(10, 10));
		stroke(40, 30, 280, 30, 280, 210, 40, 210);
		// The outside cut with the larger rectangle 40..280 x 30..210 clears the corner at (10,
		// 10) and keeps (50, 40) inside it.
		click(R.id.outside_cut_lay);
		assertEquals(0, px(10, 10));
		assertEquals(Color.BLUE, px(50, 40));
		assertEquals(Color.RED, px(90, 120));
		// enableInsideCut nulls the path after a cut, so this second click changes nothing and
		// adds no undo step; the count stays at 2.
		click(R.id.outside_cut_lay);
		assertEquals(Color.BLUE, px(50, 40));
		assertEquals("2", ((TextView) a.findViewById(R.id.txt_undo)).getText().toString());
	}

	private void undoRedo(int button, String undos, String redos) {
		click(button);
		// The activity shows a dialog for undo and redo, and the counters are read only once it
		// has closed.
		Steps.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(undos, ((TextView) a.findViewById(R.id.txt_undo)).getText().toString());
		assertEquals(redos, ((TextView) a.findViewById(R.id.txt_redo)).getText().toString());
	}

	@Test
	public void undoAndRedoStepWithCounts() {
		open(Steps.photo(800, 600), false);
		click(R.id.erase_btn);
		// Two separate erase strokes make two undo steps.
		stroke(30, 30);
		stroke(160, 120);
		undoRedo(R.id.btn_undo, "1", "1");
		assertEquals(Color.RED, px(160, 120));
		assertEquals(0, px(30, 30));
		undoRedo(R.id.btn_undo, "0", "2");
		assertEquals(Color.BLUE, px(30, 30));
		assertFalse(a.findViewById(R.id.btn_undo).isEnabled());
		undoRedo(R.id.btn_redo, "1", "1");
		assertEquals(0, px(30, 30));
		assertEquals(Color.RED, px(160, 120));
		// A new stroke goes through saveUndo, which empties redo, and adds an undo step to the one
		// that is left.
		stroke(290, 200);
		assertEquals("0", ((TextView) a.findViewById(R.id.txt_redo)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.txt_undo)).getText().toString());
	}

	/** Two fingers on main_rel at y 100, the second at x2. */
	private void fingers(View v, int action, float x2) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(),
				new MotionEvent.PointerCoords() };
		pp[1].id = 1;
		pc[0].x = 100;
		pc[0].y = pc[1].y = 100;
		pc[1].x = x2;
		// Two pointers, both at y 100, pointer 0 at x 100 and pointer 1 at x2.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void zoomScalesTheViewAndTheBrush() {
		open(Steps.photo(800, 600), false);
		click(R.id.zoom_btn);
		View rel = a.findViewById(R.id.main_rel);
		Steps.touch(rel, ACTION_DOWN, 100, 100);
		// The span goes from 50 (100 to 150) to 100 (100 to 200) in one move, so main_rel is
		// expected to scale by 2.
		fingers(rel, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 150);
		fingers(rel, ACTION_MOVE, 200);
		fingers(rel, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 200);
		Steps.touch(rel, ACTION_UP, 100, 100);
		assertEquals(2, rel.getScaleX(), 0.01);
		click(R.id.erase_btn);
		// main_rel is scaled by 2, so the view shifts the target by 75 / 2 = 37.5 in bitmap
		// coordinates.
		offset = 75 / 2f;
		stroke(160, 120);
		assertEquals(0, px(160, 120));
		// The brush also halves to about 10 px: x 168 is 8 px away and cleared, x 172 is 12 px
		// away and kept.
		assertEquals(0, px(168, 120));
		assertEquals(Color.RED, px(172, 120));
	}

	@Test
	public void tutorialUnlocksEachToolInTurn() {
		open(Steps.photo(800, 600), true);
		Bitmap demo = ImageUtils.resizeBitmap(
				BitmapFactory.decodeResource(a.getResources(), R.drawable.demo_img), 320, 350);
		// The working bitmap is given alpha when shown, so the demo needs it too for sameAs to
		// compare equal.
		demo.setHasAlpha(true);
		assertTrue(demo.sameAs(dv.getFinalBitmap()));
		View auto = a.findViewById(R.id.auto_btn), lasso = a.findViewById(R.id.lasso_btn),
				erase = a.findViewById(R.id.erase_btn), restore = a.findViewById(R.id.restore_btn),
				zoom = a.findViewById(R.id.zoom_btn);
		assertFalse(auto.isEnabled());
		click(R.id.btn_up);
		// Auto turns on only after btn_up, and later, hence the wait.
		Steps.until(auto::isEnabled);
		click(R.id.auto_btn);
		stroke(5, 5);
		assertTrue(lasso.isEnabled());
		// Each tool, once used, is expected to enable the next one and disable those before it.
		assertFalse(auto.isEnabled() || erase.isEnabled());
		click(R.id.lasso_btn);
		stroke(100, 80, 220, 80, 220, 160);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_instr).getVisibility());
		assertFalse(erase.isEnabled());
		click(R.id.inside_cut_lay);
		assertTrue(erase.isEnabled());
		click(R.id.erase_btn);
		stroke(160, 120);
		assertTrue(restore.isEnabled());
		assertFalse(zoom.isEnabled());
		click(R.id.restore_btn);
		stroke(160, 120);
		assertTrue(zoom.isEnabled());
		a.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative answer keeps the screen and the tutorial; needForTut stays true until the
		// final dialog.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Steps.until(() -> !ask.isShowing());
		assertFalse(a.isFinishing());
		click(R.id.zoom_btn);
		View rel = a.findViewById(R.id.main_rel);
		Steps.touch(rel, ACTION_DOWN, 100, 100);
		Steps.touch(rel, ACTION_UP, 100, 100);
		SharedPreferences prefs = a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("needForTut", true));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The final dialog's ok is expected to store needForTut as false and close the screen.
		d.findViewById(R.id.ok).performClick();
		assertFalse(prefs.getBoolean("needForTut", true));
		assertTrue(a.isFinishing());

		// Removing the key makes the next open start the tutorial again.
		prefs.edit().remove("needForTut").commit();
		open(Steps.photo(800, 600), true);
		a.onBackPressed();
		// The positive answer skips the tutorial, closing the screen and storing needForTut as
		// false.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.until(a::isFinishing);
		assertFalse(prefs.getBoolean("needForTut", true));

		// Skipped within the first second, the import never starts.
		prefs.edit().remove("needForTut").commit();
		// Built with no photo uri and destroyed before the first second has passed.
		ActivityController<EraserActivity> early = Robolectric.buildActivity(EraserActivity.class).setup();
		early.get().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		early.destroy();
		// The looper is run just past one second after the destroy, and no progress dialog may
		// have appeared.
		ShadowLooper.idleMainLooper(1001, MILLISECONDS);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void saveHandsTheCutOutToFeather() {
		open(Steps.photo(800, 600), false);
		click(R.id.erase_btn);
		stroke(160, 120);
		click(R.id.save_image_btn);
		assertEquals(FeatherActivity.class.getName(), shadowOf(a).getNextStartedActivity()
				.getComponent().getClassName());
		// Saving is expected to leave a copy of the working picture in the static
		// EraserActivity.bitmap for FeatherActivity, with the erased pixel still cleared.
		assertTrue(dv.getFinalBitmap().sameAs(EraserActivity.bitmap));
		assertEquals(0, EraserActivity.bitmap.getPixel(160, 120));
	}
}
