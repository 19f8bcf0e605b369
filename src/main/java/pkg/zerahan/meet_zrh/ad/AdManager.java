/*
 * Rotates banner ads from several ad SDKs inside one layout, showing one network at a time and
 * moving to the next on a failure or after a set number of loads. A comma-separated "name:count"
 * rule string builds an ordered list of AdItem views. requestNextAd picks an entry and starts it.
 * Each SDK listener reports back through showAd or hideAd, and these either schedule a delayed
 * move on a Handler or move on at once. mRequesAdType blocks overlapping requests until a callback
 * clears it. The current type and its display count survive restarts through default
 * SharedPreferences.
 */
package pkg.zerahan.meet_zrh.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.nbpcorp.mobilead.sdk.MobileAdListener;
import com.nbpcorp.mobilead.sdk.MobileAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import net.daum.adam.publisher.impl.AdError;

import pkg.zerahan.meet_zrh.R;

/*
 * AD Application Programming Interface
 * 
 *	multi ad agencies ad solution
 */
public class AdManager {
	private static final String TAG = AdManager.class.getSimpleName();
	//AD module id and constant
	public static final int	   ADTYPE_ADMOB	 = 0;
	public static final int	   ADTYPE_ADAM	 = 1;
	public static final int	   ADTYPE_INMOBI = 2;
	public static final int	   ADTYPE_SAMSUNG = 3;
	public static final int	   ADTYPE_NAVER = 4;
	public static final String ADNAME_ADMOB = "admob";
	public static final String ADNAME_ADAM = "adam";
	public static final String ADNAME_INMOBI = "inmobi";
	public static final String ADNAME_SAMSUNG = "samsung";
	public static final String ADNAME_NAVER = "naver";
	/**
	 * Used twice: as the InMobi refresh interval and, times 1000, as the 25000 ms wait before
	 * rotating after the display quota is reached.
	 */
	private static final int   REFRESH_INTERVAL = 25; //(seconds)
	/**
	 * Rules are fetched again when the time stored under KEY_AD_LASTTIME is more than 10,800,000
	 * ms old.
	 */
	private static final long  RULE_REQUEST_INTERVAL = 3 * 60 * 60 * 1000L; // 3 hours
	/**
	 * Minimum gap between interstitial shows, 1,800,000 ms.
	 */
	private static final long  RULE_INTERSTITIAL_INTERVAL = 30 * 60 * 1000L; // 30 minutes
	/**
	 * Used when a rule gives no count, or a count that is below 1 or not a number.
	 */
	private static final int   DEFAULT_DISPLAY_COUNT = 5;
	/**
	 * Handler message codes; DELAY_REQUEST carries the type just shown in arg1.
	 */
	private static final int   DELAY_REQUEST = 1;
	private static final int   UPDATE_AD_ITEMS = 2;
	private static final String RULE_SERVER_URL = null;
	private static final String ADAM_ID = "YOUR_ADAM_CLIENT_ID";
	private static final String ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private static final String INMOBI_ID = "YOUR_INMOBI_APP_ID";
	private static final String NAVER_ID = "YOUR_NAVER_CHANNEL_ID";
	/**
	 * Keys in the default SharedPreferences for the rule string, its fetch time, the resumed type
	 * and count, and the last interstitial time.
	 */
	private static final String KEY_AD_RULES = "ad_rules";
	private static final String KEY_AD_LASTTIME = "ad_lasttime";
	private static final String KEY_AD_LASTTYPE = "ad_lasttype";
	private static final String KEY_AD_DISCOUNT = "ad_discount";
	private static final String KEY_INTERSTITIALAD_LASTTIME = "ad_interstitialtime";
	private long mLastInterADTime;
	private String mLocale;
	private boolean bAdStarted;
	/**
	 * Type of the entry most recently selected by requestNextAd, or -1 before any selection; it is
	 * saved and restored across launches.
	 */
	private int mCurrentAdType = -1;
	/**
	 * Type whose load is pending, or -1 when none is; while it is 0 or more, requestNextAd does
	 * nothing.
	 */
	private int mRequesAdType = -1;
	/**
	 * Successful loads of the current type since it was selected; it is compared with that item's
	 * countImpotant.
	 */
	private int mAdDisplayCount;
	private String mAdRules;
	private View mAdLayout;
	private Activity mParentActivity;
	private InterstitialAd mInterstitial;
	/**
	 * Rotation order follows insertion order, which is the order of names in the rule string.
	 */
	private ArrayList<AdItem> mAdItems = new ArrayList<AdItem>();
	String APP_TAG = "app";
	
