/*
 * Binds a JSONArray of history entries to list rows, showing each entry's image, title, date,
 * place, text, attend and not-attend counts, and a percentage bar. The attend and not-attend
 * buttons send a request through RequestWebDao, which is built with this adapter's handler and
 * message code 0. They also update the counts in arData at once, before any reply arrives. The
 * handler refreshes the member view in Act_Main when a reply reports success. It also resizes a
 * row's bar after getView posts code 1 with a 500 ms delay, so the row has a width by then. arData
 * is edited in place, so the changed counts are shown again when a row is recycled.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_ChkAttend;
import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.Act_Regis_His;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.image.ScalableImageView;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ListAdapter_History extends BaseAdapter {
	/**
	 * Row data; each element is a JSON object read by getView and changed by the button handlers.
	 */
	JSONArray arData = new JSONArray();

	/**
	 * Set again on every getView call, so this and mlayoutBack only hold the views of the last row
	 * bound; setAttentPer finds its own views instead.
	 */
	LinearLayout mlayoutAttend;
	LinearLayout mlayoutBack;

	/**
	 * Replaced in the constructor by the shared LRUCache_Handler instance.
	 */
	LRUCache_Handler imageDown = new LRUCache_Handler();
	
	/**
	 * Each button click replaces this with a new request object.
	 */
	WebBaseDaoImpl restDao;
	
	View selectView;
	int selectPosition;

	/**
	 * Must exist before getView runs, because getView posts the resize message to it.
	 */
	Handler handlers;
	
	
	
	Context context;
	LayoutInflater Inflater;
	
	public ListAdapter_History(Context c, JSONArray array) {
		super();
		context = c;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageDown = LRUCache_Handler.getInstance();
        
    	arData = array;
    	
    	
    	// Run here so the handler exists before the list asks for any row.
    	handle();
	}
	

	/**
	 * Builds the handler for two kinds of message: code 0 is a server reply to an attend request,
	 * and code 1 asks for a row's bar to be resized.
	 */
	public void handle(){
		
		handlers = new Handler(){
			@Override
			public void handleMessage(Message msg)  {
				
				
				switch (msg.what) {
				case 0:
					JSONObject jObj1 = null;

					try {
						// If the reply text is not valid JSON, jObj1 stays null and the refresh is
						// skipped.
						jObj1 = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					try {
						if(jObj1 != null)
							if(jObj1.getInt("result") == 1)
								Act_Main.getInstance().mviewMember.setData();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (NullPointerException e){
					}
					break;
					
				case 1:
					// arg1 carries the position and obj carries the row view posted by getView.
					setAttentPer(msg.arg1, (View)msg.obj);
					break;

				default:
					break;
				}
			}
		};
	}
	
	
	
	@Override
	public int getCount() {
		return arData.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the index is outside the array, because the JSONException is caught.
		Object obj = null;
        try {
			obj = arData.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		
		LinearLayout mlayoutContent;
		
		
		ScalableImageView mimg;
		TextView mTxtTitle;
		TextView mTxtDate;
		TextView mTxtPlace;
		TextView mTxtDesc;
		TextView mTxtRegisDate;
		
		
		TextView mTxtAttendSpend;
		TextView mTxtNotAttendSpend;
		TextView mTxtAttendPer;
		
		
		Button mbtnAttend;
		Button mbtnNotAttend;
		Button mbtnChkAttend;
		
		
		// Reuses the recycled row when there is one; its views are still looked up on every bind.
		if(view == null)
        	view = Inflater.inflate(R.layout.list_history, parent, false);
		


		mlayoutContent = (LinearLayout)view.findViewById(R.id.list_his_layout);
		
		
		mimg = (ScalableImageView)view.findViewById(R.id.list_his_img);
		
		
		mlayoutAttend = (LinearLayout)view.findViewById(R.id.list_his_layout_attend);
		
		mlayoutBack = (LinearLayout)view.findViewById(R.id.list_his_layout_backhround);
		mTxtTitle = (TextView)view.findViewById(R.id.list_his_txt_title);
		mTxtDate = (TextView)view.findViewById(R.id.list_his_txt_date);
		mTxtPlace = (TextView)view.findViewById(R.id.list_his_txt_place);
		
		mTxtDesc = (TextView)view.findViewById(R.id.list_his_txt_desc);
		mTxtRegisDate = (TextView)view.findViewById(R.id.list_his_txt_regisdate);
		
		mTxtAttendSpend = (TextView)view.findViewById(R.id.list_his_txt_attend_cnt);
		mTxtNotAttendSpend = (TextView)view.findViewById(R.id.list_his_txt_notattend_cnt);
		
		
		mTxtAttendPer = (TextView)view.findViewById(R.id.list_his_txt_attend);
		
		mbtnAttend = (Button)view.findViewById(R.id.list_his_btn_attend);
		mbtnNotAttend = (Button)view.findViewById(R.id.list_his_btn_not_attend);
		mbtnChkAttend = (Button)view.findViewById(R.id.list_his_btn_chk_attend);
		

		try {
			JSONObject obj = arData.getJSONObject(position);
			
			
			// Android's org.json returns the text "null" from getString for a JSON null, so a
			// missing image hides the image view.
			if(!obj.getString("filePath").equals("null")){
				String url = Define.Server + "download?filePath=" + obj.getString("filePath") + "&fileName=" + obj.getString("fileName");
				imageDown.setImage(url, mimg);
				mimg.setVisibility(View.VISIBLE);
			}else
				mimg.setVisibility(View.GONE);
			
			
			
			mTxtAttendSpend.setText(context.getResources().getString(R.string.attend) + " " + obj.getString("attend") + context.getResources().getString(R.string.person_));
			mTxtNotAttendSpend.setText(context.getResources().getString(R.string.not_attend) + " " + obj.getString("attendNot") + context.getResources().getString(R.string.person_));
			// setAttentPer later parses this text back with Integer.parseInt, so the value from
			// Common.getPer must print as a whole number.
			mTxtAttendPer.setText(Common.getPer(obj.getDouble("attendTotal"), obj.getDouble("attend")) + "%");


			mTxtTitle.setText(obj.getString("hiTitle"));
			mTxtDate.setText(context.getResources().getString(R.string.datetime) + " : " + obj.getString("hiDate"));
			mTxtPlace.setText(context.getResources().getString(R.string.his_place) + " : " + obj.getString("hiPlace"));
			mTxtDesc.setText("▷ " + obj.getString("hiContent"));
			mTxtRegisDate.setText(Common.getMilliTimeFormat(obj.getLong("regisDate")));
			
			
			mlayoutBack.getWidth();

			// A myAttend of 1 darkens the attend button and 0 darkens the not-attend button. Any
			// other value leaves both light, and the click handlers treat it as no vote yet.
			if(obj.getInt("myAttend") == 1){
				mbtnAttend.setBackgroundColor(Color.rgb(211, 211, 211));
				mbtnNotAttend.setBackgroundColor(Color.rgb(238, 238, 238));
			}
			else if(obj.getInt("myAttend") == 0){
				mbtnAttend.setBackgroundColor(Color.rgb(238, 238, 238));
				mbtnNotAttend.setBackgroundColor(Color.rgb(211, 211, 211));
			}else{
				mbtnAttend.setBackgroundColor(Color.rgb(238, 238, 238));
				mbtnNotAttend.setBackgroundColor(Color.rgb(238, 238, 238));
			}

		
			// Resize the attendance bar once the row has been laid out
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = position;
			// The row view is sent along, and the bar is sized from whatever percentage text that
			// view shows when the message is handled.
			msg.obj = view;
			
			handlers.sendMessageDelayed(msg, 500);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		

		
		// Final copies so the listeners below can use the row view and position.
		final View view_cp = view;
		
		final int pos = position;
		
		// Example: with myAttend -1, attend 3 and attendTotal 5, a click sends an insert and gives
		// attend 4 and attendTotal 6. With myAttend 0 it sends an update and moves one vote from
		// attendNot to attend, leaving the total as it is. With myAttend already 1, no request is
		// sent.
		mbtnAttend.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					final JSONObject obj_ =arData.getJSONObject(pos);


					
					restDao = new RequestWebDao(handlers, 0, "his/attend");
					
					Bundle bundle = new Bundle();
					
					bundle.putString("hiIdx", obj_.getString("hiIdx"));
					bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
					bundle.putString("attend", "1");
					bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
					
					
					
					if(obj_.getInt("myAttend") != 1 && obj_.getInt("myAttend") != 0){
						restDao.insert(bundle);
						
						// Counts are stored back as strings; getInt on the next click converts
						// them to numbers again.
						arData.getJSONObject(pos).put("attend", String.valueOf(arData.getJSONObject(pos).getInt("attend") + 1));
						arData.getJSONObject(pos).put("attendTotal", String.valueOf(arData.getJSONObject(pos).getInt("attendTotal") + 1));
						
						mTxtAttendSpend.setText(context.getResources().getString(R.string.attend) + " " + arData.getJSONObject(pos).getString("attend") + context.getResources().getString(R.string.person_));
					}else if(obj_.getInt("myAttend") == 0){
						restDao.update(bundle);
						
						arData.getJSONObject(pos).put("attendNot", String.valueOf(arData.getJSONObject(pos).getInt("attendNot") - 1));
						arData.getJSONObject(pos).put("attend", String.valueOf(arData.getJSONObject(pos).getInt("attend") + 1));
						
						mTxtAttendSpend.setText(context.getResources().getString(R.string.attend) + " " + arData.getJSONObject(pos).getString("attend") + context.getResources().getString(R.string.person_));
						mTxtNotAttendSpend.setText(context.getResources().getString(R.string.not_attend) + " " + arData.getJSONObject(pos).getString("attendNot") + context.getResources().getString(R.string.person_));
					}
					
					
					// The percentage text is recomputed before setAttentPer runs, because that
					// method reads its value from this text.
					mTxtAttendPer.setText(Common.getPer(arData.getJSONObject(pos).getDouble("attendTotal"), arData.getJSONObject(pos).getDouble("attend")) + "%");
					
					setAttentPer(pos, view_cp);
					
					// Written after the branches above, because they depend on the previous value.
					arData.getJSONObject(pos).put("myAttend", "1");
			
					mbtnAttend.setBackgroundColor(Color.rgb(211, 211, 211));
					mbtnNotAttend.setBackgroundColor(Color.rgb(238, 238, 238));
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});

		
		// Mirror of the attend handler. Example: with myAttend 1, attend 4 and attendNot 1, a
		// click sends an update and gives attend 3 and attendNot 2.
		mbtnNotAttend.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					final JSONObject obj_ =arData.getJSONObject(pos);

					restDao = new RequestWebDao(handlers, 0, "his/attend");
					
					Bundle bundle = new Bundle();
					
					bundle.putString("hiIdx", obj_.getString("hiIdx"));
					bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
					bundle.putString("attend", "0");
					bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
					
					
					if(obj_.getInt("myAttend") != 0 && obj_.getInt("myAttend") != 1){
						restDao.insert(bundle);

						arData.getJSONObject(pos).put("attendNot", String.valueOf(arData.getJSONObject(pos).getInt("attendNot") + 1));
						arData.getJSONObject(pos).put("attendTotal", String.valueOf(arData.getJSONObject(pos).getInt("attendTotal") + 1));
						
						mTxtNotAttendSpend.setText(context.getResources().getString(R.string.not_attend) + " " + arData.getJSONObject(pos).getString("attendNot") + context.getResources().getString(R.string.person_));
					}else if(obj_.getInt("myAttend") == 1){
						restDao.update(bundle);

						arData.getJSONObject(pos).put("attendNot", String.valueOf(arData.getJSONObject(pos).getInt("attendNot") + 1));
						arData.getJSONObject(pos).put("attend", String.valueOf(arData.getJSONObject(pos).getInt("attend") - 1));
						
						
						mTxtAttendSpend.setText(context.getResources().getString(R.string.attend) + " " + arData.getJSONObject(pos).getString("attend") + context.getResources().getString(R.string.person_));
						mTxtNotAttendSpend.setText(context.getResources().getString(R.string.not_attend) + " " + arData.getJSONObject(pos).getString("attendNot") + context.getResources().getString(R.string.person_));
					}
					
					
					mTxtAttendPer.setText(Common.getPer(arData.getJSONObject(pos).getDouble("attendTotal"), arData.getJSONObject(pos).getDouble("attend")) + "%");

					
					
					setAttentPer(pos, view_cp);
					

					arData.getJSONObject(pos).put("myAttend", "0");

					mbtnAttend.setBackgroundColor(Color.rgb(238, 238, 238));
					mbtnNotAttend.setBackgroundColor(Color.rgb(211, 211, 211));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});

		
		mbtnChkAttend.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {

					// The result is not used; if the position is invalid this throws, and the
					// screen is not opened.
					arData.getJSONObject(pos);
					

					Intent intent = new Intent(context, Act_ChkAttend.class);

					Bundle bundle = new Bundle();
					// Passes the row object to the attendance screen as JSON text, inside a bundle
					// under the key "data".
					bundle.putString("data", arData.getString(pos));
					
					intent.putExtra("data", bundle);
					
					Act_Main.getInstance().startActivity(intent);
					
				} catch (JSONException e) {
				}
				
				
			}
		});
		
		
		
		// The long-click listener, which opens the edit screen, is only attached when Act_Main's
		// manager check returns true.
		if(Act_Main.getInstance().getManagerChk())
			mlayoutContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					Intent intent = new Intent(context, Act_Regis_His.class);
					// The edit screen gets an update flag and the row object as JSON text.
					intent.putExtra("update", true);
					
					try {
						intent.putExtra("data", arData.getString(pos));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Act_Main.getInstance().startActivity(intent);
					
					
					// Consumed, so the row click does not also open the detail page.
					return true;
				}
			});
			
		// A short click passes the row's JSONObject itself to Act_Main's detail view.
		mlayoutContent.setOnClickListener(new LinearLayout.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					Act_Main.getInstance().setViewHistoryDetail(arData.getJSONObject(pos));

					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    });
		
		
		return view;
	}

	
	
	/**
	 * Sets the width of the attendance bar to the shown percentage of the background width.
	 * Example: a background 400 px wide and the text "75%" give 75 * 4.0 = 300 px. If the row has
	 * not been laid out yet, the width is 0 and the bar is set to 0.
	 */
	private void setAttentPer(int pos, View view){

		LinearLayout mimgAttend = (LinearLayout)view.findViewById(R.id.list_his_layout_attend);
		LinearLayout mlayoutBack = (LinearLayout)view.findViewById(R.id.list_his_layout_backhround);
		TextView mTxtAttendPer = (TextView)view.findViewById(R.id.list_his_txt_attend);
		
		
		int len = mlayoutBack.getWidth();
		// If the text is not a whole number after removing "%", parseInt throws a
		// NumberFormatException, and it is not caught here.
		int per = Integer.parseInt(mTxtAttendPer.getText().toString().replace("%", ""));
		
		
		
		int left = (int)(per * (len * 0.01));
		
		
		
		
		// The bar's current layout parameters are copied into a FrameLayout version before its
		// width is changed.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mimgAttend.getLayoutParams());
		param.width = left;
		param.setMargins(0, 0, 0, 0);
		
		
		mimgAttend.setLayoutParams(param);
		view.refreshDrawableState();

	}
	
}
