/*
 * Shows a meeting's ledger for one round of one year and records fee payments, unpaid marks,
 * exemptions, partial payments and deletions through REST requests. It switches between a fee
 * panel and an expense panel. Every server reply lands in one Handler keyed by request code, and
 * chained requests there drive the loading order. Code 0 fixes the current round, then summary 1
 * leads to fee list 2, special fees 3 and setFeeList, while expense list 7 leads to
 * setExpenseList; both end with summary refresh 10. The year and round in mnNowYear and mnNowCnt
 * go into every URL and body, and mbClick blocks a second write until a reloaded list clears it.
 */
package pkg.zerahan.meet_zrh.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.Act_Regis_Expense;
import pkg.zerahan.meet_zrh.Act_Regis_Special_Fee;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_Expense;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_Fee;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.gcm.SendMessage;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.RestUrlData;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewLedger implements ViewBaseInterface
{
	Context context;
	LinearLayout mlayoutFee, mlayoutExpense, mLayout;
	TextView mtxtMonthFee, mtxtMonthExpense, mtxtMeetDate, mtxtBalanceTotal, mtxtCount, mtxtType;
	Button mbtnRegis, mbtnChange, mbtnFeeAllChk, mbtnSpecialFee;
	ImageButton mbtnPrev, mbtnNext;
	LayoutInflater inflater;
	JSONArray arData;
	PullToRefreshListView mlistFee, mlistExpense;
	ListView actualListViewExpense, actualListViewFee;
	ListAdapter_Fee madapterFee;
	ListAdapter_Expense madapterExpense;
	WebBaseDaoImpl restDao;
	int nPage = 1;
	int nIdx = 0;	
	String strUrl = "";
	/**
	 * Fee amount for one member per round, read from the meeting's meetFee; payment, unpaid and
	 * partial amounts are all derived from it.
	 */
	int mnFee = 0;	
	/**
	 * Current round, rounds per year (from meetYearCnt), and current year; the previous and next
	 * buttons move through them as one sequence.
	 */
	int mnNowCnt = 1, mnMaxCnt = 0, mnNowYear = 0;	
	/**
	 * Summary row for the selected round, or null when the server returns an empty ledger array.
	 */
	JSONObject mobjNowLedger = null;
	JSONArray marrFeeSpecial = null;
	JSONArray marrFee = null;
	JSONArray marrExpense = null;
	/**
	 * mbViewFlag is true while the expense panel is showing and decides what the register button
	 * does; mbFeeAllCheck tracks the select-all toggle.
	 */
	boolean mbViewFlag = false, mbFeeAllCheck = false;
	/**
	 * Busy flag for write actions: set before a payment, fee or expense request is sent, and
	 * cleared only when setFeeList or setExpenseList rebuilds a list after a reload.
	 */
	boolean mbClick = false;
	/**
	 * Holds the most recently constructed ViewLedger.
	 */
	public static ViewLedger instance = null;
	/**
	 * handle() must run before SetDtData, because SetDtData sends the first request with handlers
	 * as its reply target.
	 */
	public ViewLedger(Context c)
	{
		context = c;
		handle();
		instance = this;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		SetDtData();		
	}
	public Handler handlers;
	/**
	 * Builds the Handler that receives every reply; because it uses the no-argument constructor,
	 * it runs on the looper of the thread that constructs this view.
	 */
	public void handle()
	{
		// msg.what is the request code given to RequestWebDao
		handlers = new Handler()
		{
			// Each reply's msg.obj is parsed as JSON text; a parse failure leaves the matching
			// field at its previous value rather than clearing it.
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case 0: // round count of the current year
						JSONObject jObj_cnt = null;
						try {
							jObj_cnt = new JSONObject(msg.obj.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						if(jObj_cnt != null)
						{
							try {
								JSONArray arr = jObj_cnt.getJSONArray("count");
								// Only the first element of the count array is used; if the reply
								// can't be read, mnNowCnt keeps its earlier value, which starts at
								// 1.
								mnNowCnt = arr.getJSONObject(0).getInt("count");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch(NullPointerException e){}
						}
						
						// Once the round is known, the summary and the expense list are fetched in
						// parallel; the fee lists follow from the summary reply.
						restDao = new RequestWebDao(handlers, 1,  "ledger" + "/" + Act_Main.getInstance().getMeetIdx() + "/" + mnNowYear + "/" + mnNowCnt);
						restDao.select();
						
						restDao = new RequestWebDao(handlers, 7,  "ledger/expense" + "/" + Act_Main.getInstance().getMeetIdx() +  "/" + mnNowYear + "/" + mnNowCnt);
						restDao.select();
						
					break;	
					case 1: // ledger summary
						JSONObject jObj_request = null;
						try {
							jObj_request = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jObj_request != null)
						{
							try {
								JSONArray arr = jObj_request.getJSONArray("ledger");							
								// An empty ledger array means no record exists for this round, so
								// setLedgerInfo falls back to zero amounts.
								if(arr.length() == 0)
									mobjNowLedger = null;							
								else
									mobjNowLedger = arr.getJSONObject(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch(NullPointerException e){}
						}
						// Runs even when parsing failed, so the header always shows the current
						// year and round.
						setLedgerInfo();
						
						// The fee list is requested only after the summary arrives, which keeps
						// the 1 → 2 → 3 order.
						restDao = new RequestWebDao(handlers, 2, "ledger/fee" +  "/" + Act_Main.getInstance().getMeetIdx() + "/" +  mnNowYear + "/" + mnNowCnt);
						restDao.select();
											
					break;
					
					case 2: // fee list
						JSONObject jObj_fee = null;
						try {
							jObj_fee = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jObj_fee != null)
						{
							try {
								marrFee = jObj_fee.getJSONArray("fee");
								
								// Each fee row gets a check flag of false, which the adapter and
								// insertPayment read; a reload therefore clears all selections.
								for(int i = 0; i < marrFee.length(); i++)
									marrFee.getJSONObject(i).put("check", false);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch(NullPointerException e){}
						}
						
						// Special fees are fetched after the regular fees so that setFeeList
						// receives both arrays together.
						restDao = new RequestWebDao(handlers, 3, "ledger/fee/special" +  "/" + Act_Main.getInstance().getMeetIdx() + "/" +  mnNowYear + "/" + mnNowCnt);
						restDao.select();
					break;
					
					case 3: // special fee list
						JSONObject jObj_fee_special = null;
						try {
							jObj_fee_special = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jObj_fee_special != null)
						{
							try {
								marrFeeSpecial = jObj_fee_special.getJSONArray("special_fee");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch(NullPointerException e){}
						}					
						
						// Called even if the special fee read failed; marrFeeSpecial then keeps
						// its last value.
						setFeeList();
					break;	
					
					case 4: // payment registered
						JSONObject jObj_result = null;
						try {
							jObj_result = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							if(jObj_result != null)
							{
								// A result below 1 means the insert failed. Success shows nothing,
								// and the reload comes from the delayed message 5 posted by
								// insertPayment.
								if(jObj_result.getInt("result") < 1)
									Act_Main.getInstance().showMsg(R.string.fee_regis_fail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						catch(NullPointerException e){}	
						
					break;
					
					// Re-enters the chain at code 2, so fees, special fees, setFeeList and the
					// summary refresh all run again, and mbClick is cleared.
					case 5: // reload fee list
						restDao = new RequestWebDao(handlers, 2, "ledger/fee" +  "/" + Act_Main.getInstance().getMeetIdx() + "/" +  mnNowYear + "/" + mnNowCnt);
						restDao.select();						
					break;
					
					case 6: // single fee change done
						JSONObject jObj_change = null;
						try {
							jObj_change = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jObj_change != null)
						{
							try {
								if(jObj_change.getInt("result") < 1)
									Act_Main.getInstance().showMsg(R.string.fee_regis_fail);
								
								// The reload is sent whether or not the change succeeded, so the
								// list always returns to the server's state and mbClick is
								// released.
								handlers.sendEmptyMessage(5);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch(NullPointerException e){}
						}					
						
						
					break;
					
					case 7: // expense list
						JSONObject jObj_expense = null;
						try {
							jObj_expense = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jObj_expense != null)
						{
							try {
								marrExpense = jObj_expense.getJSONArray("expense");
								setExpenseList();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch(NullPointerException e){}
						}					
											
					break;
					
					case 8: // expense deleted
						JSONObject jObj_delete = null;
						try {
							jObj_delete = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							if(jObj_delete != null)
							{
								if(jObj_delete.getInt("result") < 1)
									Act_Main.getInstance().showMsg(R.string.fee_regis_fail);
								
								// Code 9 reloads the expense list, and setExpenseList then clears
								// mbClick.
								handlers.sendEmptyMessage(9);
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
						catch(NullPointerException e){}	
					break;	
					
					case 9: // reload expense list
						restDao = new RequestWebDao(handlers, 7,  "ledger/expense" + "/" + Act_Main.getInstance().getMeetIdx() +  "/" + mnNowYear + "/" + mnNowCnt);
						restDao.select();
					break;	
					
					// Same parsing as code 1, but it starts no further requests, so it can follow
					// a list reload without looping.
					case 10: // ledger summary refresh
						JSONObject jObj_refresh = null;
						try {
							jObj_refresh = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jObj_refresh != null)
						{
							try {
								JSONArray arr = jObj_refresh.getJSONArray("ledger");							
								if(arr.length() == 0)
									mobjNowLedger = null;							
								else
									mobjNowLedger = arr.getJSONObject(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch(NullPointerException e){}
						}
						setLedgerInfo();
					break;
				}
			}
		};
	}
	/**
	 * Inflates the layout, reads the meeting's fee and rounds per year, wires every control, and
	 * sends request 0 that starts the loading chain.
	 */
	public void SetDtData()
	{
		mLayout = (LinearLayout)inflater.inflate(R.layout.view_ledger, null);
		
		int width = Act_Main.getInstance().getContentWidth();		

		mLayout.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		
		try 
		{
			// If either read fails, the field stays 0, so mnFee and mnMaxCnt default to zero.
			mnFee = Act_Main.getInstance().mJobjSelectMeetDetail.getInt("meetFee"); //회비
			mnMaxCnt = Act_Main.getInstance().mJobjSelectMeetDetail.getInt("meetYearCnt");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		// The year starts at the current year; the round is taken from the server's count reply.
		mnNowYear = Integer.parseInt(Common.getNowYear());
		
		mlayoutFee = (LinearLayout)mLayout.findViewById(R.id.ledger_layout_fee);
		mlayoutExpense = (LinearLayout)mLayout.findViewById(R.id.ledger_layout_expense);
		// The fee panel is shown first, matching mbViewFlag's initial false.
		mlayoutExpense.setVisibility(View.GONE);
		
		mtxtMonthFee = (TextView)mLayout.findViewById(R.id.ledger_txt_month_fee);
		mtxtMonthExpense = (TextView)mLayout.findViewById(R.id.ledger_txt_month_expense);
		mtxtMeetDate = (TextView)mLayout.findViewById(R.id.ledger_txt_meet_day);
		mtxtBalanceTotal = (TextView)mLayout.findViewById(R.id.ledger_txt_balance_total);		
		mtxtCount = (TextView)mLayout.findViewById(R.id.ledger_txt_count);	
		// Shows only the year until setLedgerInfo replaces it with year and round.
		mtxtCount.setText(String.valueOf(mnNowYear));
		mtxtType = (TextView)mLayout.findViewById(R.id.ledger_txt_type);	
		mtxtType.setText(R.string.fee);
		
		mbtnPrev = (ImageButton)mLayout.findViewById(R.id.ledger_btn_prev);
		mbtnPrev.setOnClickListener(mClick);
		mbtnNext = (ImageButton)mLayout.findViewById(R.id.ledger_btn_next);
		mbtnNext.setOnClickListener(mClick);
		
		mbtnRegis = (Button)mLayout.findViewById(R.id.ledger_btn_regis);
		mbtnRegis.setOnClickListener(mClick);
		mbtnChange = (Button)mLayout.findViewById(R.id.ledger_btn_change);
		mbtnChange.setOnClickListener(mClick);		
		
		mlistFee = (PullToRefreshListView)mLayout.findViewById(R.id.ledger_list_fee);
		mlistFee.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
    	{
 						
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// Stamps the pull header with the current date and time before reloading.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Do work to refresh the list here.
				new GetDataTaskFee().execute();		
			}
		});
		// The inner ListView is registered with the main activity for long-press context menus on
		// fee rows.
		actualListViewFee = mlistFee.getRefreshableView();
		Act_Main.getInstance().registerForContextMenu_(actualListViewFee);
		
		mbtnFeeAllChk = (Button)mLayout.findViewById(R.id.ledger_btn_sel_all);
		mbtnFeeAllChk.setOnClickListener(mClickFee);
		mbtnSpecialFee = (Button)mLayout.findViewById(R.id.ledger_btn_special_fee);
		mbtnSpecialFee.setOnClickListener(mClickFee);
		
		// This URL puts the year before the meeting index, while every other ledger URL puts the
		// meeting index first.
		restDao = new RequestWebDao(handlers, 0,  "ledger/count" + "/" + Common.getNowYear() + "/" + Act_Main.getInstance().getMeetIdx());
		restDao.select();
		
		mlistExpense = (PullToRefreshListView)mLayout.findViewById(R.id.ledger_list_expense);
		mlistExpense.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
    	{
 						
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Do work to refresh the list here.
				new GetDataTaskExpense().execute();		
			}
		});
		actualListViewExpense = mlistExpense.getRefreshableView();
		Act_Main.getInstance().registerForContextMenu_(actualListViewExpense);
		
		// Members who are not managers lose the fee action bar and the register button, so they
		// can only browse.
		if(!Act_Main.getInstance().getManagerChk())
		{
			LinearLayout layout = (LinearLayout)mLayout.findViewById(R.id.ledger_layout_fee_btn);
			layout.setVisibility(View.GONE);
			mbtnRegis.setVisibility(View.GONE);
		}
		
		mlistExpense.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});
		
		mlistFee.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});
	}
	/**
	 * Handles round navigation, panel switching and registration; navigation requests codes 1 and
	 * 7, whose replies chain to the fee lists and the summary refresh.
	 */
	View.OnClickListener mClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.ledger_btn_prev:
					// Stepping back from round 1 wraps to the last round of the previous year;
					// with mnMaxCnt 12, year 2020 round 1 becomes 2019 round 12.
					if(mnNowCnt > 1)
						mnNowCnt--;
					else
					{
						mnNowCnt = mnMaxCnt;
						mnNowYear--;
					}	
					
					restDao = new RequestWebDao(handlers, 1,  "ledger" + "/" + Act_Main.getInstance().getMeetIdx() + "/" + mnNowYear + "/" + mnNowCnt);
					restDao.select();
					
					restDao = new RequestWebDao(handlers, 7,  "ledger/expense" + "/" + Act_Main.getInstance().getMeetIdx() +  "/" + mnNowYear + "/" + mnNowCnt);
					restDao.select();
				break;
				
				case R.id.ledger_btn_next:
					// Stepping forward from the last round wraps to round 1 of the next year; with
					// mnMaxCnt 12, 2020 round 12 becomes 2021 round 1.
					if(mnNowCnt < mnMaxCnt)
						mnNowCnt++;
					else
					{
						mnNowCnt = 1;
						mnNowYear++;
					}
						
					
					restDao = new RequestWebDao(handlers, 1,  "ledger" + "/" + Act_Main.getInstance().getMeetIdx() + "/" + mnNowYear + "/" + mnNowCnt);
					restDao.select();
					
					restDao = new RequestWebDao(handlers, 7,  "ledger/expense" + "/" + Act_Main.getInstance().getMeetIdx() +  "/" + mnNowYear + "/" + mnNowCnt);
					restDao.select();
				break;
				
				case R.id.ledger_btn_change:
					// Toggles between the two panels and relabels the register button and type
					// text to match.
					if(mlayoutExpense.getVisibility() == View.GONE)
					{
						mlayoutExpense.setVisibility(View.VISIBLE);
						mlayoutFee.setVisibility(View.GONE);
						mbtnRegis.setText(R.string.regis_expense);
						mtxtType.setText(R.string.expense);
						mbViewFlag = true;
					}
					else
					{
						mlayoutExpense.setVisibility(View.GONE);
						mlayoutFee.setVisibility(View.VISIBLE);
						mbtnRegis.setText(R.string.regis_fee);
						mtxtType.setText(R.string.fee);
						mbViewFlag = false;
					}
				break;
				
				case R.id.ledger_btn_regis:
					// In expense mode the expense form opens with the current year and round; in
					// fee mode the checked members are paid at once.
					if(mbViewFlag)
					{
						Intent intent = new Intent(context, Act_Regis_Expense.class);
						intent.putExtra("year", mnNowYear);
						intent.putExtra("count", mnNowCnt);
						Act_Main.getInstance().startActivity(intent);
					}
					else
					{
						insertPayment();
					}	
					
				break;
			}
		}
	};
	
	/**
	 * Handles the fee panel's select-all toggle and opens the special fee form for the current
	 * year and round.
	 */
	View.OnClickListener mClickFee = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.ledger_btn_sel_all:					
					// Flips the flag and sets the button text to the action the next press will
					// take.
					if(mbFeeAllCheck)
					{
						mbFeeAllCheck = false;
						mbtnFeeAllChk.setText(R.string.sel_all);
					}
					else
					{
						mbFeeAllCheck = true;
						mbtnFeeAllChk.setText(R.string.sel_cancel);
					}					
					setFeeAllCheck();
				break;
				case R.id.ledger_btn_special_fee:
					Intent intent = new Intent(context, Act_Regis_Special_Fee.class);
					intent.putExtra("year", mnNowYear);
					intent.putExtra("count", mnNowCnt);
					Act_Main.getInstance().startActivity(intent);
				break;
			}
		}
	};
	/**
	 * Fills the header, income, expense, meeting date and balance texts from mobjNowLedger.
	 */
	private void setLedgerInfo()
	{
		mtxtCount.setText(mnNowYear + "년 " + mnNowCnt + "차");
		if(mobjNowLedger != null)
		{
			try 
			{
				mtxtMonthFee.setText(mnNowCnt + "회차 수입 : " + Common.setComma(mobjNowLedger.getInt("monthFee")) + "원");
				mtxtMonthExpense.setText(mnNowCnt + "회차 지출 : " + Common.setComma(mobjNowLedger.getInt("monthExpense")) + "원");				
				// When hiDate is not empty, only its first ten characters are shown.
				if(mobjNowLedger.getString("hiDate").length() > 0)
					mtxtMeetDate.setText("모임일 " + mobjNowLedger.getString("hiDate").substring(0, 10));
				else
					mtxtMeetDate.setText("");
				mtxtBalanceTotal.setText("잔액 : " + Common.setComma(mobjNowLedger.getInt("balanceTotal")) + "원");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// With no ledger row, the date is cleared and both amounts read zero; the balance text
			// is left as it was.
			mtxtMeetDate.setText("");
			mtxtMonthFee.setText(mnNowCnt + "회차 수입 : 0" + "원");
			mtxtMonthExpense.setText(mnNowCnt + "회차 지출 : 0" + "원");
		}
	}
	/**
	 * Rebuilds the fee adapter from the latest fee and special fee arrays, ends the
	 * pull-to-refresh spinner, then reloads the summary so the totals match the list.
	 */
	private void setFeeList()
	{
		// Clearing the busy flag here is what re-enables fee actions after any write and reload.
		mbClick = false;
		madapterFee = new ListAdapter_Fee(context, marrFee, marrFeeSpecial, mnFee);
		mlistFee.setAdapter(madapterFee);
		
		mlistFee.onRefreshComplete();
		requestLedgerRefresh();
	}
	
	/**
	 * Sends one payment insert of the full mnFee for each checked row whose feeType is -1 or 3;
	 * other types are skipped.
	 */
	private void insertPayment()
	{
		if(!mbClick)
		{
			mbClick = true;
			// Reads the adapter's array because the rows' check flags are changed there.
			marrFee = madapterFee.arFee;	
			String strFirstMemName = "";
			int nMemCnt = 0;
			if(marrFee != null)
			{
				for(int i = 0; i < marrFee.length(); i++)
				{					
					try 
					{
						JSONObject obj = marrFee.getJSONObject(i);				
						if(obj.getInt("feeType") == -1 || obj.getInt("feeType") == 3)
						{
							if(obj.getBoolean("check"))
							{
								if(nMemCnt == 0)
									strFirstMemName = obj.getString("feeName");
								nMemCnt++;
								
								// Each paid member gets its own insert with result code 4; code 4
								// only reports failures, and the delayed message 5 does the
								// reload.
								restDao = new RequestWebDao(handlers, 4, "ledger/fee/payment/");		
								Bundle bundle = new Bundle();
								bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx() );
								bundle.putString("memIdx", obj.getString("memIdx") );
								bundle.putString("hiYear", String.valueOf(mnNowYear) );
								bundle.putString("hiCount", String.valueOf(mnNowCnt) );
								bundle.putString("feeFailAmount", "0");
								bundle.putString("feeType", "0");
								bundle.putString("feeDesc", "");
								bundle.putString("feeAmount", String.valueOf(mnFee));
								bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
								restDao.insert(bundle);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					
					// One reload once the last row is sent, which also clears mbClick.
					if(i == marrFee.length() - 1)
						handlers.sendEmptyMessageDelayed(5, 200);
				}	
				
				// The notice names the first paid member plus a count of the others. For example,
				// 3 checked members give "<first>님 외2명". With nothing paid none is sent.
				SendMessage send = new SendMessage();
				if(nMemCnt > 1)					
					send.sendGCM_MemberList(Define.TYPE_LEDGER_FEE, 
											"회비납부 완료",
											strFirstMemName + "님" + " 외" + (nMemCnt - 1) + "명");			
				else if(nMemCnt == 1)
					send.sendGCM_MemberList(Define.TYPE_LEDGER_FEE, 
											"회비납부 완료",
											strFirstMemName + "님");				
			}		
		}		
	}
	/**
	 * Records the member as unpaid: feeType 3 with the whole fee outstanding, so with mnFee 10000
	 * it sends amount 0 and unpaid 10000. The code 6 reply triggers a reload.
	 */
	public void insertUnpaid(JSONObject obj)
	{
		if(!mbClick)
		{
			mbClick = true;
			try 
			{
				restDao = new RequestWebDao(handlers, 6, "ledger/fee/payment/");		
				Bundle bundle = new Bundle();
				bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx() );
				bundle.putString("memIdx", obj.getString("memIdx") );
				bundle.putString("hiYear", String.valueOf(mnNowYear) );
				bundle.putString("hiCount", String.valueOf(mnNowCnt) );
				bundle.putString("feeFailAmount", String.valueOf(mnFee));
				bundle.putString("feeType", "3");
				bundle.putString("feeDesc", "");
				bundle.putString("feeAmount", "0");
				bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
				restDao.insert(bundle);
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Exempts a member from this round's fee with all amounts at zero.
	 */
	public void insertExemption(JSONObject obj)
	{
		if(!mbClick)
		{
			mbClick = true;
			try 
			{
				// A row already of type 3 has a stored fee record, so it is updated in place; any
				// other row gets a new type 2 record.
				if(obj.getInt("feeType") == 3)
				{
					updateExemption(obj);
				}
				else	
				{
					restDao = new RequestWebDao(handlers, 6, "ledger/fee/payment/");		
					Bundle bundle = new Bundle();
					bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx() );
					bundle.putString("memIdx", obj.getString("memIdx") );
					bundle.putString("hiYear", String.valueOf(mnNowYear) );
					bundle.putString("hiCount", String.valueOf(mnNowCnt) );
					bundle.putString("feeFailAmount", "0");
					bundle.putString("feeType", "2");
					bundle.putString("feeDesc", "");
					bundle.putString("feeAmount", "0");
					bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
					restDao.insert(bundle);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Changes an existing record, found by feeIdx, to type 2 with zero amounts. It sets no busy
	 * flag of its own, but its code 6 reply still reloads the list and clears mbClick.
	 */
	public void updateExemption(JSONObject obj)
	{
		try 
		{
			restDao = new RequestWebDao(handlers, 6, "ledger/fee/");		
			Bundle bundle = new Bundle();
			bundle.putString("feeIdx", obj.getString("feeIdx") );
			bundle.putString("feeType", "2" );
			bundle.putString("feeFailAmount", "0");
			bundle.putString("feeAmount", "0");
			restDao.update(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts a first partial payment; with mnFee 10000 and nPay 3000 it sends amount 3000 and
	 * unpaid 7000. An nPay above mnFee gives a negative unpaid amount, which is sent as is.
	 */
	public void insertPartialPayment(JSONObject obj, int nPay)
	{
		if(!mbClick)
		{
			mbClick = true;
			try 
			{
				restDao = new RequestWebDao(handlers, 6, "ledger/fee/payment/");		
				Bundle bundle = new Bundle();
				bundle.putString("meetIdx", Act_Main.getInstance().getMeetIdx() );
				bundle.putString("memIdx", obj.getString("memIdx") );
				bundle.putString("hiYear", String.valueOf(mnNowYear) );
				bundle.putString("hiCount", String.valueOf(mnNowCnt) );
				bundle.putString("feeType", "0");
				bundle.putString("feeDesc", "");
				bundle.putString("feeFailAmount", String.valueOf(mnFee - nPay)); //미납금
				bundle.putString("feeAmount", String.valueOf(nPay));
				bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
				restDao.insert(bundle);			 
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Adds nPay to an existing record; with feeAmount 3000, nPay 4000 and mnFee 10000, the amount
	 * becomes 7000 and unpaid 3000.
	 */
	public void updatePartialPayment(JSONObject obj, int nPay)
	{
		if(!mbClick)
		{
			mbClick = true;
			try 
			{
				int nAmount = obj.getInt("feeAmount") + nPay; //납부금
				int nFailAmount = mnFee - nAmount; //미납금
				restDao = new RequestWebDao(handlers, 6, "ledger/fee/");		
				Bundle bundle = new Bundle();
				bundle.putString("feeIdx", obj.getString("feeIdx") );
				bundle.putString("feeType", "0" );
				bundle.putString("feeFailAmount", String.valueOf(nFailAmount)); //미납금
				bundle.putString("feeAmount", String.valueOf(nAmount));
				restDao.update(bundle);			 
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Deletes one fee record by feeIdx appended to the path; the code 6 reply reloads the fee
	 * list.
	 */
	public void deleteFee(JSONObject obj)
	{
		if(!mbClick)
		{
			mbClick = true;
			try 
			{
				restDao = new RequestWebDao(handlers, 6, "ledger/fee/");		
				RestUrlData url = new RestUrlData();
				url.add(obj.getString("feeIdx"));
						
				restDao.delete(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Sets every row's check flag to mbFeeAllCheck, then redraws the list. madapterFee must
	 * already exist, which means setFeeList has run at least once.
	 */
	private void setFeeAllCheck()
	{
		// Uses the adapter's own array so that the rows changed are the ones it renders.
		marrFee = madapterFee.arFee;
		for(int i = 0; i < marrFee.length(); i++)
		{
			try 
			{
				if(mbFeeAllCheck)
				{
					marrFee.getJSONObject(i).put("check", true);
				}
				else
				{
					marrFee.getJSONObject(i).put("check", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		refreshFeeList();
	}
	
	/**
	 * Redraws the rows from their existing JSON objects without refetching anything.
	 */
	private void refreshFeeList()
	{
		madapterFee.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the expense adapter, ends the pull spinner, clears the busy flag and reloads the
	 * summary, mirroring setFeeList.
	 */
	private void setExpenseList()
	{
		mbClick = false;
		madapterExpense = new ListAdapter_Expense(context, marrExpense);
		mlistExpense.setAdapter(madapterExpense);
		
		mlistExpense.onRefreshComplete();
		requestLedgerRefresh();
	}

	/**
	 * Deletes an expense by expIdx. Its reply travels 8 → 9 → 7 to reload the expenses, and clears
	 * mbClick.
	 */
	public void deleteExpense(JSONObject obj)
	{
		if(!mbClick)
		{
			mbClick = true;
			try 
			{
				restDao = new RequestWebDao(handlers, 8, "ledger/expense/");		
				RestUrlData url = new RestUrlData();
				url.add(obj.getString("expIdx"));
						
				restDao.delete(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Also reloads the fee list 200 ms later, so the fee chain and the summary run again.
			handlers.sendEmptyMessageDelayed(5, 200);	
		}		
	}
	
	/**
	 * Requests code 10, which updates only the summary texts and, unlike code 1, starts no fee
	 * list reload.
	 */
	private void requestLedgerRefresh()
	{
		restDao = new RequestWebDao(handlers, 10,  "ledger" + "/" + Act_Main.getInstance().getMeetIdx() + "/" + mnNowYear + "/" + mnNowCnt);
		restDao.select();
	}
	
	/**
	 * Pull-to-refresh task for the fee list; it only sends request 2, and the reply chain 2 → 3 →
	 * setFeeList ends the spinner.
	 */
	private class GetDataTaskFee extends AsyncTask<Void, Void, String[]> 
	{	
		@Override
		protected String[] doInBackground(Void... params) 
		{			
			restDao = new RequestWebDao(handlers, 2, "ledger/fee" +  "/" + Act_Main.getInstance().getMeetIdx() + "/" +  mnNowYear + "/" + mnNowCnt);
			restDao.select();
			return null;
		}
	
		/**
		 * Does nothing beyond the base call, because the list updates when the Handler receives
		 * the reply.
		 */
		@Override
		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);			
			
		}
	}
	
	/**
	 * Pull-to-refresh task for the expense list; request 7's reply reaches setExpenseList, which
	 * ends the spinner.
	 */
	private class GetDataTaskExpense extends AsyncTask<Void, Void, String[]> 
	{	
		@Override
		protected String[] doInBackground(Void... params) 
		{			
			restDao = new RequestWebDao(handlers, 7,  "ledger/expense" + "/" + Act_Main.getInstance().getMeetIdx() +  "/" + mnNowYear + "/" + mnNowCnt);
			restDao.select();
			return null;
		}
	
		@Override
		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);			
			
		}
	}	

	/**
	 * Returns the root layout built in SetDtData, so this instance must have finished construction
	 * before it is shown.
	 */
	@Override
	public View getView()
	{
		return mLayout;
	}
	@Override
	public void onBackPressed() {}
	/**
	 * Returns false so the key event is left for others to handle.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
}
