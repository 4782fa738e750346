package com.syrobex.Designs;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;

public class ImageUtils {

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Reads only the bounds; outWidth and outHeight stay 0 when the uri can't be opened.
	 */
	public static BitmapFactory.Options getBitmapDims(Uri uri, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return options;
	}

	/**
	 * Decodes with the largest power-of-two sample that keeps the longer side at or above
	 * maxSide, then scales down to exactly maxSide. A smaller image is never enlarged.
	 */
	public static Bitmap getResampleImageBitmap(Uri uri, Context context,
			int maxSide) throws IOException {
		BitmapFactory.Options dims = getBitmapDims(uri, context);
		int side = Math.max(dims.outWidth, dims.outHeight);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (side / (options.inSampleSize * 2) >= maxSide)
			options.inSampleSize *= 2;

		InputStream is = context.getContentResolver().openInputStream(uri);
		Bitmap b = BitmapFactory.decodeStream(is, null, options);
		is.close();

		int w = b.getWidth(), h = b.getHeight();
		if (w > maxSide || h > maxSide) {
			float scale = (float) maxSide / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(b, Math.round(w * scale),
					Math.round(h * scale), true);
			b.recycle();
			b = scaled;
		}
		return b;
	}

	/**
	 * Scales b to fit inside w x h, keeping its ratio.
	 */
	public static Bitmap resizeBitmap(Bitmap b, int w, int h) {
		float scale = Math.min((float) w / b.getWidth(), (float) h / b.getHeight());
		return Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale),
				Math.round(b.getHeight() * scale), true);
	}

	public static Bitmap getTiledBitmap(Context context, int resId, int w, int h) {
		Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT));
		new Canvas(b).drawRect(0, 0, w, h, p);
		return b;
	}

	/**
	 * The source's pixels where the mask (of the same size) has alpha, transparent elsewhere.
	 */
	public static Bitmap bitmapmasking(Bitmap source, Bitmap mask) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		c.drawBitmap(source, 0, 0, null);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		c.drawBitmap(mask, 0, 0, p);
		return result;
	}
}
