/*
 * Adds or edits one detail note, with an optional image, under the history entry currently open in
 * the main activity's detail view. The Handler from setHandler routes replies by msg.what: 1
 * carries the uploaded image index and then calls regisHistoryDt, and 0 carries the save result.
 * In update mode, the intent's "data" JSON fills the text field and supplies the hidtIdx that the
 * update request sends. No date, time or count is involved here.
 */
package pkg.zerahan.meet_zrh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.gcm.SendMessage;
import pkg.zerahan.meet_zrh.image.HttpFileUpload;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Regis_His_Detail extends ImageSelectHelperActivity {
	Context context;
	Handler handle;
	WebBaseDaoImpl restDao;
	Button mbtnRegis, mbtnImg;
	EditText medContent;
	ImageView mimgView;
	DataGroup.LoginInfo login = null;
	
	int mnHisCount = 0;
	public String strImgData = "";
	boolean mbUpdate = false;
	JSONObject mobj = null;
	String mstrSelDate, mstrSelTime;
	
	private static Act_Regis_His_Detail instance = null;
	
	/**
	 * mnFileIdx holds the server index of the uploaded image; it is 0 when no image is sent.
	 */
	int mnYear = 0, mnMonth = 0, mnDay = 0, mnHour = -1, mnMinute = 0, mnFileIdx = 0;

	boolean mbSelectImage = false;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_regis_his_detail);

        context = this;
        instance = this;
        
		setHandler();
		
		login = Act_Main.getInstance().mLoginInfo;
		
		mimgView = (ImageView) findViewById(R.id.his_dt_regis_img);
		
		mbtnRegis = (Button) findViewById(R.id.his_dt_regis_btn_regis);
		mbtnRegis.setOnClickListener(mClick);
		
		mbtnImg = (Button) findViewById(R.id.his_dt_regis_btn_img);
		mbtnImg.setOnClickListener(mClick);
		
		medContent = (EditText) findViewById(R.id.his_dt_regis_ed_content);
		
		Intent intent = getIntent();
		mbUpdate = intent.getBooleanExtra("update", false);
		// If "data" fails to parse, the field stays empty but update mode remains on.
		if(mbUpdate){
			try {
				mobj = new JSONObject(intent.getStringExtra("data"));
				if(mobj != null){
					setData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public static synchronized Act_Regis_His_Detail getInstance() {
		if (instance == null)
			instance = new Act_Regis_His_Detail();
		return instance;
	}

	View.OnClickListener mClick = new View.OnClickListener(){
		@Override public void onClick(View v) {
			switch(v.getId()){
			case R.id.his_dt_regis_btn_regis:
				// Only emptiness is checked; the text has no length limit.
				if(medContent.getText().toString().equals(""))
					showMsg(R.string.input_content);
				else {
					// With an image, the upload goes first and the handler's what 1 then calls
					// regisHistoryDt with the returned index. A cancelled pick leaves no image.
					if(!mbSelectImage || getSelectedImageFile() == null)
						regisHistoryDt();
					else {
						HttpFileUpload upload = new HttpFileUpload();
						upload.UploadImage(handle, 1, Define.Server + "upload", Define.TYPE_HIS, getSelectedImageFile());					}
				}
				break;
			case R.id.his_dt_regis_btn_img:
				startSelectImage(mimgView);
				mbSelectImage = true;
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
						try {
							// Only the string "1" counts as success. Success closes this screen
							// and reloads the main activity's detail view.
							if(jObj.getString("result").equals("1")){
								if(mbUpdate)
									showMsg(R.string.save_suc);
								else
									showMsg(R.string.regis_suc);
								finish();
								Act_Main.getInstance().mviewHistoryDetail.setData();
							} else {
								if(mbUpdate)
									showMsg(R.string.save_fail);
								else
									showMsg(R.string.regis_fail);
							}
						} catch (JSONException e) {e.printStackTrace();}
					}
					break;
				case 1:
					try { jObj = new JSONObject(msg.obj.toString()); } catch (JSONException e) {e.printStackTrace();}
					if(jObj != null){
						// The upload reply holds {"fileIdx":[{"imgIdx":k}]}. k is stored before
						// regisHistoryDt runs, and a parse failure leaves the note unsaved.
						try { jArr = jObj.getJSONArray("fileIdx");
							mnFileIdx = jArr.getJSONObject(0).getInt("imgIdx");
							regisHistoryDt();
						} catch (JSONException e) {e.printStackTrace();}
					}
					break;
				}
			}
		};
	}
	
	private void regisHistoryDt(){
		restDao = new RequestWebDao(handle, 0, "his/detail/");
		Bundle bundle = new Bundle();
		bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
		// The parent entry is read from the main activity's detail view at save time, not from the
		// intent.
		bundle.putString("hiIdx", Act_Main.getInstance().mviewHistoryDetail.getHistoryIdx());
		bundle.putString("hidtContent", medContent.getText().toString());
		bundle.putString("hidtImg", String.valueOf(mnFileIdx));
		
		if(mbUpdate){
			// An update also sends the loaded note's hidtIdx. If that key is absent, the update is
			// still sent without it.
			try { bundle.putString("hidtIdx", mobj.getString("hidtIdx"));
			} catch (JSONException e) {e.printStackTrace();}
			restDao.update(bundle);	
		} else {
			// Only new notes push a notification to the member list, carrying the note text and
			// the user's name.
			restDao.insert(bundle);
			//gcm
			SendMessage send = new SendMessage();
			send.sendGCM_MemberList(Define.TYPE_HIS, medContent.getText().toString(), Act_Main.getInstance().getMyName());
		}
	}
	
	public void showMsg(int num) {
		Toast.makeText(context, num, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Fills in the note text and relabels the button as save. The stored image is not reloaded, so
	 * mnFileIdx stays 0 unless a new image is uploaded.
	 */
	private void setData(){
		try {
			medContent.setText(mobj.getString("hidtContent"));
			mbtnRegis.setText(R.string.save);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
