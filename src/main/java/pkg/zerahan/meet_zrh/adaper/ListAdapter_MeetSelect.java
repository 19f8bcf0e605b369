/*
 * Binds a JSON array of meets to list rows showing name, start date, manager, line info and member
 * count. Tapping a row makes that meet the current one in Act_Main, saves its meetIdx under the
 * LAST_MEET preference, closes Act_MeetSelect and requests the meet's detail through Act_Main's
 * handler. When Act_Main reports manager rights, a long press offers deletion. The delete reply
 * arrives on this adapter's own handler, which asks Act_MeetSelect to reload on success. The
 * adapter holds the caller's array object itself, not a copy.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.Act_MeetSelect;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.Util;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.RestUrlData;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ListAdapter_MeetSelect extends BaseAdapter {
	// ==========Variables==========
	JSONArray arData = new JSONArray();
	Context context;
	LayoutInflater Inflater;
	LRUCache_Handler imageDown = new LRUCache_Handler();
	/**
	 * Built by handle() in the constructor; a no-argument Handler binds to the Looper of the
	 * constructing thread, so the adapter must be created on a thread with a Looper, normally the
	 * UI thread.
	 */
	Handler handlers;
	WebBaseDaoImpl restDao;
	Common common = new Common();

	// ==========Function==========
	public ListAdapter_MeetSelect(Context c, JSONArray arData) {
		context = c;
		Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDown = LRUCache_Handler.getInstance();

		this.arData = arData;

		handle();
	}

	// http protocol handler
	public void handle() {
		// Only what code 0, the delete reply, is handled. A "result" of 1 makes Act_MeetSelect
		// fetch the list again; a parse failure leaves jObj1 null so nothing happens, and a
		// NullPointerException in the reload step is ignored.
		handlers = new Handler(){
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
						if (jObj1!=null) {
							if(jObj1.getInt("result")==1){
								Act_MeetSelect.getInstance().requestData();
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
		// An empty array still reports one row, so the list shows a single row left with the
		// layout's own text instead of nothing.
		return arData.length() == 0 ? 1 : arData.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null after logging when position is outside the array, e.g. position 0 while the
		// list is empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			row = Inflater.inflate(R.layout.list_meet_select, parent, false);
		}

		final int pos = position;

		LinearLayout layoutContent = (LinearLayout) row
				.findViewById(R.id.list_meet_layout_content);
		TextView txtName = (TextView) row
				.findViewById(R.id.list_meet_txt_name);
		TextView txtStDate = (TextView) row
				.findViewById(R.id.list_meet_txt_st_date);
		TextView txtMng = (TextView) row
				.findViewById(R.id.list_meet_txt_mng);
		TextView txtLineInfo = (TextView) row
				.findViewById(R.id.list_meet_txt_line_info);
		TextView txtMemCount = (TextView) row
				.findViewById(R.id.list_meet_txt_memcount);

		// Skips filling for the single row getCount reports on an empty array, where
		// getJSONObject(0) would throw.
		if (arData.length() > 0) {
			try {
				JSONObject obj = arData.getJSONObject(position);
				txtName.setText(obj.getString("meetName"));
				// Only the first ten characters of the formatted start time are shown.
				txtStDate.setText(context.getResources().getString(R.string.st_date)+" "+Common.getMilliTimeFormat(obj.getLong("meetStDate")).substring(0, 10));
				txtMng.setText(context.getResources().getString(R.string.manager)+" : "+obj.getString("mngName"));
				txtLineInfo.setText(obj.getString("meetLineInfo"));
				txtMemCount.setText(context.getResources().getString(R.string.all_member)+" : "+obj.getString("meetMemCount")+context.getResources().getString(R.string.person_));
				
				layoutContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The old meet's registration ids are cleared and the new meet is
							// stored before its meetIdx is read, e.g. meetIdx 7 gives
							// "meet/detail/7", sent with what code 3 to Act_Main's handler.
							// Act_MeetSelect is finished before select() runs, so Act_Main handles
							// the reply.
							Act_Main.getInstance().mlistRegId.clear();
							Act_Main.getInstance().mJobjSelectMeet = arData.getJSONObject(pos);
							Util.setAppPreferences(Act_Main.getInstance(), "LAST_MEET", Act_Main.getInstance().mJobjSelectMeet.getString("meetIdx"));
							restDao = new RequestWebDao(Act_Main.getInstance().handle, 3, "meet/detail/"+Act_Main.getInstance().mJobjSelectMeet.getString("meetIdx"));
							Act_MeetSelect.getInstance().act_finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						restDao.select();
					}
				});
				
				if (Act_Main.getInstance().getManagerChk()) {
					// Fixes this row's meet object for the dialog callback, so the delete targets
					// the meet the row showed when bound.
					final JSONObject copy = obj;
					layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							TextView txtName = (TextView) v.findViewById(R.id.list_meet_txt_name);
							AlertDialog.Builder alert = new AlertDialog.Builder(context);
							alert.setTitle(txtName.getText().toString());
							alert.setMessage(R.string.mem_del_chk);
							alert.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// Deletes on "meet/del/" with meetIdx as the only URL
										// value; the reply returns as what code 0 on handlers.
										restDao = new RequestWebDao(
												handlers, 0,
												"meet/del/");
										RestUrlData url = new RestUrlData();
										url.add(copy.getString("meetIdx"));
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
								
							// The long press is consumed, so the row's click does not also select the meet.
							return true;
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return row;
	}// end getview
}
