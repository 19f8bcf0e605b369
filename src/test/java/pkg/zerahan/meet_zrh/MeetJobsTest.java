/*
 * Exercises the life of a meet through Act_Main: creation behind its validation steps, the
 * title-bar menus and tabs, switching meets and keeping the choice across starts, deleting a meet,
 * editing settings, and handing over the manager role. Each test builds its own AppHost and stops
 * its backend afterwards. The static helpers createMeet and userWithAMeet let a test reach a main
 * screen with one meet in one call. host.follow returns the activity a click started,
 * host.openFromRightMenu opens one from the right menu, and host.settle waits for backend replies.
 */
package pkg.zerahan.meet_zrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pkg.zerahan.meet_zrh.data.Util;

/** Meet jobs through Act_Main and the backend stand-in: create, menus, switch, delete, settings, manager. */
@RunWith(RobolectricTestRunner.class)
public class MeetJobsTest {
	private AppHost host;

	@Before
	public void startBackend() throws Exception {
		host = new AppHost("01012345678", "admob:5");
	}

	/**
	 * Stops the backend that startBackend created, so the next test starts from an empty backend.
	 */
	@After
	public void stopBackend() {
		host.backend.stop();
	}

	static void fill(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Fills and sends the create-a-meet form. */
	static void createMeet(AppHost host, Act_Regis_Meet regis, String name) throws InterruptedException {
		fill(regis, R.id.regis_meet_ed_name, name);
		((DatePicker) regis.findViewById(R.id.regis_meet_dtp_st)).updateDate(2015, 2, 7);
		fill(regis, R.id.regis_meet_ed_max_cnt, "30");
		fill(regis, R.id.regis_meet_ed_lineinfo, name + " 정보");
		fill(regis, R.id.regis_meet_ed_linenoti, name + " 공지");
		fill(regis, R.id.regis_meet_ed_meet_cnt, "12");
		fill(regis, R.id.regis_meet_ed_fee, "20000");
		fill(regis, R.id.regis_meet_ed_target_amount, "1000000");
		regis.findViewById(R.id.regis_meet_btn_regis).performClick();
		host.settle();
	}

	/** A registered user who creates a meet from the no-meet screen. */
	static Act_Main userWithAMeet(AppHost host, String name) throws InterruptedException {
		// A newly registered user has no meet, so main shows the register-meet view, whose button
		// opens Act_Regis_Meet.
		Act_Main main = host.registerAndStart("홍길동", "hong@example.com");
		main.findViewById(R.id.view_regis_meet_btn_regis).performClick();
		createMeet(host, host.follow(main, Act_Regis_Meet.class), name);
		return main;
	}

	/**
	 * Index of the visible ViewFlipper child; the tests treat 0 as the history tab.
	 */
	private static int shownTab(Act_Main main) {
		return ((ViewFlipper) main.findViewById(R.id.main_view_flipper)).getDisplayedChild();
	}


	@Test
	public void aMeetIsCreatedAfterItsEightChecksAndTheMainScreenLoadsIt() throws Exception {
		Act_Main main = host.registerAndStart("홍길동", "hong@example.com");
		main.findViewById(R.id.view_regis_meet_btn_regis).performClick();
		Act_Regis_Meet regis = host.follow(main, Act_Regis_Meet.class);
		// A 43-character run of the same character, made by replacing the NUL characters of a
		// fresh char array; it is long enough to trip every length check below.
		String tooLong = new String(new char[43]).replace("\0", "가");
		// Each step is {field id, text, expected toast}. A null id fills nothing, and a null toast
		// means no click, so one field can be corrected before the next is overfilled. The toasts
		// follow the order of the form's eight checks: name missing, name too long, info too long,
		// notice too long, then missing max count, meet count, fee and target.
		Object[][] steps = { { null, null, "모임 이름을 입력하세요." }, { R.id.regis_meet_ed_name, tooLong, "모임 이름이 너무 깁니다." },
				{ R.id.regis_meet_ed_name, "산악회", null }, { R.id.regis_meet_ed_lineinfo, tooLong, "한줄 정보가 너무 깁니다." },
				{ R.id.regis_meet_ed_lineinfo, "매달 첫째 주", null }, { R.id.regis_meet_ed_linenoti, tooLong, "한줄 공지가 너무 깁니다." },
				{ R.id.regis_meet_ed_linenoti, "회비 납부", "최대 인원을 입력하세요." }, { R.id.regis_meet_ed_max_cnt, "30", "연간 모임 횟수를 입력하세요." },
				{ R.id.regis_meet_ed_meet_cnt, "12", "회비를 입력하세요." }, { R.id.regis_meet_ed_fee, "20000", "목표 금액을 입력하세요." } };
		for (Object[] step : steps) {
			if (step[0] != null)
				fill(regis, (Integer) step[0], (String) step[1]);
			if (step[2] != null) {
				regis.findViewById(R.id.regis_meet_btn_regis).performClick();
				assertEquals(step[2], AppHost.lastToast());
			}
		}
		// None of the refused clicks stored a meet.
		assertTrue(host.backend.rows("meet").isEmpty());

		fill(regis, R.id.regis_meet_ed_target_amount, "1000000");
		regis.findViewById(R.id.regis_meet_btn_regis).performClick();
		host.settle();
		assertTrue(regis.isFinishing());
		// The success toast is looked for among all toasts rather than only the last one.
		assertTrue(AppHost.toasts().contains("등록되었습니다."));
		assertEquals("산악회", text(main, R.id.main_txt_title));
		assertEquals("멤버 : 1명", text(main, R.id.main_txt_member));
		assertEquals("매달 첫째 주", text(main, R.id.main_txt_line_info));
		assertEquals("회비 납부", text(main, R.id.main_txt_line_noti));
		assertEquals("잔액 : 0원", text(main, R.id.main_txt_money));
		// A new meet lands on the history tab with the menu flag set, and the history view already
		// exists.
		assertEquals(0, shownTab(main));
		assertNotNull(main.mviewHistory);
		assertTrue(main.mbMenuVisibleFlag);
	}

	@Test
	public void titleButtonsToggleTheMenusAndTheManagerSeesMeetSettings() throws Exception {
		Act_Main main = userWithAMeet(host, "산악회");
		// The left menu button toggles mbMenuVisibleFlag. While the flag is false, a tab button
		// leaves the shown tab unchanged.
		main.findViewById(R.id.main_btn_menu_left).performClick();
		assertFalse(main.mbMenuVisibleFlag);
		main.findViewById(R.id.main_btn_noti).performClick();
		assertEquals("tabs do nothing while the menu is shut", 0, shownTab(main));
		main.findViewById(R.id.main_btn_menu_left).performClick();
		assertTrue(main.mbMenuVisibleFlag);

		// Opening the right menu clears the flag. The creator is the manager, so meet settings are
		// shown and alarm settings hidden. A second click hides the menu again.
		main.findViewById(R.id.main_btn_menu_right).performClick();
		assertFalse(main.mbMenuVisibleFlag);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout_right_menu).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_btn_right_meet_set).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_btn_right_alarm_set).getVisibility());
		main.findViewById(R.id.main_btn_menu_right).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.main_layout_right_menu).getVisibility());
	}

	@Test
	public void theHistoryTabOpensAfterAStartOnAnotherTab() throws Exception {
		userWithAMeet(host, "산악회");
		// A start with the extra "start" set to "NO" opens tab 1. A history click then goes to tab
		// 0 and makes the history layout visible.
		Act_Main fromPush = host.startMain(new Intent().putExtra("start", "NO"));
		assertEquals(1, shownTab(fromPush));
		fromPush.findViewById(R.id.main_btn_history).performClick();
		host.settle();
		assertEquals(0, shownTab(fromPush));
		assertEquals(View.VISIBLE, fromPush.mlayoutHistory.getVisibility());
	}

	@Test
	public void switchingMeetsIsKeptAcrossStarts() throws Exception {
		Act_Main main = userWithAMeet(host, "산악회");
		Act_MeetSelect select = host.openFromRightMenu(main, R.id.main_btn_right_meet_select, Act_MeetSelect.class);
		// The register-meet button closes the select screen and opens the form. The new meet gets
		// id 2 without replacing the current meet.
		select.findViewById(R.id.select_btn_regis_meet).performClick();
		assertTrue(select.isFinishing());
		createMeet(host, host.follow(select, Act_Regis_Meet.class), "독서회");
		assertEquals("creating another meet keeps the current one", "산악회", text(main, R.id.main_txt_title));

		// Moves off the history tab first, so the later check shows that picking a meet returns to
		// tab 0.
		main.findViewById(R.id.main_btn_noti).performClick();
		select = host.openFromRightMenu(main, R.id.main_btn_right_meet_select, Act_MeetSelect.class);
		ListView list = (ListView) select.findViewById(R.id.select_list_meet);
		// Adapter row 1 is the second meet; its start date reads March because the picker month is
		// zero-based.
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("독서회", HistoryJobsTest.text(second, R.id.list_meet_txt_name));
		assertEquals("시작일 2015-03-07", HistoryJobsTest.text(second, R.id.list_meet_txt_st_date));
		assertEquals("관리자 : 홍길동", HistoryJobsTest.text(second, R.id.list_meet_txt_mng));
		second.findViewById(R.id.list_meet_layout_content).performClick();
		host.settle();
		assertTrue(select.isFinishing());
		assertEquals("독서회", text(main, R.id.main_txt_title));
		assertEquals(0, shownTab(main));
		assertEquals(View.VISIBLE, main.mlayoutHistory.getVisibility());

		// A new start opens the meet saved under LAST_MEET, here id "2".
		Act_Main again = host.startMain(new Intent());
		assertEquals("독서회", text(again, R.id.main_txt_title));
		assertEquals("2", Util.getAppPreferences(again, "LAST_MEET"));

		// Meet 2 is removed straight through the backend while LAST_MEET still holds "2". Creating
		// a third meet makes the screen reload, and the preference is rewritten to "1".
		host.send("DELETE", "meet/del/2", null);
		select = host.openFromRightMenu(again, R.id.main_btn_right_meet_select, Act_MeetSelect.class);
		select.findViewById(R.id.select_btn_regis_meet).performClick();
		createMeet(host, host.follow(select, Act_Regis_Meet.class), "등산회");
		assertEquals("a removed meet falls back to the first", "산악회", text(again, R.id.main_txt_title));
		assertEquals("1", Util.getAppPreferences(again, "LAST_MEET"));
	}


	@Test
	public void aLongPressOnAMeetRowDeletesItAfterConfirmation() throws Exception {
		Act_Main main = userWithAMeet(host, "산악회");
		Act_MeetSelect select = host.openFromRightMenu(main, R.id.main_btn_right_meet_select, Act_MeetSelect.class);
		ListView list = (ListView) select.findViewById(R.id.select_list_meet);
		View row = list.getAdapter().getView(0, null, list);
		// performLongClick returns true, meaning the long-press listener handled the event.
		assertTrue(row.findViewById(R.id.list_meet_layout_content).performLongClick());
		assertFalse("the long press does not also select the meet", select.isFinishing());

		// The confirm dialog's message is checked before host.confirm accepts it. After the
		// deletion, the reloaded list's first row carries no name.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("삭제하시겠습니까?", shadowOf(dialog).getMessage().toString());
		host.confirm();
		assertTrue(host.backend.rows("meet").isEmpty());
		ListView reloaded = (ListView) select.findViewById(R.id.select_list_meet);
		assertEquals("", HistoryJobsTest.text(reloaded.getAdapter().getView(0, null, reloaded), R.id.list_meet_txt_name));
	}

	@Test
	public void theManagerEditsTheMeetSettingsAfterTheSameChecks() throws Exception {
		Act_Main main = userWithAMeet(host, "산악회");
		Activity set = host.openFromRightMenu(main, R.id.main_btn_right_meet_set, Act_MeetSetting.class);
		// The settings form shows the stored fee with a thousands separator and the stored start
		// day.
		assertEquals("20,000", text(set, R.id.meet_set_ed_fee));
		assertEquals(7, ((DatePicker) set.findViewById(R.id.meet_set_dtp_st)).getDayOfMonth());

		// An empty name is refused with the same toast as on creation.
		fill(set, R.id.meet_set_ed_name, "");
		set.findViewById(R.id.meet_set_btn_save).performClick();
		assertEquals("모임 이름을 입력하세요.", AppHost.lastToast());
		fill(set, R.id.meet_set_ed_name, "등산 모임");
		// The fee is entered with a comma, yet 30000 is stored, so the comma text is read back as
		// a number. After the save, main's mlistRegId holds the single member's userRegId.
		fill(set, R.id.meet_set_ed_fee, "30,000");
		set.findViewById(R.id.meet_set_btn_save).performClick();
		host.settle();
		assertEquals("저장되었습니다.", AppHost.lastToast());
		assertTrue(set.isFinishing());
		assertEquals("등산 모임", text(main, R.id.main_txt_title));
		assertEquals(30000, host.backend.rows("meet").get(0).getInt("meetFee"));
		assertEquals(Arrays.asList(host.backend.rows("user").get(0).getString("userRegId")), main.mlistRegId);
	}

	@Test
	public void theManagerRoleIsHandedToAnotherMember() throws Exception {
		Act_Main main = userWithAMeet(host, "산악회");
		// A second user is posted directly, then added to meet 1 through a memlist entry of meet
		// id, name and dashed phone ended by "|".
		host.send("POST", "user", "userNumber=01022223333&userMail=kim@example.com&userNick=&userName=김철수&userRegId=");
		host.send("POST", "meet/memlist", "meetName=1,김철수,010-2222-3333|");

		Activity set = host.openFromRightMenu(main, R.id.main_btn_right_meet_set, Act_MeetSetting.class);
		// The manager-change button closes the settings screen and opens Act_MngChange, which
		// lists both members. The second member's row shows the undashed number the user was
		// posted with.
		set.findViewById(R.id.meet_set_btn_manager_change).performClick();
		assertTrue(set.isFinishing());
		Act_MngChange change = host.follow(set, Act_MngChange.class);
		ListView list = (ListView) change.findViewById(R.id.mng_change_list);
		assertEquals(2, list.getAdapter().getCount());
		View kim = list.getAdapter().getView(1, null, list);
		assertEquals("김철수, 01022223333", HistoryJobsTest.text(kim, R.id.list_mng_change_txt_info));
		// Checking that row asks for confirmation. Accepting it closes the screen, getManagerChk
		// turns false, and the right menu then hides meet settings.
		kim.findViewById(R.id.list_mng_change_btn_chk).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("김철수 님을 관리자로 변경할까요?", shadowOf(dialog).getMessage().toString());
		host.confirm();

		assertTrue(change.isFinishing());
		assertFalse(main.getManagerChk());
		main.findViewById(R.id.main_btn_menu_right).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.main_btn_right_meet_set).getVisibility());
	}
}
