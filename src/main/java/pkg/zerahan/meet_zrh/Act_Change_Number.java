/*
 * Moves a member account from a previous phone number to a new one by chaining server requests
 * through one Handler. Each RequestWebDao is given the message code its reply will arrive on. The
 * register button looks up the account for the previous number (reply on 0). Case 0 keeps that
 * user and sends an update to the new number (reply on 4). On success, case 4 asks the server to
 * send a mail (reply on 3). Case 3 confirms and posts 5, which closes this screen and Act_Main.
 * mUserInfo is set in case 0 and read in case 4, so the order matters.
 */
package pkg.zerahan.meet_zrh;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Change_Number extends ImageSelectHelperActivity {

	Context context;
	
	/** 유저 정보 */
	DataGroup.LoginInfo mUserInfo;

	EditText medNumber, medNumberPrev;

	/** 등록 버튼 */
	Button mbtnRegis;

	/** REST Dao */
	WebBaseDaoImpl restDao;

	/** 프로그레스 레이아웃 */
	FrameLayout mLayoutProg;

	/** 핸들러 */
	Handler handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_number);

		context = this;
		
		setHandler();

		mLayoutProg = (FrameLayout) findViewById(R.id.change_progress);
		mLayoutProg.setVisibility(View.GONE);

		medNumber = (EditText) findViewById(R.id.change_ed_number);
		medNumberPrev = (EditText) findViewById(R.id.change_ed_number_prev);

		// The new-number field starts filled with Common.getMyNumber's value; the user types only
		// the previous number.
		medNumber.setText(Common.getMyNumber(context));

		mbtnRegis = (Button) findViewById(R.id.change_btn_regis);
		mbtnRegis.setOnClickListener(mClick);

	}

	/** 핸들러 정의 */
	void setHandler() {
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				JSONObject jObj = null;
				JSONArray jArr = null;

				switch (msg.what) {

				case 0: // 이전 번호 유저 정보 확인

					jObj = null;
					try {
						// The reply is taken from msg.obj's text; if parsing fails, jObj stays
						// null and the handler returns without starting the next request.
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// 로그인 파싱
					if (jObj == null)
						return;

					try {

						// userInfo holds a JSON array as a string, and only its first entry is
						// used; an empty array throws at getJSONObject(0) and lands in the catch
						// below.
						jArr = new JSONArray(jObj.getString("userInfo"));
						jObj = jArr.getJSONObject(0);

						if (jObj == null)
							return;

						DataGroup.LoginInfo info = new DataGroup.LoginInfo();

						info.UserIdx = jObj.getString("userIdx");
						info.Number = jObj.getString("userNumber");
						info.Email = jObj.getString("userMail");

						// Kept for case 4, which sends the mail to this Email.
						mUserInfo = info;
						
						// The update carries the found account's userIdx and the new number; its
						// reply arrives as what 4.
						restDao = new RequestWebDao(handle, 4, "user/num");
						Bundle bundle = new Bundle();
						bundle.putString("userIdx", info.UserIdx);
						bundle.putString("userChangeNumber", medNumber.getText()
								.toString());
						restDao.update(bundle);
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						// No account has the previous number: the overlay goes and the user is
						// asked for it again.
						mLayoutProg.setVisibility(View.GONE);
						Toast.makeText(context, R.string.input_telnum_prev, Toast.LENGTH_SHORT).show();
					}

					break;
					
				case 1: // 사진 업로드하고 회원 등록
					
					jObj = null;
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if (jObj == null)
						return;

					try {
						// 파일번호
						jObj.getJSONArray("fileIdx");

						regisUser();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
					
				case 2: // 유저 정보 받아옴
					
					jObj = null;
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// 로그인 파싱
					if (jObj == null)
						return;
					
					try {

						jArr = new JSONArray(jObj.getString("userInfo"));
						jObj = jArr.getJSONObject(0);

						if (jObj == null)
							return;

						DataGroup.LoginInfo info = new DataGroup.LoginInfo();

						info.UserIdx = jObj.getString("userIdx");
						info.Number = jObj.getString("userNumber");
						info.Email = jObj.getString("userMail");
						info.NickName = jObj.getString("userNick");
						info.Name = jObj.getString("userName");
						info.FileIdx = jObj.getString("userImg");
						info.FilePath = jObj.getString("filePath");
						info.FileName = jObj.getString("fileName");
						info.Stat = jObj.getString("userStat");
						info.Block = jObj.getString("userBlock");

						// Replaces the login info held by Act_Main with the full record from the
						// reply, then closes this screen.
						Act_Main.getInstance().mLoginInfo = info;

						finish();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
					
				case 3: // 메일 보내고 확인창 보여줌
					
					jObj = null;
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (jObj == null)
						return;
					
					try {
						// result is compared as the string "1"; any other value only hides the
						// overlay, with no toast.
						if(jObj.getString("result").equals("1")) { // 성공
						
							Toast.makeText(Act_Change_Number.this, R.string.send_mail, Toast.LENGTH_SHORT).show();
							
							// A zero delay still queues message 5 instead of handling it inline,
							// so the overlay line below runs before both screens close.
							handle.sendEmptyMessageDelayed(5, 0);
						}
						
						mLayoutProg.setVisibility(View.GONE);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
					
				case 4: // 새로운 번호 유효성 검사

					jObj = null;
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (jObj == null)
						return;

					try {
						if (jObj.getString("result").equals("1")) { // 성공
						
							// The mail request uses the Email saved in case 0 plus both numbers;
							// its reply arrives as what 3.
							restDao = new RequestWebDao(handle, 3, "send");
							Bundle bundle = new Bundle();
							bundle.putString("userEmail", mUserInfo.Email);
							bundle.putString("userNumber", medNumber.getText()
									.toString());
							
							bundle.putString("userNumberPrev", medNumberPrev.getText()
									.toString());
							restDao.insert(bundle);
							
						} else { // 번호 등록 실패
							mLayoutProg.setVisibility(View.GONE);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
					
				case 5:
					
					// Closes Act_Main through its static instance as well as this screen, so the
					// app leaves both.
					Act_Main.getInstance().finish();
					finish();

					break;
					
				}
			}
		};
	}

	/** 버튼 클릭 */
	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.change_btn_regis: // 등록

				
				// Only the previous number is checked, and only for being empty; the new number is
				// sent as typed.
				if(medNumberPrev.getText().toString().equals("")) {
					
					Toast.makeText(context, R.string.input_telnum_prev , Toast.LENGTH_SHORT).show();
				} else {
					// The overlay shown here is hidden again in case 3, in the failure branch of
					// case 4, or in case 0 when no account has the previous number.
					mLayoutProg.setVisibility(View.VISIBLE);
					// The previous number is put directly into the URL path, for example "user/"
					// followed by the typed digits.
					restDao = new RequestWebDao(handle, 0, "user/"
							+ medNumberPrev.getText().toString());
					restDao.select();
					
				}
				
				

				break;
			}
		}
	};

	/** 회원 수정 */
	private void regisUser() {

		
	}
}
