package com.dorrotro.FashionDream;

/**
 * The type of JNIHspMgr's _singleMediaScanner field; nothing calls a member of it.
 */
public class SingleMediaScanner 
{
}
