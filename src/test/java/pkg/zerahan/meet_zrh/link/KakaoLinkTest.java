package pkg.zerahan.meet_zrh.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kakaolink: link built from the arguments, and no link app installed. */
@RunWith(RobolectricTestRunner.class)
public class KakaoLinkTest {

	@Test
	public void linkCarriesEncodedArgumentsWhenAnAppHandlesIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KakaoLink link = KakaoLink.getLink(activity);
		assertFalse(link.isAvailableIntent());

		ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Link");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, filter);
		assertTrue(link.isAvailableIntent());

		Map<String, String> android = new TreeMap<String, String>();
		android.put("os", "android");
		ArrayList<Map<String, String>> meta = new ArrayList<Map<String, String>>();
		meta.add(android);
		link.openKakaoAppLink(activity, "http://x/?a=1", "모임 초대 & 안내", "pkg.id", "1.0", "모임관리", "UTF-8", meta);

		Uri uri = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("kakaolink", uri.getScheme());
		assertEquals("모임 초대 & 안내", uri.getQueryParameter("msg"));
		assertEquals("http://x/?a=1", uri.getQueryParameter("url"));
		assertEquals("pkg.id", uri.getQueryParameter("appid"));
		assertEquals("모임관리", uri.getQueryParameter("appname"));
		JSONObject metaInfo = new JSONObject(uri.getQueryParameter("metainfo"));
		assertEquals("android", metaInfo.getJSONArray("metainfo").getJSONObject(0).getString("os"));
	}
}
