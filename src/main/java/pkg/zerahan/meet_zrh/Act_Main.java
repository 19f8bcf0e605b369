/*
 * Runs the app's main screen: it signs the user in, loads one group ("meet") and shows its five
 * tabs plus a slide-down top menu and a right-hand menu. onCreate builds the handler first and
 * then fires web requests, and each reply lands in setHandler's switch, which starts the next
 * request: user lookup (0), sync (1), meet list (2), meet detail (3), then member push ids (5),
 * with the ad rule (7) fetched on its own. The reply to step 3 fills the header and builds the
 * starting tab in setView. Other classes reach the shared login and meet data and helpers through
 * the static instance from getInstance, so these fields hold state shared across the app's
 * screens.
 */
package pkg.zerahan.meet_zrh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.ad.AdManager;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.data.Util;
import pkg.zerahan.meet_zrh.link.KakaoLink;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.view.ViewHistory;
import pkg.zerahan.meet_zrh.view.ViewHistoryDetail;
import pkg.zerahan.meet_zrh.view.ViewLedger;
import pkg.zerahan.meet_zrh.view.ViewMeetZero;
import pkg.zerahan.meet_zrh.view.ViewMember;
import pkg.zerahan.meet_zrh.view.ViewNoti;
import pkg.zerahan.meet_zrh.view.ViewNotiDetail;
import pkg.zerahan.meet_zrh.view.ViewVote;

public class Act_Main extends Activity {

	/**
	 * Set to the running activity in onCreate; getInstance hands it to other classes so they can
	 * read the meet and login fields below.
	 */
	private static Act_Main instance = null;

	/** UI Object **/
	Context context; 							// Act_Main.xml 에 사용될 컨텍스트
	TextView mtxtTitle;							// Title TextView
	Button mbtnMenuLeft;						// Title 왼쪽 버튼
	Button mbtnMenuRight;						// Title 오른쪽 버튼
	LinearLayout mlayoutMenu;					// Menu Layout
	LinearLayout mlayoutContent;				// Content Layout
	FrameLayout mlayoutFrame;					// 중심 내용 프레임
	TextView mtxtLineInfo;						// 라인 정보
	TextView mtxtLineNoti;						// 공지 정보
	TextView mtxtMember;						// 멤버 수 정보
	TextView mtxtMoney;							// 금액 정보
	Button mbtnHistory;							// 내역 버튼
	Button mbtnNoti;							// 공지 버튼
	Button mbtnVote;							// 투표 버튼
	Button mbtnLedger;							// 가계부 버튼
	Button mbtnMember;							// 멤버 버튼

	LinearLayout mlayoutMenuRight;				// 우측 메뉴
	Button mbtnMeetSet;							// 미팅 설정
	Button mbtnMeetSel;							// 미팅 선택
	Button mbtnAlarmSet;						// 알람 설정
	Button mbtnSetting;							// 설정
	Button mbtnMyInfo;

	public LinearLayout mlayoutHistory;					// 내역 Layout
	public LinearLayout mlayoutNoti;					// 공지 Layout
	public LinearLayout mlayoutVote;					// 투표 Layout
	public LinearLayout mlayoutLedger;					// 가계부 Layout
	public LinearLayout mlayoutMember;					// 멤버 Layout
	public LinearLayout mlayoutMeetZero;

	ViewFlipper mviewFlipper;

	/** Data **/
	public DataGroup.LoginInfo mLoginInfo = null;
	/**
	 * Replaced by every meet-list reply (case 2); an empty list leaves the meet-zero page (flipper
	 * child 5) on screen and sends no detail request.
	 */
	JSONArray mJarrMeetList = null;						// 미팅 리스트
	/**
	 * The entry chosen from mJarrMeetList, by the saved LAST_MEET index or else the first one; the
	 * left menu button refuses to open while this is null.
	 */
	public JSONObject mJobjSelectMeet = null;			// 선택된 미팅
	/**
	 * First element of the meet_detail reply; getMeetName, getMeetIdx, getManagerChk and
	 * setMeetInfo all read from it, so it must be loaded before they are called.
	 */
	public JSONObject mJobjSelectMeetDetail = null;
	public JSONArray mJarrMemberData = null;			// 멤버에 대한 Data
	public JSONArray mJarrHisData = null;				// 내역 Data
	/**
	 * Filled by case 5 with one entry per member row; refreshMeet clears it before the reload
	 * chain reaches case 5 again.
	 */
	public List<String> mlistRegId = new ArrayList<String>();

	/** Object **/
	WebBaseDaoImpl restDao;
	/**
	 * Must exist before any RequestWebDao is built, which is why onCreate calls setHandler before
	 * its first request.
	 */
	public Handler handle;

	/**
	 * Text encoding handed to openKakaoAppLink in sendKakaoLink.
	 */
	private String encoding = "UTF-8";

	public ViewHistory mviewHistory = null;
	public ViewNoti mviewNoti = null;
	public ViewVote mviewVote = null;
	public ViewLedger mviewLedger = null;
	public ViewMember mviewMember = null;
	ViewMeetZero mviewMeetZero = null;

