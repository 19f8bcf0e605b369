/*
 * Shows the people in a JSON array as rows of name and number, each with a button that opens a
 * yes/no dialog. On yes, a RequestWebDao built with this adapter's Handler and code 0 is given the
 * row's userIdx and the stored meeting index for "meet/update/manager". The handler's case 0
 * parses msg.obj as JSON and, only when its integer "result" is 1, tells the Act_MngChange
 * singleton to refresh. The handler is created in the constructor, so it exists before any button
 * can be pressed.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_MngChange;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

/**
 * Adapter class
 * Description : layout을 inflate함.
 */
public class ListAdapter_MngChange extends BaseAdapter {
	JSONArray arData = new JSONArray();

	View selectView;
	int selectPosition;
	Context context;

	WebBaseDaoImpl restDao;
	Handler handlers;

	LayoutInflater Inflater;

	String mstrMeetIdx;

	/**
	 * The context must provide the layout inflater service. The array is kept by reference, so
	 * later changes to it appear on the next bind.
	 */
	public ListAdapter_MngChange(Context c, JSONArray arData, String strMeetIdx){
		context = c;
		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mstrMeetIdx = strMeetIdx;
		this.arData = arData;
		handle();
	}

	public void handle(){
		// The no-argument Handler binds to the looper of the thread that builds the adapter, so
		// replies are handled there.
		handlers = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
					case 0:
						JSONObject jObj1 = null;
						try {
							// A reply that is not valid JSON leaves jObj1 null, so the result
							// check below is skipped and nothing is refreshed.
							jObj1 = new JSONObject(msg.obj.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						try{
							if(jObj1 != null && jObj1.getInt("result") == 1){
								Act_MngChange.getInstance().refreshMeet();
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						catch (NullPointerException ex){

						}
						break;
				}
			}
		};
	}

	@Override
	public int getCount() {
		// An empty array still reports one row. getView then throws on getJSONObject(0), the catch
		// swallows it, and the row is returned with whatever text and listener it had from
		// inflation or reuse.
		return arData.length() == 0 ? 1 : arData.length();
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
			row = Inflater.inflate(R.layout.list_mng_change, parent, false);

		TextView txtInfo = (TextView) row.findViewById(R.id.list_mng_change_txt_info);
		Button btnSelect = (Button) row.findViewById(R.id.list_mng_change_btn_chk);

		try{
			final JSONObject obj = arData.getJSONObject(pos);

			txtInfo.setText(obj.getString("userName") + ", " + obj.getString("userNumber"));

			final String strName = obj.getString("userName");
			final String strIdx = obj.getString("userIdx");

			// The listener is replaced on every bind, and strName and strIdx are captured here. A
			// recycled row therefore always acts on the person it currently shows.
			btnSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					alert.setTitle(R.string.mng_change);
					alert.setMessage(String.format(context.getResources().getString(R.string.manager_chg),
							strName));
					alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// A new DAO is made for each confirmation. Its code 0 matches the
							// handler's only case.
							restDao = new RequestWebDao(handlers, 0, "meet/update/manager");
							Bundle bundle = new Bundle();
							bundle.putString("userIdx", strIdx);
							bundle.putString("meetIdx", mstrMeetIdx);
							restDao.insert(bundle);
						}
					});

					alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					alert.show();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return row;
	}
}
