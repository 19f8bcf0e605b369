/*
 * Lets the user switch six alarm categories on and off. Each category's state is stored in app
 * preferences as the string "1" or "0", under a key taken from Define. onCreate gives all six
 * buttons the same click listener and paints each one from its stored value through setBtn. A
 * click runs changeValue, which flips the stored value and repaints that same button. Preferences
 * go through the context held by the Act_Main instance, so Act_Main must exist before this screen
 * opens.
 */
package pkg.zerahan.meet_zrh;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.data.Util;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Alarm_Setting extends ImageSelectHelperActivity {

	/**
	 * getInstance hands out this static, which onCreate points at the running activity.
	 */
	private static Act_Alarm_Setting instance = null;

	Context context;
	
	/** 멤버 정보 */
	DataGroup.LoginInfo login = null;
	
	Button mbtnHis, mbtnNoti, mbtnVote, mbtnLedgerFee, mbtnLedgerExpense,
			mbtnMem;

	/** 핸들러 */
	Handler handle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alarm_setting);
		
		// Stored values are read and written through Act_Main's context rather than this
		// activity's, so both screens see the same preference values.
		context = Act_Main.getInstance().context;
		instance = this;
		
		setHandler();
		
		// 설정버튼들
		mbtnHis = (Button) findViewById(R.id.alarm_btn_his);
		mbtnHis.setOnClickListener(mClick);
		mbtnNoti = (Button) findViewById(R.id.alarm_btn_noti);
		mbtnNoti.setOnClickListener(mClick);
		mbtnVote = (Button) findViewById(R.id.alarm_btn_vote);
		mbtnVote.setOnClickListener(mClick);
		mbtnLedgerFee = (Button) findViewById(R.id.alarm_btn_ledger_fee);
		mbtnLedgerFee.setOnClickListener(mClick);
		mbtnLedgerExpense = (Button) findViewById(R.id.alarm_btn_ledger_expense);
		mbtnLedgerExpense.setOnClickListener(mClick);
		mbtnMem = (Button) findViewById(R.id.alarm_btn_member);
		mbtnMem.setOnClickListener(mClick);
		
		// Each button starts from storage: a stored "1" gives the orange "on" look, and any other
		// value gives the gray "off" look.
		setBtn(Define.TYPE_HIS, mbtnHis);
		setBtn(Define.TYPE_NOTI, mbtnNoti);
		setBtn(Define.TYPE_VOTE, mbtnVote);
		setBtn(Define.TYPE_LEDGER_FEE, mbtnLedgerFee);
		setBtn(Define.TYPE_LEDGER_EXPENSE, mbtnLedgerExpense);
		setBtn(Define.TYPE_MEMBER, mbtnMem);
	}
	
	/*
	 * 객체 반환
	 */
	public static synchronized Act_Alarm_Setting getInstance() {

		// An object built here by new has not run onCreate, so its context, handler and buttons
		// are still null.
		if (instance == null) {
			instance = new Act_Alarm_Setting();
		}
		return instance;
	}
	
	/** 핸들러 정의 */
	void setHandler() {
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				

				// No case is defined, so every message falls to default and is ignored.
				switch (msg.what) {
				
				default:
					break;
				}
			}
		};
	}
	
	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.alarm_btn_his:
				
				changeValue(Define.TYPE_HIS,  mbtnHis);
				
				break;
				
			case R.id.alarm_btn_noti:
				
				changeValue(Define.TYPE_NOTI,  mbtnNoti);
				
				break;
				
			case R.id.alarm_btn_vote:
				
				changeValue(Define.TYPE_VOTE,  mbtnVote);
				
				break;
				
			case R.id.alarm_btn_ledger_fee:
				
				changeValue(Define.TYPE_LEDGER_FEE,  mbtnLedgerFee);
				
				break;
				
			case R.id.alarm_btn_ledger_expense:
				
				changeValue(Define.TYPE_LEDGER_EXPENSE,  mbtnLedgerExpense);
				
				break;
				
			case R.id.alarm_btn_member:
				
				changeValue(Define.TYPE_MEMBER,  mbtnMem);
				
				break;
				
			} // end switch
		}
	};
	
	/**
	 * Toggles one category: a stored "1" becomes "0" and the button turns gray with "off"; any
	 * other value becomes "1" and the button turns orange with "on". The preference write comes
	 * before the repaint, so the screen matches what setBtn would show on the next open.
	 */
	private void changeValue(String key, Button btn) {

		if (Util.getAppPreferences(context, key).equals("1")) {

			Util.setAppPreferences(context, key, "0");
			btn.setBackgroundResource(R.drawable.btn_gray_gray);
			btn.setText(R.string.off);
		} else {

			Util.setAppPreferences(context, key, "1");
			btn.setBackgroundResource(R.drawable.btn_gray_orange);
			btn.setText(R.string.on);
		}

		
	}

	
	/**
	 * Uses the same "1" test as changeValue but only reads, so the button shows the stored state
	 * without changing it.
	 */
	private void setBtn(String key, Button btn) {
		if (Util.getAppPreferences(context, key).equals("1")) {
			
			btn.setBackgroundResource(R.drawable.btn_gray_orange);
			btn.setText(R.string.on);
		} else {
			
			btn.setBackgroundResource(R.drawable.btn_gray_gray);
			btn.setText(R.string.off);
		}
	}
}
