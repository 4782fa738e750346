/*
 * Robolectric tests for EraserActivity, each opened through Steps.open on a generated blue-and-red
 * photo. The tests click buttons and send touches, then draw main_rel_parent into a 320 x 350
 * bitmap and compare single pixels with pixels of the background tile drawables that tile()
 * decodes. They cover how an import is fitted, erasing on a JPEG, a failed import, cycling the
 * background tiles, and the sliding tool bars.
 */
package com.syrobex.Designs;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

	@Test
	public void importFitsThePhotoOverTheTiles() {
		// The photo's red half spans x 200 to 600 and y 150 to 450, which at scale 0.4 becomes x
		// 80 to 240 and y 115 to 235 in the area.
		EraserActivity a = Steps.open(Steps.photo(800, 600), false);
		View area = a.findViewById(R.id.main_rel_parent);
		// The bitmap is sized to the area the assertions expect, so the coordinates below are the
		// area's own.
		Bitmap shot = Bitmap.createBitmap(320, 350, Bitmap.Config.ARGB_8888);
		area.draw(new Canvas(shot));
		int tile = tile(R.drawable.tbg).getPixel(0, 0);
		// 800 x 600 fitted to 320 x 350 is 320 x 240, centred: rows 55 to 294
		assertEquals(tile, shot.getPixel(0, 0));
		// Row 52 lies above the photo's first row, 55, so the tile shows there, while row 58 is
		// the photo's blue ground.
		assertEquals(tile, shot.getPixel(160, 52));
		assertEquals(Color.BLUE, shot.getPixel(160, 58));
		// At x = 1 the point is left of the red part, which starts at x 80, so it is blue.
		assertEquals(Color.BLUE, shot.getPixel(1, 175));
		assertEquals(Color.RED, shot.getPixel(160, 175));
		assertEquals(Color.BLUE, shot.getPixel(318, 291));
		// The point (288, 318) is below the photo's last row, 294, so only the background shows.
		assertEquals(tile, shot.getPixel(320 - 32, 350 - 32));
	}

	@Test
	public void eraseOnAJpegShowsTheTileBehind() throws Exception {
		Uri photo = Steps.photo(800, 600);
		// The PNG is re-encoded as JPEG at quality 90 into the same file, so the eraser works on
		// JPEG-decoded pixels.
		BitmapFactory.decodeFile(photo.getPath()).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(photo.getPath()));
		EraserActivity a = Steps.open(photo, false);
		a.findViewById(R.id.erase_btn).performClick();
		// Child 1 of main_rel is the view that takes the drawing touches.
		View dv = ((ViewGroup) a.findViewById(R.id.main_rel)).getChildAt(1);
		// The target is 75 px above the finger: (160, 120) on the photo, (160, 175) in the area.
		Steps.touch(dv, MotionEvent.ACTION_DOWN, 160, 195);
		Steps.touch(dv, MotionEvent.ACTION_UP, 160, 195);
		Bitmap shot = Bitmap.createBitmap(320, 350, Bitmap.Config.ARGB_8888);
		a.findViewById(R.id.main_rel_parent).draw(new Canvas(shot));
		// The erased point must now show the background tile's colour, not the red part of the
		// photo.
		assertEquals(tile(R.drawable.tbg).getPixel(0, 15), shot.getPixel(160, 175));
	}

	@Test
	public void importFailsWithoutAPhotoAndToolsWarnBeforeIt() {
		// A null URI and a URI to a file that does not exist must both fail the import.
		for (Uri u : new Uri[] { null, Uri.parse("file:///none.png") }) {
			EraserActivity a = Steps.open(u, false);
			assertTrue(a.isFinishing());
			assertEquals(a.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
			// With nothing imported, a tool only shows import_img_warning.
			a.findViewById(R.id.auto_btn).performClick();
			assertEquals(a.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backgroundButtonStepsThroughTheTiles() {
		EraserActivity a = Steps.open(Steps.photo(80, 60), false);
		ImageView bg = a.findViewById(R.id.tbg_img);
		int[] tiles = { R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3,
				R.drawable.tbg4, R.drawable.tbg5 };
		// Seven steps through six tiles: at i = 6, 6 % 6 = 0, so the check also covers the wrap
		// back to tbg.
		for (int i = 0; i <= 6; i++) {
			Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
			Bitmap tile = tile(tiles[i % 6]);
			// Two sample points must match the tile's own pixels, which shows that this step
			// displays the expected tile.
			assertEquals(tile.getPixel(0, 0), shown.getPixel(64, 96));
			assertEquals(tile.getPixel(16, 16), shown.getPixel(48, 16));
			a.findViewById(R.id.btn_bg).performClick();
		}
	}

	@Test
	public void toolBarSlidesUpAndDownAndBackLeaves() {
		EraserActivity a = Steps.open(Steps.photo(80, 60), false);
		View up = a.findViewById(R.id.rel_up_btns), down = a.findViewById(R.id.rel_down_btns);
		assertEquals(View.VISIBLE, up.getVisibility());
		// The top bar hides after a timed change, so until() advances the looper until it is GONE.
		a.findViewById(R.id.rel_down).performClick();
		Steps.until(() -> up.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, down.getVisibility());
		// btn_up shows the top bar at once, while the lower bar only turns INVISIBLE later.
		a.findViewById(R.id.btn_up).performClick();
		assertEquals(View.VISIBLE, up.getVisibility());
		Steps.until(() -> down.getVisibility() == View.INVISIBLE);
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * Decodes from the Robolectric application's resources, giving the reference colours.
	 */
	private static Bitmap tile(int id) {
		return BitmapFactory.decodeResource(
				org.robolectric.RuntimeEnvironment.getApplication().getResources(), id);
	}
}
