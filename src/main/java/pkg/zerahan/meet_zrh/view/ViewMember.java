/*
 * Builds the member list screen for the meet currently selected in Act_Main, with a
 * pull-to-refresh list and an add button. It requests the list from a "user/list/<meetIdx>" path.
 * Replies reach the Handler created in handle(), whose case 0 parses the "memberList" array,
 * stores it here and in Act_Main.mJarrMemberData, and rebuilds the adapter through setList(). A
 * pull-down runs GetDataTask, which sends the same request again through setData(). handle() must
 * run before any request is built, because each RequestWebDao is given the handlers field.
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
import pkg.zerahan.meet_zrh.Act_MemberAdd;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_Member;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewMember implements ViewBaseInterface{
	
	/**
	 * Holds the most recently constructed instance; each new ViewMember overwrites it.
	 */
	public static ViewMember instance = null;

	public Handler handlers;
	
	Context context = null;
	LayoutInflater inflater;
	LinearLayout mLayout;
	PullToRefreshListView mlist;
	ListView actualListView;
	
	WebBaseDaoImpl restDao;
	
	JSONArray arMemberData;
	
	Button mbtnAdd;	

	
	int nPage = 1;
	int nIdx = 0;
	String strUrl = "";
	
	public ViewMember(Context c) {
		context = c;
		
		handle();
		
		instance = this;
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			// With no meet selected, no request is made here, and the list gets no adapter until
			// setData() finds a selected meet.
			if(Act_Main.getInstance().mJobjSelectMeetDetail != null){
				restDao = new RequestWebDao(handlers,0, "user/list/"+Act_Main.getInstance().mJobjSelectMeetDetail.getString("meetIdx"));
				restDao.select();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SetDtData();
	}
	public void handle() {		
		handlers = new Handler() {
			public void handleMessage(Message msg) {
				//회원 리스트
				JSONObject jObj_mem = null;
				switch(msg.what){
				case 0:
					
					try {
						jObj_mem = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if(jObj_mem != null){
						try {
							// The value is read as text and parsed again as an array. A missing
							// "memberList" key throws JSONException, so arMemberData and the
							// current adapter stay as they were.
							JSONArray jArr = new JSONArray(jObj_mem.getString("memberList"));
							arMemberData = jArr;
							// Act_Main receives the same array object, not a copy, so a change
							// made through either reference is seen by both.
							Act_Main.getInstance().mJarrMemberData = arMemberData;
							setList();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch(NullPointerException e){
							
						}
					}	
					
					break;

				default:
					break;
				}
				
			}
		};
	}
	public void SetDtData() {
		mLayout = (LinearLayout) inflater.inflate(R.layout.view_member, null);
		
		// The root takes the content width reported by Act_Main, while its height fills the
		// parent.
		int nWidth = Act_Main.getInstance().getContentWidth();
		
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(nWidth,ViewGroup.LayoutParams.MATCH_PARENT));
		
		mlist = (PullToRefreshListView) mLayout.findViewById(R.id.view_mem_list);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });
		actualListView = mlist.getRefreshableView();
		
		// Act_Main registers the inner ListView for its context menu, because the pull-to-refresh
		// wrapper is not the list itself.
		Act_Main.getInstance().registerForContextMenu_(actualListView);
		
		mbtnAdd = (Button) mLayout.findViewById(R.id.view_mem_btn_add);
		mbtnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,Act_MemberAdd.class);
				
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
	}
	public void setList(){
		// Only managers see the add button. The check runs again on every reply, so it follows any
		// later change in Act_Main's manager flag.
		if(Act_Main.getInstance().getManagerChk())
			mbtnAdd.setVisibility(View.VISIBLE);
		else
			mbtnAdd.setVisibility(View.GONE);
		
		// A new adapter over arMemberData is built for each reply instead of updating the old one.
		ListAdapter_Member adapter = new ListAdapter_Member(context, arMemberData);
		
		mlist.setAdapter(adapter);
		mlist.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		
		// Stops the pull-to-refresh spinner. The first load also reaches this line, when no
		// refresh is running.
		mlist.onRefreshComplete();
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
	public void setData(){
		if(Act_Main.getInstance().mJobjSelectMeetDetail != null){
			try {
				restDao = new RequestWebDao(handlers,0, "user/list/"+Act_Main.getInstance().mJobjSelectMeetDetail.getString("meetIdx"));
				restDao.select();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Sends the member request again. The new list arrives through handlers, not through
            // this task's return value, which is always null.
            setData();
            
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }
	
}
