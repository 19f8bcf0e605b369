/*
 * Lets the user pick phone contacts to invite into the selected meeting. onCreate reads every
 * phone row from the contacts provider, sorted by display name. It drops rows whose number, with
 * dashes removed, matches a "userNumber" already in Act_Main.getInstance().mJarrMemberData, and
 * passes the rest to ListAdapter_MemberAdd as JSON objects with "chk" 0. The add button gathers
 * the rows the adapter reports as checked, posts them to "meet/memlist", and sends an invitation
 * notice through SendMessage. A reply with result 1 closes the screen and reloads Act_Main's
 * member view.
 */
package pkg.zerahan.meet_zrh;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.adaper.ListAdapter_MemberAdd;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.gcm.SendMessage;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class Act_MemberAdd extends Activity {
	Context context;

	ListView mlistMem;
	Button mbtnAdd;
	ListAdapter_MemberAdd adapter;
	TextView mtxtTitle;
	
	Handler handle;
	WebBaseDaoImpl restDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_member_add);

		context = this;
		setHandler();

		mtxtTitle = (TextView)findViewById(R.id.view_memadd_txt_title);
		mlistMem = (ListView) findViewById(R.id.view_memadd_list);
		mbtnAdd = (Button) findViewById(R.id.view_memadd_btn_add);

		// The selected meeting's details must already be loaded in Act_Main; the meeting name
		// becomes this screen's title.
		JSONObject obj = Act_Main.getInstance().mJobjSelectMeetDetail;
		try {
			mtxtTitle.setText(obj.getString("meetName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mbtnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					JSONArray jArr = adapter.getMemData();
					if (jArr.length() != 0) {
						String value = "";
						int nMemCnt = 0;
						String strFirstMemName = "";
						
						// meetIdx is read before the loop and written in front of every entry.
						int meetIdx = Act_Main.getInstance().mJobjSelectMeetDetail.getInt("meetIdx");
						for (int i = 0; i < jArr.length(); i++) {
							// Only rows whose "chk" is 1 are sent, and the first of them gives the
							// name used in the notice.
							if (jArr.getJSONObject(i).getInt("chk") == 1) {
								if (nMemCnt == 0) {
									strFirstMemName = jArr.getJSONObject(i).getString("name");
								}
								
								nMemCnt++;
								// Each checked contact adds "meetIdx,name,digits|". For example,
								// meeting 7 with two checked contacts gives "7,A,111|7,B,222|",
								// including the trailing bar.
								value += meetIdx + "," + jArr.getJSONObject(i).getString("name") + "," + jArr.getJSONObject(i).getString("number").replace("-", "") + "|";								
							}
						}
						// With no rows checked, no request and no notice go out.
						if (nMemCnt == 0)
							return;
						restDao = new RequestWebDao(handle, 0, "meet/memlist");
						
						Bundle bundle = new Bundle();
						// The whole joined list is sent under the key "meetName".
						bundle.putString("meetName", value);
						restDao.insert(bundle);
						
						SendMessage send = new SendMessage();
						// nMemCnt includes the first contact, so the notice names that contact and
						// then counts the others.
						if (nMemCnt > 1) {
							send.sendGCM_MemberList(Define.TYPE_MEMBER, getResources().getString(R.string.inviting_mem),
									strFirstMemName + getResources().getString(R.string.person_one) + " " + getResources().getString(R.string.but) +
									" " + (nMemCnt - 1) + getResources().getString(R.string.person_));
						} else {
							send.sendGCM_MemberList(Define.TYPE_MEMBER, getResources().getString(R.string.inviting_mem),
									strFirstMemName + getResources().getString(R.string.person_one));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Localized collation sorts the names in the alphabetical order of the device language.
		String order = "display_name COLLATE LOCALIZED ASC";
		String[] proj = new String[3];
		proj[0] = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		proj[1] = ContactsContract.CommonDataKinds.Phone.NUMBER;
		proj[2] = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

		JSONArray jArrMeetMem = Act_Main.getInstance().mJarrMemberData;
		JSONArray jArrContacts = new JSONArray();
		
		Cursor cs = getContentResolver().query(uri, proj, null, null, order);

		// If the query returns null, the loop is skipped and an empty list is shown.
		while (cs != null && cs.moveToNext()) {
			long contact_id = cs.getLong(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			String number = cs.getString(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String name = cs.getString(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			boolean bStat = true;

			// Setting i to the length stops the scan at the first match. Contact numbers lose
			// their dashes before comparison, while each stored "userNumber" is compared as it is.
			for (int i = 0 ; i < jArrMeetMem.length() ; i++) {
				try {
					if (jArrMeetMem.getJSONObject(i).getString("userNumber").equals(number.replace("-", ""))) {
						bStat = false;
						i = jArrMeetMem.length();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (bStat) {
				try {
					// built field by field so quotes or backslashes in contact data stay intact
					JSONObject obj1 = new JSONObject();
					obj1.put("contactId", contact_id);
					obj1.put("number", String.valueOf(number));
					obj1.put("name", String.valueOf(name));
					obj1.put("chk", 0);
					jArrContacts.put(obj1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (cs != null)
			cs.close();

		adapter = new ListAdapter_MemberAdd(context, jArrContacts);
		mlistMem.setAdapter(adapter);

		mlistMem.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	};
	
	void setHandler() {
		handle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;

				switch (what) {
				case 0:
					JSONObject jObj = null;
						try {
							jObj = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					if (jObj != null && jObj.length() != 0) {
						try {							
							// getInt accepts either a numeric 1 or the text "1"; any other result
							// shows the registration-failed toast.
							if (jObj.getInt("result") == 1) {
								// The screen is finished first, then Act_Main's member view
								// reloads through setData.
								finish();
								Act_Main.getInstance().mviewMember.setData();
							} else {
								Toast.makeText(context, R.string.regis_fail, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		};
	}
}
