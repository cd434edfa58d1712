package com.dorrotro.FashionDream;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest 
{
    public final static class permission 
    {
        /**
         * Generated from the manifest. GCM requires this package-prefixed C2D_MESSAGE permission
         * name.
         */
        public final static String C2D_MESSAGE="com.dorrotro.FashionDream.permission.C2D_MESSAGE";//com.dorrotro.FashionDream.permission.C2D_MESSAGE
    }
}
