package com.dorrotro.FashionDream.common;

public class SocialInfo 
{
	public static final String CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";	// social sign-in client ID
}
