/*
 * Holder pairing a package name with a custom message's extra and id.
 */
package com.belvatro.sdgpushnotificationservice;

public class GPushCustomMsgInfo
{
	public String m_strPackageName;
	public String m_strMsgExtra;
	public int m_nMsgID;
}
