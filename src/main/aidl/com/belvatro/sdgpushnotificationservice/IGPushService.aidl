package com.belvatro.sdgpushnotificationservice;

import com.belvatro.sdgpushnotificationservice.GPushContextInfo;
import com.belvatro.sdgpushnotificationservice.GPushBasicNotificationBuilder;
import com.belvatro.sdgpushnotificationservice.GPushCustomNotificationBuilder;

interface IGPushService {
	void setPushTime(in GPushContextInfo contextInfo, in List<String> listWeekDays, int nStartHour, int nEndHour);
	void setSilenceTime(in GPushContextInfo contextInfo, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute);
	void stopPush(in GPushContextInfo contextInfo);
	void resumePush(in GPushContextInfo contextInfo);
	boolean isPushStopped(in GPushContextInfo contextInfo);
	void setAliasAndTags(in GPushContextInfo contextInfo, String strAlias, in List<String> listTags);
	void setLatestNotificationNumber(in GPushContextInfo contextInfo, int nMaxNum);
	void clearAllNotifications(in GPushContextInfo contextInfo);
	void clearNotificationById(in GPushContextInfo contextInfo, int nNotificationID);
	void unregisterApp(String strPackageName);
	void setBasicNotificationBuilder(in GPushContextInfo contextInfo, in GPushBasicNotificationBuilder basicBuilder);
	void setCustomNotificationBuilder(in GPushContextInfo contextInfo, int nBuilderId, in GPushCustomNotificationBuilder customBuilder);
}
