/*
 * Records a single touch path and strokes it in translucent red over whatever lies beneath. Each
 * move extends the path, notifies an optional listener and redraws. redrawOnBitmap wipes all
 * strokes.
 */
package com.dorraria.te.ui.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 涂抹层：铺满父布局，把手指划过的笔迹画在照片上
 */
public class ErasureView extends View {

	/**
	 * Called on every ACTION_MOVE, after the point is added and before the redraw.
	 */
	public interface ViewTouchListener {
		void moveEvent();
	}

	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewTouchListener viewTouchListener;

	public ErasureView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		paint.setColor(Color.RED);
		// Alpha 160 of 255 keeps the photo visible under the stroke.
		paint.setAlpha(160);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// 20dp converted to pixels, so density 2 gives 40 px.
		paint.setStrokeWidth(20 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewTouchListener(ViewTouchListener listener) {
		viewTouchListener = listener;
	}

	/** 清除笔迹，还原照片 */
	public void redrawOnBitmap() {
		path.reset();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts a new subpath, so earlier strokes stay on screen.
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			if (viewTouchListener != null) {
				viewTouchListener.moveEvent();
			}
			invalidate();
			break;
		}
		// Consumes every event, including DOWN, so the following MOVE events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