	/**
	 * Pairs a network type with its SDK view; countImpotant is how many successful loads the view
	 * gets before the rotation moves on.
	 */
	public static class AdItem { 
		int typeAd;
		int countImpotant;
		View mView;
	}
	
	/**
	 * Finds the last index whose type matches, then steps one ahead if bNext is set, wrapping to 0
	 * when the index runs out of range. For the list [NAVER, ADAM, INMOBI, ADMOB], INMOBI with
	 * bNext gives 3, ADMOB with bNext gives 4 and wraps to 0, and an unknown type (-1) gives 0
	 * either way.
	 */
	private int getNextAdIndex(int currentType, boolean bNext) {
		int selectedAd = -1;
		for (int i=0; i < mAdItems.size(); i++) {
			AdItem item = mAdItems.get(i);
			if (item != null) {
				if (item.typeAd == currentType)
					selectedAd = i;	
			}
		}
		if (bNext) { // if request next ad, move offset
			selectedAd++;
		}
		
		if (selectedAd < 0 || selectedAd >= mAdItems.size()) {
			selectedAd = 0;
		}
		return selectedAd;
	}
	
	/**
	 * Starts loading the chosen entry in the way its SDK needs, marks it as pending, and pauses
	 * every other entry. The display count resets only when moving to a different entry, so a
	 * resumed type keeps its restored count.
	 */
	private void requestNextAd(int currentType, boolean bNext) {
		if (mRequesAdType >= 0) 		// to prevent second time handler request
			return;
		
		int selectedAd = getNextAdIndex(currentType, bNext);		
		if (selectedAd < mAdItems.size()) {
			AdItem item = mAdItems.get(selectedAd);
			if (item != null) {
				// An Adam view loads on its own once created; after a pause it is resumed. It
				// becomes the pending type.
				if (item.typeAd == ADTYPE_ADAM) {
					// init() is only once call after created adview
					// set propert after onCreate
					((net.daum.adam.publisher.AdView) item.mView).resume();
				} else if (item.typeAd == ADTYPE_ADMOB) {
					item.mView.setVisibility(View.VISIBLE);
					((AdView) item.mView).loadAd(new AdRequest());
				} else if (item.typeAd == ADTYPE_INMOBI) {
					((IMAdView) item.mView).loadNewAd();	
					((IMAdView) item.mView).setRefreshInterval(REFRESH_INTERVAL);
				} else if (item.typeAd == ADTYPE_NAVER) {
					((MobileAdView) item.mView).start();
				}
				mRequesAdType = item.typeAd;
			}
			mCurrentAdType = item.typeAd;
			if (bNext) {
				//change another ad type
				mAdDisplayCount = 0; // new request ad count
			}
			// Pauses everything except the chosen entry, so only one network is fetching at a
			// time.
			pauseAds(mCurrentAdType);
		}
	}

	/**
	 * Passing -1, which matches no type, pauses every entry.
	 */
	private void pauseAds(int exceptAdType) {
		for (int i=0; i < mAdItems.size(); i++) {
			AdItem item = mAdItems.get(i);
			if (item != null) {
				if (item.typeAd != exceptAdType) {
					if (item.typeAd == ADTYPE_ADAM) {
						((net.daum.adam.publisher.AdView)item.mView).pause();
					} else if (item.typeAd == ADTYPE_ADMOB) {		
						// A NullPointerException from AdMob's stopLoading is logged and ignored,
						// so the loop still pauses the remaining entries.
						try {
							((AdView)item.mView).stopLoading();
						} catch(NullPointerException e) {
							Log.d(TAG, "AdMob stopLoading() - " + e.getMessage());
						}
					} else if (item.typeAd == ADTYPE_INMOBI) {
						((IMAdView) item.mView).setRefreshInterval(-1);
					} else if (item.typeAd == ADTYPE_NAVER) {
						((MobileAdView) item.mView).stop();
					}
				}
			}
		}		
	}
	
