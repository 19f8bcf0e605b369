/*
 * Sends push messages through the GCM server library to the registration IDs held in
 * Act_Main.getInstance().mlistRegId, signed with Define.API_KEY. Both send methods do their work
 * on a new background thread and return at once; results are only logged or dropped, and
 * IOExceptions are printed. sendGCM_MemberList makes one multicast request, while sendMessage
 * makes one request per ID.
 */
package pkg.zerahan.meet_zrh.gcm;

import android.util.Log;

import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.MulticastResult;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;

import java.io.IOException;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.data.Define;

public class SendMessage {
	
	/**
	 * Computed once when the class loads: Math.random() is below 1, so % 100 leaves it unchanged
	 * and the key is a string between 1 and 2, such as "1.37..."; every message from this class
	 * shares it.
	 */
	private static String COLLAPSE_KEY = String.valueOf(Math.random() % 100 + 1);
	private static boolean DELAY_WHILE_IDLE = true;
	// TIME_TO_LIVE is the time in number of seconds to keep the message on the server if the device 
	// is offline.
	private static int TIME_TO_LIVE = 3;
	private static int RETRY = 3;
	
	// 그룹 사용자 알림
	public void sendGCM_MemberList(String Type, String title, String msg)
	{
		// Built on the caller's thread: Type "NO", meet name "A" and title "T" give "NO|[A]T".
		final String title_ = Type + "|[" + Act_Main.getInstance().getMeetName() + "]" + title;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Sender sender = new Sender(Define.API_KEY);
				
				Message message = new Message.Builder()
				    .collapseKey(COLLAPSE_KEY)
				    .delayWhileIdle(DELAY_WHILE_IDLE) //단말 대기상태 online 
				    .timeToLive(TIME_TO_LIVE) //Time To Live, Time To Live is the time in number of seconds to keep the message on the server if the device is offline.
				    .addData("ticker", "ticker")
				    .addData("title", title_)
				    .addData("msg", msg)
				    .build();

				// Up to 5 retries are requested; the ID list is read when the thread runs, not
				// when the method is called.
				try
	    		{	
	    			//Multicast Method를 이용하여 메시징
			        MulticastResult result = sender.send(message, Act_Main.getInstance().mlistRegId, 5);
			        if (result != null) {
			        	Log.w(Define.APP_TAG,"getCanonicalIds : " + result.getCanonicalIds() 
			        						+ "\ngetSuccess : " + result.getSuccess() 
			        						+ "\ngetTotal : " + result.getTotal() 
			        						+ "\ngetMulticastId : " + result.getMulticastId());
			        }
		        }
		        catch (IOException e)
		        {
		        	e.printStackTrace();
		        }
			}
		});
		thread.start();
	}
	
	public void sendMessage(String msg)
	{
		final String msg_ = msg;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The list size is re-read on every pass, and each ID gets its own request, so n
				// IDs mean n separate sends.
				for(int i=0; i<Act_Main.getInstance().mlistRegId.size(); i++){
					Sender sender = new Sender(Define.API_KEY);
					
					Message message = new Message.Builder()
					    .collapseKey(COLLAPSE_KEY)
					    .delayWhileIdle(DELAY_WHILE_IDLE) //단말 대기상태 online 
					    .timeToLive(TIME_TO_LIVE) //Time To Live, Time To Live is the time in number of seconds to keep the message on the server if the device is offline.
					    .addData("ticker", "ticker")
					    .addData("title", msg_)
					    .addData("msg", msg_)
					    .build();

					Result result = null;
					try
		    		{	
						//forloop을 i를 돌려서 하나씩 메시징
						result = sender.send(message, Act_Main.getInstance().mlistRegId.get(i), 5);
			        }
			        catch (IOException e)
			        {
			        	e.printStackTrace();
			        }
					// A null result means the send threw, so that ID is skipped.
					if (result == null)
						continue;
					if(result.getMessageId() != null){
				        result.getCanonicalRegistrationId();
					}
					//If result of sending has a error
					else {
						result.getErrorCodeName().equals("NotRegistered");
				    }
				}
			}
		});
		thread.start();
	}
}
