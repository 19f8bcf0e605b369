/*
 * Shows contacts as "name, number" rows with a check mark, toggling each entry's "chk" flag
 * between 0 and 1 when its row is tapped. The flags are written into the array passed to the
 * constructor, which getMemData returns, so the caller reads selections from that same object. An
 * empty array shows one row with the no-contact text. A handler built in the constructor updates
 * the like and wish fields of the entry at selectPosition from JSON replies.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ListAdapter_MemberAdd extends BaseAdapter {
	// ==========Variables==========
	JSONArray arData = new JSONArray();
	Context context;
	LayoutInflater Inflater;
	WebBaseDaoImpl restDao;
	View selectView;
	int selectPosition;
	Handler handlers;
	

	// ==========Function==========
	public ListAdapter_MemberAdd(Context c, JSONArray arData) {
		context = c;
		Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arData = arData;

		handle();
	}

	// http protocol handler
	public void handle() {
		handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Flips myLike of the entry at selectPosition between 0 and 1, then copies "like"
				// from the first object of the reply's "like" array, which arrives as a JSON
				// string. An empty array throws after the flip, so the flip stays and the error is
				// logged.
				case 1:
					JSONObject jObj1 = null;
					try {
						jObj1 = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObj1 != null) {
						try {
							JSONArray jArr = new JSONArray(jObj1.getString("like"));
							jArr.length();
							
							if (arData.getJSONObject(selectPosition).getInt("myLike") == 0) {
								arData.getJSONObject(selectPosition).put("myLike",1);
							}else{
								arData.getJSONObject(selectPosition).put("myLike",0);
							}
							arData.getJSONObject(selectPosition).put("like", jArr.getJSONObject(0).getString("like"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e){}
					}
					break;
				// Stores the reply's "wish" string as myWish of the entry at selectPosition.
				case 2:
					JSONObject jObj_wish = null;
					try {
						jObj_wish = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObj_wish != null) {
						try {
							arData.getJSONObject(selectPosition).put("myWish", jObj_wish.getString("wish"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e){}
					}
					break;
				}
			}
		};
	}// end

	@Override
	public int getCount() {
		// Reports one row for an empty array so the no-contact message can be shown.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			row = Inflater.inflate(R.layout.list_member_add, parent, false);
		}

		final int pos = position;

		LinearLayout layoutContent = (LinearLayout) row
				.findViewById(R.id.list_memadd_layout);
		TextView txtInfo = (TextView) row
				.findViewById(R.id.list_memadd_txt_info);
		final ImageView imgChk = (ImageView) row
				.findViewById(R.id.list_memadd_img_chk);

		// The placeholder row gets the no-contact text and hides the check image.
		if (arData.length() == 0) {
			txtInfo.setText(R.string.no_contact);
			imgChk.setVisibility(View.GONE);
		} else {
			try {
				JSONObject obj = arData.getJSONObject(position);
				txtInfo.setText(obj.getString("name") + ", "
						+ obj.getString("number"));
				if (obj.getInt("chk") == 1) {
					imgChk.setImageResource(R.drawable.chk_chk);
				} else {
					imgChk.setImageResource(R.drawable.chk_empty);
				}
				// Each tap reads chk from arData at pos rather than the bound value, so repeated
				// taps keep toggling, and imgChk is updated directly without a list refresh.
				layoutContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (arData.getJSONObject(pos).getInt("chk") == 1) {
								arData.getJSONObject(pos).put("chk", 0);
								imgChk.setImageResource(R.drawable.chk_empty);
							} else {
								arData.getJSONObject(pos).put("chk", 1);
								imgChk.setImageResource(R.drawable.chk_chk);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return row;
	}// end getview
	
	/**
	 * Returns the adapter's own array, including the chk flags set by taps.
	 */
	public JSONArray getMemData(){
		return arData;
	}
}
