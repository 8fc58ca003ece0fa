// Stand-in for the map SDK: the map's default touch handling (taps and long presses only).
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;

/**
 * Feeds touches to a GestureDetector: a confirmed single tap calls onSingleTap and a long press
 * calls onLongPress. Subclasses may override either; by default they pass the event's x and y to
 * the map's OnSingleTapListener or OnLongPressListener.
 */
public class MapOnTouchListener implements View.OnTouchListener {
	private final MapView map;
	private final GestureDetector detector;

	public MapOnTouchListener(Context context, MapView view) {
		map = view;
		GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return onSingleTap(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				MapOnTouchListener.this.onLongPress(e);
			}
		};
		detector = new GestureDetector(context, gestures, new Handler(Looper.getMainLooper()));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	public boolean onSingleTap(MotionEvent e) {
		OnSingleTapListener listener = map.getOnSingleTapListener();
		if (listener != null) {
			listener.onSingleTap(e.getX(), e.getY());
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
		OnLongPressListener listener = map.getOnLongPressListener();
		if (listener != null) {
			listener.onLongPress(e.getX(), e.getY());
		}
	}
}
