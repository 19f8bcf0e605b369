/*
 * Edits the settings of the meeting currently selected in Act_Main. onCreate fills the form from
 * Act_Main.getInstance().mJobjSelectMeetDetail: it turns the millisecond start date into
 * date-picker fields and shows the amounts with comma separators. saveMeet checks the fields in
 * order and posts them to "meet/update" through RequestWebDao.insert with request code 0. A reply
 * whose result is "1" shows a success toast, makes Act_Main refresh the meeting, and closes this
 * screen. The manager-change button opens Act_MngChange and closes this screen instead.
 */
package pkg.zerahan.meet_zrh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class Act_MeetSetting extends Activity {
	Context context;
	Handler handle;

	EditText medName;
	EditText medMaxUser;
	EditText medLineInfo;
	EditText medLineNoti;
	EditText medYearCnt;
	EditText medFee;
	EditText medTargetAmount;

	String mstrMeetIdx;

	DatePicker mdtpStDate;

	Button mbtnSave;
	Button mbtnMngChange;

	WebBaseDaoImpl restDao;

	JSONObject mJobjMeet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_meet_setting);

		context = this;
		setHandler();

		medName = (EditText) findViewById(R.id.meet_set_ed_name);
		medMaxUser = (EditText) findViewById(R.id.meet_set_ed_max_cnt);
		medLineInfo = (EditText) findViewById(R.id.meet_set_ed_lineinfo);
		medLineNoti = (EditText) findViewById(R.id.meet_set_ed_linenoti);
		medYearCnt = (EditText) findViewById(R.id.meet_set_ed_cnt);
		medFee = (EditText) findViewById(R.id.meet_set_ed_fee);
		medTargetAmount = (EditText) findViewById(R.id.meet_set_ed_target_amount);

		mdtpStDate = (DatePicker) findViewById(R.id.meet_set_dtp_st);

		mbtnMngChange = (Button) findViewById(R.id.meet_set_btn_manager_change);
		mbtnMngChange.setOnClickListener(mClick);

		mbtnSave = (Button) findViewById(R.id.meet_set_btn_save);
		mbtnSave.setOnClickListener(mClick);

		
		mJobjMeet = Act_Main.getInstance().mJobjSelectMeetDetail;

		// A missing key stops the filling at that field and leaves the later fields empty.
		// mstrMeetIdx is set only if the start date is read first.
		try {
			String stTmp = Common.getMilliTimeFormat(mJobjMeet.getLong("meetStDate"));
			// Fixed slices 0-4, 5-7 and 8-10 read the year, month and day from the formatted
			// "YYYY-MM-DD" text.
			int nYear = Integer.valueOf(stTmp.substring(0,4));
			// DatePicker counts months from 0, so month text "03" becomes 2; saveMeet adds the 1
			// back when sending.
			int nMonth = (Integer.valueOf(stTmp.substring(5,7)) - 1);
			int nDay = Integer.valueOf(stTmp.substring(8,10));

			// Because the listener is null, this only sets the date that is shown.
			mdtpStDate.init(nYear, nMonth, nDay, null);
			mstrMeetIdx = mJobjMeet.getString("meetIdx");
			medName.setText(mJobjMeet.getString("meetName"));
			medMaxUser.setText(mJobjMeet.getString("meetMaxUser"));
			medLineInfo.setText(mJobjMeet.getString("meetLineInfo"));
			medLineNoti.setText(mJobjMeet.getString("meetLineNoti"));
			medYearCnt.setText(mJobjMeet.getString("meetYearCnt"));
			// The amounts are displayed with separators; saveMeet strips the commas again before
			// sending.
			medFee.setText(Common.setComma(mJobjMeet.getInt("meetFee")));
			medTargetAmount.setText(Common.setComma(mJobjMeet.getInt("meetTargetAmount")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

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

					try {
						// Only a result of "1" counts as success; any other value keeps the screen
						// open and shows no message.
						if (jObj != null && jObj.getString("result").equals("1")) {
							showMsg(R.string.save_suc);
							refreshMeet();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	private void activityFinish() {
		finish();
	}

	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.meet_set_btn_save:
				saveMeet();
				break;
			case R.id.meet_set_btn_manager_change:
				Intent intent = new Intent(Act_MeetSetting.this, Act_MngChange.class);
				Act_MeetSetting.this.startActivity(intent);
				activityFinish();
				break;
			}
		}
	};

	private void saveMeet() {
		// Only the first failing check shows a message. Lengths are counted in bytes of the
		// platform default charset, so 43 characters of three bytes each (129 bytes) are already
		// too long.
		if (medName.getText().toString().equals("")) {
			showMsg(R.string.input_meet_name);
		} else if (medName.getText().toString().getBytes().length > 128) {
			showMsg(R.string.input_meet_name_long);
		} else if (medLineInfo.getText().toString().getBytes().length > 128) {
			showMsg(R.string.input_meet_info_long);
		} else if (medLineNoti.getText().toString().getBytes().length > 128) {
			showMsg(R.string.input_meet_noti_long);
		} else if (medMaxUser.getText().toString().equals("")) {
			showMsg(R.string.input_max_user);
		} else if (medYearCnt.getText().toString().equals("")) {
			showMsg(R.string.input_year_cnt);
		} else if (medFee.getText().toString().equals("")) {
			showMsg(R.string.input_fee);
		} else if (medTargetAmount.getText().toString().equals("")) {
			showMsg(R.string.input_targer_amount);
		} else {
			restDao = new RequestWebDao(handle, 0, "meet/update");

			Bundle bundle = new Bundle();
			bundle.putString("meetName", medName.getText().toString());
			// Month and day are sent without padding; for example, month index 2 and day 5 give
			// "<year>-3-5".
			bundle.putString("meetStDate", String.format("%d-%d-%d", mdtpStDate.getYear(), (mdtpStDate.getMonth() + 1), mdtpStDate.getDayOfMonth()));
			bundle.putString("meetMaxUser", medMaxUser.getText().toString());
			bundle.putString("meetLineInfo", medLineInfo.getText().toString());
			bundle.putString("meetLineNoti", medLineNoti.getText().toString());
			bundle.putString("meetYearCnt", medYearCnt.getText().toString());
			// Removes the separators added by setComma so the server receives plain digits, e.g.
			// "1,000,000" becomes "1000000".
			bundle.putString("meetFee", medFee.getText().toString().replace(",", ""));
			bundle.putString("meetTargetAmount", medTargetAmount.getText().toString().replace(",", ""));
			bundle.putString("meetIdx", mstrMeetIdx);
			
			// The reply arrives in handle as what 0, where the result is checked.
			restDao.insert(bundle);
		}
	}

	public void showMsg(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}

	private void refreshMeet() {
		// Asks Act_Main to reload the meeting, then closes this screen.
		Act_Main.getInstance().refreshMeet();
		finish();
	}      
}
