/*
 * Drives the ledger tab of the inherited main activity end to end and checks both the widgets and
 * the rows kept in host.backend. The @Before step opens the ledger and keeps its root view. The
 * row helpers rebuild list rows through HistoryJobsTest.row from the inner list of each
 * PullToRefreshListView. Clicks that reach the backend go through tap, which settles the host so
 * replies land before any assertion. Clicks that fail validation are plain performClick calls
 * followed by a check of the last toast. Tests cover round browsing, fee states, partial payment,
 * special fees, expenses with receipts, and expense types.
 */
package pkg.zerahan.meet_zrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pkg.zerahan.meet_zrh.HistoryJobsTest.row;
import static pkg.zerahan.meet_zrh.HistoryJobsTest.text;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ledger jobs through Act_Main and the backend stand-in: rounds, fees, special fees, expenses, types. */
@RunWith(RobolectricTestRunner.class)
public class LedgerJobsTest extends MeetTestBase {
	/**
	 * Read from the current clock, so the expected round labels follow the year the tests run in,
	 * and the round before round 1 is expected as round 12 of YEAR - 1.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private View ledger;

	/**
	 * Settling after the click lets the ledger load before mviewLedger.getView() is taken, so
	 * every test starts on round 1 of the fee page with its lists filled.
	 */
	@Before
	public void start() throws Exception {
		main.findViewById(R.id.main_btn_ledger).performClick();
		host.settle();
		ledger = main.mviewLedger.getView();
	}


	/**
	 * Builds the row from the adapter each time rather than caching it, so a row read after a
	 * reload shows the current data; callers holding an older row must fetch it again.
	 */
	private View feeRow(int position) {
		return row(((PullToRefreshListView) ledger.findViewById(R.id.ledger_list_fee)).getRefreshableView(), position);
	}

	private View expenseRow(int position) {
		return row(((PullToRefreshListView) ledger.findViewById(R.id.ledger_list_expense)).getRefreshableView(), position);
	}

	/**
	 * Click plus settle, for actions whose result depends on a backend reply; both steps must run
	 * in this order or assertions read the screen before the reply.
	 */
	private void tap(View view, int id) throws InterruptedException {
		view.findViewById(id).performClick();
		host.settle();
	}


	/**
	 * The first stored fee record; the tests that use it have a single member, so index 0 is that
	 * member's record.
	 */
	private JSONObject fee() {
		return host.backend.rows("fee").get(0);
	}

	@Test
	public void theLedgerIsBrowsedByRoundAndYearOnItsFeeAndExpensePages() throws Exception {
		// A fresh meet starts on round 1 with no income and a blank fee type for its only member.
		assertEquals(YEAR + "년 1차", text(ledger, R.id.ledger_txt_count));
		assertEquals("1회차 수입 : 0원", text(ledger, R.id.ledger_txt_month_fee));
		assertEquals("잔액 : 0원", text(ledger, R.id.ledger_txt_balance_total));
		assertEquals("홍길동", text(feeRow(0), R.id.list_fee_txt_name));
		assertEquals("", text(feeRow(0), R.id.list_fee_txt_type));

		// Next goes to round 2, and two prev steps go 2 → 1 → round 12 of the previous year,
		// showing the wrap at the year edge.
		tap(ledger, R.id.ledger_btn_next);
		assertEquals(YEAR + "년 2차", text(ledger, R.id.ledger_txt_count));
		tap(ledger, R.id.ledger_btn_prev);
		tap(ledger, R.id.ledger_btn_prev);
		assertEquals((YEAR - 1) + "년 12차", text(ledger, R.id.ledger_txt_count));

		// The change button flips to the expense page, whose register button and type label switch
		// to expense wording.
		tap(ledger, R.id.ledger_btn_change);
		assertEquals(View.VISIBLE, ledger.findViewById(R.id.ledger_layout_expense).getVisibility());
		assertEquals("지출 등록", text(ledger, R.id.ledger_btn_regis));
		assertEquals("지출", text(ledger, R.id.ledger_txt_type));
	}

