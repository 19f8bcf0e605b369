/*
 * Lets a user write a notice for the current meeting. The title and content are posted to the
 * "noti" path together with the meeting and user indexes taken from Act_Main. A push to the
 * meeting's members is sent at once, without waiting for the reply. When the server's reply
 * reaches the Handler as what 0 with a positive result, the notice list in Act_Main is reloaded
 * through its notice view's handlers and the screen closes. The same Handler also handles what 1,
 * which shows a failure toast, and what 2, which reloads votes and closes. onCreate stores the
 * screen in a static field returned by getInstance.
 */
package pkg.zerahan.meet_zrh;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.gcm.SendMessage;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Regis_Noti extends ImageSelectHelperActivity {
	DataGroup.LoginInfo login = null;
	Context context;
	Button mbtnRegis;
	EditText medTitle, medContent;
	boolean mbUpdate = false;

	JSONObject mobj = null;
	
    private static Act_Regis_Noti instance = null;

    WebBaseDaoImpl restDao;
	Handler handle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regis_noti);
		
		context = this;
		// The static field keeps the most recently created screen for getInstance.
		instance = this;
		
		setHandler();
		
		//저장된 로그인정보 구조체 불러오기
		login = Act_Main.getInstance().mLoginInfo;

		//입력 필드와 등록 버튼
		medContent = (EditText) findViewById(R.id.noti_regis_ed_content);
		medTitle = (EditText) findViewById(R.id.noti_regis_ed_title);
		mbtnRegis = (Button) findViewById(R.id.noti_regis_btn_regis);
		// The listener switches on the view id, so it only acts on the register button.
		mbtnRegis.setOnClickListener(mClick);
	}
	
	View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.noti_regis_btn_regis:
				// An empty title is checked before empty content, and each case shows its own
				// toast without sending anything.
				if (medTitle.getText().toString().equals("")) {
					showMsg(R.string.input_title);
				} else if (medContent.getText().toString().equals("")) {
					showMsg(R.string.input_content);
				} else {
					restDao = new RequestWebDao(handle, 0, "noti");
					
					Bundle bundle = new Bundle();
					bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
					bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
					bundle.putString("notiTitle", medTitle.getText().toString());
					bundle.putString("notiContent", medContent.getText().toString());
					bundle.putString("notiImg", "0");
					
					restDao.insert(bundle);
					
					// The push is sent right after the insert request goes out, with the same
					// title and content, whatever result the server later returns.
					SendMessage send = new SendMessage();
					send.sendGCM_MemberList(Define.TYPE_NOTI, medTitle.getText().toString(), medContent.getText().toString());
				}

				break;
			}
		}
	};
	
	private void setData() {
	}

	/**
	 * Returns the screen stored by onCreate, and builds one only when none has been stored.
	 */
	public static synchronized Act_Regis_Noti getInstance() {
		if(instance == null) {
			instance = new Act_Regis_Noti();
		}

		return instance;
	}

	void setHandler() {
		handle = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jObj=null;
                switch(msg.what) {
                case 0: //공지 등록 결과
                	try {
	                	// If the reply does not parse, jObj stays null and the message is ignored.
	                	jObj = new JSONObject(msg.obj.toString());
                	} catch (JSONException e1) {
                		e1.printStackTrace();
                	}
                	try {
                		if (jObj != null) {
                			// getInt also accepts a numeric string, so "1" or 3 counts as success.
                			// A result of 0 or below leaves the screen open with no message.
                			if (jObj.getInt("result") > 0) {
                	            // The reload reply goes to the notice view's handlers with what 0
                	            // for the "noti/<meetIdx>" list. The request is issued before
                	            // finish so the list updates after this screen closes.
                	            restDao = new RequestWebDao(Act_Main.getInstance().mviewNoti.handlers, 0, "noti/"+Act_Main.getInstance().getMeetIdx());
        						restDao.select();
                				finish();
                			} 
                		}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
                case 1:
                	try {
	                	jObj = new JSONObject(msg.obj.toString());
                	} catch (JSONException e1) {
                		e1.printStackTrace();
                	}
                	try {
                		if (jObj != null) {
                			// In this case only a failure toast is shown, and the screen stays
                			// open.
                			if (!jObj.getString("result").equals("1")) {
                				showMsg(R.string.regis_fail);
							}
                		}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	break;
                case 2:
                	// Reloads the vote list for "vote/<meetIdx>/<myIdx>" through the vote view's
                	// handlers, then closes.
                	restDao = new RequestWebDao(Act_Main.getInstance().mviewVote.handlers, 0, "vote/"+Act_Main.getInstance().getMeetIdx()+"/"+Act_Main.getInstance().getMyIdx());
                	restDao.select();
                	finish();
                	break;
                }
            }
        };
	}

	public void showMsg(int id){
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }
}
