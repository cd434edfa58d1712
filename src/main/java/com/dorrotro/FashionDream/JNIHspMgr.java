/*
 * A lazily created singleton that ties code running off the UI thread to the FashionDream
 * activity. That activity is captured when the singleton is first built. It answers device and app
 * queries directly, and it posts any call that touches the activity's UI through runOnUiThread,
 * returning true before that work runs. It also feeds purchase data to three tracking libraries,
 * and it declares native methods implemented in native code. JNIinit runs the native init once;
 * later calls do nothing.
 */
package com.dorrotro.FashionDream;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dorrotro.FashionDream.common.SocialInfo;

import io.fiverocks.android.FiveRocks;

import it.partytrack.sdk.Track;

import java.util.UUID;

import net.adways.appdriver.sdk.AppDriverTracker;

public class JNIHspMgr 
{
	private static JNIHspMgr _mySingleton = null;
	/**
	 * Copied from FashionDream.activity at construction. The first sharedJNIHspMgr call must
	 * therefore come after that static is set, or this field stays null for the life of the
	 * singleton.
	 */
	private FashionDream _activity = null;
	private boolean _init = false;
	
	private SingleMediaScanner _singleMediaScanner = null;
	private long _kakaoInviter = 0;
	
	private String _JNIHspMgr_TAG = "FD_ JNIHspMgr";
	
	private JNIHspMgr()
	{
		_activity = FashionDream.activity;
	}

	/**
	 * Builds the instance on the first call and returns the same one on every later call.
	 */
	public static JNIHspMgr sharedJNIHspMgr() 
	{
		if (_mySingleton == null ) 
		{
			_mySingleton = new JNIHspMgr();
		}
		
		return _mySingleton;
	}

	/**
	 * The flag is set only after JNI_init returns, so if the native call throws, the next JNIinit
	 * call tries again.
	 */
	public void JNIinit()
	{
		if (!_init)
		{
			JNI_init();
			
			_init = true;		
		}		
	}

	public native void JNI_init();
	
	public String getModel()
	{
        return Build.MODEL;
	}

	public String getDeviceID()
	{
		final TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
	    // Prefixing with "" turns a null result into the text "null". For example, a phone with no
	    // SIM still produces an id, built from the hash of "null".
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);

	    // The high 64 bits come from the ANDROID_ID hash; the low 64 bits hold the device-id hash
	    // in their upper half and the SIM-serial hash in their lower half. The same inputs always
	    // give the same id, and a new SIM changes it.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));

        return deviceUuid.toString();
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it, and returns true once the intent
	 * has been sent.
	 */
	public boolean openUrl(String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		_activity.startActivity(i);
		
		return true;
	}
	
