/*
 * Binds a JSON array of the selected meet's members to rows showing name, number, status, a
 * manager badge and a profile thumbnail. An entry with userIdx 0 gets an invite button, offering
 * an SMS or a handoff to Act_Main, in place of a thumbnail. A row that binds without a JSON error
 * gets a call button that opens the dialer. When Act_Main reports manager rights, a long press
 * confirms and sends a member delete. The reply reaches this adapter's handler, which on success
 * makes Act_Main's member view reload its data.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.RestUrlData;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ListAdapter_Member extends BaseAdapter {
	// ==========Variables==========
	JSONArray arData = new JSONArray();
	Context context;
	LayoutInflater Inflater;
	WebBaseDaoImpl restDao;
	View selectView;
	int selectPosition;
	/**
	 * Built in the constructor by handle(); as a no-argument Handler it needs a Looper on the
	 * constructing thread, normally the UI thread.
	 */
	Handler handlers;
	

	// ==========Function==========
	public ListAdapter_Member(Context c, JSONArray arData) {
		context = c;
		Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arData = arData;

		handle();
	}

	// http protocol handler
	public void handle() {
		// Only what code 0 is handled: a JSON reply with "result" 1 calls setData on Act_Main's
		// member view; parse failures are logged and a NullPointerException in the reload step is
		// ignored.
		handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject jObj1 = null;
					try {
						jObj1 = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						if (jObj1 != null) {
							if (jObj1.getInt("result") == 1) {
								Act_Main.getInstance().mviewMember.setData();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch ( NullPointerException e){
						
					}
					break;
				}
			}
		};
	}// end

	@Override
	public int getCount() {
		// An empty array still yields one row; getView's getJSONObject(0) then throws, is logged,
		// and the row is returned with whatever its views already held.
		return arData.length() == 0 ? 1 : arData.length();
	}

	@Override
	public Object getItem(int position) {
		Object item;
		try {
			item = arData.get(position);
		} catch (JSONException e) {
			item = null;
			e.printStackTrace();
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		long item = 0;
		item = position;

		return item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = Inflater.inflate(R.layout.list_member, parent, false);
		}

		LinearLayout layoutContent = (LinearLayout) row.findViewById(R.id.list_mem_layout);
		TextView txtName = (TextView) row.findViewById(R.id.list_mem_txt_name);
		TextView txtStat = (TextView) row.findViewById(R.id.list_mem_txt_stat);
		TextView txtNumber = (TextView) row.findViewById(R.id.list_mem_txt_number);
		Button btnInvite = (Button) row.findViewById(R.id.list_mem_btn_invite);
		Button btnCall = (Button) row.findViewById(R.id.list_mem_btn_call);
		ImageView imgMng = (ImageView) row.findViewById(R.id.list_mem_img_mng);
		ImageView imgThum = (ImageView) row.findViewById(R.id.list_mem_img);
		
		try {
			JSONObject obj = arData.getJSONObject(position);
			txtName.setText(obj.getString("userName"));
			txtNumber.setText(obj.getString("userNumber"));
			txtStat.setText(obj.getString("userStat"));
			// The invite button and the thumbnail are mutually exclusive: a userIdx of 0 shows
			// only the button, any other value shows only the thumbnail.
			if(obj.getInt("userIdx")==0){
				btnInvite.setVisibility(View.VISIBLE);
				imgThum.setVisibility(View.GONE);
			}else{
				imgThum.setVisibility(View.VISIBLE);
				// An empty filePath skips the image load and shows the placeholder.
				if (!obj.getString("filePath").equals("")) {
					// E.g. filePath "a" and fileName "b" give Define.Server +
					// "download?filePath=a&fileName=b"; both values are appended as they are,
					// without URL encoding.
					String url = Define.Server
							+ "download?filePath="
							+ obj.getString("filePath")
							+ "&fileName="
							+ obj.getString("fileName");
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.build();
					ImageLoader.getInstance().displayImage(url, imgThum,
							options);
				} else {
					// Cancelling the pending load keeps an earlier image request for this recycled
					// ImageView from landing over the placeholder.
					ImageLoader.getInstance().cancelDisplayTask(imgThum);
					imgThum.setImageResource(R.drawable.no_profile);
				}
				btnInvite.setVisibility(View.GONE);
			}
			if(obj.getInt("mng") == 1){
				imgMng.setVisibility(View.VISIBLE);
			}else{
				imgMng.setVisibility(View.GONE);
			}
			
			// The number is captured per bind so the call button dials the member the row now
			// shows; ACTION_DIAL only opens the dialer with the number filled in and places no
			// call.
			final String strNum = obj.getString("userNumber");
			btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri_call = Uri.parse("tel:" + strNum);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri_call);
					Act_Main.getInstance().startActivity(intent);
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		

		// Lets the SMS callback read the number from arData when the dialog button is pressed
		// rather than at bind time.
		final int pos = position;
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.invite);
				alert.setMessage(R.string.invite_type);
				
				alert.setPositiveButton(R.string.sms,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The body is app_name_1 formatted with the current meet name, a newline
						// and a store link. The recipient goes in the "address" extra and the
						// mms-sms type opens a messaging app. If the number lookup throws, the
						// intent is still sent without an address.
						String msg = String.format(context.getResources().getString(R.string.app_name_1), Act_Main.getInstance().getMeetName())+"\n"+"https://play.google.com/store/apps/details?id=pkg.zerahan.meet_zrh";
						Intent intent_sms = new Intent("android.intent.action.VIEW");
						intent_sms.putExtra("sms_body", msg);
						try {
							intent_sms.putExtra("address", arData.getJSONObject(pos).getString("userNumber"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent_sms.setType("vnd.android-dir/mms-sms");
						Act_Main.getInstance().startActivity(intent_sms);
					}
				});
				alert.setNeutralButton(R.string.kakao,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Act_Main.getInstance().sendKakaoLink();
					}
				});
				alert.setNegativeButton(R.string.close,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			}
		});
		
		
		// An empty click listener makes the row clickable without any action.
		layoutContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		if(Act_Main.getInstance().getManagerChk()){
			layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The member to delete is identified by the pressed row's visible number text,
					// not by an arData entry.
					TextView txtInfo = (TextView)v.findViewById(R.id.list_mem_txt_name);
					TextView txtNumber = (TextView)v.findViewById(R.id.list_mem_txt_number);
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle(txtInfo.getText().toString());
					alert.setMessage(R.string.mem_del_chk);
					
					alert.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Deletes on "meet" with two URL values in order, the member
								// number then the selected meet's meetIdx from
								// Act_Main.mJobjSelectMeetDetail; the reply returns as what code 0
								// on handlers.
								restDao = new RequestWebDao(handlers, 0, "meet");
								RestUrlData url = new RestUrlData();
								url.add(txtNumber.getText().toString());
								url.add(Act_Main.getInstance().mJobjSelectMeetDetail.getString("meetIdx"));
								restDao.delete(url);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					alert.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
					// Returning false leaves the long press unconsumed, so the row's empty click
					// listener may also run.
					return false;
				}
			});
		}

		return row;
	}// end getview
}
