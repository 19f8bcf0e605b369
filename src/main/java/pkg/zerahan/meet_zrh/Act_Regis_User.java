/*
 * Shows a form that either registers a new user or, when started with the "update" extra set,
 * edits the logged-in user's profile using the login info held by Act_Main. Pressing the button
 * checks the name and email. It then sends the user record at once, or first uploads a newly
 * picked picture and sends the record once the server returns its file index. All replies arrive
 * on one Handler, keyed by code: 0 for the save result, 1 for the upload result and 2 for the
 * re-read user record. A successful save re-reads the user, replaces Act_Main's login info, starts
 * a sync request on Act_Main's handler and closes the screen.
 */
package pkg.zerahan.meet_zrh;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.image.HttpFileUpload;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Regis_User extends ImageSelectHelperActivity
{
	EditText medEmail, medName, medNumber, medStat;
	Button mbtnRegis;
	TextView mtxtChange;
	CheckBox mchkTerms, mchkPerson;
	ImageView mimgThum;
	/**
	 * Set from the "update" intent extra in onCreate; it picks which layouts are hidden and
	 * whether regisUser calls update or insert.
	 */
	boolean mbUpdate = false;
	WebBaseDaoImpl restDao;
	LRUCache_Handler imageDown = new LRUCache_Handler();
	Context context;
	Handler handle;
	
	/**
	 * Image index taken from the upload reply in case 1; it is sent as userImg only while
	 * mbSelectImage is set.
	 */
	int mnFileIdx = 0;
	boolean mbSelectImage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regis_user);
		context = this;
		setHandler();
		
		mbUpdate = getIntent().getBooleanExtra("update", false);
		mtxtChange = (TextView)findViewById(R.id.regis_txt_num_change);
		mtxtChange.setOnClickListener(mClick);
		medEmail = (EditText)findViewById(R.id.regis_ed_email);
		medName = (EditText)findViewById(R.id.regis_ed_name);
		medNumber = (EditText)findViewById(R.id.regis_ed_number);
		medStat = (EditText)findViewById(R.id.regis_ed_statmsg);
		medNumber.setText(Common.getMyNumber(context));
		mbtnRegis = (Button)findViewById(R.id.regis_btn_regis);
		mchkPerson = (CheckBox)findViewById(R.id.regis_chk_person_agree);
		mchkTerms = (CheckBox)findViewById(R.id.regis_chk_terms_agree);
		mimgThum = (ImageView)findViewById(R.id.regis_img_thumnail);
		
		LinearLayout layoutAgree = (LinearLayout)findViewById(R.id.regis_layout_agree);
		LinearLayout layoutUpdate = (LinearLayout)findViewById(R.id.regis_layout_update);
		LinearLayout layoutChange = (LinearLayout)findViewById(R.id.regis_layout_change);
		
		if(mbUpdate == true)
		{
			layoutChange.setVisibility(View.GONE);
			layoutAgree.setVisibility(View.GONE);
			
			imageDown = LRUCache_Handler.getInstance();
			DataGroup.LoginInfo login = Act_Main.getInstance().mLoginInfo;
			
			// The literal text "null" marks a user without a picture; FilePath itself must be
			// non-null or this call throws.
			if(!login.FilePath.equals("null"))
			{
				// For FilePath "a/b" and FileName "c.jpg" this gives Server +
				// "download?filePath=a/b&fileName=c.jpg".
				String imageUrl = Define.Server + "download?filePath=" + login.FilePath + "&" + "fileName=" + login.FileName;
				DisplayImageOptions option = new DisplayImageOptions.Builder().build();
				ImageLoader.getInstance().displayImage(imageUrl, mimgThum, option);
			}
			
			medName.setText(login.Name);
			medEmail.setText(login.Email);
			medStat.setText(login.Stat);
			mbtnRegis.setText(R.string.save);
			mimgThum.setOnClickListener(mClick);
		}
		else
		{
			layoutUpdate.setVisibility(View.GONE);
			mimgThum.setVisibility(View.GONE);
		}
		
		// This runs in both modes, so the agreement checkboxes are never shown.
		layoutAgree.setVisibility(View.GONE);
		mbtnRegis.setOnClickListener(mClick);
		
	}
	
	View.OnClickListener mClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.regis_img_thumnail:
				// From now on, saving goes through the upload path and sends the new file index
				// instead of the stored one, once a picture was picked.
				mbSelectImage = true;
				startSelectImage(mimgThum);
				break;
			case R.id.regis_txt_num_change:
				Intent intent = new Intent(Act_Regis_User.this, Act_Change_Number.class);
				startActivity(intent);
				finish();
				break;
				
			case R.id.regis_btn_regis:
				// An empty name or email shows a toast and stops before any request; text made
				// only of spaces passes this check.
				if(medName.getText().toString().equals(""))
				{
					Toast.makeText(context, R.string.input_name, Toast.LENGTH_SHORT).show();
					break;
				}
				if(medEmail.getText().toString().equals(""))
				{
					Toast.makeText(context, R.string.input_mail, Toast.LENGTH_SHORT).show();
					break;
				}
				
				// A cancelled pick keeps the stored picture.
				mbSelectImage = mbSelectImage && getSelectedImageFile() != null;
				if(mbSelectImage == false)
				{
					regisUser();	
				}
				else
				{
					// upload the image first; registration continues once the file index arrives
					HttpFileUpload upload = new HttpFileUpload();
					// The reply comes back to handle under code 1, whose case stores the index and
					// then calls regisUser.
					upload.UploadImage(handle, 1, Define.Server + "upload", Define.TYPE_USER, getSelectedImageFile());
				}
				
			default:
				break;
			}
		}
	};
	
	private void regisUser()
	{
		// Code 0 sends the save reply to case 0 of the handler, for both insert and update.
		restDao = new RequestWebDao(handle, 0, "user");

		Bundle data = new Bundle();
		data.putString("userNumber", medNumber.getText().toString());
		data.putString("userMail", medEmail.getText().toString());
		// The nickname is always sent empty.
		data.putString("userNick", "");
		data.putString("userName", medName.getText().toString());
		data.putString("userRegId", Act_Main.getInstance().mstrRegId);
		
		// Only updates send status, picture index and user index; a new registration sends none of
		// them.
		if(mbUpdate)
		{
			DataGroup.LoginInfo login = Act_Main.getInstance().mLoginInfo;
			data.putString("userStat", medStat.getText().toString());
			
			if(mbSelectImage)
				data.putString("userImg", String.valueOf(mnFileIdx));
			else
				data.putString("userImg", login.FileIdx);
			
			data.putString("userIdx", login.UserIdx);
			restDao.update(data);
		}
		else
			restDao.insert(data);
	}
	
	void setHandler()
	{
		// The no-argument Handler binds to the thread that calls setHandler, here the UI thread
		// from onCreate, so the cases can show toasts and call finish() directly.
		handle = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				switch(msg.what)
				{
				case 0:
					JSONObject jObj = null;
					
					try{
						jObj = new JSONObject(msg.obj.toString());
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					// A missing "result" key throws and is only logged; any value other than 1
					// shows a toast. In both cases the screen stays open.
					if(jObj != null && jObj.length() != 0)
					{
						try{
							if(jObj.getInt("result") == 1)
							{
								// 데이터를 조회한다
								restDao = new RequestWebDao(handle, 2, "user/" + Common.getMyNumber(context));
								restDao.select();
							}
							else
								Toast.makeText(context, R.string.regis_fail, Toast.LENGTH_SHORT).show();
								
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
					break;
				case 1:
					JSONObject jFile = null;
					try{
						jFile = new JSONObject(msg.obj.toString());
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					if(jFile != null){
						try{
							// Expects a reply shaped like {"fileIdx":[{"imgIdx":N}]}. Only the
							// first entry is used; a malformed reply is logged, leaves mnFileIdx
							// unchanged and saves nothing.
							JSONArray jArr = jFile.getJSONArray("fileIdx");
							mnFileIdx = jArr.getJSONObject(0).getInt("imgIdx");
							regisUser();
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					break;
					
				case 2:
					JSONObject jUser = null;
					try{
						jUser = new JSONObject(msg.obj.toString());						
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					if(jUser != null)
					{
						try{
							
							JSONArray jArr = new JSONArray(jUser.getString("userInfo"));
							// Only the first user entry is used; an empty array throws and is just
							// logged.
							JSONObject jData = jArr.getJSONObject(0);
							
							if(jData != null)
							{
								DataGroup.LoginInfo login = new DataGroup.LoginInfo();
								login.UserIdx = jData.getString("userIdx");
								login.Number = jData.getString("userNumber");
								login.Email = jData.getString("userMail");
								login.NickName = jData.getString("userNick");
								login.Name = jData.getString("userName");
								login.FileIdx = jData.getString("userImg");
								login.FilePath = jData.getString("filePath");
								login.FileName = jData.getString("fileName");
								login.Stat = jData.getString("userStat");
								login.Block = jData.getString("userBlock");
								// Replacing the shared login info is what the update form reads
								// the next time it opens.
								Act_Main.getInstance().mLoginInfo = login;
								
								// The sync reply goes to Act_Main's handler under code 1, so it is
								// handled there after this screen closes. Only the name is
								// URL-encoded, so a space in it becomes %20.
								restDao = new RequestWebDao(Act_Main.getInstance().handle, 1, "user/sync/" + login.Number + "/" + login.UserIdx + "/" + Uri.encode(login.Name));
								restDao.select();
								
								// 이 액티비티가 끝나면서 동기화가 시작된다
								finish();
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					break;
				}
			}
		};
	}
}
