/*
 * Receives GCM callbacks, stores the registration id and turns each incoming push into a sound, a
 * vibration and a status-bar notification. onRegistered saves the id in preferences, keeps it in
 * push_key and asks Act_Main to upload it. mResHandler turns the server's JSON reply into a
 * message for mHandler, which saves push_key and the push flag on success. onMessage gates each
 * push on its category preference in SetNotification. push_key is only set in onRegistered, so a
 * success handled before registration would save null.
 */
package pkg.zerahan.meet_zrh;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.data.Util;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Set in onRegistered and read later by mHandler, which saves it only when the server reports
	 * success.
	 */
	String push_key=null;

	/**
	 * Only the string "true" under "result" saves the key and sets the push flag to "1"; any other
	 * value shows a failure toast instead.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if(data.getString("result").equals("true")){
            	Util.setAppPreferences(Act_Main.getInstance().context, Define.KEY_PUSH_KEY, push_key);
            	Util.setAppPreferences(Act_Main.getInstance().context, Define.KEY_PUSH, "1");
            }else{
            	Toast.makeText(Act_Main.getInstance().context, "Push_Regis_fail", 3000).show();
            }
        }
    };  
    
    /**
     * Each object in the array overwrites result, so the last one wins:
     * [{"result":"false"},{"result":"true"}] yields "true". A body that is not a JSON array leaves
     * result empty, which is sent on as "fail". Returns null, so the outcome reaches the app only
     * through mHandler.
     */
    private ResponseHandler<String> mResHandler=new ResponseHandler<String>() {
		
		@Override
		public String handleResponse(HttpResponse arg0) throws ClientProtocolException,
				IOException {
			HttpEntity entity = arg0.getEntity();
			Message message = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			String str = EntityUtils.toString(entity).trim();
			JSONArray jArr;
			String result = "";
			try {
				jArr = new JSONArray(str);
				for(int i=0;i<jArr.length();i++){
					JSONObject json = jArr.getJSONObject(i);
					result=json.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(result.equals("true"))
				bundle.putString("result", "true");
			else
				bundle.putString("result", "fail");
			message.setData(bundle);
			mHandler.sendMessage(message);
			
			return null;
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	
	String gcm_msg = null;
	
	public GCMIntentService() {
		super(Define.PROJECT_ID);  // 발급받은 프로젝트 번호
		Log.d("test","GCM서비스 생성자 실행");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	   Log.d("test", "등록ID:" + registrationId);
	   HashMap<Object,Object> param = new HashMap<Object,Object>();
	   // Assigned before SetPush is called, so the key is already in place when the server's
	   // answer arrives.
	   push_key=registrationId;
	   param.put("regid",registrationId);
	   // push 등록 아이디 preference 저장.
	   Util.setAppPreferences(Act_Main.getInstance().context, "regis_id", registrationId);
	   // 서버에 등록: the main screen uploads the id that GCM now holds.
	   Act_Main.getInstance().SetPush(true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	   Log.d("test", "해지ID:"+registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		// 서버로 부터 수신된 메세지를 출력
		
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// Both branches end in SetNotification; the locked branch only adds the SetPopup call
		// first.
		if(keyguardManager.inKeyguardRestrictedInputMode()){
		// 화면잠금 상태일경우 push data 호출 & 알림창 호출
		Log.d("PUSH","화면잠김");
		   SetPopup(message);	// push data popup
		   SetNotification(message);	// 상태바 알림설정
		}else{
			// 화면잠금 상태가 아니면 상태바에 바로띄우기
			Log.d("PUSH","화면켜짐");
			SetNotification(message);
		}
		Log.d("test", "메시지가 왔습니다 : " + message.getExtras().getString("msg"));
		// Runs after the notification work, whatever category the push had.
		showMessage();
	}
	/**팝업 사운드 설정**/
	public void SetRingtone(){
		Log.d("PUSH","push 알림음");
		RingtoneManager rm = new RingtoneManager(this);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION); 
		// Plays the user's current default notification sound rather than a sound bundled with the
		// app.
		Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION); 
		Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri); 
		ringtone.play();   
    }
    /**팝업  진동설정 **/
	 public void SetVibrator(){
		 Log.d("PUSH","push 진동");
		 Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);          
		 // A single 1500 ms vibration, with no repeat pattern.
		 long pattern = 1500; // 진동       
		 vibrator.vibrate(pattern); // 진동시작   
	}
	 
	 /**상태바 notification 설정 **/
	 public void SetNotification(Intent message){
		 // The "title" extra has the form "category|title", e.g. "A|Hello" gives ["A","Hello"].
		 // Pattern.quote is needed because split takes a regex, where a bare | would match the
		 // empty string. A title with no pipe has no type[1], so reading it below would throw.
		 String[] type = message.getExtras().getString("title").split(Pattern.quote("|"));
		 boolean bMessage=false;
		 Context con = Act_Main.getInstance().context;
		 // With no main-activity context the preferences cannot be read, so the push is shown
		 // whatever its category.
		 if(con==null)
			 bMessage=true;
		 else{	 
			 // Each category is shown only when its own preference is "1". A category matching
			 // none of these leaves bMessage false, and nothing is shown.
			 if(type[0].equals(Define.TYPE_HIS)){
				 if(Util.getAppPreferences(Act_Main.getInstance().context,Define.TYPE_HIS).equals("1")){
					 bMessage=true;
				 }
			 }else if(type[0].equals(Define.TYPE_NOTI)){
				 if(Util.getAppPreferences(Act_Main.getInstance().context,Define.TYPE_NOTI).equals("1")){
					 bMessage=true;
				 }
			 }else if(type[0].equals(Define.TYPE_VOTE)){					 
				 if(Util.getAppPreferences(Act_Main.getInstance().context,Define.TYPE_VOTE).equals("1")){
					 bMessage=true;
				 }				
			 }else if(type[0].equals(Define.TYPE_LEDGER_FEE)){
				 if(Util.getAppPreferences(Act_Main.getInstance().context,Define.TYPE_LEDGER_FEE).equals("1")){
					 bMessage=true;
				 }				
			 }else if(type[0].equals(Define.TYPE_LEDGER_EXPENSE)){
				 if(Util.getAppPreferences(Act_Main.getInstance().context,Define.TYPE_LEDGER_EXPENSE).equals("1")){
					 bMessage=true;
				 }				
			 }else if(type[0].equals(Define.TYPE_MEMBER)){
				 if(Util.getAppPreferences(Act_Main.getInstance().context,Define.TYPE_MEMBER).equals("1")){
					 bMessage=true;
				 }				
			 }
		 }
		 if(bMessage){
			 SetRingtone();
			 SetVibrator();		 
			 String msgtitle = type[1];
			 String msgbody = message.getExtras().getString("msg");			 
			 Log.d("PUSH","push 알림바"+msgtitle);
			 NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			 Notification notification = new Notification(R.drawable.meet_icon, msgtitle,System.currentTimeMillis()); 	          
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;			
			 // FLAG_INSISTENT repeats the sound until the user handles the notification;
			 // FLAG_AUTO_CANCEL removes it when tapped.
			 notification.flags|=Notification.FLAG_INSISTENT;
	         notification.ledARGB = Color.RED;          		         
			 notification.ledOnMS = 1000;
			 notification.ledOffMS = 1000;
			 
			 Intent intent = new Intent(this, Act_Main.class); 		
			 // Act_Main gets the category under "start". CLEAR_TOP with SINGLE_TOP reuses an
			 // existing instance at the top instead of stacking a new one.
			 intent.putExtra("start", type[0]);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			 intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent,
			 // so the latest "start" value replaces earlier ones.
			 PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		          
			 notification.setLatestEventInfo(this, msgtitle, msgbody, pendingIntent); 
			 
			 notification.number += 1;
			 // The fixed id 0 makes each new push replace the previous notification rather than
			 // add another.
			 notificationManager.notify(0, notification); 
		 }
	 }
	 
	 public void SetPopup(Intent message){
		Log.d("PUSH","push 팝업 end");
	 }

	@Override
	protected void onError(Context context, String errorId) {
	   Log.d("test", errorId);
	}

	/**
	 * The empty message is sent from a new thread but handled on the thread that created handler.
	 */
	public void showMessage() {
	    Thread thread = new Thread(new Runnable() {
	            public void run() {
	            	handler.sendEmptyMessage(0);
	            }
	        });
	        thread.start();
	}
}
