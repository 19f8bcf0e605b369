/*
 * Shows each entry's "ledgerText" from a JSON array as a row. Tapping a row passes that row's
 * JSONObject to the Act_Mng_Expense_Type singleton's setType. The context is used only to get the
 * inflater. The Handler is built but has no cases.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.content.Context;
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

import pkg.zerahan.meet_zrh.Act_Mng_Expense_Type;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

/**
 * Adapter class
 * Description : layout을 inflate함.
 */
public class ListAdapter_Type extends BaseAdapter {
	Context context;

	JSONArray arData = new JSONArray();
	LRUCache_Handler imageDown = new LRUCache_Handler();
	LayoutInflater Inflater;
	Common common = new Common();

	WebBaseDaoImpl restDao;
	Handler handlers;

	public ListAdapter_Type(Context context, JSONArray arData){
		this.Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDown = LRUCache_Handler.getInstance();
		this.arData = arData;
		handle();
	}

	public void handle(){
		handlers = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				}
			}
		};
	}

	@Override
	public int getCount() {
		// An empty array still reports one row, so the list shows a single placeholder.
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
		View row = convertView;

		if(row == null)
			row = Inflater.inflate(R.layout.list_type, parent, false);

		LinearLayout layoutContent = (LinearLayout) row.findViewById(R.id.list_type_layout_content);
		TextView txtType = (TextView) row.findViewById(R.id.list_type_txt_name);

		// The guard keeps the placeholder row from failing. It keeps the layout's own text, and
		// tapping it makes getJSONObject(0) throw inside the listener, where the exception is
		// caught and setType is not called.
		if(arData.length() > 0){
			try {
				txtType.setText(arData.getJSONObject(position).getString("ledgerText"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		final int pos = position;
		// The listener is set on every bind with pos captured, so a recycled row sends the entry
		// for its current position.
		layoutContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Act_Mng_Expense_Type.getInstance().setType(arData.getJSONObject(pos));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return row;
	}
}
