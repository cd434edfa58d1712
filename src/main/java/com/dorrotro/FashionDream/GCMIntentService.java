/*
 * Receives push messages and alerts the user in a way that depends on what is in front. onMessage
 * looks at the package of the top activity in the foreground task. When this app is in front and
 * no push dialog is open, it only logs. Otherwise it stores the "message" extra in strGcmMsg, and
 * GET_GCM shows either a toast or the dialog activity and then posts a status-bar notification.
 * strGcmMsg is state shared by showToast and setNotification, so it must be set before GET_GCM
 * runs.
 */
package com.dorrotro.FashionDream;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	String strGcmMsg;
	String fashioncityPkgName = "com.dorrotro.FashionDream";
	
	/**
	 * Bound to the looper of the thread that builds the service, so toasts posted from other
	 * threads are shown there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			// Display a message over your game view or log it.
	        Context context = getApplicationContext();
	        int duration = Toast.LENGTH_LONG;
	        // The text comes with the message, so a newer push that arrives first does not change it.
	        Toast toast = Toast.makeText(context, (String) msg.obj, duration);
	        toast.show();
	        Log.i("HHBREAD", "push test message toast :" + msg.obj);
		}
	};

	public GCMIntentService() {
		// The base class registers and listens under this sender id.
		super(FashionDream.PROJECT_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("HHBREAD", "push test \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u5360\ufffdD:" + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("HHBREAD", "push test \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdID:" + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
	    // A task list limited to one entry holds only the foreground task, and its top activity's
	    // package decides which branch runs.
	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	    String CurPkg = cn.getPackageName();

	    Log.i("HHBREAD", "push test on message-----------------------------------------------");
	    Log.i("HHBREAD", "push test  top pkg" + CurPkg + ",FCpkgName" + fashioncityPkgName);
	    
	    // While the push dialog is open, the top package is still this app, but the non-null
	    // instance sends the push to the else branch. There GET_GCM shows no toast because this
	    // app is on top, skips the dialog because one exists, and still posts a notification.
	    if (fashioncityPkgName.equals(CurPkg) && GCMPushDialogActivity.sInstance == null) // fashion dream is running
	    {
	    	Log.i("HHBREAD", "push test Fashioncity_APP RUN: TRUE");	    	
	    }
	    else // fashion dream is not running
	    {
	    	Log.i("HHBREAD", "push test Fashioncity_APP RUN: FALSE");
	    	
	    	if(strGcmMsg != null)
	    		strGcmMsg = null;
	    	// Read before GET_GCM because showToast and setNotification take the text from this
	    	// field, not from the intent.
	    	strGcmMsg = intent.getExtras().getString("message");
	    	Log.i("HHBREAD", "push test message :" + strGcmMsg);
	    	
	    	GET_GCM(context, intent);
	    }
		
	}
	
	/**
	 * Picks the alert from the screen state and the top package, then always adds a notification.
	 */
	public void GET_GCM(Context context, Intent intent) 
	{

		// 화면 켜짐 여부와 최상위 앱을 확인해 토스트 또는 다이얼로그로 알린다.
		String strLauncherName = findLauncherPackageName();
		ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	    String strTopPkgName = cn.getPackageName();
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

		// A toast is shown only when the screen is on and some other app that is not the home
		// launcher is in front. For example, with the screen on and a browser in front, the user
		// gets a toast. With the screen off, or on the home screen, the dialog branch runs
		// instead.
		if (pm.isScreenOn() && !strLauncherName.equals(strTopPkgName) && !fashioncityPkgName.equals(strTopPkgName))
		{
			Log.i("HHBREAD", "push test  \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd  FALSE");
			// 토스트,노티등으로 푸시받음을 알려줌.
			showToast();
		}
		else
		{
			Log.i("HHBREAD", "push test \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd TRUE");	// 다이얼로그등으로 푸시받음을 알려줌.

			// activity로 실행되므로 아래의 로직과는 멀티로 동중에 실행되지 않음. 따라서 call에서 제어 필요 없음.
			if(GCMPushDialogActivity.sInstance == null)
				showDialog(context, intent);
		}

		// Runs after either branch, so every push that reaches GET_GCM also leaves an entry in the
		// status bar.
		setNotification();
	}
	
	private void setNotification() 
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.fd_app_icon, strGcmMsg, System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Vibration pattern: wait 0 ms, then vibrate for 200 ms.
		long[] vibrate = {0,200};
		notification.vibrate = vibrate;


		PackageManager packageManager = getBaseContext().getPackageManager();
		 
		// Tapping the notification opens the app's launch activity. FLAG_AUTO_CANCEL above removes
		// the entry after the tap.
		Intent mIntent = packageManager.getLaunchIntentForPackage(fashioncityPkgName);
		 
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
		 
		notification.setLatestEventInfo(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\uc0b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",strGcmMsg, contentIntent);

		 
		notification.number = 0;	// 노티 아이콘의 오른쪽 아래 nN값 출력됨. 백그라운드 Cell등 필요없을시 0 , 1이상이면 출력됨.
		// Each notification uses the current id, and then the id goes up by one. Pushes therefore
		// stack instead of replacing each other; for example, ids 5 and then 6 give two entries.
		mNotificationManager.notify(FashionDream.NOTIFY_ID_LAST, notification);
		FashionDream.NOTIFY_ID_LAST++;
	}
	
	/**
	 * Copies the text into a final local before starting the thread. The worker thread only posts
	 * it to the handler, which shows the toast on its own thread.
	 */
	private void showToast()
	{
		final String message = strGcmMsg;
		Thread thread = new Thread(new Runnable() 
		{
			public void run() 
			{
				handler.sendMessage(handler.obtainMessage(0, message));
			}
		});
		
		thread.start();
	}
	
	private void showDialog(Context context, Intent intent)
	{
		// All push extras are forwarded so the dialog activity can read "message" itself.
		Bundle mBundle = intent.getExtras();
		
		Context context1 = getBaseContext();
		Intent mIntent = new Intent(context1, GCMPushDialogActivity.class);
		
		mIntent.putExtras(mBundle);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK is needed to start an activity from a service context. SINGLE_TOP with
		// CLEAR_TOP reuses an existing dialog activity instead of stacking a new one.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context1.startActivity(mIntent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("HHBREAD", "push test error :" + errorId);
	}
	
	/**
	 * Resolves the HOME intent to find which package the system would open as the launcher, so
	 * GET_GCM can treat the home screen differently from other apps.
	 */
	private String findLauncherPackageName() 
	{
        final Intent searchIntent = new Intent(Intent.ACTION_MAIN);
        searchIntent.addCategory(Intent.CATEGORY_HOME);

        final ResolveInfo res = getPackageManager().resolveActivity(searchIntent, 0);
         
        //logging
        Log.e("ANDRO_ASYNC", String.format("findLauncherPackageName()%s", res.activityInfo.packageName));
         
        return res.activityInfo.packageName;
    }
}
