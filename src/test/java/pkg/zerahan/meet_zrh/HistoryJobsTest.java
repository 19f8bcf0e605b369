/*
 * Exercises the history screens through Act_Main: the list, event registration and editing,
 * attendance, the detail page with paging, and posting entries and comments. Data is seeded by
 * posting straight to the backend with host.send and is then made visible with setData and
 * settle(). Rows are read by laying out the list's children, and paging is driven by calling the
 * list's own scroll listener. host and main come from MeetTestBase.
 */
package pkg.zerahan.meet_zrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** History jobs through Act_Main and the backend stand-in: list, events, attendance, entries, comments. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest extends MeetTestBase {



	private void seedHistory(String title) throws Exception {
		// Posts one event with no photo (hiImg=0); the body goes out raw, so its spaces and Korean
		// text are not URL-encoded.
		host.send("POST", "his/", "hiTitle=" + title + "&hiContent=정기 모임&hiDate=2015-03-07 19:30&hiPlace=강남역&hiImg=0"
				+ "&hiYear=2015&userIdx=1&meetIdx=1&hiCount=1");
	}

	private ListView historyList() {
		// The pull-to-refresh wrapper holds the real ListView, and rows and adapters are read from
		// that.
		return ((PullToRefreshListView) main.mviewHistory.getView().findViewById(R.id.view_his_list)).getRefreshableView();
	}

	/** The list's rows as laid out on screen. */
	static View row(ListView list, int position) {
		// Lays the list out so its children exist; getChildAt counts visible children, so a
		// position equals the adapter position only while the list is scrolled to the top.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Binds a row into a view whose image showed a photo, as a recycled row; the resource the image then shows. */
	static int imageOfRecycledRow(ListView list, int position, int image) {
		// The first binding creates the row, and a 4 x 4 bitmap then plays a photo left over from
		// an earlier use. Binding again into that view must replace it, and the resource id of the
		// drawable that results is returned.
		View reused = list.getAdapter().getView(position, null, list);
		((ImageView) reused.findViewById(image)).setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		list.getAdapter().getView(position, reused, list);
		return shadowOf(((ImageView) reused.findViewById(image)).getDrawable()).getCreatedFromResId();
	}

	private static void pull(View view) {
		// A drag from y 10 to y 400 over 100 ms, with one shared down time, is what makes the list
		// refresh.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private Act_Regis_His openRegisterForm() throws InterruptedException {
		main.mviewHistory.getView().findViewById(R.id.his_btn_regis).performClick();
		return host.follow(main, Act_Regis_His.class);
	}

	private void openDetailOfFirstRow() throws InterruptedException {
		// The detail page loads through requests, so the test settles before reading it.
		row(historyList(), 0).findViewById(R.id.list_his_layout).performClick();
		host.settle();
	}

	@Test
	public void theHistoryListShowsEventsAndPullToRefreshShowsNewOnes() throws Exception {
		seedHistory("봄 산행");
		// setData reloads the list, and the seeded row shows no image because its hiImg is 0.
		main.mviewHistory.setData();
		host.settle();
		View first = row(historyList(), 0);
		assertEquals("봄 산행", text(first, R.id.list_his_txt_title));
		assertEquals("장소 : 강남역", text(first, R.id.list_his_txt_place));
		assertEquals("일시 : 2015-03-07 19:30", text(first, R.id.list_his_txt_date));
		assertEquals(View.GONE, first.findViewById(R.id.list_his_img).getVisibility());

		seedHistory("여름 산행");
		pull(main.mviewHistory.getView().findViewById(R.id.view_his_list));
		// After the pull the newer event comes first, so the list is ordered newest first.
		host.settle();
		assertEquals(2, historyList().getAdapter().getCount());
		assertEquals("여름 산행", text(row(historyList(), 0), R.id.list_his_txt_title));
	}

	@Test
	public void anEventIsRegisteredAfterItsChecksWithAPhotoAndAPushToTheMembers() throws Exception {
		Act_Regis_His form = openRegisterForm();
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// For the first event, the count label shows the current year and the count 1; it is read
		// through the decor view.
		assertEquals("[" + year + "년 1차]", text(form.getWindow().getDecorView(), R.id.his_regis_txt_cnt));
		form.findViewById(R.id.his_regis_btn_regis).performClick();
		// Checks run in the order title, place length, date, time, and each tap here fails on the
		// first one not met.
		assertEquals("제목을 입력하세요.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.his_regis_ed_title)).setText("정기모임");
		((EditText) form.findViewById(R.id.his_regis_ed_place)).setText(new String(new char[90]).replace("\0", "가"));
		form.findViewById(R.id.his_regis_btn_regis).performClick();
		assertEquals("장소가 너무 깁니다.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.his_regis_ed_place)).setText("강남역");
		form.findViewById(R.id.his_regis_btn_regis).performClick();
		assertEquals("모임 날짜를 선택하세요.", AppHost.lastToast());

		// Month 2 is March, so the stored date reads 2015-03-07.
		AppHost.pickDate(form, R.id.his_regis_btn_dp, 2015, 2, 7);
		form.findViewById(R.id.his_regis_btn_regis).performClick();
		assertEquals("모임 시간을 선택하세요.", AppHost.lastToast());
		AppHost.pickTime(form, R.id.his_regis_btn_tp, 19, 5);

		AppHost.pickPicture(form, R.id.his_regis_btn_img, TestImages.png(6, 4));
		form.findViewById(R.id.his_regis_btn_regis).performClick();
		host.settle();

		assertEquals("등록되었습니다.", AppHost.lastToast());
		assertTrue(form.isFinishing());
		JSONObject his = host.backend.rows("his").get(0);
		// The count label is put in front of the stored title.
		assertEquals("[" + year + "년 1차]정기모임", his.getString("hiTitle"));
		assertEquals("2015-03-07 19:05", his.getString("hiDate"));
		assertEquals(1, his.getInt("hiImg"));
		// hiImg 1 makes the list row show its image.
		assertEquals(View.VISIBLE, row(historyList(), 0).findViewById(R.id.list_his_img).getVisibility());
		// The push to members starts with HI| and puts a bracketed prefix before the title instead
		// of the count label.
		assertEquals("HI|[산악회]정기모임", host.lastPush().getStringExtra("title"));
	}

	@Test
	public void aLongPressOnARowEditsTheEventWithoutOpeningItsDetail() throws Exception {
		seedHistory("봄 산행");
		main.mviewHistory.setData();
		host.settle();
		// performLongClick returns true when the press was consumed; mbHistoryDtSelect stays
		// false, so the detail page did not open.
		assertTrue(row(historyList(), 0).findViewById(R.id.list_his_layout).performLongClick());
		assertFalse(main.mbHistoryDtSelect);
		Act_Regis_His form = host.follow(main, Act_Regis_His.class);
		assertEquals("봄 산행", ((EditText) form.findViewById(R.id.his_regis_ed_title)).getText().toString());
		// Editing hides the count label, and saving keeps the seeded date.
		assertEquals(View.GONE, form.findViewById(R.id.his_regis_txt_cnt).getVisibility());

		((EditText) form.findViewById(R.id.his_regis_ed_title)).setText("가을 산행");
		form.findViewById(R.id.his_regis_btn_regis).performClick();
		host.settle();
		assertEquals("저장되었습니다.", AppHost.lastToast());
		assertEquals("가을 산행", host.backend.rows("his").get(0).getString("hiTitle"));
		assertEquals("2015-03-07 19:30", host.backend.rows("his").get(0).getString("hiDate"));
	}

	@Test
	public void attendanceIsAnsweredChangedAndListed() throws Exception {
		seedHistory("봄 산행");
		main.mviewHistory.setData();
		host.settle();
		View first = row(historyList(), 0);
		// Attendance updates the row in place, and one yes out of one answer shows 100%.
		first.findViewById(R.id.list_his_btn_attend).performClick();
		host.settle();
		assertEquals("참석 1명", text(first, R.id.list_his_txt_attend_cnt));
		assertEquals("100%", text(first, R.id.list_his_txt_attend));
		assertEquals(1, host.backend.rows("attend").get(0).getInt("attend"));

		first.findViewById(R.id.list_his_btn_not_attend).performClick();
		host.settle();
		assertEquals("불참 1명", text(first, R.id.list_his_txt_notattend_cnt));
		// Changing the answer updates the single attend row instead of adding another one.
		assertEquals(1, host.backend.rows("attend").size());
		assertEquals(0, host.backend.rows("attend").get(0).getInt("attend"));

		main.mviewHistory.setData();
		host.settle();
		row(historyList(), 0).findViewById(R.id.list_his_btn_chk_attend).performClick();
		Act_ChkAttend check = host.follow(main, Act_ChkAttend.class);
		assertEquals("불참 [1명]", ((TextView) check.findViewById(R.id.attend_btn_not_attend)).getText().toString());
		check.findViewById(R.id.attend_btn_not_attend).performClick();
		host.settle();
		ListView attendees = (ListView) check.findViewById(R.id.attend_list);
		assertEquals("홍길동", text(row(attendees, 0), R.id.list_attend_txt_user));
		assertEquals("참석 : 0회 / 불참 : 1회", text(row(attendees, 0), R.id.list_attend_txt_attend));
		// The recycled row of a member without a photo falls back to no_profile instead of keeping
		// the leftover bitmap.
		assertEquals(R.drawable.no_profile, imageOfRecycledRow(attendees, 0, R.id.list_attend_img_user));
	}

	@Test
	public void theDetailPageListsEntriesPageByPageAndItsHeaderEditsTheEvent() throws Exception {
		seedHistory("봄 산행");
		for (int i = 1; i <= 12; i++)
			host.send("POST", "his/detail/", "userIdx=1&hiIdx=1&hidtContent=후기 " + i + "&hidtImg=0");
		main.mviewHistory.setData();
		host.settle();
		openDetailOfFirstRow();
		assertTrue(main.mbHistoryDtSelect);
		ListView entries = ((PullToRefreshListView) main.mviewHistoryDetail.getView().findViewById(R.id.view_his_dt_list)).getRefreshableView();
		// Row 0 is the event header, and a long press on it opens the event form below; so 11 is
		// the header plus the first 10 entries, newest first.
		assertEquals(11, entries.getAdapter().getCount());
		assertEquals("후기 12", text(entries.getAdapter().getView(1, null, entries), R.id.list_his_dt_txt_content));

		// The listener sits in a private field of AbsListView; calling it with first 5, visible 6
		// and total 11 reaches the end, since 5 + 6 = 11, and loads the next page, which gives 13:
		// the header plus all 12 entries.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(entries, "mOnScrollListener");
		scroll.onScroll(entries, 5, 6, 11);
		host.settle();
		assertEquals(13, entries.getAdapter().getCount());

		row(entries, 0).findViewById(R.id.list_his_layout).performLongClick();
		Act_Regis_His form = host.follow(main, Act_Regis_His.class);
		assertEquals("봄 산행", ((EditText) form.findViewById(R.id.his_regis_ed_title)).getText().toString());

		// At the end again with all 12 entries loaded, so the request finds nothing more.
		scroll.onScroll(entries, 7, 6, 13);
		host.settle();
		for (int i = 13; i <= 22; i++)
			host.send("POST", "his/detail/", "userIdx=1&hiIdx=1&hidtContent=후기 " + i + "&hidtImg=0");
		// Ten more entries make 22 in all, and setData reloads from the first page.
		main.mviewHistoryDetail.setData();
		host.settle();
		// Reaching the end of the reloaded first page fetches a second page, which gives the
		// header plus 20 entries.
		scroll.onScroll(entries, 5, 6, 11);
		host.settle();
		assertEquals("a reload after the last page pages on", 21, entries.getAdapter().getCount());
	}

	@Test
	public void anEntryIsPostedWithAPhotoEditedByItsAuthorAndShownInFull() throws Exception {
		seedHistory("봄 산행");
		main.mviewHistory.setData();
		host.settle();
		openDetailOfFirstRow();
		main.mviewHistoryDetail.getView().findViewById(R.id.his_dt_btn_regis).performClick();
		Act_Regis_His_Detail post = host.follow(main, Act_Regis_His_Detail.class);
		post.findViewById(R.id.his_dt_regis_btn_regis).performClick();
		assertEquals("내용을 입력하세요.", AppHost.lastToast());
		((EditText) post.findViewById(R.id.his_dt_regis_ed_content)).setText("즐거웠어요");
		AppHost.pickPicture(post, R.id.his_dt_regis_btn_img, TestImages.png(9, 3));
		post.findViewById(R.id.his_dt_regis_btn_regis).performClick();
		host.settle();
		assertEquals("등록되었습니다.", AppHost.lastToast());
		assertTrue(post.isFinishing());

		ListView entries = ((PullToRefreshListView) main.mviewHistoryDetail.getView().findViewById(R.id.view_his_dt_list)).getRefreshableView();
		// Row 1 is the newest entry, under the header, and a long press by its author opens the
		// edit form.
		row(entries, 1).findViewById(R.id.list_his_dt_layout).performLongClick();
		Act_Regis_His_Detail edit = host.follow(main, Act_Regis_His_Detail.class);
		((EditText) edit.findViewById(R.id.his_dt_regis_ed_content)).setText("정말 즐거웠어요");
		edit.findViewById(R.id.his_dt_regis_btn_img).performClick();
		// A cancelled re-pick keeps the earlier photo, so the saved entry still has hidtImg 1.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		edit.findViewById(R.id.his_dt_regis_btn_regis).performClick();
		host.settle();
		assertEquals("저장되었습니다.", AppHost.lastToast());
		JSONObject entry = host.backend.rows("detail").get(0);
		assertEquals("정말 즐거웠어요", entry.getString("hidtContent"));
		assertEquals("the photo stays", 1, entry.getInt("hidtImg"));

		row(entries, 1).findViewById(R.id.list_his_dt_layout).performClick();
		Act_HistoryContent content = host.follow(main, Act_HistoryContent.class);
		assertEquals("정말 즐거웠어요", ((TextView) content.findViewById(R.id.his_con_txt_content)).getText().toString());
		ImageView picture = (ImageView) content.findViewById(R.id.his_con_img_content);
		// The picture arrives after the text, so the check waits for a BitmapDrawable; a width of
		// 9 shows that the 9 x 3 upload came back at full size.
		TestImages.await(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(9, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void anEntryIsCommentedAfterTheEmptyTextCheck() throws Exception {
		seedHistory("봄 산행");
		host.send("POST", "his/detail/", "userIdx=1&hiIdx=1&hidtContent=후기&hidtImg=0");
		main.mviewHistory.setData();
		host.settle();
		openDetailOfFirstRow();
		ListView entries = ((PullToRefreshListView) main.mviewHistoryDetail.getView().findViewById(R.id.view_his_dt_list)).getRefreshableView();
		row(entries, 1).findViewById(R.id.list_his_dt_layout).performClick();
		Act_HistoryContent content = host.follow(main, Act_HistoryContent.class);

		// An empty comment is refused before anything is sent.
		content.findViewById(R.id.view_cmt_btn_regis).performClick();
		assertEquals("내용을 입력하세요.", AppHost.lastToast());
		((EditText) content.findViewById(R.id.view_cmt_ed)).setText("저도요!");
		content.findViewById(R.id.view_cmt_btn_regis).performClick();
		host.settle();
		assertEquals("등록되었습니다.", AppHost.lastToast());
		// A posted comment clears the input and appears as the first row of the comment list, with
		// the author's name.
		assertEquals("", ((EditText) content.findViewById(R.id.view_cmt_ed)).getText().toString());
		ListView comments = (ListView) content.findViewById(R.id.view_cmt_list);
		assertEquals("저도요!", text(row(comments, 0), R.id.list_cmt_txt_content));
		assertEquals("홍길동", text(row(comments, 0), R.id.list_cmt_txt_user));
	}
}
