/*
 * Carries resource ids for a custom notification layout (the layout plus its icon, title and text
 * views), a large icon and a sound, on top of the basic builder. These ids can be passed across a
 * Parcel. CREATOR makes an empty instance and fills it through readFromParcel. That method reads
 * the base-class part first and then the six ints, in the order writeToParcel wrote them. Any id
 * that is never set stays 0.
 */
package com.belvatro.sdgpushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

public class GPushCustomNotificationBuilder  extends GPushBasicNotificationBuilder
{
	/**
	 * Builds through the no-argument constructor and then readFromParcel, so the superclass fields
	 * and this class's fields are restored in one pass.
	 */
	public static final Parcelable.Creator<GPushCustomNotificationBuilder> CREATOR = new Parcelable.Creator<GPushCustomNotificationBuilder>()
	{
        public GPushCustomNotificationBuilder createFromParcel(Parcel in)
        {
        	GPushCustomNotificationBuilder customNotificationBuilder = new GPushCustomNotificationBuilder();
        	customNotificationBuilder.readFromParcel(in);
            return customNotificationBuilder;
        }

        public GPushCustomNotificationBuilder[] newArray(int size)
        {
            return new GPushCustomNotificationBuilder[size];
        }
    };
    
    // 自定义层次内容布局资源id
	private int m_nLayoutId = 0;
	
	// 自定义层次内部图标控件id
	private int m_nLayoutIconId = 0;
	
	// 自定义层次内部标题控件id
	private int m_nLayoutTitleId = 0;
	
	// 自定义层次内部内容控件id
	private int m_nLayoutTextId = 0;
	
	// 大图标id
	private int m_nLargeIconId = 0;
	
	// 通知铃声id
	private int m_nSoundId = 0;
	
	/**
	 * Sets all four layout ids together; there is no setter for any one of them alone.
	 */
	public void setCustomLayout(
			int nLayoutId, 
			int nLayoutIconId,
			int nLayoutTitleId,
			int nLayoutTextId)
	{
		m_nLayoutId = nLayoutId;
		m_nLayoutIconId = nLayoutIconId;
		m_nLayoutTitleId = nLayoutTitleId;
		m_nLayoutTextId = nLayoutTextId;
	}
	
	public void setLargeIcon(int nLargeIconId)
	{
		m_nLargeIconId = nLargeIconId;
	}
	
	public void setNotificationSound(int nSoundId)
	{
		m_nSoundId = nSoundId;
	}
	
	public int getLayoutId()
	{
		return m_nLayoutId;
	}
	
	public int getLayoutIconId()
	{
		return m_nLayoutIconId;
	}
	
	public int getLayoutTitleId()
	{
		return m_nLayoutTitleId;
	}
	
	public int getLayoutTextId()
	{
		return m_nLayoutTextId;
	}
	
	public int getLargeIcon()
	{
		return m_nLargeIconId;
	}
	
	public int getNotificationSound()
	{
		return m_nSoundId;
	}
	
	@Override
	public int describeContents() 
	{
		// Returns 0 because only plain ints are written, with no file descriptors.
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int nFlags)
    {
		// The superclass fields go first. The six writes below must keep the same order as the
		// reads in readFromParcel, or the values land in the wrong fields.
		super.writeToParcel(dest, nFlags);
		dest.writeInt(m_nLayoutId);
		dest.writeInt(m_nLayoutIconId);
		dest.writeInt(m_nLayoutTitleId);
		dest.writeInt(m_nLayoutTextId);
		dest.writeInt(m_nLargeIconId);
		dest.writeInt(m_nSoundId);
	}
	
	protected void readFromParcel(Parcel in)
    {
		// Mirrors writeToParcel: base part first, then the six ints in the same order.
		super.readFromParcel(in);
		m_nLayoutId = in.readInt();
		m_nLayoutIconId = in.readInt();
		m_nLayoutTitleId = in.readInt();
		m_nLayoutTextId = in.readInt();
		m_nLargeIconId = in.readInt();
		m_nSoundId = in.readInt();
	}
}
