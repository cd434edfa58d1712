package com.dorrotro.FashionDream;

import android.content.Intent;
import android.util.Log;

/**
 * Java side of the social sign-in, used as a singleton like JNIHspMgr. The sign-in service's SDK
 * is not part of this build, so the results that reach it are logged.
 */
public class SocialJniMgr 
{
	private static SocialJniMgr _mySingleton = null;
	
	private String _SocialJniMgr_TAG = "FD_ SocialJniMgr";

	public static SocialJniMgr sharedSocialJniMgr() 
	{
		if (_mySingleton == null ) 
		{
			_mySingleton = new SocialJniMgr();
		}
		
		return _mySingleton;
	}

	/**
	 * Takes the activity results that are not billing's.
	 */
	public void SocialOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(_SocialJniMgr_TAG, "SocialOnActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
	}
}
