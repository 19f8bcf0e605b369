/*
 * Creates or edits one history entry (title, place, description, date, time and an optional image)
 * and sends it to the server through RequestWebDao. Every server reply comes back through the
 * Handler built in setHandler, keyed by msg.what: 0 carries this year's entry count for a new
 * entry, 3 carries the uploaded image index, and 1 carries the save result. In update mode, the
 * intent's JSON fills the form through setData, and the count request is not sent. The date and
 * time pickers write two things: numeric fields that reopen the pickers at the last choice, and
 * zero-padded strings that are sent to the server.
 */
package pkg.zerahan.meet_zrh;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.gcm.SendMessage;
import pkg.zerahan.meet_zrh.image.HttpFileUpload;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Regis_His extends ImageSelectHelperActivity {
	Context context;
	Handler handle;
	WebBaseDaoImpl restDao;
	Button mbtnRegis, mbtnImg, mbtnDp, mbtnTp;
	EditText medTitle, medPlace, medDesc;
	ImageView mimgView;
	DataGroup.LoginInfo login = null;
	TextView mtxtHisCount;
	
	/**
	 * Running number shown in the header. It is the server's count for this year plus one, set in
	 * what 0, and it stays 0 in update mode.
	 */
	int mnHisCount = 0;
	/**
	 * Server index of the uploaded image; it is 0 when no image is sent.
	 */
	int mnFileIdx = 0;
	public String strImgData = "";
	/**
	 * Zero-padded "yyyy-MM-dd" and "HH:mm" strings. An empty string means the value has not been
	 * picked yet, which blocks registration.
	 */
	String mstrSelDate = "", mstrSelTime = "";
	boolean mbUpdate = false, mbSelectImage = false;
	JSONObject mobj = null;
	
	private static Act_Regis_His instance = null;
	
	/**
	 * mnYear 0 and mnHour -1 mean the picker has never been opened, so its first open starts from
	 * the current date or time. After a pick or setData, these fields hold the last values, with
	 * mnMonth 0-based as Calendar uses it.
	 */
	int mnYear = 0, mnMonth = 0, mnDay = 0, mnHour = -1, mnMinute = 0;

	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_regis_his);

        context = this;
        instance = this;
        
		setHandler();
		
		login = Act_Main.getInstance().mLoginInfo;
		
		mimgView = (ImageView) findViewById(R.id.his_regis_img);
		
		mbtnRegis = (Button) findViewById(R.id.his_regis_btn_regis);
		mbtnRegis.setOnClickListener(mClick);
		
		mbtnImg = (Button) findViewById(R.id.his_regis_btn_img);
		mbtnImg.setOnClickListener(mClick);
		
		mbtnDp = (Button) findViewById(R.id.his_regis_btn_dp);
		mbtnDp.setOnClickListener(mClickPicker);
		
		mbtnTp = (Button) findViewById(R.id.his_regis_btn_tp);
		mbtnTp.setOnClickListener(mClickPicker);
		
		mtxtHisCount = (TextView) findViewById(R.id.his_regis_txt_cnt);
		
		medTitle = (EditText) findViewById(R.id.his_regis_ed_title);
		medPlace = (EditText) findViewById(R.id.his_regis_ed_place);
		medDesc = (EditText) findViewById(R.id.his_regis_ed_desc);
		
		Intent intent = getIntent();
		mbUpdate = intent.getBooleanExtra("update", false);
		// An update arrives as a JSON string under "data". If it fails to parse, the form stays
		// empty but update mode remains on.
		if(mbUpdate){
			try {
				mobj = new JSONObject(intent.getStringExtra("data"));
				if(mobj != null){
					setData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		} else {
			// For a new entry, asks for this meet's entry count for the current year; the reply
			// lands in what 0 and fills the header.
			restDao = new RequestWebDao(handle, 0, "his/count/" + Common.getNowYear() + "/" + Act_Main.getInstance().getMeetIdx());
    		restDao.select();
		}
	}
	
	public static synchronized Act_Regis_His getInstance() {
		if (instance == null)
			instance = new Act_Regis_His();
		return instance;
	}
	
	View.OnClickListener mClickPicker = new View.OnClickListener() {
		public void onClick(View view) {
			Calendar c = Calendar.getInstance();
			switch (view.getId()) {
			case R.id.his_regis_btn_dp:
				if (mnYear == 0) {
					mnYear = c.get(Calendar.YEAR);
					mnMonth = c.get(Calendar.MONTH);
					mnDay = c.get(Calendar.DAY_OF_MONTH);
				}
				// DatePickerDialog takes a 0-based month, which matches mnMonth.
				DatePickerDialog dpd = new DatePickerDialog(Act_Regis_His.this, mDateListener, mnYear, mnMonth, mnDay);
				dpd.show();
				break;
			case R.id.his_regis_btn_tp:
				if (mnHour < 0) {
					mnHour = c.get(Calendar.HOUR_OF_DAY);
					mnMinute = c.get(Calendar.MINUTE);
				}				
				// false selects the 12-hour display; the listener still receives hourOfDay in the
				// range 0-23.
				Dialog dlgTime = new TimePickerDialog(Act_Regis_His.this, mTimeListener, mnHour, mnMinute, false);
				dlgTime.show();
				break;
			}
		}
	};
	
	DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
			mnYear = y;
			mnMonth = monthOfYear;
			mnDay = dayOfMonth;
			mstrSelDate = String.valueOf(y) + "-";
			// The month arrives 0-based, hence the test against 9: month index 9 prints "10",
			// while index 2 prints "03". Day 5 pads to "05".
			if (monthOfYear >= 9)
				mstrSelDate += String.valueOf(monthOfYear+1) + "-";
			else
				mstrSelDate += "0" + String.valueOf(monthOfYear+1) + "-";
			if (dayOfMonth >= 10)
				mstrSelDate += String.valueOf(dayOfMonth);
			else
				mstrSelDate += "0" + String.valueOf(dayOfMonth);

			mbtnDp.setText(mstrSelDate);
		}
	};
	
	TimePickerDialog.OnTimeSetListener mTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mnHour = hourOfDay;
			mnMinute = minute;

			// Pads each part to two digits, so 9 and 5 become "09:05" and 14 and 30 become
			// "14:30".
			if (hourOfDay >= 10)
				mstrSelTime = String.valueOf(hourOfDay) + ":";
			else
				mstrSelTime = "0" + String.valueOf(hourOfDay) + ":";
			if (minute >= 10)
				mstrSelTime += String.valueOf(minute);
			else
				mstrSelTime += "0" + String.valueOf(minute);
			
			mbtnTp.setText(mstrSelTime);
		}
	};

	View.OnClickListener mClick = new View.OnClickListener(){
		@Override public void onClick(View v) {
			switch(v.getId()){
			case R.id.his_regis_btn_regis:
				// Checks run in this order, and only the first failure is shown. The limits count
				// bytes in the platform default charset, not characters, so multi-byte text
				// reaches 128 or 256 sooner.
				if(medTitle.getText().toString().equals(""))
					showMsg(R.string.input_title);
				else if(medPlace.getText().toString().equals(""))
					showMsg(R.string.input_place);
				else if(medTitle.getText().toString().getBytes().length > 128)
					showMsg(R.string.input_title_long);
				else if(medPlace.getText().toString().getBytes().length > 256)
					showMsg(R.string.input_place_long);
				else if(mstrSelDate.equals(""))
					showMsg(R.string.input_meet_date);
				else if(mstrSelTime.equals(""))
					showMsg(R.string.input_meet_time);
				else {
					// With an image, the upload runs first and the handler's what 3 calls
					// regisHistory with the returned file index. Without one, a cancelled pick
					// among them, mnFileIdx stays 0.
					if(mbSelectImage && getSelectedImageFile() != null){
						HttpFileUpload upload = new HttpFileUpload();
						upload.UploadImage(handle, 3, Define.Server + "upload", Define.TYPE_HIS, getSelectedImageFile());					}
					else
						regisHistory();
				}
				break;
			case R.id.his_regis_btn_img:
				mbSelectImage = true;
				startSelectImage(mimgView);
				break;
			}
		}
	};
	
	void setHandler(){
		handle = new Handler(){
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				JSONObject jObj = null;
				JSONArray jArr = null;
				switch(msg.what){
				case 0:
					try { jObj = new JSONObject(msg.obj.toString()); } catch (JSONException e) {e.printStackTrace();}
					if(jObj != null){
						// The reply is expected as {"count":[{"count":n}]}, and the new entry is
						// number n+1: with 4 existing entries, the header shows 5.
						try { jArr = jObj.getJSONArray("count");
							mnHisCount = jArr.getJSONObject(0).getInt("count");
							mnHisCount++;
							setCount();
						} catch (JSONException e) {e.printStackTrace();}
					}
					break;
				case 1:
					try { jObj = new JSONObject(msg.obj.toString()); } catch (JSONException e) {e.printStackTrace();}
					if(jObj != null){
						try {
							// Only the string "1" counts as success. Success closes this screen
							// and reloads the main activity's history view.
							if(jObj.getString("result").equals("1")){
								if(mbUpdate)
									showMsg(R.string.save_suc);
								else
									showMsg(R.string.regis_suc);
								finish();
								Act_Main.getInstance().mviewHistory.setData();
							} else {
								if(mbUpdate)
									showMsg(R.string.save_fail);
								else
									showMsg(R.string.regis_fail);
							}
						} catch (JSONException e) {e.printStackTrace();}
					}
					break;
				case 3:
					try { jObj = new JSONObject(msg.obj.toString()); } catch (JSONException e) {e.printStackTrace();}
					if(jObj != null){
						// The upload reply holds {"fileIdx":[{"imgIdx":k}]}. k is stored before
						// regisHistory runs so that it goes out as hiImg; a parse failure stops
						// here and nothing is saved.
						try { jArr = jObj.getJSONArray("fileIdx");
							mnFileIdx = jArr.getJSONObject(0).getInt("imgIdx");
							regisHistory();
						} catch (JSONException e) {e.printStackTrace();}
					}
					break;
				}
			}
		};
	}
	
	private void regisHistory(){
		restDao = new RequestWebDao(handle, 1, "his/");
		Bundle bundle = new Bundle();
		// The title sent is the header text followed by the typed title. In update mode, setData
		// has emptied the header, so only the typed title goes.
		bundle.putString("hiTitle", mtxtHisCount.getText().toString() + medTitle.getText().toString());
		bundle.putString("hiContent", medDesc.getText().toString());
		// Date and time are joined by one space, the same layout setData splits apart.
		bundle.putString("hiDate", mstrSelDate + " " + mstrSelTime);
		bundle.putString("hiPlace", medPlace.getText().toString());
		bundle.putString("hiImg", String.valueOf(mnFileIdx));
		bundle.putString("hiYear", Common.getNowYear());
		bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
		bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
		bundle.putString("hiCount", String.valueOf(mnHisCount));
		
		if(mbUpdate){
			// An update also sends the loaded entry's hiIdx. If that key is absent, the update is
			// still sent without it.
			try { bundle.putString("hiIdx", mobj.getString("hiIdx"));
			} catch (JSONException e) {e.printStackTrace();}
			restDao.update(bundle);	
		} else {
			// Only new entries push a notification to the member list, using the title and
			// description as its text.
			restDao.insert(bundle);
			//gcm
			SendMessage send = new SendMessage();
			send.sendGCM_MemberList(Define.TYPE_HIS, medTitle.getText().toString(), medDesc.getText().toString());
		}
	}
	
	private void setCount(){
		// The header reads "[" + year + year label + " " + count + count label + "]", and this
		// text is later prefixed to the title.
		mtxtHisCount.setText("[" + Common.getNowYear() + getResources().getString(R.string.year) + " " + mnHisCount + getResources().getString(R.string.meet_cnt) + "]");
	}
	
	public void showMsg(int num) {
		Toast.makeText(context, num, Toast.LENGTH_SHORT).show();
	}
	
	private void setData(){
		// The header is hidden and emptied so that regisHistory adds no prefix to the edited
		// title.
		mtxtHisCount.setText("");
		mtxtHisCount.setVisibility(View.GONE);
		try {
			medTitle.setText(mobj.getString("hiTitle"));
			medPlace.setText(mobj.getString("hiPlace"));
			medDesc.setText(mobj.getString("hiContent"));
			
			// Expects hiDate as "yyyy-MM-dd HH:mm". The parsed parts also seed the picker fields
			// so the pickers reopen at the stored value, with the month turned back to 0-based.
			String[] split_date = mobj.getString("hiDate").split(" ");
			
			mbtnDp.setText(split_date[0]);
			mstrSelDate = split_date[0];
			
			mbtnTp.setText(split_date[1]);
			mstrSelTime = split_date[1];
			
			String[] spDate = split_date[0].split("-");
			mnYear = Integer.parseInt(spDate[0]);
			mnMonth = Integer.parseInt(spDate[1]) - 1;
			mnDay = Integer.parseInt(spDate[2]);
			
			String[] spTime = split_date[1].split(":");
			mnHour = Integer.parseInt(spTime[0]);
			mnMinute = Integer.parseInt(spTime[1]);
			
			mbtnRegis.setText(R.string.save);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
