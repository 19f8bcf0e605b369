/*
 * These tests cover the notice and vote tabs: listing, opening a detail, registering through forms
 * with their input checks, deleting by long press, commenting with paging, and drawing, casting on
 * and deleting votes. Data is seeded on host.backend with host.send, then read back from rows of
 * the tab lists. openTab clicks a tab and returns the list inside its pull-to-refresh view. listOf
 * returns that list without clicking, for use after a form closes. seedVote creates a vote and its
 * candidates in one step.
 */
package pkg.zerahan.meet_zrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pkg.zerahan.meet_zrh.HistoryJobsTest.row;
import static pkg.zerahan.meet_zrh.HistoryJobsTest.text;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Notice and vote jobs through Act_Main and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticeVoteJobsTest extends MeetTestBase {



	/**
	 * Any button other than the notice button is treated as the vote button, so only these two
	 * buttons give the right view.
	 */
	private ListView openTab(int button, int list) throws InterruptedException {
		main.findViewById(button).performClick();
		host.settle();
		return listOf(button == R.id.main_btn_noti ? main.mviewNoti.getView() : main.mviewVote.getView(), list);
	}

	/**
	 * Reads the tab's current list without reloading it, so it shows whatever the last refresh
	 * left.
	 */
	private static ListView listOf(View tab, int list) {
		return ((PullToRefreshListView) tab.findViewById(list)).getRefreshableView();
	}



	@Test
	public void noticesAreListedAndOpenWithTheirDetail() throws Exception {
		// Seeds one notice for meet 1 by user 1 with no image. Later comments use contentIdx=1,
		// which is this notice.
		host.send("POST", "noti", "meetIdx=1&userIdx=1&notiTitle=회비 안내&notiContent=이번 달 회비는 2만원&notiImg=0");
		ListView list = openTab(R.id.main_btn_noti, R.id.view_noti_list);
		View first = row(list, 0);
		assertEquals("회비 안내", text(first, R.id.list_noti_txt_title));
		// Clicking the row layout opens the detail: mbNotiDtSelect turns true and the detail view
		// shows the content.
		first.findViewById(R.id.list_noti_layout).performClick();
		host.settle();
		assertTrue(main.mbNotiDtSelect);
		assertEquals("이번 달 회비는 2만원", text(main.mviewNotiDetail.getView(), R.id.noti_dt_txt_content));
	}

	@Test
	public void theManagerRegistersANoticeAfterItsChecksAndItIsPushed() throws Exception {
		openTab(R.id.main_btn_noti, R.id.view_noti_list);
		main.mviewNoti.getView().findViewById(R.id.view_noti_btn_regis).performClick();
		Act_Regis_Noti form = host.follow(main, Act_Regis_Noti.class);
		// The form checks the title before the content. Each missing field produces its own toast
		// and blocks the submission. Once both are filled, the form finishes, the notice tops the
		// list and the push title starts with NO.
		form.findViewById(R.id.noti_regis_btn_regis).performClick();
		assertEquals("제목을 입력하세요.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.noti_regis_ed_title)).setText("회비 안내");
		form.findViewById(R.id.noti_regis_btn_regis).performClick();
		assertEquals("내용을 입력하세요.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.noti_regis_ed_content)).setText("2만원");
		form.findViewById(R.id.noti_regis_btn_regis).performClick();
		host.settle();

		assertTrue(form.isFinishing());
		assertEquals("회비 안내", text(row(listOf(main.mviewNoti.getView(), R.id.view_noti_list), 0), R.id.list_noti_txt_title));
		assertEquals("NO|[산악회]회비 안내", host.lastPush().getStringExtra("title"));
	}

	@Test
	public void aLongPressDeletesANoticeWithoutOpeningIt() throws Exception {
		host.send("POST", "noti", "meetIdx=1&userIdx=1&notiTitle=회비 안내&notiContent=2만원&notiImg=0");
		ListView list = openTab(R.id.main_btn_noti, R.id.view_noti_list);
		// performLongClick returning true means the long press was consumed. mbNotiDtSelect
		// staying false shows the row's click did not also open the detail.
		assertTrue(row(list, 0).findViewById(R.id.list_noti_layout).performLongClick());
		assertFalse(main.mbNotiDtSelect);
		host.confirm();
		assertTrue(host.backend.rows("noti").isEmpty());
	}

	@Test
	public void aNoticeIsCommentedAfterTheEmptyTextCheck() throws Exception {
		host.send("POST", "noti", "meetIdx=1&userIdx=1&notiTitle=회비 안내&notiContent=2만원&notiImg=0");
		// Ten comments on the notice, so the first page is full.
		for (int i = 1; i <= 10; i++)
			host.send("POST", "noti/comment/", "contentIdx=1&cmtContent=댓글 " + i + "&userIdx=1");
		row(openTab(R.id.main_btn_noti, R.id.view_noti_list), 0).findViewById(R.id.list_noti_layout).performClick();
		host.settle();
		View detail = main.mviewNotiDetail.getView();
		ListView comments = (ListView) detail.findViewById(R.id.view_cmt_list);
		// The list's private scroll listener is fetched by reflection and called with first
		// visible 0, 10 visible and 10 in total. This reports that the end of the list is in view,
		// without any real layout.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(comments, "mOnScrollListener");
		scroll.onScroll(comments, 0, 10, 10);
		host.settle();
		detail.findViewById(R.id.view_cmt_btn_regis).performClick();
		assertEquals("내용을 입력하세요.", AppHost.lastToast());
		((EditText) detail.findViewById(R.id.view_cmt_ed)).setText("확인 & 참석=O");
		detail.findViewById(R.id.view_cmt_btn_regis).performClick();
		host.settle();
		assertEquals("등록되었습니다.", AppHost.lastToast());
		// The posted comment appears at row 0, above the seeded ones.
		assertEquals("확인 & 참석=O", text(row(comments, 0), R.id.list_cmt_txt_content));
		assertEquals(R.drawable.no_profile, HistoryJobsTest.imageOfRecycledRow(comments, 0, R.id.list_cmt_img_user));
		// 10 seeded plus 1 posted gives 11 rows on the backend.
		assertEquals(11, host.backend.rows("notiComment").size());
		// A second end-of-list scroll after the post must leave exactly 11 rows, with none dropped
		// or repeated.
		scroll.onScroll(comments, 0, 10, 10);
		host.settle();
		assertEquals("the reload after posting pages on", 11, comments.getAdapter().getCount());
	}

	@Test
	public void openAndEndedVotesAreDrawnApart() throws Exception {
		// A past end date makes this vote ended. The next line shows the backend refusing a ballot
		// on it with result 0.
		seedVote("지난 장소", "2015-03-07 09:05", "산", "바다");
		assertEquals("no ballot after the end", 0, host.send("POST", "vote/select", "userIdx=1&candiIdx=2&candiText=&voteIdx=1").getInt("result"));
		// The empty second candidate is skipped by seedVote, so this open vote has one candidate.
		seedVote("다음 장소", "2099-12-31 18:00", "공원", "");
		ListView list = openTab(R.id.main_btn_vote, R.id.view_vote_list);

		// Open votes are listed first. Row 0 shows the register button, hides the results and
		// hides the second candidate because there is none.
		View open = row(list, 0);
		assertEquals("다음 장소", text(open, R.id.list_vote_txt_content));
		assertEquals(View.VISIBLE, open.findViewById(R.id.list_vote_btn_regis).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.list_vote_txt_result_1).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.list_vote_layout_candidate_2).getVisibility());

		// The ended vote shows the ended status, no register button, both candidates and the first
		// rank image.
		View ended = row(list, 1);
		assertEquals("투표 종료", text(ended, R.id.list_vote_txt_stat));
		assertEquals(View.GONE, ended.findViewById(R.id.list_vote_btn_regis).getVisibility());
		assertEquals("산", text(ended, R.id.list_vote_txt_candidate_1));
		assertEquals("바다", text(ended, R.id.list_vote_txt_candidate_2));
		assertEquals(R.drawable.btn_rank_1, shadowOf(((ImageView) ended.findViewById(R.id.list_vote_img_chk_1)).getDrawable()).getCreatedFromResId());

		assertEquals(R.drawable.no_profile, HistoryJobsTest.imageOfRecycledRow(list, 1, R.id.list_vote_img));
		// Binds row 1 into a view made for row 0, then row 0 back into the same view. Each bind
		// must reset every visibility it relies on rather than inherit the previous row's state.
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("recycled from the open row", View.VISIBLE, reused.findViewById(R.id.list_vote_layout_candidate_2).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.list_vote_txt_result_1).getVisibility());
		list.getAdapter().getView(0, reused, list);
		assertEquals("recycled from the ended row", View.VISIBLE, reused.findViewById(R.id.list_vote_btn_regis).getVisibility());
	}

	/**
	 * Creates the vote, reads the new voteIdx from result[0] and adds each non-empty candidate.
	 * Values go into the form body as they are, so they must not contain & or =.
	 */
	private void seedVote(String title, String end, String first, String second) throws Exception {
		JSONObject made = host.send("POST", "vote", "meetIdx=1&voteTitle=" + title + "&voteEnd=" + end + "&userIdx=1");
		String idx = made.getJSONArray("result").getJSONObject(0).getString("voteIdx");
		for (String text : new String[] { first, second })
			if (!text.isEmpty())
				host.send("POST", "vote/candidate", "voteIdx=" + idx + "&candiText=" + text);
	}

	@Test
	public void aVoteIsCreatedAfterItsChecksWithItsCandidates() throws Exception {
		openTab(R.id.main_btn_vote, R.id.view_vote_list);
		main.mviewVote.getView().findViewById(R.id.view_vote_btn_regis).performClick();
		Act_Regis_Vote form = host.follow(main, Act_Regis_Vote.class);
		// The form checks title, then date, then time. Each missing one gives its own toast and
		// stops the submission.
		form.findViewById(R.id.vote_regis_btn_regis).performClick();
		assertEquals("내용을 입력하세요.", AppHost.lastToast());
		((EditText) form.findViewById(R.id.vote_regis_ed_title)).setText("회식 장소");
		form.findViewById(R.id.vote_regis_btn_regis).performClick();
		assertEquals("날짜를 선택하세요.", AppHost.lastToast());
		AppHost.pickDate(form, R.id.vote_regis_btn_dp, 2099, 11, 31);
		form.findViewById(R.id.vote_regis_btn_regis).performClick();
		assertEquals("시간을 선택하세요.", AppHost.lastToast());
		AppHost.pickTime(form, R.id.vote_regis_btn_tp, 18, 0);

		// A candidate field stays disabled until its button is pressed. Candidates 1 and 3 are
		// filled and 2 is left empty, so the backend should get two candidate rows.
		assertFalse(form.findViewById(R.id.vote_regis_ed_candidate_1).isEnabled());
		form.findViewById(R.id.vote_regis_btn_candidate_1).performClick();
		((EditText) form.findViewById(R.id.vote_regis_ed_candidate_1)).setText("고기집");
		form.findViewById(R.id.vote_regis_btn_candidate_3).performClick();
		((EditText) form.findViewById(R.id.vote_regis_ed_candidate_3)).setText("횟집");
		form.findViewById(R.id.vote_regis_btn_regis).performClick();
		host.settle();
		// Advances the main looper by 2 seconds of virtual time to run delayed work queued after
		// registering, then settles again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		host.settle();

		assertTrue(form.isFinishing());
		assertEquals(2, host.backend.rows("candidate").size());
		View made = row(listOf(main.mviewVote.getView(), R.id.view_vote_list), 0);
		assertEquals("회식 장소", text(made, R.id.list_vote_txt_content));
		String shown = text(made, R.id.list_vote_txt_candidate_1) + "," + text(made, R.id.list_vote_txt_candidate_2);
		// The two candidates may come back in either order, so both orders are accepted.
		assertTrue(shown, shown.equals("고기집,횟집") || shown.equals("횟집,고기집"));
		assertEquals("VO|[산악회]회식 장소", host.lastPush().getStringExtra("title"));
	}

	@Test
	public void aVoteIsCastOnceACandidateIsChosenAndShowsTheCounts() throws Exception {
		seedVote("회식 장소", "2099-12-31 18:00", "고기집", "횟집");
		ListView list = openTab(R.id.main_btn_vote, R.id.view_vote_list);
		// Pressing register with no candidate chosen must store no ballot.
		row(list, 0).findViewById(R.id.list_vote_btn_regis).performClick();
		host.settle();
		assertTrue("no candidate chosen is refused", host.backend.rows("ballot").isEmpty());

		// The row is fetched again, since the list may have been rebuilt by the settle. Clicking
		// candidate 2's layout selects the second candidate seedVote added, whose candiIdx is 2.
		View vote = row(listOf(main.mviewVote.getView(), R.id.view_vote_list), 0);
		vote.findViewById(R.id.list_vote_layout_candidate_2).performClick();
		vote.findViewById(R.id.list_vote_btn_regis).performClick();
		host.settle();
		assertEquals(2, host.backend.rows("ballot").get(0).getInt("candiIdx"));
		vote = row(listOf(main.mviewVote.getView(), R.id.view_vote_list), 0);
		// Once cast, the counts are shown and the register button is hidden.
		assertEquals(View.VISIBLE, vote.findViewById(R.id.list_vote_txt_result_2).getVisibility());
		assertEquals(View.GONE, vote.findViewById(R.id.list_vote_btn_regis).getVisibility());
	}

	@Test
	public void theCreatorDeletesAVote() throws Exception {
		seedVote("회식 장소", "2099-12-31 18:00", "고기집", "횟집");
		ListView list = openTab(R.id.main_btn_vote, R.id.view_vote_list);
		// The creator's long press plus confirm removes the vote and its candidates.
		row(list, 0).findViewById(R.id.list_vote_layout).performLongClick();
		host.confirm();
		assertTrue(host.backend.rows("vote").isEmpty());
		assertTrue(host.backend.rows("candidate").isEmpty());

		// Adds a second user as a member and makes that user the meet's manager. The host then
		// seeds a vote of its own, user 2 posts another, and refreshMeet reloads the meet.
		host.send("POST", "user", "userNumber=01022223333&userMail=kim@example.com&userNick=&userName=김철수&userRegId=");
		host.send("POST", "meet/memlist", "meetName=1,김철수,01022223333|");
		host.send("POST", "meet/update/manager", "userIdx=2&meetIdx=1");
		seedVote("내 투표", "2099-12-31 18:00", "산", "");
		host.send("POST", "vote", "meetIdx=1&voteTitle=남의 투표&voteEnd=2099-12-31 18:00&userIdx=2");
		main.refreshMeet();
		host.settle();
		list = openTab(R.id.main_btn_vote, R.id.view_vote_list);
		// The row order is not fixed, so the host's vote is found by its title.
		int mine = text(list.getAdapter().getView(0, null, list), R.id.list_vote_txt_content).equals("내 투표") ? 0 : 1;
		// Binds the other user's vote into the view used for the host's vote, so a long-press
		// handler left over from the host's row would show up here.
		View reused = list.getAdapter().getView(1 - mine, row(list, mine), list);
		// If the latest dialog is still the same instance after the long press, no delete dialog
		// was opened.
		Dialog shown = ShadowDialog.getLatestDialog();
		reused.findViewById(R.id.list_vote_layout).performLongClick();
		assertSame("another's vote is not offered for deletion", shown, ShadowDialog.getLatestDialog());
	}
}
