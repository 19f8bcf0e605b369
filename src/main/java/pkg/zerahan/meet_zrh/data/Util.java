/*
 * Stateless static helpers: string arithmetic, toasts, posting to a Handler, string preferences,
 * number formatting with separators, TLS defaults, month spans between year-month strings,
 * EditText fallback, timestamped photo names and HTML-to-text cleanup. The preference pair shares
 * one file named by Define.APP_TAG, so a key written by setAppPreferences is what
 * getAppPreferences returns.
 */
package pkg.zerahan.meet_zrh.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class Util {
	/**
	 * A null operand counts as 0; text that is not an integer throws NumberFormatException, and
	 * the int result wraps on overflow. Example: "7", "3", false gives "4".
	 */
	public static String getStringAdd(String strData, String strVal, boolean isAdd)
	{
		int nData = 0;
		int nVal = 0;
		
		if(strData != null)
			nData = Integer.parseInt(strData);
		
		if(strVal != null)
			nVal = Integer.parseInt(strVal);
		
		String strTemp;
		
		if(isAdd)
			strTemp =Integer.toString(nData + nVal) ;
		else
			strTemp =Integer.toString(nData- nVal) ;
		
		return strTemp;
	}
	public static void alert(Context ctx,String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Builds a fresh Message and queues it on the handler's thread; a null handler throws.
	 */
	public static void sendMessage(Handler handle, int what, Object obj) {
		Message msg = new Message();

		msg.what = what;
		msg.obj = obj;
		
		handle.sendMessage(msg);
	}
	
	public static void setAppPreferences(Context ctx,String key,String value)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(Define.APP_TAG, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(key, value);

		// commit writes synchronously, blocking the caller until the value is stored.
		prefEditor.commit();    
    }
	public static String getAppPreferences(Context ctx,String key)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(Define.APP_TAG, Context.MODE_PRIVATE);

		// A key that was never set returns an empty string.
		return prefs.getString(key, "");
    }
	public static String makeStringWithComma(String string, boolean ignoreZero){
		if (string == null)
			return "";
		else if(string.length() == 0)
			return "";
		
		try {
			boolean isDouble = true;
			long longValue = 0;
			double value = 0.0;
			String pattern;
	
			// A dot anywhere selects the two-decimal pattern: "1234.5" gives "1,234.50", while
			// "1234567" takes the long path and gives "1,234,567". With ignoreZero, "0" or "0.0"
			// gives an empty string.
			if (string.indexOf(".") >= 0) {
				value = Double.parseDouble(string);
				if (ignoreZero && value == 0) {
					return  "";
				}
				pattern = "###,##0.00";
			}
			else {
				longValue = Long.parseLong(string);
				if (ignoreZero && longValue == 0){
					return  "";
				}
				pattern = "###,###";
				isDouble = false;
			}
	
			DecimalFormat format = new DecimalFormat(pattern);
	
			if (isDouble)
				return format.format(value);
			else
				return format.format(longValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Unparsable input is returned unchanged
		return string;
	}
	
	/**
	 * Delegates each check to whatever default verifier HttpsURLConnection holds at the moment
	 * verify runs.
	 */
	final static HostnameVerifier DEFAULT_VERIFIER  = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	/**
	 * Null key and trust managers make init fall back to the platform defaults, and the factory
	 * becomes the default for HttpsURLConnection instances created afterwards. On failure the
	 * stack trace is printed and the earlier factory stays.
	 */
	public static void useDefaultTrust()
	{
		// Install an SSL context backed by the platform's default trust managers
		try
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts months inclusively from the target's year-month to the other's, reading only the
	 * first two dash-separated fields: month 11 of one year to month 2 of the next gives 1 + 1 + 2
	 * = 4. Same year, month 3 to 5, gives 3; a target year later than the other leaves 1.
	 */
	public static int getGapMonth(String strTargetDate, String strDate){
		int result = 1;

		String[] spliteTargetDate = strTargetDate.split("-");
		String[] spliteDate = strDate.split("-");

		int nTargetDateYear 	= Integer.parseInt(spliteTargetDate[0]);
		int nTargetDateMonth 	= Integer.parseInt(spliteTargetDate[1]);
		int nYear 	= Integer.parseInt(spliteDate[0]);
		int nMonth 	= Integer.parseInt(spliteDate[1]);

		if(nTargetDateYear < nYear) { result += (12 - nTargetDateMonth) + nMonth + 12 * (nYear - nTargetDateYear - 1); }
		else if(nTargetDateYear == nYear) {result += (nMonth - nTargetDateMonth);}

		return result;
	}

	public static String getInputText(EditText editText, String strDefault){
		String result = editText.getText().toString();

		if (result.equals(""))
			result = strDefault;

		return result;
	}

	public static String getPhotoFileName(){
		Date date = new Date(System.currentTimeMillis());

		// Quoting IMG keeps it literal; the name has one-second resolution, so two calls in the
		// same second return the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static String replaceTag(String temp) {
		String content = "";

		// Strips opening or closing tags whose name is letters only, with at most one attribute
		// starting name=, such as "<b>" or "<a href=x>".
		content = temp.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
		content = content.replaceAll("&quot;","\"");
		content = content.replaceAll("&lt;","<");
		content = content.replaceAll("&quot;",">");
		content = content.replaceAll("&lsquo;","‘");
		content = content.replaceAll("&rsquo;","’");
		content = content.replaceAll("&rdquo;","”");
		content = content.replaceAll("&ldquo;","“");
		content = content.replaceAll("&nbsp;"," ");
		content = content.replaceAll("&#8231","‧");
		content = content.replaceAll("&#8228;",".");
		content = content.replaceAll("&#45;","-");
		content = content.replaceAll("<br />","\r\n");
		content = content.replaceAll("<br>","");
		content = content.replaceAll("&hellip;","…");
		content = content.replaceAll("&amp;","&");
		content = content.replaceAll("&middot;","·");
		content = content.replaceAll("&bull;","•");
		// One replaceAll pass only shrinks each newline run, so passes are repeated: four newlines
		// become two here, then one two lines below.
		content = content.replaceAll("\n\n","\n");
		content = content.replaceAll("\r\n\r\n","\r\n");
		content = content.replaceAll("\n\n","\n");
		content = content.replaceAll("&#8729;","∙");
		content = content.replaceAll("\n\n\n\n","\n");
		content = content.replaceAll("\n\n\n","\n");
		content = content.replaceAll("\n\n\n\n","\n");
		content = content.replaceAll("\n\n","\n");
		content = content.replaceAll("&gt;", ">");
		content = content.replaceAll("&sim;","∼");
		content = content.replaceAll("&rarr;","→");
		content = content.replaceAll("&rArr;","→");
		content = content.replaceAll("&#9634;","▢");
		content = content.replaceAll("&#44449;","\uada1");
		content = content.replaceAll("&#51220;","\uc814");
		content = content.replaceAll("&#50026;","\uc36a");
		content = content.replaceAll("&darr;","↓");
		content = content.replaceAll("&#46521;","\ub5b9");
		content = content.replaceAll("&#44456;","\uada8");
		content = content.replaceAll("&#48092;","\ubbdc");
		content = content.replaceAll("&#9656;", "▸");
		content = content.replaceAll("&#65517;", "\uffed");
		content = content.replaceAll("&#61549;", "");

		// 남아 있는 모든 태그 제거
		content = content.replaceAll("\\<.*?>", "");

		return content;
	}
}
