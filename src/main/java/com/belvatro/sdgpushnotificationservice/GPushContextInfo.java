/*
 * Parcelable record identifying a client app by package name, launcher class, app id and version.
 * Equality and hashCode depend only on the package name, ignoring case. Hash-based collections
 * therefore treat entries for the same package as one.
 */
package com.belvatro.sdgpushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class GPushContextInfo implements Parcelable
{
	public String m_strPackageName;
	public String m_strClassName;
	public String m_strAppID;
	public String m_strAppVersion;
	
	public GPushContextInfo()
	{
		// Other fields start null; only the version gets a default.
		m_strAppVersion = "0.0.0.0";
	}
	
	public static final Parcelable.Creator<GPushContextInfo> CREATOR = new Parcelable.Creator<GPushContextInfo>()
	{
		@Override
		public GPushContextInfo createFromParcel(Parcel parcel)
		{
			GPushContextInfo contextInfo = new GPushContextInfo();
			
			// Read order mirrors writeToParcel.
			contextInfo.m_strPackageName = parcel.readString();
			contextInfo.m_strClassName = parcel.readString();
			contextInfo.m_strAppID = parcel.readString();
			contextInfo.m_strAppVersion = parcel.readString();
			
			return contextInfo;
		}

		@Override
		public GPushContextInfo[] newArray(int nCount)
		{
			return new GPushContextInfo[nCount];
		}
	};
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(m_strPackageName);
		parcel.writeString(m_strClassName);
		parcel.writeString(m_strAppID);
		parcel.writeString(m_strAppVersion);
	}
	
	@Override
	public int hashCode()
	{
		// Lowercasing with Locale.ROOT keeps this consistent with equalsIgnoreCase in equals, so
		// "Com.App" and "com.app" hash alike. A null package name throws here.
		return m_strPackageName.toLowerCase(Locale.ROOT).hashCode();
	}
	
	@Override
	public boolean equals(Object object)
	{
		if (null == object)
		{
			return false;
		}
		
		if (object == this)
		{
			return true;
		}
		
		if (object instanceof GPushContextInfo)
		{
			GPushContextInfo other = (GPushContextInfo) object;
			
			// The other object's package name must be non-null; if only this one's is null, the
			// result is false.
			if (other.m_strPackageName.equalsIgnoreCase(m_strPackageName))
			{
				return true;
			}
		}
		
		return false;
	}
}
