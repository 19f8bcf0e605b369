/*
 * Shows the vote list for the current meet and the signed-in member, fetched from
 * "vote/<meetIdx>/<myIdx>". Handler case 0 parses the "vote" array, marks each entry with a
 * "check" value of -1, stores it in arVoteData and installs a new ListAdapter_Vote. deleteVote()
 * sends a delete under code 1 and sets mbClick, so later taps send nothing until the case 1 reply
 * clears it. A reply with a positive "result" reloads the list. The register button opens
 * Act_Regis_Vote, and a pull-down repeats the load through GetDataTask.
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
import android.view.ViewGroup;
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
import pkg.zerahan.meet_zrh.Act_Regis_Vote;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_Vote;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.RestUrlData;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewVote implements ViewBaseInterface {

	/**
	 * Holds the most recently constructed instance; each new ViewVote overwrites it.
	 */
	public static ViewVote instance = null;

	public Handler handlers;

	Context context = null;
	LayoutInflater inflater;
	LinearLayout mLayout;
	ListView actualListView;

	Button mbtnRegis;

	WebBaseDaoImpl restDao;
	// 투표 데이터
	JSONArray arVoteData;

	PullToRefreshListView mlistVote;

	// 중복 클릭 방지
	boolean mbClick = false;

	int nPage = 1;
	int nIdx = 0;
	String strUrl = "";

	public ViewVote(Context c) {
		context = c;

		handle();
		instance = this;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SetDtData();
	}

	public void handle() {
		handlers = new Handler() {
			public void handleMessage(Message msg) {

				JSONObject jObj_cmt = null;
				JSONObject jObj_request = null;

				switch (msg.what) {
				case 0:
					try {
						jObj_cmt = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObj_cmt != null) {
						try {
							JSONArray jArr = new JSONArray(jObj_cmt
									.getString("vote"));

							// Every entry gets "check" set to -1 before it reaches the adapter,
							// and put replaces any "check" value the server sent.
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject obj = jArr.getJSONObject(i);
								obj.put("check", -1);
							}

							arVoteData = jArr;
							setVoteList();

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {

						}
					}
					break;

				// 요청리스폰스 -> 결과 리스폰스
				case 1:
					// mbClick is cleared before the reply is parsed, so even an unreadable reply
					// lets the next delete go through.
					mbClick = false;
					jObj_request = null;
					try {
						jObj_request = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						if (jObj_request != null) {
							// Only a result above zero triggers the reload. A result of 0 or below
							// leaves the list as it is and shows no message.
							if (jObj_request.getInt("result") > 0) {
								restDao = new RequestWebDao(handlers,
										0, "vote/"
												+ Act_Main.getInstance()
														.getMeetIdx() + "/"
												+ Act_Main.getInstance()
														.getMyIdx());
								restDao.select();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {

					}
					break;
				default:
					break;
				}

			}
		};
	}

	public void SetDtData() {
		mLayout = (LinearLayout) inflater.inflate(R.layout.view_vote, null);

		int nWidth = Act_Main.getInstance().getContentWidth();

		mLayout.setLayoutParams(new ViewGroup.LayoutParams(nWidth,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mbtnRegis = (Button) mLayout.findViewById(R.id.view_vote_btn_regis);
		// mClick is a field initializer, which runs before the constructor body, so it is already
		// set when SetDtData() runs.
		mbtnRegis.setOnClickListener(mClick);

		mlistVote = (PullToRefreshListView) mLayout
				.findViewById(R.id.view_vote_list);
		mlistVote.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(context, System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
		actualListView = mlistVote.getRefreshableView();

		Act_Main.getInstance().registerForContextMenu_(actualListView);

		// The first load is sent only after mlistVote has been assigned, because the reply's
		// setVoteList() uses it.
		restDao = new RequestWebDao(handlers, 0,
				"vote/" + Act_Main.getInstance().getMeetIdx() + "/"
						+ Act_Main.getInstance().getMyIdx());
		restDao.select();

		mlistVote.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public View getView() {
		return mLayout;
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switching on the view id lets one listener serve several buttons. Only the register
			// button is attached to it.
			switch (v.getId()) {
			// 투표 등록
			case R.id.view_vote_btn_regis:
				Intent intent = new Intent(context, Act_Regis_Vote.class);
				Act_Main.getInstance().startActivity(intent);
				break;
			}
		}
	};

	public void setVoteList() {
		// A new adapter over the freshly marked arVoteData replaces the old one, and the spinner
		// is then stopped.
		ListAdapter_Vote adapter = new ListAdapter_Vote(context, arVoteData);
		mlistVote.setAdapter(adapter);

		mlistVote.onRefreshComplete();
	}

	/**
	 * obj must carry a "voteIdx" field, which is added to the "vote/" path. While mbClick is true,
	 * calls do nothing. If the field is missing, mbClick stays true, because no request is sent
	 * and so no case 1 reply can clear it.
	 */
	public void deleteVote(JSONObject obj) {
		// 중복 클릭 방지
		if (!mbClick) {
			mbClick = true;

			try {
				restDao = new RequestWebDao(
						handlers,
						1,
						"vote/");
				RestUrlData url = new RestUrlData();
				url.add(obj.getString("voteIdx"));
				restDao.delete(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Builds the same load request as SetDtData(). The result arrives through handlers,
			// and the task always returns null.
			restDao = new RequestWebDao(handlers,
					0, "vote/"
							+ Act_Main.getInstance().getMeetIdx() + "/"
							+ Act_Main.getInstance().getMyIdx());
			restDao.select();

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}
}
