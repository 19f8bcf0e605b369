/*
 * Shows one history record as a list whose first row is the record itself and whose other rows are
 * its detail entries, backed by a JSONObject for the record and a JSONArray for the entries.
 * getView builds the header row from the record, with attendance counts, a percentage bar and
 * attend / not-attend buttons, and builds each entry row with images, text and edit or open
 * actions. The buttons send requests through RequestWebDao, which reports back to the shared
 * Handler. That Handler also sizes the bar after layout and clears the long-click flag that entry
 * rows set, so getView and handle() share the fields below.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_ChkAttend;
import pkg.zerahan.meet_zrh.Act_HistoryContent;
import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.Act_Regis_His;
import pkg.zerahan.meet_zrh.Act_Regis_His_Detail;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.image.ScalableImageView;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

/**
 * Row 0 always renders mobjHis; row n (n ≥ 1) renders arData entry n-1.
 */
public class ListAdapter_HistoryDetail extends BaseAdapter {

	
	/**
	 * The record shown in the header row; the button listeners change its counts and its
	 * "myAttend" value in place.
	 */
	JSONObject mobjHis;
	/**
	 * Detail entries; the constructor replaces this empty array with the one passed in.
	 */
	JSONArray arData = new JSONArray();
	
	 Context context;
	 LayoutInflater Inflater;
	
	 /**
	  * Replaced by the shared instance in the constructor, so every adapter uses the same image
	  * cache.
	  */
	 LRUCache_Handler imageDown = new LRUCache_Handler();
	 
	 /**
	  * Created in handle(), which the constructor calls last, so it exists before getView can send
	  * it messages.
	  */
	 Handler handlers;
	 
	 /**
	  * Message codes for handlers: DELETE is the attend-request response, INIT_ATTEND sizes the
	  * bar, SET_NEW_MARKET clears mbLongClick.
	  */
	 final static int DELETE = 0;
	 final static int INIT_ATTEND = 1;
	 final static int SET_NEW_MARKET = 2;
	 

	 /**
	  * Holds the request of the last button click; each click builds a new one.
	  */
	 WebBaseDaoImpl restDao;
	 
	 int selectPosition;
	 View selectView;
	 
	 
	 LinearLayout mlayoutAttend;
	 LinearLayout mlayoutBack;
	 
	 /**
	  * Set by an entry's long-click and cleared 500 ms later by SET_NEW_MARKET; while set, a plain
	  * click on an entry opens nothing.
	  */
	 boolean mbLongClick = false;
	 
