/*
 * Lists notices from a JSON array, showing each notice's title, content and formatted registration
 * time. Tapping a row passes its JSONObject to the Act_Main singleton's detail view. For managers,
 * a long press opens a yes/no dialog, and yes hands the item to the notice view's deleteNoti. A
 * reply with result 1 on the handler's case 0 reloads the member view's data.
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
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

/**
 * Adapter class
 * Description : layout을 inflate함.
 */
public class ListAdapter_Noti extends BaseAdapter {

	JSONArray arData = new JSONArray();
	LRUCache_Handler imageDown = new LRUCache_Handler();

	LinearLayout mlayoutAttend;
	LinearLayout mlayoutBack;

	View selectView;

	int selectPosition;
	boolean mbLongClick = false;
	Context context;

	WebBaseDaoImpl restDao;
	Handler handlers;

	LayoutInflater Inflater;

	public ListAdapter_Noti(Context c, JSONArray arData){
		context = c;
		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDown = LRUCache_Handler.getInstance();
		this.arData = arData;
		handle();
	}

	public void handle(){
		handlers = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
					case 0:
						JSONObject jObj1 = null;
						try {
							jObj1 = new JSONObject(msg.obj.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						try{
							// Only an integer "result" of 1 triggers the reload. A missing key
							// throws and is caught, and a null Act_Main instance or member view
							// ends in the swallowed NullPointerException.
							if(jObj1 != null && jObj1.getInt("result") == 1){
								Act_Main.getInstance().mviewMember.setData();
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						catch (NullPointerException ex){

						}
						break;
					// Message code 2 only clears the long-click flag.
					case 2:
						mbLongClick = false;
						break;
				}
			}
		};
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, an empty array yields zero rows rather than one placeholder
		// row.
		return arData.length();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;

		try {
			o = arData.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;

		View row = convertView;

		if(row == null)
			row = Inflater.inflate(R.layout.list_noti, parent, false);

		try{
			final JSONObject obj = arData.getJSONObject(position);

			if(obj != null){
				LinearLayout layoutContent = (LinearLayout) row.findViewById(R.id.list_noti_layout);
				TextView txtTitle = (TextView) row.findViewById(R.id.list_noti_txt_title);
				TextView txtContent = (TextView) row.findViewById(R.id.list_noti_txt_content);
				TextView txtDate = (TextView) row.findViewById(R.id.list_noti_txt_date);

				txtTitle.setText(obj.getString("notiTitle"));
				txtContent.setText(obj.getString("notiContent"));
				// "regisDate" is read as a long and formatted by Common. If it is missing or not
				// numeric, this throws after title and content are already set, and the click
				// listeners below are not attached for this bind.
				txtDate.setText(Common.getMilliTimeFormat(obj.getLong("regisDate")));

				layoutContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// obj is captured at bind time, so the detail view receives the object
						// this row showed even if the array changes later.
						Act_Main.getInstance().setViewNotiDetail(obj);
					}
				});

				// The manager check runs on each bind, so the long-press handler exists only for
				// rows bound while the check is true.
				if(Act_Main.getInstance().getManagerChk()){
					layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The dialog title is read back from the pressed view's title text,
							// not from obj.
							TextView txtTitle = (TextView) v.findViewById(R.id.list_noti_txt_title);

							AlertDialog.Builder alert = new AlertDialog.Builder(context);
							alert.setTitle(txtTitle.getText().toString());
							alert.setMessage(R.string.mem_del_chk);
							alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										// The item is fetched again by position when yes is
										// pressed. If the array changed after binding, deleteNoti
										// receives whatever now sits at that index.
										JSONObject obj = arData.getJSONObject(pos);
										Act_Main.getInstance().mviewNoti.deleteNoti(obj);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});

							alert.show();

							// The long press is consumed, so the ordinary click does not also open
							// the detail view under the dialog.
							return true;
						}
					});
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException ex){

		}

		return row;
	}
}
