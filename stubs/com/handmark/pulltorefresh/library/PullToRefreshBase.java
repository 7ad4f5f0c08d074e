// Stand-in for the Android-PullToRefresh library: a view holding a refreshable view; a drag down at its top or up at
// its bottom starts a refresh (a spinner above it) and calls the listener, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Turns a vertical drag of more than 60dp at either edge into a refresh, shown by one spinner
 * above the view. In the library, the default mode pulls only from the start, a pull-up needs
 * Mode.BOTH, and a pull-up shows its indicator at the bottom. This stub starts either refresh
 * whenever a listener is set.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final ProgressBar spinner;
	private final float threshold;
	@SuppressWarnings("rawtypes")
	private OnRefreshListener2 listener;
	private boolean refreshing;
	private float downY = Float.NaN;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		spinner = new ProgressBar(context);
		spinner.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(spinner, lp);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		threshold = 60 * getResources().getDisplayMetrics().density;
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<? super T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		spinner.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = e.getY();
		else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null) {
			float dy = e.getY() - downY;
			if (dy > threshold && isReadyForPullStart())
				refresh(true);
			else if (-dy > threshold && isReadyForPullEnd())
				refresh(false);
		}
		super.dispatchTouchEvent(e);
		return true;
	}

	@SuppressWarnings("unchecked")
	private void refresh(boolean down) {
		downY = Float.NaN;
		refreshing = true;
		spinner.setVisibility(VISIBLE);
		if (down)
			listener.onPullDownToRefresh(this);
		else
			listener.onPullUpToRefresh(this);
	}
}