	public ListAdapter_HistoryDetail(Context c, JSONObject obj, JSONArray ar_) {
		
		context = c;
		
		Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDown = LRUCache_Handler.getInstance();
		
		mobjHis = obj;
		arData = ar_;
		handle();
	}
	 
	
	/**
	 * The default Handler constructor binds to the looper of the thread that calls it, so every
	 * message below runs on that thread.
	 */
	public void handle() {
		handlers = new Handler(){

			@Override
			public void handleMessage(final Message msg) {
				switch(msg.what){
				
				// response of the attend request
				case DELETE:
					JSONObject jObj = null;
					try {
						// msg.obj is the raw response text; if it is not valid JSON, jObj stays
						// null and nothing is refreshed.
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					try {
						// Only result == 1 makes the main screen reload its member view.
						if(jObj!=null&&jObj.getInt("result")==1)
						{
							Act_Main.getInstance().mviewMember.setData();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch(NullPointerException e){
						
					}
					
					
					break;
				case INIT_ATTEND :
					// arg1 carries the position and obj carries the header row that getView built.
					setAttentPer(msg.arg1, (View)msg.obj);
					break;
				case SET_NEW_MARKET :
					// Ends the window opened by a long-click, so later plain clicks open the entry
					// again.
					mbLongClick = false;
					break;
				}
			}
		};
	}
	 
	 
	@Override
	public int getCount() {
		// Both branches give entries + 1: for example, 3 entries give 4 rows, and an empty array
		// gives just the header.
		return arData.length()==0?1:arData.length()+1;
	}

	@Override
	public Object getItem(int position) {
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
	public View getView(final int position, View row_, ViewGroup parent) {
		View row = row_;
		// row_ is never reused, so each call inflates a fresh row and attaches new listeners.
		if(position==0)
		{
			row = Inflater.inflate(R.layout.list_history_copy, parent, false);
			LinearLayout layoutContent = (LinearLayout)row.findViewById(R.id.list_his_layout);
			// These fields point at the most recently built header row.
			mlayoutAttend= (LinearLayout)row.findViewById(R.id.list_his_layout_attend);
			mlayoutBack= (LinearLayout)row.findViewById(R.id.list_his_layout_backhround);
			
			TextView txtTitle = (TextView)row.findViewById(R.id.list_his_txt_title);
			TextView txtDate = (TextView)row.findViewById(R.id.list_his_txt_date);
			TextView txtPlace = (TextView)row.findViewById(R.id.list_his_txt_place);
			TextView txtDesc = (TextView)row.findViewById(R.id.list_his_txt_desc);
			TextView txtRegisDate = (TextView)row.findViewById(R.id.list_his_txt_regisdate);
			TextView txtAttend = (TextView)row.findViewById(R.id.list_his_txt_attend_cnt);
			TextView txtNotAttend = (TextView)row.findViewById(R.id.list_his_txt_notattend_cnt);
			TextView txtAttendPer = (TextView)row.findViewById(R.id.list_his_txt_attend);
			Button btnAttend = (Button)row.findViewById(R.id.list_his_btn_attend);
			Button btnNotAttend = (Button)row.findViewById(R.id.list_his_btn_not_attend);
			Button btnChkAttend = (Button)row.findViewById(R.id.list_his_btn_chk_attend);
			try {
				JSONObject obj = mobjHis;
				
				txtAttend.setText(context.getResources().getString(R.string.attend)+ " "+obj.getString("attend")+"명");
				txtNotAttend.setText(context.getResources().getString(R.string.not_attend)+ " "+obj.getString("attendNot")+"명");
				// The text gets a trailing "%" here; setAttentPer later strips it and parses the
				// rest as a whole number.
				txtAttendPer.setText(Common.getPer(obj.getDouble("attendTotal"), obj.getDouble("attend"))+"%");

				
				txtTitle.setText(obj.getString("hiTitle"));
				txtDate.setText(context.getResources().getString(R.string.datetime)+" : "+obj.getString("hiDate"));
				txtPlace.setText(context.getResources().getString(R.string.his_place)+" : "+obj.getString("hiPlace"));
				txtDesc.setText("▷ "+obj.getString("hiContent"));
				txtRegisDate.setText(Common.getMilliTimeFormat(obj.getLong("regisDate")));
				mlayoutBack.getWidth();
				
				// myAttend is 1 when attending and 0 when not; any other value, such as 2 for no
				// answer yet, leaves both buttons light. The darker grey (211) marks the chosen
				// answer.
				if(obj.getInt("myAttend")==1)
				{
					btnAttend.setBackgroundColor(Color.rgb(211, 211, 211));
					btnNotAttend.setBackgroundColor(Color.rgb(238, 238, 238));
				}
				else if(obj.getInt("myAttend")==0)
				{
					btnAttend.setBackgroundColor(Color.rgb(238, 238, 238));
					btnNotAttend.setBackgroundColor(Color.rgb(211, 211, 211));
				}
				else
				{
					btnAttend.setBackgroundColor(Color.rgb(238, 238, 238));
					btnNotAttend.setBackgroundColor(Color.rgb(238, 238, 238));
				}
				
				// the width of the bar is only known after layout, so set it a little later
				Message msg = new Message();
				msg.what=INIT_ATTEND;
				msg.arg1 = position;
				msg.obj = row;
				handlers.sendMessageDelayed(msg, 500);
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Final copies let the listeners size this same row's bar.
			final int pos = position;
			final View view_cp = row;
			
			btnAttend.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						final JSONObject obj_ = mobjHis;
						restDao = new RequestWebDao(handlers, DELETE, "his/attend");
						Bundle bundle = new Bundle();
						bundle.putString("hiIdx", obj_.getString("hiIdx"));
						bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
						bundle.putString("attend", "1");
						bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
						// With no earlier answer (2), a new answer is inserted and the total
						// grows. For example, attend "3" and attendTotal "5" become "4" and "6".
						// Values are stored back as strings, which getInt parses on the next read.
						if(obj_.getInt("myAttend")==2)
						{
							restDao.insert(bundle);
							mobjHis.put("attend", mobjHis.getInt("attend")+1+"");
							mobjHis.put("attendTotal", mobjHis.getInt("attendTotal")+1+"");
							txtAttend.setText(context.getResources().getString(R.string.attend)+ " "+mobjHis.getString("attend")+"명");
						} else if(obj_.getInt("myAttend")==0)
						{
							// Changing from not attending (0) only moves one count from attendNot
							// to attend, so attendTotal stays the same.
							restDao.update(bundle);
							mobjHis.put("attendNot", mobjHis.getInt("attendNot")-1+"");
							mobjHis.put("attend", mobjHis.getInt("attend")+1+"");
							txtAttend.setText(context.getResources().getString(R.string.attend)+ " "+mobjHis.getString("attend")+"명");
							txtNotAttend.setText(context.getResources().getString(R.string.not_attend)+ " "+mobjHis.getString("attendNot")+"명");
						}	
							// Runs for every myAttend value, including 1, where no request is sent
							// and the counts do not change.
							txtAttendPer.setText(Common.getPer(mobjHis.getDouble("attendTotal"), mobjHis.getDouble("attend"))+"%");
							setAttentPer(pos, view_cp);
							// The state changes only after the counts are adjusted, because the
							// branches above test the old value.
							mobjHis.put("myAttend", "1");
							btnAttend.setBackgroundColor(Color.rgb(211, 211, 211));
							btnNotAttend.setBackgroundColor(Color.rgb(238, 238, 238));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
										
				}
				
			});
			
			btnNotAttend.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						final JSONObject obj_ = mobjHis;
						restDao = new RequestWebDao(handlers, DELETE, "his/attend");
						Bundle bundle = new Bundle();
						bundle.putString("hiIdx", obj_.getString("hiIdx"));
						bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
						bundle.putString("attend", "0");
						bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx());
						// Mirrors the attend button: insert and grow the total when there is no
						// answer yet, or update and move one count from attend when the old answer
						// was 1.
						if(obj_.getInt("myAttend")==2)
						{
							restDao.insert(bundle);
							mobjHis.put("attendNot", mobjHis.getInt("attendNot")+1+"");
							mobjHis.put("attendTotal", mobjHis.getInt("attendTotal")+1+"");
							txtNotAttend.setText(context.getResources().getString(R.string.not_attend)+ " "+mobjHis.getString("attendNot")+"명");
						} else if(obj_.getInt("myAttend")==1)
						{
							restDao.update(bundle);
							mobjHis.put("attendNot", mobjHis.getInt("attendNot")+1+"");
							mobjHis.put("attend", mobjHis.getInt("attend")-1+"");
							txtAttend.setText(context.getResources().getString(R.string.attend)+ " "+mobjHis.getString("attend")+"명");
							txtNotAttend.setText(context.getResources().getString(R.string.not_attend)+ " "+mobjHis.getString("attendNot")+"명");
						}	
							txtAttendPer.setText(Common.getPer(mobjHis.getDouble("attendTotal"), mobjHis.getDouble("attend"))+"%");
							setAttentPer(pos, view_cp);
							// Records the new answer, so a second tap on the same button sends no
							// request.
							mobjHis.put("myAttend", "0");
							btnAttend.setBackgroundColor(Color.rgb(238, 238, 238));
							btnNotAttend.setBackgroundColor(Color.rgb(211, 211, 211));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
										
				}
				
			});
			