	public String getAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}	
	
	public String getGCMRegistrationId()
	{
		return GCMRegistrar.getRegistrationId(_activity);
	}
	
	
	public boolean buyCashItemInGoogleStore(String itemId, String paylodekey) 
	{
		Log.d("cocos2d-x debug", "buyCashItemInGoogleStore:"+ itemId +"::"+paylodekey);
		// Passes "item" as the purchase type and paylodekey as the payload value to the activity's
		// purchase routine.
		_activity.purchaseItem("item", itemId, paylodekey);
		
		return true;
	}	
	
	public boolean showAgreeMent()
	{
		// Posted to the UI thread because the activity's views may only be changed there. The
		// method returns before the work runs.
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.showAgreeMent();
			}
		});
		
		return true;
	}
	
	public boolean HideAgreeMent()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.HideAgreeMent();
			}
		});
		return true;
	}
	
	
	public boolean showPopupMovieJNI(final String filename) 
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.showPopupMovie(filename);
			}
		});
		
		return true;
	}	
	

	public boolean stopPopupMovieJNI() 
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.stopPopupMovie();
			}
		});
		
		return true;
	}	
	
	// 0:none, 1:nickname, 2:find friend, 3: my diary, 4: coupon
	public boolean OpenKeyBoardMyDiary(final String introSay)
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// Code 3 opens the diary text box, prefilled with introSay. The other keyboard
				// methods pass null as the text.
				_activity.OpenKeyBoardTextBox(3, introSay);
			}
		});
		
		return true;		
	}
	
	public boolean CallOpenKeyBoardNickName()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.OpenKeyBoardTextBox(1, null);
			}
		});
		
		return true;		
	}

	public boolean OpenKeyBoardFindFriend()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.OpenKeyBoardTextBox(2,  null);
			}
		});
		
		return true;
	}
	
	public boolean OpenKeyBoardCoupon()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.OpenKeyBoardTextBox(4,  null);
			}
		});
		
		return true;
	}
		
	public boolean CloseKeyBoard()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.CloseKeyBoard();
			}
		});
		
		return true;		
	}

	public boolean closeApplication()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.closeApplication();
			}
		});
		
		return true;		
	}

	public String getClientVersion()
	{
		String version = null;
		try
		{
			PackageInfo i = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			// If the package lookup fails, version stays null, and null is both sent to FiveRocks
			// and returned.
			version = i.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		Log.d(_JNIHspMgr_TAG, "version-----[" + version);
		FiveRocks.setAppDataVersion(version);
		
		return version;
	}
	
	public String getKakaoPartyId()
	{
		return SocialInfo.CLIENT_ID;
	}

	public void fiveRocksLevel(int userLevel)
	{
		Log.d("fiveRocks", "fiveRocksLevel = " + userLevel);
		FiveRocks.setUserLevel(userLevel);
	}
	
	public void fiveRocksFcount(int friendCount)
	{
		Log.d("fiveRocks", "fiveRocksFcount = " + friendCount);
		FiveRocks.setUserFriendCount(friendCount);
	}
	
	/**
	 * Reports one purchase to three trackers, all with the price as a float and the currency JPY.
	 * It reads _activity.orderId at call time, so the activity must already hold the matching
	 * order id.
	 */
	public void fiveRocksPay(String productID, double productPay)
	{
		Log.d("fiveRocks", "productID = " + productID);
		Log.d("fiveRocks", "productPay = " + productPay);	
		Log.d("fiveRocks", "fiveRocks orderId = " + _activity.orderId);	
		
		int itemNum = 0;
		// Maps product ids cash1 through cash6 to item numbers 1 through 6; any other id keeps 0.
		// For example, "com.thirdkind.fd.cash3" gives 3.
		if (productID.equals("com.thirdkind.fd.cash1"))
		{
			itemNum = 1;
		}
		else if (productID.equals("com.thirdkind.fd.cash2"))
		{
			itemNum = 2;
		}
		else if (productID.equals("com.thirdkind.fd.cash3"))
		{
			itemNum = 3;
		}
		else if (productID.equals("com.thirdkind.fd.cash4"))
		{
			itemNum = 4;
		}
		else if (productID.equals("com.thirdkind.fd.cash5"))
		{
			itemNum = 5;
		}
		else if (productID.equals("com.thirdkind.fd.cash6"))
		{
			itemNum = 6;
		}
		
		FiveRocks.trackPurchase(productID, "JPY", (float)productPay, null);
		// Party
		Track.payment(productID, (float)productPay, "JPY", itemNum);		
		// appdriver
		AppDriverTracker.paymentComplete(_activity.orderId, productID, (float)productPay, itemNum, "JPY");
	}	
	
	
	
	
///////////////////////////////////////////////////////////////////////////////////

	public boolean kakaoSetNickName()
	{
		// Same posting pattern as the keyboard methods: the activity's handler runs on the UI
		// thread, and true is returned right away.
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.kakaoSetNickName();
			}
		});
		
		return true;
	}	
	
	public boolean SendSearchNickname()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.SendSearchNickname();
			}
		});
		
		return true;		
	}

	public boolean SetNicknameWithCheck()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.SetNicknameWithCheck();
			}
		});
		
		return true;		
	}

	
	public boolean SendCouponNumJNI()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				_activity.SendCouponNum();
			}
		});
		
		return true;				
	}
	
	/**
	 * Implemented in native code. Each one passes its string arguments across to that side.
	 */
	native public void JNI_searchNickName(String nickname);
	native public void JNI_retNickNameEx();
	native public void JNI_retNickName(String nickname);
	native public void JNI_retCouponNum(String couponNum);
	native public void JNI_setNicknameWithCheck(String nickname);
	native public void JNI_retMyDiaryMent(String introSay);
	/**
	 * Carries a purchase outcome as a status code plus the signed data, signature, key, service
	 * type and receipt strings.
	 */
	native public void JNI_purchaseResult(int status, String signedData, String signature , String publicKey , String paymentServiceType , String receipt);
	
}
