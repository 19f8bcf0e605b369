/*
 * Application-wide constants: preference keys, push credentials, the backend base address,
 * database and log names, numeric request-method codes, a page size, an image folder path and
 * two-letter notification type codes. Most are mutable public statics, so any class can reassign
 * them at runtime.
 */
package pkg.zerahan.meet_zrh.data;

public class Define {

	public static String KEY_PUSH = "KEY_PUSH";
	public static String KEY_PUSH_KEY = "KEY_PUSH_KEY";
	public static String KEY_USER_REGISTER = "KEY_USER_REGISTER";
	
	public static String API_KEY = "YOUR_API_KEY";
	public static String PROJECT_ID = "YOUR_PROJECT_ID";
	
	// The system property meet.server points the app at another backend.
	public static String Server = System.getProperty("meet.server", "http://203.0.113.10:8081/meet/mobile/");
	
	/**
	 * Also names the private SharedPreferences file that Util reads and writes, and tags
	 * SendMessage's log output.
	 */
	public static final String APP_TAG = "MEET_TAG";
	public static final String DB_NAME = "zrh.db";
	public static final int WEB_GET = 1;
	public static final int WEB_POST = 2;
	public static final int WEB_PUT = 3;
	public static final int WEB_DELETE = 4;
	public static int DEFAULT_PAGE = 30;
	public static String Save_ImageFilePath = "/zerahan_images";



	// 알람 타입 등록
	public static String TYPE_HIS = "HI";
	public static String TYPE_NOTI = "NO";
	public static String TYPE_VOTE = "VO";
	public static String TYPE_LEDGER_FEE = "LF";
	public static String TYPE_LEDGER_EXPENSE = "LE";
	public static String TYPE_MEMBER = "MB";
	public static String TYPE_USER = "US";
}
