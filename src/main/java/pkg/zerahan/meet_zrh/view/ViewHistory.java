/*
 * Shows the history list of the selected meet in a pull-to-refresh list. setData requests it with
 * handler code 0. A pull runs GetDataTask, which requests the same URL with code 1. Both replies
 * replace arHisData, share it with Act_Main as mJarrHisData and rebuild the adapter. The code-1
 * path then posts message 2 to end the refresh animation. The register button appears only when
 * Act_Main reports manager rights, and it opens the history registration screen.
 */
package pkg.zerahan.meet_zrh.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.Act_Regis_His;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_History;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewHistory implements ViewBaseInterface {
	/**
	 * Last constructed history view; each new instance overwrites it.
	 */
	public static ViewHistory instance = null;
	/**
	 * Handles what 0 (first load), 1 (pull refresh) and 2 (end of refresh).
	 */
	public Handler handlers;
	Context context;
	public int itemNum;
	/**
	 * Row count of the array last shown by setList.
	 */
	public int totalListNum;
	/**
	 * Null until the first reply; then replaced by each reply's array.
	 */
	JSONArray arHisData;
	PullToRefreshListView mlist;
	LayoutInflater inflater;
	LinearLayout mLayout;
	ListAdapter_History mAdapter;
	ListView actualListView;
	WebBaseDaoImpl restDao;
	Button mbtnRegis;

	int nPage = 1;
	int nIdx = 0;
	String strUrl = "";

	public ViewHistory(Context c) {
		context = c;

		// handle() runs first because SetDtData already posts to handlers.
		handle();
		instance = this;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SetDtData();
	}

	public void handle() {
		handlers = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// History list loaded
				case 0:

					JSONObject jObj_his = null;
					try {
						// A reply that is not JSON leaves jObj_his null, and nothing changes.
						jObj_his = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObj_his != null) {

						try {
							// The whole list is replaced, not appended, since no page number is
							// sent. A missing hisList key throws JSONException and keeps the old
							// data.
							JSONArray jArr = new JSONArray(
									jObj_his.getString("hisList"));
							arHisData = jArr;
							// Act_Main is given the same array object, not a copy.
							Act_Main.getInstance().mJarrHisData = arHisData;
							setList();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}
					}
					break;
				// History updated
				case 1:
					// Pull-to-refresh reply: replaces arHisData and Act_Main's copy, then shows it
					// and posts message 2.
					JSONObject jObj_his_ = null;
					try {
						jObj_his_ = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObj_his_ != null) {
						try {
							JSONArray jArr = new JSONArray(jObj_his_.getString("hisList"));
							arHisData = jArr;
							Act_Main.getInstance().mJarrHisData = arHisData;
							updateList();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}
					}
					break;

				//동기화.
				case 2:
					// Stops the pull-to-refresh spinner; reached through updateList after a code-1
					// reply.
					mlist.onRefreshComplete();
					break;
				default:
					break;
				}
			}
		};

	}

	public void SetDtData() {
		mLayout = (LinearLayout) inflater.inflate(R.layout.view_history, null);
		// Width comes from Act_Main's content width; height fills the parent.
		int w = Act_Main.getInstance().getContentWidth();
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mlist = (PullToRefreshListView) mLayout.findViewById(R.id.view_his_list);

		// Set a listener to be invoked when the list should be refreshed.
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});

		actualListView = mlist.getRefreshableView();
		// Registers the inner ListView, not the pull-to-refresh wrapper, for Act_Main's context
		// menu.
		Act_Main.getInstance().registerForContextMenu_(actualListView);
		
		mbtnRegis = (Button) mLayout.findViewById(R.id.his_btn_regis);
		// Visibility is decided once, at construction.
		if(Act_Main.getInstance().getManagerChk()){
			mbtnRegis.setVisibility(View.VISIBLE);
		}else{
			mbtnRegis.setVisibility(View.GONE);
		}
		mbtnRegis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Act_Regis_His.class);
				Act_Main.getInstance().startActivity(intent);
			}
		});

		mlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		
		handlers.sendEmptyMessageDelayed(3, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public View getView() {
		return mLayout;
	}

	public void setData() {
		// Nothing is requested while no meet is selected.
		if (Act_Main.getInstance().mJobjSelectMeetDetail != null) {
			// The URL is "his/", the meetIdx, a slash and the user's own idx, e.g. meet 3 and user
			// 8 give "his/3/8".
			try {
				// Load History data
				restDao = new RequestWebDao(handlers, 0, "his/"
						+ Act_Main.getInstance().mJobjSelectMeetDetail
								.getString("meetIdx") + "/" + Act_Main.getInstance().getMyIdx());
				// The reply is handled as message 0.
				restDao.select();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setList() {
		// Each call builds a new adapter over the current arHisData; an empty hisList gives an
		// empty list.
		mAdapter = new ListAdapter_History(context, arHisData);
		mlist.setAdapter(mAdapter);

		totalListNum = arHisData.length();
		// The listener returns false, leaving long clicks on the wrapper unconsumed.
		mlist.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}
	public void updateList() {
		// The refreshed array is a new object, so the list gets an adapter over it.
		setList();
		// Message 2 reaches the handler on a later turn of its queue and stops the spinner.
		handlers.sendEmptyMessage(2);
	}

	/**
	 * doInBackground builds and sends a code-1 request on a background thread and returns null;
	 * onPostExecute adds nothing.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Reload the history list
			try {
				// Same URL as setData, but code 1 routes the reply to the refresh branch.
				restDao = new RequestWebDao(handlers, 1, "his/"
						+ Act_Main.getInstance().mJobjSelectMeetDetail
								.getString("meetIdx") + "/" + Act_Main.getInstance().getMyIdx());
				// Sent only once built, so a failure sends no earlier request again.
				restDao.select();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// No meet selected yet.
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}
}