	/**
	 * Returns the first item of that type, or null if there is none.
	 */
	private AdItem getAd(int adType) {
		AdItem findItem = null;
		for (int i=0; i < mAdItems.size(); i++) {
			AdItem item = mAdItems.get(i);
			if (item != null) {
				if (item.typeAd == adType) {
					findItem = item;
					break;
				}
			}
		}
		return findItem;
	}
	
	/**
	 * A type already in the list only has its count updated, so a rule that names a network twice
	 * keeps one view and the later count.
	 */
	private void addAd(int adType, int defaultDisplayCount) { 
		AdItem existingItem = getAd(adType);
		if (existingItem != null) {
			existingItem.countImpotant = defaultDisplayCount;
		} 
		else {
			AdItem newItem = new AdItem();
			newItem.typeAd = adType;
			newItem.countImpotant = defaultDisplayCount;

			// Each view is added to mAdLayout, so init must set mAdLayout before this runs.
			if (adType == ADTYPE_ADAM) {
				net.daum.adam.publisher.AdView adView = new net.daum.adam.publisher.AdView(mParentActivity);
				if (adView != null) {
					/**
				     * Sets the OnAdClickedListener.
				     * 광고를 클릭할 때 호출되는 콜백 인터페이스를 구현합니다.
				     *
				     * @param onAdClickedListener OnAdClickedListener 인스턴스
				     */
					adView.setOnAdClickedListener(new net.daum.adam.publisher.AdView.OnAdClickedListener() {
						@Override
						public void OnAdClicked() {
							Log.i(APP_TAG, "광고를 클릭했습니다.");
						}
					});
					/**
				     * Sets the OnAdFailedListener.
				     * 광고가 정상적으로 수신되지 않았을때 호출되는 콜백 인터페이스를 구현합니다.
				     * @param onAdFailedListener OnAdFailedListener 인스턴스
				     */
					adView.setOnAdFailedListener(new net.daum.adam.publisher.AdView.OnAdFailedListener() {
						@Override
						public void OnAdFailed(AdError error, String errorMessage) {
							Log.w(APP_TAG, errorMessage);
							hideAd(ADTYPE_ADAM);
						}
					});

					/**
				     * Sets the OnAdLoadedListener.
				     * 광고가 정상적으로 수신되었을때 호출되는 콜백 인터페이스를 구현합니다.
				     * @param onAdLoadedListener OnAdLoadedListener 인스턴스
				     */
					adView.setOnAdLoadedListener(new net.daum.adam.publisher.AdView.OnAdLoadedListener() {
						@Override
						public void OnAdLoaded() {
							Log.i(APP_TAG, "광고가 정상적으로 로딩되었습니다.");
							showAd(ADTYPE_ADAM);
						}
					});
					adView.setOnAdWillLoadListener(new net.daum.adam.publisher.AdView.OnAdWillLoadListener() {
						@Override
						public void OnAdWillLoad(String url) {
							Log.i(APP_TAG, "광고를 불러옵니다. : " + url);
						}
					});
					adView.setOnAdClosedListener(new net.daum.adam.publisher.AdView.OnAdClosedListener() {
						@Override
						public void OnAdClosed() {
							Log.i(APP_TAG, "광고를 닫았습니다.");
						}
					});
					
					adView.setClientId(ADAM_ID);
					// The Adam view is visible from creation and reloads on its own interval; its
					// listeners call showAd or hideAd.
					adView.setRequestInterval(12); // set RequestInterval second(s). min is 12 
					adView.setAnimationType(net.daum.adam.publisher.AdView.AnimationType.FLIP_HORIZONTAL);
					adView.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					adView.setLayoutParams(param);

					((ViewGroup)mAdLayout).addView(adView);
					newItem.mView = adView;
					mAdItems.add(newItem);
				}
			} 
			else if (adType == ADTYPE_ADMOB) {
				// Create an ad.
				AdView adView = new AdView(mParentActivity, AdSize.BANNER, ADMOB_ID);
				// The AdMob, InMobi and Naver views start GONE; showAd makes one visible when its
				// load succeeds.
				if (adView != null) {
					// Set the adListener
					adView.setAdListener(mAdMobAdListener);
					ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					adView.setLayoutParams(param);
	
					adView.setVisibility(View.GONE);
					((ViewGroup)mAdLayout).addView(adView);
					newItem.mView = adView;
					mAdItems.add(newItem);
				}
				
			} else if (adType == ADTYPE_INMOBI) {
				
				// If the InMobi view cannot be created, the exception is logged and no item is
				// added, so the rotation skips that type.
				try {
					IMAdView adView = new IMAdView(mParentActivity, 
							                   			15, // 320x50 ad unit
							                   			INMOBI_ID);
					if (adView != null) {
						adView.setIMAdListener(mIMAdListener);
						IMAdRequest mAdRequest = new IMAdRequest();
						mAdRequest.setTestMode(false);
						adView.setIMAdRequest(mAdRequest);
						// -1 turns off InMobi's own refresh until requestNextAd sets
						// REFRESH_INTERVAL.
						adView.setRefreshInterval(-1);
						// A fixed 320x50 dp slot centred horizontally; at density 2.0 that is
						// 640x100 px.
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)convertDipToPixel(mParentActivity,320f), (int)convertDipToPixel(mParentActivity,50f));
						param.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						adView.setLayoutParams(param);
						adView.setVisibility(View.GONE);
						((ViewGroup)mAdLayout).addView(adView);
						
						newItem.mView = adView;
						mAdItems.add(newItem);
					}
				} catch(IllegalArgumentException e) {
					Log.d(TAG, "InMobi create fail : " + e.getMessage());
				}
			} else if (adType == ADTYPE_SAMSUNG) {
				
			} else if (adType == ADTYPE_NAVER) {
				MobileAdView adView = new MobileAdView(mParentActivity);
				if (adView != null) {
					adView.setChannelID(NAVER_ID);
					adView.setTest(false);
					adView.setListener(mNaverAdListener);

					ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					adView.setLayoutParams(param);

					adView.setVisibility(View.GONE);
					// The Naver view is started at creation, before it is attached to the layout.
					adView.start();
					((ViewGroup)mAdLayout).addView(adView);

					newItem.mView = adView;
					mAdItems.add(newItem);

				}
			}
		}
	}
	
	/**
	 * Converts dp to px with the display density, for example 50 dp at density 1.5 gives 75.0.
	 */
	public static float convertDipToPixel(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Clears the layout first, then releases the SDK views. Adam, AdMob and Naver views get
	 * destroy(); InMobi views are only removed from the layout. The list is emptied at the end, so
	 * addAd builds everything again.
	 */
	private void destoryAllAds() {
		if (mAdLayout != null) {
			((ViewGroup)mAdLayout).removeAllViews();
		}

		for (int i=0; i < mAdItems.size(); i++) {
			AdItem item = mAdItems.get(i);
			if (item != null) {
				if (item.typeAd == ADTYPE_ADAM) {
					((net.daum.adam.publisher.AdView)item.mView).destroy();
				} 
				else if (item.typeAd == ADTYPE_ADMOB) {
					((AdView)item.mView).destroy();
				} 
				else if (item.typeAd == ADTYPE_NAVER) {
					((MobileAdView)item.mView).destroy();
				}
			}
		}
		
		mAdItems.clear();
	}
	
	/**
	 * Shows only the entry that loaded and hides the others, then counts the load. When the count
	 * reaches that item's countImpotant, it pauses all entries and posts DELAY_REQUEST so
	 * requestNextAd moves on after 25 s. For a count of 5, the fifth successful load sets up the
	 * move.
	 */
	private void showAd(int typeAD) {
		// Stays -1 if the type is not in the list, and then any count meets the test and the
		// rotation is scheduled.
		int countDisplay = -1;
		for (int i=0; i < mAdItems.size(); i++) {
			AdItem item = mAdItems.get(i);
			if (item != null) {
				if (item.typeAd == typeAD) {
					if (mAdLayout != null)
						mAdLayout.setVisibility(View.VISIBLE);
					item.mView.setVisibility(View.VISIBLE);
					countDisplay = item.countImpotant;
				} else {
					item.mView.setVisibility(View.GONE);
				}
			}
		}
		mAdDisplayCount++;
		if (mAdDisplayCount >= countDisplay) {
			pauseAds(-1);
			//delay request ad become load waiting
			int delay = 1000 * REFRESH_INTERVAL; // milliseconds
			Message msg = mHandler.obtainMessage(DELAY_REQUEST);
			msg.arg1 = typeAD;
			mHandler.sendMessageDelayed(msg, delay);
		}
		// Clears the pending marker, so the next requestNextAd, whether delayed or from a later
		// call, is allowed through.
		mRequesAdType = -1; // clear handler mechanism
	}
	
	/**
	 * Called on a load failure. It hides that type and moves straight to the next entry. With a
	 * single entry in the list, the wrap in getNextAdIndex brings it back to the same type.
	 */
	private void hideAd(int typeAD) {
		for (int i=0; i < mAdItems.size(); i++) {
			AdItem item = mAdItems.get(i);
			if (item != null && item.typeAd == typeAD) {
				item.mView.setVisibility(View.GONE);
			}
		}
		// Must be cleared before requestNextAd, or its guard would return without requesting.
		mRequesAdType = -1;
		requestNextAd(typeAD, true); // request another ad agency
	}
	
	/**
	 * Restores the saved type and count only when nothing is selected yet. It starts a background
	 * fetch when no rule is held or the stored fetch time is too old; a missing time reads as 0,
	 * which always counts as too old.
	 */
	private void requestRule() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
		int lastAdType = prefs.getInt(KEY_AD_LASTTYPE, -1); // if current false, use stored 
		if (lastAdType >= 0 && mCurrentAdType < 0) {
			// reload last ad type when open application
			mCurrentAdType = lastAdType;
			mAdDisplayCount = prefs.getInt(KEY_AD_DISCOUNT, 0);
		}
		long lasttime = prefs.getLong(KEY_AD_LASTTIME, 0);
		long currentValue = System.currentTimeMillis();
		if (mAdRules == null || currentValue - lasttime > RULE_REQUEST_INTERVAL) {
			requestServerRule();
		}
		mLastInterADTime = prefs.getLong(KEY_INTERSTITIALAD_LASTTIME, 0);
	}
	
	/**
	 * Keeps the rule in memory and persists it with the current time, which resets the fetch
	 * interval checked by requestRule.
	 */
	private void saveRule(String rule) {
		mAdRules = rule;
		if (mParentActivity != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(KEY_AD_RULES, rule);
				editor.putLong(KEY_AD_LASTTIME, System.currentTimeMillis());
				editor.commit();
			}
		}
	}
	
	/**
	 * Shows the interstitial only when more than 30 minutes have passed since mLastInterADTime,
	 * and stores the show time in preferences.
	 */
	protected void showInterstitial() {
		if (mInterstitial != null) {
			long currentValue = System.currentTimeMillis();
			if (currentValue - mLastInterADTime > RULE_INTERSTITIAL_INTERVAL) {
				mInterstitial.show();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
				if (pref != null) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong(KEY_INTERSTITIALAD_LASTTIME, currentValue);
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * Called from doDestory so the next init can resume the same type with its count.
	 */
	private void saveLastAdType() {
		if (mParentActivity != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(KEY_AD_LASTTYPE, mCurrentAdType);
				editor.putInt(KEY_AD_DISCOUNT, mAdDisplayCount);
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns only the first line of the response, or null if the URL is null or any listed
	 * exception occurs.
	 */
	private String findHttpFile(String url) {
		String setting = null;
		if (url != null) {
			try {
				URL icapfile = new URL(url);
				if (icapfile != null) {
					InputStream fis = icapfile.openStream();
					if (fis != null) {
						Reader reader = new InputStreamReader(fis);
						BufferedReader br = new BufferedReader(reader);
						setting = br.readLine();
						br.close();
						fis.close();
					}
				}
			} catch(NullPointerException e) {
				Log.d(TAG, "findHttpFile fail : " + e.getMessage());
			} catch(MalformedURLException e) {
				Log.d(TAG, "findHttpFile fail : " + e.getMessage());
			} catch(IOException e) {
				Log.d(TAG, "findHttpFile fail : " + e.getMessage());
			}
		}
		return setting;
	}
	
	/**
	 * Runs on a worker thread started by requestServerRule; the rebuild is posted to mHandler so
	 * the views are changed on the handler's thread.
	 */
	Runnable mGetServerConfig = new Runnable() {
	
		@Override
		public void run() {
			if (RULE_SERVER_URL != null) {
				String adRules = findHttpFile(RULE_SERVER_URL);
				// Saves and rebuilds only when a rule was fetched and differs from the held
				// one, ignoring case.
				if ((mAdRules == null && adRules != null) ||
					((mAdRules != null && adRules != null && !mAdRules.equalsIgnoreCase(adRules)))) {
					saveRule(adRules);
					mHandler.sendEmptyMessage(UPDATE_AD_ITEMS);
				}
			}
		} 
	};
	
	private void requestServerRule() {
		new Thread(mGetServerConfig).start();
	}
	
	private  int getAdType(String string) {
		// Any unrecognised name maps to ADTYPE_ADMOB. So "foo:3" adds AdMob with a count of 3.
		int adType = ADTYPE_ADMOB;
		if (ADNAME_ADMOB.equalsIgnoreCase(string))
			adType = ADTYPE_ADMOB;
		else if (ADNAME_ADAM.equalsIgnoreCase(string))
			adType = ADTYPE_ADAM;
		else if (ADNAME_INMOBI.equalsIgnoreCase(string))
			adType = ADTYPE_INMOBI;
		else if (ADNAME_SAMSUNG.equalsIgnoreCase(string))
			adType = ADTYPE_SAMSUNG;
		else if (ADNAME_NAVER.equalsIgnoreCase(string))
			adType = ADTYPE_NAVER;
			
		return adType;
	}
	
	/**
	 * Stops all entries and drops pending messages before destroying the views, so no delayed
	 * request reaches an entry that is gone. It then rebuilds from mAdRules: "adam:3,admob:x"
	 * gives ADAM with 3 and ADMOB with 5.
	 */
	private void updateAdItems() {
		pauseAds(-1);
		mHandler.removeCallbacksAndMessages(null);
		destoryAllAds();
		
		if (mAdRules != null) {
			StringTokenizer st = new StringTokenizer(mAdRules, ",");
			while(st.hasMoreTokens()) {
				String advalue = st.nextToken();
				if (advalue != null) {
					// Tokens without a colon, such as "admob", are skipped entirely.
					String[] aditem = advalue.split(":");
					if (aditem != null && aditem.length > 1) {
						
						int adType = getAdType(aditem[0]);
						int adCount = DEFAULT_DISPLAY_COUNT;
						try {
							adCount = Integer.parseInt(aditem[1]);
							if (adCount < 1)
								adCount = DEFAULT_DISPLAY_COUNT;
						} catch(NumberFormatException e) {}
						addAd(adType, adCount);
					}
				}
			}
		}
		//safe guard
		if (mAdItems.size() < 1) {
			// Used only when no rule produced an item. The order is NAVER, SAMSUNG, ADAM, INMOBI,
			// ADMOB, and the NAVER and ADAM entries are added only for the locale "ko".
			if (mLocale.equalsIgnoreCase("ko")) {
				addAd(ADTYPE_NAVER, DEFAULT_DISPLAY_COUNT); //korean choice 1
			}

			addAd(ADTYPE_SAMSUNG, DEFAULT_DISPLAY_COUNT); 
			if (mLocale.equalsIgnoreCase("ko")) {
				addAd(ADTYPE_ADAM, DEFAULT_DISPLAY_COUNT); //korean choice 1
			}
			
			addAd(ADTYPE_INMOBI, DEFAULT_DISPLAY_COUNT);
			addAd(ADTYPE_ADMOB, DEFAULT_DISPLAY_COUNT); // Admob is last position
		}
	}
	
	/**
	 * Created on the thread that builds AdManager, so messages run there, including the rebuild
	 * posted from the fetch thread.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case UPDATE_AD_ITEMS:
				updateAdItems();
				// -1 matches no entry, so the rotation starts from index 0 of the rebuilt list.
				requestNextAd(-1, true); //if update list, start banner from first
				break;
			case DELAY_REQUEST:
				// arg1 is the type that just reached its quota, so the next entry after it is
				// chosen.
				requestNextAd(msg.arg1, true);
				break;
			}
		}
	};
	
	private IMAdListener mIMAdListener = new IMAdListener() {
				
		@Override
		public void onShowAdScreen(IMAdView imAdView) {
		}
		
		@Override
		public void onDismissAdScreen(IMAdView imAdView) {
		}
		
		@Override
		public void onAdRequestFailed(IMAdView imAdView, IMAdRequest.ErrorCode errorCode) {
			//request failed, move to another ad agency
			if (errorCode != IMAdRequest.ErrorCode.AD_DOWNLOAD_IN_PROGRESS &&
				errorCode != IMAdRequest.ErrorCode.AD_CLICK_IN_PROGRESS) {
				// Download-in-progress and click-in-progress errors are not treated as failures.
				hideAd(ADTYPE_INMOBI);
			}
		}
		
		@Override
		public void onAdRequestCompleted(IMAdView imAdView) {
			  //request sucessful
			showAd(ADTYPE_INMOBI);
		}
		
		@Override
		public void onLeaveApplication(IMAdView imAdView) {
		}
	};
	
	private AdListener mAdMobAdListener = new AdListener() {
		
		@Override
		public void onDismissScreen(Ad adView) {
			
		}
		
		@Override
		public void onFailedToReceiveAd(Ad adView, AdRequest.ErrorCode error) {
			hideAd(ADTYPE_ADMOB);
		}
		
		@Override
		public void onLeaveApplication(Ad adView) {
			
		}
		
		@Override
		public void onPresentScreen(Ad adView) {
			
		}
		
		@Override
		public void onReceiveAd(Ad ad) {
			if (bAdStarted) {
				// Loads are ignored until startAdSolution. An AdMob banner is shown only if
				// nothing is pending or AdMob itself is pending.
				if (mInterstitial != null && ad == mInterstitial) {
					showInterstitial();
				} else if (mRequesAdType < 0 || mRequesAdType == ADTYPE_ADMOB) {
					showAd(ADTYPE_ADMOB);
				}
			}
		}
	};
	private MobileAdListener mNaverAdListener = new MobileAdListener() {
		
		@Override
		public void onReceive(int errorCode) {
			Log.i(TAG, "NAVER - onReceive() : " + errorCode);
			// The code treats 0 as success and any other code as a failure.
			if (errorCode == 0) {
				showAd(ADTYPE_NAVER);
			}
			else {
				hideAd(ADTYPE_NAVER);
			}
		}
	};

	/**
	 * Order matters: mAdLayout must be found before updateAdItems adds views to it, and
	 * requestRule runs first so a restored mCurrentAdType is resumed by the final request.
	 */
	public void init(Activity parentView, String curLanguage, String adRule) {
		mLocale			= curLanguage;
		mParentActivity = parentView;
		mAdLayout		= parentView.findViewById(R.id.ad_layout);
		mAdRules        = adRule;

		// Try to load the last save information about this banner
		requestRule();
		updateAdItems();
		// request the first ad
		requestNextAd(mCurrentAdType, false);
	}
	
	/**
	 * If the request from init is still pending, requestNextAd returns without doing anything
	 * here.
	 */
	public void startAdSolution() {
		bAdStarted = true;
		requestNextAd(mCurrentAdType, false);
	}
	
	/**
	 * Besides pausing every entry, this drops queued rotation and rebuild messages, so nothing
	 * restarts until startAdSolution.
	 */
	public void endAdSolution() {
		bAdStarted = false;
		pauseAds(-1);
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Saves the type and count before the views are destroyed.
	 */
	public void doDestory() {
		saveLastAdType();
		destoryAllAds();
	}
}
