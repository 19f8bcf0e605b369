/*
 * These tests drive the member tab, the add-member screen, invitations, member removal and
 * incoming pushes through the Act_Main built by MeetTestBase. The @Before in this class adds a
 * second member to meet 1, so the member list always starts with the manager's row followed by
 * that member. Contacts answers the add screen's contact query with four fixed people. The push
 * tests never wait on the main looper for a push. They read the service intents the app has
 * started and the notifications it has posted, and they run GCMIntentService by hand on those
 * intents.
 */
package pkg.zerahan.meet_zrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pkg.zerahan.meet_zrh.HistoryJobsTest.row;
import static pkg.zerahan.meet_zrh.HistoryJobsTest.text;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.data.Util;
import pkg.zerahan.meet_zrh.gcm.SendMessage;

/** Member jobs and receiving pushes, through Act_Main, the backend stand-in and the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberPushJobsTest extends MeetTestBase {

	/** The phone's contacts, as its contact provider holds them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each entry is contact id, number, display name. The first two entries match the host's
		 * own line and the member added in start, so the add screen is expected to offer only the
		 * last two, which is the count of 2 that contactsNotYetInTheMeetAreAdded asserts.
		 */
		static final String[][] PEOPLE = { { "1", "010-1234-5678", "나" }, { "2", "010-2222-3333", "김철수" }, { "3", "010-4444-5555", "이영희" }, { "4", "010-6666-7777", "박민수" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's columns, and each column is filled by its name:
			// CONTACT_ID gets person[0], NUMBER gets person[1], and any other column gets the name
			// in person[2]. Selection, arguments and sort order are ignored, so every query
			// returns all four rows in array order. The projection must not be null, because its
			// length is read.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] person : PEOPLE) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? person[0]
							: projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? person[1] : person[2];
				cursor.addRow(row);
			}
			return cursor;
		}

		/**
		 * Only query is used. The type, insert, delete and update methods change nothing and
		 * report no change.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() throws Exception {
		// JUnit runs the superclass's @Before first, so the meet from MeetTestBase already exists
		// when this member is posted to host.backend.
		host.send("POST", "meet/memlist", "meetName=1,김철수,01022223333|");
	}

	/**
	 * Each call clicks the member button again and settles, which makes the list reload. Later
	 * steps call it again to see rows added since the last call. It returns the ListView inside
	 * the pull-to-refresh wrapper.
	 */
	private ListView members() throws InterruptedException {
		main.findViewById(R.id.main_btn_member).performClick();
		host.settle();
		return ((PullToRefreshListView) main.mviewMember.getView().findViewById(R.id.view_mem_list)).getRefreshableView();
	}

	/**
	 * Presses one button of the most recently shown dialog, chosen by its DialogInterface
	 * constant, so the invite dialog must be the last dialog opened.
	 */
	private void chooseInDialog(int which) throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		host.settle();
	}

	@Test
	public void membersAreListedWithTheManagerMarkAndInviteForThoseNotInTheApp() throws Exception {
		ListView list = members();
		// Row 0 is the manager from MeetTestBase and row 1 is the member added in start. The
		// manager row shows the manager mark and no invite button, and the other row shows the
		// reverse.
		View me = row(list, 0), kim = row(list, 1);
		assertEquals("홍길동", text(me, R.id.list_mem_txt_name));
		assertEquals(View.VISIBLE, me.findViewById(R.id.list_mem_img_mng).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.list_mem_btn_invite).getVisibility());
		assertEquals("김철수", text(kim, R.id.list_mem_txt_name));
		assertEquals(View.GONE, kim.findViewById(R.id.list_mem_img_mng).getVisibility());
		assertEquals(View.VISIBLE, kim.findViewById(R.id.list_mem_btn_invite).getVisibility());
		assertEquals(R.drawable.no_profile, HistoryJobsTest.imageOfRecycledRow(list, 0, R.id.list_mem_img));
	}

	@Test
	public void contactsNotYetInTheMeetAreAdded() throws Exception {
		// Registers Contacts under the contacts authority, so that the add screen's query is
		// answered from PEOPLE.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		members();
		main.mviewMember.getView().findViewById(R.id.view_mem_btn_add).performClick();
		Act_MemberAdd add = host.follow(main, Act_MemberAdd.class);
		assertEquals("산악회", text(add.getWindow().getDecorView(), R.id.view_memadd_txt_title));
		ListView contacts = (ListView) add.findViewById(R.id.view_memadd_list);
		assertEquals(2, contacts.getAdapter().getCount());
		View lee = row(contacts, 0);
		assertEquals("이영희, 010-4444-5555", text(lee, R.id.list_memadd_txt_info));
		// With no contact checked, pressing add must leave the screen open and send no push.
		add.findViewById(R.id.view_memadd_btn_add).performClick();
		host.settle();
		assertFalse("nothing is sent with no contact checked", add.isFinishing());
		assertEquals(null, host.lastPush());
		// Checks both offered contacts by clicking the layout of each row.
		lee.findViewById(R.id.list_memadd_layout).performClick();
		row(contacts, 1).findViewById(R.id.list_memadd_layout).performClick();
		add.findViewById(R.id.view_memadd_btn_add).performClick();
		host.settle();

		assertTrue(add.isFinishing());
		// The new contacts follow the two existing members, so the first one checked lands at
		// index 2 of the reloaded list.
		assertEquals("이영희", text(row(members(), 2), R.id.list_mem_txt_name));
		Intent push = host.lastPush();
		// The push title is the type prefix, a bar and the bracketed meet name. With two contacts
		// added, the message names the first contact and counts the other one.
		assertEquals("MB|[산악회]멤버 초대", push.getStringExtra("title"));
		assertEquals("이영희님 외 1명", push.getStringExtra("msg"));
	}

	@Test
	public void aMemberIsInvitedBySmsOrKakaoTalkAndCalled() throws Exception {
		View kim = row(members(), 1);
		kim.findViewById(R.id.list_mem_btn_invite).performClick();
		// The positive button takes the SMS path: an mms-sms typed intent carrying the member's
		// number and an invitation body.
		chooseInDialog(DialogInterface.BUTTON_POSITIVE);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("01022223333", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").startsWith("산악회 모임에 초대합니다.\n"));

		kim.findViewById(R.id.list_mem_btn_invite).performClick();
		// With no activity able to handle the kakaolink scheme, the neutral button only shows a
		// toast. The lines that follow register an activity with a VIEW/DEFAULT filter for that
		// scheme, so the second attempt resolves and starts it.
		chooseInDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("카카오톡이 설치되어 있지 않습니다.", AppHost.lastToast());
		ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Link");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(messenger);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(messenger, filter);
		kim.findViewById(R.id.list_mem_btn_invite).performClick();
		chooseInDialog(DialogInterface.BUTTON_NEUTRAL);
		// The started link carries msg, appver and a metainfo JSON whose first entry has os set to
		// android.
		Uri link = shadowOf(main).getNextStartedActivity().getData();
		assertEquals("산악회 모임에 초대합니다.", link.getQueryParameter("msg"));
		assertEquals("1.0", link.getQueryParameter("appver"));
		assertEquals("android", new JSONObject(link.getQueryParameter("metainfo")).getJSONArray("metainfo").getJSONObject(0).getString("os"));

		// The call button starts ACTION_DIAL with a tel: URI built from the member's stored
		// number.
		kim.findViewById(R.id.list_mem_btn_call).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01022223333", dial.getDataString());
	}

	@Test
	public void aMemberIsRemovedByALongPress() throws Exception {
		// Long press, then confirm. Afterwards the backend keeps only the manager's member row,
		// and the open list drops to one row without the tab being clicked again.
		row(members(), 1).findViewById(R.id.list_mem_layout).performLongClick();
		host.confirm();
		assertEquals(1, host.backend.rows("member").size());
		assertEquals(1, ((PullToRefreshListView) main.mviewMember.getView().findViewById(R.id.view_mem_list))
				.getRefreshableView().getAdapter().getCount());
	}

	/** Runs the app's push service, on its own thread, with the intent the push stand-in started it with. */
	private static void runService(Intent intent) {
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Waits, without running the main looper, until the push stand-in has started the app's push service, and
	 * runs it; then until it has posted a notification with the ticker. Its receiver's turn comes later.
	 */
	private Notification deliverPush(GCMIntentService service, String ticker) throws InterruptedException {
		// Both waits poll every 10 ms. The first waits up to 300 times (about 3 s) for the push
		// intent, and the second waits up to 100 times (about 1 s) for a matching notification.
		// The method returns null if nothing matches, which lets the switched-off vote push be
		// checked as null.
		NotificationManager notes = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent push = null;
		for (int i = 0; i < 300 && push == null; i++) {
			Thread.sleep(10);
			// Drains every queued service start and keeps the last one with the RECEIVE action, so
			// older intents are not picked up again on the next call.
			for (Intent next; (next = shadowOf(host.app).getNextStartedService()) != null;)
				push = "com.google.android.c2dm.intent.RECEIVE".equals(next.getAction()) ? next : push;
		}
		service.onStartCommand(push, 0, 1);
		Notification shown = null;
		for (int i = 0; i < 100 && shown == null; i++) {
			Thread.sleep(10);
			for (Notification n : shadowOf(notes).getAllNotifications())
				shown = ticker.equals(String.valueOf(n.tickerText)) ? n : shown;
		}
		return shown;
	}

	@Test
	public void aPushNotifiesOnlyForTypesLeftOnAndOpensItsTab() throws Exception {
		// One service instance is built once and reused for all three pushes, because deliverPush
		// calls onStartCommand on it directly.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		// Setting the vote type's preference to "0" switches vote notifications off, so this push
		// must post nothing.
		Util.setAppPreferences(main, Define.TYPE_VOTE, "0");
		new SendMessage().sendGCM_MemberList(Define.TYPE_VOTE, "회식 장소", "홍길동");
		assertEquals(null, deliverPush(service, "[산악회]회식 장소"));

		new SendMessage().sendGCM_MemberList(Define.TYPE_NOTI, "회비 안내", "2만원");
		Notification note = deliverPush(service, "[산악회]회비 안내");
		// Tapping the notice notification yields an intent with start=NO. Act_Main opened with
		// that intent shows flipper child 1, the notices tab. A member push opens child 4, the
		// members tab.
		Intent tapped = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals("NO", tapped.getStringExtra("start"));
		Act_Main opened = host.startMain(tapped);
		assertEquals(1, ((ViewFlipper) opened.findViewById(R.id.main_view_flipper)).getDisplayedChild());

		new SendMessage().sendGCM_MemberList(Define.TYPE_MEMBER, "멤버 초대", "이영희님");
		opened = host.startMain(shadowOf(deliverPush(service, "[산악회]멤버 초대").contentIntent).getSavedIntent());
		assertEquals(4, ((ViewFlipper) opened.findViewById(R.id.main_view_flipper)).getDisplayedChild());
	}

	@Test
	public void theRegistrationCallbackKeepsTheIdAndTheReceiverHandlesPushAndBoot() throws Exception {
		Intent registered = null;
		// Drains the service starts queued so far and keeps the last one carrying a
		// registration_id, which is the registration callback.
		for (Intent next; (next = shadowOf(host.app).getNextStartedService()) != null;)
			registered = next.hasExtra("registration_id") ? next : registered;
		runService(registered);
		String id = registered.getStringExtra("registration_id");
		// Waits until the id is stored in app preferences under regis_id, then checks that the
		// backend's first user row holds the same id as userRegId.
		TestImages.await(() -> id.equals(Util.getAppPreferences(main, "regis_id")));
		assertEquals(id, host.backend.rows("user").get(0).getString("userRegId"));
		// A copy of the callback with a new id must replace userRegId on the backend.
		runService(new Intent(registered).putExtra("registration_id", "local-refreshed"));
		host.settle();
		assertEquals("a new id from GCM is uploaded", "local-refreshed", host.backend.rows("user").get(0).getString("userRegId"));

		// A RECEIVE broadcast sent straight to the app's package with a msg extra. The receiver
		// must post a notification with its own ticker and show the message as a toast.
		host.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "내일 모임").setPackage(host.app.getPackageName()));
		host.settle();
		NotificationManager notes = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("일정알림", String.valueOf(shadowOf(notes).getNotification(0).tickerText));
		assertEquals("내일 모임", AppHost.lastToast());

		// onReceive is called directly with a boot-completed intent, and the assertion checks the
		// component of the next started service.
		new AppBroadcastReceiver().onReceive(host.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent boot = shadowOf(host.app).getNextStartedService();
		assertEquals(Act_Main.class.getName(), boot.getComponent().getClassName());
	}
}
