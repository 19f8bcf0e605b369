/*
 * Binds a JSON array of per-user attendance records to list rows, one row per record. Each row
 * shows the user's name, an attended and not-attended tally built from string resources, and a
 * profile image loaded through the shared LRUCache_Handler singleton. The constructor stores the
 * context and array, gets the inflater and builds a Handler before any row is drawn. An empty
 * array still yields one inflated row, with nothing bound to it.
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
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

// 출석 리스트 용 어댑터
public class ListAdapter_Attend extends BaseAdapter
{
    /**
     * The constructor assigns the caller's array here, so rows always read that same array object
     * rather than a copy.
     */
    JSONArray arData = new JSONArray();
    LayoutInflater Inflater;
    /**
     * This instance is replaced by LRUCache_Handler.getInstance() in the constructor, so every
     * adapter shares one loader.
     */
    LRUCache_Handler imageDown = new LRUCache_Handler();
    Common common = new Common();
    Handler handlers;
    WebBaseDaoImpl restDao;
    Context context;

    public ListAdapter_Attend(Context context, JSONArray arData)
    {
        this.context = context;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDown = LRUCache_Handler.getInstance();
        this.arData = arData;
        handle();
    }

    public void handle()
    {
        handlers = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {

                }
            }
        };
    }

    @Override
    public int getCount()
    {
        // Reporting one row for an empty array keeps the list from being blank; getView then skips
        // binding because arData.length() is 0.
        if (arData.length() == 0)
            return 1;
        else
            return arData.length();
    }

    @Override
    public Object getItem(int position)
    {
        Object result = null;
        try
        {
            // For the placeholder row of an empty array, get(0) throws a JSONException, which is
            // caught, so null is returned.
            result = arData.get(position);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View viewItem;

        // A recycled row is reused as is, so every field below must be overwritten or it keeps the
        // previous user's data.
        if (convertView == null)
        {
            viewItem = Inflater.inflate(R.layout.list_attend, parent, false);
        }
        else
        {
            viewItem = convertView;
        }

        TextView txtUser = (TextView) viewItem.findViewById(R.id.list_attend_txt_user);
        TextView txtAttend = (TextView) viewItem.findViewById(R.id.list_attend_txt_attend);
        final ImageView imgUser = (ImageView) viewItem.findViewById(R.id.list_attend_img_user);

        if (arData.length() > 0)
        {
            try
            {
                JSONObject obj = arData.getJSONObject(position);
                txtUser.setText(obj.getString("userName"));
                // With attendTotal 3 and attendNotTotal 1 the text reads attend " : 3" count " / "
                // not_attend " : 1" count, each word taken from resources.
                txtAttend.setText(context.getResources().getString(R.string.attend) +
                        " : " + obj.getString("attendTotal") + context.getResources().getString(R.string.count) + " / " +
                        context.getResources().getString(R.string.not_attend) +
                        " : " + obj.getString("attendNotTotal") + context.getResources().getString(R.string.count));

                // A JSON null comes back from getString as the text "null", so users without a
                // photo load no image and show the placeholder, also in a recycled row.
                if (!obj.getString("filePath").equals("null"))
                {
                    // filePath and fileName are appended unencoded to Define.Server plus
                    // "download?".
                    String url = Define.Server + "download?filePath="+obj.getString("filePath")+
                            "&fileName="+obj.getString("fileName");
                    imageDown.setImage(url,imgUser);
                }
                else
                {
                    imageDown.cancelDisplayTask(imgUser);
                    imgUser.setImageResource(R.drawable.no_profile);
                }

            }
            catch (JSONException e)
            {
                // A missing key stops binding midway, so the row keeps whatever text or image it
                // had before.
                e.printStackTrace();
            }
        }
        return viewItem;
    }
}
