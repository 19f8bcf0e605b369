/*
 * Shows one meeting record, passed in as a JSON string, and lists who answered attend or not
 * attend. onCreate fills in the title, place, date, content and the two button labels with their
 * counts, then requests the attendee list. Each button requests the list for its answer, "/1" or
 * "/0" after the record's hiIdx, with its own handler code, 0 or 1. Both replies store the
 * "attendList" array in the shared marAttend and set a new ListAdapter_Attend on the same
 * ListView. The list therefore shows whichever reply was handled last.
 */
package pkg.zerahan.meet_zrh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.adaper.ListAdapter_Attend;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_ChkAttend extends ImageSelectHelperActivity {

	/**
	 * getInstance returns this static, which onCreate points at the running activity.
	 */
	private static Act_ChkAttend instance = null;

	Context context;

	/** 로그인 정보 */
	DataGroup.LoginInfo login = null;

	/** 참석자 JA */
	JSONArray marAttend = new JSONArray();

	ListView mlistAttend;

	/** 모임 제목, 장소, 일시, 내용 뷰 */
	TextView mtxtTitle, mtxtPlace, mtxtDate, mtxtDesc;
	
	/** 참석, 불참석 버튼 */
	Button mbtnAttend, mbtnNotAttend;
	
	JSONObject mobjHistory;
	
	ListAdapter_Attend madapter, madapterNotAttend;

	/** 핸들러 */
	Handler handle;

	WebBaseDaoImpl restDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chks_attend);

		context = this;
		instance = this;

		setHandler();

		Intent intent = getIntent();

		mtxtTitle = (TextView) findViewById(R.id.attend_txt_title);
		mtxtPlace = (TextView) findViewById(R.id.attend_txt_place);
		mtxtDate = (TextView) findViewById(R.id.attend_txt_date);
		mtxtDesc = (TextView) findViewById(R.id.attend_txt_desc);
		mbtnAttend = (Button) findViewById(R.id.attend_btn_attend);
		mbtnAttend.setOnClickListener(mClick);
		mbtnNotAttend = (Button) findViewById(R.id.attend_btn_not_attend);
		mbtnNotAttend.setOnClickListener(mClick);

		mlistAttend = (ListView) findViewById(R.id.attend_list);
		
		// The record arrives as a JSON string under "data" inside a Bundle that is itself the
		// "data" extra. A missing key throws JSONException, which skips every later line in the
		// try, including the first list request.
		Bundle extra = intent.getBundleExtra("data");

		try {
			mobjHistory = new JSONObject(extra.getString("data"));
			
			// Labels follow the pattern attend text, then " [", the count from "attend", the
			// person_ text and "]"; the not-attend label uses "attendNot" the same way.
			mbtnAttend.setText(getResources().getString(R.string.attend) +" [" + mobjHistory.getString("attend") + getResources().getString(R.string.person_) + "]");
			mbtnNotAttend.setText(getResources().getString(R.string.not_attend) +" [" + mobjHistory.getString("attendNot") + getResources().getString(R.string.person_) +"]");
			
			mtxtTitle.setText(mobjHistory.getString("hiTitle"));
			mtxtDate.setText(getResources().getString(R.string.datetime) + " : " +mobjHistory.getString("hiDate"));
			mtxtPlace.setText(getResources().getString(R.string.his_place) + " : " +mobjHistory.getString("hiPlace"));
			mtxtDesc.setText("▷ " + mobjHistory.getString("hiContent"));
			
			// The trailing 1 asks for attendees, matching the attend button; its reply arrives as
			// what 0.
			restDao = new RequestWebDao(handle, 0, "his/attend/" + mobjHistory.getString("hiIdx") + "/1");
			restDao.select();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 객체 반환
	 */
	public static synchronized Act_ChkAttend getInstance() {

		// An object built here by new has not run onCreate, so its views and handler are still
		// null.
		if (instance == null) {
			instance = new Act_ChkAttend();
		}
		return instance;
	}

	/** 핸들러 정의 */
	void setHandler() {
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				JSONObject jObj = null;
				JSONArray jArr = null;

				switch (msg.what) {

				case 0: // 참석자 JA

					jObj = null;
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if (jObj == null)
						return;

					try {
						// The reply must hold an "attendList" array; otherwise JSONException
						// leaves the current list unchanged.
						jArr = jObj.getJSONArray("attendList");
						marAttend = jArr;

						setList();

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
					}

					break;

				case 1: // 불참석자 JA
					
					jObj = null;
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (jObj == null)
						return;
					
					try {
						jArr = jObj.getJSONArray("attendList");
						// Overwrites the same marAttend that case 0 uses, so only the latest
						// reply's array is kept.
						marAttend = jArr;
						
						setListNotAttend();
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
					}
					
					break;
				}
			}
		};
	}

	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.attend_btn_attend: // 참석자 리스트

				try {
					// Each tap sends a fresh request instead of reusing an earlier reply.
					restDao = new RequestWebDao(handle, 0, "his/attend/" + mobjHistory.getString("hiIdx") + "/1");
					restDao.select();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			case R.id.attend_btn_not_attend: // 불참석 리스트
				
				try {
					// The trailing 0 asks for those not attending, and the reply is routed to case
					// 1.
					restDao = new RequestWebDao(handle, 1, "his/attend/" + mobjHistory.getString("hiIdx") + "/0");
					restDao.select();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	};
	
	/** 참석자 리스트 */
	private void setList() {

		// A new adapter is built for each reply instead of updating the old one.
		madapter = new ListAdapter_Attend(context, marAttend);

		mlistAttend.setAdapter(madapter);

	}

	/** 불참석자 리스트 */
	private void setListNotAttend() {
		
		madapterNotAttend = new ListAdapter_Attend(context, marAttend);

		// Uses the same ListView as setList, so this adapter replaces the attendee adapter.
		mlistAttend.setAdapter(madapterNotAttend);
	}
}