			btnChkAttend.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final JSONObject obj_ = mobjHis;
					Intent intent =  new Intent(context, Act_ChkAttend.class);
					Bundle bundle = new Bundle();
					
					// The whole record travels as a JSON string inside a nested Bundle under the
					// key "data".
					bundle.putString("data", obj_.toString());
					intent.putExtra("data", bundle);
					Act_Main.getInstance().startActivity(intent);
					
				}
				
			});
			
			// 마스터라면 수정 가능하도록.
			if(Act_Main.getInstance().getManagerChk())
			{
				layoutContent.setOnLongClickListener(new View.OnLongClickListener(){


					@Override
					public boolean onLongClick(View v) {
						final Intent intent = new Intent(context, Act_Regis_His.class);
						intent.putExtra("update", true);
						// The header row edits the history itself, not an entry.
						intent.putExtra("data", mobjHis.toString());
						
						Act_Main.getInstance().startActivity(intent);
						// Consumed, so the plain click listener below does not also run.
						return true;
					}});
			}
			

			// A plain tap on the header hands the record back to the main screen instead of
			// opening a new activity.
			layoutContent.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
						Act_Main.getInstance().setViewHistoryDetail(mobjHis);
					
				}
				
			});
			
		} 
		else {
			// Detail rows are offset by one because row 0 is the header.
			row = Inflater.inflate(R.layout.list_history_detail, parent, false);
		  
			try {
			final JSONObject obj = arData.getJSONObject(position-1);
			if(obj!=null)
			{
				final ScalableImageView imgView = (ScalableImageView)row.findViewById(R.id.list_his_dt_img_content);
				final ImageView imgProfile = (ImageView)row.findViewById(R.id.list_his_dt_img_profile);
				LinearLayout layoutContent = (LinearLayout)row.findViewById(R.id.list_his_dt_layout);
				// The literal text "null" means the entry has no attached file, so the image view
				// is removed from the layout.
				if(!obj.getString("filePath").equals("null")){
					String url = Define.Server+"download?filePath="+obj.getString("filePath")+"&fileName="+obj.getString("fileName");
					imageDown.setImage(url, imgView);
					imgView.setVisibility(View.VISIBLE);
				} else {
					imgView.setVisibility(View.GONE);
				}
				
				// When there is no profile file, the image shows the layout's placeholder.
				if(!obj.getString("userFilePath").equals("null")){
					String url = Define.Server+"download?filePath="+obj.getString("userFilePath")+"&fileName="+obj.getString("userFileName");
					imageDown.setImage(url, imgProfile);
				} else {
					imageDown.cancelDisplayTask(imgProfile);
					imgProfile.setImageResource(R.drawable.no_profile);
				}
				
				TextView txtName = (TextView)row.findViewById(R.id.list_his_dt_txt_name);
				TextView txtRegisDate = (TextView)row.findViewById(R.id.list_his_dt_txt_regisdate);
				TextView txtContent = (TextView)row.findViewById(R.id.list_his_dt_txt_content);
				txtRegisDate.setText(Common.getDiffTime(obj.getLong("regisDate"),true));
				txtName.setText(obj.getString("userName"));
				txtContent.setText(obj.getString("hidtContent"));
				
				// Only the author of an entry gets the long-click edit action.
				if(obj.getString("regisIdx").equals(Act_Main.getInstance().getMyIdx())) {
					
					layoutContent.setOnLongClickListener(
							new View.OnLongClickListener(){
		
								@Override
								public boolean onLongClick(final View v) {
								
									// Set before the activity starts: the long-click returns
									// false, so the plain click also fires, and this flag makes
									// that click open nothing.
									mbLongClick = true;
									final Intent intent = new Intent(context, Act_Regis_His_Detail.class);
									intent.putExtra("update", true);
									intent.putExtra("data", obj.toString());
									
									Act_Main.getInstance().startActivity(intent);
									// 2 is SET_NEW_MARKET, so the flag clears after 500 ms.
									handlers.sendEmptyMessageDelayed(2, 500);
									return false;
								}
					});
				} else {
					// A recycled row keeps no edit listener of another author's entry.
					layoutContent.setOnLongClickListener(null);
				}

				layoutContent.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Reads the shared flag, so a long-click on any entry blocks plain clicks
						// on every entry until the flag clears.
						if(!mbLongClick) {
							final Intent intent = new Intent(context, Act_HistoryContent.class);
							intent.putExtra("data", obj.toString());
							Act_Main.getInstance().startActivity(intent);
						}
						
					}
					
				});
					
					
				
			} 
			
			
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				
			}
		}
		return row;
	}

	
	/**
	 * Sizes the bar to the header's percentage text. For example, a background 400 px wide and the
	 * text "75%" give 400 × 0.01 × 75 = 300 px.
	 */
	private void setAttentPer(int pos, View view)
	{
		LinearLayout layoutPer = (LinearLayout)view.findViewById(R.id.list_his_layout_attend);
		LinearLayout layoutBack = (LinearLayout)view.findViewById(R.id.list_his_layout_backhround);
		TextView txtPer = (TextView)view.findViewById(R.id.list_his_txt_attend);
		// Is 0 before the row has been laid out, which gives a zero-width bar; this is why the
		// first call is delayed.
		int len = layoutBack.getWidth();
		// Integer.parseInt requires the text, without the "%", to be a whole number.
		int per = Integer.parseInt(txtPer.getText().toString().replace("%", ""));
		int width = (int)(len*0.01*per);
		
		// The FrameLayout params copy the bar's current params and then get the new width and zero
		// margins.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(layoutPer.getLayoutParams());
		param.width = width;
		param.setMargins(0, 0, 0, 0);
		layoutPer.setLayoutParams(param);
		view.refreshDrawableState();
		
	}

}
