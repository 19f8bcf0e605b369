/*
 * Shows a header of coloured bars above a list when the list is scrolled to its first item,
 * revealing more bars as the list's Y position grows, and calls refreshList at the last stage.
 * setInfo must run first, since it inflates the header, finds the bars and creates the Handler.
 * The scroll listener then records four Y positions in order, each gated on the previous one, and
 * resets the header on every return to the top. A delayed Handler message also resets it 5 seconds
 * after the last callback at the top.
 */
package pkg.zerahan.meet_zrh.temp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import pkg.zerahan.meet_zrh.R;

public class PullToRefreshListView2 extends ListView {

	public LinearLayout mTopLayout;
	/**
	 * The five bars inside the inflated header; they stay null until setInfo runs.
	 */
	ImageView mImgRed, mImgOrange, mImgYellow, mImgGreen, mImgBlue;

	public PullToRefreshListView2(Context context) {
		super(context);
	}
	
	public PullToRefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    Context context;
    Handler handler;
	/**
	 * Must run before any scroll callback, because onScroll uses mTopLayout and handler, which are
	 * first assigned here.
	 */
	public void setInfo(Context con, String url) {
        this.context = con;
		mTopLayout = (LinearLayout)View.inflate(context, R.layout.mytext, null);

		// The header stays hidden until onScroll sees the first item at the top.
		mTopLayout.setVisibility(View.GONE);
		this.addHeaderView(mTopLayout);

        mImgRed = (ImageView)mTopLayout.findViewById(R.id.bar_red);
        mImgOrange = (ImageView)mTopLayout.findViewById(R.id.bar_orange);
        mImgYellow = (ImageView)mTopLayout.findViewById(R.id.bar_yellow);
        mImgGreen = (ImageView)mTopLayout.findViewById(R.id.bar_green);
        mImgBlue = (ImageView)mTopLayout.findViewById(R.id.bar_blue);
        resetHeaderView();
        handle();
	}

    /**
     * First visible position from the previous onScroll call, used to detect arriving at the top
     * from further down.
     */
    int mnFirstVisibleItem = 0;
    float fY1st = Float.NaN, fY2st = Float.NaN, fY3st = Float.NaN, fY4st = Float.NaN;
    /**
     * Hides every bar and clears the recorded positions. A NaN position means that stage has not
     * been reached yet; a list at its parent's top records 0.
     */
    private void resetHeaderView() {
        mImgRed.setVisibility(View.GONE);
        mImgOrange.setVisibility(View.GONE);
        mImgYellow.setVisibility(View.GONE);
        mImgGreen.setVisibility(View.GONE);
        mImgBlue.setVisibility(View.GONE);
        fY1st = Float.NaN;
        fY2st = Float.NaN;
        fY3st = Float.NaN;
        fY4st = Float.NaN;
        Log.d("MEET_TAG", "resetHeaderView");
        mbCall = false;
    }

    public void handle() {
        // The no-argument Handler binds to the calling thread's Looper; message 0 is the delayed
        // reset scheduled by onScroll.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        resetHeaderView();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    boolean mbCall = false;

    @SuppressLint("NewApi")
    OnScrollListener scrollListener = new OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @SuppressLint("NewApi")
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                mTopLayout.setVisibility(View.VISIBLE);
                // Arriving back at the top from a later item restarts the stages from scratch.
                if (mnFirstVisibleItem != firstVisibleItem) {
                    resetHeaderView();
                }

                // Each further 10px of downward pull reveals more bars; the fourth step triggers a refresh
                if (mnFirstVisibleItem == 0) {
                    if (Float.isNaN(fY1st)) {
                        fY1st = view.getY();
                        Log.d("MEET_TAG", "set fY1st : " + fY1st);
                        mImgYellow.setVisibility(View.VISIBLE);
                    } else if (Float.isNaN(fY2st)) {
                        // Example: fY1st is 0, a Y of 8 changes nothing, and a Y of 15 sets fY2st
                        // to 15; fY3st then needs more than 25 and fY4st more than the new fY3st
                        // plus 10.
                        if ((view.getY() - fY1st) > 10) {
                            fY2st = view.getY();
                            Log.d("MEET_TAG", "set fY2st : " + fY2st);
                            mImgOrange.setVisibility(View.VISIBLE);
                            mImgGreen.setVisibility(View.VISIBLE);
                        }
                    } else if (Float.isNaN(fY3st)) {
                        if ((view.getY() - fY2st) > 10) {
                            fY3st = view.getY();
                            Log.d("MEET_TAG", "set fY3st : " + fY3st);
                            mImgRed.setVisibility(View.VISIBLE);
                            mImgBlue.setVisibility(View.VISIBLE);
                        }
                    } else if (Float.isNaN(fY4st)) {
                        if ((view.getY() - fY3st) > 10) {
                            fY4st = view.getY();
                            Log.d("MEET_TAG", "set fY4st : " + fY4st);
                            refreshList();
                        }
                    }
                }
                // Each scroll callback at the top replaces the pending reset, so the header clears
                // 5 seconds after the last callback.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5 * 1000);
            } else
                mTopLayout.setVisibility(View.GONE);

            // Stored after the checks, so the comparison at the top always uses the previous
            // callback's value.
            mnFirstVisibleItem = firstVisibleItem;
        }
    };

    // Always installs the internal listener, ignoring the one passed in
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The internal listener only becomes active after this is called once, with any argument,
        // including null.
        super.setOnScrollListener(scrollListener);
    }

    /**
     * Uses the context stored by setInfo, and the reset clears fY4st so the pull sequence can run
     * again.
     */
    public void refreshList() {
        Toast.makeText(context, "refresh", Toast.LENGTH_SHORT).show();
        resetHeaderView();
    }
}
