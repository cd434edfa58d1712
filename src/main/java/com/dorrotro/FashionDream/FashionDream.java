package com.dorrotro.FashionDream;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.ViewManager;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.adways.appdriver.sdk.AppDriverTracker;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/*
 * Main game activity: in-app billing, push registration, tracker setup
 * and lifecycle handling for the GL view and the video view.
 */
public class FashionDream extends Cocos2dxActivity{
	public static final String LOG_TAG="HHBREAD";
    static {
        System.loadLibrary("game");
    }
	public static Context mContext=null;
	private Cocos2dxGLSurfaceView mGLView;
	public Cocos2dxEditText name=null;
	public static int viewCount=0;
	public static FashionDream activity;
	private boolean billState = false;
	private ScrollView agreeMentScroll1 = null;
	private ScrollView agreeMentScroll2 = null;
	private TextView agreeMentText1 = null;
	private TextView agreeMentText2 = null;
	public	String orderId=null;
	VideoView _videoView = null;
	boolean videoPlaying = false;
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
		mGLView.requestFocus();


		JNIHspMgr.sharedJNIHspMgr().JNIinit();

		SocialJniMgr.sharedSocialJniMgr();
		
		 NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        for(int notiID = NORIFY_ID_FIRST; notiID < NOTIFY_ID_LAST ; notiID++) {
	        	notificationManager.cancel(notiID);
	        }	

	        NORIFY_ID_FIRST = NOTIFY_ID_LAST;
		
		GCMRegistrar.checkDevice(mContext);
	    GCMRegistrar.checkManifest(mContext);
	    final String regId = GCMRegistrar.getRegistrationId(mContext);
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
	    if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
	        String memberno = intent.getData().getQueryParameter("memberno");           
	        Log.i(LOG_TAG, "onNewIntent memberno="+memberno);
	    }
	    
	    
	    

        /* base64 publish */
        Log.d(LOG_TAG,"Creating IAB helper.");
        mHelper = new IabHelper( this,"YOUR_BASE64_ENCODED_PUBLIC_KEY" );
        mHelper.enableDebugLogging(true);

        Log.d(LOG_TAG,"Starting setup.");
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
	
	public void printHashKey() {
	    try {
	        PackageInfo info = getPackageManager().getPackageInfo(
	                "com.dorrotro.FashionDream", PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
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
			if(!billState)
			SocialJniMgr.sharedSocialJniMgr().SocialOnActivityResult(requestCode, resultCode, data);
         Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }  else {
                Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
            }
	}
	
	public void purchaseItem(String payloadPath,String productId,String payloadContents)
	{
		Log.d(LOG_TAG,"PurchaseItem: "+payloadPath+" / "+productId+" / "+payloadContents);

		billState = true;
        mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, payloadContents);
	}
    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase

	static public String PROJECT_ID="YOUR_GCM_SENDER_ID";
	public static String API_KEY="YOUR_API_KEY";
	static public final String TAG = "HHBREAD";
	public static int NORIFY_ID_FIRST = 99;
    public static int NOTIFY_ID_LAST = 99;
    IabHelper mHelper;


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
            for(int i=0; i<itemName.length;i++){
                Purchase gasPurchase = inventory.getPurchase(itemName[i]);
                if(gasPurchase != null)
                    Log.d(LOG_TAG, "Purchase sku:" + gasPurchase.getSku());


                boolean payloadVrfy= false;
                if(gasPurchase != null)
                    payloadVrfy=verifyDeveloperPayload(gasPurchase);
                // Consume owned items so they can be purchased again.
                if ( gasPurchase != null && payloadVrfy) {
                    mHelper.consumeAsync(inventory.getPurchase(itemName[i]), mConsumeFinishedListener);
                }
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            Log.d(LOG_TAG, "Purchase finished: " + result  + ", purchase: " + purchase);
            billState = false;
            if (result.isFailure()) {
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
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            result.isSuccess();

            Log.d(LOG_TAG, "End consumption flow.");
        }
    };

    ScreenUnlockReceiver scrUnlockReceiver = null;

    boolean verifyDeveloperPayload(Purchase p)
    {
        return true;
    }
    
    private class ScreenUnlockReceiver extends BroadcastReceiver{
      
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.USER_PRESENT")){
				mGLView.onResume();
				if(scrUnlockReceiver!=null){
					unregisterReceiver(scrUnlockReceiver);
					scrUnlockReceiver=null;
				}
			}
	        
		}
  }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("cocos2d-x debug----tk", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		int	currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ( _videoView != null ) {
			    if ( videoPlaying )	playMove(_videoFileName);
			}
		}

	}
    @Override
    protected void onPause() {
    	Log.d("cocos2d-x debug----tk", " onPause() ");
        super.onPause();
        mGLView.onPause();
        
        if ( _videoView != null )
        {
        		if ( videoPlaying )	_videoView.pause();
        }
    }

	@Override
	protected void onResume() {
		Log.d("cocos2d-x debug----tk", " onResume() ");
		super.onResume();
		mGLView.onResume();
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
		if( myKM.inKeyguardRestrictedInputMode()) {
			IntentFilter unlockReceiverfilter= new IntentFilter();
			unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
			scrUnlockReceiver = new ScreenUnlockReceiver();
			registerReceiver(scrUnlockReceiver,unlockReceiverfilter);
		}
		
	
    	if ( _videoView != null )
    	{
    		if ( videoPlaying )
    		{
    			// Restart the video playback.
    			_videoView.stopPlayback();
    			_videoView.start();
    		}
    	}
	}
	
	@Override
    protected void onStart() {
    	Log.d("cocos2d-x debug----tk", " onStart() ");
        super.onStart();
        FiveRocks.onActivityStart(this);
        
        if ( _videoView != null )
    	{
        	if ( videoPlaying )
        	{
        		// Restart the video playback.
        		_videoView.stopPlayback();
        		_videoView.start();
        	}
    	}    	
    }	

	@Override
    protected void onStop() {
    	Log.d("--cocos2d-x debug----tk", " onStop() ");
    	
    	FiveRocks.onActivityStop(this);
    	
        super.onStop();
        
        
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
        if ( _videoView != null )
        	{
            videoPlaying = false;
            _videoView.stopPlayback();
            _videoView.setZOrderOnTop(false);

            ((ViewManager) _videoView.getParent()).removeView(_videoView);
            _videoView = null;
        	}
        
        Log.d(LOG_TAG, "Destroying helper.");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }



}
