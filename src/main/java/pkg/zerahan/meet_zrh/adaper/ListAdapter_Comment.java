/*
 * Binds a JSON array of comments to list rows showing the commenter's name, the comment text, a
 * relative time and a profile image. The time comes from Common.getDiffTime applied to the
 * regisDate value read as a long. Profile images go through the shared LRUCache_Handler singleton,
 * with a placeholder drawable when no photo path is present. An empty array produces a single row
 * whose content text is the no_comment string.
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

// 댓글 리스트 용 어댑터
public class ListAdapter_Comment extends BaseAdapter
{
    JSONArray arData = new JSONArray();
    LayoutInflater Inflater;
    /**
     * The constructor overwrites this with the singleton, so all comment rows share one image
     * loader.
     */
    LRUCache_Handler imageDown = new LRUCache_Handler();
    Common common = new Common();
    Handler handlers;
    WebBaseDaoImpl restDao;
    Context context;

    public ListAdapter_Comment(Context context, JSONArray arData)
    {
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
        // One row is reported for an empty array so that getView can show the no_comment message
        // in it.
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
            // On the empty placeholder row this index is out of range; the JSONException is caught
            // and null returned.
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

        // A recycled row keeps its old name, time and image until they are overwritten below.
        if (convertView == null)
        {
            viewItem = Inflater.inflate(R.layout.list_comment, parent, false);
        }
        else
        {
            viewItem = convertView;
        }

        TextView txtUser = (TextView) viewItem.findViewById(R.id.list_cmt_txt_user);
        TextView txtCmt = (TextView) viewItem.findViewById(R.id.list_cmt_txt_content);
        TextView txtTime = (TextView) viewItem.findViewById(R.id.list_cmt_txt_time);

        final ImageView imgUser = (ImageView) viewItem.findViewById(R.id.list_cmt_img_user);

        if (arData.length() > 0)
        {
            try
            {
                JSONObject obj = arData.getJSONObject(position);
                txtUser.setText(obj.getString("userName"));
                txtCmt.setText(obj.getString("cmtContent"));
                // regisDate must be a number; a non-numeric value throws JSONException and leaves
                // the rest of the row unbound.
                txtTime.setText(Common.getDiffTime(obj.getLong("regisDate"),true));

                // A JSON null comes back from getString as the text "null", so commenters without
                // a photo load no image and show the placeholder, also in a recycled row.
                if (!obj.getString("userFilePath").equals("null"))
                {
                    // The photo URL is built from Define.Server with userFilePath and userFileName
                    // appended unencoded.
                    String url = Define.Server + "download?filePath="+obj.getString("userFilePath")+
                            "&fileName="+obj.getString("userFileName");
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
                e.printStackTrace();
            }
        }
        else
        {
            // Only the content text is set here; the name, time and image keep whatever the layout
            // or a recycled row holds.
            txtCmt.setText(R.string.no_comment);
        }
        return viewItem;
    }
}
