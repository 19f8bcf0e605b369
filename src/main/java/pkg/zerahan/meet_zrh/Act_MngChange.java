/*
 * Lists the members of the selected meeting so a new manager can be chosen. onCreate reads the
 * meeting from Act_Main and requests "user/mng/<meetIdx>" through RequestWebDao with request code
 * 0. The handler turns the reply's "memberList" into mJarrMem, and setList binds that array,
 * together with the meeting index, to ListAdapter_MngChange.
 */
package pkg.zerahan.meet_zrh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.adaper.ListAdapter_MngChange;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class Act_MngChange extends Activity {
	private static Act_MngChange instance = null;
	Context context;
	Handler handle;

	JSONObject mJobjMeet;

	Button mbtnSave;
	ListView mlistMem;

	WebBaseDaoImpl restDao;

	JSONArray mJarrMem;

	String mstrMeetIdx;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mng_change);

		instance = this;
		context = this;
		setHandler();

		mbtnSave = (Button) findViewById(R.id.mng_change_btn_save);
		mbtnSave.setOnClickListener(mClick);

		mlistMem = (ListView) findViewById(R.id.mng_change_list);

		mJobjMeet = Act_Main.getInstance().mJobjSelectMeetDetail;
		mstrMeetIdx = Act_Main.getInstance().getMeetIdx();

		// The request is sent only after setHandler and after mlistMem is found, since the reply
		// handler calls setList, which uses both.
		restDao = new RequestWebDao(handle, 0, "user/mng/" + mstrMeetIdx);
		restDao.select();
	}

	public static synchronized Act_MngChange getInstance() {
		if (instance == null) {
			instance = new Act_MngChange();
		}
		return instance;
	}

	void setHandler() {
		handle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					JSONObject jObj = null;

					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if (jObj != null) {
						try {
							// A missing "memberList" throws and is only logged; the list view then
							// stays without an adapter.
							JSONArray jArr = new JSONArray(jObj.getString("memberList"));
							mJarrMem = jArr;
							setList();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}
					}

					break;
				}
			}
		};
	}

	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mng_change_btn_save:
				break;
			}
		}
	};

	public void setList() {
		// The adapter also receives mstrMeetIdx, the meeting the listed members belong to.
		ListAdapter_MngChange adapter = new ListAdapter_MngChange(context, mJarrMem, mstrMeetIdx);
		mlistMem.setAdapter(adapter);
	}

	public void showMsg(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Asks Act_Main to reload the meeting, then closes this screen.
	 */
	public void refreshMeet() {
		Act_Main.getInstance().refreshMeet();
		finish();
	}
}