	@Test
	public void checkedMembersFeesAreRegisteredPushedAndSummed() throws Exception {
		// Checking the box stores nothing by itself; the register button records the full 20000
		// fee with feeType 0 for the checked row. Income and balance then show it with thousands
		// separators.
		feeRow(0).findViewById(R.id.list_fee_btn_chk).performClick();
		tap(ledger, R.id.ledger_btn_regis);
		assertEquals(0, fee().getInt("feeType"));
		assertEquals(20000, fee().getInt("feeAmount"));
		assertEquals("납부", text(feeRow(0), R.id.list_fee_txt_type));
		assertEquals("1회차 수입 : 20,000원", text(ledger, R.id.ledger_txt_month_fee));
		assertEquals("잔액 : 20,000원", text(ledger, R.id.ledger_txt_balance_total));
		// The register step also sends a push whose title starts with "LF|" and whose message
		// names the member.
		Intent push = host.lastPush();
		assertEquals("LF|[산악회]회비납부 완료", push.getStringExtra("title"));
		assertEquals("홍길동님", push.getStringExtra("msg"));
	}

	@Test
	public void aMemberIsMarkedUnpaidThenExemptedAndTheExemptionCancelled() throws Exception {
		// Marking unpaid stores feeType 3 and shows the whole 20,000 as the unpaid amount.
		tap(feeRow(0), R.id.list_fee_btn_unpaid);
		assertEquals(3, fee().getInt("feeType"));
		assertEquals("미납", text(feeRow(0), R.id.list_fee_txt_type));
		assertEquals("20,000", text(feeRow(0), R.id.list_fee_txt_unpaid));

		// Exemption rewrites the same record to feeType 2 rather than adding one, which the size
		// check of 1 proves.
		tap(feeRow(0), R.id.list_fee_btn_exemption);
		assertEquals(2, fee().getInt("feeType"));
		assertEquals(1, host.backend.rows("fee").size());
		assertEquals("면제", text(feeRow(0), R.id.list_fee_txt_type));

		// Cancelling the exemption deletes the record outright, so the row falls back to the blank
		// type it had before any fee.
		tap(feeRow(0), R.id.list_fee_btn_exemption_cancel);
		assertTrue(host.backend.rows("fee").isEmpty());
		assertEquals("", text(feeRow(0), R.id.list_fee_txt_type));
	}

