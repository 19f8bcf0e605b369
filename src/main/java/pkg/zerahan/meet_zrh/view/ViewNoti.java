/*
 * Shows the notice list of the current meet, with a pull-to-refresh list and a register button
 * that only managers see. SetDtData() inflates the layout and sends the first "noti/<meetIdx>"
 * request. Replies reach the Handler from handle(), where case 0 parses the "noti" array into
 * arData and rebuilds the adapter. deleteNoti() sends a delete under code 1, and case 1 reloads
 * the list when the reply's "result" is above zero, or shows a failure toast otherwise. A
 * pull-down runs GetDataTask, which repeats the load.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.Act_Regis_Noti;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_Noti;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.RestUrlData;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewNoti implements ViewBaseInterface{
	
	/**
	 * Holds the most recently constructed instance; each new ViewNoti overwrites it.
	 */
	public static ViewNoti instance = null;

	public Handler handlers;
	
	Context context = null;
	LayoutInflater inflater;
	LinearLayout mLayout;
	
	PullToRefreshListView  mlistNoti;
	ListView actualListView;
	
	WebBaseDaoImpl restDao;
	
	Button mbtnRegis;
	
	JSONArray arData;
	
	int nPage = 1;
	int nIdx = 0;
	String strUrl = "";
	
	public ViewNoti(Context c) {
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
				switch(msg.what){
				case 0:
					
					try {
						jObj_cmt = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if(jObj_cmt != null){
						try {
							// A missing "noti" key throws JSONException, so arData and the current
							// adapter stay unchanged.
							JSONArray jArr = new JSONArray(jObj_cmt.getString("noti"));
							arData = jArr;
							setNotiList();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch(NullPointerException e){
							
						}
					}	
					break;
					
				case 1:
					jObj_request = null;
					try {
						jObj_request = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if(jObj_request != null){
						try {
							// A result of 1 or more counts as success and reloads the list through
							// requestNoti(). A result of 0 or below shows R.string.regis_fail
							// instead.
							if(jObj_request.getInt("result") > 0)
								requestNoti();
							else
								Toast.makeText(context, R.string.regis_fail, Toast.LENGTH_SHORT).show();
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
		mLayout = (LinearLayout) inflater.inflate(R.layout.view_noti, null);
		
		int nWidth = Act_Main.getInstance().getContentWidth();
		
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(nWidth,ViewGroup.LayoutParams.MATCH_PARENT));
		
		mlistNoti = (PullToRefreshListView) mLayout.findViewById(R.id.view_noti_list);
		mlistNoti.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });
		actualListView = mlistNoti.getRefreshableView();
		
		Act_Main.getInstance().registerForContextMenu_(actualListView);
		
		mbtnRegis = (Button) mLayout.findViewById(R.id.view_noti_btn_regis);		
		mbtnRegis.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,Act_Regis_Noti.class);
				Act_Main.getInstance().startActivity(intent);				
			}
		});
		
		// The first load is sent only after mlistNoti and mbtnRegis have been assigned above.
		restDao = new RequestWebDao(handlers,0, "noti/"+Act_Main.getInstance().getMeetIdx());		
		restDao.select();
		
		// Non-managers lose the register button. The check runs once, when the view is built,
		// unlike the member view, which checks on every reply.
		if(!Act_Main.getInstance().getManagerChk()){
			mbtnRegis.setVisibility(View.GONE);
		}
		mlistNoti.setOnScrollListener(new AbsListView.OnScrollListener() {
			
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
	/**
	 * Replaces the adapter with a new one over arData and stops the refresh spinner, which also
	 * covers the first load.
	 */
	private void setNotiList(){
		ListAdapter_Noti adapter = new ListAdapter_Noti(context, arData);
		mlistNoti.setAdapter(adapter);
		mlistNoti.onRefreshComplete();
	}
	/**
	 * obj must carry a "notiIdx" field. Its value is added through RestUrlData to the "noti/"
	 * path, and the request uses code 1 so that the reply goes to the handler's case 1. If the
	 * field is missing, the JSONException is printed and no delete is sent. restDao is replaced by
	 * the new request object.
	 */
	public void deleteNoti(JSONObject obj){

		try {
			restDao = new RequestWebDao(handlers,1, "noti/");
			RestUrlData url = new RestUrlData();
			url.add(obj.getString("notiIdx"));
			restDao.delete(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Shared by the success path of case 1 and by GetDataTask. It always uses code 0, so the reply
	 * rebuilds the list.
	 */
	private void requestNoti(){
		restDao = new RequestWebDao(handlers,0, "noti/"+Act_Main.getInstance().getMeetIdx());		
		restDao.select();
	}
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // The reloaded list comes back through handlers, and the task itself always returns
            // null.
            requestNoti();
            return null;
            
            
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }
}
