/*
 * Collects a vote's title, end date, end time and up to five optional candidates, then registers
 * them through a chain of server requests that all reply to one Handler. Pressing register
 * validates the inputs, posts the vote and sends a push notice to members. The reply (what 0)
 * yields the new voteIdx, which insertCandidate uses to post each checked candidate (what 1) and
 * to schedule a refresh (what 2); the refresh reloads Act_Main's vote list and closes the screen.
 * The picker listeners and candidate toggles store state in fields that these later steps read, so
 * onCreate must have run setHandler before any request.
 */
package pkg.zerahan.meet_zrh;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.gcm.SendMessage;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Regis_Vote extends ImageSelectHelperActivity{
	
	Context context;
	
	/**
	 * Set to the live activity in onCreate so other code can reach it through getInstance.
	 */
	private static Act_Regis_Vote instance = null; 
	

	
	DataGroup.LoginInfo login = null;
	
	WebBaseDaoImpl restDao;
	Handler handle;
	
	boolean mbUpdate = false;
	
	EditText medTitle;
	Button mbtnRegis, mbtnDp, mbtnTp;
	Button mbtnCandidate1, mbtnCandidate2, mbtnCandidate3, mbtnCandidate4, mbtnCandidate5;
	EditText medCandidate1, medCandidate2, medCandidate3, medCandidate4, medCandidate5;
	
	
	JSONObject mobj = null;
	//date time
	int mnYear = 0, mnMonth = 0, mnDay = 0, mnHour = -1, mnMinute = 0;
	/**
	 * Zero-padded texts built by the picker listeners and shown on the picker buttons, whose text
	 * the register step reads back.
	 */
	String mstrSelDate, mstrSelTime ;
	/**
	 * Each flag mirrors whether the matching candidate box is checked; insertCandidate sends a
	 * candidate only when its flag is true, whatever its text field holds.
	 */
	boolean mbCandidate1 = false, mbCandidate2 = false, mbCandidate3 = false, mbCandidate4 = false, mbCandidate5 = false;
	View.OnClickListener mClickPicker = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			switch( v.getId() )
			{
			case R.id.vote_regis_btn_dp:
				{
					// mnYear 0 marks that no date has been set; the first open seeds the dialog
					// with today and stores it, so later opens show the last chosen or seeded
					// date.
					if(mnYear == 0)
					{
						mnYear = c.get(c.YEAR);
						mnMonth = c.get(c.MONTH);
						mnDay = c.get(c.DAY_OF_MONTH);
					}	
					Dialog dial= new DatePickerDialog(Act_Regis_Vote.this, mDateListener, mnYear, mnMonth, mnDay );
					dial.show();
				}
				break;
				
			case R.id.vote_regis_btn_tp:
				{

					// mnHour -1 marks that no time has been set; the first open seeds hour and
					// minute from the clock.
					if(mnHour < 0)
					{
						mnHour = c.get(c.HOUR_OF_DAY);
						mnMinute = c.get(c.MINUTE);
					}	
					// The false argument asks for a 12-hour display, but the listener still
					// receives hourOfDay as 0 to 23.
					Dialog dlgTime = new TimePickerDialog(Act_Regis_Vote.this, mTimeListener, mnHour, mnMinute, false );
					dlgTime.show();
				}
				break;
			}
		}
	};
	
	DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			mnYear = year;
			mnMonth = monthOfYear;
			mnDay = dayOfMonth;

			mstrSelDate = String.valueOf( year ) + "-";
			
			// monthOfYear is zero-based, so testing against 9 pads only shown months 1 to 9: index
			// 2 gives "03", index 11 gives "12".
			if(monthOfYear >= 9 )
			{
				mstrSelDate += String.valueOf(monthOfYear + 1) + "-";
			}else
				mstrSelDate +=  "0" + String.valueOf(monthOfYear + 1)  + "-";
			
			if(dayOfMonth>= 10 )
			{
				mstrSelDate += String.valueOf(dayOfMonth);
			}else
				mstrSelDate += "0" + String.valueOf(dayOfMonth);
			
			mbtnDp.setText(mstrSelDate);
		}
	};
	
	TimePickerDialog.OnTimeSetListener mTimeListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			mnHour = hourOfDay;
			mnMinute = minute;

			// Both parts are padded to two digits, so hour 9 and minute 7 give "09:07".
			if(hourOfDay >= 10 )
			{
				mstrSelTime = String.valueOf(hourOfDay) + ":";
			}else
				mstrSelTime = "0"+String.valueOf(hourOfDay) + ":";
			
			if(minute >= 10 )
			{
				mstrSelTime += String.valueOf(minute);
			}else
				mstrSelTime += "0" + String.valueOf(minute);
			
			mbtnTp.setText(mstrSelTime);
		}
	};
	
	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Used only when candidate 1 is checked, to request the soft keyboard.
			InputMethodManager manager = ((InputMethodManager)
			        getSystemService(Context.INPUT_METHOD_SERVICE));
			switch(v.getId())
			{
			case R.id.vote_regis_btn_regis:
				// Checks run in the order title, date, time, and only the first failure is
				// reported.
				if( medTitle.getText().toString().equals("") )
				{
					showMsg(R.string.input_content);
				}else if( mnYear == 0 )
				{
					showMsg(R.string.input_date);
				}else if( mnHour < 0 )
				{
					showMsg(R.string.input_time);
				}else
				{
					// The reply arrives on handle as what 0, which starts the candidate step;
					// voteEnd joins the date and time button texts with one space, for example a
					// date text followed by " 09:07".
					restDao = new RequestWebDao(handle, 0, "vote");
					Bundle bundle = new Bundle();
					bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
					bundle.putString("voteTitle", medTitle.getText().toString() );
					bundle.putString("voteEnd", mbtnDp.getText()+" "+mbtnTp.getText() );
					bundle.putString("userIdx", Act_Main.getInstance().getMyIdx() );
					restDao.insert(bundle);
					
					// The push notice goes out right after the vote request is issued, without
					// waiting for the server reply.
					SendMessage send = new SendMessage();
					send.sendGCM_MemberList(Define.TYPE_VOTE, medTitle.getText().toString(), Act_Main.getInstance().getMyName());

					
				}
				break;
			// Each candidate button toggles its flag, its text field's enabled state and its
			// checkbox background; unchecking keeps the typed text, but insertCandidate then skips
			// it.
			case R.id.vote_regis_btn_candidate_1:
				if(!mbCandidate1)
				{
					mbCandidate1 = true;
					medCandidate1.setEnabled(true);
					mbtnCandidate1.setBackgroundResource(R.drawable.chk_chk);
					medCandidate1.setFocusable(true);
					// Only candidate 1 is also made focusable and asks for the soft keyboard.
					manager.showSoftInputFromInputMethod(medCandidate1.getWindowToken(), 1);
				}else
				{
					mbtnCandidate1.setBackgroundResource(R.drawable.chk_empty);
					mbCandidate1 = false;
					medCandidate1.setEnabled(false);
				}
				break;
			case R.id.vote_regis_btn_candidate_2:
				if(!mbCandidate2)
				{
					mbCandidate2 = true;
					medCandidate2.setEnabled(true);
					mbtnCandidate2.setBackgroundResource(R.drawable.chk_chk);		
				}else
				{
					mbtnCandidate2.setBackgroundResource(R.drawable.chk_empty);
					mbCandidate2 = false;
					medCandidate2.setEnabled(false);
				}
				break;
			case R.id.vote_regis_btn_candidate_3:
				if(!mbCandidate3)
				{
					mbCandidate3 = true;
					medCandidate3.setEnabled(true);
					mbtnCandidate3.setBackgroundResource(R.drawable.chk_chk);					
				}else
				{
					mbtnCandidate3.setBackgroundResource(R.drawable.chk_empty);
					mbCandidate3 = false;
					medCandidate3.setEnabled(false);
				}
				break;
			case R.id.vote_regis_btn_candidate_4:
				if(!mbCandidate4)
				{
					mbCandidate4 = true;
					medCandidate4.setEnabled(true);
					mbtnCandidate4.setBackgroundResource(R.drawable.chk_chk);					
				}else
				{
					mbtnCandidate4.setBackgroundResource(R.drawable.chk_empty);
					mbCandidate4 = false;
					medCandidate4.setEnabled(false);
				}
				break;
			case R.id.vote_regis_btn_candidate_5:
				if(!mbCandidate5)
				{
					mbCandidate5 = true;
					medCandidate5.setEnabled(true);
					mbtnCandidate5.setBackgroundResource(R.drawable.chk_chk);					
				}else
				{
					mbtnCandidate5.setBackgroundResource(R.drawable.chk_empty);
					mbCandidate5 = false;
					medCandidate5.setEnabled(false);
				}
				break;
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_regis_vote);
        
        context = this;
        instance = this;
        setHandler();
        
        login = Act_Main.getInstance().mLoginInfo;
        
        medTitle =  (EditText)findViewById(R.id.vote_regis_ed_title);
        mbtnRegis = (Button)findViewById(R.id.vote_regis_btn_regis);
        mbtnRegis.setOnClickListener(mClick);
        mbtnDp = (Button)findViewById(R.id.vote_regis_btn_dp);
        mbtnDp.setOnClickListener(mClickPicker);
        mbtnTp = (Button)findViewById(R.id.vote_regis_btn_tp);
        mbtnTp.setOnClickListener(mClickPicker);
        mbtnCandidate1 = (Button) findViewById(R.id.vote_regis_btn_candidate_1);
        mbtnCandidate1.setOnClickListener(mClick);
        mbtnCandidate2 = (Button) findViewById(R.id.vote_regis_btn_candidate_2);
        mbtnCandidate2.setOnClickListener(mClick);
        mbtnCandidate3 = (Button) findViewById(R.id.vote_regis_btn_candidate_3);
        mbtnCandidate3.setOnClickListener(mClick);
        mbtnCandidate4 = (Button) findViewById(R.id.vote_regis_btn_candidate_4);
        mbtnCandidate4.setOnClickListener(mClick);
        mbtnCandidate5 = (Button) findViewById(R.id.vote_regis_btn_candidate_5);
        mbtnCandidate5.setOnClickListener(mClick);
        medCandidate1 = (EditText) findViewById(R.id.vote_regis_ed_candidate_1);
        medCandidate2 = (EditText) findViewById(R.id.vote_regis_ed_candidate_2);
        medCandidate3 = (EditText) findViewById(R.id.vote_regis_ed_candidate_3);
        medCandidate4 = (EditText) findViewById(R.id.vote_regis_ed_candidate_4);
        medCandidate5 = (EditText) findViewById(R.id.vote_regis_ed_candidate_5);

    }
    

    /**
     * Returns the activity recorded by onCreate; before any onCreate it constructs a bare instance
     * with no layout or handler.
     */
    public static synchronized Act_Regis_Vote getInstance() {
		if (instance == null) {
			instance = new Act_Regis_Vote();
		}
		return instance;
	}
    
	
	/**
	 * Builds the Handler that receives this screen's server replies and its own delayed message,
	 * dispatched on msg.what: 0 vote created, 1 candidate saved, 2 refresh and close.
	 */
	void setHandler()
	{
		handle = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				JSONObject jObj = null;
				
				switch( msg.what )
				{
				case 0://투표 등록 결과
					{
						try {
							// A reply that is not valid JSON leaves jObj null, so no candidates
							// are sent and no refresh is scheduled.
							jObj = new JSONObject(msg.obj.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if(jObj != null)
						{
							JSONArray jArr;
							try {
								// Expects result to be an array whose first object carries
								// voteIdx; a missing key or an empty array ends here with only a
								// stack trace.
								jArr = jObj.getJSONArray("result");
								String strCandiIdx = jArr.getJSONObject(0).getString("voteIdx");
					
								insertCandidate(strCandiIdx);
				
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case 1://후보 등록 결과
				{
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try
					{
						if(jObj != null)
						{
							// Each candidate reply is checked on its own; any result other than
							// "1" shows a failure toast, while the screen still closes on the
							// scheduled refresh.
							if( !jObj.getString("result").equals("1") )
							{
								showMsg(R.string.regis_fail);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case 2://투표 목록 다시 가져오기
					// The reload request goes to the vote view's handler in Act_Main as what 0,
					// keyed by meeting and user index, and this screen finishes without waiting
					// for it.
					restDao = new RequestWebDao(Act_Main.getInstance().mviewVote.handlers, 0, "vote/"+Act_Main.getInstance().getMeetIdx()+ "/" + Act_Main.getInstance().getMyIdx());
					restDao.select();
					finish();
					break;
				}
			}
		};
		
	}
    
	public void  showMsg(int id)
	{
		// context is this activity, set in onCreate.
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}
	
    private void setData()
    {
    }
    

    /**
     * Reuses one Bundle for every candidate and overwrites candiText before each insert, so each
     * request carries the shared voteIdx with its own text; with no box checked only the refresh
     * is scheduled. The refresh fires 2000 ms later whether or not the candidate replies have
     * arrived.
     */
    private void insertCandidate(String voteIdx)
    {
		restDao = new RequestWebDao(handle, 1, "vote/candidate");
		Bundle bundle = new Bundle();
		bundle.putString("voteIdx", voteIdx);
		
		if( mbCandidate1 )
		{
			bundle.putString("candiText", medCandidate1.getText().toString());
			restDao.insert(bundle);
		}
		if( mbCandidate2 )
		{
			bundle.putString("candiText", medCandidate2.getText().toString());
			restDao.insert(bundle);
		}
		if( mbCandidate3 )
		{
			bundle.putString("candiText", medCandidate3.getText().toString());
			restDao.insert(bundle);
		}
		if( mbCandidate4 )
		{
			bundle.putString("candiText", medCandidate4.getText().toString());
			restDao.insert(bundle);
		}
		if( mbCandidate5 )
		{
			bundle.putString("candiText", medCandidate5.getText().toString());
			restDao.insert(bundle);
		}
		handle.sendEmptyMessageDelayed(2, 2000);
    }
    
}
