/*
 * Records a special-fee payment for the ledger year and count passed in the Intent. A date button
 * shows the chosen date, which starts as today and is changed through a DatePickerDialog whose
 * listener calls setDatePicker. On register, the amount and description are checked for emptiness
 * and posted to "ledger/fee/payment/", with the chosen date appended to the description, and a
 * push is sent to members. The server's reply reaches the Handler as what 0. That Handler warns
 * through Act_Main when the result is below 1, then reloads the special-fee ledger in Act_Main and
 * closes the screen.
 */
package pkg.zerahan.meet_zrh;

import android.app.DatePickerDialog;
import android.app.Dialog;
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

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.Util;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.gcm.SendMessage;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Regis_Special_Fee extends ImageSelectHelperActivity {
	DataGroup.LoginInfo login = null;
	Context context;
	Button mbtnRegis;
	EditText medPayment, medDesc;
	Button mbtnDp;
	boolean mbUpdate = false;

	JSONObject mobj = null;

	private static Act_Regis_Special_Fee instance = null;

	/**
	 * The chosen date, with the month counted from 0 as Calendar and DatePicker use it. A year of
	 * 0 means no date has been set yet.
	 */
	int mnYear = 0;
	int mnMonth = 0;
	int mnDay = 0;
	int mnHour = -1;
	int mnMinute = 0;
	/**
	 * The ledger year and count this payment belongs to. They are used both in the request and in
	 * the ledger reload path.
	 */
	int mnNowYear = 0;
	int mnNowCnt = 0;

	/**
	 * The date in yyyy-MM-dd form, shown on the date button.
	 */
	String mstrSelDate;
	
	WebBaseDaoImpl restDao;
	Handler handle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regis_special_fee);
		
		context = this;
		instance = this;
		
		setHandler();
		
		//저장된 로그인정보 구조체 불러오기
		login = Act_Main.getInstance().mLoginInfo;

		//등록 버튼
		mbtnRegis = (Button) findViewById(R.id.sf_regis_btn_regis);
		mbtnRegis.setOnClickListener(mClick);
		// mbtnDp must be looked up before setDatePicker runs below, because that method writes the
		// button's text.
		mbtnDp = (Button) findViewById(R.id.sf_regis_btn_dp);
		mbtnDp.setOnClickListener(mClickPicker);
		medPayment = (EditText) findViewById(R.id.sf_regis_ed_payment);
		medDesc = (EditText) findViewById(R.id.sf_regis_ed_desc);
		
		Intent intent = getIntent();
    	// If no extras are given, the year is the current year from Common.getNowYear, the count
    	// is 1 and the update flag is false.
    	mnNowYear = intent.getIntExtra("year", Integer.parseInt(Common.getNowYear()));
    	mnNowCnt = intent.getIntExtra("count", 1);
    	mbUpdate = intent.getBooleanExtra("update", false);
    	
    	// 현재 날짜/시간 구하기
		Calendar c = Calendar.getInstance();
		
		//해당하는 변수가 0(공백)인 경우
		//현재 날짜를 초기값으로 셋팅한다.
		if(mnYear == 0) {
			// On a fresh screen mnYear is still 0, so today's date becomes the starting value.
			mnYear = c.get(Calendar.YEAR);
			mnMonth = c.get(Calendar.MONTH);
			mnDay = c.get(Calendar.DAY_OF_MONTH);
		}
		
		//날짜 선택 화면 버튼에 보여줄 Date
		setDatePicker(mnYear, mnMonth, mnDay);
	}
	
	View.OnClickListener mClickPicker = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.sf_regis_btn_dp:
				// The dialog opens on the date stored last and reports the user's choice to
				// mDateListener.
				Dialog dial = new DatePickerDialog(Act_Regis_Special_Fee.this, mDateListener, mnYear, mnMonth, mnDay);
				dial.show();
				break;
			}
		}
	};

	DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear arrives counted from 0, which is the form setDatePicker expects.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			//setDatePicker를 호출해 사용자가 선택한 날짜로 Date를 세팅한다.
			setDatePicker(year, monthOfYear, dayOfMonth);
		};
	};

	View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.sf_regis_btn_regis:
				// The amount is only checked for emptiness. It is sent as typed text without being
				// parsed.
				if (medPayment.getText().toString().equals("")) {
					showMsg(R.string.input_partial_payment);
				} else if (medDesc.getText().toString().equals("")) {
					showMsg(R.string.input_desc);
				} else {
					restDao = new RequestWebDao(handle, 0, "ledger/fee/payment/");
					Bundle bundle = new Bundle();
					bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
					bundle.putString("memIdx", "0");
					bundle.putString("hiYear", String.valueOf(mnNowYear));
					bundle.putString("hiCount", String.valueOf(mnNowCnt));
					bundle.putString("feeType", "1");
					// The button text is appended in brackets, so "Dinner" with a chosen date
					// gives "Dinner [yyyy-MM-dd]".
					bundle.putString("feeDesc", medDesc.getText().toString()+" ["+mbtnDp.getText().toString()+"]");
					bundle.putString("feeFailAmount", "0");
					bundle.putString("feeAmount", medPayment.getText().toString());
					bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
					
					restDao.insert(bundle);
					
					// The push title is the special-fee label in brackets followed by the
					// description. The body is the description, the amount from
					// Util.makeStringWithComma and the currency label.
					SendMessage send = new SendMessage();
					// The amount is grouped as typed, so one above the int range is shown whole.
					send.sendGCM_MemberList(Define.TYPE_LEDGER_FEE, "["+getResources().getString(R.string.special_fee)+"]"+medDesc.getText().toString(), medDesc.getText().toString()+", "+Util.makeStringWithComma(medPayment.getText().toString(), false)+getResources().getString(R.string.won));
				}
				break;
			}
		}
	};
	
	/**
	 * Returns the screen stored by onCreate, and builds one only when none has been stored.
	 */
	public static synchronized Act_Regis_Special_Fee getInstance() {
		if(instance == null) {
			instance = new Act_Regis_Special_Fee();
		}

		return instance;
	}

	void setHandler() {
		handle = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jObj_result = null;
                switch(msg.what) {
                case 0: //회비 납부 등록시
                	try {
                		jObj_result = new JSONObject(msg.obj.toString());
                	} catch (JSONException e1) {
                		e1.printStackTrace();
                	}
                	try {
                		if (jObj_result != null) {
                			// A result below 1 only triggers a warning on Act_Main, which stays
                			// visible after this screen closes. The ledger reload and finish still
                			// run. If "result" is missing, getInt throws, so neither the reload
                			// nor finish happens.
                			if (jObj_result.getInt("result") < 1)
                				Act_Main.getInstance().showMsg(R.string.fee_regis_fail);
                			//회비 납부현황 화면 초기화
        					restDao = new RequestWebDao(Act_Main.getInstance().mviewLedger.handlers, 3, "ledger/fee/special/" + Act_Main.getInstance().getMeetIdx()+"/"+mnNowYear+"/"+mnNowCnt);
        					restDao.select();

        					finish();
                		}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						
					}
                   
                	break;
                }
            }
        };
	}

	/**
	 * 날짜 픽커에서 선택한 값을 처리하는 메소드
	 */
	private void setDatePicker(int year, int monthOfYear, int dayOfMonth) {
		// Storing the values makes the next dialog open on the date chosen last.
		mnYear = year;
		mnMonth = monthOfYear;
		mnDay = dayOfMonth;
		
		// 날짜를 String 형태로 생성
		mstrSelDate = String.valueOf(year) + "-";
		// The zero-based month is shifted and padded to two digits. monthOfYear 2 becomes "03" and
		// 11 becomes "12", while 9 and above need no leading zero. Days are padded the same way,
		// so 7 becomes "07".
		if (monthOfYear >= 9)
			mstrSelDate += String.valueOf(monthOfYear + 1) + "-";
		else
			mstrSelDate += "0" + String.valueOf(monthOfYear + 1) + "-";
		if (dayOfMonth >= 10)
			mstrSelDate += String.valueOf(dayOfMonth);
		else
			mstrSelDate += "0" + String.valueOf(dayOfMonth);
		// The button text is later read back into feeDesc when the payment is registered.
		mbtnDp.setText(mstrSelDate);
	}
	
	public void showMsg(int id){
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }
}
