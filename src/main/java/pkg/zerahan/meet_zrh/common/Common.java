/*
 * Static helpers for device-side formatting: the SIM line number with +82 turned into a leading 0,
 * thousands-separated integers, yyyy-MM-dd dates and the current year in the default time zone, an
 * integer percentage and a relative-time label. No method keeps state, and each formatter is
 * created fresh on every call.
 */
package pkg.zerahan.meet_zrh.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Common { 
	public static String getMyNumber(Context context)
	{
		TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Example: "+82 10 1234" becomes "0 10 1234" after the country code turns into 0, then
		// "0101234" once spaces are dropped.
		String phoneNum = mgr.getLine1Number();
		// No SIM, or no line number from the carrier, gives an empty number.
		return phoneNum == null ? "" : phoneNum.replace("+82", "0").replace(" ", "");
	}
	public static String setComma(int num){
		// An int never has a fraction, so only the grouping part of the pattern shows: 1234567
		// yields "1,234,567".
		DecimalFormat df = new DecimalFormat("#,###.######");
		
		return df.format(num);
	}
	public static String getMilliTimeFormat(long time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Date d = cal.getTime();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		return formatter.format(d);
	}
	public long getNowTime() {  
         return System.currentTimeMillis();
	}
	public static String getNowYear(){
		
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		
		return formatter.format(d);
	}
	/**
	 * Returns v2 as a whole-number percent of v1, truncated: v1 = 3 and v2 = 2 give 66.67, so
	 * "66". Either value zero or negative gives "0", and a null argument throws on unboxing.
	 */
	public static String getPer(Double v1, Double v2){
		String Sper = "0";
		double per;
		int nper;
		if(v1  > 0 && v2 > 0)
		{
			per = v2 /v1 * 100;
			nper = (int)per;
			Sper =String.valueOf(nper);
		}
		
		
		return Sper;
	}
	public static String getDiffTime(long time, boolean bIsPre){
		
		long 	  diffTime =  0;
		
		if (bIsPre)
			diffTime = System.currentTimeMillis() - time;
		else
			diffTime = time - System.currentTimeMillis();
		
		// Units in seconds (a month counts as 30 days, a year as 12 such months)
		final long 	YEAR 	= 60L*60*24*30*12;
		final long 	MONTH 	= 60L*60*24*30;
		final long 	DAY 	= 60L*60*24;
		final long 	HOUR 	= 60L*60;
		final long 	MINUTE 	= 60L;
		final long 	SECOND 	= 1L;
		
		int nValue = 0;
		String strType = "";
		// Picks the largest unit the gap reaches, comparing in milliseconds: a 90,000,000 ms gap
		// passes the day test (86,400,000) and yields 1 with the day suffix.
		if(diffTime >= YEAR * 1000)
		{
			nValue = (int) (diffTime/1000/YEAR);
			strType = "년 전";
		}
		else if(diffTime >= MONTH * 1000)
		{
			nValue = (int) (diffTime/1000/MONTH);
			strType = "개월 전";
		}
		else if(diffTime >= DAY * 1000)
		{
			nValue = (int) (diffTime/1000/DAY);
			strType = "일 전";
		}
		else if(diffTime >= HOUR * 1000)
		{
			nValue = (int) (diffTime/1000/HOUR);
			strType = "시간 전";
		}
		else if(diffTime >= MINUTE * 1000)
		{
			nValue = (int) (diffTime/1000/MINUTE);
			strType = "분 전";
		}
		else if(diffTime >= SECOND* 1000)
		{
			nValue = (int) (diffTime/1000/SECOND);
			strType = "초 전";
		}
		else
		{
			nValue = (int) (diffTime/1000/SECOND);
			strType = "초 전";
		}

		// A gap under one second, or a negative one that truncates to zero, is reported as 1.
		if(nValue == 0)
			nValue = 1;
		
		return String.valueOf(nValue) + strType;
	}

}
