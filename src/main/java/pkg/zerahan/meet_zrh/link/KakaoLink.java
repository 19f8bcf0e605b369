package pkg.zerahan.meet_zrh.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.data.Define;

/**
 * 카카오링크: builds a kakaolink: link from its arguments and starts the installed app that handles it.
 */
public class KakaoLink {
	private static final String LINK = "kakaolink://sendurl";
	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		// The application context is kept instead of the caller's, so holding a KakaoLink keeps no
		// Activity alive.
		return new KakaoLink(context.getApplicationContext());
	}

	/** Whether an installed app handles kakaolink: links. */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Call isAvailableIntent first, because startActivity throws when nothing handles the URI and
	 * that exception is not caught here. encoding names the charset given to URLEncoder; an
	 * unknown name is only logged, and nothing starts.
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		try {
			JSONArray metaInfo = new JSONArray();
			// Each map becomes one JSON object, so a list holding the map k=v ends up as
			// {"metainfo":[{"k":"v"}]} before it is encoded into the metainfo parameter.
			for (Map<String, String> item : metaInfoArray)
				metaInfo.put(new JSONObject(item));
			// Every value is URL-encoded with the given charset; with UTF-8 the message hi there
			// travels as hi+there, and type is always app.
			String uri = LINK + "?msg=" + URLEncoder.encode(message, encoding)
					+ "&url=" + URLEncoder.encode(url, encoding)
					+ "&appid=" + URLEncoder.encode(appId, encoding)
					+ "&appver=" + URLEncoder.encode(appVer, encoding)
					+ "&appname=" + URLEncoder.encode(appName, encoding)
					+ "&type=app"
					+ "&metainfo=" + URLEncoder.encode(new JSONObject().put("metainfo", metaInfo).toString(), encoding);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (UnsupportedEncodingException e) {
			Log.e(Define.APP_TAG, e.toString());
		} catch (JSONException e) {
			Log.e(Define.APP_TAG, e.toString());
		}
	}
}