	@Test
	public void aPartialPaymentPassesItsThreeAmountChecks() throws Exception {
		// Three checks run in order before any request: an empty amount, 25000 above the 20000
		// fee, and later 16000 above the 15000 still unpaid. Paying 5000 leaves feeFailAmount
		// 15000 (20000 - 5000). Paying the remaining 15000 brings feeAmount to 20000 and
		// feeFailAmount to 0, so the row turns to paid.
		View row = feeRow(0);
		row.findViewById(R.id.list_fee_btn_partial_payment).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_fee_layout_bottom).getVisibility());
		row.findViewById(R.id.list_fee_btn_regis_partial).performClick();
		assertEquals("금액을 입력하세요.", AppHost.lastToast());
		((EditText) row.findViewById(R.id.list_fee_et_payment)).setText("25000");
		row.findViewById(R.id.list_fee_btn_regis_partial).performClick();
		assertEquals("회비보다 많이 입력할 수 없습니다.", AppHost.lastToast());
		((EditText) row.findViewById(R.id.list_fee_et_payment)).setText("5000");
		tap(row, R.id.list_fee_btn_regis_partial);
		assertEquals(15000, fee().getInt("feeFailAmount"));
		assertEquals("부분납부", text(feeRow(0), R.id.list_fee_txt_type));

		// The list reloaded after the first payment, so the row is fetched again before the second
		// round of input.
		row = feeRow(0);
		row.findViewById(R.id.list_fee_btn_partial_payment).performClick();
		((EditText) row.findViewById(R.id.list_fee_et_payment)).setText("16000");
		row.findViewById(R.id.list_fee_btn_regis_partial).performClick();
		assertEquals("미납액보다 많이 입력할 수 없습니다.", AppHost.lastToast());
		((EditText) row.findViewById(R.id.list_fee_et_payment)).setText("15000");
		tap(row, R.id.list_fee_btn_regis_partial);
		assertEquals(20000, fee().getInt("feeAmount"));
		assertEquals(0, fee().getInt("feeFailAmount"));
		assertEquals("납부", text(feeRow(0), R.id.list_fee_txt_type));
	}

	@Test
	public void aSpecialFeeIsRegisteredAfterItsChecksAndDeletedByALongPress() throws Exception {
		// The form checks the amount first and the description second, and 3000000000 exceeds
		// Integer.MAX_VALUE (2147483647) yet passes.
		ledger.findViewById(R.id.ledger_btn_special_fee).performClick();
		Act_Regis_Special_Fee form = host.follow(main, Act_Regis_Special_Fee.class);
		form.findViewById(R.id.sf_regis_btn_regis).performClick();
		assertEquals("금액을 입력하세요.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.sf_regis_ed_payment)).setText("3000000000");
		form.findViewById(R.id.sf_regis_btn_regis).performClick();
		assertEquals("내역을 입력하세요.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.sf_regis_ed_desc)).setText("송년회");
		// The month argument is zero-based, so 11 is shown as December in the row label
		// "[2015-12-24]".
		AppHost.pickDate(form, R.id.sf_regis_btn_dp, 2015, 11, 24);
		form.findViewById(R.id.sf_regis_btn_regis).performClick();
		host.settle();

		assertTrue(form.isFinishing());
		assertEquals("an amount above the int range is pushed whole", "송년회, 3,000,000,000원", host.lastPush().getStringExtra("msg"));
		// The special fee is listed above the members, which pushes the member row to position 1.
		assertEquals("송년회 [2015-12-24]", text(feeRow(0), R.id.list_fee_txt_name));
		assertEquals("특별회비", text(feeRow(0), R.id.list_fee_txt_type));
		assertEquals("홍길동", text(feeRow(1), R.id.list_fee_txt_name));
		ListView fees = ((PullToRefreshListView) ledger.findViewById(R.id.ledger_list_fee)).getRefreshableView();
		// Row 0 is rebuilt on top of the view of row 1, as a recycling list would do, and its
		// check button is clicked. A fresh row 1 must still show chk_empty, so the click on the
		// recycled view does not mark the member.
		fees.getAdapter().getView(0, fees.getAdapter().getView(1, null, fees), fees).findViewById(R.id.list_fee_btn_chk).performClick();
		assertEquals("the star checks no member's fee", R.drawable.chk_empty,
				shadowOf(fees.getAdapter().getView(1, null, fees).findViewById(R.id.list_fee_btn_chk).getBackground()).getCreatedFromResId());

		// A long press opens a confirm dialog, and host.confirm accepts it. Removing the only
		// stored record moves the member back to position 0.
		feeRow(0).findViewById(R.id.list_fee_layout).performLongClick();
		host.confirm();
		assertTrue(host.backend.rows("fee").isEmpty());
		assertEquals("홍길동", text(feeRow(0), R.id.list_fee_txt_name));
	}

	@Test
	public void aPaidFeeRecordIsDeletedByALongPress() throws Exception {
		// The paid record from the register step is removed by the same long press and confirm
		// path as a special fee.
		feeRow(0).findViewById(R.id.list_fee_btn_chk).performClick();
		tap(ledger, R.id.ledger_btn_regis);
		feeRow(0).findViewById(R.id.list_fee_layout).performLongClick();
		host.confirm();
		assertTrue(host.backend.rows("fee").isEmpty());
	}

	@Test
	public void anExpenseIsRegisteredWithItsReceiptShownFullAndDeleted() throws Exception {
		// The page must be switched first, because on the fee page the same button registers fees
		// instead of opening the expense form.
		tap(ledger, R.id.ledger_btn_change);
		ledger.findViewById(R.id.ledger_btn_regis).performClick();
		Act_Regis_Expense form = host.follow(main, Act_Regis_Expense.class);
		// The type spinner offers four entries, the same four types that the GET at the end of the
		// type test returns.
		assertEquals(4, ((Spinner) form.findViewById(R.id.expense_regis_spiner_type)).getAdapter().getCount());
		form.findViewById(R.id.expense_regis_btn_regis).performClick();
		assertEquals("금액을 입력하세요.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.expense_regis_ed_payment)).setText("30000");
		form.findViewById(R.id.expense_regis_btn_regis).performClick();
		assertEquals("내역을 입력하세요.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.expense_regis_ed_desc)).setText("김밥");
		((Spinner) form.findViewById(R.id.expense_regis_spiner_type)).setSelection(1);
		AppHost.pickPicture(form, R.id.expense_regis_btn_img, TestImages.png(5, 7));
		form.findViewById(R.id.expense_regis_btn_regis).performClick();
		host.settle();

		assertTrue(form.isFinishing());
		View expense = expenseRow(0);
		assertEquals("김밥", text(expense, R.id.list_expense_txt_desc));
		assertEquals("교통비", text(expense, R.id.list_expense_txt_type));
		assertEquals(R.drawable.type_2, shadowOf(((ImageView) expense.findViewById(R.id.list_expense_img_type)).getDrawable()).getCreatedFromResId());
		assertEquals("잔액 : -30,000원", text(ledger, R.id.ledger_txt_balance_total));

		// The receipt opens in Act_ImageView, which sets its bitmap asynchronously, so
		// TestImages.await polls for it. A height of 7 matches the 5x7 picture that was picked.
		expense.findViewById(R.id.list_expense_btn_receipt).performClick();
		Act_ImageView receipt = host.follow(main, Act_ImageView.class);
		ImageView picture = (ImageView) receipt.findViewById(R.id.act_img);
		TestImages.await(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(7, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());

		expenseRow(0).findViewById(R.id.list_expense_layout).performLongClick();
		host.confirm();
		assertTrue(host.backend.rows("expense").isEmpty());
	}

	@Test
	public void expenseTypesAreAddedAndDeleted() throws Exception {
		tap(ledger, R.id.ledger_btn_change);
		ledger.findViewById(R.id.ledger_btn_regis).performClick();
		Act_Regis_Expense form = host.follow(main, Act_Regis_Expense.class);
		// The type button opens Act_Mng_Expense_Type from the expense form. An empty name is
		// refused, and type_btn_4 sets the stored icon to 4.
		form.findViewById(R.id.expense_regis_btn_type).performClick();
		Act_Mng_Expense_Type types = host.follow(form, Act_Mng_Expense_Type.class);
		types.findViewById(R.id.type_btn_regis).performClick();
		assertEquals("내용을 입력하세요.", AppHost.lastToast());
		types.findViewById(R.id.type_btn_4).performClick();
		((EditText) types.findViewById(R.id.type_ed_name)).setText("장비");
		tap(types.getWindow().getDecorView(), R.id.type_btn_regis);
		// The new type is stored at index 4, after the four existing ones, yet it is the first row
		// of type_list.
		JSONObject added = host.backend.rows("type").get(4);
		assertEquals("장비", added.getString("ledgerText"));
		assertEquals(4, added.getInt("icon"));
		ListView list = (ListView) types.findViewById(R.id.type_list);
		assertEquals("장비", text(row(list, 0), R.id.list_type_txt_name));

		// Selecting the row and deleting it leaves row 0 without a name, while the GET still
		// returns four types, so only the added type was removed.
		row(list, 0).findViewById(R.id.list_type_layout_content).performClick();
		tap(types.getWindow().getDecorView(), R.id.type_btn_del);
		assertEquals("", text(row((ListView) types.findViewById(R.id.type_list), 0), R.id.list_type_txt_name));
		assertEquals(4, host.send("GET", "ledger/expense/type/1", null).getJSONArray("type").length());
	}
}