	// 상세 화면
	ViewHistoryDetail mviewHistoryDetail = null;
	ViewNotiDetail mviewNotiDetail = null;

	// 화면 현재 정보
	boolean mbMenuVisibleFlag = false;
	/**
	 * While true, the history tab shows a detail view and the back key swaps the list view back in
	 * instead of counting toward exit.
	 */
	boolean mbHistoryDtSelect = false;
	boolean mbNotiDtSelect = false;

	/**
	 * Counts back presses outside detail views; the second press within 2000 ms of the first
	 * finishes the activity.
	 */
	int backKeyClick = 0;
	long backKeyClickTime;

	// 구글 푸시
	public String mstrRegId = "";
	public String mstrPushKey;

	/**
	 * Chooses which tab setView builds first; both ledger types map to the ledger tab, and a value
	 * matching no tab builds none.
	 */
	String mstrStart = Define.TYPE_HIS;

	/**
	 * Started in onResume, ended in onPause, destroyed in onDestroy, and given the ad rule by
	 * startAd once the case 7 reply arrives.
	 */
	private AdManager mAdManager = new AdManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		instance = this;
		context = this;

		// The handler is created here, before any request, because each RequestWebDao is handed
		// this handler for its reply.
		setHandler();

		// 광고 규칙 요청
		restDao = new RequestWebDao(handle, 7, "ad/rule");
		restDao.select();

		// Image loading settings: a 2 MB LRU memory cache, a disk cache in the app cache folder
		// capped at 50 MB and 100 files, three worker threads and first-in-first-out loading.
		File cacheDir = StorageUtils.getCacheDirectory(context);
		/* 캐쉬 용량 설정 */
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();

		// The shared ImageLoader has to be initialised before any view asks it to load an image.
		ImageLoader.getInstance().init(config);

		// 시작 화면 종류
		String type = getIntent().getStringExtra("start");
		if(type != null) {
			// A launch with a "start" extra opens on that tab instead of history.
			mstrStart = type;
		}

		// 최초 로그인 체크
		restDao = new RequestWebDao(handle, 0, "user/" + Common.getMyNumber(context));
		// Starts the login chain at case 0. The handler runs on the main thread's looper, so no
		// reply can be handled before onCreate returns and the views below are assigned.
		restDao.select();

		mtxtTitle = (TextView) findViewById(R.id.main_txt_title);

		// 좌측 메뉴
		mbtnMenuLeft = (Button) findViewById(R.id.main_btn_menu_left);
		mbtnMenuLeft.setOnClickListener(mClickMain);

		// 우측 메뉴
		mbtnMenuRight = (Button) findViewById(R.id.main_btn_menu_right);
		mbtnMenuRight.setOnClickListener(mClickMain);

		// 상단 메뉴
		mlayoutMenu = (LinearLayout) findViewById(R.id.main_layout_top_menu);

