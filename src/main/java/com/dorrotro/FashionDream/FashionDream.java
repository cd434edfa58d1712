/*
 * Hosts the native game library as a cocos2d-x activity and connects it to Android services: Play
 * billing through IabHelper, GCM push registration, tracker SDKs, and overlay views for text
 * input, the two agreement texts and a looping video. onCreate sets up these services. The public
 * methods add and remove the overlays and send entered text and purchase results back through
 * JNIHspMgr. The overlay and billing methods share mutable state: the single input field in name,
 * the _videoView/videoPlaying pair, billState, which decides where onActivityResult sends results,
 * and scrUnlockReceiver, which links onPause and onResume to the screen-unlock broadcast.
 */
package com.dorrotro.FashionDream;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gcm.GCMRegistrar;
import com.dorrotro.billing.util.IabHelper;
import com.dorrotro.billing.util.IabResult;
import com.dorrotro.billing.util.Inventory;
import com.dorrotro.billing.util.Purchase;

import io.fiverocks.android.FiveRocks;

import it.partytrack.sdk.Track;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.adways.appdriver.sdk.AppDriverTracker;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;

/*
 * Main game activity: in-app billing, push registration, tracker setup
 * and lifecycle handling for the GL view and the video view.
 */
public class FashionDream extends Cocos2dxActivity{
	/**
	 * Same text as TAG; this is the tag for the billing and push log lines.
	 */
	public static final String LOG_TAG="HHBREAD";
    static {
        // Loads the native library "game" once, when the class is initialised, ahead of any
        // activity method.
        System.loadLibrary("game");
    }
	/**
	 * Set in onCreate and null before it, so other code can reach the application context without
	 * holding an activity reference.
	 */
	public static Context mContext=null;
	private Cocos2dxGLSurfaceView mGLView;
	public Cocos2dxEditText name=null;
	public static int viewCount=0;
	/**
	 * The most recently created instance, assigned in onCreate.
	 */
	public static FashionDream activity;
	/**
	 * True from purchaseItem until the purchase-finished callback runs; while it is true,
	 * onActivityResult does not pass results to the social manager.
	 */
	private boolean billState = false;
	private ScrollView agreeMentScroll1 = null;
	private ScrollView agreeMentScroll2 = null;
	private TextView agreeMentText1 = null;
	private TextView agreeMentText2 = null;
	public	String orderId=null;
	VideoView _videoView = null;
	/**
	 * Set by showPopupMovie and cleared by stopPopupMovie or onDestroy; the lifecycle methods and
	 * onConfigurationChanged touch the video only while it is true.
	 */
	boolean videoPlaying = false;
	/**
	 * Raw resource name of the current clip, reused when an orientation change rebuilds the video;
	 * reset to empty by stopPopupMovie.
	 */
	String _videoFileName;
	public static Handler handler;
	boolean _textInputMode = false;
	public static int g_startCount = 0;
	public static final String FiveRocks_AppId = "YOUR_FIVEROCKS_APP_ID";	// FiveRocks App ID
	public static final String FiveRocks_AppKey = "YOUR_FIVEROCKS_APP_KEY";	// FiveRocks Secret Key
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("cocos2d-x debug"," onCreate() ");
		super.onCreate(savedInstanceState);
		activity = this;
		mContext = getApplicationContext();
		final String packageName=getApplication().getPackageName();
		super.setPackageName(packageName);
		setContentView(R.layout.game_layout);
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		// The GL view takes focus first, so key input reaches the game until an input field is
		// opened.
		mGLView.requestFocus();


		JNIHspMgr.sharedJNIHspMgr().JNIinit();

		SocialJniMgr.sharedSocialJniMgr();
		
		 NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        // Cancels notification ids in the half-open range [NOTIFY_ID_FIRST, NOTIFY_ID_LAST);
	        // with both at their initial 99 the range is empty and the loop cancels nothing.
	        for(int notiID = NOTIFY_ID_FIRST; notiID < NOTIFY_ID_LAST ; notiID++) {
	        	notificationManager.cancel(notiID);
	        }	

