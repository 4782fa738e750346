package com.syrobex.Designs;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger moves the view, two fingers scale it, and rotate it too once rotation is enabled.
 * Touches are read in the parent's frame, so the view's own movement does not feed back.
 */
public class MultiTouchListener implements View.OnTouchListener {

	private boolean isRotateEnabled = false;
	private TouchCallbackListener mTouchCallbackListener;
	private int mPrevCount;
	private float mPrevX, mPrevY, mPrevSpan, mPrevAngle;

	public MultiTouchListener() {
	}

	public MultiTouchListener enableRotation(boolean enable) {
		isRotateEnabled = enable;
		return this;
	}

	public void setOnTouchCallbackListener(TouchCallbackListener listener) {
		mTouchCallbackListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		MotionEvent e = MotionEvent.obtain(event);
		e.transform(view.getMatrix());
		int count = e.getPointerCount();
		float x = e.getX(0), y = e.getY(0), span = 0, angle = 0;
		if (count > 1) {
			float dx = e.getX(1) - x, dy = e.getY(1) - y;
			x += dx / 2;
			y += dy / 2;
			span = (float) Math.hypot(dx, dy);
			angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		}
		e.recycle();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mTouchCallbackListener != null)
				mTouchCallbackListener.onTouchCallback(view);
			break;
		case MotionEvent.ACTION_MOVE:
			// After a finger goes down or up the first move only takes the new reference.
			if (count != mPrevCount)
				break;
			view.setTranslationX(view.getTranslationX() + x - mPrevX);
			view.setTranslationY(view.getTranslationY() + y - mPrevY);
			if (count > 1 && mPrevSpan > 0) {
				view.setScaleX(view.getScaleX() * span / mPrevSpan);
				view.setScaleY(view.getScaleY() * span / mPrevSpan);
				if (isRotateEnabled)
					view.setRotation(view.getRotation() + angle - mPrevAngle);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchCallbackListener != null)
				mTouchCallbackListener.onTouchUpCallback(view);
			break;
		}
		mPrevCount = count;
		mPrevX = x;
		mPrevY = y;
		mPrevSpan = span;
		mPrevAngle = angle;
		return true;
	}

	public interface TouchCallbackListener {
		void onTouchCallback(View v);

		void onTouchUpCallback(View v);
	}
}
