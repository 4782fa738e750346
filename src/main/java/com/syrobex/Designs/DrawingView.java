package com.syrobex.Designs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the working copy of the picture and edits it by touch in one of the modes: 0 none (zoom),
 * 1 erase, 2 auto, 3 lasso, 4 restore. The target is the finger moved up by the offset.
 */
public class DrawingView extends ImageView {

	public interface UndoRedoListener {
		void enableUndo(boolean enable, int undoRemainSteps);

		void enableRedo(boolean enable, int redoRemainSteps);
	}

	public interface ActionListener {
		void onActionCompleted(int mode);

		void onAction(int action);
	}

	private Bitmap orgBit, bitmap;
	private Canvas c;
	private int MODE = 0;
	private boolean isTouchEnable = false;
	private int radius = 20, offset = 75, threshold = 30;
	private float scale = 1;
	private float fingerX, fingerY, lastX, lastY;
	private Path lassoPath;
	// The last auto stroke's points and the picture before it, so a new threshold can redo it.
	private ArrayList<PointF> autoPoints;
	private Bitmap autoBase;
	private ArrayList<Bitmap> undoList = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> redoList = new ArrayList<Bitmap>();
	private Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private UndoRedoListener undoRedoListener;
	private ActionListener actionListener;

	public DrawingView(Context context) {
		super(context);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		restorePaint.setStrokeCap(Paint.Cap.ROUND);
		targetPaint.setStyle(Paint.Style.STROKE);
		targetPaint.setStrokeWidth(3);
		targetPaint.setColor(Color.RED);
	}

	/**
	 * Keeps its own copies, as the caller recycles bm: the original for restore and the working
	 * picture that is shown.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		orgBit = bm.copy(Bitmap.Config.ARGB_8888, false);
		restorePaint.setShader(new BitmapShader(orgBit, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
		show(bm.copy(Bitmap.Config.ARGB_8888, true));
		fingerX = bm.getWidth() / 2;
		fingerY = bm.getHeight() / 2;
	}

	private void show(Bitmap b) {
		bitmap = b;
		// A JPEG decodes without alpha; the working picture needs it to show what is cleared.
		bitmap.setHasAlpha(true);
		// With no density the view's wrap-content size is the bitmap's, so view and bitmap
		// coordinates agree.
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		c = new Canvas(bitmap);
		super.setImageBitmap(bitmap);
	}

	public void enableTouchClear(boolean enable) {
		isTouchEnable = enable;
	}

	public void setMODE(int mode) {
		MODE = mode;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	/** main_rel is zoomed by scale, so radius and offset shrink by it to keep their screen size. */
	public void updateOnScale(float scale) {
		this.scale = scale;
		invalidate();
	}

	public void setUndoRedoListener(UndoRedoListener listener) {
		undoRedoListener = listener;
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouchEnable)
			return super.onTouchEvent(event);
		fingerX = event.getX();
		fingerY = event.getY();
		float x = fingerX, y = fingerY - offset / scale;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			actionListener.onAction(MotionEvent.ACTION_DOWN);
			if (MODE == 3) {
				lassoPath = new Path();
				lassoPath.moveTo(x, y);
			} else {
				saveUndo();
				autoPoints = null;
				if (MODE == 2) {
					autoBase = undoList.get(undoList.size() - 1);
					autoPoints = new ArrayList<PointF>();
				}
				editAt(x, y, x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (MODE == 3)
				lassoPath.lineTo(x, y);
			else
				editAt(lastX, lastY, x, y);
			break;
		case MotionEvent.ACTION_UP:
			actionListener.onAction(MotionEvent.ACTION_UP);
			if (MODE == 3) {
				lassoPath.close();
				actionListener.onActionCompleted(5);
			} else {
				actionListener.onActionCompleted(MODE);
			}
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	/** Applies the mode's edit for the stroke from (x0, y0) to the target (x, y). */
	private void editAt(float x0, float y0, float x, float y) {
		if (MODE == 2) {
			autoPoints.add(new PointF(x, y));
			autoClear((int) x, (int) y);
			return;
		}
		Paint p = MODE == 4 ? restorePaint : erasePaint;
		p.setStyle(Paint.Style.FILL);
		c.drawCircle(x, y, radius / scale, p);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2 * radius / scale);
		c.drawLine(x0, y0, x, y, p);
	}

	/** Clears the connected area whose colour is within the threshold of the colour at (x, y). */
	private void autoClear(int x, int y) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if (x < 0 || y < 0 || x >= w || y >= h)
			return;
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		int color = px[y * w + x];
		if (color == 0)
			return;
		// Cleared pixels become 0 as they are found, so each is taken once.
		int[] stack = new int[w * h];
		int n = 0;
		stack[n++] = y * w + x;
		px[y * w + x] = 0;
		while (n > 0) {
			int i = stack[--n];
			int[] next = { i % w > 0 ? i - 1 : -1, i % w < w - 1 ? i + 1 : -1, i - w, i + w };
			for (int j : next) {
				if (j >= 0 && j < px.length && px[j] != 0 && isNear(px[j], color)) {
					px[j] = 0;
					stack[n++] = j;
				}
			}
		}
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
	}

	private boolean isNear(int c1, int c2) {
		return Math.abs(Color.alpha(c1) - Color.alpha(c2)) <= threshold
				&& Math.abs(Color.red(c1) - Color.red(c2)) <= threshold
				&& Math.abs(Color.green(c1) - Color.green(c2)) <= threshold
				&& Math.abs(Color.blue(c1) - Color.blue(c2)) <= threshold;
	}

	/** Redoes the last auto stroke with the current threshold, from the picture before it. */
	public void updateThreshHold() {
		if (autoPoints == null)
			return;
		saveUndo();
		show(autoBase.copy(Bitmap.Config.ARGB_8888, true));
		for (PointF p : autoPoints)
			autoClear((int) p.x, (int) p.y);
		invalidate();
	}

	/** Clears what lies inside the closed lasso path, or outside it. */
	public void enableInsideCut(boolean inside) {
		if (lassoPath == null)
			return;
		saveUndo();
		autoPoints = null;
		lassoPath.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
		erasePaint.setStyle(Paint.Style.FILL);
		c.drawPath(lassoPath, erasePaint);
		lassoPath = null;
		invalidate();
		actionListener.onActionCompleted(3);
	}

	/** Each change keeps the picture from before it as one undo step and empties redo. */
	private void saveUndo() {
		undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
		redoList.clear();
		updateUndoRedo();
	}

	public void undoChange() {
		step(undoList, redoList);
	}

	public void redoChange() {
		step(redoList, undoList);
	}

	/** Shows the last picture of one list and keeps the working one on the other. */
	private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
		if (from.isEmpty())
			return;
		to.add(bitmap);
		show(from.remove(from.size() - 1));
		autoPoints = null;
		updateUndoRedo();
		invalidate();
	}

	private void updateUndoRedo() {
		undoRedoListener.enableUndo(undoList.size() > 0, undoList.size());
		undoRedoListener.enableRedo(redoList.size() > 0, redoList.size());
	}

	/** A copy of the working picture at its full size, or null when there is none. */
	public Bitmap getFinalBitmap() {
		if (bitmap == null)
			return null;
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isTouchEnable)
			return;
		canvas.drawCircle(fingerX, fingerY - offset / scale, radius / scale, targetPaint);
		if (MODE == 3 && lassoPath != null)
			canvas.drawPath(lassoPath, targetPaint);
	}
}
