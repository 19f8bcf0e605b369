/*
 * Feeds a list view of fee rows from two JSON arrays. Special fees are drawn first and regular
 * fees after them, so row position p reads arSpecialFee[p] below the special count and arFee[p
 * minus that count] from there on. getView fills each row from the fee's fields. Only when
 * Act_Main reports manager mode does it wire buttons that pass the row's fee object to Act_Main's
 * ledger view for deletion, exemption, unpaid and partial-payment records. Check toggles write a
 * "check" flag straight into the arFee objects, so that state lives in the array handed to the
 * constructor. A Handler built at construction reloads the member view when message 0 carries a
 * JSON result of 1.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class ListAdapter_Fee extends BaseAdapter{
	/**
	 * Regular fees. Its items are read by index when a button is clicked, and the check button
	 * changes their "check" flags in place.
	 */
	public JSONArray arFee=new JSONArray();
	/**
	 * Special fees, which take the first rows of the list. A regular fee's index is the row
	 * position minus this array's length.
	 */
	JSONArray arSpecialFee=new JSONArray();
	Handler handlers;
	WebBaseDaoImpl restDao;
	
	Context context;
	LayoutInflater Inflater;
	/**
	 * Replaced by the shared LRUCache_Handler instance in the constructor.
	 */
	LRUCache_Handler imageDown=new LRUCache_Handler();
	int selectPosition;
	View selectView;
	LinearLayout mlayoutBack,mlayoutAttend;
	/**
	 * Upper limit for an amount typed into the partial-payment field. It is checked before the
	 * fee's own unpaid remainder.
	 */
	int mFee;
	
	/**
	 * Keeps references to the passed arrays rather than copies, so changes the caller makes to
	 * them show on the next redraw. It then builds the message handler.
	 */
	public ListAdapter_Fee(Context c,JSONArray arData,JSONArray arSpecial,int Fee){
        context=c;
        Inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDown=LRUCache_Handler.getInstance();
        arFee=arData;
        arSpecialFee=arSpecial;
        mFee=Fee;
        handle();
	}
	
	public void handle() {
		
		// Only message 0 is handled: its obj is turned into text and parsed as JSON, and a result
		// of 1 reloads the member view. A parse failure leaves jObj1 null, which skips the reload,
		// and a NullPointerException thrown during the reload is caught and ignored.
		handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				
					case 0:
						JSONObject jObj1=null;
						try {
							jObj1= new JSONObject(msg.obj.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							
							if(jObj1!=null &&jObj1.getInt("result")==1){
								Act_Main.getInstance().mviewMember.setData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch(NullPointerException e){
							
						}
						break;
						
				}
			}
		};
	}
	
	
    /**
     * A null array counts as zero rows, so with 2 special fees and a null regular array the count
     * is 2.
     */
    public int getCount() {
    	int cnt_fee=0,cnt_sf=0;
    	if(arFee!=null)cnt_fee=arFee.length();
    	if(arSpecialFee!=null)cnt_sf=arSpecialFee.length();
        return cnt_fee+cnt_sf;
    }
    public Object getItem(int position) {
    	Object o=null;
		try {
			o = arFee.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return o;
    }
    public long getItemId(int position) {
        return position;
    }
    
	/**
	 * Each call hides the partial-payment input area and all five action buttons before choosing
	 * what to show. This is needed because convertView may be a recycled row that still shows
	 * another fee's buttons.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View row = convertView;
		final int pos=position;
		if(row==null)row = Inflater.inflate(R.layout.list_fee, parent, false);
		final LinearLayout layoutContent=(LinearLayout)row.findViewById(R.id.list_fee_layout);
		
		final LinearLayout layoutUnpaid=(LinearLayout)row.findViewById(R.id.list_fee_layout_unpaid);
		final LinearLayout layoutBottom=(LinearLayout)row.findViewById(R.id.list_fee_layout_bottom);
		final EditText etPayment=(EditText)row.findViewById(R.id.list_fee_et_payment);
		Button btnRegisPartial=(Button)row.findViewById(R.id.list_fee_btn_regis_partial);
		layoutBottom.setVisibility(View.GONE);
		
		TextView txtName=(TextView)row.findViewById(R.id.list_fee_txt_name);
		TextView txtPayment=(TextView)row.findViewById(R.id.list_fee_txt_pay);
		TextView txtUnpaid=(TextView)row.findViewById(R.id.list_fee_txt_unpaid);
		
		TextView txtType=(TextView)row.findViewById(R.id.list_fee_txt_type);
		
		final Button btnChk=(Button)row.findViewById(R.id.list_fee_btn_chk);
		Button btnExemption=(Button)row.findViewById(R.id.list_fee_btn_exemption);
		Button btnExemptionCancel=(Button)row.findViewById(R.id.list_fee_btn_exemption_cancel);
		Button btnPayment=(Button)row.findViewById(R.id.list_fee_btn_payment);
		Button btnPatialPayment=(Button)row.findViewById(R.id.list_fee_btn_partial_payment);
		Button btnUnpaid=(Button)row.findViewById(R.id.list_fee_btn_unpaid);
		
		btnExemption.setVisibility(View.GONE);
		btnPatialPayment.setVisibility(View.GONE);
		btnPayment.setVisibility(View.GONE);
		btnExemptionCancel.setVisibility(View.GONE);
		btnUnpaid.setVisibility(View.GONE);
		
		try {
			// Example: with 2 special fees, positions 0 and 1 read arSpecialFee, and position 5
			// goes to the else branch and reads arFee index 3.
			if(position<arSpecialFee.length()){
				final JSONObject obj=arSpecialFee.getJSONObject(position);
				
				btnChk.setBackgroundResource(R.drawable.btn_star);
				// A recycled row keeps no check listener of a regular fee.
				btnChk.setOnClickListener(null);
				
				txtType.setTextColor(Color.rgb(124, 104, 238));
				txtType.setText(R.string.special_fee);
				
				txtName.setText(obj.getString("feeName"));
				txtPayment.setText(Common.setComma(obj.getInt("feeAmount")));
				layoutUnpaid.setVisibility(View.GONE);
				// In manager mode, a long press asks for confirmation and then hands the special
				// fee at this position to the ledger view for deletion. The fee is fetched again
				// when Yes is pressed, so it is whatever sits at that index at that moment.
				if(Act_Main.getInstance().getManagerChk()){
					layoutContent.setOnLongClickListener( new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							TextView txtName=(TextView)v.findViewById(R.id.list_fee_txt_name);
							AlertDialog.Builder alert = new AlertDialog.Builder(context);
							alert.setTitle(txtName.getText().toString());
							alert.setMessage(R.string.mem_del_chk);
							alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										final JSONObject obj=arSpecialFee.getJSONObject(pos);
										Act_Main.getInstance().mviewLedger.deleteFee(obj);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							});
							
							alert.show();
							return false;
						}
					});
				}
			}
			else{
				// Regular fees show the unpaid remainder, which the special-fee branch hides. It
				// must be made visible again here for recycled rows.
				layoutUnpaid.setVisibility(View.VISIBLE);
				final JSONObject obj=arFee.getJSONObject(position-arSpecialFee.length());
				txtName.setText(obj.getString("feeName"));
				txtPayment.setText(Common.setComma(obj.getInt("feeAmount")));
				txtUnpaid.setText(Common.setComma(obj.getInt("feeFailAmount")));
				// feeType 0 with an unpaid remainder is checked before plain feeType 0, so it
				// shows as a partial payment rather than as paid. Other feeType values leave the
				// label as it was.
				if(obj.getInt("feeType")==2){
					txtType.setTextColor(Color.rgb(255, 140, 0));
					txtType.setText(R.string.exemption);	
					
					btnChk.setBackgroundResource(R.drawable.btn_x_white);
				}
				else if(obj.getInt("feeType")==0&&obj.getInt("feeFailAmount")>0){
					txtType.setTextColor(Color.rgb(144, 238, 144));
					txtType.setText(R.string.partial_payment);

					btnChk.setBackgroundResource(R.drawable.btn_x_white);
				}
				else if(obj.getInt("feeType")==3){
					txtType.setTextColor(Color.rgb(255, 69, 0));
					txtType.setText(R.string.unpaid);
					btnChk.setBackgroundResource(R.drawable.chk_empty);
				}
				else if(obj.getInt("feeType")==-1){
					txtType.setText("");
					btnChk.setBackgroundResource(R.drawable.chk_empty);
				}
				else if(obj.getInt("feeType")==0){
					txtType.setTextColor(Color.rgb(70, 130, 180));
					txtType.setText(R.string.payment);	
					btnChk.setBackgroundResource(R.drawable.chk_chk);
				}
				// In manager mode the check icon follows the fee's "check" flag instead of the
				// type icon chosen above. Each type gets its own buttons: exemption gets cancel, a
				// partly paid fee gets partial payment, type 3 gets partial payment and exemption,
				// type -1 additionally gets unpaid, and a fully paid fee gets none.
				if(Act_Main.getInstance().getManagerChk()){
					if(!obj.getBoolean("check"))btnChk.setBackgroundResource(R.drawable.chk_empty);
					else btnChk.setBackgroundResource(R.drawable.chk_chk);
					
					if(obj.getInt("feeType")==2){
						btnExemptionCancel.setVisibility(View.VISIBLE);
					}
					else if(obj.getInt("feeType")==0&&obj.getInt("feeFailAmount")>0){
						btnPatialPayment.setVisibility(View.VISIBLE);
					}
					else if(obj.getInt("feeType")==3){
						btnPatialPayment.setVisibility(View.VISIBLE);
						btnExemption.setVisibility(View.VISIBLE);
					}
					else if(obj.getInt("feeType")==-1){
						btnUnpaid.setVisibility(View.VISIBLE);
						btnPatialPayment.setVisibility(View.VISIBLE);
						btnExemption.setVisibility(View.VISIBLE);
					}
					else if(obj.getInt("feeType")==0){
					}
					
					// Only types 3 and -1 can be toggled. The flag flips in the arFee object and
					// the icon changes at once, without a redraw.
					btnChk.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								final JSONObject obj=arFee.getJSONObject(pos-arSpecialFee.length());
								if(obj.getInt("feeType")==3||obj.getInt("feeType")==-1){
									if(!obj.getBoolean("check")){
										btnChk.setBackgroundResource(R.drawable.chk_chk);
										arFee.getJSONObject(pos-arSpecialFee.length()).put("check", true);
									}
									else{
										btnChk.setBackgroundResource(R.drawable.chk_empty);
										arFee.getJSONObject(pos-arSpecialFee.length()).put("check", false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					// The unpaid, exemption and exemption-cancel buttons each read the fee from
					// arFee by position when clicked and pass that object to the matching ledger
					// method.
					btnUnpaid.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								final JSONObject obj=arFee.getJSONObject(pos-arSpecialFee.length());
								Act_Main.getInstance().mviewLedger.insertUnpaid(obj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					btnExemption.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								final JSONObject obj=arFee.getJSONObject(pos-arSpecialFee.length());
								Act_Main.getInstance().mviewLedger.insertExemption(obj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					
					btnExemptionCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								final JSONObject obj=arFee.getJSONObject(pos-arSpecialFee.length());
								Act_Main.getInstance().mviewLedger.deleteFee(obj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					// Only opens the amount input area; the amount is registered by the button
					// below.
					btnPatialPayment.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							layoutBottom.setVisibility(View.VISIBLE);
						}
					});
					
					// Checks run in this order: empty text, then more than mFee, then more than
					// the fee's remainder. Example: with mFee 30000 and feeFailAmount 10000,
					// entering 15000 passes the first limit but is refused by the second. A fee
					// that already has a remainder is updated, and one with a remainder of zero
					// gets a new partial-payment record.
					btnRegisPartial.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(etPayment.getText().toString().equals(""))Act_Main.getInstance().showMsg(R.string.input_partial_payment);
							else if(Integer.parseInt(etPayment.getText().toString())>mFee){
								Act_Main.getInstance().showMsg(R.string.input_pay_to_fee_max);
							}
							else{
								// The keyboard is hidden once the amount passes the empty and mFee
								// checks, before the remainder check runs.
								InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
								manager.hideSoftInputFromWindow(etPayment.getWindowToken(),0);
								try {
									final JSONObject obj=arFee.getJSONObject(pos-arSpecialFee.length());
									if(obj.getInt("feeFailAmount")>0){
										if(Integer.parseInt(etPayment.getText().toString())>obj.getInt("feeFailAmount")){
											Act_Main.getInstance().showMsg(R.string.input_pay_to_partial_max);
										}
										else Act_Main.getInstance().mviewLedger.updatePartialPayment(obj,Integer.parseInt(etPayment.getText().toString()));
									}
									else{
										Act_Main.getInstance().mviewLedger.insertPartialPayment(obj,Integer.parseInt(etPayment.getText().toString()));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}		
							}
						}
					});
					
					if(Act_Main.getInstance().getManagerChk()){
						// Same confirm-then-delete long press as for special fees, but the fee is
						// looked up in arFee with the special count subtracted from the position.
						layoutContent.setOnLongClickListener( new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								TextView txtName=(TextView)v.findViewById(R.id.list_fee_txt_name);
								AlertDialog.Builder alert = new AlertDialog.Builder(context);
								alert.setTitle(txtName.getText().toString());
								alert.setMessage(R.string.mem_del_chk);
								alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											final JSONObject obj=arFee.getJSONObject(pos-arSpecialFee.length());
											Act_Main.getInstance().mviewLedger.deleteFee(obj);
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

								alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {}
								});
								
								alert.show();
								return false;
							}
						});
					}
				}
			}
		} catch (JSONException e) {
			// A missing field or a bad index ends the filling early. The row is still returned,
			// showing whatever was set before the failure.
			e.printStackTrace();
		}
		
        return row;
	}
	
}
