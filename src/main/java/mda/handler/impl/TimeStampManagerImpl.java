/*
 * Keeps two in-memory timestamp tables, subscribe and storage, each keyed by system and then by
 * view name. It reports the subscribe time only when the stored data is newer than it. The maps
 * are static and stay null until initTimeStampMap runs, so that call must come before any lookup.
 */
package mda.handler.impl;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import mda.handler.TimeStampManager;

import org.springframework.stereotype.Service;

@Service
public class TimeStampManagerImpl implements TimeStampManager {
	
	public static Map<String,Map<String,Date>> subscribeTimeMap;//存放多个系统的多张表的时间戳
	
	public static Map<String,Map<String,Date>> strorageTimeMap;

	public static Map<String,String> subscribeMap;
	
	@Override
	public void initTimeStampMap(){
		// Replaces the maps outright, which drops every timestamp recorded so far.
		subscribeTimeMap = new HashMap();
		strorageTimeMap = new HashMap();
		subscribeMap = new HashMap();
	}

	@Override
		  public Date getSubscribeLatestUpdateTime(String System, String vdmName) {

		    Map <String, Date> subscribes = subscribeTimeMap.get(System);

		    Map <String, Date> strorages = strorageTimeMap.get(System);

		    Date subscribeUpdateTime = (subscribes == null) ? null : ((Date)subscribes.get(vdmName));

		    Date strorageUpdateTime = (strorages == null) ? null : ((Date)strorages.get(vdmName));

		    // Example: subscribe at 10:00 and storage at 10:05 returns 10:00. Equal times, a
		    // storage time before the subscribe time, or a missing entry all return null.
		    if ((subscribeUpdateTime == null) || 
		      (strorageUpdateTime == null) || 
		      (strorageUpdateTime.getTime() <= subscribeUpdateTime.getTime())
		  ) {
		  return null;
		    }

		    return subscribeUpdateTime;
		  }
	
}