	        // Moving FIRST up to LAST empties the range, so a later onCreate in the same process
	        // does not cancel the same ids again.
	        NOTIFY_ID_FIRST = NOTIFY_ID_LAST;
		
		GCMRegistrar.checkDevice(mContext);
	    GCMRegistrar.checkManifest(mContext);
	    final String regId = GCMRegistrar.getRegistrationId(mContext);
	    // An empty stored id means no registration yet; otherwise the old registration is dropped
	    // before a new one is requested. In both cases register only starts the request, so the
	    // logged id is whatever is stored at that moment.
	    if (regId.equals("")) {
	      GCMRegistrar.register(mContext, PROJECT_ID);
	      Log.i(LOG_TAG, "push test1: "
	          + GCMRegistrar.getRegistrationId(mContext));
	    } else {
	      // Already registered: unregister and register again.
	      GCMRegistrar.unregister(mContext);
	      GCMRegistrar.register(mContext, PROJECT_ID);
	      Log.i(LOG_TAG, "push test2-2: "
	          + GCMRegistrar.getRegistrationId(mContext));
	    }
	    
	    Track.start(mContext, 1179, "YOUR_PARTYTRACK_APP_KEY");
	    
	    AppDriverTracker.setTestMode(false);
        AppDriverTracker.setRefresh(0, "fashiondream://");
        AppDriverTracker.requestAppDriver(mContext, 11872, "YOUR_APPDRIVER_SITE_KEY");     
        
