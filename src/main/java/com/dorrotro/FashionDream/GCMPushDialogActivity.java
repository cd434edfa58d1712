package com.dorrotro.FashionDream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen host for the push AlertDialog. It wakes and unlocks the device, and its static
 * sInstance tells GCMIntentService that a dialog is already showing.
 */
public class GCMPushDialogActivity extends Activity {

	//gcm을 인텐트 했을때 초기로 넘어오는 변수 값이다.
	String message = "";
	
	//GCMIntentService에서 판별 하기 위한 조건 변수 이다.
	//GCMPushDialogActivity가 실행 되면 값을 셋팅 해주고 onDestroy에서 이 값을 null시켜준다.
	public static GCMPushDialogActivity sInstance = null;

	private PowerManager.WakeLock wakeLock;

	// Kept so that onDestroy can turn the lock screen back on.
	private KeyguardManager.KeyguardLock mLock;
	
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Set before anything else so a push arriving while this activity lives does not open a
		// second dialog; only onDestroy clears it.
		sInstance = this ;

		KeyguardManager km = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
		mLock= km.newKeyguardLock("MyKeyguardLock");
		mLock.disableKeyguard();

		//사용자 응답 없을 경우 화면을 깨우고 
		//특정 시간동안 화면을 켜둔다.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Turns the screen on and holds it on until release; ON_AFTER_RELEASE keeps it lit briefly
		// after that.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"MyWakeLock");
		wakeLock.acquire();

		//사용자 응답 없을 경우 강화면 깨우고 기본 설정된 시간동안 화면 켜두기.
		if(getIntent().getBooleanExtra("screen_off", false)) 
		{
			Log.i("HHBREAD", "push test Dialog SCREEN OFF");
		} 
		else 
		{
			// These window flags apply only when the "screen_off" extra is absent or false.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					);
			Log.i("HHBREAD", "push test Dialog SCREEN ON");
		}

		//해당 activity의 타이틀을 보여줄 것인지 안 보여줄지를 결정하는 위해 사용
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//화면이 꺼지지 않도록 유지한다.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		//addFlags LayoutParameter 구조는 변경이 필요할 경우 setFlags를 사용
		//getWindow() 윈도우 객체를 얻어온다.
		//WindowManager.LayoutParams.FLAG_BLUR_BEHIND 적용할 플레그값
		//mask로 지정한 플레그 부분만 새로 적용된다.

		Bundle mBundle = getIntent().getExtras();

		// 받은 페이로드 정보를 다이얼로그에 표시해준다.
		if (mBundle != null)
		{
			// message stays "" when the intent has no extras.
			message = mBundle.getString("message");
		}


		// Any exception while building or showing the dialog is dropped, leaving this activity
		// open with no dialog.
		try
		{
			AlertDialog alertDialog = new AlertDialog.Builder(GCMPushDialogActivity.this).create();

			// 제목 정하기
			alertDialog.setTitle(getString(R.string.app_name));

			// back 키로 팝업창이 사라지게 할지 결정
			alertDialog.setCancelable(false);

			// 내용을 넣는다.
			alertDialog.setMessage(message);


			// 버튼들을 정해주는것 이다.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Go", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					//push Message DialogBox GO click
					Log.i("HHBREAD", "push test Dialog ACTIVITY click GO");

					// fashioncity 실행
					PackageManager packageManager = getBaseContext().getPackageManager();
					Intent mIntent = packageManager.getLaunchIntentForPackage("com.dorrotro.FashionDream");


					startActivity(mIntent);
					// 팝업창을 다시 닫는 형식이다.
					dialog.cancel();
					// finish() leads to onDestroy, which clears sInstance so later pushes can show
					// a dialog again.
					finish();
				}
			});

			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "See Later", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					//push Message DialogBox See later click
					Log.i("HHBREAD", "push test Dialog ACTIVITY click Later");

					//fashioncity 백그라운드로 전환
					moveTaskToBack(true);
					// 팝업창을 다시 닫는 형식이다.
					dialog.cancel();
					finish();
				}
			});

			// 아이콘을 설정한다.
			alertDialog.setIcon(R.drawable.fd_app_icon);

			// 다이얼로그를 띄운다.
			alertDialog.show();
		}
		catch(Exception e)
		{

		}
	}

	@Override
	protected void onPause() {
		// The lock is released at whichever of onPause, onStop or onDestroy comes first; nulling
		// the field makes the later callbacks skip a second release.
		if(wakeLock!=null)
		{
			wakeLock.release();
			wakeLock = null;
			Log.i("HHBREAD", "push test Dialog wakeLock release");
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop() 
	{
		if(wakeLock!=null)
		{
			wakeLock.release();
			wakeLock = null;
			Log.i("HHBREAD", "push test Dialog wakeLock release");
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(wakeLock!=null)
		{
			wakeLock.release();
			wakeLock = null;
			Log.i("HHBREAD", "push test Dialog wakeLock release");
		}

		mLock.reenableKeyguard();
		sInstance = null;
	}
}
