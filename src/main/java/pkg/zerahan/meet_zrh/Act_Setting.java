/*
 * Shows the installed version name of this package and offers a button that opens an email
 * composer with a prefilled recipient, subject and body.
 */
package pkg.zerahan.meet_zrh;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_Setting extends ImageSelectHelperActivity{
	
	Context context;
	
	private static Act_Setting instance = null; 
	
	DataGroup.LoginInfo login = null;
	
	TextView mtxtVer;
	Button mbtnDevMail;
	
	Handler handle;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_setting);
        
        // This context comes from Act_Main, not from this activity, and is used only to read the
        // app name for the mail subject.
        context = Act_Main.getInstance().context;
        instance = this;
        setHandler();
    
        mtxtVer = (TextView)findViewById(R.id.setting_txt_ver);
    	try
		{
    		// Flags 0 fetch only the basic package info; if the lookup fails, the version text
    		// keeps its layout default.
    		PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
    		mtxtVer.setText(info.versionName);
    	} 
    	catch (PackageManager.NameNotFoundException e)
    	{
    		e.printStackTrace();
    	}
    	
    	mbtnDevMail = (Button)findViewById(R.id.setting_btn_dev);
    	mbtnDevMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The subject is the app name in square brackets followed by a space, left for the
				// user to complete.
				String subject = "[" + context.getResources().getString(R.string.app_name) + "] ";
				String body = "※문의 사항 \n\n※개선 사항 \n";
				String[] recipients = new String[]{"contact@app-support.example"}; 
				emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, body);
				// The message/rfc822 type marks the content as an email message, so the chooser
				// offers apps that handle mail.
				emailIntent.setType("message/rfc822");
				startActivity(emailIntent);
			}
		});

    }
    

    /**
     * Returns the activity recorded by onCreate, or a bare new instance if none has been created
     * yet.
     */
    public static synchronized Act_Setting getInstance() {
		if (instance == null) {
			instance = new Act_Setting();
		}
		return instance;
	}
    
	
	/**
	 * The handler accepts messages but takes no action for any what value, including 0.
	 */
	void setHandler()
	{
		handle = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch( msg.what )
				{
				case 0:
					
					break;
				}
			}
		};
		
	}
}
