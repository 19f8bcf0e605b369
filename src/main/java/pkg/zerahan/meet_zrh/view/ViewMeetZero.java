/*
 * Inflates a fixed layout whose button opens the meet registration screen through
 * Act_Main.intentActivity. The view makes no requests, and its handler ignores every message.
 */
package pkg.zerahan.meet_zrh.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.Act_Regis_Meet;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewMeetZero implements ViewBaseInterface {
	/**
	 * Last constructed instance; each construction overwrites it.
	 */
	public static ViewMeetZero instance = null;
	public Handler handlers;
	Context context;
	LayoutInflater inflater;
	LinearLayout mLayout;
	WebBaseDaoImpl restDao;
	JSONArray arData;
	int nPage = 1;
	int nIdx = 0;
	String strUrl = "";

	public ViewMeetZero (Context c) {
		context = c;
		// The handler is created before the layout, though nothing here posts to it.
		handle();
		instance = this;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		SetDtData();
	}
	public void handle() {
		handlers = new Handler() {
			public void handleMessage(Message msg) {
			}
		};

	}

	public void SetDtData() {
		
		mLayout = (LinearLayout) inflater.inflate(R.layout.view_meet_zero, null);
		
		// Looked up locally; no field keeps the button.
		Button btnRegis = (Button) mLayout.findViewById(R.id.view_regis_meet_btn_regis);
		btnRegis.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				Intent i = new Intent(context, Act_Regis_Meet.class);
				// Started through Act_Main's intentActivity, where the history views call
				// startActivity.
				Act_Main.getInstance().intentActivity(i);
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false, leaving key events unhandled here.
		return false;
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public View getView() {
		return mLayout;
	}

}
