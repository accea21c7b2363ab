/*
 * Parcelable holder for three notification ints: flags, defaults and the status-bar icon resource
 * id. It lets these settings travel in intents or across processes. writeToParcel and
 * readFromParcel use the same fixed field order.
 */
package com.belvatro.sdgpushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

public class GPushBasicNotificationBuilder implements Parcelable
{
	private int m_nFlags;
	private int m_nDefaults;
	private int m_nStatusbarIcon;
	
	public GPushBasicNotificationBuilder()
	{
		m_nFlags = 0;
		// -1 has every bit set, the same value as Notification.DEFAULT_ALL.
		m_nDefaults = -1;
		m_nStatusbarIcon = 0;
	}
	
	public void setNotificationFlags(int nFlags)
	{
		m_nFlags = nFlags;
	}
	
	public void setNotificationDefaults(int nDefaults)
	{
		m_nDefaults = nDefaults;
	}
	
	public void setStatusbarIcon(int nStatusbarIcon)
	{
		m_nStatusbarIcon = nStatusbarIcon;
	}
	
	public int getNotificationFlags()
	{
		return m_nFlags;
	}
	
	public int getNotificationDefaults()
	{
		return m_nDefaults;
	}
	
	public int getStatusbarIcon()
	{
		return m_nStatusbarIcon;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(m_nFlags);
		dest.writeInt(m_nDefaults);
		dest.writeInt(m_nStatusbarIcon);
	}
	
	/**
	 * Must read in the order writeToParcel writes: flags, defaults, icon.
	 */
	protected void readFromParcel(Parcel parcel)
	{
		m_nFlags = parcel.readInt();
		m_nDefaults = parcel.readInt();
		m_nStatusbarIcon = parcel.readInt();
	}
	
	/**
	 * Builds an instance with constructor defaults and overwrites all three fields from the
	 * parcel.
	 */
	public static final Parcelable.Creator<GPushBasicNotificationBuilder> CREATOR = new Parcelable.Creator<GPushBasicNotificationBuilder>() 
	{
		@Override
		public GPushBasicNotificationBuilder createFromParcel(Parcel parcel)
		{
			GPushBasicNotificationBuilder basicBuilder = new GPushBasicNotificationBuilder();
			basicBuilder.readFromParcel(parcel);
			
			return basicBuilder;
		}

		@Override
		public GPushBasicNotificationBuilder[] newArray(int nCount)
		{
			return new GPushBasicNotificationBuilder[nCount];
		}
	};
}
