/*
 * Initializes a timestamp map and reports a subscription's latest update time per table.
 */
package mda.handler;

import java.sql.Date;

public interface TimeStampManager {
	public void initTimeStampMap();
	public Date getSubscribeLatestUpdateTime(String subscribeName,String tableName);
}
