/*
 * Handles two broadcasts. After boot it passes an explicit intent naming Act_Main in this package
 * to startService. For a C2DM receive intent it alerts the user with the "msg" extra: it wakes the
 * screen, vibrates, posts notification id 0 and shows a long toast.
 */
package pkg.zerahan.meet_zrh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

public class AppBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Any other action falls through both checks and is ignored.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            ComponentName comp = new ComponentName(context.getPackageName(), Act_Main.class.getName());
            context.startService(new Intent().setComponent(comp));
        }else if( action.equals("com.google.android.c2dm.intent.RECEIVE"))
        {
        	handleMessage(context, intent); // 메시지를 받았을 경우 handleMessage 메소드 호출
        }
	}
	
	private void handleMessage(Context context, Intent intent){
		Log.i("c2dm", "handleMessage------------------");
		
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// The wake lock turns the screen on dimly and is released automatically after the 10000 ms
		// timeout given to acquire.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "TEST_1");
		wl.acquire(10000);
					
		Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 1000 ms.
		vib.vibrate(1000);
						
		// 노티피케이션을 생성하기 위해 NotificationManager 객체 참조
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.ic_launcher, "일정알림", System.currentTimeMillis());
		
		// Tapping the notification opens Act_Main.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Act_Main.class), 0);
		
		notification.setLatestEventInfo(context, "일정알림", intent.getStringExtra("msg"), pendingIntent);
		
		// 이전 것이 설정되어 있으면 지움
		nm.cancel(0);
		
		// The fixed id 0 means each new message replaces the previous notification instead of
		// adding another.
		nm.notify(0, notification);
		
		Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_LONG).show();

		Log.i("c2dm", "handleMessage end");
	}
}
