// Stand-in for the handmark pull-to-refresh library (not served by any registry): a refreshable view under a
// header; pulling it down from its top past a threshold shows the header and calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private OnRefreshListener<T> listener;
	private boolean refreshing, pulling;
	private float downY;

	protected PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		// The header is one plain text line that shows only the last-updated label, without the
		// library's pull and refresh labels or image.
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull down means a refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				header.setText(label);
			}
		};
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
				&& event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = !refreshing && isReadyForPull();
			return true;
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(pulling && event.getY() > downY ? VISIBLE : GONE);
			return pulling;
		case MotionEvent.ACTION_UP:
			// A fixed 60dp pull triggers the refresh here; the library compares the pull with its
			// header's height and scrolls the content with the finger.
			if (pulling && event.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				if (listener != null)
					listener.onRefresh(this);
			} else if (!refreshing) {
				header.setVisibility(GONE);
			}
			pulling = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
