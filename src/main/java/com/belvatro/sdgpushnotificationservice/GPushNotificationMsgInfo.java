/*
 * A plain mutable holder for one notification message's fields, all public and without logic; each
 * field is null or 0 until it is set.
 */
package com.belvatro.sdgpushnotificationservice;

public class GPushNotificationMsgInfo
{
	public String m_strPackageName;
	public int m_nMsgID;
	public int m_nOpenType;
	public String m_strNotificationTitle;
	public int m_nBuilderId;
	public int m_nBasicStyle;
	public String m_strUri;
	public String m_strUrl;
	public String m_strNotificationContents;
	public String m_strNotificationExtra;
	public int m_nNotificationID;
}