        //FiveRocks
         FiveRocks.init(this, FiveRocks_AppId, FiveRocks_AppKey);
	    Intent intent = getIntent();
	    // For launches by a VIEW intent, the memberno query parameter is read from the data URI
	    // and only logged; for this action getData is assumed to be non-null.
	    if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
	        String memberno = intent.getData().getQueryParameter("memberno");           
	        Log.i(LOG_TAG, "onNewIntent memberno="+memberno);
	    }
	    
	    
	    

        /* base64 publish */
        Log.d(LOG_TAG,"Creating IAB helper.");
        // mHelper is the one billing helper shared by purchaseItem, the three listeners and
        // onActivityResult; it has to finish setup before a purchase flow can start.
        mHelper = new IabHelper( this, GameDataConstants.BASE64_PUBLIC_KEY );
        mHelper.enableDebugLogging(true);

        Log.d(LOG_TAG,"Starting setup.");
        // Setup runs asynchronously; only a successful setup leads to the inventory query, and a
        // failed one is only logged.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(LOG_TAG, "Setup finished.");
                if (result.isSuccess()) {
                    Log.d(LOG_TAG, "Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
	}
	
	/**
	 * Logs a Base64 SHA digest of each signing certificate of the package, the key format that the
	 * Facebook SDK asks for. The lookup exceptions are swallowed, so on error nothing is logged.
	 */
	public void printHashKey() {
	    try {
	        PackageInfo info = getPackageManager().getPackageInfo(
	                "com.dorrotro.FashionDream", PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            // "SHA" is the standard Java alias for SHA-1.
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            // Base64.DEFAULT wraps its output and ends it with a newline, so the logged key is
	            // followed by a line break before the closing bracket.
	            String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	            Log.d("facebook hash key", "-----------------[" + hashKey + "]");
	  }
	    } catch (PackageManager.NameNotFoundException e) {

	    } catch (NoSuchAlgorithmException e) {

	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        Log.i(LOG_TAG,"--------------onActivityResult(int requestCode, int resultCode, Intent d---------------------");
			// During a purchase flow the result belongs to billing, so the social manager is
			// skipped.
			if(!billState)
			SocialJniMgr.sharedSocialJniMgr().SocialOnActivityResult(requestCode, resultCode, data);
         Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // Results that the billing helper does not handle go on to the superclass.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }  else {
                Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
            }
	}
	
	/**
	 * payloadContents becomes the developer payload of the purchase, and RC_REQUEST is the request
	 * code under which the result comes back in onActivityResult; payloadPath only appears in the
	 * log.
	 */
	public void purchaseItem(String payloadPath,String productId,String payloadContents)
	{
		Log.d(LOG_TAG,"PurchaseItem: "+payloadPath+" / "+productId+" / "+payloadContents);

		// Set before the flow starts, so the returning activity result is not also given to the
		// social manager.
		billState = true;
        mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, payloadContents);
	}
    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase

	/**
	 * Sender id passed to GCMRegistrar.register in onCreate.
	 */
	static public String PROJECT_ID="YOUR_GCM_SENDER_ID";
	public static String API_KEY="YOUR_API_KEY";
	static public final String TAG = "HHBREAD";
	/**
	 * Bounds of the notification id range that onCreate cancels; both start at 99.
	 */
	public static int NOTIFY_ID_FIRST = 99;
    public static int NOTIFY_ID_LAST = 99;
    IabHelper mHelper;


    /**
     * Runs after the setup query. Any of the six consumable SKUs found owned is consumed, so it
     * can be bought again. A failed query returns without consuming anything.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            Log.d(LOG_TAG, "Query inventory finished. (result:" +result.getMessage()+ "||| mResponse:" +result.getResponse() +  ")" );
            if (result.isFailure()) {
                return;
            }

            Log.d(LOG_TAG, "Query inventory was successful.");
            String[] itemName={ "com.thirdkind.fd.cash1",
                    "com.thirdkind.fd.cash2",
                    "com.thirdkind.fd.cash3",
                    "com.thirdkind.fd.cash4",
                    "com.thirdkind.fd.cash5",
                    "com.thirdkind.fd.cash6"};
            // Each SKU is handled on its own; a SKU without a purchase is skipped, because both
            // checks require a non-null purchase.
            for(int i=0; i<itemName.length;i++){
                Purchase gasPurchase = inventory.getPurchase(itemName[i]);
                if(gasPurchase != null)
                    Log.d(LOG_TAG, "Purchase sku:" + gasPurchase.getSku());


                boolean payloadVrfy= false;
                if(gasPurchase != null)
                    payloadVrfy=verifyDeveloperPayload(gasPurchase);
                // Consume owned items so they can be purchased again.
                if ( gasPurchase != null && payloadVrfy) {
                    // Consumption is asynchronous, and mConsumeFinishedListener only logs its
                    // outcome.
                    mHelper.consumeAsync(inventory.getPurchase(itemName[i]), mConsumeFinishedListener);
                }
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Clears billState first, so activity results go to the social manager again. The native
        // side then receives status 0 with the purchase fields, or status 1 with nulls.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            Log.d(LOG_TAG, "Purchase finished: " + result  + ", purchase: " + purchase);
            billState = false;
            if (result.isFailure()) {
                // Both branches report status 1 with null fields, so the native side gets the same
                // result for a cancel as for any other failure; only the log differs.
                if(result.getResponse() == -1005)
                {
                    // user click cancel payment
                    Log.d(LOG_TAG,"사용자 구매 취소.");
                    JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(
                            1,null,null,null,null,null);
                }
                else
                {
                    Log.d(LOG_TAG,"구매실패-111111.");
                    JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(
                            1,null,null,null,null,null);
                }
            }
            else
            {
                Log.d(LOG_TAG,"-- Purchase successful.[[["+purchase.getSku()+"].......["+purchase.getOrderId()+"]");
                // The public orderId field is overwritten by each successful purchase. Consumption
                // is then started and the result is reported at once, without waiting for
                // consumption to finish.
                orderId=purchase.getOrderId();

                //consume item to use item in market.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                //invoke jni func
                JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(
                        0,purchase.getSku(),purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getSignature(),purchase.getOriginalJson());
            }
        }
    };



    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; a failed consume produces no call to the native side.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            result.isSuccess();

            Log.d(LOG_TAG, "End consumption flow.");
        }
    };

    /**
     * Accepts every purchase, so the inventory listener consumes each of the six SKUs it finds
     * owned.
     */
    boolean verifyDeveloperPayload(Purchase p)
    {
        return true;
    }
    

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("cocos2d-x debug----tk", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		// In landscape, a playing video is rebuilt by playMovie, which sizes it from the new
		// display metrics and restarts the clip.
		int	currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ( _videoView != null ) {
			    if ( videoPlaying )	playMovie(_videoFileName);
			}
		}

	}
    @Override
    protected void onPause() {
    	Log.d("cocos2d-x debug----tk", " onPause() ");
        super.onPause();
        // The GL surface stops rendering here; onResume restarts it, or ScreenUnlockReceiver does
        // when the screen is still locked.
        mGLView.onPause();
        
        if ( _videoView != null )
        {
        		if ( videoPlaying )	_videoView.pause();
        }

        // The unlock receiver goes with the pause; onResume registers it again while the screen
        // is still locked.
        if(scrUnlockReceiver != null)
        {
            unregisterReceiver(scrUnlockReceiver);
            scrUnlockReceiver = null;
        }
    }

	@Override
	protected void onResume() {
		Log.d("cocos2d-x debug----tk", " onResume() ");
		super.onResume();
		// While the keyguard is showing, GL rendering is not resumed; a receiver waits for
		// ACTION_USER_PRESENT instead.
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
		if( myKM.inKeyguardRestrictedInputMode()) {
			IntentFilter unlockReceiverfilter= new IntentFilter();
			unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
			scrUnlockReceiver = new ScreenUnlockReceiver();
			registerReceiver(scrUnlockReceiver,unlockReceiverfilter);
		} else {
			mGLView.onResume();
		}
		
	
    	// Same restart as in onStart; a video is started again on either callback.
    	if ( _videoView != null )
    	{
    		if ( videoPlaying )
    		{
    			// Restart the video playback.
    			_videoView.resume();
    			_videoView.start();
    		}
    	}
	}
	
	@Override
    protected void onStart() {
    	Log.d("cocos2d-x debug----tk", " onStart() ");
        super.onStart();
        // Paired with FiveRocks.onActivityStop in onStop.
        FiveRocks.onActivityStart(this);
        
        if ( _videoView != null )
    	{
        	if ( videoPlaying )
        	{
        		// Restart the video playback.
        		_videoView.resume();
        		_videoView.start();
        	}
    	}    	
    }	

	@Override
    protected void onStop() {
    	Log.d("--cocos2d-x debug----tk", " onStop() ");
    	
    	FiveRocks.onActivityStop(this);
    	
        super.onStop();
        
        
        // Pauses the video, just as onPause does, when the activity leaves the screen.
        if ( _videoView != null )
    	{
        	if ( videoPlaying )
        	{
        		Log.d("--cocos2d-x debug----tk", " _videoView.pause() ");
        		_videoView.pause();        		
        	}        		
    	}
    }		

	@Override
    protected void onDestroy() {
    	Log.d("cocos2d-x debug----tk", " onDestroy() ");
        super.onDestroy();
        Log.d("cocos2d-x debug", "onDestroy");
        // Stops and detaches the video and clears videoPlaying, so no later callback tries to
        // restart it.
        if ( _videoView != null )
        	{
            videoPlaying = false;
            _videoView.stopPlayback();
            _videoView.setZOrderOnTop(false);

            ((ViewManager) _videoView.getParent()).removeView(_videoView);
            _videoView = null;
        	}
        
        Log.d(LOG_TAG, "Destroying helper.");
        // mHelper is null afterwards, so no billing call may follow on this instance.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

	/**
	 * Shows the two agreement texts, each in its own scroll view over the game; HideAgreeMent
	 * takes them down again.
	 */
	public void showAgreeMent()
	{
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);

		FrameLayout layout = (FrameLayout) findViewById(R.id.gameLayout);

		agreeMentText1 = new TextView(this);
		// For a 1280x720 display each box is 1024x216 with a left margin of 128; the tops are 108
		// (0.15) and 396 (0.55), so the boxes do not overlap.
		agreeMentScroll1 = addAgreeMent(layout, agreeMentText1, R.string.agreement_text1, dm, 0.15);

		agreeMentText2 = new TextView(this);
		agreeMentScroll2 = addAgreeMent(layout, agreeMentText2, R.string.agreement_text2, dm, 0.55);
	}

	/**
	 * Builds one white scroll box with black text and adds it to gameLayout. The caller keeps the
	 * returned scroll view and the text view, so HideAgreeMent can remove them.
	 */
	private ScrollView addAgreeMent(FrameLayout layout, TextView text, int textId, DisplayMetrics dm, double top)
	{
		text.setText(textId);
		text.setTextColor(Color.BLACK);

		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.addView(text);

		// Size and margins are fractions of the display, like the fields of OpenKeyBoardTextBox.
		FrameLayout.LayoutParams param =
				new FrameLayout.LayoutParams((int)(dm.widthPixels * 0.8), (int)(dm.heightPixels * 0.3));
		// The width of 0.8 with a left margin of 0.1 centres the box horizontally; top is the
		// fraction of the display height where the box starts.
		param.setMargins((int)(dm.widthPixels * 0.1), (int)(dm.heightPixels * top), 0, 0);
		param.gravity = Gravity.TOP;
		layout.addView(scroll, param);

		return scroll;
	}

	/**
	 * Every view field is dereferenced, then nulled, so this works once per shown agreement; a
	 * second call hits null.
	 */
	public void HideAgreeMent()
	{
		FrameLayout layout = (FrameLayout) findViewById(R.id.gameLayout);
		
		// 스크롤뷰에 설정된 텍스트 처리
		agreeMentScroll1.removeView(agreeMentText1);
		agreeMentText1 = null;

		agreeMentScroll2.removeView(agreeMentText2);
		agreeMentText2 = null;
		
	    layout.removeView(agreeMentScroll1); 
	    agreeMentScroll1 = null;
	    
	    layout.removeView(agreeMentScroll2); 
	    agreeMentScroll2 = null;	    
	}
	
	/**
	 * finish() only asks for the activity to close; killProcess then ends the whole process at
	 * once, native library state included.
	 */
	public void closeApplication()
	{
    	finish();		

    	// 프로세스 종료
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}	
	
	/**
	 * Sends the field's text as the nickname; nothing happens when no field is open.
	 */
	public void kakaoSetNickName() 
	{
		// Empty text is not sent. The keyboard is closed and focus goes back to the GL view before
		// the name is passed on.
		if(name != null && !name.getText().toString().equals("") && !name.getText().toString().equals(null))
		{
			Cocos2dxGLSurfaceView.closeIMEKeyboard();
        	mGLView.requestFocus();
		
			JNIHspMgr.sharedJNIHspMgr().JNI_retNickName(name.getText().toString());
		}
	}
	
	/**
	 * A missing asset returns early; format and read errors are printed and swallowed, and the
	 * stream is closed.
	 */
	public void loadIni()
	{
		InputStream is = null;

		try
		{
			is = this.getAssets().open("info.cfg");
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			return;
		}

		Ini info = new Ini();

		try
		{
			// A parse error is printed, and the stream is still closed below.
			info.load(is);
		}
		catch(InvalidFileFormatException ffe)
		{
			ffe.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * As an inner class it uses the enclosing activity's mGLView and scrUnlockReceiver.
	 */
	private class ScreenUnlockReceiver extends BroadcastReceiver 
	{    
	       @Override     
	       public void onReceive(Context context, Intent intent)
	       {    
	    	   // Rendering resumes only once the user unlocks the screen. The receiver then
	    	   // unregisters itself, so it fires once.
	    	   if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
	    	   {   
	    		   mGLView.onResume();
	    		   
	    		   if(scrUnlockReceiver != null)
	    		   {
	    			   unregisterReceiver(scrUnlockReceiver);    			   
	    			   scrUnlockReceiver = null;    
	    		   }
	    	   }      	            
	       }       
	}	
	
	// 화면 잠금 해제 수신기
	ScreenUnlockReceiver scrUnlockReceiver = null;
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Only the back key has an action; every other key falls through to return false.
		switch(keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
				{
					String alertTitle = this.getResources().getString(R.string.app_name);
					String alertMessage = this.getResources().getString(R.string.app_exit_message);
					String buttonYes = "Yes";
					String buttonNo = "No";
					
					// Yes ends the activity and the process the same way closeApplication does; No
					// (null listener) only dismisses the dialog.
					new AlertDialog.Builder(this).setTitle(alertTitle).setMessage(alertMessage).setPositiveButton(buttonYes, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
					    	finish();		

					    	// 프로세스 종료
							android.os.Process.killProcess(android.os.Process.myPid()); 
						}
					}).setNegativeButton(buttonNo, null).show();		
				}
				
				break;
		
		default:
			break;
		}
		
		// The back key is never consumed; the exit dialog appears on key up.
		return false;
	}

	/**
	 * Does nothing when no video is playing.
	 */
	public void stopPopupMovie() 
	{		
		if(videoPlaying == true)
		{
			// Cleared first, so the lifecycle methods stop touching the view that is being
			// removed.
			videoPlaying = false;
			_videoFileName = "";
			
			// 비디오 객체 삭제
			_videoView.stopPlayback();
			// Clear the z-order flag before detaching so the video surface does not stay above the
			// game.
			_videoView.setZOrderOnTop(false);
			((ViewManager) _videoView.getParent()).removeView(_videoView);
			_videoView = null;
		}
	}
	
	/**
	 * fileName is a raw resource name; playMovie turns it into a resource URI and adds the view to
	 * the screen.
	 */
	public void showPopupMovie(String fileName) 
	{
		// Set before any view is built so stopPopupMovie knows there is a video to tear down.
		videoPlaying = true;    	
		Log.d("-----tekyu----",  " ========_videoView===== \ufffd\ufffd\ufffd====");	    	
		_videoFileName = fileName;
		// A new VideoView is made on each call and stored in the shared _videoView field that all
		// the video methods use.
		_videoView = new VideoView(getApplicationContext());
		playMovie(fileName);
		
		// Restarting on completion loops the clip until stopPopupMovie is called.
		_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override				
			public void onCompletion(MediaPlayer mp) 
			{
				Log.d("-----tekyu----",  " ========_videoView====\u8adb\ufffd\ub0ac=\ufffd\u044a\ufffd====");	    	
				_videoView.start();
			}
		});    	
		
		// A touch rebuilds and replays the clip from the start; returning false leaves the touch
		// unconsumed.
		_videoView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				Log.d("-----tekyu----",  " ========_videoView====\ufffd\uacd7\ufffd==\ufffd\u044a\ufffd====");
				// fileName is the captured argument of this showPopupMovie call, not
				// _videoFileName.
				playMovie(fileName);
				return false;
			}
		});   		
	}
	
	/**
	 * Used for the first display, for replay on touch and after an orientation change; each call
	 * stops the clip, re-attaches the view and starts again from the URI.
	 */
	void playMovie(String fileName)
	{
		// The view is removed from any parent before it is re-added below, because addContentView
		// throws IllegalStateException for a view that already has a parent.
		_videoView.stopPlayback();
		if(_videoView.getParent() != null)
		{
			Log.d("-----tekyu----",  " ======((_videoView.getParent())!=null)===");	 
			((ViewManager)_videoView.getParent()).removeView(_videoView);
		}
		
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;    	

		FrameLayout.LayoutParams param =
				new FrameLayout.LayoutParams((int)(width*0.48), (int)(height*0.45));
		param.gravity = Gravity.CENTER;
		// Both margins always evaluate to 0, so the CENTER gravity alone positions the video.
		param.leftMargin = 0 * width;
		param.topMargin = -(0 * height);

		_videoView.setLayoutParams(param);

		addContentView(
					_videoView,
					param);
		    
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + fileName);

		_videoView.setVideoURI(uri);
		_videoView.start();		        
		
		// Without this the video surface would be drawn behind the GL surface view and stay
		// hidden.
		_videoView.setZOrderOnTop(true);        	
	}

	/**
	 * mode selects the field's size, length limit and position. A mode outside 1 to 4 gets a field
	 * with no length filter and zero margins. introSay is used only in mode 3.
	 */
	public void OpenKeyBoardTextBox(final int mode, final String introSay)
	{
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    final int width = dm.widthPixels;
	    final int height = dm.heightPixels;    

	    FrameLayout layout = (FrameLayout) findViewById(R.id.gameLayout);
	    
		// Only one input field exists at a time; any earlier one is removed first.
		if(name != null)
		{
			layout.removeView(name); 
			name = null;
		}
		
	    // The new field is stored in name, which the Send/Set/Close methods read later.
	    name = new Cocos2dxEditText(this);
	    
	    if(mode == 1)
	    {
		    name.setWidth((int)(width * 0.3));
			// LengthFilter(6) stops input at six characters, and pasted text is cut to fit.
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		    name.setBackgroundColor(Color.TRANSPARENT);
		    name.setGravity(Gravity.CENTER);
	    }
	    else if(mode == 2)
	    {
		    name.setWidth((int)(width * 0.75));
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		    name.setBackgroundColor(Color.TRANSPARENT);
	    }
	    else if(mode == 3)
	    {
		    // Mode 3 is a full-screen white editor, prefilled with introSay and limited to 75
		    // characters.
		    name.setWidth(width);
		    name.setHeight(height);
		    name.setGravity(Gravity.TOP);
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(75) } );
			name.setText(introSay);
		    name.setBackgroundColor(Color.WHITE);
	    }
	    else if(mode == 4)
	    {
		    name.setWidth((int)(width * 0.4));
		    name.setHeight((int)(height * 0.1));
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) } );
		    name.setBackgroundColor(Color.TRANSPARENT);
	    }
	    
		name.requestFocus();
	    
		// NO_EXTRACT_UI keeps the keyboard from opening a full-screen editor in landscape.
		name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
	    
	    // WRAP_CONTENT on both axes; the setWidth and setHeight calls above fix the actual size.
	    FrameLayout.LayoutParams paramtext =  new FrameLayout.LayoutParams(
	        		FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
	    
		if(mode == 1)
		{
			// Margins are fractions of the display, e.g. 1280x720 gives a left margin of 435 and a
			// top margin of 223 (both truncated), placing the field on the game's name box.
			paramtext.setMargins((int)(float)(width * 0.34), (int)(float)(height * 0.31), 0, 0); 
		}
		else if(mode == 2)
		{
			// For 1280x720: left 1280*0.0205 = 26.24, so 26; top 720*0.1 = 72.
			paramtext.setMargins((int)(float)(width * 0.0205), (int)(float)(height * 0.1), 0, 0); 
		}
		else if(mode == 3)
		{
			paramtext.setMargins(0, 0, 0, 0); 
		}
		else if(mode == 4)
		{
			// Here the left margin comes from the height and the top from the width; for 1280x720:
			// left 720*0.41 = 295.2, so 295, and top 1280*0.166 = 212.48, so 212.
			paramtext.setMargins((int)(float)(height * 0.41), (int)(float)(width * 0.166), 0, 0); 
		}
		
		paramtext.gravity = Gravity.TOP;
		layout.addView(name, paramtext); 
		
		// The field is handed to the GL view before the keyboard is opened for it.
		mGLView.setTextField( name );
		
		Cocos2dxGLSurfaceView.openIMEKeyboard();
		
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() 
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{
					InputMethodManager mgr;

				    mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    // The keyboard is hidden for every editor action, whatever the mode.
				    mgr.hideSoftInputFromWindow(name.getWindowToken(), 0);
				    
				    // Only modes 1, 3 and 4 send text; mode 2 sends nothing from this listener.
				    if(mode == 1)
					{
				    	if(!name.getText().toString().equals("") && !name.getText().toString().equals(null))
						{
							JNIHspMgr.sharedJNIHspMgr().JNI_retNickName(name.getText().toString());
						}
					}
				    else if(mode == 3)
					{
				    	// Mode 3 always sends a non-empty string; empty input is sent as one
				    	// space.
				    	if(name.getText().toString().equals("") || name.getText().toString().equals(null))
				    	{
				    		// 빈 문자열이면 공백 한 글자를 넣어줌
				    		name.setText(" ");
				    	}
				    	
						JNIHspMgr.sharedJNIHspMgr().JNI_retMyDiaryMent(name.getText().toString());
					}
					else if(mode == 4)
					{
					    if(!name.getText().toString().equals("") && !name.getText().toString().equals(null))
						{					    	
							JNIHspMgr.sharedJNIHspMgr().JNI_retCouponNum(name.getText().toString());
						}						
					}
					
					// NEXT and ENTER are consumed with true; DONE falls through to false.
					if(actionId == EditorInfo.IME_ACTION_DONE)
					{
						Log.d("IME_ACTION_DONE", "IME_ACTION_DONE"+ v);
					}
					else if(actionId == EditorInfo.IME_ACTION_NEXT)
				    {
				        Log.d("IME_ACTION_NEXT", "IME_ACTION_NEXT"+ v);
						return true;
				    }
				    else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				    {
				    	Log.d("KEYCODE_ENTER", "KEYCODE_ENTER");			    	
						
						// The coupon number was already sent above, so the field is cleared for
						// the next entry.
						if(mode == 4)
						{
							name.setText("");
						}
						
				        return true;
				    }
				    else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				    {
				    	Log.d("KEYCODE_BACK", "KEYCODE_ENTER");
				    }	
				    				    
				    return false;
			    }
		 });		
	}

	/**
	 * Without an open field this only returns focus to the GL view.
	 */
	public void CloseKeyBoard()
	{
		// The field is removed and name is nulled, so the Send and Set methods do nothing until a
		// new field is opened.
		if(name != null)
		{
			Log.d("name.getText().toString().length()", "name.getText().toString().length()"+ name.getText().toString().length());

		    InputMethodManager mgr;

		    mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    mgr.hideSoftInputFromWindow(name.getWindowToken(), 0);
		    
		    FrameLayout layout = (FrameLayout) findViewById(R.id.gameLayout);
			layout.removeView(name); 
			name = null;
		}
		
		mGLView.requestFocus();
	}
	
	public void socialSetNickName() 
	{
		// Unlike kakaoSetNickName, this sends the text even when it is empty.
		if(name != null)
		{
			JNIHspMgr.sharedJNIHspMgr().JNI_retNickName(name.getText().toString());
		}
	}

	public void SendSearchNickname() 
	{
		if(name != null)
		{
			// Input of a single character is ignored; at least two are required before sending.
			if(name.getText().toString().length() > 1)
			{
				Cocos2dxGLSurfaceView.closeIMEKeyboard();
	        	mGLView.requestFocus();
		        // Leaves text input mode once the search is sent.
		        _textInputMode = false;
		        
				JNIHspMgr.sharedJNIHspMgr().JNI_searchNickName(name.getText().toString());
			}
		}
	}

	public void SetNicknameWithCheck() 
	{
		if(name != null)
		{
			// Sends without closing the keyboard or moving focus, so the field stays in use.
			if(name.getText().toString().length() > 1)
			{
		        
				JNIHspMgr.sharedJNIHspMgr().JNI_setNicknameWithCheck(name.getText().toString());
			}
		}
	}

	public void SendCouponNum() 
	{
		if(name != null)
		{
			if(name.getText().toString().length() > 1)
			{
				Cocos2dxGLSurfaceView.closeIMEKeyboard();
	        	mGLView.requestFocus();

				JNIHspMgr.sharedJNIHspMgr().JNI_retCouponNum(name.getText().toString());
				// Cleared after sending, so the same field can take the next coupon number.
				name.setText("");
			}
		}
	}
}