		// 컨텐츠 레이아웃
		mlayoutContent = (LinearLayout) findViewById(R.id.main_layout_content);
		// A touch anywhere on the content closes an open top menu; returning false leaves the
		// touch unconsumed.
		mlayoutContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mbMenuVisibleFlag){
					setMenuVisible();
				}

				return false;
			}
		});

		// 중앙 컨텐츠 프레임
		mlayoutFrame = (FrameLayout) findViewById(R.id.main_layout_content_frame);

		// 라인 정보
		mtxtLineInfo = (TextView) findViewById(R.id.main_txt_line_info);

		// 공지 정보
		mtxtLineNoti = (TextView) findViewById(R.id.main_txt_line_noti);

		// 멤버 수
		mtxtMember = (TextView) findViewById(R.id.main_txt_member);

		// 금액 정보
		mtxtMoney = (TextView) findViewById(R.id.main_txt_money);

		// 내역 버튼
		mbtnHistory = (Button) findViewById(R.id.main_btn_history);
		mbtnHistory.setOnClickListener(mClickMenu);

		// 공지 버튼
		mbtnNoti = (Button) findViewById(R.id.main_btn_noti);
		mbtnNoti.setOnClickListener(mClickMenu);

		// 투표 버튼
		mbtnVote = (Button) findViewById(R.id.main_btn_vote);
		mbtnVote.setOnClickListener(mClickMenu);

		// 가계부 버튼
		mbtnLedger = (Button) findViewById(R.id.main_btn_ledger);
		mbtnLedger.setOnClickListener(mClickMenu);

		// 멤버 버튼
		mbtnMember = (Button) findViewById(R.id.main_btn_member);
		mbtnMember.setOnClickListener(mClickMenu);

		// 우측 메뉴 레이아웃
		mlayoutMenuRight = (LinearLayout) findViewById(R.id.main_layout_right_menu);

		// 미팅 설정 버튼
		mbtnMeetSet = (Button) findViewById(R.id.main_btn_right_meet_set);
		mbtnMeetSet.setOnClickListener(mClickMenuRight);

		// 미팅 선택 버튼
		mbtnMeetSel = (Button) findViewById(R.id.main_btn_right_meet_select);
		mbtnMeetSel.setOnClickListener(mClickMenuRight);

		// 알람 설정 버튼
		mbtnAlarmSet = (Button) findViewById(R.id.main_btn_right_alarm_set);
		mbtnAlarmSet.setOnClickListener(mClickMenuRight);

		// 설정 버튼
		mbtnSetting = (Button) findViewById(R.id.main_btn_right_set);
		mbtnSetting.setOnClickListener(mClickMenuRight);

		// 내 정보 수정 버튼
		mbtnMyInfo = (Button) findViewById(R.id.main_btn_right_myinfo_set);
		mbtnMyInfo.setOnClickListener(mClickMenuRight);

		// The right menu starts hidden and is toggled by setRightMenuVisible.
		mlayoutMenuRight.setVisibility(View.GONE);

		// 알람 설정 버튼 숨김
		mbtnAlarmSet.setVisibility(View.GONE);

		mlayoutHistory = (LinearLayout) findViewById(R.id.main_layout_history);
		mlayoutNoti = (LinearLayout) findViewById(R.id.main_layout_noti);
		mlayoutVote = (LinearLayout) findViewById(R.id.main_layout_vote);
		mlayoutLedger = (LinearLayout) findViewById(R.id.main_layout_ledger);
		mlayoutMember = (LinearLayout) findViewById(R.id.main_layout_member);

		mlayoutMeetZero = (LinearLayout) findViewById(R.id.main_layout_meet_zero);
		// Built here so the meet-zero page has content before any meet loads; setView rebuilds it
		// after each meet is shown.
		mviewMeetZero = new ViewMeetZero(context);
		mlayoutMeetZero.addView(mviewMeetZero.getView());

		mviewFlipper = (ViewFlipper) findViewById(R.id.main_view_flipper);

		// The centre title button opens Act_Vending.
		Button btn = (Button)findViewById(R.id.main_btn_menu_center);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Act_Main.this, Act_Vending.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// AdManager 광고 툴 호출 (이벤트에 따라 시작/재개/종료를 해줍니다.)
		mAdManager.startAdSolution();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// AdManager 광고 툴 호출 (이벤트에 따라 시작/재개/종료를 해줍니다.)
		mAdManager.doDestory();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// AdManager 광고 툴 호출 (이벤트에 따라 시작/재개/종료를 해줍니다.)
		mAdManager.endAdSolution();
		super.onPause();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 푸쉬 설정 함수
	public void SetPush(boolean stat) {
		// Stores the registered marker in preferences before branching, so it is written whether
		// push is turned on or off.
		Util.setAppPreferences(context, Define.KEY_USER_REGISTER, "1");

		if(stat) {
			Log.d("test", "푸쉬 메시지를 받습니다.");
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			// A non-empty stored id is reused. Otherwise registration is requested and the id is
			// read back straight after; it is still empty while registration runs, and
			// GCMIntentService.onRegistered calls this again once the id is there.
			if(GCMRegistrar.getRegistrationId(context).equals("")) {
				GCMRegistrar.register(context, Define.PROJECT_ID);
				mstrRegId = GCMRegistrar.getRegistrationId(context);
			} else {
				mstrRegId = GCMRegistrar.getRegistrationId(context);
			}

			// An empty id means registration has not finished yet, so nothing is sent now; when it
			// is not empty it is stored on the server with the user's idx, and the reply goes to
			// case 6. getMyIdx requires mLoginInfo, which case 0 sets before calling here.
			if(!mstrRegId.equals("")) {
				restDao = new RequestWebDao(handle, 6, "user/regid");

				Bundle bundle = new Bundle();
				bundle.putString("userIdx", getMyIdx());
				bundle.putString("userRegId", mstrRegId);
				restDao.update(bundle);
			}
		} else {
			Log.d("test", "푸쉬 메시지를 받지 않습니다.");

			GCMRegistrar.unregister(context);
		}

		// Runs on both branches so the alarm defaults exist after the first push setup.
		setAlarm();
	}

	// Default Alarm Setting, first Setting == "ON"
	private void setAlarm(){
		if(Util.getAppPreferences(context, Define.TYPE_HIS).equals("")){
			Util.setAppPreferences(context, Define.TYPE_HIS, "1");
			Util.setAppPreferences(context, Define.TYPE_NOTI, "1");
			Util.setAppPreferences(context, Define.TYPE_VOTE, "1");
			Util.setAppPreferences(context, Define.TYPE_LEDGER_FEE, "1");
			Util.setAppPreferences(context, Define.TYPE_LEDGER_EXPENSE, "1");
			Util.setAppPreferences(context, Define.TYPE_MEMBER, "1");
		}
	}

	/**
	 * Returns the activity that onCreate stored; other classes go through it to call the public
	 * helpers and fields.
	 */
	public static synchronized Act_Main getInstance() {
		if( instance == null ) {
			instance = new Act_Main();
		}
		return instance;
	}

	// 핸들러 설정
	void setHandler() {
		// Each case parses the reply text in msg.obj as JSON; when that parse fails the object
		// stays null and the case does nothing further.
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch(msg.what) {
				// 로그인 처리 서버 응답
				case 0:
					JSONObject jObj = null;

					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if(jObj != null) {
						try {
							// userInfo holds an array given as a string; the first element is the
							// user. A missing key, an empty array or any missing field throws
							// JSONException, which sends the user to the registration screen.
							JSONArray jArr = new JSONArray(jObj.getString("userInfo"));
							JSONObject userData = jArr.getJSONObject(0);

							if(userData != null) {
								DataGroup.LoginInfo info = new DataGroup.LoginInfo();

								info.UserIdx = userData.getString("userIdx");
								info.Number = userData.getString("userNumber");
								info.Email = userData.getString("userMail");
								info.NickName = userData.getString("userNick");
								info.Name = userData.getString("userName");
								info.FileIdx = userData.getString("userImg");
								info.FilePath = userData.getString("filePath");
								info.FileName = userData.getString("fileName");
								info.Stat = userData.getString("userStat");
								info.Block = userData.getString("userBlock");

								// Stored before SetPush because SetPush reads the user idx through
								// getMyIdx.
								mLoginInfo = info;

								showMsg(R.string.sync_ing);

								// push
								SetPush(true);

								// 정보 동기화 진행
								restDao = new RequestWebDao(handle, 1, "user/sync/" + info.Number + "/" + info.UserIdx + "/" + Uri.encode(info.Name));
								restDao.select();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// 회원가입이 안되어 있으므로 회원가입 화면으로 이동
							Intent intent = new Intent(Act_Main.this, Act_Regis_User.class);
							startActivity(intent);
						}
					}
					break;

				// 싱크를 마쳤으니 Meet 리스트를 요청한다.
				case 1:
					JSONObject jObj_sync = null;

					try {
						jObj_sync = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(jObj_sync != null) {
						try {
							int result = jObj_sync.getInt("result");

							// Only a result of 1 continues to the meet list; any other value shows
							// the failure toast and ends the chain.
							if(result == 1) {
								showMsg(R.string.sync_suc);

								// 싱크 성공이므로
								// 미팅 정보를 가져온다.
								restDao = new RequestWebDao(handle, 2, "meet/" + mLoginInfo.UserIdx);
								restDao.select();
							} else {
								showMsg(R.string.sync_fail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				// 미팅 리스트를 받았으니 기본 미팅을 선택한다.
				case 2:
					JSONObject jObj_meet = null;

					try {
						jObj_meet = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(jObj_meet != null) {
						try {
							JSONArray jArr = new JSONArray(jObj_meet.getString("meetList"));
							mJarrMeetList = jArr;

							if(mJarrMeetList == null || mJarrMeetList.length() == 0) {
								// No meets: shows flipper child 5 and skips the detail request.
								mviewFlipper.setDisplayedChild(5);
							} else {
								if(mJarrMeetList.length() > 0) {
									// 마지막으로 선택한 모임을 가지고 온다
									if(!Util.getAppPreferences(context, "LAST_MEET").equals("")){
										//없을 경우에는 0번째 방을 선택
										String lastMeet = Util.getAppPreferences(context, "LAST_MEET");

										mJobjSelectMeet = null;
										// The loop has no break, so if two entries share the saved
										// index the last one wins; e.g. LAST_MEET "12" with
										// entries "7" and "12" selects the second.
										for(int i = 0; i < mJarrMeetList.length(); i++){
											if(mJarrMeetList.getJSONObject(i).getString("meetIdx").equals(lastMeet)){
												mJobjSelectMeet = mJarrMeetList.getJSONObject(i);
											}
										}

										// The fallback runs when no listed meet has the saved
										// index, on a reload too. It picks the first meet and
										// overwrites LAST_MEET, so a saved index that no longer
										// appears in the list is replaced.
										if(mJobjSelectMeet == null){
											mJobjSelectMeet = mJarrMeetList.getJSONObject(0);

											Util.setAppPreferences(context, "LAST_MEET", mJobjSelectMeet.getString("meetIdx"));
										}

									} else {
										mJobjSelectMeet = mJarrMeetList.getJSONObject(0);

										Util.setAppPreferences(context, "LAST_MEET", mJobjSelectMeet.getString("meetIdx"));
									}

									// The reply goes to case 3, which displays the chosen meet.
									restDao = new RequestWebDao(handle, 3, "meet/detail/" + mJobjSelectMeet.getString("meetIdx"));
									restDao.select();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				// 미팅 정보를 가지고 왔으니 화면에 표시한다.
				case 3:
					JSONObject jObj_meetDetail = null;

					try {
						jObj_meetDetail = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(jObj_meetDetail != null) {
						try {
							JSONArray jArr = new JSONArray(jObj_meetDetail.getString("meet_detail"));

							// Stored before setMeetInfo, which reads every header value from this
							// object.
							mJobjSelectMeetDetail = jArr.getJSONObject(0);

							mviewFlipper.setDisplayedChild(0);

							setMeetInfo();

							// Regi Id 조회
							restDao = new RequestWebDao(handle, 5, "user/regid_list/" + getMeetIdx());
							restDao.select();

							// Clearing the flag first makes setMenuVisible take its opening
							// branch, so the top menu is always open after a meet loads.
							mbMenuVisibleFlag = false;
							setMenuVisible();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				// 내역 화면 데이터 갱신
				case 4:
					// Arrives one second after setView; it skips quietly when no meet detail or no
					// history view exists yet.
					if(mJobjSelectMeetDetail != null) {
						if(mviewHistory != null) {
							mviewHistory.setData();
						}
					}
					break;

				// 미팅 멤버 Regi Id 목록
				case 5:
					JSONObject jObj_regId = null;

					try {
						jObj_regId = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(jObj_regId != null) {
						try {
							JSONArray jArr = new JSONArray(jObj_regId.getString("regIdList"));

							for(int i = 0; i < jArr.length(); i++) {
								String userRegId = jArr.getJSONObject(i).getString("userRegId");

								mlistRegId.add(userRegId);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				// Regi Id 등록 결과
				case 6:
					JSONObject jObj_regResult = null;

					try {
						jObj_regResult = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						if(jObj_regResult != null) {
							// Any result above 0 counts as success; zero or less shows nothing.
							if(jObj_regResult.getInt("result") > 0) {
								showMsg(R.string.regis_suc);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;

				// 광고 규칙
				case 7:
					JSONObject jObj_ad = null;

					try {
						jObj_ad = new JSONObject(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(jObj_ad != null) {
						try {
							JSONArray jarr = new JSONArray(jObj_ad.getString("adRule"));

							// The rule text is the adRule field of the first array element; a
							// missing field or an empty array only logs.
							startAd(jarr.getJSONObject(0).getString("adRule"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				}
			}
		};
	}

	// 항목을 초기화 하는 함수
	private void setView() {
		// Builds a new view for the start tab, shows its flipper child and highlights its button,
		// using the same index order 0 history, 1 notice, 2 vote, 3 ledger, 4 member that
		// viewVisible and setMainBtnBackground use.
		if(mstrStart.equals(Define.TYPE_HIS)) {
			mlayoutHistory.removeAllViews();

			mviewHistory = new ViewHistory(context);

			mlayoutHistory.addView(mviewHistory.getView());

			mviewFlipper.setDisplayedChild(0);

			setMainBtnBackground(0);
		} else if(mstrStart.equals(Define.TYPE_NOTI)) {
			mlayoutNoti.removeAllViews();

			mviewNoti = new ViewNoti(context);

			mlayoutNoti.addView(mviewNoti.getView());

			mviewFlipper.setDisplayedChild(1);

			setMainBtnBackground(1);
		} else if(mstrStart.equals(Define.TYPE_VOTE)) {
			mlayoutVote.removeAllViews();

			mviewVote = new ViewVote(context);

			mlayoutVote.addView(mviewVote.getView());

			mviewFlipper.setDisplayedChild(2);

			setMainBtnBackground(2);
		} else if(mstrStart.equals(Define.TYPE_LEDGER_EXPENSE) || mstrStart.equals(Define.TYPE_LEDGER_FEE)) {
			mlayoutLedger.removeAllViews();

			mviewLedger = new ViewLedger(context);

			mlayoutLedger.addView(mviewLedger.getView());

			mviewFlipper.setDisplayedChild(3);

			setMainBtnBackground(3);
		} else if(mstrStart.equals(Define.TYPE_MEMBER)) {
			mlayoutMember.removeAllViews();

			mviewMember = new ViewMember(context);

			mlayoutMember.addView(mviewMember.getView());

			mviewFlipper.setDisplayedChild(4);

			setMainBtnBackground(4);
		}

		// Rebuilt on every call so the meet-zero page is recreated after each meet change.
		mviewMeetZero = new ViewMeetZero(context);
		mlayoutMeetZero.removeAllViews();
		mlayoutMeetZero.addView(mviewMeetZero.getView());

		// 잠시 후 내역 데이터 갱신
		handle.sendEmptyMessageDelayed(4, 1000);
	}

	// View GONE/VISIBLE
	private void viewVisible(int menu) {
		// Exactly one of the five tab layouts is visible for 0 to 4; any other number hides all
		// five.
		if(menu == 0)
			mlayoutHistory.setVisibility(View.VISIBLE);
		else
			mlayoutHistory.setVisibility(View.GONE);

		if(menu == 1)
			mlayoutNoti.setVisibility(View.VISIBLE);
		else
			mlayoutNoti.setVisibility(View.GONE);

		if(menu == 2)
			mlayoutVote.setVisibility(View.VISIBLE);
		else
			mlayoutVote.setVisibility(View.GONE);

		if(menu == 3)
			mlayoutLedger.setVisibility(View.VISIBLE);
		else
			mlayoutLedger.setVisibility(View.GONE);

		if(menu == 4)
			mlayoutMember.setVisibility(View.VISIBLE);
		else
			mlayoutMember.setVisibility(View.GONE);
	}

	// 내역화면 변경
	public void setViewHistoryDetail(JSONObject obj) {
		// The flag tells onKeyDown to put back mviewHistory's view, so mviewHistory has to exist
		// before this is called.
		mbHistoryDtSelect = true;

		mviewHistoryDetail = new ViewHistoryDetail(context, obj);

		mlayoutHistory.removeAllViews();

		mlayoutHistory.addView(mviewHistoryDetail.getView());
	}

	// 공지화면 값 변경
	public void setViewNotiDetail(JSONObject obj) {
		// Same swap for notices; the back key re-adds mviewNoti's view, so it must already have
		// been built.
		mbNotiDtSelect = true;

		mviewNotiDetail = new ViewNotiDetail(context, obj);

		mlayoutNoti.removeAllViews();

		mlayoutNoti.addView(mviewNotiDetail.getView());
	}

	// 리스트 높이 가져오기
	public int getContentHeight() {
		// getHeight is 0 until the flipper has been laid out, so callers get 0 if they ask too
		// early.
		return mviewFlipper.getHeight();
	}

	// 리스트 폭 가져오기
	public int getContentWidth() {
		return mviewFlipper.getWidth();
	}

	// 변경된 방정보를 새로고침 한다.
	public void refreshMeet() {
		// Clears the push ids so case 5 refills them for the newly loaded meet; the chain restarts
		// at case 2 without login or sync, so mLoginInfo must already be set.
		mlistRegId.clear();
		restDao = new RequestWebDao(handle, 2, "meet/" + mLoginInfo.UserIdx);
		restDao.select();
	}

	// 미팅 정보를 항목에 설정
	private void setMeetInfo() {
		try {
			// A missing key stops the remaining fields but setView still runs. For example
			// totalMem "5" shows as the member label, " : 5" and the person suffix; balanceTotal
			// is read as an int and passed through Common.setComma before the currency suffix.
			mtxtTitle.setText(mJobjSelectMeetDetail.getString("meetName"));
			mtxtMember.setText(getResources().getString(R.string.member) + " : " + mJobjSelectMeetDetail.getString("totalMem") + getResources().getString(R.string.person_));
			mtxtLineInfo.setText(mJobjSelectMeetDetail.getString("meetLineInfo"));
			mtxtLineNoti.setText(mJobjSelectMeetDetail.getString("meetLineNoti"));
			mtxtMoney.setText(getResources().getString(R.string.balance) + " : " + Common.setComma(mJobjSelectMeetDetail.getInt("balanceTotal")) + getResources().getString(R.string.won));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setView();
	}

	public void chkMenuVisible() {
		// Only closes the menu; when it is already closed nothing happens, unlike setMenuVisible,
		// which toggles.
		if(mbMenuVisibleFlag) {
			setMenuVisible();
		}
	}

	// 메뉴 설정 함수
	private void setMenuVisible() {
		TranslateAnimation ta = null;

		// Opening pushes the content down by setting a top margin equal to the menu's height; if
		// the menu has not been laid out its height is 0 and nothing moves.
		if(!mbMenuVisibleFlag) {
			ta = new TranslateAnimation(0, 0, 0, mlayoutMenu.getHeight());
			ta.setDuration(500);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mlayoutContent.getLayoutParams());
			param.setMargins(0, mlayoutMenu.getHeight(), 0, 0);

			mlayoutContent.setLayoutParams(param);

			mbMenuVisibleFlag = true;
		} else {
			// Closing slides the content up from the menu's height to 0 over 500 ms and resets the
			// margin.
			ta = new TranslateAnimation(0, 0, mlayoutMenu.getHeight(), 0);
			ta.setDuration(500);

			mlayoutContent.setAnimation(ta);
			mbMenuVisibleFlag = false;

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mlayoutContent.getLayoutParams());
			param.setMargins(0, 0, 0, 0);

			mlayoutContent.setLayoutParams(param);
		}
	}

	// 하단 메뉴 버튼 이미지 표시
	private void setMainBtnBackground(int num) {
		// 0 to 4 marks that button and resets the other four; any other number resets all five.
		if(num == 0) {
			mbtnHistory.setBackgroundResource(R.drawable.btn_trans_red);
		} else {
			mbtnHistory.setBackgroundResource(R.drawable.main_menu_over);
		}

		if(num == 1) {
			mbtnNoti.setBackgroundResource(R.drawable.btn_trans_red);
		} else {
			mbtnNoti.setBackgroundResource(R.drawable.main_menu_over);
		}

		if(num == 2) {
			mbtnVote.setBackgroundResource(R.drawable.btn_trans_red);
		} else {
			mbtnVote.setBackgroundResource(R.drawable.main_menu_over);
		}

		if(num == 3) {
			mbtnLedger.setBackgroundResource(R.drawable.btn_trans_red);
		} else {
			mbtnLedger.setBackgroundResource(R.drawable.main_menu_over);
		}

		if(num == 4) {
			mbtnMember.setBackgroundResource(R.drawable.btn_trans_red);
		} else {
			mbtnMember.setBackgroundResource(R.drawable.main_menu_over);
		}
	}

	// 리스너 구현부
	View.OnClickListener mClickMain = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// 좌측 메뉴 버튼
			case R.id.main_btn_menu_left:
				// Without a selected meet the top menu stays shut and a toast explains why.
				if(mJobjSelectMeet == null) {
					showMsg(R.string.no_meet_create);

					break;
				}

				// The right menu is closed first so that only one menu is open at a time.
				if(mlayoutMenuRight.getVisibility() == View.VISIBLE) {
					setRightMenuVisible();
				}

				// layout.xml 상단 메뉴를 활성화 or 비활성화 한다.
				setMenuVisible();

				break;

				// 우측 메뉴 버튼
			case R.id.main_btn_menu_right:
				// The meet settings button is shown only when getManagerChk finds the user is this
				// meet's manager.
				if(getManagerChk()) {
					mbtnMeetSet.setVisibility(View.VISIBLE);
				} else {
					mbtnMeetSet.setVisibility(View.GONE);
				}

				// Closes the top menu before toggling the right menu, so both are never open
				// together.
				if(mbMenuVisibleFlag) {
					setMenuVisible();
				}

				setRightMenuVisible();
				break;
			}
		}
	};

	// 상단 메뉴
	View.OnClickListener mClickMenu = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tab taps are ignored unless the top menu is open.
			if(mbMenuVisibleFlag) {
				switch(v.getId()) {
				// 내역 버튼
				case R.id.main_btn_history:
					// History reuses the mviewHistory built in setView, or builds it when the app
					// started on another tab, and calls setData on it. The other tabs build a new
					// view on every tap.
					if(mviewHistory == null) {
						mviewHistory = new ViewHistory(context);
					}

					mlayoutHistory.removeAllViews();

					mlayoutHistory.addView(mviewHistory.getView());

					// Cleared so the back key will not try to restore a detail view after the list
					// is re-added.
					mbHistoryDtSelect = false;

					viewVisible(0);

					setMainBtnBackground(0);

					mviewFlipper.setDisplayedChild(0);

					mviewHistory.setData();

					break;
				// 공지 버튼
				case R.id.main_btn_noti:
					mlayoutNoti.removeAllViews();

					mviewNoti = new ViewNoti(context);

					mlayoutNoti.addView(mviewNoti.getView());

					viewVisible(1);

					setMainBtnBackground(1);

					mviewFlipper.setDisplayedChild(1);

					break;
				// 투표 버튼
				case R.id.main_btn_vote:
					mlayoutVote.removeAllViews();

					mviewVote = new ViewVote(context);

					mlayoutVote.addView(mviewVote.getView());

					viewVisible(2);

					setMainBtnBackground(2);

					mviewFlipper.setDisplayedChild(2);

					break;
				// 가계부 버튼
				case R.id.main_btn_ledger:
					mlayoutLedger.removeAllViews();

					mviewLedger = new ViewLedger(context);

					mlayoutLedger.addView(mviewLedger.getView());

					viewVisible(3);

					setMainBtnBackground(3);

					mviewFlipper.setDisplayedChild(3);

					break;
				// 멤버 버튼
				case R.id.main_btn_member:
					mlayoutMember.removeAllViews();

					mviewMember = new ViewMember(context);

					mlayoutMember.addView(mviewMember.getView());

					viewVisible(4);

					setMainBtnBackground(4);

					mviewFlipper.setDisplayedChild(4);

					break;
				}
			}
		}
	};

	// 우측 메뉴 버튼
	View.OnClickListener mClickMenuRight = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;

			switch(v.getId()) {
			// 미팅 정보 설정
			case R.id.main_btn_right_meet_set:
				intent = new Intent(Act_Main.this, Act_MeetSetting.class);
				startActivity(intent);
				break;

				// 미팅 선택
			case R.id.main_btn_right_meet_select:
				intent = new Intent(Act_Main.this, Act_MeetSelect.class);
				startActivity(intent);
				break;

				// 알람 설정
			case R.id.main_btn_right_alarm_set:
				intent = new Intent(Act_Main.this, Act_Alarm_Setting.class);
				startActivity(intent);
				break;

				// 내정보 설정
			case R.id.main_btn_right_myinfo_set:
				intent = new Intent(Act_Main.this, Act_Regis_User.class);
				// Same registration screen that case 0 opens for new users; the update extra is
				// set here and not there.
				intent.putExtra("update", true);
				startActivity(intent);
				break;

				// 설정
			case R.id.main_btn_right_set:
				intent = new Intent(Act_Main.this, Act_Setting.class);
				startActivity(intent);
				break;
			}

			// Runs after every choice and toggles the menu, which closes it since it was open to
			// be tapped.
			setRightMenuVisible();
		}
	};

	// 우측 메뉴 설정
	private void setRightMenuVisible() {
		// Any state other than GONE, INVISIBLE included, is turned to GONE.
		if(mlayoutMenuRight.getVisibility() == View.GONE) {
			mlayoutMenuRight.setVisibility(View.VISIBLE);
		} else {
			mlayoutMenuRight.setVisibility(View.GONE);
		}
	}

	// Toast Message 설정
	public void showMsg(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}

	public void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 다른 Activity 호출
	public void intentActivity(Intent intent) {
		// Lets other classes start activities through this one.
		startActivity(intent);
	}

	/**
	 * True only when the logged-in user's idx equals the meet's mngIdx. No meet loaded yet or a
	 * missing mngIdx gives false.
	 */
	public boolean getManagerChk() {
		// Reads the shared instance, so the result depends on the activity stored by onCreate.
		boolean flag = false;

		try {
			if(getInstance().mJobjSelectMeetDetail != null && getInstance().mLoginInfo.UserIdx.equals(getInstance().mJobjSelectMeetDetail.getString("mngIdx"))) {
				flag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flag;
	}

	public String getMeetName() {
		// An absent meetName key leaves the empty string.
		String name = "";

		try {
			name = mJobjSelectMeetDetail.getString("meetName");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return name;
	}

	public String getMeetIdx() {
		// An absent meetIdx key leaves the empty string; the case 5 request uses this value in its
		// path.
		String idx = "";

		try {
			idx = mJobjSelectMeetDetail.getString("meetIdx");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return idx;
	}

	public String getMyIdx() {
		// Valid only after case 0 has set mLoginInfo.
		return mLoginInfo.UserIdx;
	}

	public String getMyName() {
		return mLoginInfo.Name;
	}

	// 카카오톡 초대링크 설정
	// 카카오링크 전송
	public void sendKakaoLink() {
		// The message template is the app_name_1 string resource, filled in with the current meet
		// name through String.format.
		final String templateId = context.getResources().getString(R.string.app_name_1);

		final String msg = String.format(templateId, getInstance().getMeetName());

		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", "market://details?id=pkg.zerahan.meet_zrh");
		metaInfoAndroid.put("executeurl", "kakaoLinkTest://starActivity");

		Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
		metaInfoIOS.put("os", "ios");
		metaInfoIOS.put("devicetype", "phone");
		metaInfoIOS.put("installurl", "your iOS app install url");
		metaInfoIOS.put("executeurl", "kakaoLinkTest://starActivity");

		// The link metadata holds one map per platform: Android first, then iOS.
		metaInfoArray.add(metaInfoAndroid);
		metaInfoArray.add(metaInfoIOS);

		// [1] 카카오링크 인스턴스를 구한다.
		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());

		// 카카오 설치여부를 확인한다.
		if (!kakaoLink.isAvailableIntent()) {
			// When the KakaoLink intent cannot be opened, a toast is shown instead.
			showMsg(R.string.no_kakao);
		}
		else {
			// [3] 카카오 인텐트를 실행한다.
			try {
				// The version name comes from the package manager; if the package is not found,
				// the error is only logged and no link is sent.
				kakaoLink.openKakaoAppLink(this, "http://link.kakao.com/?test-android-app", msg, getPackageName(), getPackageManager().getPackageInfo(getPackageName(), 0).versionName, getResources().getString(R.string.app_name), encoding, metaInfoArray);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves a history or notice detail view, putting the list back without
			// counting toward exit.
			if(mbHistoryDtSelect) {
				mlayoutHistory.removeAllViews();

				mlayoutHistory.addView(mviewHistory.getView());

				mbHistoryDtSelect = false;
			} else if(mbNotiDtSelect) {
				mlayoutNoti.removeAllViews();

				mlayoutNoti.addView(mviewNoti.getView());

				mbNotiDtSelect = false;
			} else {
				long currentTime = System.currentTimeMillis();

				// Example: press at 0 ms sets the count to 1 and starts a thread that resets it
				// after 2000 ms; a press at 1500 ms makes it 2 with a gap within 2000, so the
				// activity finishes. A press after the reset counts as a first press again.
				backKeyClick++;

				if(backKeyClick == 1) {
					backKeyClickTime = System.currentTimeMillis();

					Toast t = Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT);
					t.setDuration(2000);
					t.show();

					// 2초 뒤 뒤로가기 횟수 초기화
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							backKeyClick = 0;
						}
					});

					th.start();
				} else if(backKeyClick == 2) {
					if((currentTime - backKeyClickTime) <= 2000) {
						finish();

						return super.onKeyDown(keyCode, event);
					} else {
						// A second press that arrives late resets the count, so the next press
						// starts over.
						backKeyClick = 0;
					}
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		// Back presses are consumed here, except for the exit path, so the default back action
		// never runs on its own.
		return true;
	}

	/**
	 * Exposes registerForContextMenu under this name for other classes holding the activity.
	 */
	public void registerForContextMenu_(View view) {
		registerForContextMenu(view);
	}

	// 광고 실행
	private void startAd(String adRule) {
		// The language code of the current locale, e.g. "ko" for a Korean locale, is passed with
		// the rule to AdManager.init.
		String curLanguage = context.getResources().getConfiguration().locale.getLanguage();

		mAdManager.init(this, curLanguage, adRule);
	}
}
