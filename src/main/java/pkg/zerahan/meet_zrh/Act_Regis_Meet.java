/*
 * Collects the details of a new meeting, checks them when the register button is tapped, and sends
 * them as a Bundle to a RequestWebDao on the "meet" path. The reply comes back as a Message to the
 * Handler built in setHandler, so that Handler must exist before any tap. A reply whose "result"
 * is "1" shows a success toast, asks Act_Main to reload its meetings and closes the screen. Any
 * other result shows a failure toast and leaves the screen open. The creator's index, name and
 * number come from the login info held by Act_Main, which must be set before this screen opens.
 */
package pkg.zerahan.meet_zrh;

import android.app.Activity;
import android.content.Context;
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

import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

/************************************************************************
 * Class Name	: Act_Regis_Meet.java
 * Description	: 모임 등록에 대한 Activity이다.
 *
 * 해당 Activity는 신규 모임 생성에 대한 기능을 책임진다.
 *
 ************************************************************************/
public class Act_Regis_Meet extends Activity{
	DataGroup.LoginInfo login = null;
	Context context;
	Button mbtnRegis;
	DatePicker mdtpStDate;
	EditText medName, medMaxUser, medLineInfo, medLineNoti, medYearCnt, medFee, medTargetAmount;

	WebBaseDaoImpl restDao;
	Handler handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regis_meet);

		context = this;

		// The click listener passes handle to the DAO, so the Handler has to be built here before
		// the user can tap register.
		setHandler();

		//저장된 로그인정보 구조체 불러오기
		login = Act_Main.getInstance().mLoginInfo;

		//모임 등록 버튼
		mbtnRegis = (Button) findViewById(R.id.regis_meet_btn_regis);
		mdtpStDate = (DatePicker) findViewById(R.id.regis_meet_dtp_st);
		medName = (EditText) findViewById(R.id.regis_meet_ed_name);
		medMaxUser = (EditText) findViewById(R.id.regis_meet_ed_max_cnt);
		medLineInfo = (EditText) findViewById(R.id.regis_meet_ed_lineinfo);
		medLineNoti = (EditText) findViewById(R.id.regis_meet_ed_linenoti);
		medYearCnt = (EditText) findViewById(R.id.regis_meet_ed_meet_cnt);
		medFee = (EditText) findViewById(R.id.regis_meet_ed_fee);
		medTargetAmount = (EditText) findViewById(R.id.regis_meet_ed_target_amount);

		mbtnRegis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run top to bottom, and the first one that fails shows its toast and
				// stops. Only the name is required among the text lines, so line info and notice
				// may be left empty.
				if (medName.getText().toString().equals(""))
					showMsg(R.string.input_meet_name);
				//입력 가능한 길이보다 큰 경우
				else if (medName.getText().toString().getBytes().length > 128)
					showMsg(R.string.input_meet_name_long);
				else if (medLineInfo.getText().toString().getBytes().length > 128)
					showMsg(R.string.input_meet_info_long);
				else if (medLineNoti.getText().toString().getBytes().length > 128)
					showMsg(R.string.input_meet_noti_long);
				else if (medMaxUser.getText().toString().equals(""))
					showMsg(R.string.input_max_user);
				else if (medYearCnt.getText().toString().equals(""))
					showMsg(R.string.input_year_cnt);
				else if (medFee.getText().toString().equals(""))
					showMsg(R.string.input_fee);
				else if (medTargetAmount.getText().toString().equals(""))
					showMsg(R.string.input_targer_amount);
				else {
					//모임 생성 요청 실행
					restDao = new RequestWebDao(handle, 0, "meet");
					Bundle bundle = new Bundle();
					bundle.putString("meetName", medName.getText().toString());
					// DatePicker months run from 0, so one is added, and %d does no padding. For
					// example, getMonth() 2 with day 5 gives "…-3-5", not "…-03-05".
					bundle.putString("meetStDate", String.format("%d-%d-%d", mdtpStDate.getYear(), mdtpStDate.getMonth()+1, mdtpStDate.getDayOfMonth()));
					bundle.putString("meetMaxUser", medMaxUser.getText().toString());
					bundle.putString("meetLineInfo", medLineInfo.getText().toString());
					bundle.putString("meetLineNoti", medLineNoti.getText().toString());
					bundle.putString("meetYearCnt", medYearCnt.getText().toString());
					bundle.putString("meetFee", medFee.getText().toString());
					bundle.putString("meetTargetAmount", medTargetAmount.getText().toString());
					// These fields are read from login, so the login info must already be loaded
					// in Act_Main.
					bundle.putString("userIdx", login.UserIdx);
					bundle.putString("userName", login.Name);
					bundle.putString("userNumber", login.Number);
					// The server's answer is posted to handle with what 0 and handled in
					// setHandler.
					restDao.insert(bundle);
				}
			}
		});
	}

	void setHandler() {
		// A Handler built without a Looper is tied to the thread that calls setHandler, which is
		// the UI thread in onCreate. That lets the toast and finish calls run safely from
		// handleMessage.
		handle = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jObj=null;
                switch(msg.what) {
                case 0:
                	try {
	                	//요청 실행 후 받은 결과값을 JSONObject type으로 받는다.
	                	jObj = new JSONObject(msg.obj.toString());
                	} catch (JSONException e1) {
                		e1.printStackTrace();
                	}
                	try {
                		//Toast로 실행 후 결과를 알린다.
                		if (jObj != null)
    						if (jObj.getString("result").equals("1")) {
    							showMsg(R.string.regis_suc);
    							refreshMeet();
    						}
    						else
    							showMsg(R.string.regis_fail);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
                }
            }
        };
	}

	//모임 생성 후 호출되는 메소드
	//Act_Main의 refreshMeet()메소드를 호출한 뒤 화면을 닫는다.
	private void refreshMeet() {
		// The meeting list in Act_Main is reloaded before this screen closes, so the new meeting
		// shows when the user returns.
		Act_Main.getInstance().refreshMeet();
		finish();
	}

	//Toast 함수
	public void showMsg(int id){
        // The toast uses the Activity stored in context, with a short duration.
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }
}
