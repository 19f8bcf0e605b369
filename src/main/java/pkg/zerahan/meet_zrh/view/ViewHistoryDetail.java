/*
 * Shows the detail rows of one history entry, paged and with pull-to-refresh. Pages are fetched
 * from "his/detail/<hiIdx>/<page>" with handler code 0 and appended to arHisDtData. The array's
 * size before appending decides whether to build a new adapter or just notify the existing one.
 * Construction loads page 1. Scrolling to the bottom loads the next page until an empty one sets
 * mbLast. A pull, or setData, starts over from page 1 with an empty array.
 */
package pkg.zerahan.meet_zrh.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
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
import pkg.zerahan.meet_zrh.Act_Regis_His_Detail;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_HistoryDetail;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewHistoryDetail implements ViewBaseInterface {
	public static ViewHistoryDetail instance = null;
	public Handler handlers;
	Context context;
	LayoutInflater inflater;
	LinearLayout mLayout;
	ListAdapter_HistoryDetail madapter;
	Button mbtnRegis;
	WebBaseDaoImpl restDao;
	/**
	 * Rows from all pages loaded since the last restart; replaced by an empty array on a pull or
	 * setData.
	 */
	JSONArray arHisDtData = new JSONArray();
	/**
	 * The entry passed in; its hiIdx keys every request, and it is handed to the adapter.
	 */
	JSONObject mobjHistory = null;
	PullToRefreshListView mlist;
	boolean mbLast = false;
	boolean mbCall = false;
	boolean mbRequest = false;
	/**
	 * Page most recently requested; the constructor's first load uses 1 directly.
	 */
	int nPage = 1;
	int nIdx = 0;
	String strUrl = "";

	public ViewHistoryDetail (Context c, JSONObject obj) {
		context = c;
		
		// The handler must exist before SetDtData sends its first request.
		handle();
		instance = this;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stored before SetDtData, which reads hiIdx for the first request.
		mobjHistory = obj;
		SetDtData();
	}
	public void handle() {
		handlers = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				
				case 0:
					JSONObject jObj_his = null;
					try {
						jObj_his = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObj_his != null) {
						try {
							JSONArray jArr = new JSONArray(
									jObj_his.getString("detailList"));
							
							// Size before appending: 0 means a first page after a start or
							// restart, so a new adapter is built; otherwise the adapter is
							// notified. E.g. pages of 10 give len 0, then 10.
							int len = arHisDtData.length();
							for (int i = 0; i < jArr.length(); i++)
								arHisDtData.put(jArr.getJSONObject(i));

							// An empty page marks the end, so scrolling stops requesting.
							if (jArr.length() == 0){
								mbLast = true;
							}
							if(len == 0)
								setList();
							else
								refreshList();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}
					}
					// Reset even when parsing fails, so another bottom scroll may try again.
					mbCall = false;
					break;
				default:
					break;
				}
			}
			
		};

	}

	public void SetDtData() {
		
		mLayout = (LinearLayout) inflater.inflate(R.layout.view_history_detail, null);
		int w = Act_Main.getInstance().getContentWidth();
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mlist = (PullToRefreshListView) mLayout.findViewById(R.id.view_his_dt_list);

		// Set a listener to be invoked when the list should be refreshed.
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mbRequest = true;
				// A pull asks for page 1 directly, without requestData's increment. The emptied
				// array makes the reply take the setList path, which ends the spinner.
				nPage = 1;
				mbLast = false;
				arHisDtData = new JSONArray();
				try {
					restDao = new RequestWebDao(handlers, 0,  "his/"
										+ "detail/" + mobjHistory.getInt("hiIdx")
										+ "/" + nPage);
	
					restDao.select();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		mbtnRegis = (Button) mLayout.findViewById(R.id.his_dt_btn_regis);
		mbtnRegis.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Act_Regis_His_Detail.class);
				Act_Main.getInstance().startActivity(i);
			}
			
		});
		
		//Load data
			try {
				// First load of page 1; a missing hiIdx only prints the exception, and the list
				// stays empty.
				restDao = new RequestWebDao(handlers, 0, "his/"
						+ "detail/" + mobjHistory.getInt("hiIdx")
						+ "/" + nPage);
	
				restDao.select();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		mlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Bottom test: e.g. first 5 plus 10 visible equals 15 total, so the last row
				// shows.
				if (totalItemCount > 0) {
					if (firstVisibleItem + visibleItemCount == totalItemCount
							&& !mbLast) {

						// Check if bottom has been reached
						if (mbCall == false) {
							// mbCall stays true until the handler processes the reply.
							mbCall = true;
							requestData();
						}
					}
				}
			}

		});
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
			// Set to 0 because requestData increments before sending, so page 1 is requested.
			nPage = 0;
			mbLast = false;
			arHisDtData = new JSONArray();
			requestData();
	}

	public void setList() {
		mbRequest = false;
		madapter = new ListAdapter_HistoryDetail(context, mobjHistory, arHisDtData);
		mlist.setAdapter(madapter);
		// Also ends the pull spinner, since refresh replies that parse come through here.
		mlist.onRefreshComplete();
	}
	private void requestData() {
		mbRequest = true;
		// Increment first; e.g. after page 2 is shown, the next call requests page 3.
		nPage = nPage + 1;
			try {
				restDao = new RequestWebDao(handlers, 0, "his/"
						+ "detail/" + mobjHistory.getInt("hiIdx")
						+ "/" + nPage);
				restDao.select();
			} catch (JSONException e) {
				e.printStackTrace();
			}

	}
	
	private void refreshList() {
		madapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns hiIdx as text, or null when the entry lacks it.
	 */
	public String getHistoryIdx(){
		String idx = null;
		try {
			idx = mobjHistory.getString("hiIdx");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return idx;
	}
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}
}
