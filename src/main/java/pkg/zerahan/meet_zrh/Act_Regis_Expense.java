/*
 * Records a new expense for the current meeting: the user enters an amount and a description,
 * picks a date and an expense type, and may attach a picture. On start it reads the year and count
 * from the Intent and requests the type list, which fills the spinner. Registering either sends
 * the expense at once or first uploads the picture, then sends the expense once the upload reply
 * gives a file index. All replies come back through one Handler, keyed by message id 0 for types,
 * 1 for the expense insert and 2 for the upload; after the insert the main screen's ledger view is
 * asked to reload.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.data.Util;
import pkg.zerahan.meet_zrh.gcm.SendMessage;
import pkg.zerahan.meet_zrh.image.HttpFileUpload;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Regis_Expense  extends ImageSelectHelperActivity{
	private static Act_Regis_Expense instance = null;
	DataGroup.LoginInfo login = null;
	Context context;
	Handler handle;
	WebBaseDaoImpl restDao;
	
	Spinner mspType;
	ImageView mimgView;
	Button mbtnRegis, mbtnType, mbtnImg, mbtnDp;
	EditText medPayment, medDesc;
	
	boolean mbUpdate = false;
	JSONObject mobj = null;	
	/**
	 * Type rows from the server; setSpinner builds the spinner names from them in the same order.
	 */
	JSONArray marType = new JSONArray();
	/**
	 * Selected date as year-month-day with zero padding, also shown as the date button's label.
	 */
	String mstrSelDate;
	/**
	 * The date fields start at 0, so onCreate fills them from today; mnMonth is zero-based like
	 * Calendar.MONTH.
	 */
	int mnYear = 0, mnMonth = 0, mnDay=0, mnHour = -1, mnMinute = 0;
	/**
	 * mnNowYear and mnNowCnt come from the Intent and are sent with the insert and the reload;
	 * mnFileIdx stays 0 unless an upload reply sets it.
	 */
	int mnNowYear = 0, mnNowCnt = 0, mnFileIdx = 0;
	boolean mbSelectImage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regis_expense);
		context = this;
		instance = this;
		
		// The Handler must exist before the requests below are built with it.
		setHandler();
		
		login = Act_Main.getInstance().mLoginInfo;
		
		mbtnRegis = (Button) findViewById(R.id.expense_regis_btn_regis);
		mbtnRegis.setOnClickListener(mClick);
		mbtnImg = (Button) findViewById(R.id.expense_regis_btn_img);
		mbtnImg.setOnClickListener(mClick);
		mbtnDp = (Button) findViewById(R.id.expense_regis_btn_dp);
		mbtnDp.setOnClickListener(mClickPicker);
		mbtnType = (Button) findViewById(R.id.expense_regis_btn_type);
		mbtnType.setOnClickListener(mClick);
		mspType = (Spinner) findViewById(R.id.expense_regis_spiner_type);
		mimgView = (ImageView) findViewById(R.id.expense_regis_img);
		medPayment = (EditText) findViewById(R.id.expense_regis_ed_payment);
		medDesc = (EditText) findViewById(R.id.expense_regis_ed_desc);
		
		Intent intent = getIntent();
		// A missing year falls back to the current year from Common, and a missing count falls
		// back to 1.
		mnNowYear = intent.getIntExtra("year", Integer.parseInt(Common.getNowYear()));
		mnNowCnt = intent.getIntExtra("count", 1);
		mbUpdate = intent.getBooleanExtra("update", false);
		
		// 오늘 날짜로 세탕
		final Calendar c = Calendar.getInstance();
		// On first creation this always holds, since the fields start at 0.
		if(mnYear == 0) {			
			mnYear = c.get(Calendar.YEAR);
			mnMonth = c.get(Calendar.MONTH);
			mnDay = c.get(Calendar.DAY_OF_MONTH);
		}		
		setDatePicker(mnYear, mnMonth, mnDay);
		
		setImageView(mimgView);
		
		// Id 0 sends the type list to the select branch, which fills the spinner.
		restDao = new RequestWebDao(handle, 0, "ledger/expense/type/"+ Act_Main.getInstance().getMeetIdx());
		restDao.select();
	}
	
	public static synchronized Act_Regis_Expense getInstance() {
		if(instance == null)
			instance = new Act_Regis_Expense();
		return instance;
	}
	
	void setHandler() {
		handle = new Handler() {         
			@Override         
			public void handleMessage(Message msg) { 
				super.handleMessage(msg);
				
				JSONObject jObj = null;
				JSONObject jObj_result = null;
				JSONObject jObj_exp = null;
				
				switch (msg.what) {
				case 0: // select type
					try {
						jObj_result = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jObj_result != null) {
						try {
							JSONArray jArr = jObj_result.getJSONArray("type");							
							// Replaces the whole list instead of appending, so a repeated reply
							// does not duplicate spinner entries.
							marType = jArr;
							
							setSpinner();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch(NullPointerException ne) {
						}						
					}
					
					break;
					
				case 1: // regis expense
					try {
						jObj_exp = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jObj_exp != null) {
						try {
							int nResult = jObj_exp.getInt("result");
							// On result 1 the screen closes; the reload request below is sent for
							// any result value.
							if(nResult == 1) { // 추가완료
								finish();
							}
							
							// select new expense
							restDao = new RequestWebDao(Act_Main.getInstance().mviewLedger.handlers
									, 7
									, "ledger/expense/"+Act_Main.getInstance().getMeetIdx()+
									"/"+mnNowYear+"/"+mnNowCnt);
								restDao.select();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch(NullPointerException ne) {
						}
					}					
					break;				
					
				case 2: // file 업로드 성공
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jObj != null) {	
						try {
							JSONArray jArr = jObj.getJSONArray("fileIdx");

							// Only the first entry's imgIdx is used; an empty array throws, and
							// then the expense is not sent.
							mnFileIdx = jArr.getJSONObject(0).getInt("imgIdx");
							// The expense is sent only after the upload reply, so it can carry the
							// new file index.
							regisExpense();
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}				
					break;
				}
			}};
	}
	
	// 실제 지출 올리는 단계
	private void regisExpense() {
		// Every field is sent as text; expDate is the date button's label, so it matches the last
		// date given to setDatePicker.
		try {
			restDao = new RequestWebDao(handle, 1, "ledger/expense/payment/");
			Bundle bundle = new Bundle();
			bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
			bundle.putString("hiYear", String.valueOf(mnNowYear));
			bundle.putString("hiCount", String.valueOf(mnNowCnt));
			bundle.putString("expDesc", medDesc.getText().toString());
			bundle.putString("expAmount", medPayment.getText().toString());
			bundle.putString("expDate", mbtnDp.getText().toString());
			// 0 when no picture was uploaded.
			bundle.putString("expImg", String.valueOf(mnFileIdx));
			// The spinner position indexes marType, relying on setSpinner having added the names
			// in marType order.
			bundle.putString("expType", marType.getJSONObject(mspType.getSelectedItemPosition()).getString("ledgerIdx"));
			bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
			restDao.insert(bundle);
			
			// send GCM to the member list
			SendMessage send = new SendMessage();
			// The notification goes out as soon as the insert is queued, without waiting for its
			// result. The payment text is grouped as typed for it.
			send.sendGCM_MemberList(Define.TYPE_LEDGER_EXPENSE, medDesc.getText().toString(),medDesc.getText().toString()+", "+Util.makeStringWithComma(medPayment.getText().toString(), false)+ "원");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the date and formats it with zero padding; the month is zero-based, so month index 8
	 * becomes "09", index 9 becomes "10", and day 5 becomes "05".
	 */
	private void setDatePicker(int year, int monthOfYear, int dayOfMonth) {
		mnYear = year;
		mnMonth = monthOfYear;
		mnDay = dayOfMonth;
		
		mstrSelDate = String.valueOf(year)+"-";
		if(monthOfYear >= 9) {
			mstrSelDate += String.valueOf(monthOfYear+1) + "-";
		} 
		else {
			mstrSelDate += "0" + String.valueOf(monthOfYear+1) + "-";
		}
		
		if(dayOfMonth >= 10)
			mstrSelDate += String.valueOf(dayOfMonth);
		else
			mstrSelDate += "0" + String.valueOf(dayOfMonth);
				
		mbtnDp.setText(mstrSelDate);
	}
	
	public void showMsg(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Rebuilds the spinner from each row's ledgerText; a row without that key is skipped after
	 * printing the stack trace.
	 */
	private void setSpinner() {
		ArrayList<String> arType = new ArrayList<String>();
		for(int i=0; i<marType.length(); i++) {
			try {
				arType.add(marType.getJSONObject(i).getString("ledgerText"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, arType);
		mspType.setAdapter(adapter);
	}
	
	// Click event Listener
	View.OnClickListener mClickPicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.expense_regis_btn_dp:
				// Opens the dialog on the stored date, so it reopens on the last choice.
				Dialog dial = new DatePickerDialog(Act_Regis_Expense.this, mDateListener, mnYear, mnMonth, mnDay);
				dial.show();
				break;
			}
		}};		
	
	//Date Picker
	DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {			
			setDatePicker(year, monthOfYear, dayOfMonth);
		}
	};
	
	
	// Click event Listener
	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.expense_regis_btn_type:
				// Opens the screen that registers and deletes expense types.
				Intent intent = new Intent(Act_Regis_Expense.this, Act_Mng_Expense_Type.class);
				startActivity(intent);
				break;
			case R.id.expense_regis_btn_img:
				// This is set as soon as the picker starts. From then on, registration goes through
				// the upload path once a picture was picked.
				mbSelectImage = true;
				startSelectImage(mimgView);
				break;
			case R.id.expense_regis_btn_regis:
				// validation
				if(medPayment.getText().toString().equals(""))
					showMsg(R.string.input_partial_payment);
				else if(medDesc.getText().toString().equals(""))
					showMsg(R.string.input_desc);
				else {
					// insert
					// upload image and get file idx
					if(mbSelectImage == false || getSelectedImageFile() == null)
						regisExpense();
					else {						
						HttpFileUpload upload = new HttpFileUpload();
						// Id 2 sends the upload reply to the branch that stores the file index and
						// then inserts the expense.
						upload.UploadImage(handle, 2	// 업로드 시도를 구분할 수 있는 id 
								, Define.Server + "upload"
								, Define.TYPE_LEDGER_EXPENSE
								, getSelectedImageFile());
					}					
				}
				break;
			}		
		}		
	};
}
