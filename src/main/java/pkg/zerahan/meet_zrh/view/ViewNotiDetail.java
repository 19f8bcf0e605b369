/*
 * Shows one notice taken from the JSONObject passed to the constructor: its title, its content and
 * a registration date formatted by Common.getMilliTimeFormat. Below these it embeds a ViewComment
 * bound to the "noti/comment/" path and the notice's index. The Handler created in handle()
 * ignores every message, and this class sends no request of its own.
 */
package pkg.zerahan.meet_zrh.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_HistoryDetail;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewNotiDetail implements ViewBaseInterface{
	
	public static ViewNotiDetail instance = null;

	public Handler handlers;
	
	Context context = null;
	LayoutInflater inflater;
	LinearLayout mLayout;	
	
	WebBaseDaoImpl restDao;
	
	JSONObject mobjNoti = null;
	
	ListAdapter_HistoryDetail madapter;
	
	boolean mbLast = false;
	boolean mbCall = false;

	boolean mbRequest = false;
			
	int nPage = 1;
	int nIdx = 0;
	String strUrl = "";
	
	/**
	 * mobjNoti is assigned before SetDtData() runs, because SetDtData() reads it right away. A
	 * null obj would fail on the first getString.
	 */
	public ViewNotiDetail(Context c,JSONObject obj) {
		context = c;
		
		handle();
		
		instance = this;
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mobjNoti = obj;
		
		SetDtData();
	}
	public void handle() {		
		handlers = new Handler() {
			public void handleMessage(Message msg) {
			}
		};
	}
	public void SetDtData() {
		mLayout = (LinearLayout) inflater.inflate(R.layout.view_noti_detail, null);
		
		LinearLayout layoutComment = (LinearLayout) mLayout.findViewById(R.id.noti_dt_layout_comment);
		
		TextView txtTitle = (TextView) mLayout.findViewById(R.id.noti_dt_txt_title);
		TextView txtContent = (TextView) mLayout.findViewById(R.id.noti_dt_txt_content);
		TextView txtDate = (TextView) mLayout.findViewById(R.id.noti_dt_txt_date);
		
		try {
	
			
			txtTitle.setText(mobjNoti.getString("notiTitle"));
			txtContent.setText(mobjNoti.getString("notiContent"));
			// regisDate is read as a long and passed to Common.getMilliTimeFormat to produce the
			// date text.
			txtDate.setText(Common.getMilliTimeFormat(mobjNoti.getLong("regisDate")));
			
			// If any field read above is missing, the JSONException skips the remaining steps, so
			// the comment section is not added and the text views that were not yet set keep their
			// layout values.
			ViewComment view = new ViewComment(context, "noti/comment/", mobjNoti.getInt("notiIdx"));
			layoutComment.addView(view.getView());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
	
}
