/*
 * Lists the logged-in user's meetings and offers a button to register a new one. onCreate wires
 * the button, then requestData asks the server for "meet/<UserIdx>" through RequestWebDao, passing
 * the handler and request code 0. The reply returns as a message with what 0; its "meetList" array
 * is stored in mJarrMeetList and bound to the list view by setList. Act_Main.getInstance() must
 * already hold mLoginInfo when this screen opens.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.adaper.ListAdapter_MeetSelect;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_MeetSelect extends ImageSelectHelperActivity {
	private static Act_MeetSelect instance = null;
	DataGroup.LoginInfo login = null;
	Context context;
	Handler handle;

	JSONArray mJarrMeetList = null;

	ListView mlistMeet;
	Button mbtnRegisMeet;
	
	WebBaseDaoImpl restDao;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_meet_select);

		context = this;
		instance = this;
		setHandler();

		mbtnRegisMeet = (Button)findViewById(R.id.select_btn_regis_meet);
		mbtnRegisMeet.setOnClickListener(mClick);

		mlistMeet = (ListView) findViewById(R.id.select_list_meet);
		// The request is sent after setHandler and after mlistMeet is found, because the reply
		// handler calls setList, which needs both.
		requestData();
	}

	public static synchronized Act_MeetSelect getInstance() {
		if (instance == null) {
			instance = new Act_MeetSelect();
		}
		return instance;
	}

	void setHandler() {
		handle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					JSONObject jObj_meet = null;
					try {
						// If the reply text does not parse, jObj_meet stays null and the list is
						// left unchanged.
						jObj_meet = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if (jObj_meet != null) {
						try {
							// "meetList" is read as a string and parsed again as an array; a
							// missing key or a non-array value throws and is only logged.
							JSONArray jArr = new JSONArray(jObj_meet.getString("meetList"));

							mJarrMeetList = jArr;
							setList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				}
			}
		};
	}

	protected View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_btn_regis_meet:
				Intent intent = new Intent(Act_MeetSelect.this, Act_Regis_Meet.class);
				Act_MeetSelect.this.startActivity(intent);
				// finish closes this list, so going back from registration does not land here.
				finish();
				break;
			}
		}
	};

	private void setList() {
		ListAdapter_MeetSelect adapter = new ListAdapter_MeetSelect(context, mJarrMeetList);
		mlistMeet.setAdapter(adapter);
	}

	public void act_finish() {
		this.finish();
	}

	public void requestData() {
		restDao = new RequestWebDao(handle, 0, "meet/" + Act_Main.getInstance().mLoginInfo.UserIdx);
		restDao.select();
	}
}
