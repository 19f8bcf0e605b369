/*
 * Drives the account and startup flows end to end. Each test gets a fresh AppHost, which points
 * the app at a new MeetBackend and sets the phone's line number, and then taps through Act_Main
 * and the screens it starts while reading toasts, views, preferences and backend rows. @Before
 * builds the host and @After stops its backend. A test that swaps hosts midway stops the old
 * backend first, so the backend that @After stops is the last one. host.settle() follows each tap
 * that sends a request, so replies arrive before anything is asserted.
 */
package pkg.zerahan.meet_zrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.data.Util;

/** Start, account and settings jobs, run from Act_Main against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The device's line number; the registration screen and the number-change screen both prefill
	 * it.
	 */
	private static final String LINE = "01012345678";
	private AppHost host;

	@Before
	public void startBackend() throws Exception {
		// The second argument is the ad rule handed to MeetBackend;
		// theAdRuleShowsAnAdAndBackTwiceLeaves swaps in others.
		host = new AppHost(LINE, "naver:3,admob:5");
	}

	@After
	public void stopBackend() {
		host.backend.stop();
	}

	private Act_Main registeredUserStarts() throws Exception {
		// Registers through the app's own screen and then restarts, so the Act_Main returned
		// started with a known user.
		return host.registerAndStart("홍길동", "hong@example.com");
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void startupChainOfAKnownUserEndsOnTheNoMeetScreen() throws Exception {
		Act_Main main = registeredUserStarts();

		// subList(1, 4) takes toasts 1, 2 and 3 and leaves out the first toast shown in the run.
		assertEquals(Arrays.asList("동기화 중...", "등록되었습니다.", "동기화 완료"), host.toasts().subList(1, 4));
		// Child 5 of the flipper is the screen that the test name calls the no-meet screen.
		assertEquals(5, ((ViewFlipper) main.findViewById(R.id.main_view_flipper)).getDisplayedChild());
		JSONObject me = host.backend.rows("user").get(0);
		assertTrue(me.getString("userRegId").startsWith("local-"));
		// Registration also turns the TYPE_HIS preference on, stored as the string 1.
		assertEquals("1", Util.getAppPreferences(main, Define.TYPE_HIS));

		// With no meeting, the left menu only shows a warning, and the right menu opens but hides
		// the meeting settings button.
		main.findViewById(R.id.main_btn_menu_left).performClick();
		assertEquals("먼저 모임을 만드세요.", AppHost.lastToast());
		main.findViewById(R.id.main_btn_menu_right).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout_right_menu).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_btn_right_meet_set).getVisibility());
	}

	@Test
	public void anUnknownNumberRegistersAfterTheNameAndMailChecks() throws Exception {
		Act_Main main = host.startMain(new Intent());
		Act_Regis_User regis = host.follow(main, Act_Regis_User.class);
		assertEquals(LINE, text(regis, R.id.regis_ed_number));

		// The name is checked before the email, and neither failure sends anything, as the empty
		// user table below confirms.
		regis.findViewById(R.id.regis_btn_regis).performClick();
		assertEquals("이름을 입력하세요.", AppHost.lastToast());
		((EditText) regis.findViewById(R.id.regis_ed_name)).setText("Mina Lee");
		regis.findViewById(R.id.regis_btn_regis).performClick();
		assertEquals("이메일을 입력하세요.", AppHost.lastToast());
		assertTrue(host.backend.rows("user").isEmpty());

		((EditText) regis.findViewById(R.id.regis_ed_email)).setText("hong@example.com");
		regis.findViewById(R.id.regis_btn_regis).performClick();
		host.settle();
		assertTrue(regis.isFinishing());
		assertEquals("Mina Lee", main.mLoginInfo.Name);
		assertEquals("동기화 완료", AppHost.lastToast());
		assertEquals(5, ((ViewFlipper) main.findViewById(R.id.main_view_flipper)).getDisplayedChild());
		// A second start with the number now known runs the sync again, which gives exactly two
		// sync-done toasts.
		host.startMain(new Intent());
		assertEquals(2, Collections.frequency(AppHost.toasts(), "동기화 완료"));

		host.backend.stop();
		// A host built with a null line number gives a phone without one, so the number field
		// starts empty.
		host = new AppHost(null, "admob:5");
		regis = host.follow(host.startMain(new Intent()), Act_Regis_User.class);
		assertEquals("a phone with no line number", "", text(regis, R.id.regis_ed_number));
	}

	@Test
	public void myInfoIsSavedWithANewProfilePhoto() throws Exception {
		Act_Main main = registeredUserStarts();
		// My info in the right menu opens Act_Regis_User again, prefilled with the stored email.
		Act_Regis_User edit = host.openFromRightMenu(main, R.id.main_btn_right_myinfo_set, Act_Regis_User.class);
		assertEquals("hong@example.com", text(edit, R.id.regis_ed_email));

		byte[] png = TestImages.png(8, 8);
		AppHost.pickPicture(edit, R.id.regis_img_thumnail, png);
		((EditText) edit.findViewById(R.id.regis_ed_statmsg)).setText("오늘도 화이팅");
		edit.findViewById(R.id.regis_btn_regis).performClick();
		host.settle();

		assertTrue(edit.isFinishing());
		assertEquals("오늘도 화이팅", main.mLoginInfo.Stat);
		// Downloading the stored file back by its path and name and comparing the bytes shows that
		// the upload kept the PNG unchanged.
		InputStream in = new URL(Define.Server + "download?filePath=" + main.mLoginInfo.FilePath + "&fileName="
				+ main.mLoginInfo.FileName).openStream();
		assertTrue(Arrays.equals(png, in.readAllBytes()));
	}

	@Test
	public void thePhoneNumberIsChangedAfterTheEmptyFieldCheckAndTheAppCloses() throws Exception {
		Act_Main main = host.startMain(new Intent());
		// The user registers with a number other than the device line, so the change screen has a
		// number to change.
		Act_Regis_User regis = host.follow(main, Act_Regis_User.class);
		((EditText) regis.findViewById(R.id.regis_ed_number)).setText("01099998888");
		((EditText) regis.findViewById(R.id.regis_ed_name)).setText("홍길동");
		((EditText) regis.findViewById(R.id.regis_ed_email)).setText("hong@example.com");
		regis.findViewById(R.id.regis_btn_regis).performClick();
		host.settle();

		regis.findViewById(R.id.regis_txt_num_change).performClick();
		Act_Change_Number change = host.follow(regis, Act_Change_Number.class);
		// The change screen prefills the new number with the device line.
		assertEquals(LINE, text(change, R.id.change_ed_number));
		change.findViewById(R.id.change_btn_regis).performClick();
		assertEquals("이전 번호를 입력하세요.", AppHost.lastToast());

		// Toasts are counted first, so the wrong-number attempt can be shown to add exactly one.
		int toasts = AppHost.toasts().size();
		((EditText) change.findViewById(R.id.change_ed_number_prev)).setText("01000000000");
		change.findViewById(R.id.change_btn_regis).performClick();
		host.settle();
		// An old number that no account has hides the progress again and shows one toast, with
		// nothing changed.
		assertEquals("no account has that number", View.GONE, change.findViewById(R.id.change_progress).getVisibility());
		assertEquals(toasts + 1, AppHost.toasts().size());

		((EditText) change.findViewById(R.id.change_ed_number_prev)).setText("01099998888");
		change.findViewById(R.id.change_btn_regis).performClick();
		host.settle();
		// The matching old number moves the account to the device line, the backend records one
		// mail in the form email: old -> new, and then both screens finish.
		assertEquals(LINE, host.backend.rows("user").get(0).getString("userNumber"));
		assertEquals(Arrays.asList("hong@example.com: 01099998888 -> " + LINE), host.backend.mails);
		assertEquals("메일을 보냈습니다.", AppHost.lastToast());
		assertTrue(change.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsShowTheVersionAndMailTheDeveloper() throws Exception {
		Act_Main main = registeredUserStarts();
		Act_Setting setting = host.openFromRightMenu(main, R.id.main_btn_right_set, Act_Setting.class);
		assertEquals("1.0", text(setting, R.id.setting_txt_ver));

		setting.findViewById(R.id.setting_btn_dev).performClick();
		// The developer button starts an ACTION_SEND mail; only the subject prefix and the first
		// recipient are checked.
		Intent mail = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("[모임관리] ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("contact@app-support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void alarmSettingsToggleEachType() throws Exception {
		Act_Main main = registeredUserStarts();
		// Built directly instead of from a menu, this screen shares the application's preferences
		// with main.
		Act_Alarm_Setting alarm = org.robolectric.Robolectric.buildActivity(Act_Alarm_Setting.class).setup().get();
		assertEquals("ON", text(alarm, R.id.alarm_btn_vote));

		alarm.findViewById(R.id.alarm_btn_vote).performClick();
		assertEquals("OFF", text(alarm, R.id.alarm_btn_vote));
		// Each tap flips only its own type between 1 and 0 and leaves the other types alone.
		assertEquals("0", Util.getAppPreferences(main, Define.TYPE_VOTE));
		assertEquals("1", Util.getAppPreferences(main, Define.TYPE_NOTI));
		alarm.findViewById(R.id.alarm_btn_vote).performClick();
		assertEquals("1", Util.getAppPreferences(main, Define.TYPE_VOTE));
	}

	@Test
	public void theAdRuleShowsAnAdAndBackTwiceLeaves() throws Exception {
		Act_Main main = registeredUserStarts();
		ViewGroup ads = (ViewGroup) main.findViewById(R.id.ad_layout);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// Counts the visible children to check that exactly one ad view in the layout is shown.
		int shown = 0;
		for (int i = 0; i < ads.getChildCount(); i++)
			shown += ads.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(1, shown);

		// The first back press only warns, and the second one finishes Act_Main.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("한 번 더 누르면 종료됩니다.", AppHost.lastToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertNotNull(main);

		host.backend.stop();
		// Each swap stops the running backend before it builds a host with another ad rule.
		host = new AppHost(LINE, "adam:3,admob:2");
		assertEquals(View.VISIBLE, registeredUserStarts().findViewById(R.id.ad_layout).getVisibility());

		host.backend.stop();
		host = new AppHost(LINE, "adam:1,admob:1");
		ViewGroup rotating = (ViewGroup) registeredUserStarts().findViewById(R.id.ad_layout);
		// Sixty seconds of looper time let the ad rotation run until the first child is shown
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("the rotation comes back to Adam", View.VISIBLE, rotating.getChildAt(0).getVisibility());
	}
}
