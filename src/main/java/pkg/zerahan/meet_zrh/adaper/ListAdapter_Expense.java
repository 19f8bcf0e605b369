/*
 * Binds a JSON array of expense records to list rows showing date, category text and icon,
 * comma-formatted amount and description. The integer "icon" field selects both the category
 * colour and drawable through two private lookups. A receipt button appears when filePath is
 * non-empty and opens Act_ImageView with the file details. When Act_Main reports manager rights, a
 * long press asks for confirmation and hands the record to Act_Main's ledger view for deletion. A
 * Handler waits for a JSON reply in message 0 and, when its result is 1, refreshes Act_Main's
 * member view.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_ImageView;
import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

// 지출 리스트 용 어댑터
public class ListAdapter_Expense extends BaseAdapter
{
    /**
     * Public, so callers can swap or read the array; click listeners look records up here by
     * position when they fire, not when the row was bound.
     */
    public JSONArray arExpense = new JSONArray();
    LayoutInflater Inflater;
    LinearLayout mlayoutAttend;
    LRUCache_Handler imageDown = new LRUCache_Handler();
    LinearLayout mlayoutBack;
    Handler handlers;
    WebBaseDaoImpl restDao;

    View selectView; // 선택된 아이템 뷰
    int selectPosition;
    Context context;

    public ListAdapter_Expense(Context c, JSONArray arData)
    {
        context = c;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDown = LRUCache_Handler.getInstance();
        arExpense = arData;
        handle();
    }

    // 핸들러 설정
    public void handle()
    {
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // handleMessage runs on that thread.
        handlers = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 0:
                    {
                        // jObj stays null if msg.obj is not valid JSON, and the null check below
                        // then skips the refresh.
                        JSONObject jObj = null;
                        try
                        {
                            jObj = new JSONObject(msg.obj.toString());
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }

                        try
                        {
                            // Only a reply whose "result" is exactly 1 triggers a reload; any
                            // other value, or a missing key, leaves the member view as it is.
                            if (jObj != null && jObj.getInt("result") == 1)
                            {
                                Act_Main.getInstance().mviewMember.setData();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        catch(NullPointerException e)
                        {
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public int getCount()
    {
        // Unlike the attendance and comment adapters, an empty array yields zero rows and no
        // placeholder.
        return arExpense.length();
    }

    @Override
    public Object getItem(int position)
    {
        Object result = null;
        try
        {
            result = arExpense.get(position);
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View viewItem;

        if (convertView == null)
        {
            viewItem = Inflater.inflate(R.layout.list_expense, parent, false);
        }
        else
        {
            viewItem = convertView;
        }

        final LinearLayout layout = (LinearLayout) viewItem.findViewById(R.id.list_expense_layout);
        final TextView txtDate = (TextView) viewItem.findViewById(R.id.list_expense_txt_date);
        final TextView txtType = (TextView) viewItem.findViewById(R.id.list_expense_txt_type);
        final TextView txtAmount = (TextView) viewItem.findViewById(R.id.list_expense_txt_amount);
        final TextView txtDesc = (TextView) viewItem.findViewById(R.id.list_expense_txt_desc);

        final ImageView imgType = (ImageView) viewItem.findViewById(R.id.list_expense_img_type);
        final Button btnReceipt = (Button) viewItem.findViewById(R.id.list_expense_btn_receipt);

        try
        {
            JSONObject obj = arExpense.getJSONObject(position);
            txtDate.setText(obj.getString("expDate"));
            txtType.setText(obj.getString("ledgerText"));
            txtAmount.setText(Common.setComma(obj.getInt("expAmount")));
            txtDesc.setText(obj.getString("expDesc"));

            // 종류별 색상, 이미지 셋팅
            setTypeColor(obj.getInt("icon"), txtType);
            setTypeIcon(obj.getInt("icon"), imgType);

            // Because a recycled row may carry an earlier listener, the button is shown with a
            // fresh listener here or hidden in the else branch.
            if (!obj.getString("filePath").equals(""))
            {
                btnReceipt.setVisibility(View.VISIBLE);
                btnReceipt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // The record is fetched again by the captured position at click time,
                            // so the receipt shown is whatever sits at that index then.
                            JSONObject obj = arExpense.getJSONObject(position);

                            Intent intent = new Intent(context, Act_ImageView.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", obj.getString("filePath"));
                            bundle.putString("fileName", obj.getString("fileName"));
                            // The file details travel as a nested Bundle under the "file" key,
                            // holding filePath and fileName.
                            intent.putExtra("file", bundle);
                            // The activity is started from the Act_Main singleton, not from the
                            // adapter's context.
                            Act_Main.getInstance().startActivity(intent);


                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                btnReceipt.setVisibility(View.GONE);
            }

            // 매니저만 컨텐츠 삭제 가능 (꾹 누름!)
            if (Act_Main.getInstance().getManagerChk())
            {
                layout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    public boolean onLongClick(View v)
                    {
                        // v is the row layout that received the long press, so the dialog title is
                        // that row's description.
                        final TextView txtDesc = (TextView) v.findViewById(R.id.list_expense_txt_desc);
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setTitle(txtDesc.getText().toString());
                        alert.setMessage(R.string.mem_del_chk);

                        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    // The record is looked up by position when "yes" is tapped and
                                    // passed whole to deleteExpense on the ledger view.
                                    JSONObject obj = arExpense.getJSONObject(position);
                                    Act_Main.getInstance().mviewLedger.deleteExpense(obj);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });

                        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });

                        alert.show();
                        // Returning false reports the long press as not consumed, so the view may
                        // still treat the gesture as an ordinary press.
                        return false;
                    }
                });
            }
        }
        catch (JSONException e)
        {
            // A missing or mistyped key stops binding partway, leaving the rest of the row from
            // its previous use.
            e.printStackTrace();
        }
        return viewItem;
    }

    // 카테고리 이미지 셋팅
    private void setTypeIcon(int type, ImageView imgview)
    {
        // Values 1 to 10 map directly to drawables type_1 to type_10; any other value leaves the
        // current image unchanged.
        if (type == 1)
        {
            imgview.setImageResource(R.drawable.type_1);
        }
        else if (type == 2)
        {
            imgview.setImageResource(R.drawable.type_2);
        }
        else if (type == 3)
        {
            imgview.setImageResource(R.drawable.type_3);
        }
        else if (type == 4)
        {
            imgview.setImageResource(R.drawable.type_4);
        }
        else if (type == 5)
        {
            imgview.setImageResource(R.drawable.type_5);
        }
        else if (type == 6)
        {
            imgview.setImageResource(R.drawable.type_6);
        }
        else if (type == 7)
        {
            imgview.setImageResource(R.drawable.type_7);
        }
        else if (type == 8)
        {
            imgview.setImageResource(R.drawable.type_8);
        }
        else if (type == 9)
        {
            imgview.setImageResource(R.drawable.type_9);
        }
        else if (type == 10)
        {
            imgview.setImageResource(R.drawable.type_10);
        }
    }

    // 카테고리 별 색상 셋팅
    private void setTypeColor(int type, TextView txtview)
    {
        // Types 3 and 7 share one colour, as do types 5 and 8; values outside 1 to 10 keep the
        // current text colour.
        if (type == 1)
        {
            txtview.setTextColor(Color.rgb(151, 192, 229));
        }
        else if (type == 2)
        {
            txtview.setTextColor(Color.rgb(222,143,0));
        }
        else if (type == 3)
        {
            txtview.setTextColor(Color.rgb(204,199,0));
        }
        else if (type == 4)
        {
            txtview.setTextColor(Color.rgb(0,218,99));
        }
        else if (type == 5)
        {
            txtview.setTextColor(Color.rgb(255,133,133));
        }
        else if (type == 6)
        {
            txtview.setTextColor(Color.rgb(186,139,221));
        }
        else if (type == 7)
        {
            txtview.setTextColor(Color.rgb(204,199,0));
        }
        else if (type == 8)
        {
            txtview.setTextColor(Color.rgb(255,133,133));
        }
        else if (type == 9)
        {
            txtview.setTextColor(Color.rgb(255,153,255));
        }
        else if (type == 10)
        {
            txtview.setTextColor(Color.rgb(5,190,255));
        }
    }
}
