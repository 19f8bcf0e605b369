/*
 * Records expense types for the current meeting: it loads them from the server, shows them in a
 * list, and lets the user enter a name and pick one of ten icons to register a new type or choose
 * an existing one to delete. Each server request is a RequestWebDao bound to the shared Handler,
 * and the message id given to it (0 for loading, 1 for register or delete) selects the branch in
 * handleMessage that parses the reply. Loading fills marType and rebuilds the list adapter, and a
 * successful register or delete resets the form and reloads. The form state lives in mnSelIcon,
 * the name field and mobjSelType.
 */
package pkg.zerahan.meet_zrh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.adaper.ListAdapter_Type;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class Act_Mng_Expense_Type extends Activity{
	/**
	 * Set to the running activity in onCreate and returned by getInstance, so code holding it can
	 * call the public setType.
	 */
	private static Act_Mng_Expense_Type instance = null;
	DataGroup.LoginInfo login = null;
	Context context;
	Handler handle;	
	WebBaseDaoImpl restDao;	
	ListView mlistType;
	EditText metType;
	Button mbtnDel, mbtnRegis;
	ImageButton mbtnType1, mbtnType2, mbtnType3, mbtnType4, mbtnType5;
	ImageButton mbtnType6, mbtnType7, mbtnType8, mbtnType9, mbtnType10;
	ImageView mimg;
	
	/**
	 * Types shown in the list; the select branch appends to it, so it has to be emptied before
	 * each reload or rows would repeat.
	 */
	JSONArray marType = new JSONArray();
	/**
	 * Row handed in through setType; it stays null until then, and while it is null the delete
	 * button sends nothing.
	 */
	JSONObject mobjSelType = null;
	/**
	 * Icon number from 1 to 10 sent with a registration; it starts at 10 and goes back to 10 after
	 * a successful one.
	 */
	int mnSelIcon = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mng_expense_type);
		context = this;
		instance = this;
		
		// The Handler must exist before the first RequestWebDao below is built with it.
		setHandler();
		
		// Reads the login info from the main activity, so that activity must already have been
		// created.
		login = Act_Main.getInstance().mLoginInfo;
		
		mlistType = (ListView) findViewById(R.id.type_list);
		metType = (EditText) findViewById(R.id.type_ed_name);
		mimg = (ImageView) findViewById(R.id.type_img);
		
		mbtnDel = (Button) findViewById(R.id.type_btn_del);
		mbtnDel.setOnClickListener(mClick);
		mbtnRegis = (Button) findViewById(R.id.type_btn_regis);
		mbtnRegis.setOnClickListener(mClick);
		mbtnType1 = (ImageButton)findViewById(R.id.type_btn_1);
		mbtnType1.setOnClickListener(mClick);
		mbtnType2 = (ImageButton)findViewById(R.id.type_btn_2);
		mbtnType2.setOnClickListener(mClick);
		mbtnType3 = (ImageButton)findViewById(R.id.type_btn_3);
		mbtnType3.setOnClickListener(mClick);
		mbtnType4 = (ImageButton)findViewById(R.id.type_btn_4);
		mbtnType4.setOnClickListener(mClick);
		mbtnType5 = (ImageButton)findViewById(R.id.type_btn_5);
		mbtnType5.setOnClickListener(mClick);
		mbtnType6 = (ImageButton)findViewById(R.id.type_btn_6);
		mbtnType6.setOnClickListener(mClick);
		mbtnType7 = (ImageButton)findViewById(R.id.type_btn_7);
		mbtnType7.setOnClickListener(mClick);
		mbtnType8 = (ImageButton)findViewById(R.id.type_btn_8);
		mbtnType8.setOnClickListener(mClick);
		mbtnType9 = (ImageButton)findViewById(R.id.type_btn_9);
		mbtnType9.setOnClickListener(mClick);
		mbtnType10 = (ImageButton)findViewById(R.id.type_btn_10);
		mbtnType10.setOnClickListener(mClick);
		
		// Message id 0 sends the reply to the select branch; the path ends with the current
		// meeting index.
		restDao = new RequestWebDao(handle, 0, "ledger/expense/type/"+ Act_Main.getInstance().getMeetIdx());
		restDao.select();
		
		// Shows the default icon 10 before the user picks one.
		setTypeIcon(mnSelIcon);
	}
	
	public static synchronized Act_Mng_Expense_Type getInstance() {
		if(instance == null)
			instance = new Act_Mng_Expense_Type();
		return instance;
	}
	
	/**
	 * Builds the Handler that receives server replies; msg.what is the id given to RequestWebDao
	 * and the text of msg.obj is parsed as a JSON object.
	 */
	void setHandler() {
		handle = new Handler() {         
			@Override         
			public void handleMessage(Message msg) { 
				super.handleMessage(msg);
				
				JSONObject jObj_result = null;
				
				switch (msg.what) {
				case 0: // select type
					try {
						// A reply that is not valid JSON leaves jObj_result null, so the branch
						// does nothing.
						jObj_result = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jObj_result != null) {
						try {
							JSONArray jArr = jObj_result.getJSONArray("type");
							// Rows whose meetIdx is 0 are left out; for example, of three rows
							// with meetIdx 0, 5 and 5, only the last two are added.
							for(int i=0; i<jArr.length(); i++) {
								if(jArr.getJSONObject(i).getInt("meetIdx") != 0)
									marType.put(jArr.getJSONObject(i));
							}
							
							// A new adapter is built over marType on every load instead of
							// notifying the old one.
							setList();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch(NullPointerException ne) {
						}						
					}					
					break;
					
				case 1: // upload type
					
					JSONObject jObj = null;
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jObj != null) {
						try {
							// Only result 1 counts as success; any other value shows the failure
							// toast.
							int nResult = jObj.getInt("result");
							if(nResult == 1) { // 추가완료
								metType.setText("");
								mnSelIcon = 10;
								setTypeIcon(mnSelIcon);
								
								// select new
								marType = new JSONArray();
								restDao = new RequestWebDao(handle, 0, "ledger/expense/type/"+ Act_Main.getInstance().getMeetIdx());
								restDao.select();
							} else {
								Toast.makeText(Act_Mng_Expense_Type.this, R.string.regis_fail, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch(NullPointerException ne) {
						}
					}
					
					break;
				}
			}};
	}
	
	private void setList() {
		ListAdapter_Type adapterType = new ListAdapter_Type(context, marType);
		mlistType.setAdapter(adapterType);
	}
	
	/**
	 * Maps icon numbers 1 to 10 to their drawables; any other value leaves the current image
	 * unchanged.
	 */
	private void setTypeIcon(int type) {
		if(type == 1)
			mimg.setImageResource(R.drawable.type_1);
		else if(type == 2)
			mimg.setImageResource(R.drawable.type_2);
		else if(type == 3)
			mimg.setImageResource(R.drawable.type_3);
		else if(type == 4)
			mimg.setImageResource(R.drawable.type_4);
		else if(type == 5)
			mimg.setImageResource(R.drawable.type_5);
		else if(type == 6)
			mimg.setImageResource(R.drawable.type_6);
		else if(type == 7)
			mimg.setImageResource(R.drawable.type_7);
		else if(type == 8)
			mimg.setImageResource(R.drawable.type_8);
		else if(type == 9)
			mimg.setImageResource(R.drawable.type_9);
		else if(type == 10)
			mimg.setImageResource(R.drawable.type_10);
	}
	
	/**
	 * Fills the form from a row that has ledgerText and icon, and keeps the row as the delete
	 * target. mnSelIcon is not changed, so a registration afterwards sends the icon last picked
	 * with the buttons. If ledgerText is missing, the exception also skips setting the image.
	 */
	public void setType(JSONObject obj) {
		mobjSelType = obj;
		
		try {
			metType.setText(mobjSelType.getString("ledgerText"));
			setTypeIcon(mobjSelType.getInt("icon"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	// Click event Listener
	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			// Each of the ten icon buttons stores its number and previews it; the number is only
			// sent on registration.
			case R.id.type_btn_1:
				mnSelIcon = 1;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_2:
				mnSelIcon = 2;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_3:
				mnSelIcon = 3;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_4:
				mnSelIcon = 4;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_5:
				mnSelIcon = 5;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_6:
				mnSelIcon = 6;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_7:
				mnSelIcon = 7;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_8:
				mnSelIcon = 8;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_9:
				mnSelIcon = 9;
				setTypeIcon(mnSelIcon);
				break;
			case R.id.type_btn_10:
				mnSelIcon = 10;
				setTypeIcon(mnSelIcon);
				break;				
	
			case R.id.type_btn_regis:
				// An empty name shows a prompt and sends nothing.
				if(metType.getText().toString().equals("")) {
					Toast.makeText(Act_Mng_Expense_Type.this, R.string.input_content, Toast.LENGTH_SHORT).show();
				} else {
					//upload
					restDao = new RequestWebDao(handle, 1, "ledger/expense/type/");
					Bundle bundle = new Bundle();
					bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
					bundle.putString("ledgerText", metType.getText().toString());
					// The icon number is sent as text, so icon 3 goes as "3".
					bundle.putString("icon", String.valueOf(mnSelIcon));
					restDao.insert(bundle);				
				}
				
				
				break;

			case R.id.type_btn_del:
				// 삭제
				// nothing selected from the list yet
				if(mobjSelType == null)
					break;
				try {
					// The reply comes back with message id 1, so it runs the same handling as a
					// registration: on result 1 the form resets and the list reloads.
					restDao = new RequestWebDao(handle, 1, "ledger/expense/");
					Bundle bundle = new Bundle();
					bundle.putString("ledgerIdx", mobjSelType.getString("ledgerIdx"));
					restDao.update(bundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;				
			
			}
		}
		
	};
	
}
